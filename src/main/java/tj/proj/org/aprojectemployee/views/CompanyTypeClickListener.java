/*
 * Handles taps on the location tabs and the back button of a CompanyTypeSelectedDropdownList,
 * reading and writing the owner's currentFilter, locationTabs, menuAdapter and listView directly.
 * Tapping the province tab reloads the list from the Region2 stored as the tag of tab 0 and blanks
 * tabs 1 and 2. The back button steps up according to the current filter's type. Types 5 and 6
 * return to the province list, type 4 resets to a new type-3 Region2, and other types change
 * nothing. Most paths end with syncListSelection, but a back tap with no current filter returns
 * without it.
 */
package tj.proj.org.aprojectemployee.views;

import android.view.View;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Region2;

class CompanyTypeClickListener  implements View.OnClickListener{
    final CompanyTypeSelectedDropdownList owner;
    CompanyTypeClickListener(CompanyTypeSelectedDropdownList companyTypeSelectedDropdownList) {
        owner = companyTypeSelectedDropdownList;
    }
    @Override
    public void onClick(View view) {
        Region2 region;
        switch (view.getId()){
            case R.id.dropdwon_menu_location_province:
                // currentFilter is replaced even when the tag is null, so a later back tap finds
                // null and returns early.
                owner.currentFilter = (Region2) owner.locationTabs[0].getTag();
                if (owner.currentFilter != null) {
                    owner.menuAdapter.setItemsWithAllOption(owner.loadItems(owner.currentFilter.getCode(),owner.currentFilter.getType()));
                    owner.listView.setSelection(0);
                    owner.locationTabs[1].setText("");
                    owner.locationTabs[2].setText("");
                }
                break;
            case R.id.dropdwon_menu_location_back:

                // With no filter, the method returns before syncListSelection.
                if(owner.currentFilter != null){
                    //点击市,回退到省
                    switch (owner.currentFilter.getType()) {
                        case 5:
                        case 6:
                            owner.locationTabs[1].setText("");
                            owner.locationTabs[2].setText("");
                            // If tab 0 has no tag, currentFilter becomes null and the list keeps
                            // its items, though the tab texts are already cleared.
                            owner.currentFilter = (Region2) owner.locationTabs[0].getTag();
                            if (owner.currentFilter != null) {
                                owner.menuAdapter.setItemsWithAllOption(owner.loadItems(owner.currentFilter.getCode(), owner.currentFilter.getType()));
                                owner.listView.setSelection(0);
                            }
                            owner.syncListSelection();
                            return;
                        case 4:
                            owner.locationTabs[0].setText("");
                            owner.locationTabs[1].setText("");
                            owner.locationTabs[2].setText("");
                            region = new Region2(3);
                            owner.currentFilter = region;
                            // The list is loaded with code -1 and type 3, matching the fresh
                            // Region2 just made the filter.
                            owner.menuAdapter.setItemsWithAllOption(owner.loadItems(-1,3));
                            owner.listView.setSelection(0);
                            owner.syncListSelection();
                            return;
                        default:
                            owner.syncListSelection();
                            return;
                    }
                }
                return;
        }
        // Reached by the province case and by any view id not handled above.
        owner.syncListSelection();
    }
}
