/*
 * Runs a one-shot Baidu location request on a background thread and reports the result to the
 * company search screen. The constructor takes the shared LocationInfo from the application
 * session and builds a client. run() registers the listener, asks for high-accuracy GPS with
 * address lookup, and starts the client. The first callback stops the client. When the fix type
 * passes AutoLocationService.isFix, the listener copies the address and coordinates into the
 * shared LocationInfo, then dispatches a message.
 */
package tj.proj.org.aprojectemployee.services;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.model.LocationInfo;

public class LocationThread extends Thread {

    private LocationClient locationClient;
    private LocationInfo locationData;
    private MyLocationListener locationListener;
    private AProjectApplication app;

    public LocationThread(Context context) {
        app = (AProjectApplication) context.getApplicationContext();
        // The session object is updated in place rather than replaced, so other code holding the
        // session entry sees the new address and coordinates.
        locationData = (LocationInfo) app.getSessionData("location_data");
        locationClient = new LocationClient(context);
        locationListener = new MyLocationListener();
    }

    @Override
    public void run() {
        // Registering and starting only when the client is idle keeps the listener from being
        // added twice.
        if (!locationClient.isStarted()) {
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            //设置定位模式：高精度
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //使能Gps定位
            option.setOpenGps(true);
            //设置返回地址坐标系类型
            option.setCoorType("bd09ll");
            //返回地址描述（逆地址解析）
            option.setIsNeedAddress(true);
            //app进程被杀死时继续执行定位
            option.setIgnoreKillProcess(true);
            //设置发起定位请求的间隔，单位ms
            option.setScanSpan(9000);
            locationClient.setLocOption(option);
            //开始
            locationClient.start();
        }
    }


    /**
     * 实现定位监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping on the first callback means only one fix is delivered, even though the scan
            // span asks for a request every 9000 ms.
            locationClient.stop();
            Message msg = Message.obtain();
            if (location != null && AutoLocationService.isFix(location.getLocType())) {
                Log.i("aa", "--定位返回信息-->>" + location.getAddrStr());
                Log.i("aa", "--位置语义化信息-->>" + location.getLocationDescribe());
                Log.i("aa", "--省份-->>" + location.getProvince());
                Log.i("aa", "--城市-->>" + location.getCity() + "--城市编码-->>" + location.getCityCode());
                Log.i("aa", "--区-->>" + location.getDistrict());
                Log.i("aa", "--街道信息-->>" + location.getStreet() + "--街道信息编码-->>" + location.getStreetNumber());

                locationData.setAddress(location.getAddrStr());
                locationData.setLatitude(location.getLatitude());
                locationData.setLongitude(location.getLongitude());
                // arg1 is the result flag: 1 means the shared LocationInfo was updated, and 0
                // means it was left as it was.
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            Log.i("aa", "发送了消息");
            // The message is keyed by the search activity's class name, so it reaches the receiver
            // registered under that name.
            app.getBroadcastManager().dispatchMessage(CompanySearchActivity.class.getName(), msg);
        }

    }
}
