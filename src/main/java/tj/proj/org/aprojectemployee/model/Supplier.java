/*
 * Enterprise extended with region codes, rating and sales figures; only timely delivery and
 * appraisal can be accessed.
 */
package tj.proj.org.aprojectemployee.model;

public class Supplier extends Enterprise {

    private String ProvinceCode;
    private String CityCode;
    private String CountyCode;
    private String EnterpriseName;
    private double Appraisal; // 综合评估
    private double MonthSales;
    private double TimelyDelivery;

    public Supplier() {
        // Starts Id at -1 instead of the int default of 0.
        Id = -1;
    }

    public void setTimelyDelivery(double timelyDelivery) {
        TimelyDelivery = timelyDelivery;
    }

    public double getTimelyDelivery() {
        return TimelyDelivery;
    }

    public double getAppraisal() {
        return Appraisal;
    }
}
