/*
 * Crops an image supplied as the intent's data URI and returns the result to the caller. onCreate
 * reads the option extras, reads the image size, decodes a downsampled bitmap and, if EXIF marks
 * it as rotated 90 degrees, rotates it before handing it to the CropImageView. A background job
 * then runs under a modal progress dialog through CropTask. The confirm button copies the selected
 * region into a new bitmap, displays it, queues the JPEG write on the handler and returns the path
 * and file URI with RESULT_OK; the back button returns RESULT_CANCELED.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tj.proj.org.aprojectemployee.AppDirectories;
import tj.proj.org.aprojectemployee.CrashHandler;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ImageUtil;

/**
 * 图片裁剪
 */
public class PictureCropAcitvity extends MonitoredActivity {

    /**
     * Created while the activity is constructed on the main thread. CropTask's finish step and the
     * save queued by saveCroppedImage both run through it on the UI thread.
     */
    final Handler handler = new Handler();

    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.common_back_index_icon)
    private ImageView backIcon;
    @ViewInject(R.id.image)
    CropImageView cropImage;

    int aspectX;
    int aspectY;

    // 原图尺寸
    private int imageWidth;
    private int imageHeight;

    /**
     * Set on the first confirm so that repeated taps cannot start a second crop.
     */
    public boolean cropping;

    private ContentResolver contentResolver;

    Uri sourceUri;
    /**
     * Set by decodeSampled; rotateBitmap reuses it to scale down the rotated bitmap if rotation
     * runs out of memory.
     */
    private int sampleSize = 1;
    Bitmap bitmap;

    CropHighlightView highlight;
    CropHighlightView secondaryHighlight;

    private boolean canChangeSize = true;
    /**
     * When set, the output is a square as wide as the decoded bitmap, whatever size the selection
     * has.
     */
    boolean fullWidth = false;

    boolean cancelled = false;

    /**
     * A "file" URI is opened from its path and any other scheme goes through the ContentResolver.
     * A missing file is reported and null is returned.
     */
    private InputStream openStream(Uri uri) throws IOException {
        InputStream in = null;
        try {
            if (uri.getScheme().equals("file")) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = contentResolver.openInputStream(uri);
            }
        } catch (FileNotFoundException e) {
            CrashHandler.getInstance().reportCrash(e, this.getClass());
        }
        return in;
    }

    private void readImageSize() {
        InputStream in = null;
        try {
            in = openStream(sourceUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设为true表示解析Bitmap对象，该对象不占内存
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the dimensions are read into outWidth and
            // outHeight, and no pixels are allocated.
            BitmapFactory.decodeStream(in, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } catch (IOException e) {
            CrashHandler.getInstance().reportCrash(e, this.getClass());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    CrashHandler.getInstance().reportCrash(e, this.getClass());
                }
            }
        }
    }

    private void decodeSampled() {
        InputStream in = null;
        try {
            in = openStream(sourceUri);
        } catch (IOException e) {
            CrashHandler.getInstance().reportCrash(e, this.getClass());
        }
        // A stream that fails to open leaves bitmap null, so onCreate finishes the activity.
        if (in == null) {
            return;
        }
        try {
            // Each side targets half the screen width. With 1080 that is 540 by 540.
            int reqWidth = application.getScreenWidth() / 2;
            int reqHeight = application.getScreenWidth() / 2;
            // The sample size computed here is applied to both dimensions, and the field keeps it
            // for rotateBitmap.
            sampleSize = ImageUtil.calculateInSampleSize(imageWidth, imageHeight,
                    reqWidth, reqHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Log.i(this.className, "width=" + imageWidth + ";height=" + imageHeight
                    + "reqW=" + reqWidth + ";reqH=" + reqHeight + "图片显示缩放倍率="
                    + sampleSize);
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    CrashHandler.getInstance().reportCrash(e, this.getClass());
                }
            }
        }
    }

    private void rotateBitmap() {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        try {
            // Rotates the decoded bitmap 90 degrees clockwise, swapping its width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
                    matrix, true);
        } catch (OutOfMemoryError e) {
            // If the first attempt runs out of memory, the retry also scales by 1/sampleSize. For
            // example, with a sample size of 2 the rotated copy is half as large on each side.
            matrix.postScale(1.0F / sampleSize, 1.0F / sampleSize);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        }
    }

    /**
     * Writes a JPEG at quality 100; createNewFile leaves an existing file in place. I/O errors are
     * reported to CrashHandler and not rethrown.
     */
    void saveBitmap(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            CrashHandler.getInstance().reportCrash(e, this.getClass());
            e.printStackTrace();
        }
    }

    private void saveCroppedImage() {
        // Returns without doing anything when no selection has been set up or when a crop is
        // already in progress.
        if (highlight == null || cropping) {
            return;
        }
        cropping = true;
        Rect r = highlight.getCropRect();
        int width = r.width();
        int height = r.height();
        int outWidth = width;
        int outHeight = height;
        // For example, a 200x200 selection taken from a 540-wide bitmap with fullWidth set
        // produces a 540x540 output, scaling the selection up by 2.7.
        if (fullWidth) {
            outWidth = bitmap.getWidth();
            outHeight = outWidth;
        }
        Bitmap croppedImage;
        croppedImage = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, outWidth, outHeight);
        // drawBitmap scales the source rectangle, in bitmap pixels, to fill the whole output.
        canvas.drawBitmap(bitmap, r, dstRect, null);

        // The view's image is cleared before the source bitmap is recycled, so the view no longer
        // holds the bitmap being recycled.
        cropImage.clearImage();
        bitmap.recycle();
        bitmap = null;
        ((ImageViewTouchBaseCrop) cropImage).setBitmapAndReset(croppedImage,
                true);
        //屏幕居中显示
        ((ImageViewTouchBaseCrop) cropImage).centerImage(true, true);
        // Removes the selection overlays so that none are drawn over the cropped result.
        cropImage.highlightViews.clear();
        File dir = new File(AppDirectories.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String outputPath = AppDirectories.imageDir + "/"
                + "CUT_IMG_" + DateUtil2.getTimeStamp() + ".jpg";
        // The file is written when the handler runs this task, which happens after setResult and
        // finish below have already been called.
        handler.post(new SaveBitmapRunnable(this, croppedImage, outputPath));
        File cutImageFile = new File(outputPath);
        Uri uri = Uri.fromFile(cutImageFile);
        Intent intent = new Intent();
        intent.putExtra("CROP_IMAGE_PATH", outputPath);
        intent.putExtra("CROP_IMAGE_URI", uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A "file" URI yields its path directly; any other URI is looked up through queryFilePath. A
     * missing file is reported and null is returned.
     */
    private String getFilePath(Uri uri) {
        String filePath = null;
        try {
            if (uri.getScheme().equals("file")) {
                filePath = uri.getPath();
            } else {
                filePath = this.queryFilePath(uri);
            }
        } catch (FileNotFoundException e) {
            CrashHandler.getInstance().reportCrash(e, this.getClass());
        }
        return filePath;
    }

    /**
     * Takes the MediaStore DATA column of the first row as the path.
     */
    private String queryFilePath(Uri uri) throws FileNotFoundException {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    }

    /**
     * Only EXIF orientation 6, a 90-degree clockwise rotation, counts as rotated. A missing tag
     * defaults to 1, and any other orientation or a read error returns false.
     */
    private boolean isRotated(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            if (orientation == 6) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            CrashHandler.getInstance().reportCrash(e, this.getClass());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Extras must be present. aspectX and aspectY default to 0, resizing defaults to allowed and
     * full width to off. ViewUtils.inject must run before initCropViews, which uses the
     * injected views.
     */
    @Override
    public void onCreate(Bundle icicle) {
        boolean isBitmapRotate = false;
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        sourceUri = intent.getData();
        String filePath = null;
        boolean canChange = true;
        contentResolver = getContentResolver();
        Bundle extras = intent.getExtras();
        aspectX = extras.getInt("aspectX", 0);
        aspectY = extras.getInt("aspectY", 0);
        canChange = extras.getBoolean("CROP_IMAGE_SIDELENGTH_CHANGED", true);
        this.canChangeSize = canChange;
        this.fullWidth = extras.getBoolean("CROP_IMAGE_W_SIDELENGTH_FULL",
                false);
        Log.i(this.className, "mAspectX=" + this.aspectX + ";mAspectY="
                + this.aspectY + ";mCanChange=" + this.canChangeSize
                + ";mWidthFull=" + this.fullWidth);
        initCropViews();
        // The image is decoded only when nothing has been decoded yet and a source URI was given.
        if (bitmap == null && sourceUri != null) {
            filePath = this.getFilePath(this.sourceUri);
            isBitmapRotate = filePath != null && this.isRotated(filePath);
            Log.i(this.className, "filePath=" + filePath + ";isBitmapRotate="
                    + isBitmapRotate);
            // 读取图片的尺寸
            this.readImageSize();
            Log.i(this.className, "原图大小:W=" + this.imageWidth + ";Y="
                    + this.imageHeight);
            decodeSampled();
        }
        // Covers a missing URI and any open or decode failure.
        if (bitmap == null) {
            finish();
        } else {
            loadCropImage(isBitmapRotate);
        }
    }

    /**
     * The back icon cancels; the index icon, which shows the select image, confirms the crop.
     */
    @OnClick(value = {R.id.common_back_icon, R.id.common_back_index_icon})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                cropImage.clearImage();
                bitmap.recycle();
                bitmap = null;
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.common_back_index_icon:
                saveCroppedImage();
                break;
        }
    }

    private void initCropViews() {
        // Passes the resize permission read from the extras on to the crop view.
        cropImage.setGrow(canChangeSize);
        cropImage.context = this;
        titleView.setText("截取图片");
        backIcon.setImageResource(R.mipmap.btn_sel);
        backIcon.setVisibility(View.VISIBLE);
    }

    Runnable postLoadTask = new CropInitRunnable(this);

    private void loadCropImage(boolean rotate) {
        // Skips the work if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        if (rotate) {
            rotateBitmap();
        }
        ((ImageViewTouchBaseCrop) cropImage).setBitmapAndReset(bitmap, true);
        Runnable initTask = new PostAndWaitRunnable(this);
        runWithProgress(this, null, getResources().getString(R.string.loading_data), initTask,
                handler);
    }

    /**
     * Shows an indeterminate, non-cancelable dialog and runs the job on a new thread; CropTask is
     * responsible for ending the dialog afterwards.
     */
    private static void runWithProgress(MonitoredActivity activity,
                                        final String title, final String message, final Runnable job,
                                        final Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message,
                true, false);
        CropTask crop = new CropTask(activity, job, dialog, handler);
        new Thread(crop).start();
    }

    /**
     * 运行一般更新
     */
    static class CropTask extends MonitoredActivity.LifecycleAdapter implements
            Runnable {
        final ProgressDialog progressDialog;
        final MonitoredActivity activity;
        private final Runnable task;
        /**
         * Runs once from the handler when the job ends, or directly if the activity is destroyed
         * first.
         */
        private final Runnable finishTask = new DismissDialogRunnable(this);
        private final Handler handler;

        public CropTask(MonitoredActivity activity, Runnable job,
                        ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            progressDialog = dialog;
            task = job;
            // Registers itself in the constructor so the dialog follows the activity's start, stop
            // and destroy events while the job runs.
            this.activity.addLifecycleListener(this);
            this.handler = handler;
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // Runs the finish step at once and cancels any pending posted copy, so it does not run
            // a second time after destruction.
            finishTask.run();
            handler.removeCallbacks(finishTask);
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            progressDialog.show();
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            progressDialog.hide();
        }

        /**
         * The job runs on the worker thread, and the finally block guarantees the finish step is
         * posted even if the job throws.
         */
        @Override
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(finishTask);
            }
        }
    }

}
