/*
 * Shows the first-run guide: a ViewPager of picture pages whose last page is an inflated layout
 * with a start button, a row of indicator images, and a skip button. finishGuide stores false
 * under "is_show_guide_view" through putBoolean2, starts MainActivity and closes this screen. The
 * back key opens a confirm dialog instead. GuideTabClickListener, GuidePageChangeListener and
 * GuideDialogListener are each given this activity and receive the indicator and button clicks,
 * the page changes and the dialog answer.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

public class GuideActivity extends CommonActivity{
    @ViewInject(R.id.activity_guide_viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.activity_guide_tab_container)
    private LinearLayout tabContainer;
    @ViewInject(R.id.activity_guide_btn_cancle)
    ImageView cancelButton;

    View[] guidePages;
    /**
     * 指示按钮列表
     */
    ImageView[] tabIndicators;
    /**
     * Its length sets both the number of pages and the number of indicators.
     */
    private int[] guideImages = { R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3,
            R.mipmap.guide_4};

    /**
     * 初始化引导页图片
     */
    private void initGuidePages() {
        tabIndicators = new ImageView[guideImages.length];
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every indicator, giving each 10 pixels of margin on its
        // left and right.
        tabLayoutParams.setMargins(10, 0, 10, 0);

        GuideTabClickListener guideTabClickListener = new GuideTabClickListener(this);

        for (int i = 0; i < tabIndicators.length; i++) {
            tabIndicators[i] = new ImageView(this);
            tabIndicators[i].setLayoutParams(tabLayoutParams);
            tabIndicators[i].setEnabled(true);
            tabIndicators[i].setSelected(false);
            // Each indicator is tagged with its index, and the start button below gets 100. One
            // listener instance receives clicks from all of them.
            tabIndicators[i].setTag(i);
            tabIndicators[i].setBackgroundResource(R.drawable.banner_selector);
            tabIndicators[i].setOnClickListener(guideTabClickListener);
            tabContainer.addView(tabIndicators[i],tabLayoutParams);
        }
        // The first indicator starts disabled and selected, marking page 0 as current.
        tabIndicators[0].setEnabled(false);
        tabIndicators[0].setSelected(true);


        guidePages = new View[guideImages.length];
            // Pages 0 to n-2 are plain ImageViews with the matching guide image as background; the
            // final slot is filled with the inflated layout below.
            for (int i = 0; i < guidePages.length - 1; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(guideImages[i]);
                guidePages[i] = imageView;
            }
        View lastPageView = getLayoutInflater().inflate(R.layout.activity_guide_last_image, null);
        Button restartButton = (Button) lastPageView.findViewById(R.id.activity_guide_start_working);
        restartButton.setTag(100);
        restartButton.setOnClickListener(guideTabClickListener);
        guidePages[guidePages.length - 1] = lastPageView;

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }

    /**
     * 引导页适配器
     */
    private class GuidePagerAdapter extends PagerAdapter {

        /**
         * Pages are built once in initGuidePages and only added to or removed from the pager here,
         * so the same view objects are reused when swiping back and forth.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(guidePages[position]);
        }

        @Override
        public int getCount() {
            return guidePages.length;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(guidePages[position]);
            return guidePages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // is enough.
            return view == object;
        }
    }

    final void finishGuide() {

        loadPreferences().putBoolean2("is_show_guide_view", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 显示确认提示框
     */
    private void showExitConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.showConfirm(getString(R.string.guide_dialog_content_01),
                getString(R.string.dialog_btn_ok), getString(R.string.dialog_btn_cancel),
                new GuideDialogListener(this));
    }

    @OnClick(R.id.activity_guide_btn_cancle)
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guide_btn_cancle:
                finishGuide();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, and injection must follow
        // setContentView so the annotated fields find their views. initGuidePages needs those
        // fields, so it runs last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
        initGuidePages();
    }
}
