/*
 * Builds the city adapter from the offline map's city list, registers the activity as its action
 * listener, then posts AdapterSetupTask to the UI thread to attach both lists.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import tj.proj.org.aprojectemployee.adapter.MapDownloadAdapter;

class OfflineCityLoader implements Runnable {

    final DownLoadMapActivity activity;

    OfflineCityLoader(DownLoadMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cityAdapter = new MapDownloadAdapter(activity, activity.offlineMap);
        activity.cityAdapter.setRecords(activity.offlineMap.getOfflineCityList());
        activity.cityAdapter.setActionListener(activity);
        // Posted last because AdapterSetupTask reads activity.cityAdapter, which must already be
        // built.
        activity.runOnUiThread(new AdapterSetupTask(this));
    }

}
