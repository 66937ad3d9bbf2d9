/*
 * Captures the generic type Response<SupplierIntro> so CompanyInfoActivity.onResult can parse the
 * company introduction response.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.SupplierIntro;

class CompanyInfoTypeToken extends TypeToken<Response<SupplierIntro>> {
    final CompanyInfoActivity activity;
    CompanyInfoTypeToken(CompanyInfoActivity activity) {
        this.activity = activity;
    }
}
