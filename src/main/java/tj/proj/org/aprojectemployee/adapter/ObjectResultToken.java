/*
 * Gson type token for Response<Object>, used to parse the mark-read reply handled by
 * MessageAdapter's row click listener.
 */
package tj.proj.org.aprojectemployee.adapter;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.Response;

class ObjectResultToken extends TypeToken<Response<Object>> {
    final MessageAdapter.MessageItemClickListener owner;

    ObjectResultToken(MessageAdapter.MessageItemClickListener messageIdemClickListener) {
        this.owner = messageIdemClickListener;
    }
}
