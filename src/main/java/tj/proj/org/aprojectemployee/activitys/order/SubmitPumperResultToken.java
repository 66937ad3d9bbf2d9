/*
 * Gson type token for Response<Object>. onResult uses it to read only the stat and message before
 * the JSON is parsed again for products.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class SubmitPumperResultToken extends TypeToken<Response<Object>> {
    SubmitPumperResultToken(SubmitPumperOrderActivity activity) {
        this.activity = activity;
    }

    final SubmitPumperOrderActivity activity;
}
