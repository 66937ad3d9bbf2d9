/*
 * Download handler for the embedded browser's WebView.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link met in the embedded browser to the system, which picks the app that
 * downloads or opens it.
 */
class WebDownloadListener implements DownloadListener {

    final EmbeddedWebBrowserActivity activity;

    WebDownloadListener(EmbeddedWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Only the URL goes into the intent; the system resolves the app from it, and the browser
        // itself downloads nothing.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
