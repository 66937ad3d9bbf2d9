/*
 * Gson type token that captures the full generic type Response<Bill>, so a JSON reply is parsed
 * with its Bill payload type kept.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Bill;
import tj.proj.org.aprojectemployee.model.Response;

class FinishedOrderTypeToken extends TypeToken<Response<Bill>> {
    final FinishedDistributionActivity activity;

    FinishedOrderTypeToken(FinishedDistributionActivity finishedDistributionActivity) {
        activity = finishedDistributionActivity;
    }
}
