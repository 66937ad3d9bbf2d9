/*
 * Captures Response<Object> so a response can be parsed when only its status and message matter.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class GenericResponseTypeToken extends TypeToken<Response<Object>> {
    final CompanyDetailActivity activity;
    GenericResponseTypeToken(CompanyDetailActivity activity) {
        this.activity = activity;
    }
}
