package tj.proj.org.aprojectemployee.broadcast;

import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A publish-subscribe messaging system.
 */
public class MessageBus {

	private static MessageBus instance;
	protected List<MessageListener> listeners = new ArrayList<MessageListener>();

	/**
	 * Prevent the default constructor from being called.
	 */
	private MessageBus() {
	}

	/**
	 * @return a <code>MessageBus</code> that can be used to send or receive
	 *         messages.
	 */
	public static MessageBus getInstance() {
		if (instance == null) {
			instance = new MessageBus();
		}
		return instance;
	}

	/**
	 * 声明一个事件侦听器 传入消息侦听器（listener）
	 * @param listener
	 */
	public synchronized void addListener(MessageListener listener) {
		// A listener already present (by equals) is not added again.
		if (listeners != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 从消息总线广播消息（message）
	 * 根据类名称分发
	 * @param message
	 * @return
	 */
	public boolean dispatchMessage(String name, Message message) {
		// Listeners are matched by class name, and name must be non-null. Only the first match
		// receives the message and true is returned; with no match the result is false.
		if (listeners != null) {
			Iterator<MessageListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				MessageListener listener = iterator.next();
				if (listener != null && name.equals(listener.getClass().getName())) {
					listener.onMessage(message);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 清空消息总线侦听器（listener）
	 */
	public void clearListeners() {
		if (listeners != null) {
			// Removes every listener, but the single bus instance stays.
			listeners.clear();
		}
	}

	/**
	 * 移除消息侦听器（listener）
	 * @param listener
	 */
	public synchronized void removeListener(MessageListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
}
