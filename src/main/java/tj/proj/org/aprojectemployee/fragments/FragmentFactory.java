/*
 * Maps positions 0 to 3 onto a new IndexFragment, OrderFragment, MessageFragment or MineFragment,
 * and returns null for any other index. MessageHandler is what a host activity implements so
 * BaseFragment can send it UI messages.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.os.Message;
import android.support.v4.app.Fragment;

public class FragmentFactory {
	public static Fragment createFragment(int index) {
		BaseFragment fragment = null;
		switch (index) {
			case 0: {
				fragment = new IndexFragment();
			}
			break;
			case 1: {
				fragment = new OrderFragment();
			}
			break;
			case 2:
				fragment = new MessageFragment();
			break;
			case 3:
				fragment = new MineFragment();
			break;
		}
		return fragment;
	}

	public static abstract interface MessageHandler {
		public abstract void handleUiMessage(Message message);
	}

}
