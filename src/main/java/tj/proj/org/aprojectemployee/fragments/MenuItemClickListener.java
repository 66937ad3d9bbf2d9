/*
 * Turns a tap in MineFragment's menu list into a menu id and hands it to onMenuItemSelected.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final MineFragment f;

    MenuItemClickListener(MineFragment f) {
        this.f = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added with addHeaderView, so it maps to id 0 (the profile
        // entry). Menu rows start at position 1.
        if (position == 0) {
            f.onMenuItemSelected(0);
        } else {
            // For example, position 1 reads menuItems[0]; when logged in that is the follows item,
            // id 16.
            Map<String, Object> item = f.menuItems.get(position - 1);
            int itemId = (Integer) item.get("itemId");
            f.onMenuItemSelected(itemId);
        }
    }
}
