/*
 * Captures the generic type Response<ProductCatalog> in a named subclass, so a product catalog
 * response can be parsed with its generic type intact.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ProductCatalog;
import tj.proj.org.aprojectemployee.model.Response;

class CompanyProfileTypeToken extends TypeToken<Response<ProductCatalog>> {
    final CompanyDetailActivity activity;
    CompanyProfileTypeToken(CompanyDetailActivity activity) {
        this.activity = activity;
    }
}
