/*
 * Delivery list entry with project, product, contact and progress fields, plus a helper that
 * paints a TextView with a status label and a background chosen from the progress flags.
 */
package tj.proj.org.aprojectemployee.model;

import android.graphics.Color;
import android.widget.TextView;

public class DeliveryItem {

    private int Id ;
    private String Code ;
    private String ProjectName ;
    private String ProjectAddress ;
    private String ConstructionSite ;
    private double Volume ;
    private String ProductName ;
    private String ContactPerson ;
    private String ContactPhone ;
    private String Slump ;
    private String OpeningDate ;
    private String DistributionUserId ;
    private int ProjectId ;
    private int ProductId ;

    private String SignRemark ; // 签收备注
    private boolean IsSign ; // 是否签收

    /**
     * BillSate is kept alongside the flags, but the status display does not read it.
     */
    private int BillSate ;

    private boolean IsArrival ;
    private boolean IsUnload ;
    private boolean IsFinishUnload ;

    public int getId() {
        return Id;
    }

    /*
     * 根据配送单状态设置文字与背景色
     */
    public void applyStatusStyle(TextView tv) {
        // The text color is set once for every branch; only the background and the label vary
        // below.
        tv.setTextColor(Color.WHITE);

        // The flags are tested in a fixed priority: IsSign, then IsFinishUnload, then IsUnload,
        // then IsArrival. The first true flag wins, so with IsSign false, IsFinishUnload false,
        // IsUnload true and IsArrival true the label is 卸料中 and the arrival flag is ignored.
        if (IsSign) { // 已签收
            tv.setBackgroundColor(Color.parseColor("#7cbd2e"));
            tv.setText("已签收");
        } else {
            if (IsFinishUnload) {
                tv.setBackgroundColor(Color.parseColor("#2bb2e2"));
                tv.setText("已卸料");
            } else {
                if (IsUnload) {
                    tv.setBackgroundColor(Color.parseColor("#e183df"));
                    tv.setText("卸料中");
                } else {
                    if (IsArrival) {
                        tv.setBackgroundColor(Color.parseColor("#ff605f"));
                        tv.setText("已到达");
                    } else {
                        // Reached only when all four flags are false, which is also the state of a
                        // freshly built instance.
                        tv.setBackgroundColor(Color.parseColor("#ffaf17"));
                        tv.setText("配送中");
                    }
                }
            }
        }
    }

    public String getCode() {
        return Code;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public String getConstructionSite() {
        return ConstructionSite;
    }

    public String getProjectAddress() {
        return ProjectAddress;
    }

    public double getVolume() {
        return Volume;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    public String getContactPhone() {
        return ContactPhone;
    }

    public boolean isSign() {
        return IsSign;
    }

    public String getSignRemark() {
        return SignRemark;
    }
}
