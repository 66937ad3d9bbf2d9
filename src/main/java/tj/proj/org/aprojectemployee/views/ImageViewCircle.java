/*
 * ImageView that draws its bitmap clipped to a circle, optionally over a coloured disc that shows
 * as a ring. onDraw stretches the bitmap to the view size through a shader matrix and fills a
 * circle with it. With stroke on, it first paints a full-width disc in borderColor and then draws
 * the image with a smaller radius. The drawable must be a BitmapDrawable, or the cast in onDraw
 * throws. With no drawable, plain ImageView drawing is used.
 */
package tj.proj.org.aprojectemployee.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tj.proj.org.aprojectemployee.R;

/**
 * 圆形图片
 *
 */
@SuppressLint("DrawAllocation")
public class ImageViewCircle extends ImageView {

	Paint  paint;
	String borderColor = "#4431B3E2";/**圆圈颜色值*/
	boolean stroke     = true;/**是否画圈*/

	public ImageViewCircle(Context context) {
		super(context);
		initPaint();/**初始化paint*/
	}

	public ImageViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();/**初始化paint*/
	}

	public ImageViewCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();/**初始化paint*/
	}

	public void initPaint() {
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (null != drawable) {

			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			float  dis = this.getResources().getDimension(R.dimen.avatar_round_border_size);
			// dis is truncated to int before doubling. Example: width 100, dis 4.0 gives x = (100
			// - 8) / 2 = 46, so the centre is (50, 50). The disc radius is 50 and the image radius
			// is 46 + 4 - 3 = 47, leaving a 3-pixel ring. y copies x, so the centre depends only
			// on width.
			int    x   = (this.getWidth() - (int) dis * 2) / 2;
			int    y   = x;

			if (stroke) {/**是否画圈*/
				Paint circlePaint = new Paint();
				circlePaint.setAntiAlias(true);
				// Color.parseColor throws IllegalArgumentException for a malformed string, so any
				// value passed to setBorderColor(String) must parse.
				circlePaint.setColor(Color.parseColor(borderColor));/**设置圆圈颜色值*/
				canvas.drawCircle(x + dis, y + dis, this.getWidth() / 2, circlePaint);/**画圈*/
			}

			/**得到图片的缓冲区*/
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix       m      = new Matrix();
			// Each axis is scaled separately, so a bitmap is stretched, not cropped. For example,
			// a 200x100 bitmap in a 100x100 view scales by 0.5 and 1.0.
			m.postScale((float) getWidth() / (float) bitmap.getWidth(), (float) getHeight() / (float) bitmap.getHeight());
			shader.setLocalMatrix(m);
			paint.setAntiAlias(true);
			paint.setShader(shader);//设置
			if (stroke) {
				canvas.drawCircle(x + dis, y + dis, x + dis - 3, paint);// 设置画圆的方式
			} else {
				canvas.drawCircle(x + dis, y + dis, this.getWidth() / 2, paint);// 设置画圆的方式
			}
		} else {
			super.onDraw(canvas);
		}
	}

	/**
	 * 设置圆圈颜色值
	 * @param borderColor
	 */
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * 设置圆圈颜色值
	 * @param highlighted
	 */
	public void setBorderColor(boolean highlighted) {
		// Picks one of two fixed colours. Neither setter calls invalidate, so a change appears on
		// the next redraw.
		if (highlighted) {
			borderColor = "#FF6600";
		} else {
			borderColor = "#FFEFD5";
		}
	}

	/**
	 * true显示圆圈,false不显示
	 * @param stroke
	 */
	public void setStroke(boolean stroke) {
		this.stroke = stroke;
	}
}
