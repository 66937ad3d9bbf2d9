/*
 * Builds and shows a bottom-anchored menu dialog whose rows come from AlertMenuAdapter. A
 * MenuClickListener shared by all row buttons dismisses the dialog and passes the tapped item's id
 * to the callback. The short overload has no cancel row and no cancel listener.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import tj.proj.org.aprojectemployee.R;

public final class MenuAlertDialogs {
    public static Dialog createAlertDialog(Context context, MenuItem titleItem, MenuItem cancelItem, MenuItem[] menuItems,
                                           MenuItem specialItem, OnMenuItemSelectedListener callback, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mmalert_dialog_layout, null);
        // Asks for a minimum width of 10000 px, so the layout takes as much width as the window
        // allows.
        layout.setMinimumWidth(10000);

        ListView listView = (ListView) layout.findViewById(R.id.content_list);
        View.OnClickListener clickListener = new MenuClickListener(dialog, callback, listView);
        listView.setAdapter(new AlertMenuAdapter(context, titleItem, menuItems,specialItem, cancelItem, clickListener));
        listView.setDividerHeight(0);

        // Anchors the window to the bottom of the screen. The changed attributes take effect
        // through onWindowAttributesChanged.
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.x = 0;
        attr.y = -1000;
        attr.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(attr);
        dialog.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setContentView(layout);
        // The dialog is already showing when it is returned, so callers only keep it to dismiss or
        // inspect it.
        dialog.show();
        return dialog;
    }

    public static Dialog createAlertDialog(Context context, MenuItem titleItem, MenuItem[] menuItems,
                                           MenuItem specialItem, OnMenuItemSelectedListener callback) {
        return createAlertDialog(context, titleItem, null, menuItems, specialItem, callback, null);
    }
    
    public interface OnMenuItemSelectedListener {
        void onItemSelected(int index);
    }
}
