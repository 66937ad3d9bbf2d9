/*
 * Gson type token that captures ArrayResponse<Object> for parsing list-shaped replies. It keeps
 * the creating FeedbackActivity.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;

class FeedbackTypeToken extends TypeToken<ArrayResponse<Object>> {
    final FeedbackActivity activity;

    FeedbackTypeToken(FeedbackActivity activity) {
        super();
        this.activity = activity;
    }
}
