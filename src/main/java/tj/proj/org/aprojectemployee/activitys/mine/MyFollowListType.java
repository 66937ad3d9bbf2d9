/*
 * Gson TypeToken capturing ArrayResponse<Supplier>, so a JSON list reply is parsed with its
 * generic element type kept.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.Supplier;

class MyFollowListType extends TypeToken<ArrayResponse<Supplier>> {
    final MyFollowActivity activity;

    MyFollowListType(MyFollowActivity activity) {
        this.activity = activity;
    }
}
