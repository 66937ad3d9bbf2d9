/*
 * Gson type token fixing TypedData<InboxMessage>, used for the second parse of a "message" push so
 * its data deserializes as an InboxMessage.
 */
package tj.proj.org.aprojectemployee.broadcast;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.TypedData;

/**
 * Type token class for JPush message
 */
class MessageResponseTypeToken extends TypeToken<TypedData<InboxMessage>> {

    final JPushMessageReceiver	owner;

    MessageResponseTypeToken(JPushMessageReceiver receiver) {
        owner = receiver;
    }
}
