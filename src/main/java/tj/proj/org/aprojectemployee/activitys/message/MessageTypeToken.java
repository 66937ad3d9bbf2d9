/*
 * Captures the generic type Response<InboxMessage> as a Gson TypeToken subclass, so JSONUtil can
 * parse detail replies into a typed response.
 */
package tj.proj.org.aprojectemployee.activitys.message;

import com.google.gson.reflect.TypeToken;

import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.Response;

/**
 * 消息类型JSON转换参数类
 */
class MessageTypeToken extends TypeToken<Response<InboxMessage>>{
    final MessageDetailActivity activity;
    MessageTypeToken(MessageDetailActivity activity) {
        super();
        this.activity = activity;
    }
}
