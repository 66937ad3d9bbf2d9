/*
 * Base for list adapters that load images through Universal Image Loader with one shared set of
 * display options. Subclasses call initDisplayOptions with a placeholder drawable before
 * displaying anything. They then use displayResourceImage for drawable resources or displayImage2
 * for URIs. The ImageLoader singleton must be initialized before these calls.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tj.proj.org.aprojectemployee.utils.ImageUtil;

public abstract class ImageBaseAdapter extends BaseAdapter {
	protected DisplayImageOptions displayOptions;
	protected Context context;

	public ImageBaseAdapter(Context context) {
		this.context = context;
	}

	protected void initDisplayOptions(int defaultDraw) {
		// The same drawable is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, oriented from EXIF data and decoded as RGB_565, which uses
		// two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultDraw).showImageForEmptyUri(defaultDraw)
				.showImageOnFail(defaultDraw).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	protected void displayResourceImage(int drawable, ImageView imageView) {
		// ImageUtil turns the resource id into a URI string the loader accepts.
		String uri = ImageUtil.drawableUri(drawable);
		ImageLoader.getInstance().displayImage(uri, imageView, displayOptions);
	}

	protected void displayImage2(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, displayOptions);
	}
}
