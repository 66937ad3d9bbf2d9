/*
 * Opens the company detail screen for a tapped search result. The screen receives the Supplier, a
 * fromtype marker of 32 and the activity's enterpriseType.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.Supplier;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final CompanySearchActivity activity;

    SearchItemClickListener(CompanySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // A null item is skipped without any feedback. Passing the entity as an extra requires
        // Supplier to be Serializable or Parcelable.
        Supplier entity = (Supplier) parent.getItemAtPosition(position);
        if (entity != null) {
            Intent intent = new Intent(activity,
                    CompanyDetailActivity.class);
            intent.putExtra("fromtype", 32);
            intent.putExtra("item", entity);
            intent.putExtra("productType", activity.enterpriseType);
            activity.startActivity(intent);
        }

    }
}
