/*
 * Gson type token that keeps the generic type ApiResponse<Article> at run time, so
 * RaidersActivity.onResult can parse a page reply into typed articles.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Article;

class RaidersListTypeToken extends TypeToken<ApiResponse<Article>> {
    final RaidersActivity activity;

    RaidersListTypeToken(RaidersActivity activity) {
        this.activity = activity;
    }
}
