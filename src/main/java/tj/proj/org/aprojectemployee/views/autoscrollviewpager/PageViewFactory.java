/*
 * Builds a page view from a data item, or rebinds a reused view.
 */
package tj.proj.org.aprojectemployee.views.autoscrollviewpager;

import android.view.View;

public interface PageViewFactory<T> {

	public View createView(T data);

	public void bindView(View view, T data);

}
