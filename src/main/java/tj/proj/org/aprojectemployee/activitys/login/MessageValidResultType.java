/*
 * Gson TypeToken that keeps the generic type Response<Object> for JSON parsing; the activity
 * reference is only stored.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class MessageValidResultType extends TypeToken<Response<Object>> {

    final MessageValidActivity activity;

    MessageValidResultType(MessageValidActivity activity) {
        this.activity = activity;
    }
}
