/*
 * Supplier plus a follow flag held as an int, a web site and special request items.
 */
package tj.proj.org.aprojectemployee.model;

public class SupplierDetail extends Supplier {

    private int IsFollow; // 是否关注
    private String WebSite;
    private SpecialRequestItem[] SpecialRequest;

    public int getIsFollow() {
        return IsFollow;
    }

    public String getWebSite() {
        return WebSite;
    }
}
