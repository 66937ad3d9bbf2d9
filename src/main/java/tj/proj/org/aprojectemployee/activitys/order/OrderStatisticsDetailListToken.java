/*
 * Gson type token capturing ArrayResponse<SalesRecord>, so a list response can be parsed with its
 * element type intact. It stores its OrderStatisticsDetailActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.SalesRecord;

class OrderStatisticsDetailListToken extends TypeToken<ArrayResponse<SalesRecord>> {
    OrderStatisticsDetailListToken(OrderStatisticsDetailActivity activity){
        this.activity = activity;
    }

    final OrderStatisticsDetailActivity activity;
}
