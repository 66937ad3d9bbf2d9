/*
 * Gson type token for parsing a JSON reply into a Response wrapping a Bill. The subclass keeps the
 * generic argument available at runtime.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Bill;
import tj.proj.org.aprojectemployee.model.Response;

class DetailResultTypeToken extends TypeToken<Response<Bill>> {
    final DistributionDetailActivity activity;

    DetailResultTypeToken(DistributionDetailActivity activity) {
        this.activity = activity;
    }
}
