/*
 * Feeds the WebView's load progress, from 0 to 100, into the embedded browser's progress bar;
 * received page titles get only the default handling and leave the title bar unchanged.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient
        extends WebChromeClient
{
    final EmbeddedWebBrowserActivity activity;

    ProgressChromeClient(EmbeddedWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
