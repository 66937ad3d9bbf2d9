/*
 * Region entry with a name, code, parent code, an int type and a selection flag. Its constructors
 * each fill a different subset of these, leaving the rest at 0, null or false.
 */
package tj.proj.org.aprojectemployee.model;

/**
 * 地区信息
 * 
 * 
 */
public class Region2 {
	// 地区名称
	private String name;
	// 地区编号
	private int code;
	// 父级编号 父级ID
	private int parentCode;
	private int type;
	private boolean isSelected;

	public Region2() {

	}
	public Region2(int type1) {
		this.type = type1;
	}

	public Region2(String name1, int code1, int type1) {
		this.name = name1;
		this.code = code1;
		this.type = type1;
	}

	// 构造方法
	public Region2(String name1, int code1, int parentCode1, int type1) {
		this.name = name1;
		this.code = code1;
		this.parentCode = parentCode1;
		this.type = type1;
	}

	// 构造方法 copy
	public Region2(Region2 c, int Type, int code1) {
		this.code = code1;
		this.name = c.name;
		this.parentCode = c.parentCode;
		this.type = Type;
	}

	public String getName() {
		return name;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
	public int getCode() {
		return code;
	}

	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return 地区类型
	 */
	public int getType() {
		return type;
	}
	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}
	public int getParentCode() {
		return parentCode;
	}
}
