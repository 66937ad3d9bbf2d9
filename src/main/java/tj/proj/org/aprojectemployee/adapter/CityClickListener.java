/*
 * Forwards taps on a city row's download view to MapDownloadAdapter's action listener, if one is
 * set.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.view.View;

class CityClickListener implements View.OnClickListener {
    final MapDownloadAdapter adapter;

    CityClickListener(MapDownloadAdapter mapDownloadAdapter) {
        adapter = mapDownloadAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the cityID stored when the row was bound.
        int id = (Integer) v.getTag();
        if(adapter.actionListener != null)
            adapter.actionListener.onCityClick(id);
    }
}
