/*
 * Captures the generic type ApiResponse<Category> so PreLoadInfoThread.onResult can parse its JSON
 * reply into typed Category items.
 */
package tj.proj.org.aprojectemployee.threads;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Category;

class PreLoadInfoTypeToken extends TypeToken<ApiResponse<Category>> {
    @SuppressWarnings("synthetic-access")
    PreLoadInfoTypeToken(final PreLoadInfoThread thread) {
        super();
    }
}
