/*
 * Gson type token capturing ArrayResponse<Order> for the statistics order list, holding its
 * OrderStatisticsActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.Order;

class OrderStatisticsListToken extends TypeToken<ArrayResponse<Order>> {
    OrderStatisticsListToken(OrderStatisticsActivity activity){
        this.activity = activity;
    }

    final OrderStatisticsActivity activity;
}
