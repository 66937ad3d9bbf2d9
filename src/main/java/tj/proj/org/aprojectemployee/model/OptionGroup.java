/*
 * Named group of OptionItem choices with no setters here; getValues returns the stored list
 * itself, possibly null.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

/**
 * 下单选项 数据
 * 
 * 
 */
public class OptionGroup {
	private String Name;
	public String getName() {
		return Name;
	}

	public List<OptionItem> getValues() {
		return Values;
	}

	private List<OptionItem> Values;

}
