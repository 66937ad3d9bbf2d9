/*
 * Base activity that gets one image for a subclass from the camera or the gallery, optionally
 * crops it, and hands the resulting path to the abstract onPathResult. openCamera writes the photo
 * to a new file under AppDirectories.imageDir, and pickImage opens the media picker.
 * onActivityResult routes each successful result by request code: camera and picked images meet in
 * onImageReady, which either starts PictureCropAcitvity or passes the file path on, and the crop
 * result is read from its intent. The pending file, URI and crop settings live in fields that
 * onSaveInstanceState and onRestoreInstanceState carry across recreation while the camera or
 * cropper is in front.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.AppDirectories;
import tj.proj.org.aprojectemployee.CrashHandler;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureCropAcitvity;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.MenuAlertDialogs;
import tj.proj.org.aprojectemployee.uis.dialogs.MenuItem;
import tj.proj.org.aprojectemployee.uis.dialogs.PopMenuDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.PopupDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ToastUtil;

public abstract class CommonCameraActivity extends Activity {

    protected String className = "";
    protected DisplayImageOptions imageOptions;
    protected AProjectApplication application;


    private final String imageMimeType = "image/*";


    /**
     * Created while the activity is constructed on the main thread, so work posted to it runs on
     * that thread.
     */
    protected Handler handler = new Handler();


    /**
     * Receives the final image path. That is the cropped file's path, or the captured or picked
     * file's absolute path, or an empty string when onImageReady has no file. It is null when a
     * picked content URI cannot be resolved or a file URI points to a missing file.
     */
    public abstract void onPathResult(String path);


    /**
     * As private final ints set from constants, these are compile-time constants and can serve as
     * case labels in onActivityResult.
     */
    private final int requestCodeCamera = 0;
    private final int requestCodePick = 1;
    private final int requestCodeCrop = 2;


    /**
     * showPickDialog sets needCrop, and onImageReady uses it to decide whether the cropper runs.
     * openedCamera becomes true at the start of openCamera, even when storage turns out to be
     * unavailable.
     */
    protected boolean needCrop = false;
    protected boolean openedCamera = false;

    private String needCutZoomKey = "mNeedCutZoomKey";
    private String currentPhotoNameKey = "mCurrentPhotoNameKey";

    private String cutImageName;
    private String cutImagePathKey;
    private String cutImagePath;
    private String widthFullKey = "mWidthFullKey";
    private String canChangeKey = "mCanChangeKey";
    private String aspectXKey = "mAspectXKey";
    private String aspectYKey = "mAspectYKey";

    protected String hasOpenCameraKey = "mHasOpenCamera";

    /**
     * The crop aspect ratio passed to PictureCropAcitvity; the defaults of 1 and 1 ask for a
     * square.
     */
    private int aspectX = 1;
    private int aspectY = 1;

    private boolean fullWidth = false;
    private boolean canChange = true;


    PopupDialog.PopupDialogTag pickDialogCallback = new CameraListener(this);
    /**
     * Ids 1 and 2 label the camera and album entries; showPickDialog appends a cancel item with id
     * 3.
     */
    protected MenuItem[] dialogItems = new MenuItem[]{new MenuItem(1, "拍照"), new MenuItem(2, "本地相册")};


    protected PopMenuDialog popMenu;
    protected List<PictureBrowserActivity.PictureInfo> pictureList;
    PopMenuDialog.PopMenuCallback popMenuCallback = new PopMenuItemListener(this);


    protected void showToast(int resid) {
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showChoiceDialog(int choiceRes, String prompt, int messageRes, int okRes, int cancelRes) {
        ToastUtil.showToast(this, prompt, messageRes, okRes, cancelRes, choiceRes);
    }

    /**
     * Reads the path the cropper returned under CROP_IMAGE_PATH. When DateUtil2.isEmpty reports it
     * empty, the user is asked to choose another picture and onPathResult is not called.
     */
    void handleCropResult(Intent data) {
        cutImagePath = data.getStringExtra("CROP_IMAGE_PATH");
        if (DateUtil2.isEmpty(cutImagePath)) {
            this.showToast( "请重新选择一张图片!");
        } else {
            onPathResult(cutImagePath);
        }

    }

    /**
     * Handles content URIs from the picker: the URI is resolved to a file path through the media
     * store, and only a resolved path goes on to onImageReady.
     */
    void handlePickedUri(Uri data) {
        cutImageUri = data;
        cutImagePath = getPathFromUri(cutImageUri);
        if (cutImagePath != null) {
            cutImageFile = new File(cutImagePath);
            onImageReady();
        } else {
            onPathResult(null);
        }
    }


    /**
     * Reads the DATA column of the first row. Any exception while reading is reported through
     * CrashHandler and leaves the result null, and a null cursor also gives null.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = this.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String path = null;
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            } catch (Exception e) {
                CrashHandler.getInstance().reportCrash(e, this.getClass());
            }
        }
        return path;
    }

    /**
     * The cropper receives the image URI plus the full-width, aspect and resizable settings, and
     * replies under requestCodeCrop.
     */
    private void startCropActivity(Uri cutImageUri) {
        Intent intent = new Intent(this, PictureCropAcitvity.class);
        intent.setData(cutImageUri);
        intent.putExtra("CROP_IMAGE_W_SIDELENGTH_FULL", getFullWidth());
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("CROP_IMAGE_SIDELENGTH_CHANGED", getCanChange());
        startActivityForResult(intent, requestCodeCrop);
    }

    private File createCutImageFile() {
        initCutImagePath();
        return new File(cutImagePath);
    }

    /**
     * Creates the image directory if it is missing, then names the file after the current
     * timestamp as AppDirectories.imageDir + "/CUT_IMG_" + timestamp + ".jpg".
     */
    private void initCutImagePath() {
        File path = new File(AppDirectories.imageDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        cutImageName = "CUT_IMG_" + DateUtil2.getTimeStamp() + ".jpg";
        cutImagePath = AppDirectories.imageDir + "/" + cutImageName;
    }

    /**
     * Clears the pending file and URI so that a gallery pick does not fall back on an earlier
     * capture.
     */
    private void resetState() {
        cutImageName = null;
        cutImageName = null;
        cutImageFile = null;
        cutImageUri = null;
    }


    /**
     * Built lazily by loadImage, because onCreate in this class does not create them. The default
     * user icon serves as the image for loading, for an empty URI and for failure.
     */
    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.user_default_icon).showImageForEmptyUri(R.mipmap.user_default_icon)
                .showImageOnFail(R.mipmap.user_default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }


    public void showMessage(String messageRes, int type) {
        ToastUtil.showToast(this, messageRes, type);
    }


    protected void loadImage(String imageUri, ImageView imageView) {
        if (imageOptions == null) {
            initImageOptions();
        }
        ImageLoader.getInstance().displayImage(imageUri, imageView, imageOptions);
    }


    /**
     * Stores needCrop before the dialog appears, so whichever source is chosen later follows it.
     * The given items are shown with a cancel item of id 3, and CameraOptionListener receives the
     * choice.
     */
    protected void showPickDialog(MenuItem[] menuItems, boolean needCrop) {
        this.needCrop = needCrop;
        MenuAlertDialogs.createAlertDialog(this, null, menuItems, new MenuItem(3, "取消"), new CameraOptionListener(this));
    }


    public boolean getFullWidth() {
        return fullWidth;
    }


    /**
     * Returns true only for state_success. Any other state toasts prompt when show is set, and
     * state_offline also clears the user and token, dispatches a message to MainActivity's
     * receiver and opens login.
     */
    protected boolean handleState(TaskState taskState, String prompt, boolean show) {
        boolean successState = true;
        if (show && taskState != TaskState.state_success) {
            showToast(prompt);
        }
        switch (taskState) {
            case state_success:
                break;
            case state_offline:
                application.setUser(null);
                application.setAuthToken("");
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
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
     * Handles file-scheme URIs: the URI string is parsed as a java.net.URI so a File can be built
     * from it. An existing file goes on to onImageReady and a missing one gives
     * onPathResult(null). A malformed URI is only printed, and no callback runs.
     */
    void handleFileUri(Uri data) {
        try {
            cutImageUri = data;
            cutImageFile = new File(new URI(cutImageUri.toString()));
            if (cutImageFile.exists()) {
                onImageReady();
            } else {
                onPathResult(null);
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    public boolean getCanChange() {
        return canChange;
    }


    boolean isSdCardAvailable() {
        return application.checkStorageWritable();
    }


    private Uri cutImageUri = null;
    private File cutImageFile = null;

    /**
     * The camera app writes the photo into the file passed as EXTRA_OUTPUT, so the result intent
     * is never read for requestCodeCamera. cutImageFile and cutImageUri already point at the
     * picture.
     */
    protected void openCamera() {
        openedCamera = true;
        if (isSdCardAvailable()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cutImageFile = createCutImageFile();
            cutImageUri = Uri.fromFile(cutImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImageUri);
            startActivityForResult(intent, requestCodeCamera);
        } else {
            this.showToast("SD卡不存在,不能使用该功能");
        }
    }


    /**
     * resetState runs before the picker starts, so the state built from the picked URI replaces
     * whatever an earlier selection left.
     */
    protected void pickImage() {
        if (isSdCardAvailable()) {
            resetState();
            Intent intent;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageMimeType);
            startActivityForResult(intent, requestCodePick);
        } else {
            this.showToast("SD卡不存在,不能使用该功能");
        }
    }

    void onCameraResult() {
        onImageReady();


    }


    /**
     * Cropping starts from cutImageUri, while the direct path comes from cutImageFile. Both are
     * set by openCamera, handleFileUri, handlePickedUri or onRestoreInstanceState.
     */
    void onImageReady() {
        if (needCrop) {
            startCropActivity(cutImageUri);
        } else {
            if (cutImageFile != null) {
                onPathResult(cutImageFile.getAbsolutePath());
            } else {
                onPathResult("");
            }
        }
    }


    /**
     * The picture list reaches the browser through the application's temporary data under
     * "ImageUrl" rather than the intent, so it must be stored before the browser starts.
     */
    protected void openPictureBrowser() {
        application.putTempData("ImageUrl", pictureList);
        startActivity(new Intent(this, PictureBrowserActivity.class));
    }


    protected void gotoLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent, 546);
    }


    /**
     * Only RESULT_OK is handled, so a cancelled camera, picker or cropper produces no callback.
     * Picked URIs with the file scheme go to handleFileUri and all others to handlePickedUri; any
     * other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case requestCodeCamera:
                    onCameraResult();
                    break;
                case requestCodePick:
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri.getScheme().equals("file")) {
                            handleFileUri(selectedImageUri);
                        } else {
                            handlePickedUri(data.getData());
                        }
                    }
                    break;
                case requestCodeCrop:
                    if (data != null) {
                        handleCropResult(data);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = this.getClass().getSimpleName();
        application = (AProjectApplication) getApplication();
        application.getActivityStackManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getActivityStackManager().popActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        // Mirrors onSaveInstanceState key by key. The file and its URI are rebuilt from the saved
        // path, so a camera result that arrives after recreation still finds the photo.
        needCrop = savedInstanceState.getBoolean(needCutZoomKey);
        fullWidth = savedInstanceState.getBoolean(widthFullKey);
        canChange = savedInstanceState.getBoolean(canChangeKey);
        aspectX = savedInstanceState.getInt(aspectXKey);
        aspectY = savedInstanceState.getInt(aspectYKey);
        cutImageName = savedInstanceState.getString(currentPhotoNameKey);
        cutImagePath = savedInstanceState.getString(cutImagePathKey);
        openedCamera = savedInstanceState.getBoolean(hasOpenCameraKey, false);
        cutImageFile = cutImagePath == null ? null : new File(cutImagePath);
        if (cutImageFile != null) {
            cutImageUri = Uri.fromFile(cutImageFile);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(needCutZoomKey, needCrop);
        outState.putBoolean(widthFullKey, fullWidth);
        outState.putBoolean(canChangeKey, canChange);
        outState.putInt(aspectXKey, aspectX);
        outState.putInt(aspectYKey, aspectY);
        outState.putString(currentPhotoNameKey, cutImageName);
        outState.putString(cutImagePathKey, cutImagePath);
        outState.putBoolean(hasOpenCameraKey, openedCamera);
    }

}
