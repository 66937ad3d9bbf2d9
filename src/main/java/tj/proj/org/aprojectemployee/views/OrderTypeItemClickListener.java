/*
 * Applies a choice from the order type dropdown. The tapped Region2 goes to
 * menuClickListener.onFilterSelected, then the matching tab shows its name, colour and position,
 * and the dropdown list is hidden. Type 7 updates tab 0 and type 8 updates tab 1; other types only
 * report and hide the list.
 */
package tj.proj.org.aprojectemployee.views;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.Region2;

class OrderTypeItemClickListener implements AdapterView.OnItemClickListener{
    final OrderTypeSelectedDropdownList owner;
    OrderTypeItemClickListener(OrderTypeSelectedDropdownList orderTypeSelectedDropdownList) {
        owner = orderTypeSelectedDropdownList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Region2 region = (Region2) adapterView.getItemAtPosition(i);
        if (region != null) {

            if (owner.menuClickListener != null) {
                owner.menuClickListener.onFilterSelected(region.getType(), region.getCode(), -1, -1);
            }
        }
        switch (region.getType()){
            case 7:
                // Row 0 is drawn in grey and any other row in blue, so a tab shows whether a
                // non-first row was picked.
                if(i != 0) {
                    owner.tabViews[0].setTextColor(Color.parseColor("#FF31B3E2"));
                }else{
                    owner.tabViews[0].setTextColor(Color.parseColor("#FF666666"));
                }
                // The tab's tag keeps the list position as an Integer, for example 3 for the
                // fourth row.
                owner.tabViews[0].setTag(i);
                owner.tabViews[0].setText(region.getName());
                // The tab is deselected as the dropdown closes below.
                owner.tabViews[0].setSelected(false);
                break;
            case 8:
                if(i != 0) {
                    owner.tabViews[1].setTextColor(Color.parseColor("#FF31B3E2"));
                }else{
                    owner.tabViews[1].setTextColor(Color.parseColor("#FF666666"));
                }
                owner.tabViews[1].setTag(i);
                owner.tabViews[1].setText(region.getName());
                owner.tabViews[1].setSelected(false);
                break;
        }
        // The list is hidden for every type, including those the switch ignores.
        owner.dropdownListView.setVisibility(View.GONE);
    }
}
