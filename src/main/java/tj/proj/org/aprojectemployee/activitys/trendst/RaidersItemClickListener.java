/*
 * Opens RaidersDetailActivity for the tapped row, passing the article's id as the "id" extra that
 * the detail screen reads in onCreate.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.Article;

class RaidersItemClickListener implements AdapterView.OnItemClickListener {

    final RaidersActivity activity;

    RaidersItemClickListener(RaidersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's own adapter, so the position is used as given;
        // a null item opens nothing.
        Object obj = parent.getItemAtPosition(position);
        if (obj != null) {
            Article u = (Article) obj;
            Intent i = new Intent(activity, RaidersDetailActivity.class);
            i.putExtra("id", u.getId());
            activity.startActivity(i);
        }
    }

}
