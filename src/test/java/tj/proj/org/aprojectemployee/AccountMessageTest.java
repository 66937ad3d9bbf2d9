/*
 * Robolectric tests for a logged-in user's messages, articles and the embedded browser. The
 * message tab's unread badge is compared with the list rows and with the server's unread count,
 * which is asked for directly through post. Two inputs are checked: a read from the list, and a
 * push delivered as a JPush broadcast followed by a tap on the notification it raises. Another
 * test stops the test server in the middle of a pull-to-refresh and restarts it on the same port.
 * The browser test calls the WebView's clients by hand, because the shadow WebView loads no pages
 * itself.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import com.google.gson.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import appserver.ApiServer;
import cn.jpush.android.api.JPushInterface;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.message.MessageDetailActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.*;
import tj.proj.org.aprojectemployee.model.ActionItem;
import tj.proj.org.aprojectemployee.views.autoscrollviewpager.BasePagerAdapter;

/** A message's detail (from the tab and from a push), the articles, the in-app browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountMessageTest extends AccountSteps {

    /** The message tab's unread badge ("" when hidden). */
    static String badge(MainActivity main) {
        // The indicator's first child holds one view per tab; index 2 is the message tab, whose
        // red icon carries the count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        TextView b = tabs.getChildAt(2).findViewById(R.id.tab_red_icon);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    /**
     * Asks the server for the unread count and reads Data.Count from its JSON reply, without going
     * through the app's screens.
     */
    int unreadOnServer() throws Exception {
        return JsonParser.parseString(post("Message/UnReadCount", "{}")).getAsJsonObject()
                .getAsJsonObject("Data").get("Count").getAsInt();
    }

    static View first(ListView list, int id) {
        // Child indices count header views first, so skipping getHeaderViewsCount() gives the
        // first data row, as long as the list is scrolled to the top.
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(id);
    }

    /** From a row of the message tab, then from a push notification; the badge and the rows follow. */
    @Test
    public void messageDetail() throws Exception {
        MainActivity main = loggedIn();
        host.runUntil("the badge", () -> !badge(main).isEmpty(), 5000);
        int unread = Integer.parseInt(badge(main));
        tab(2);
        ListView list = loaded(R.id.pullToRefreshListView_msgs);
        String title = ((TextView) first(list, R.id.tv_msg_title)).getText().toString();
        // The first row is unread, so its unread mark is visible before the tap.
        assertEquals(View.VISIBLE, first(list, R.id.iv_read).getVisibility());
        first(list, R.id.ly_msg_main).performClick();
        host.runUntilShown(MessageDetailActivity.class);
        assertNull(app().getTempData("messagefragment_msg_key")); // taken out when read
        assertEquals(title, text(R.id.activity_detail_message_title));
        settle();
        host.back();
        host.runUntilShown(MainActivity.class);
        // The pre-decrement lowers unread before the comparison, so a badge of 3 is expected to
        // read "2" after one message is read.
        assertEquals(String.valueOf(--unread), badge(main));
        assertEquals(View.GONE, first(list, R.id.iv_read).getVisibility());
        // The server must agree with the badge, which shows the read was reported and not only
        // marked locally.
        assertEquals(unread, unreadOnServer());
        // a message push without its data is dropped: nothing stored, the badge stays
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"message\"}"));
        // Gives the receiver time to handle the dropped push before the badge is checked.
        host.run(200);
        assertEquals(String.valueOf(unread), badge(main));
        // a delivery moves on: the server stores a message, and the push service announces it
        host.server.advanceDelivery(1);
        host.server.advanceDelivery(2);
        // Takes the newest message, one page of size 1, to build the data part of the push.
        JsonObject message = JsonParser.parseString(post("Message/Get", "{PageSize:1,PageNumber:1}")).getAsJsonObject()
                .getAsJsonArray("Data").get(0).getAsJsonObject();
        JsonObject push = new JsonObject();
        push.addProperty("type", "message");
        push.add("data", message);
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, push.toString()));
        // The push should raise the badge by one and put its message at the top of the list.
        String raised = String.valueOf(unread + 1);
        host.runUntil("the badge after the push", () -> raised.equals(badge(main)), 5000);
        assertEquals(message.get("Title").getAsString(), ((TextView) first(list, R.id.tv_msg_title)).getText().toString());
        // a tap on the notification opens the detail, which fetches the message and reports it read
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        host.current().startActivity(shadowOf(n.contentIntent).getSavedIntent()); // as the system does
        host.runUntilShown(MessageDetailActivity.class);
        settle();
        assertTrue(host.texts().toString(), shows(message.get("Contents").getAsString()));
        host.back();
        host.runUntilShown(MainActivity.class);
        // Reading the pushed message brings the badge back to the count from before the push.
        assertEquals(String.valueOf(unread), badge(main));
        assertEquals(View.GONE, first(list, R.id.iv_read).getVisibility());
        assertEquals(unread, unreadOnServer());
    }

    @Test
    public void articles() throws Exception {
        // The strategy entry on the home tab gets a tag once the home ads arrive, and it is only
        // clicked after that.
        View strategy = start(0).findViewById(R.id.index_fragment_strategy);
        host.runUntil("the home ads", () -> strategy.getTag() != null, 10000);
        strategy.performClick();
        host.runUntilShown(RaidersActivity.class);
        assertEquals("施工攻略", text(R.id.common_title));
        ListView list = loaded(R.id.activity_trendst_listview);
        PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
        // The server holds four articles.
        assertEquals(4, AppHost.rows(list));
        // the server is away: a pull shows the error and a retry button; back again, the retry loads
        list.setSelection(0);
        host.run(200);
        // The port is kept so a new server can be started at the same address the app already
        // uses.
        int port = host.server.port();
        host.server.stop();
        long t = SystemClock.uptimeMillis();
        // A synthetic drag: down at y 100, then moves every 20 px to y 700 with event times t + y,
        // then up at t + 800. That is a pull of 600 px.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        View retry = host.current().findViewById(R.id.empty_view_btn_refresh);
        host.runUntil("the retry button", () -> !ptr.isRefreshing() && retry.getVisibility() == View.VISIBLE, 10000);
        // The failed refresh leaves the list empty, with the retry button in the empty view.
        assertEquals(0, AppHost.rows(list));
        // The replacement server is stopped in the finally block even if an assertion fails.
        ApiServer again = ApiServer.start(port);
        try {
            retry.performClick();
            host.run(300);
            // Both conditions are needed: the refresh has ended and all four rows are back.
            host.runUntil("the articles again", () -> !ptr.isRefreshing() && AppHost.rows(list) == 4, 10000);
            host.run(200);
            String title = ((TextView) first(list, R.id.trendst_title)).getText().toString();
            item(list, 0);
            host.runUntilShown(RaidersDetailActivity.class);
            settle();
            assertEquals(title, text(R.id.raiders_info_title));
            assertTrue(text(R.id.raiders_info_content).length() > 10);
        } finally {
            again.stop();
        }
    }

    @Test
    public void inAppBrowser() throws Exception {
        ViewPager banners = start(0).findViewById(R.id.homepage_viewpager);
        // Waits until the adapter is set and at least one page view exists.
        host.runUntil("the banners", () -> banners.getAdapter() != null && banners.getChildCount() > 0, 10000);
        BasePagerAdapter<?> adapter = (BasePagerAdapter<?>) banners.getAdapter();
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            // Each page's tag is its adapter position. The first page whose item has action type 1
            // is clicked, and the test expects the embedded browser to open next.
            if (((ActionItem) adapter.getItem((Integer) page.getTag())).getActionType() == 1) {
                page.performClick();
                break;
            }
        }
        EmbeddedWebBrowserActivity browser = host.runUntilShown(EmbeddedWebBrowserActivity.class);
        WebView web = browser.findViewById(R.id.webView);
        ShadowWebView engine = shadowOf(web);
        String url = host.server.webBaseUrl() + "pages/promo.html";
        assertEquals("春季订货优惠", text(R.id.common_title));
        assertEquals(url, engine.getLastLoadedUrl());
        // the page engine plays the load: started, progress, finished
        ProgressBar progress = browser.findViewById(R.id.progressBar);
        // Plays the page lifecycle through the clients the activity registered. The progress bar
        // shows on start, follows the progress, and turns invisible on finish.
        engine.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        engine.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, progress.getProgress());
        engine.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Records the page in the shadow's history so that going back has somewhere to go.
        engine.pushEntryToHistory(url);
        // a link stays in the browser; back goes through the history, then leaves
        String link = host.server.webBaseUrl() + "pages/company-1.html";
        // Returning true means the app loads the link itself, into the same WebView.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, engine.getLastLoadedUrl());
        engine.pushEntryToHistory(link);
        // The first back returns to the promo page in the history. The second leaves the browser.
        host.back();
        assertEquals(url, web.getOriginalUrl());
        assertTrue(host.current() instanceof EmbeddedWebBrowserActivity);
        host.back();
        host.runUntilShown(MainActivity.class);
    }
}
