/*
 * Keeps link navigation inside the embedded browser's WebView and ties the activity's progress bar
 * to page loads, showing it when a page starts and hiding it when the page finishes. Load errors
 * are only logged, and a page with a certificate error is not loaded.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient
        extends WebViewClient
{
    final EmbeddedWebBrowserActivity activity;

    PageWebViewClient(EmbeddedWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link in the same view and returning true keeps navigation in this WebView
        // instead of handing the url to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.INVISIBLE);
        Log.i(activity.className, "onPageFinished()");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The bar is zeroed before it is shown, so a new page does not briefly display the
        // previous page's progress; ProgressChromeClient then raises it.
        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.VISIBLE);
        Log.i(activity.className, "onPageStarted()");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.i(activity.className, "onReceivedError()");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() stops the load of any page whose certificate check fails.
        handler.cancel();
        Log.i(activity.className, "onReceivedSslError()");
    }
}
