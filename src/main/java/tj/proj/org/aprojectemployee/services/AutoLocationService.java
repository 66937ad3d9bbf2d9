/*
 * Wraps one location client that is started per request and stopped after each answer, so each
 * start gives one fix. While a Timer exists, it asks for a fix every minute. Its presence also
 * decides whether a fix is uploaded and sent to the following screens. One-off requests queue the
 * asking screen in waitingScreens, and the listener answers and clears that queue on the next fix,
 * whoever asked for it.
 */
package tj.proj.org.aprojectemployee.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyInfoActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.DistributionDetailActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.FinishedDistributionActivity;
import tj.proj.org.aprojectemployee.activitys.map.ShowLocationInMapActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyFollowActivity;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * intent_action_start_location / intent_action_stop_location: locates every minute (Timer with
 * AutoLocationTask) and uploads the position (Gps/Upload). intent_action_start_once_location with
 * the int extra RequestActivity (257 CompanySearch, 258 CompanyDetail, 259 CompanyInfo, 260
 * MyFollow): locates once for that screen. Each fix is stored as a LocationInfo under the session
 * key location_data; the asking screen gets msg.what 1 (located) or 0 (failed) over the bus. While
 * the timer runs, each fix also goes to the screens that follow the device: the delivery bills
 * (1 or 0) and the map opened with isAutoGetLocationData (1).
 */
public class AutoLocationService extends Service implements ResultListener {

    private AProjectApplication app;
    /**
     * Set up once in onCreate; start and stop are the only calls made per request.
     */
    private LocationClient locationClient;
    /**
     * Non-null exactly while periodic locating runs; the listener checks it.
     */
    private Timer timer;
    /**
     * Class names of the screens owed an answer; each appears at most once.
     */
    private final List<String> waitingScreens = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = (AProjectApplication) getApplication();
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        // High accuracy with GPS on, coordinates in bd09ll, and address lookup, since the address
        // is stored and uploaded with each fix.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("intent_action_start_location".equals(action)) {
            // A second start while the timer runs is ignored, so ticks never double.
            if (timer == null) {
                timer = new Timer();
                // Delay 0 asks for the first fix at once, then one every 60,000 ms after each run.
                timer.schedule(new AutoLocationTask(this), 0, 60 * 1000);
            }
        } else if ("intent_action_stop_location".equals(action)) {
            if (timer != null) {
                timer.cancel();
                // Nulling matters: it stops uploads and follower messages for fixes still to come.
                timer = null;
            }
        } else if ("intent_action_start_once_location".equals(action)) {
            // A missing extra reads as 0, which, like any unlisted code, maps to no screen; the
            // fix is still taken and stored.
            String screen = screenOf(intent.getIntExtra("RequestActivity", 0));
            if (screen != null && !waitingScreens.contains(screen)) {
                waitingScreens.add(screen);
            }
            // If the client is already running, the fix on its way answers this request too.
            requestLocation();
        }
        // The service is not restarted after being killed, so a caller must start periodic
        // locating again.
        return START_NOT_STICKY;
    }

    private String screenOf(int requestActivity) {
        switch (requestActivity) {
            case 257:
                return CompanySearchActivity.class.getName();
            case 258:
                return CompanyDetailActivity.class.getName();
            case 259:
                return CompanyInfoActivity.class.getName();
            case 260:
                return MyFollowActivity.class.getName();
            default:
                return null;
        }
    }

    /**
     * Asks for one fix; AutoLocationTask calls it from the timer's thread.
     */
    void requestLocation() {
        // The listener stops the client after each fix, so this start is what brings the next one.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    private void uploadLocation(LocationInfo location) {
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("Longitude", String.valueOf(location.getLongitude())));
        params.add(new ParamEntry("Latitude", String.valueOf(location.getLatitude())));
        params.add(new ParamEntry("Address", location.getAddress()));
        // The reply arrives in onResult, since this service is the listener.
        new TaskLauncher(this, this).startUpload(ApiEndpoints.uploadGps(), params);
    }

    @Override
    public void onResult(TaskState state, String result, int code) {
        // Only a successful task is parsed; otherwise the raw result text is logged.
        Response<Object> response = state == TaskState.state_success
                ? JSONUtil.fromJson(result, new AutoLocationResultType(this)) : null;
        Log.i("AutoLocationService", "Gps upload: " + (response == null ? result : response.getMsg()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        locationClient.stop();
    }

    /**
     * Only GPS, network, offline and cache results count as a fix; any other type is a failure.
     */
    public static boolean isFix(int locType) {
        return locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeCacheLocation;
    }

    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopped first, so the next requestLocation starts it afresh.
            locationClient.stop();
            Message msg = Message.obtain();
            // A null location or a non-fix type sends 0 and leaves the stored location_data as it
            // was.
            if (location != null && isFix(location.getLocType())) {
                LocationInfo info = new LocationInfo();
                info.setAddress(location.getAddrStr());
                info.setLatitude(location.getLatitude());
                info.setLongitude(location.getLongitude());
                String cityCode = location.getCityCode();
                // Parsed only when all digits: "131" becomes 131, while empty or mixed text leaves
                // the city code unset.
                if (!TextUtils.isEmpty(cityCode) && TextUtils.isDigitsOnly(cityCode)) {
                    info.setCityCode(Integer.parseInt(cityCode));
                }
                // Stored before any message, so receivers reading location_data get this fix.
                app.putSessionData("location_data", info);
                msg.what = 1;
                // One-off requests made without the timer are not uploaded.
                if (timer != null) {
                    uploadLocation(info);
                }
            } else {
                msg.what = 0;
            }
            for (String screen : waitingScreens) {
                // Each receiver gets its own copy made by Message.obtain(msg); the template itself
                // is never sent.
                app.getBroadcastManager().dispatchMessage(screen, Message.obtain(msg));
            }
            // Cleared on failure too, so a screen that wants another try must ask again.
            waitingScreens.clear();
            if (timer != null) {
                // the screens that follow the device: a delivery bill of its own driver, its map
                app.getBroadcastManager().dispatchMessage(DistributionDetailActivity.class.getName(), Message.obtain(msg));
                app.getBroadcastManager().dispatchMessage(FinishedDistributionActivity.class.getName(), Message.obtain(msg));
                // The map follows only successful fixes; the bill screens also hear of failures.
                if (msg.what == 1) {
                    app.getBroadcastManager().dispatchMessage(ShowLocationInMapActivity.class.getName(), Message.obtain(msg));
                }
            }
        }
    }
}
