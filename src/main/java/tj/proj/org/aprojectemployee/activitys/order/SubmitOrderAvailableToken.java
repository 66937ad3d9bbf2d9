/*
 * Gson type token that keeps ApiResponse<OptionGroup> available at runtime for parsing, holding
 * its SubmitOrderActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.OptionGroup;

class SubmitOrderAvailableToken extends TypeToken<ApiResponse<OptionGroup>> {
    SubmitOrderAvailableToken(SubmitOrderActivity activity){
        this.activity = activity;
    }

    final SubmitOrderActivity activity;
}
