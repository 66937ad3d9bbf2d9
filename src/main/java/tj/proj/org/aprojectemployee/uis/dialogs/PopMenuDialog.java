/*
 * A titled dialog that lists MenuItems through an inner adapter. PopMenuClickListener dismisses it
 * on a tap and reports the chosen id through the package-private callback.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;

public class PopMenuDialog extends Dialog {

    private TextView titleView;
    private ListView listView;
    private PopMenuAdapter adapter;
    PopMenuCallback callback;

    public PopMenuDialog(Context context) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.pop_menu_dialog_layout);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts on a new empty list, and its items list is what getCount and getView
        // read.
        adapter = new PopMenuAdapter(context, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PopMenuClickListener(this));
    }

    /**
     * Writes to the layout's own title view, since the window title is turned off by
     * FEATURE_NO_TITLE.
     */
    @Override
    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public interface PopMenuCallback {
        void onSelect(int index);
    }

    class PopMenuAdapter extends BaseAdapter {
        Context context;
        List<MenuItem> items;

        public PopMenuAdapter(Context context, List<MenuItem> items) {
            this.context = context;
            this.items = items;
        }

        public MenuItem getItemAt(int location) {
            return this.items.get(location);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int location) {
            return getItemAt(location);
        }

        @Override
        public long getItemId(int location) {
            return location;
        }

        @Override
        public View getView(int position, View paramView, ViewGroup pGroup) {
            // A new row is inflated on every call and the recycled view is never used.
            View convertView = LayoutInflater.from(context).inflate(R.layout.popumenu_item, null);
            ((TextView) convertView.findViewById(R.id.menu_name)).setText(getItemAt(position).getText());
            return convertView;
        }
    }
}
