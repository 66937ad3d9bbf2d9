/*
 * Id-and-name pair that describes one product class.
 */
package tj.proj.org.aprojectemployee.model;

public class ProductClass {

    private int Id;
    private String Name;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
