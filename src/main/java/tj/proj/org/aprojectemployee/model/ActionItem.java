/*
 * Plain bean for one home-screen grid entry: a name, an image address, display text, an int action
 * type and a string action parameter. Accessors only store and return fields with no checks;
 * ActionType defaults to 0 and the strings to null.
 */
package tj.proj.org.aprojectemployee.model;

/**
 * 首页 应用表格数据
 * 
 * 
 */
public class ActionItem {
	// 名称
	private String Name;
	public void setActionType(int actionType) {
		ActionType = actionType;
	}

	public void setName(String name) {
		Name = name;
	}

	// 图片地址
	private String ImgUrl;
	// 显示内容
	private String Content;
	// 参数类型
	private int ActionType;
	public String getName() {
		return Name;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setContent(String content) {
		Content = content;
	}
	public String getContent() {
		return Content;
	}

	public int getActionType() {
		return ActionType;
	}

	public void setActionParameter(String actionParameter) {
		ActionParameter = actionParameter;
	}
	public String getActionParameter() {
		return ActionParameter;
	}

	// 参数
	private String ActionParameter;

}
