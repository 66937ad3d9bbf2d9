/*
 * A Gson TypeToken that keeps the full generic type ApiResponse<Category> at runtime, so a
 * response holding a Category can be parsed. It holds the AutoLoginService.
 */
package tj.proj.org.aprojectemployee.services;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Category;

class AutoLoginUserResultType extends TypeToken<ApiResponse<Category>> {

    final AutoLoginService service;

    AutoLoginUserResultType(AutoLoginService autologinservice) {
        super();
        service = autologinservice;
    }
}
