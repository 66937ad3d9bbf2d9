/*
 * Gson type token that keeps Response<ProductCatalog> available at runtime for parsing, holding
 * the SubmitOrderActivity that created it.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ProductCatalog;
import tj.proj.org.aprojectemployee.model.Response;

class SubmitOrderProjectToken extends TypeToken<Response<ProductCatalog>> {

    SubmitOrderProjectToken(SubmitOrderActivity activity){
        this.activity = activity;
    }

    final SubmitOrderActivity activity;
}
