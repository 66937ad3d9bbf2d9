/*
 * Gson type token that captures Response<Object>, so the generic type survives erasure when a
 * reply is parsed. It keeps the AccountSettingActivity that creates it.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class AccountSettingTypeToken extends TypeToken<Response<Object>> {
    final AccountSettingActivity activity;

    AccountSettingTypeToken(AccountSettingActivity activity) {
        super();
        this.activity = activity;
    }
}
