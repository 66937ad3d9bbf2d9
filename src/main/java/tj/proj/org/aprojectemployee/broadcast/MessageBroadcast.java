/*
 * Builds a notification helper, a vibrator-backed notifier, a preferences helper and the
 * application reference from one context at construction, and the cast requires an
 * AProjectApplication. Its one public action, cancelNotification, forwards to the static
 * MessageNotification.cancelNotification.
 */
package tj.proj.org.aprojectemployee.broadcast;

import android.content.Context;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.utils.PreferencesUtil;

/**
 * JPush message broadcast
 * 
 */
public class MessageBroadcast {
	private Context mContext;
	private MessageNotification messageNotification;
	private MessageNotifier messageNotifier;
	private AProjectApplication mAppManager;
	private PreferencesUtil prefUtil;
	
	public MessageBroadcast(Context context) {
		mContext = context;
		mAppManager = (AProjectApplication) mContext.getApplicationContext();
		prefUtil = new PreferencesUtil(mContext);
		messageNotification = new MessageNotification(mContext);
		messageNotifier = new MessageNotifier(mContext);
	}
	
	/**
	 * 清空通知信息
	 */
	public void cancelNotification() {
		MessageNotification.cancelNotification(mContext);
	}
	
}
