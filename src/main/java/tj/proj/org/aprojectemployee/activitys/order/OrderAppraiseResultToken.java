/*
 * Gson type token capturing Response<Object> for result JSON, holding the OrderAppraiseActivity
 * that created it.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class OrderAppraiseResultToken extends TypeToken<Response<Object>> {
    OrderAppraiseResultToken(OrderAppraiseActivity activity) {
        this.activity = activity;
    }

    final OrderAppraiseActivity activity;
}
