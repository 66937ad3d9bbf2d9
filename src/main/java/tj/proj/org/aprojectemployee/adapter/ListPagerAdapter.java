/*
 * Serves a list of pull-to-refresh list views as ViewPager pages. Each view is itself the page
 * key, so isViewFromObject reduces to an identity check.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ListPagerAdapter extends PagerAdapter{
    private List<PullToRefreshListView> pages;

    public ListPagerAdapter(List<PullToRefreshListView> pages) {
        setPages(pages);
    }

    /**
     * Only swaps the list reference; the pager picks up the new pages after notifyDataSetChanged
     * is called.
     */
    public void setPages(List<PullToRefreshListView> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added.
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
