/*
 * Gson type token capturing ApiResponse<Category> so category JSON parses with its type intact. It
 * holds its SubmitOrderActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Category;

class SubmitOrderListToken extends TypeToken<ApiResponse<Category>> {

    SubmitOrderListToken(SubmitOrderActivity activity){
        this.activity = activity;
    }

    final SubmitOrderActivity activity;
}
