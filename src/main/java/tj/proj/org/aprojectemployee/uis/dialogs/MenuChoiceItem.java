/*
 * Holds the label and checked flag of one choice row. The adapter draws both, the check listener
 * writes the flag, and getCheckedItems reads it.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

public class MenuChoiceItem<T> {
  String text;
  boolean checked;
  
  
  public String getText() {
	return text;
}
  
  public void setChecked(boolean check){
	  this.checked = check;
  }
  
  public boolean getChecked(){
	  return checked;
  }
}
