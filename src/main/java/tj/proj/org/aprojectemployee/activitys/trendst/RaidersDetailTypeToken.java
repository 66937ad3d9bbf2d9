/*
 * Subclassing Gson's TypeToken keeps the full generic type Response<Article>, which a plain class
 * literal would lose, so a detail reply parses into a typed article.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Article;
import tj.proj.org.aprojectemployee.model.Response;

class RaidersDetailTypeToken extends TypeToken<Response<Article>> {
    final RaidersDetailActivity activity;

    RaidersDetailTypeToken(RaidersDetailActivity activity) {
        this.activity = activity;
    }
}
