/*
 * Gson type token capturing Response<Object> for untyped results, holding its SubmitOrderActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class SubmitOrderResultToken extends TypeToken<Response<Object>> {

    SubmitOrderResultToken(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    final SubmitOrderActivity activity;
}
