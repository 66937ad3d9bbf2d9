/*
 * Opens the detail screen for a tapped delivery and passes the item through application temp data
 * under dtbData. Signed items open FinishedDistributionActivity. Unsigned ones open
 * DistributionDetailActivity with request code 1, so the list redraws when the user returns.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.DeliveryItem;

class OrderItemClickListener implements AdapterView.OnItemClickListener {
    final DistributionsOfOrderActivity activity;

    OrderItemClickListener(DistributionsOfOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeliveryItem item = (DeliveryItem) parent.getItemAtPosition(position);
        // A null item is ignored.
        if (item != null) {
            activity.application.putTempData("dtbData", item);
            Intent intent;
            if (item.isSign()) {
                intent = new Intent(activity, FinishedDistributionActivity.class);
                activity.startActivity(intent);
            } else {
                intent = new Intent(activity, DistributionDetailActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        }
    }
}
