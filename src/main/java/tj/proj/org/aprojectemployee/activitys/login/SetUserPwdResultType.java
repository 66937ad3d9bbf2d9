/*
 * Gson TypeToken for Response<Object> used when parsing the set-password reply. It stores the
 * request listener it was built with.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class SetUserPwdResultType extends TypeToken<Response<Object>> {

    final SetUserPwdRequestListener activity;

    SetUserPwdResultType(SetUserPwdRequestListener activity) {
        this.activity = activity;
    }
}
