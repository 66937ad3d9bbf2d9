package tj.proj.org.aprojectemployee.activitys.map;

/**
 * Runs on the UI thread. It attaches the adapters of both lists, then calls refreshDownloads once
 * they are set.
 */
class AdapterSetupTask implements Runnable {

    final OfflineCityLoader loader;

    AdapterSetupTask(OfflineCityLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.cityListView.setAdapter(loader.activity.cityAdapter);
        loader.activity.offlineMapAdapter = loader.activity.new OfflineMapAdapter();
        loader.activity.offlineListView.setAdapter(loader.activity.offlineMapAdapter);
        loader.activity.refreshDownloads();
    }

}
