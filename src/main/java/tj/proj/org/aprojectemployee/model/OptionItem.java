/*
 * One selectable option for SingleChoiceDialog, backed by an int id and a display text.
 */
package tj.proj.org.aprojectemployee.model;

import tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog;

/**
 * 下单选项 数据
 * 
 * 
 */
public class OptionItem implements SingleChoiceDialog.ChoiceItem {
	public OptionItem(){}
	public OptionItem(int id, String value) {
		super();
		Id = id;
		Value = value;
	}
	private int Id;
	/**
	 * The dialog value is the id as text and the label is the Value field: new OptionItem(3, "A")
	 * gives value "3" and label "A", while the no-arg form gives "0" and null.
	 */
	@Override
	public String getValue() {
		return String.valueOf(Id);
	}

	private String Value;
	@Override
	public String getLabel() {		
		return Value;
	}


}
