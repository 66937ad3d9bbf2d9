/*
 * Gson TypeToken subclass that captures the generic type ArrayResponse<Supplier>, so a JSON
 * company list can be parsed with its element type intact.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.Supplier;

class CompanyListTypeToken extends TypeToken<ArrayResponse<Supplier>> {
    final CompanySearchActivity activity;

    CompanyListTypeToken(CompanySearchActivity activity) {
        this.activity = activity;
    }
}
