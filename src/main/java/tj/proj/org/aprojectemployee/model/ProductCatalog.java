/*
 * Product classes plus a flat product list that can be filtered by class.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.ArrayList;
import java.util.List;

public class ProductCatalog {

    private List<ProductClass> Classes ;
    private List<Product> Products ;

    public List<ProductClass> getClasses() {
        return Classes;
    }

    /**
     * Returns a new list of the matching products in their original order, or an empty list if
     * none match; Products must not be null.
     */
    public List<Product> getProductsByClassId(int classId) {
        List<Product> productList = new ArrayList<>();
        for (Product product : Products) {
            if (product.getProductClassId() == classId) {
                productList.add(product);
            }
        }
        return productList;
    }
}
