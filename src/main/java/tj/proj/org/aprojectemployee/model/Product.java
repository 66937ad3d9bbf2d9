/*
 * Product record with name, unit, price, materials flag and class, company and rank ids, offered
 * in the single-choice dialog with the name as the label and the id as the value.
 */
package tj.proj.org.aprojectemployee.model;

import tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog.ChoiceItem;

public class Product implements ChoiceItem {

    private int Id;
    private String ProductName;
    private String Unit;
    private int ProductClassId;
    private double Price;
    private boolean Materials;
    private int CompanyId;
    private int RankId;

    public boolean isMaterials() {
        return Materials;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public int getRankId() {
        return RankId;
    }

    public int getProductClassId() {
        return ProductClassId;
    }

    public int getId() {
        return Id;
    }

    public String getProductName() {
        return ProductName;
    }

    public double getPrice() {
        return Price;
    }

    public String getUnit() {
        return Unit;
    }

    @Override
    public String getLabel() {
        return ProductName;
    }

    @Override
    public String getValue() {
        // Converts the int id to text, so Id 42 becomes "42" and an unset id yields "0".
        return String.valueOf(Id);
    }
}
