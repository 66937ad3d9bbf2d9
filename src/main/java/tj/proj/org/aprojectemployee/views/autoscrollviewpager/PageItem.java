/*
 * Pairs one data item with the view built for it; the view stays null until the adapter creates
 * and stores it.
 */
package tj.proj.org.aprojectemployee.views.autoscrollviewpager;

import android.view.View;

public class PageItem<T> {

	private View view;
	private T data;
	
	public PageItem() {};
	public PageItem(View view, T data) {
		this.view = view;
		this.data = data;
	}
	
	public PageItem(T data) {
		this(null, data);
	}
	
	public View getView() {
		return view;
	}
	
	public void setView(View view) {
		this.view = view;
	}

	public T getData() {
		return data;
	}

}
