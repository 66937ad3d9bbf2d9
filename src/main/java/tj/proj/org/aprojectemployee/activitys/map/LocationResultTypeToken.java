/*
 * Gson TypeToken that keeps the full generic type Response<Delivery>, which
 * ShowLocationInMapActivity.onResult passes to JSONUtil.fromJson.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Delivery;
import tj.proj.org.aprojectemployee.model.Response;

class LocationResultTypeToken extends TypeToken<Response<Delivery>> {

    final ShowLocationInMapActivity activity;

    LocationResultTypeToken(ShowLocationInMapActivity activity) {
        this.activity = activity;
    }

}
