/*
 * Looks up the system vibrator service once at construction and holds it, together with the
 * context and a four-entry pattern of 200s, in fields.
 */
package tj.proj.org.aprojectemployee.broadcast;

import android.content.Context;
import android.os.Vibrator;

/**
 * 消息通知器
 *
 */
public class MessageNotifier {

	private static final long VIBRATE_PATTERN[] = new long[] {200, 200, 200, 200}; // 间隔时长
	
	private Vibrator vibrator;
	private Context mContext;
	
	public MessageNotifier(Context context) {
		mContext = context;
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
}
