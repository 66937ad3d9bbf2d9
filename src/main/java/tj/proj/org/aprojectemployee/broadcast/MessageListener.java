/*
 * Callback that MessageBus.dispatchMessage invokes on a listener whose class name matches.
 */
package tj.proj.org.aprojectemployee.broadcast;

import android.os.Message;

/**
 * 消息侦听器（listener）
 * 
 */
public interface MessageListener {

	void onMessage(Message message);

}
