/*
 * A Gson TypeToken that keeps the full generic type Response<Object> at runtime, and holds a
 * reference to an AutoLocationService.
 */
package tj.proj.org.aprojectemployee.services;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class AutoLocationResultType extends TypeToken<Response<Object>> {

    final AutoLocationService service;

    AutoLocationResultType(AutoLocationService service) {
        super();
        this.service = service;
    }
}
