/*
 * Handles taps on AlertMenuAdapter row buttons. It reads the MenuItem the adapter stored in the
 * button tag, dismisses the dialog and, when the tag is set, reports the item's id.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

final class MenuClickListener implements View.OnClickListener {
    final Dialog dialog;
    final MenuAlertDialogs.OnMenuItemSelectedListener callback;
    final ListView listView;

    MenuClickListener(Dialog dialog, MenuAlertDialogs.OnMenuItemSelectedListener callback, ListView listView) {
        this.dialog = dialog;
        this.callback = callback;
        this.listView = listView;
    }

    @Override
    public final void onClick(View view) {
        MenuItem item = (MenuItem) view.getTag();
        dialog.dismiss();
        if (item != null) {
            // The callback is not null-checked, so callers must supply one whenever a tagged row
            // can be tapped.
            callback.onItemSelected(item.getId());
            listView.requestFocus();
        }
    }
}
