/*
 * Gson TypeToken for Response<User>, so UserLoginActivity can parse the login reply with its User
 * type argument kept; the activity is only stored.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;

class UserLoginResultType extends TypeToken<Response<User>> {

    final UserLoginActivity activity;

    UserLoginResultType(UserLoginActivity activity) {
        this.activity = activity;
    }
}
