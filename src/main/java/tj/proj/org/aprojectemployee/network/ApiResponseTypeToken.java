/*
 * Carries the parameterized type Response<Object> so Gson can turn a JSON reply into that generic
 * type.
 */
package tj.proj.org.aprojectemployee.network;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class ApiResponseTypeToken extends TypeToken<Response<Object>>
{
    final JsonCallback callback;

    ApiResponseTypeToken(JsonCallback callback)
    {
        this.callback = callback;
    }
}
