/*
 * Code-and-name pair offered as an option in the single-choice dialog, with the name as the label
 * and the code as the value.
 */
package tj.proj.org.aprojectemployee.model;

import tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog.ChoiceItem;

public class Category implements ChoiceItem{

    private String Type;
    private String Code;
    private String Name;

    public Category(){}
    public Category(String code, String name) {
        Code = code;
        Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public String getLabel() {
        return Name;
    }

    @Override
    public String getValue() {
        // Code is already a String, so this returns it unchanged, except that a null code becomes
        // the four-letter text "null".
        return String.valueOf(Code);
    }
}
