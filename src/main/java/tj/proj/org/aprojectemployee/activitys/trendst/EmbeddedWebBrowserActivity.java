/*
 * Shows one web page in a WebView with a progress bar, taking the page's title and address from
 * intent extras. onCreate injects the views and calls loadPage, which configures the WebView,
 * attaches ProgressChromeClient, PageWebViewClient and WebDownloadListener, then loads the
 * address. Back steps through the page history before closing the screen. The lifecycle methods
 * forward pause and resume to the WebView and tear it down on destroy.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import tj.proj.org.aprojectemployee.AppDirectories;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;

/**
 * 内置网页浏览器
 */
public class EmbeddedWebBrowserActivity extends CommonActivity {

    @ViewInject(R.id.ly_main)
    private RelativeLayout rootLayout;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.common_title)
    private TextView titleView;

    /**
     * Package-private so that ProgressChromeClient and PageWebViewClient can update it from their
     * callbacks.
     */
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;

    private String title = "";
    private String url = "";


    @OnClick(R.id.common_back_icon)
    public void widgetClick(final View view) {
        finish();
    }

    private void loadPage() {
        // Both extras may be absent; the url is normalised further down before loading.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        titleView.setText(title);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        // The app-cache path handed to WebSettings must point at an existing directory, so it is
        // created here on first use.
        File cache = new File(AppDirectories.cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        settings.setAppCachePath(cache.getAbsolutePath());
        settings.setDomStorageEnabled(true);
        // When getNetworkType returns 1, every load goes to the network; for any other value,
        // cached content is used when present, even if stale.
        switch (NetworkUtil.getNetworkType(this)) {
            case 1:
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                break;
            default:
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                break;
        }
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));

        if (TextUtils.isEmpty(url)) {
            url = "about:blank";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.equals("about:blank")) {
            url = "http://" + url;
        }

        webView.loadUrl(url);

    }


    @Override
    public void onBackPressed() {
        // Back goes through the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_trendst);
        ViewUtils.inject(this);

        loadPage();
    }

    @Override
    protected void onDestroy() {
        // Loading stops first; the WebView is then detached from rootLayout and emptied, and
        // destroy() comes last because the WebView cannot be used after it.
        webView.stopLoading();
        super.onDestroy();
        rootLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its own work along with
        // the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
