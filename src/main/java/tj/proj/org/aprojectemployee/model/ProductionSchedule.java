/*
 * A current-time string plus an array of production lines, both read-only.
 */
package tj.proj.org.aprojectemployee.model;

public class ProductionSchedule {

    private String nowTime;
    private ProductionLine[] ProductionLines;

    public String getNowTime() {
        return nowTime;
    }

    public ProductionLine[] getProductionLines() {
        return ProductionLines;
    }
}
