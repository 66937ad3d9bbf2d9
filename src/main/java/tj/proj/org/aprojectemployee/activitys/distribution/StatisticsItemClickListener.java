/*
 * Item click listener for the statistics list. Its handler has an empty body, so tapping a
 * statistics row has no effect.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.view.View;
import android.widget.AdapterView;

class StatisticsItemClickListener implements AdapterView.OnItemClickListener {
    final DistributionStatisticsActivity activity;

    StatisticsItemClickListener(DistributionStatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
