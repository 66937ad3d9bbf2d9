/*
 * Full-screen pager for browsing pictures, with a caption and previous/next arrows. onCreate reads
 * the PictureInfo list from application temp data and a start index from the intent, then clamps
 * the index. It builds one TouchImageView per picture and attaches an adapter that loads each page
 * when the pager asks for it. A page loads from a web URL, a local path, or by index.
 * updateNavigation keeps the caption and arrows in step with a page index, which must lie within
 * the list.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.views.ExtendedViewPager;
import tj.proj.org.aprojectemployee.views.TouchImageView;

/**
 * <p/>
 * Description:图片浏览.
 */
public class PictureBrowserActivity extends CommonActivity {

    @ViewInject(R.id.titleBar)
    ViewGroup titleBar;

    @ViewInject(R.id.pic_view_pager)
    private ExtendedViewPager viewPager;

    @ViewInject(R.id.common_title)
    private TextView titleText;

    @ViewInject(R.id.pic_discrition)
    private TextView descriptionText;

    @ViewInject(R.id.icon_priv)
    private ImageView prevIcon;


    @ViewInject(R.id.icon_next)
    private ImageView nextIcon;

    /**
     * Starts from the intent's ImageIndex and is changed by the arrow buttons.
     */
    int currentIndex = 0;
    /**
     * Stays 0 when no list is found, which makes updateNavigation do nothing.
     */
    private int imageCount = 0;
    /**
     * One view per picture, created up front and re-added whenever the pager rebuilds that page.
     */
    private List<TouchImageView> imageViews = new ArrayList<TouchImageView>();
    private List<PictureInfo> pictures = null;

    /**
     * With urlMode true the url is loaded, otherwise index goes to loadImage. The one- and
     * two-argument constructors set urlMode true and index 0.
     */
    public static class PictureInfo {
        private String url;
        private int index;
        private String description;
        private boolean urlMode;

        public PictureInfo() {

        }

        public PictureInfo(String url) {
            this(url, "");
        }

        public PictureInfo(String url, String description) {
            this(url, 0, description, true);
        }

        public PictureInfo(String url, int index, String description, boolean urlMode) {
            this.url = url;
            this.index = index;
            this.description = description;
            this.urlMode = urlMode;
        }

        public String getDescription() {
            return description;
        }

        public boolean isUrlMode() {
            return urlMode;
        }

        public String getUrl() {
            return url;
        }

        public int getIndex() {
            return index;
        }

    }

    /**
     * Shows each arrow only where a neighbour exists: with 3 pictures, index 0 shows next only,
     * index 2 previous only, and index 1 both; a single picture shows neither.
     */
    void updateNavigation(int index) {
        if (imageCount != 0) {
            PictureInfo pictureInfo = pictures.get(index);
            if (TextUtils.isEmpty(pictureInfo.getDescription())) {
                descriptionText.setVisibility(View.GONE);
            } else {
                if (descriptionText.getVisibility() == View.GONE) {
                    descriptionText.setVisibility(View.VISIBLE);
                }
                descriptionText.setText(pictureInfo.getDescription());
            }
            if (imageCount == 1) {
                prevIcon.setVisibility(View.GONE);
                nextIcon.setVisibility(View.GONE);
            } else if (index == 0) {
                prevIcon.setVisibility(View.GONE);
                nextIcon.setVisibility(View.VISIBLE);
            } else if (index == imageCount - 1) {
                prevIcon.setVisibility(View.VISIBLE);
                nextIcon.setVisibility(View.GONE);
            } else {
                prevIcon.setVisibility(View.VISIBLE);
                nextIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each view is tagged with its position and shares pageClickListener; updateNavigation is
     * called directly so the start page's caption and arrows are set.
     */
    private void initPages() {
        for (int i = 0; i < pictures.size(); i++) {
            TouchImageView imageView = new TouchImageView(this);
            imageView.setTag(i);
            imageViews.add(imageView);
            imageView.setOnClickListener(pageClickListener);
        }

        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setCurrentItem(currentIndex);
        updateNavigation(currentIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_browser);
        ViewUtils.inject(this);

        currentIndex = getIntent().getIntExtra("ImageIndex", 0);
        boolean isUserIcon = getIntent().getBooleanExtra("isUserIcon", false);
        if (isUserIcon) {
            // The user-icon flag changes only the placeholder for an empty URI or a failed load;
            // both sets otherwise cache in memory and on disk, honour EXIF and decode as RGB_565.
            emptyPictureOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.default_user_icon_display)
                    .showImageOnFail(R.mipmap.default_user_icon_display)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            pictureOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.default_user_icon_display)
                    .showImageOnFail(R.mipmap.default_user_icon_display)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        } else {
            emptyPictureOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.default_image_display)
                    .showImageOnFail(R.mipmap.default_image_display)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            pictureOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.default_image_display)
                    .showImageOnFail(R.mipmap.default_image_display)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // The picture list is read from the application's temp data under "ImageUrl", not from the
        // intent, so the caller must store it there before starting this screen.
        pictures = (List<PictureInfo>) application.getTempData("ImageUrl");
        // Without a list only a toast appears and no pages are built.
        if (pictures == null) {
            showToast("图片不存在！");
        } else {
            imageCount = pictures.size();
            // With 5 pictures, 9 becomes 4 and -2 becomes 0; an empty list gives max(0, min(index,
            // -1)) = 0.
            currentIndex = Math.max(0, Math.min(currentIndex, imageCount - 1));

            titleText.setText("图片浏览");
            titleBar.setVisibility(View.GONE);

            initPages();
        }
    }


    @OnClick({R.id.common_back_icon, R.id.icon_priv, R.id.icon_next})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon://返回
                this.finish();
                break;
            // The index moves without a range check; the arrow at either end is hidden by
            // updateNavigation.
            case R.id.icon_priv://上一个
                currentIndex--;
                viewPager.setCurrentItem(currentIndex, true);
                break;
            case R.id.icon_next://下一个
                currentIndex++;
                viewPager.setCurrentItem(currentIndex, true);
                break;

            default:
                break;
        }
    }

    View.OnClickListener pageClickListener = new VisibilityToggleListener(this);

    class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity matches a page to its
            // view.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            return createPageView(view, position);
        }

        public View createPageView(ViewGroup view, int position) {

            PictureInfo pictureInfo = pictures.get(position);
            TouchImageView imageView = (TouchImageView) imageViews.get(position);
            // An empty URL shows a toast and the view is returned without being added to the
            // container.
            if (TextUtils.isEmpty(pictureInfo.getUrl())) {
                showToast("查看的图片不存在!");
            } else {
                if (pictureInfo.isUrlMode()) {
                    if (pictureInfo.getUrl().contains("http://") || pictureInfo.getUrl().contains("https://")) {
                        loadImageWithFallback(pictureInfo.getUrl()+"?p=0", imageView);
                    } else {
                        loadImageFromPath(pictureInfo.getUrl(), imageView);
                    }
                } else {
                    loadImage(pictureInfo.getIndex(), imageView);
                }
                view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in imageViews for reuse.
            container.removeView((View) object);
        }

    }


}
