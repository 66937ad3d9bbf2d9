/*
 * Gson type token that captures the generic type ApiResponse<AdGroup> for JSON parsing, and keeps
 * a reference to its IndexFragment.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.AdGroup;
import tj.proj.org.aprojectemployee.model.ApiResponse;

class AdTypeToken extends TypeToken<ApiResponse<AdGroup>> {
    final IndexFragment owner;

    AdTypeToken(IndexFragment i) {
        this.owner = i;
    }
}
