/*
 * Gson type token capturing Response<Object>, for parsing results whose data part is left untyped.
 * It keeps the creating CreationTimeSelectActivity.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class CreationTimeSelectResultToken extends TypeToken<Response<Object>> {
    CreationTimeSelectResultToken(CreationTimeSelectActivity activity) {
        this.activity = activity;
    }

    final CreationTimeSelectActivity activity;
}
