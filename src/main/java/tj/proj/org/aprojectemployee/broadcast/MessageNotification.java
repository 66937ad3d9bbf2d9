/*
 * Holds a notification manager and a builder created from the given context, and offers a static
 * cancel that needs no instance. cancelNotification looks up the NotificationManager from whatever
 * context it receives and removes the notification posted under id 2730 with no tag.
 */
package tj.proj.org.aprojectemployee.broadcast;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * 消息通知类
 *
 */
public class MessageNotification {

    private NotificationManager  notificationManager;
	private NotificationCompat.Builder builder;
	private Context mContext;

	// 间断时长
	private static final long VIBRATE_PATTERN[] = new long[] {200, 200, 200, 200};
	
	public MessageNotification(Context context) {
		this.mContext = context;
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(mContext);
	}
	
	/**
	 * 删除通知
	 * @param mContext
	 */
	public static void cancelNotification(Context mContext) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(2730);
	}

}
