/*
 * One production line: its id and an array of production time strings.
 */
package tj.proj.org.aprojectemployee.model;

public class ProductionLine {

    private int Id ;
    private String[] ProductionTimes ;

    public int getId() {
        return Id;
    }

    public String[] getProductionTimes() {
        return ProductionTimes;
    }
}
