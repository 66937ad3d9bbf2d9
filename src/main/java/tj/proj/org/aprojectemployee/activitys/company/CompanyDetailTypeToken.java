/*
 * Captures the generic type Response<SupplierDetail> in a named subclass so a JSON parser can read
 * a supplier detail response.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.SupplierDetail;

class CompanyDetailTypeToken extends TypeToken<Response<SupplierDetail>> {
    final CompanyDetailActivity activity;
    CompanyDetailTypeToken(CompanyDetailActivity activity) {
        this.activity = activity;
    }
}
