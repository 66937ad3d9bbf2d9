/*
 * Gson type token for ApiResponse<Machine>. As a TypeToken subclass, its generic superclass
 * carries the full type to Gson, and it stores its CreationTimeSelectActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Machine;

class CreationTimeSelectPageToken extends TypeToken<ApiResponse<Machine>> {
    CreationTimeSelectPageToken(CreationTimeSelectActivity activity) {
        this.activity = activity;
    }

    final CreationTimeSelectActivity activity;
}
