/*
 * Bitmap helpers for downscaling and saving photos. compressImage reads the EXIF orientation,
 * decodes bounds only to size a sample factor, decodes the scaled image, optionally rotates it 90
 * degrees and writes it as a JPEG through saveBitmap. Failures (IO, missing file, out of memory)
 * are swallowed, and then no file is written. Two helpers build prefixed URI strings for drawables
 * and files.
 */
package tj.proj.org.aprojectemployee.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static String TAG = "ImageUtil";
    /**
     * A 4×5 matrix in the row layout of Android's ColorMatrix. The three colour rows are
     * identical, so R, G and B all receive the same weighted sum and alpha passes through.
     */
    public static final float[] GRAYSCALE_MATRIX = {
            0.308f, 0.609f, 0.082f, 0f, 0f,
            0.308f, 0.609f, 0.082f, 0f, 0f,
            0.308f, 0.609f, 0.082f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
    };

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public ImageUtil() {
    }

    /**
     * Takes the larger rounded ratio and leaves 1 when the image already fits. For a 4000×3000
     * image and 1000×1000 bounds the ratios are 4 and 3, so 4 is returned.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth) {
            int widthRatio = Math.round((float)width / (float)reqWidth);
            int heightRatio = Math.round((float)height / (float)reqHeight);
            inSampleSize = widthRatio > heightRatio?widthRatio:heightRatio;
        }

        return inSampleSize;
    }

    /**
     * outWidth and outHeight are set only after a decode, so the options should come from a
     * bounds-only decode as in compressImage.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return calculateInSampleSize(imageWidth, imageHeight, reqWidth, reqHeight);
    }

    /**
     * Rotates by the given degrees, with filtering, into a new bitmap. A null input returns null,
     * and the source bitmap is left for the caller to recycle.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Bitmap newBmp;
        if (bitmap == null) {
            newBmp = null;
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate((float)orientation);
            newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return newBmp;
    }


    public static String drawableUri(int resourceId) {
        return "drawable://" + resourceId;
    }

    public static String fileUri(String filePath) {
        return "file://" + filePath;
    }

    /**
     * Writes a JPEG at quality 100. The bitmap is recycled in the finally block on every path,
     * even after a write error, so the caller must not use it afterwards.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if(bitmap == null) {
            return;
        }
        File file = new File(path);

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            if(fOut != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            bitmap.recycle();
        }

    }

    /**
     * needsRotation runs first, then a bounds-only decode fills outWidth and outHeight for
     * calculateInSampleSize. inJustDecodeBounds must be reset to false before the real decode
     * returns pixels.
     */
    public static void compressImage(String filePath, String savePath, int maxWidth, int maxHeight) {
        boolean needsRotation = needsRotation(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        try {
            if(needsRotation) {
                Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
                Bitmap rotatedBmp = rotateBitmap(decoded, 90);
                saveBitmap(rotatedBmp, savePath);
            } else {
                saveBitmap(BitmapFactory.decodeFile(filePath, options), savePath);
            }
        } catch (OutOfMemoryError e) {
        }

    }

    /**
     * Reads the EXIF Orientation tag, defaulting to 1. Only 6, which the EXIF standard defines as
     * a 90° clockwise rotation, returns true; other values such as 3 or 8 return false. A read
     * failure also gives false.
     */
    public static boolean needsRotation(String filePath) {
        ExifInterface exifReader;

        try {
            exifReader = new ExifInterface(filePath);
            int orientation = exifReader.getAttributeInt("Orientation", 1);
            boolean rotate = false;

            if(orientation == 6) {
                rotate = true;
            }

            return rotate;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
