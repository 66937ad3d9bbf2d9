/*
 * Handles JPush broadcasts: registration, notification and connection events are only logged, and
 * custom messages go to processPushMessage. That method parses the payload JSON once to read its
 * type. For type "message" it parses the JSON again as TypedData<InboxMessage>, then reformats the
 * message, stores it through IMessageImpl and shows it with NotificationPoster; type
 * "distribution" shows a fixed notice without storage. Unless it returned early, processing ends
 * by dispatching an android.os.Message to the listener registered under MainActivity's class name.
 */
package tj.proj.org.aprojectemployee.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.TypedData;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.database.impl.IMessageImpl;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.DateUtil;

/**
 * Receiver of JPush broadcasts.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

	private IMessageImpl			messageDatabase	= null;
	private Context mContext;
	private AProjectApplication mAppManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
	   	mContext=context;
	   	// The cast assumes the application class is AProjectApplication; any other application
	   	// class throws ClassCastException here.
	   	mAppManager = ((AProjectApplication) mContext.getApplicationContext());
	   	if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.i("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String messages = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			
            processPushMessage(messages);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
     * 通过解析jPush收到的消息，判断类型
     * @param schedule
     */
    private void processPushMessage(String schedule) {
    	// The first pass only needs the type field, so data stays an untyped Object; the
    	// subclassed token keeps the generic type available to Gson at runtime.
    	TypedData<Object> messageResponse = JSONUtil.fromJson(schedule, new ApResponseTypeToken(this));
    	// Unparseable JSON or a missing or empty type stops here, before any notification or
    	// dispatch.
    	if (messageResponse == null || TextUtils.isEmpty(messageResponse.getType())) {
			return;
		}
    	Message message = Message.obtain();
    	InboxMessage inboxMessage = null;
    	String type = messageResponse.getType();
    	if ("message".equals(type)) {
    		// Second pass over the same JSON now that the type is known, so data comes back as an
    		// InboxMessage.
    		TypedData<InboxMessage> messageInfo = JSONUtil.fromJson(schedule, new MessageResponseTypeToken(this));
    		if (messageInfo == null || messageInfo.getData() == null) {
    			return;
    		}
    		message.what = 19;
			inboxMessage = messageInfo.getData();
			
			// The time is rewritten in place before the same object is stored, notified and
			// dispatched, so all three see the formatted value.
			inboxMessage.setCreationTime(DateUtil.formatDateMinute(inboxMessage.getCreationTime()));
			message.obj = inboxMessage;
			Log.i("JPush", "MessageId ---->" + inboxMessage.getId());
    		
			// 消息数据库存储
			if (messageDatabase == null) {
				messageDatabase = new IMessageImpl(mContext);
			}
			messageDatabase.insertMessage(inboxMessage);
			
    	} else if ("distribution".equals(type)) {
    		inboxMessage = new InboxMessage();
    		inboxMessage.setTitle("您有一条新的配送消息！");
			inboxMessage.setContents("");
    	}
    	// 提交推送消息 消息类型type  数据bean
    	if (inboxMessage != null) {
			NotificationPoster.showMessageNotification(mContext, type, inboxMessage, 00);
    	}
		// Runs for any type that got this far; for types other than "message" the Message keeps
		// its default what and a null obj.
		mAppManager.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), message);
    }
	
}
