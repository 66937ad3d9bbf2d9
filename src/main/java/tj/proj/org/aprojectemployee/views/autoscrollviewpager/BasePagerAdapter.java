/*
 * Supplies pages to a ViewPager that loops over a fixed list of items. Unless realCount is 1, it
 * reports Integer.MAX_VALUE pages and folds every pager position back onto an item index. Each
 * PageItem caches its view: instantiateItem builds the view once through the PageViewFactory and
 * later only rebinds data, while destroyItem detaches it but keeps it cached.
 */
package tj.proj.org.aprojectemployee.views.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BasePagerAdapter<T> extends PagerAdapter {

	private List<PageItem<T>> items;
	private PageViewFactory<T> viewFactory;
	private int realCount = -1;
	private int pageCount = 0;
	private View.OnClickListener clickListener;

	public BasePagerAdapter(int realCount, List<PageItem<T>> items, PageViewFactory<T> viewFactory, android.view.View.OnClickListener clickListener) {
		this.realCount = realCount;
		this.items = items;
		this.viewFactory = viewFactory;
		this.clickListener = clickListener;
		pageCount = items.size();
	}

	/**
	 * Wraps any position into 0..pageCount-1. For example, 7 with 3 items gives 1, and -1 gives -1
	 * % 3 = -1, plus 3 = 2. An empty list makes the modulo throw ArithmeticException.
	 */
	public int getRealPosition(int position) {
		int realPosition = position % pageCount;
		if (realPosition < 0)
			realPosition += pageCount;
		return realPosition;
	}

	public View instantiateView(ViewGroup container, int position) {
		int realPosition = getRealPosition(position);

		Log.i("BasePagerAdapter", "[positon = " + position + ", instantiate position = " + realPosition + "]");
		View view = items.get(realPosition).getView();
		if (view == null) {
			if (viewFactory != null) {
				view = viewFactory.createView(items.get(realPosition).getData());
				items.get(realPosition).setView(view);
				if (clickListener != null) {
					// The tag holds the item index so one shared listener can tell pages apart; it
					// is set only when the view is first created.
					view.setTag(realPosition);
					view.setOnClickListener(clickListener);
				}
			}
		} else if (viewFactory != null){
			viewFactory.bindView(view, items.get(realPosition).getData());
		}

		// Every position mapping to the same item shares one cached view, so the view is added
		// only when it is not already attached.
		if (view.getParent() == null)
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		return view;
	}

	public T getItem(int position) {
		return items.get(position).getData();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int realPosition = getRealPosition(position);

		Log.i("BasePagerAdapter", "[positon = " + position + ", destroyItem position = " + realPosition + "]>>>");
		container.removeView(items.get(realPosition).getView());

	}
	
	@Override
	public int getCount() {
		// A single item gives exactly one page and so no looping.
		return realCount == 1 ? 1 : Integer.MAX_VALUE;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateView(container, position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
