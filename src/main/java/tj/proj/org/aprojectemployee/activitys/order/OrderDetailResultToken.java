/*
 * Gson type token for Response<Object>, used to parse untyped results, holding its
 * OrderDetailActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class OrderDetailResultToken extends TypeToken<Response<Object>> {
    OrderDetailResultToken(OrderDetailActivity activity) {
        this.activity = activity;
    }

    final OrderDetailActivity activity;
}
