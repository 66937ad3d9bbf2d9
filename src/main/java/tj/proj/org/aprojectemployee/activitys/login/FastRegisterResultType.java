/*
 * Gson TypeToken that keeps the generic type Response<Object> for JSON parsing; the activity
 * reference is only stored.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class FastRegisterResultType extends TypeToken<Response<Object>> {

    final FastRegisterActivity activity;

    FastRegisterResultType(FastRegisterActivity activity) {
        this.activity = activity;
    }
}
