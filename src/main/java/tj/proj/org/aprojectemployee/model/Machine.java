/*
 * Machine record exposing its id, its code and its time interval; getTimeInterval reads the field
 * spelled TimeIinterval.
 */
package tj.proj.org.aprojectemployee.model;

public class Machine {

    private int Id ;
    private String Code ;
    private double SingleOutput ;
    private int TimeIinterval ;
    private int State ;

    public int getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public int getTimeInterval() {
        return TimeIinterval;
    }
}
