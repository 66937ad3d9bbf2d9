/*
 * Gson type token capturing Response<ProductCatalog>. handleProductResponse uses it to parse the
 * supplier's product catalog.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ProductCatalog;
import tj.proj.org.aprojectemployee.model.Response;

class ProductListToken extends TypeToken<Response<ProductCatalog>> {
    ProductListToken(SubmitPumperOrderActivity activity) {
        this.activity = activity;
    }

    final SubmitPumperOrderActivity activity;
}
