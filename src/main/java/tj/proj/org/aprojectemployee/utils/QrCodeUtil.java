/*
 * Encodes text as a square QR code with ZXing and turns the resulting module matrix into an
 * Android bitmap.
 */
package tj.proj.org.aprojectemployee.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成工具类。
 */
public class QrCodeUtil {

    /**
     * Dark modules become opaque black and all others white. The pixels are stored row by row, so
     * (x, y) sits at index y * width + x, matching the stride passed to setPixels.
     */
    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; ++y) {
            int offset = y * width;
            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The UTF-8 character-set hint lets non-ASCII text be encoded. dimension is requested as both
     * width and height, and encoding errors propagate as WriterException.
     */
    public static Bitmap createQrCode(String contents, int dimension) throws WriterException{
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        return toBitmap(bitMatrix);

    }

}
