/*
 * Serializable order header with id, name, project, delivery place, buyer company, creation time
 * and contract flag. The id, name and project fields are protected for subclasses. ProjectId and
 * ProjectName have getters but no setters, while the remaining fields can be both read and
 * written.
 */
package tj.proj.org.aprojectemployee.model;

import java.io.Serializable;

public class Order implements Serializable {

    protected String Id ;
    protected String Name ;
    protected String ProjectId ;
    protected String ProjectName ;
    protected String ADeliveryPlace ;
    private String CreationTime ;
    /**
     * The contract flag is an int rather than a boolean; getIsContract returns the raw value, and
     * no range is checked.
     */
    private int IsContract ;

    private String ABuyerCompany ;

    public String getProjectId() {
        return ProjectId;
    }

    public void setIsContract(int isContract) {
        IsContract = isContract;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setADeliveryPlace(String aDeliveryPlace) {
        ADeliveryPlace = aDeliveryPlace;
    }

    public String getName() {
        return Name;
    }

    public void setCreationTime(String creationTime) {
        CreationTime = creationTime;
    }

    public String getADeliveryPlace() {
        return ADeliveryPlace;
    }

    public void setABuyerCompany(String aBuyerCompany) {
        ABuyerCompany = aBuyerCompany;
    }

    public int getIsContract() {
        return IsContract;
    }

    public String getCreationTime() {
        return CreationTime;
    }

    public String getABuyerCompany() {
        return ABuyerCompany;
    }
}
