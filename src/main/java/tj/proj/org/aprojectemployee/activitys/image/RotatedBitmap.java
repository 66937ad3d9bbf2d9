/*
 * Pairs a bitmap with a rotation in degrees and derives the displayed width and height, plus a
 * matrix that draws the bitmap rotated about its centre inside those bounds.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
	public RotatedBitmap(Bitmap b) {
		bitmap = b;
		setRotation(0);
	}

	public int getRotation() {

		return this.rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setBitmap(Bitmap b) {
		this.bitmap = b;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Returns the identity matrix for rotation 0. Otherwise the bitmap centre is moved to the
	 * origin, rotated, then moved to the display centre; for example, a 400x200 bitmap at 90
	 * degrees is shifted by (-200,-100), rotated, then shifted by (100,200).
	 */
	public Matrix getRotateMatrix() {
		Matrix m = new Matrix();
		if (rotation != 0) {
			m.preTranslate(-(int) (bitmap.getWidth() / 2),
					-(int) (bitmap.getHeight() / 2));
			m.postRotate(rotation);
			m.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
		}
		return m;
	}

	/**
	 * Integer division decides the result: 90, 270 and -90 count as sideways, 0 and 180 do not,
	 * and 45 counts as 0.
	 */
	public boolean isSideways() {
		return (((rotation / 90) % 2) != 0);
	}

	public int getDisplayHeight() {
		return (isSideways() ? bitmap.getWidth() : bitmap.getHeight());
	}

	public int getDisplayWidth() {
		return (isSideways() ? bitmap.getHeight() : bitmap.getWidth());
	}

	private Bitmap bitmap;
	private int rotation;
}
