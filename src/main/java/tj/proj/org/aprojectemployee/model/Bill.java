/*
 * Delivery bill that ties an id and a code to its delivery detail and project site; the status
 * fields are stored but not exposed.
 */
package tj.proj.org.aprojectemployee.model;

public class Bill {

    protected String Id; // 配送单Id
    protected String Code;
    private String BillSate; // 配送单状态
    private String BillSateName;
    private String DistributionUserId;
    private DeliveryDetail Detail;
    private ProjectSite Project;

    public String getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public ProjectSite getProject() {
        return Project;
    }

    public DeliveryDetail getDetail() {
        return Detail;
    }

    public String getDistributionUserId() {
        return DistributionUserId;
    }
}
