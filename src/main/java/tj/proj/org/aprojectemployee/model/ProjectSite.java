/*
 * Project site with name, contact, delivery place, construction site and two coordinate pairs, one
 * for the site and one for the company. Only the site pair is exposed; Id and the company
 * coordinates have no getters.
 */
package tj.proj.org.aprojectemployee.model;

public class ProjectSite {

    private int Id ;
    private String Name ;
    private double Latitude ;
    private double Longitude ;
    private String ContactPerson ;
    private String ContactTel ;

    private String ADeliveryPlace ;
    private String ConstructionSite ;
    private double CompanyLatitude ;
    private double CompanyLongitude ;

    public String getName() {
        return Name;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public String getConstructionSite() {
        return ConstructionSite;
    }

    public String getADeliveryPlace() {
        return ADeliveryPlace;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    public String getContactTel() {
        return ContactTel;
    }

}
