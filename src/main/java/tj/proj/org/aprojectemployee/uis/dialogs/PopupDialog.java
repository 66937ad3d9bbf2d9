/*
 * A PopupWindows subclass that forwards the popup's dismissal to a DismissCallback, unless
 * suppressed is set.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.widget.PopupWindow;

import tj.proj.org.aprojectemployee.uis.PopupWindows;

public class PopupDialog extends PopupWindows implements PopupWindow.OnDismissListener {

    private DismissCallback callback;
    private boolean suppressed;

    @Override
    public void onDismiss() {
        if (!suppressed && callback != null) callback.onDismissed();
    }

    protected PopupDialog(){
        super(null);
    }

    public interface DismissCallback {
        void onDismissed();
	}
	
	public interface PopupDialogTag {
	}
}
