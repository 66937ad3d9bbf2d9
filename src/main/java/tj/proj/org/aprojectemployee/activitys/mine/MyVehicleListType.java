/*
 * Gson TypeToken capturing Response<Vehicle>, so a single-object vehicle reply parses with its
 * generic type kept.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Vehicle;

class MyVehicleListType extends TypeToken<Response<Vehicle>> {
    final MyVehicleActivity activity;

    MyVehicleListType(MyVehicleActivity activity) {
        this.activity = activity;
    }
}
