/*
 * Feeds a list view with a menu laid out as an optional title row first, then the plain menu rows,
 * then an optional special row and an optional cancel row last. Each row has a type code (1 title,
 * 0 plain, 2 special, 3 cancel), kept in a list parallel to the items. The code picks the row
 * layout and marks the title row as not enabled. Every row is a button that shares one click
 * listener. The button's tag holds the item it shows, so the listener can tell which row was
 * pressed.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;

class AlertMenuAdapter extends BaseAdapter {
    private List<MenuItem> items;
    /**
     * Kept index for index with items, so types.get(position) is always the type of
     * items.get(position).
     */
    private List<Integer> types;
    private Context context;
    private View.OnClickListener clickListener;

    public AlertMenuAdapter(Context context, MenuItem titleItem, MenuItem[] menuItems, MenuItem specialItem, MenuItem cancelItem,
                            View.OnClickListener onClickListener) {
        this.context = context;
        this.clickListener = onClickListener;

        this.types = new ArrayList<>();
        this.items = new ArrayList<>();

        if (menuItems != null && menuItems.length > 0) {
            int len = menuItems.length;
            for (int i = 0; i < len; i++) {
                items.add(menuItems[i]);
                types.add(0);
            }
        }

        if (titleItem != null) {
            // The title goes in at index 0 after the menu rows are added, so it always leads. For
            // example, a title and items a, b give [title, a, b] with types [1, 0, 0].
            items.add(0, titleItem);
            types.add(0, 1);
        }
        if (specialItem != null) {
            items.add(specialItem);
            types.add(2);
        }
        if (cancelItem != null) {
            items.add(cancelItem);
            types.add(3);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = (MenuItem) getItem(position);
        int viewType = types.get(position);

        View view = null;
        ButtonHolder holder = null;
        // A recycled row is reused only when its holder type matches, so a cancel layout never
        // shows a plain item. The cast relies on every convertView having been built here with a
        // ButtonHolder tag.
        if (convertView == null || ((ButtonHolder) convertView.getTag()).type != viewType) {
            view = null;
            holder = new ButtonHolder();
            if (viewType == 3) {
                view = View.inflate(context, R.layout.alert_dialog_menu_list_layout_cancel, null);
            } else if (viewType == 0) {
                view = View.inflate(context, R.layout.alert_dialog_menu_list_layout, null);
            } else if (viewType == 1) {
                view = View.inflate(context, R.layout.alert_dialog_menu_list_layout_title, null);
            } else if (viewType == 2) {
                view = View.inflate(context, R.layout.alert_dialog_menu_list_layout_special, null);
            }
            holder.button = ((Button) view.findViewById(R.id.popup_text));
            holder.button.setOnClickListener(clickListener);
            holder.type = viewType;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ButtonHolder) view.getTag();
        }
        // a recycled row must report the item it now shows
        holder.button.setTag(item);
        holder.button.setText(item.getText());
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the title row (type 1) reports as not enabled; every other row defers to
        // BaseAdapter.
        return types.get(position) == 1 ? false : super.isEnabled(position);
    }

    static class ButtonHolder {
        Button button;
        int type;
    }
}
