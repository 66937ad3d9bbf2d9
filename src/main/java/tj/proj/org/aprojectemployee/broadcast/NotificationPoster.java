/*
 * Builds and posts a system notification for a pushed InboxMessage. showMessageNotification
 * derives the title and text, attaches a tap intent plus share and detail actions, and passes the
 * built Notification to postNotification. postNotification always posts under one fixed key, so a
 * newer notification replaces the previous one. createDetailIntent supplies the tap and detail
 * intents, which open MessageDetailActivity only for type "message".
 */
package tj.proj.org.aprojectemployee.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.activitys.message.MessageDetailActivity;

/**
 * NotificationPoster Class
 * 四个步骤生成通知 
 * 1. Create Intent 
 * 2. Create PendingIntent 
 * 3. Create Notification 
 * 4. Notify.
 */
public class NotificationPoster {
	
	/**
	 * 创建点击通知时打开的Intent
	 */
	private static Intent createDetailIntent(Context context, String type, InboxMessage messageItem) {
		Intent intent = new Intent();
		if ("message".equals(type)) {
			intent = new Intent(context, MessageDetailActivity.class);
			// The whole InboxMessage travels as the "MessageEntity" extra, so its class must
			// implement Parcelable or Serializable for this putExtra call.
			intent.putExtra("MessageEntity", messageItem);
		}
		return intent;
	}

	/**
	 * 发送通知
	 */
	private static void postNotification(Context context, Notification wearableNotification) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Lollipop on, the post uses tag "CustomMessage" with id 0; before Lollipop, the id
		// is that string's hashCode with no tag. Either way the key is fixed, so each post
		// replaces the last notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			manager.notify("CustomMessage", 0, wearableNotification);
		} else {
			manager.notify("CustomMessage".hashCode(), wearableNotification);
		}
	}

	/**
	 * 通过type来判断通知类型   不同通知类型  显示不同的通知
	 * @param context
	 * @param type
	 * @param messageItem
	 * @param beepOnceEveryXMinutes
	 */
	public static void showMessageNotification(Context context, String type, InboxMessage messageItem, int beepOnceEveryXMinutes) {
		Resources res = context.getResources();
		String ticker = res.getString(R.string.custom_message_notification_title_template);
		String title = messageItem.getTitle();
		// The sender name is preferred; with a null or empty fromName the title is reused, e.g.
		// title "Notice" and no sender give the text "Notice".
		String text = !TextUtils.isEmpty(messageItem.getFromName()) ? messageItem.getFromName() : title;
		// The tap intent and the detail action both use request code 0 with FLAG_UPDATE_CURRENT,
		// so they share one PendingIntent whose extras are replaced by the latest message.
		Notification.Builder notificationBuilder = new Notification.Builder(context)
				// Set required fields, including the small icon, the
				// notification title, and text.
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.mipmap.ic_stat_custom_message)
				.setContentTitle(title)
				.setContentText(text)
			    .setPriority(Notification.PRIORITY_DEFAULT)
			    .setLargeIcon((Bitmap) null)
			    .setTicker(ticker)
			    .setWhen(System.currentTimeMillis())
			    .setLights(Color.BLUE, 200, 200)
			    .setContentIntent(PendingIntent.getActivity(context, 0, createDetailIntent(context, type, messageItem), PendingIntent.FLAG_UPDATE_CURRENT))
			    .setStyle(new Notification.BigTextStyle()
				        .bigText(text)
				        .setBigContentTitle(title)
				        .setSummaryText(""))
				.addAction(R.mipmap.ic_action_stat_share, res.getString(R.string.action_share),
						PendingIntent.getActivity(context, 0, Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
								.putExtra(Intent.EXTRA_TEXT, text), res.getString(R.string.share_title)),
								PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(R.mipmap.ic_action_stat_reply, res.getString(R.string.action_detail), 
						PendingIntent.getActivity(context, 0, createDetailIntent(context, type, messageItem), PendingIntent.FLAG_UPDATE_CURRENT))
			    .setAutoCancel(true);
		Notification notification = notificationBuilder.build();
		// Post the notification to the notification manager.
		NotificationPoster.postNotification(context, notification);
	}

}
