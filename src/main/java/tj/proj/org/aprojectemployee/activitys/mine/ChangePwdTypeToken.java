/*
 * Gson type token that captures Response<Object>, so the generic type survives erasure when a
 * reply is parsed. It keeps the creating ChangePwdActivity.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class ChangePwdTypeToken extends TypeToken<Response<Object>> {
    final ChangePwdActivity activity;

    ChangePwdTypeToken(ChangePwdActivity activity) {
        super();
        this.activity = activity;
    }
}
