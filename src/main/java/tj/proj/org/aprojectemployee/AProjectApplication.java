/*
 * Holds process-wide state: tempData for values removed on first pop, and sessionData holding the
 * current User under "user_data". It also keeps lazily created managers, a shared thread pool and
 * a cached external-storage check. Screen size and auth token are mirrored into PreferencesUtil,
 * so the getters can reload them when the field still holds its empty value, even after a process
 * restart. onCreate sets up image loading, crash reporting, push and map SDKs before any activity
 * is created. release() wipes both maps, finishes tracked activities and drops bus listeners.
 */
package tj.proj.org.aprojectemployee;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tj.proj.org.aprojectemployee.activitys.image.FuzzyMemoryCache;
import tj.proj.org.aprojectemployee.broadcast.MessageBroadcast;
import tj.proj.org.aprojectemployee.broadcast.MessageBus;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.PreferencesUtil;

public class AProjectApplication extends Application {
    /**
     * Static, so every caller of getExecutor shares one pool of 10 threads for the life of the
     * process.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(10);
    private Map<String, Object> tempData = new HashMap<>();
    private ActivityStackManager activityStackManager;
    private PreferencesUtil preferencesUtil;
    private Map<String, Object> sessionData = new HashMap<>();
    private MessageBus broadcastManager;
    private MessageBroadcast messageBroadcast;

    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private boolean storageReadable = false;
    private boolean storageWritable = false;
    private boolean storageChecked = false;
    private String authToken = "";

    private void initImageLoader(Context context) {

        StorageUtils.getOwnCacheDirectory(context, "bee_k77/Cache");
        // The memory cache wraps the library's default cache with FuzzyMemoryCache's key
        // comparator. The disk cache is capped at 200 * 1024 * 1024 bytes and 100 files, with
        // MD5-based file names. LIFO order serves the newest queued request first, and loader
        // threads run at NORM_PRIORITY - 2, that is 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new FuzzyMemoryCache(
                        DefaultConfigurationFactory.createMemoryCache(0),
                        FuzzyMemoryCache.createKeyComparator()))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(200 * 1024 * 1024)
                .diskCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        // onCreate runs this before anything else, ahead of any screen that loads images.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Synchronized on the class; when the static field is null, a new pool is returned each time
     * without being stored.
     */
    public static synchronized ExecutorService getExecutor() {
        return executor == null ? Executors.newFixedThreadPool(10) : executor;
    }

    /**
     * Maps the external storage state to two flags: MEDIA_MOUNTED gives read and write,
     * MEDIA_MOUNTED_READ_ONLY gives read only, and any other state gives neither. Marking it
     * checked makes checkStorageWritable reuse the result.
     */
    private void checkStorage() {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            setStorageReadable(true);
            setStorageWritable(true);
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            setStorageReadable(true);
            setStorageWritable(false);
        } else {
            setStorageReadable(false);
            setStorageWritable(false);
        }
        setStorageChecked(true);
    }

    /**
     * Returns null when the key is absent. The entry is removed either way, so popping the same
     * key again yields null.
     */
    public Object popTempData(String key) {
        Object data = tempData.get(key);
        tempData.remove(key);
        return data;
    }

    /**
     * Never returns null: an empty User is created and stored under "user_data", so later calls
     * share it until setUser replaces it. A non-User value under that key makes the cast throw
     * ClassCastException.
     */
    public User getCurrentUser() {
        User user = (User) getSessionData("user_data");
        if (user == null) {
            user = new User();
            putSessionData("user_data", user);
        }
        return user;
    }

    /**
     * Unlike width and height, density is only kept in memory and logged, so it is lost when the
     * process ends.
     */
    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
        Log.d("ScreenDensity", "ScreenDensity:" + screenDensity + ",mScreenWidth:" + screenWidth + ",mScreenHeight:" + screenHeight);
    }

    /**
     * Written to preferences first, so getScreenWidth can reload it when the field is 0 in a new
     * process.
     */
    public void setScreenWidth(int screenWidth) {
        getPreferences().putInt2("phone_screen_width", screenWidth);
        this.screenWidth = screenWidth;
    }


    public Object getTempData(String key) {
        return tempData.get(key);
    }

    public void putTempData(String key, Object data) {
        tempData.put(key, data);
    }

    public void setUser(User user) {
        putSessionData("user_data", user);
    }

    public void setStorageChecked(boolean storageChecked) {
        this.storageChecked = storageChecked;
    }

    public Object getSessionData(String key) {
        return sessionData.get(key);
    }

    public ActivityStackManager getActivityStackManager() {
        if (activityStackManager == null) {
            activityStackManager = new ActivityStackManager();
        }
        return activityStackManager;
    }

    public void setScreenHeight(int screenHeight) {
        getPreferences().putInt2("phone_screen_height", screenHeight);
        this.screenHeight = screenHeight;
    }

    public void putSessionData(String key, Object data) {
        sessionData.put(key, data);
    }

    public void setStorageReadable(boolean storageReadable) {
        this.storageReadable = storageReadable;
    }

    public MessageBus getBroadcastManager() {
        if (broadcastManager == null) {
            broadcastManager = MessageBus.getInstance();
        }
        return broadcastManager;
    }

    /**
     * Field and preferences are updated together, so getAuthToken returns this value after a
     * restart as well.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
        getPreferences().putString2("tuji_app_token", authToken);
    }

    public void setStorageWritable(boolean storageWritable) {
        this.storageWritable = storageWritable;
    }

    public MessageBroadcast getMessageBroadcast() {
        if (messageBroadcast == null) {
            messageBroadcast = new MessageBroadcast(this);
        }
        return messageBroadcast;
    }

    /**
     * Activities are finished from the top of the stack down; the stored auth token and
     * preferences are left as they are.
     */
    public void release(boolean releaseAuthToken) {
        tempData.clear();
        sessionData.clear();
        getActivityStackManager().popAllActivities();
        getBroadcastManager().clearListeners();
        System.gc();
    }

    public boolean isStorageChecked() {
        return this.storageChecked;
    }

    /**
     * Storage state is read only on the first call; later mount changes are not seen until
     * setStorageChecked(false) forces a recheck.
     */
    public boolean checkStorageWritable() {
        if (!isStorageChecked()) {
            checkStorage();
        }
        return storageWritable;
    }

    /**
     * 0 means unknown: the value is reloaded from preferences and stays 0 if it was never saved.
     */
    public int getScreenWidth() {
        if (screenWidth == 0)
            screenWidth = getPreferences().getInt("phone_screen_width", 0);
        return screenWidth;
    }

    public PreferencesUtil getPreferences() {
        if (preferencesUtil == null) {
            preferencesUtil = new PreferencesUtil(this);
        }
        return preferencesUtil;
    }

    /**
     * When DateUtil2.isEmpty reports the field empty, the token is read from preferences with ""
     * as the default. It therefore stays empty until setAuthToken has run at least once.
     */
    public String getAuthToken() {
        if (DateUtil2.isEmpty(authToken)) {
            authToken = getPreferences().getString("tuji_app_token", "");
        }
        return authToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader is set up first; the remaining calls pass the application context to
        // the crash handler, push, crash-report and map SDKs.
        initImageLoader(this);
        CrashHandler.getInstance().init(getApplicationContext());
        JPushInterface.init(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        SDKInitializer.initialize(getApplicationContext());
    }
}
