/*
 * Gson type token for Response<String>, so MessageAdapter's delete reply is parsed with its
 * generic type kept.
 */
package tj.proj.org.aprojectemployee.adapter;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class MessageResultToken extends TypeToken<Response<String>> {
    final MessageAdapter owner;

    MessageResultToken(MessageAdapter messageAdapter) {
        this.owner = messageAdapter;
    }
}
