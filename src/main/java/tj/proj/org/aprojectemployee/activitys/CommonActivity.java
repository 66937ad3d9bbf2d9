/*
 * Serves as the base activity for the app's screens. In onCreate it records the subclass's simple
 * name, caches the AProjectApplication, pushes itself onto the application's activity stack and
 * builds three image option sets; onDestroy pops it again. The loadImage helpers pass those option
 * sets to the shared ImageLoader, and the toast and dialog helpers wrap Toast and ToastUtil.
 * handleState turns a TaskState into a boolean. For state_offline it logs the user out and opens
 * the login screen through gotoLogin, and onActivityResult answers a cancelled login by opening
 * MainActivity.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.ImageUtil;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;
import tj.proj.org.aprojectemployee.utils.PreferencesUtil;
import tj.proj.org.aprojectemployee.utils.ToastUtil;

public abstract class CommonActivity extends Activity {
    /**
     * Assigned in onCreate, so every helper that touches it, such as loadPreferences and
     * handleState, must run after super.onCreate.
     */
    public AProjectApplication application;
    protected DisplayImageOptions pictureOptions;
    protected DisplayImageOptions avatarOptions;
    protected DisplayImageOptions emptyPictureOptions;
    private PreferencesUtil preferencesUtil;
    public String className = "";
    protected int pageSize = 15;

    /**
     * Fetches the preferences from the application on the first call and returns that same cached
     * instance on later calls.
     */
    public PreferencesUtil loadPreferences() {
        if (preferencesUtil == null) {
            preferencesUtil = application.getPreferences();
        }
        return preferencesUtil;
    }

    public void showToast(int resid) {
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resid, int type) {
        ToastUtil.showToast(this, getString(resid), type);
    }

    /**
     * The resource id is turned into a URI by ImageUtil.drawableUri, so the image loader can
     * display it with the same placeholders and caching as other pictures.
     */
    protected void loadImage(int resid, ImageView imageView) {
        ImageLoader.getInstance().displayImage(ImageUtil.drawableUri(resid), imageView, pictureOptions);
    }

    public void showMessage(int messageRes, String errorString, int type) {
        ToastUtil.showToast(this, messageRes, errorString, type);
    }

    public void showChoiceDialog(int choiceRes, String prompt, int messageRes, int okRes, int cancelRes) {
        ToastUtil.showToast(this, prompt, messageRes, okRes, cancelRes, choiceRes);
    }

    
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message, int type) {
        ToastUtil.showToast(this, message, type);
    }

    protected void loadImage(String imageUri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, pictureOptions);
    }

    /**
     * Returns true only for state_success. When showNeworkError is set, msg is toasted for every
     * other state, state_offline included, before the switch runs. For example, state_offline with
     * showNeworkError true shows msg, clears the session, notifies MainActivity, opens login and
     * returns false.
     */
    public boolean handleState(TaskState taskState, String msg, boolean showNeworkError) {
        boolean successState = true;
        if (showNeworkError && taskState != TaskState.state_success) {
            showToast(msg);
        }
        switch (taskState) {
            case state_success:
                break;
            case state_offline:
                // Clearing the user and token before dispatching means the receiver of the message
                // already sees a logged-out application.
                application.setUser(null);
                application.setAuthToken("");
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
                // Delivered to whatever receiver is registered under MainActivity's class name.
                application.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), message);
                gotoLogin();
                successState = false;
                break;
            default:
                successState = false;
                break;
        }
        return successState;
    }

    
    /**
     * Unlike hideKeyboard, needs no view argument: it uses the focused view's window token and
     * does nothing when no view has focus or the service is unavailable.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) CommonActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showLongToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    
    /**
     * emptyPictureOptions sets no loading image, so the view keeps its current content while
     * loading and shows the placeholder only for an empty URI or a failed load.
     */
    protected void loadImageWithFallback(String imageUri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, emptyPictureOptions);
    }

    
    protected void loadImageFromPath(String imagePath, ImageView imageView) {
        ImageLoader.getInstance().displayImage(ImageUtil.fileUri(imagePath), imageView, pictureOptions);
    }


    public final boolean isOnline() {
        return NetworkUtil.isNetworkConnected(this);
    }

    protected void gotoLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        // Request code 546 is the value onActivityResult checks to recognise the login screen's
        // result.
        startActivityForResult(intent, 546);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled login is handled here: MainActivity is started with the action
        // "intent_calcel_login". Other results need no action in this class.
        if (requestCode == 546 && resultCode == Activity.RESULT_CANCELED) {
            Intent callIntent = new Intent(this, MainActivity.class);
            callIntent.setAction("intent_calcel_login");
            startActivity(callIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so subclasses that call super first can rely on
        // className, application and the image options.
        className = this.getClass().getSimpleName();
        application = (AProjectApplication) getApplication();
        application.getActivityStackManager().pushActivity(this);
        initImageOptions();
    }

    /**
     * All three sets cache in memory and on disk, honour EXIF orientation and decode as RGB_565,
     * which takes 2 bytes per pixel instead of the 4 of ARGB_8888. They differ only in
     * placeholders: avatars use the default user icon, while pictures use the no-picture image
     * during loading, for an empty URI and on failure.
     */
    private void initImageOptions() {
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.user_default_icon).showImageForEmptyUri(R.mipmap.user_default_icon)
                .showImageOnFail(R.mipmap.user_default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        pictureOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.plugin_camera_no_pictures).showImageForEmptyUri(R.mipmap.plugin_camera_no_pictures)
                .showImageOnFail(R.mipmap.plugin_camera_no_pictures).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        emptyPictureOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.plugin_camera_no_pictures)
                .showImageOnFail(R.mipmap.plugin_camera_no_pictures).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate pushed onto the activity stack.
        application.getActivityStackManager().popActivity(this);

        // The memory cache belongs to the ImageLoader singleton, so clearing it here drops the
        // cached bitmaps shared by all screens, not only this one's.
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().clearMemoryCache();
        }

    }


}
