/*
 * Gson type token that captures ArrayResponse<DeliveryItem>, so the order-list reply is parsed
 * into DeliveryItem elements rather than untyped maps.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.DeliveryItem;

/**
 *
 * <p/>
 * Description:取得待配送订单列表的类型确认.
 */
class OrderListTypeToken extends TypeToken<ArrayResponse<DeliveryItem>> {
    final DistributionsOfOrderActivity activity;

    OrderListTypeToken(DistributionsOfOrderActivity distributionsOfOrderActivity) {
        activity = distributionsOfOrderActivity;
    }
}
