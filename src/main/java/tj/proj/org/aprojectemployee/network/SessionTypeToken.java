package tj.proj.org.aprojectemployee.network;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

/**
 * Type token for a Response with untyped data.
 */
class SessionTypeToken extends TypeToken<Response<Object>> {

    final UploadCallback	owner;

    /**
     * Subclassing TypeToken keeps Response<Object> readable at runtime for Gson.
     */
    SessionTypeToken(UploadCallback callback) {
        owner = callback;
    }
}
