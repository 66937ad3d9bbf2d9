/*
 * Gson TypeToken capturing Response<SupplierInfo>, letting NewProjectActivity parse a
 * supplier-info reply with its type intact.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.SupplierInfo;

class NewProjectListType extends TypeToken<Response<SupplierInfo>> {
    final NewProjectActivity activity;

    NewProjectListType(NewProjectActivity activity) {
        this.activity = activity;
    }
}
