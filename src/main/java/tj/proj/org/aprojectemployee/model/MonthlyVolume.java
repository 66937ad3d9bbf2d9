/*
 * Monthly totals keyed by year and month; volume and money are readable, while FactVolume is
 * stored but has no getter.
 */
package tj.proj.org.aprojectemployee.model;

public class MonthlyVolume {

    private int Year ;
    private int Month ;
    private double Volume ;
    private double FactVolume ;
    private double Money ;

    public double getVolume() {
        return Volume;
    }

    public double getMoney() {
        return Money;
    }

    public int getYear() {
        return Year;
    }

    public int getMonth() {
        return Month;
    }
}
