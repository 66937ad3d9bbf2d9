/*
 * Base for popup helpers: wraps a PopupWindow built from the context, together with the window
 * manager service. By default a PopupTouchListener is installed, so a touch outside the popup
 * dismisses it; passing false to the second constructor leaves touches outside unhandled.
 */
package tj.proj.org.aprojectemployee.uis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows {
	protected Context context;
	protected PopupWindow popupWindow;
	protected WindowManager windowManager;

	protected boolean dismissable = true;
	protected Drawable background = null;

	public PopupWindows(Context context) {
		this(context, true);
	}

	public PopupWindows(Context context, boolean isTouchInterceptable) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		if (isTouchInterceptable)
			popupWindow.setTouchInterceptor(new PopupTouchListener(this));

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void onDismiss() {
	}
}
