/*
 * Gson type token for ArrayResponse<InboxMessage>, used by MessageFragment.onResult to parse
 * message pages; it keeps its fragment.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.InboxMessage;

class ResultTypeToken extends TypeToken<ArrayResponse<InboxMessage>> {
    final MessageFragment f;

    ResultTypeToken(MessageFragment f) {
        this.f = f;
    }
}
