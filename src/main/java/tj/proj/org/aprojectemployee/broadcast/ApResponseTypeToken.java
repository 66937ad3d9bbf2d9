/*
 * Gson type token for TypedData<Object>, letting JPushMessageReceiver read a push's type field
 * before it picks a concrete data type.
 */
package tj.proj.org.aprojectemployee.broadcast;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.TypedData;

/**
 * Type token class for JPush message
 */
class ApResponseTypeToken extends TypeToken<TypedData<Object>> {

    final JPushMessageReceiver	owner;

    ApResponseTypeToken(JPushMessageReceiver receiver) {
        owner = receiver;
    }
}
