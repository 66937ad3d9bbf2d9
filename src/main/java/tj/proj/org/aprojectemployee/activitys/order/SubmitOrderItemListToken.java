/*
 * Gson type token capturing ArrayResponse<Category> for list-shaped category responses. It stores
 * its SubmitOrderActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.Category;

class SubmitOrderItemListToken extends TypeToken<ArrayResponse<Category>> {
    SubmitOrderItemListToken(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    final SubmitOrderActivity activity;
}
