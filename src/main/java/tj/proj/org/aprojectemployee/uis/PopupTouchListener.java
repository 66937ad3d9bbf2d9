package tj.proj.org.aprojectemployee.uis;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dismisses the popup window when a touch outside of it is received.
 */
class PopupTouchListener implements View.OnTouchListener {
	@SuppressWarnings("synthetic-access")
	PopupTouchListener(PopupWindows popupWindows) {
		this.popupWindows = popupWindows;
	}

	private final PopupWindows popupWindows;

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			this.popupWindows.popupWindow.dismiss();
			// Consumes the outside touch. Returning false for other events lets the popup handle
			// them normally.
			return true;
		}
		return false;
	}
}
