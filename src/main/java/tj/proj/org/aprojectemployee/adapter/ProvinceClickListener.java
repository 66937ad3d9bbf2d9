package tj.proj.org.aprojectemployee.adapter;

import android.view.View;

class ProvinceClickListener implements View.OnClickListener {
    final MapDownloadAdapter adapter;

    ProvinceClickListener(MapDownloadAdapter mapDownloadAdapter) {
        adapter = mapDownloadAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer cityID set in getGroupView. Provinces also report through
        // onCityClick.
        int id = (Integer) v.getTag();
        if(adapter.actionListener != null)
            adapter.actionListener.onCityClick(id);
    }
}
