/*
 * Gson type token that keeps Response<OrderDetail> available at runtime so order detail JSON
 * parses into it. It stores its OrderDetailActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.Response;

class OrderDetailDataToken extends TypeToken<Response<OrderDetail>> {
    OrderDetailDataToken(OrderDetailActivity activity) {
        this.activity = activity;
    }

    final OrderDetailActivity activity;
}
