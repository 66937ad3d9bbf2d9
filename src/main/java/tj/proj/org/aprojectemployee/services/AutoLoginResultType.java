/*
 * A Gson TypeToken that keeps the full generic type Response<User> at runtime, so a response
 * holding a User can be parsed. It holds the AutoLoginService.
 */
package tj.proj.org.aprojectemployee.services;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;

class AutoLoginResultType extends TypeToken<Response<User>> {

    final AutoLoginService service;

    AutoLoginResultType(AutoLoginService autologinservice) {
        super();
        service = autologinservice;
    }
}
