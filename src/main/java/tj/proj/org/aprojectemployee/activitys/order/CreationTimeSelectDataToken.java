/*
 * Gson type token that keeps the generic type Response<ProductionSchedule> available at runtime
 * for JSON parsing, and holds the CreationTimeSelectActivity that created it.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ProductionSchedule;
import tj.proj.org.aprojectemployee.model.Response;

class CreationTimeSelectDataToken extends TypeToken<Response<ProductionSchedule>> {
    CreationTimeSelectDataToken(CreationTimeSelectActivity activity) {
        this.activity = activity;
    }

    final CreationTimeSelectActivity activity;
}
