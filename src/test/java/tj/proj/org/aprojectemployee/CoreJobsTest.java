/*
 * Drives the app end to end from its launcher through AppHost. Tests seed preferences and server
 * state, then check screens, opened intents, toasts, dialogs, notifications and server replies.
 * Most tests reach Main through startMain, which skips the guide and, when credentials are stored,
 * waits for the auto login. Helpers tap tabs, rows and dialog buttons and take the screen a tap
 * opened without hosting it. Several tests stop and start the app again, each time on a new
 * server, while preferences persist; the last group checks the update, login-state and paging
 * rules the flows depend on.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tj.proj.org.aprojectemployee.AppHost.findText;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Assume;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.activitys.map.DownLoadMapActivity;
import tj.proj.org.aprojectemployee.activitys.message.MessageDetailActivity;
import tj.proj.org.aprojectemployee.activitys.mine.AboutUsActivity;
import tj.proj.org.aprojectemployee.activitys.mine.ChangePwdActivity;
import tj.proj.org.aprojectemployee.activitys.mine.FeedbackActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyFollowActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyProjectActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyVehicleActivity;
import tj.proj.org.aprojectemployee.activitys.order.PumperOrderDetailActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.EmbeddedWebBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.RaidersActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.RaidersDetailActivity;
import tj.proj.org.aprojectemployee.database.impl.IMessageImpl;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.OrderItem;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import zxing.CaptureActivity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tj.proj.org.aprojectemployee.activitys.GuideActivity;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.WelcomeActivity;
import tj.proj.org.aprojectemployee.services.AutoLoginService;
import tj.proj.org.aprojectemployee.utils.PreferencesUtil;
import tj.proj.org.crypto.AesUtil;

/** The start, Main's tabs and the background parts, driven from the launcher against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoreJobsTest {
    /**
     * Set by each test; tearDown stops it only when it is set, since a test may null it between
     * runs.
     */
    AppHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    static PreferencesUtil prefs() {
        return new PreferencesUtil(RuntimeEnvironment.getApplication());
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static final String PHONE = "13800000000", PASSWORD = "abc12345";

    static AProjectApplication app() {
        return (AProjectApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the app past the guide; with stored credentials the auto login logs the demo user in. */
    MainActivity startMain(boolean loggedIn) throws Exception {
        // With the guide flag off, the start goes straight on to Main.
        prefs().putBoolean2("is_show_guide_view", false);
        if (loggedIn) {
            prefs().putString2("user_phone", PHONE);
            // The password is stored AES-encrypted, the form the auto login reads back.
            prefs().putString2("user_pwd", AesUtil.encrypt(PASSWORD));
        }
        host = AppHost.start();
        MainActivity main = host.runUntilShown(MainActivity.class);
        // Status 1 means logged in; the rules tests use 2 for logging in and 0 for logged out.
        if (loggedIn) host.runUntil("the auto login", () -> app().getCurrentUser().getStatus() == 1, 10000);
        return main;
    }

    /** Starts the app again (and a new server). */
    void restart() throws Exception {
        // Stopping first clears the old server's URLs, so the new start runs its own server.
        host.stop();
        host = AppHost.start();
    }

    /** The bottom tab i of Main. */
    static View tab(MainActivity main, int i) {
        // The indicator's first child holds one view per tab, in tab order.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(i);
    }

    /** Taps the bottom tab as a user would and waits until its page shows. */
    void showTab(MainActivity main, int i) {
        tab(main, i).performClick();
        // Polled for up to 3 s, then 300 ms more for the new page to settle.
        host.runUntil("tab " + i, () -> ((ViewPager) main.findViewById(R.id.fragment_container)).getCurrentItem() == i, 3000);
        host.run(300);
    }

    /** The screen the activity asked to open, taken as the host would take it but not hosted. */
    static Intent opened(Activity activity) {
        // Taken off the shadow before any host step, so the host never starts it; the test only
        // checks where the tap led.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing was opened", started);
        // The application's copy of the start is drained too, as the host does.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.intent;
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The page of Main (a tab's fragment view) that holds the view with the id. */
    static View page(MainActivity main, int id) {
        // Climbs from the view to the ViewPager's direct child; the id must lie inside one of
        // Main's pages.
        View v = main.findViewById(id);
        while (!(v.getParent() instanceof ViewPager)) v = (View) v.getParent();
        return v;
    }

    /** Clicks the row of a list that shows the text. */
    static void clickRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                // The position adds the first visible position to the child index, so only rows on
                // screen can match, even in a scrolled list.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger dragging over the view from y to y, then letting go: down pulls a list, up scrolls it. */
    static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // x stays at 200 and 20 moves follow, 20 ms apart, with the release at 420 ms. From 900 to
        // 100, each move shifts by -40 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    /** Input made on the stand-in: a form POST with the app's token, as the app sends it. */
    static String post(AppHost host, String path, String form) throws Exception {
        // Unlike AccountSteps.post, this sends a form body and returns the reply without checking
        // Stat.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.apiBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Token", app().getAuthToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Clicks a button of the dialog on top and runs a little. */
    void click(int id) {
        // Uses the most recently created dialog, then runs two steps so the click can take effect.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.run(100);
    }

    @Test
    public void startShowsGuideOnceThenOffersUpdate() throws Exception {
        // No guide flag is stored, so this first start has to show the guide.
        host = AppHost.start();
        assertTrue(host.current() instanceof WelcomeActivity);
        host.run(100);
        // 100 ms is enough for the host to start the service Welcome asked for.
        assertNotNull("Welcome starts the login service", host.service(AutoLoginService.class));
        assertTrue(prefs().getInt("phone_screen_width", 0) > 0);
        GuideActivity guide = host.runUntilShown(GuideActivity.class);
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.activity_guide_viewpager)).getAdapter().getCount());
        guide.findViewById(R.id.activity_guide_btn_cancle).performClick();
        host.runUntilShown(MainActivity.class);
        assertFalse(prefs().getBoolean("is_show_guide_view", true));

        // the second start: a newer version on the server is offered; "later" goes on to Main, past no guide
        restart();
        // The arguments are version code, name and minimum: code 2 is newer than the installed 1,
        // and a minimum of 1 means the offer may be declined.
        host.server.setAppVersion(2, "2.0", 1);
        host.runUntil("the update offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(offer, R.id.tv_title));
        assertEquals("当前版本：1.0，最新版本：2.0", text(offer, R.id.tv_sub_title));
        assertEquals("以后再说", text(offer, R.id.btn_cancel));
        click(R.id.btn_cancel);
        host.runUntilShown(MainActivity.class);
    }

    @Test
    public void forcedUpdateDownloadsWithProgressThenInstalls() throws Exception {
        prefs().putBoolean2("is_show_guide_view", false);
        host = AppHost.start();
        // A minimum of 2 is above the installed 1, so the offer is forced and its cancel button
        // exits instead.
        host.server.setAppVersion(3, "3.0", 2);
        host.runUntil("the update offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals("退出", text(ShadowDialog.getLatestDialog(), R.id.btn_cancel));
        click(R.id.btn_confirm);
        // not on Wi-Fi: the app asks before it downloads
        assertEquals("当前不是WiFi网络，下载将消耗手机流量，是否继续？", text(ShadowDialog.getLatestDialog(), R.id.tv_sub_title));
        WelcomeActivity welcome = host.current();
        // Confirming the cellular warning starts the download; the install intent has no component
        // in the app, so it only lands in external.
        click(R.id.btn_confirm);
        host.runUntil("the install intent", () -> !host.external.isEmpty(), 10000); // it leaves the app
        Intent install = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/download/employee-app.apk"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.down_load_group).getVisibility());
        assertEquals("100/100", ((TextView) welcome.findViewById(R.id.notification_progress_text)).getText().toString());
        assertEquals("下载完成，点击安装", ((TextView) welcome.findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void mainTabsGateLoginBadgeAndBackTwice() throws Exception {
        // Logged out, so tapping a gated tab leads to the login screen instead of the tab.
        MainActivity main = startMain(false);
        ViewPager pager = main.findViewById(R.id.fragment_container);
        String[] titles = {"首页", "订单", "消息", "我的"};
        for (int i = 0; i < 4; i++) assertNotNull(findText(tab(main, i), titles[i]));
        tab(main, 1).performClick(); // the order tab asks a logged-out user to log in
        UserLoginActivity login = host.runUntilShown(UserLoginActivity.class);
        // The pager has stayed on the home page behind the login screen.
        assertEquals(0, pager.getCurrentItem());
        ((TextView) login.findViewById(R.id.login_phone_input)).setText(PHONE);
        ((TextView) login.findViewById(R.id.login_pwd_input)).setText(PASSWORD);
        login.findViewById(R.id.login_login_btn).performClick();
        host.runUntilShown(MainActivity.class);
        TextView badge = tab(main, 2).findViewById(R.id.tab_red_icon);
        host.runUntil("the unread badge", () -> badge.getVisibility() == View.VISIBLE, 5000);
        assertEquals("7", badge.getText().toString()); // Message/UnReadCount of the demo user
        showTab(main, 1);
        // The first back only warns with a toast; the second makes Main finish.
        host.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        host.back();
        host.runUntil("the app to quit", main::isFinishing, 3000);
    }

    @Test
    public void homeTabAdsClicksSearchScanAndCachedReply() throws Exception {
        MainActivity main = startMain(false);
        // Waits for four ad cells before tapping anything.
        host.runUntil("the ads", () -> ((GridView) main.findViewById(R.id.gridView)).getChildCount() == 4, 5000);
        GridView grid = main.findViewById(R.id.gridView); // the page is rebuilt with each reply
        clickRow(grid, "津南混凝土搅拌站");
        // Each opened(main) takes one start, so every tap is checked right after it is made.
        Intent company = opened(main);
        assertEquals(CompanyDetailActivity.class.getName(), target(company));
        // The tapped ad passes its Supplier, with id 1, as the "item" extra.
        assertEquals(1, ((Supplier) company.getSerializableExtra("item")).getId());
        clickRow(grid, "砂浆企业");
        assertEquals("2", opened(main).getStringExtra("enterpriseType"));
        main.findViewById(R.id.index_fragment_strategy).performClick();
        Intent raiders = opened(main);
        assertEquals(RaidersActivity.class.getName(), target(raiders));
        assertEquals("施工攻略", raiders.getStringExtra("title"));
        ViewPager banner = main.findViewById(R.id.homepage_viewpager);
        // The banner index before auto-scroll; the wait below expects exactly one page later.
        int first = banner.getCurrentItem();
        currentPage(banner).performClick();
        Intent web = opened(main);
        assertEquals(EmbeddedWebBrowserActivity.class.getName(), target(web));
        assertEquals("春季订货优惠", web.getStringExtra("title"));
        // Allows up to 6 s of looper time for the banner's own scroll.
        host.runUntil("the banner to scroll on", () -> banner.getCurrentItem() == first + 1, 6000);
        host.run(500);
        host.screenshot("core-home"); // drawing lets the pager finish its scroll
        currentPage(banner).performClick();
        Intent article = opened(main);
        assertEquals(RaidersDetailActivity.class.getName(), target(article));
        assertEquals(2, article.getIntExtra("id", 0));
        main.findViewById(R.id.index_fragment_btn_sweep).performClick();
        assertEquals(CaptureActivity.class.getName(), target(opened(main)));
        ((TextView) main.findViewById(R.id.index_fragment_keyword_input)).setText("搅拌站");
        main.findViewById(R.id.index_fragment_btn_search).performClick();
        assertEquals("搅拌站", opened(main).getStringExtra("keyword"));
        assertEquals("", ((TextView) main.findViewById(R.id.index_fragment_keyword_input)).getText().toString());

        // the next start cannot reach the server: the home tab shows the reply cached last time
        host.stop();
        // Nulled so tearDown cannot stop this host a second time if the offline start fails.
        host = null;
        // Nothing listens on port 9 here, so requests fail. Because the properties are set,
        // AppHost.start runs no server, and the finally below clears them.
        System.setProperty("api.base.url", "http://127.0.0.1:9/api/");
        System.setProperty("web.base.url", "http://127.0.0.1:9/web/");
        try {
            host = AppHost.start();
            MainActivity offline = host.runUntilShown(MainActivity.class);
            host.runUntil("the failure toast", () -> "访问服务失败!".equals(ShadowToast.getTextOfLatestToast()), 5000);
            // Four cells still show, built from the reply stored on the earlier run.
            assertEquals(4, ((GridView) offline.findViewById(R.id.gridView)).getAdapter().getCount());
            assertNotNull(findText(offline.findViewById(R.id.gridView), "西青建材搅拌站"));
        } finally {
            System.clearProperty("api.base.url");
            System.clearProperty("web.base.url");
        }
    }

    static View currentPage(ViewPager pager) {
        // The shown page is the child whose left edge equals the pager's scroll offset; a pager
        // caught mid-scroll matches no child and fails.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    @Test
    public void orderTabPagesFiltersDeletesAndOpensDetail() throws Exception {
        MainActivity main = startMain(true);
        for (int i = 0; i < 14; i++) // 14 pump orders besides the demo user's 2: 16 orders, a page is 15
            assertTrue(post(host, "Order/Create", "CompanyId=4&ProjectId=1&RankId=401&OrderType=3&Number=10&ProductionTime=2099-01-01+08:00").contains("\"Stat\":1"));
        // setOrderState takes an order id and a state; 100 is the state the cancelled filter and
        // the later State=100 query select.
        host.server.setOrderState(2, 100); // the demo's second order cancelled: it may be deleted
        showTab(main, 1);
        PullToRefreshListView list = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.dropdwon_menu_listview_container)).getChildAt(0);
        ListView rows = list.getRefreshableView();
        // 15 rows means the first page is full.
        host.runUntil("the first page", () -> AppHost.rows(rows) == 15, 5000);
        // Up to ten upward drags with 300 ms after each, stopping as soon as the last position is
        // visible.
        for (int i = 0; i < 10 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) { // the finger scrolls to the end
            drag(list, 900, 100);
            host.run(300);
        }
        // 16 rows is the full first page plus the single order on page 2.
        host.runUntil("the next page", () -> AppHost.rows(rows) == 16, 5000);
        host.screenshot("core-orders");
        // filter: state 已取消
        main.findViewById(R.id.dropdwon_menu_city_tab).performClick();
        host.run(100);
        // The filter's rows exist once the tab was tapped and 100 ms run.
        clickRow(main.findViewById(R.id.dropdwon_menu_item_listview), "已取消");
        host.runUntil("the cancelled orders", () -> AppHost.rows(rows) == 1, 5000);
        // edit: check all, delete
        View orders = page(main, R.id.order_fragment_dropdown_menu);
        TextView edit = orders.findViewById(R.id.common_edit_text);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        // Edit mode shows the select-all and delete buttons inside the order page.
        findText(orders, "全选").performClick();
        findText(orders, "删除").performClick();
        click(R.id.btn_confirm);
        host.runUntil("the deletion", () -> AppHost.rows(rows) == 0, 5000);
        // The deletion is checked on the server as well: no order with state 100 remains.
        assertTrue(post(host, "Order/GetMyOrders", "PageSize=15&PageNumber=1&State=100").contains("\"Data\":[]"));
        // all states again, pulled down, then a tap opens the detail
        main.findViewById(R.id.dropdwon_menu_city_tab).performClick();
        host.run(100);
        clickRow(main.findViewById(R.id.dropdwon_menu_item_listview), "全部状态");
        host.runUntil("all orders", () -> AppHost.rows(rows) == 15, 5000);
        host.server.setOrderState(16, 50); // the newest order, on top, 已完成 now
        // A downward drag from y 100 to 900 pulls the list to refresh, which fetches the changed
        // state.
        drag(list, 100, 900);
        host.runUntil("the pulled list", () -> findText(rows, "已完成") != null, 5000);
        clickRow(rows, "已完成");
        host.runUntilShown(PumperOrderDetailActivity.class); // a pump order
        // The tapped order reaches the detail screen through the app's temp data under
        // "OrderData", not through an extra.
        assertEquals(16, ((OrderItem) app().getTempData("OrderData")).getId());
    }

    @Test
    public void messageTabCachedRowsThenServerReadAllDeleteAndTap() throws Exception {
        MainActivity main = startMain(true);
        // Written straight into the local database before the tab opens, so this row can only come
        // from the local store.
        InboxMessage cached = new InboxMessage();
        cached.setId(900);
        cached.setTitle("缓存的消息");
        cached.setFromName("系统消息");
        cached.setCreationTime("2024-01-01 08:00");
        new IMessageImpl(main).insertMessage(cached);
        showTab(main, 2);
        ListView rows = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_msgs)).getRefreshableView();
        View messages = page(main, R.id.pullToRefreshListView_msgs);
        assertNotNull("the cached row shows first", findText(rows, "缓存的消息"));
        // Pulling to refresh fetches the server's messages.
        drag(main.findViewById(R.id.pullToRefreshListView_msgs), 100, 900);
        host.runUntil("Message/Get", () -> findText(rows, "欢迎使用") != null, 5000);
        host.screenshot("core-messages");
        TextView badge = tab(main, 2).findViewById(R.id.tab_red_icon);
        assertEquals("7", badge.getText().toString());
        findText(messages, "全部已读").performClick();
        host.runUntil("read all", () -> badge.getVisibility() != View.VISIBLE, 5000);
        // The server's own unread count is checked too and must be zero.
        assertTrue(post(host, "Message/UnReadCount", "").contains("\"Count\":0"));
        // edit: select the first row, delete it
        findText(messages, "编辑").performClick();
        host.run(100);
        // Child 1 is the first message row, since child 0 of this list is not a message row.
        String first = ((TextView) rows.getChildAt(1).findViewById(R.id.tv_msg_title)).getText().toString();
        rows.getChildAt(1).findViewById(R.id.ly_msg_main).performClick();
        findText(messages, "删除").performClick();
        click(R.id.btn_confirm);
        host.runUntil("the deletion", () -> findText(rows, first) == null, 5000);
        // Splitting on the "Id" key gives one piece more than there are messages: 6 messages make
        // 7 pieces.
        assertTrue(post(host, "Message/Get", "PageSize=15&PageNumber=1").split("\"Id\"").length == 1 + 6); // 6 of 7 left
        rows.getChildAt(1).findViewById(R.id.ly_msg_main).performClick();
        host.runUntilShown(MessageDetailActivity.class);
    }

    @Test
    public void mineTabHeaderMenuAndLogout() throws Exception {
        // Logged out first: the header shows the logged-out texts and opens login.
        MainActivity main = startMain(false);
        showTab(main, 3);
        ListView menu = main.findViewById(R.id.mine_fragment_listview);
        assertNotNull(findText(menu, "未登录"));
        assertNotNull(findText(menu, "点击登录或注册"));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(UserLoginActivity.class.getName(), target(opened(main)));
        // The first host stops here; startMain stores credentials and starts a new one, which
        // tearDown stops later.
        host.stop();
        main = startMain(true); // with stored credentials
        showTab(main, 3);
        ListView menu2 = main.findViewById(R.id.mine_fragment_listview);
        host.screenshot("core-mine");
        assertNotNull(findText(menu2, "演示用户"));
        // The phone shows with its middle four digits masked.
        assertNotNull(findText(menu2, "138****0000"));
        Object[][] entries = {{"我的关注", MyFollowActivity.class}, {"我的项目", MyProjectActivity.class},
                {"我的车辆", MyVehicleActivity.class}, {"修改密码", ChangePwdActivity.class}, {"意见反馈", FeedbackActivity.class},
                {"离线地图", DownLoadMapActivity.class}, {"关于我们", AboutUsActivity.class}};
        // Each start is taken with opened, so Main stays on top and the next row can be tapped.
        for (Object[] entry : entries) {
            clickRow(menu2, (String) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), target(opened(main)));
        }
        clickRow(menu2, "清除缓存");
        assertEquals("确定要清除缓存吗？", text(ShadowDialog.getLatestDialog(), R.id.tv_sub_title));
        // Cancel closes the cache dialog without clearing anything.
        click(R.id.btn_cancel);
        main.findViewById(R.id.mine_fragment_btn_exit).performClick();
        click(R.id.btn_confirm);
        assertEquals(0, app().getCurrentUser().getStatus());
        assertEquals("", app().getAuthToken());
        assertEquals("", prefs().getString("user_pwd"));
        assertNotNull(findText(menu2, "未登录"));
        assertEquals(View.INVISIBLE, tab(main, 2).findViewById(R.id.tab_red_icon).getVisibility()); // Main heard of it
    }

    @Test
    public void autoLoginAndWrongStoredPassword() throws Exception {
        MainActivity main = startMain(true);
        assertEquals("演示用户", app().getCurrentUser().getName());
        assertFalse(app().getAuthToken().isEmpty());
        assertTrue(post(host, "Message/UnReadCount", "").contains("\"Stat\":1")); // the token is good
        app().setUser(null); // a new process
        // A password the server rejects, encrypted the way the app stores it.
        prefs().putString2("user_pwd", AesUtil.encrypt("wrong999"));
        restart();
        host.runUntilShown(MainActivity.class);
        // The emptied stored password is the sign that the rejected login has been handled.
        host.runUntil("the failed login", () -> "".equals(prefs().getString("user_pwd")), 5000);
        assertEquals("密码已变更，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app().getCurrentUser().getStatus());
        assertEquals(PHONE, prefs().getString("user_phone"));
    }

    @Test
    public void locationOnceToTheAskingScreen() throws Exception {
        MainActivity main = startMain(false);
        // With an empty keyword, the search button opens CompanySearchActivity, which this time is
        // hosted rather than taken with opened.
        main.findViewById(R.id.index_fragment_btn_search).performClick();
        CompanySearchActivity search = host.runUntilShown(CompanySearchActivity.class);
        host.runUntil("the located company list", () -> host.texts().contains("津南混凝土搅拌站"), 5000);
        // The location is kept in session data under "location_data"; both coordinates are
        // compared within 1e-6.
        LocationInfo location = (LocationInfo) app().getSessionData("location_data");
        assertEquals(39.0851, location.getLatitude(), 1e-6);
        assertEquals(117.1994, location.getLongitude(), 1e-6);
        assertNotNull(host.service(AutoLocationService.class));
    }

    @Test
    public void pushStoresNotifiesAndUpdatesMain() throws Exception {
        MainActivity main = startMain(true);
        showTab(main, 2);
        ListView rows = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_msgs)).getRefreshableView();
        host.runUntil("the messages", () -> findText(rows, "欢迎使用") != null, 5000);
        TextView badge = tab(main, 2).findViewById(R.id.tab_red_icon);
        host.runUntil("the unread count", () -> "7".equals(badge.getText().toString()), 5000);
        // The push payload holds a type and a message object with the fields the app stores.
        String push = "{\"type\":\"message\",\"data\":{\"Id\":501,\"FromName\":\"津南混凝土搅拌站\",\"Title\":\"配送单PS0501已发车\","
                + "\"Contents\":\"车辆已出发\",\"CreationTime\":\"2024-05-01T08:30:00\",\"IsRead\":false}}";
        // Sent as the JPush message broadcast, so the app's receiver handles it as an arriving
        // push.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", push));
        // The 7 unread messages plus the pushed one give 8.
        host.runUntil("the badge after the push", () -> "8".equals(badge.getText().toString()), 5000);
        assertEquals("配送单PS0501已发车", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_msg_title)).getText().toString());
        assertNotNull(new IMessageImpl(main).findMessage("501", null));
        // The notification is posted under tag "CustomMessage" with id 0.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("CustomMessage", 0);
        assertEquals("配送单PS0501已发车", shadowOf(n).getContentTitle().toString());
        assertEquals("津南混凝土搅拌站", shadowOf(n).getContentText().toString());
    }

    @Test
    public void crashRestartsAtWelcome() throws Exception {
        MainActivity main = startMain(false);
        // Kept so finally can put it back whatever happens.
        SecurityManager before = System.getSecurityManager();
        try {
            // Newer JVMs refuse to install a SecurityManager, and then the test is skipped rather
            // than failed.
            System.setSecurityManager(new NoExit());
        } catch (UnsupportedOperationException e) {
            Assume.assumeNoException("this JVM cannot stop System.exit", e);
        }
        try {
            // The uncaught exception goes to the app's default handler, as a crash on any thread
            // would.
            Thread worker = new Thread(() -> { throw new IllegalStateException("a fault in a worker"); });
            worker.start();
            worker.join(); // the handler finishes the screens, sets the restart, waits 5 s and ends the process
            assertTrue(main.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            try {
                host.run(100); // the handler's restart task, on the main thread, ends the process again
                fail("the restart task did not run");
            } catch (RuntimeException refused) {
                // The refusal can arrive wrapped in another exception, so its cause is checked
                // too.
                assertTrue(String.valueOf(refused), refused instanceof SecurityException || refused.getCause() instanceof SecurityException);
            }
            AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
            // The restart is scheduled as an alarm; firing it has to start WelcomeActivity.
            ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).peekNextScheduledAlarm();
            shadowOf(alarms).fireAlarm(restart);
            // Read from the application shadow, because no hosted activity made this start.
            Intent welcome = shadowOf(app()).getNextStartedActivity();
            assertEquals(WelcomeActivity.class.getName(), target(welcome));
        } finally {
            System.setSecurityManager(before);
        }
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    @Test
    public void rules_onlyANewerVersionIsOfferedAndAForcedOneCannotBePassed() throws Exception {
        prefs().putBoolean2("is_show_guide_view", false);
        host = AppHost.start();
        host.server.setAppVersion(2, "2.0", 2); // the installed 1 is below the minimum
        host.runUntil("the update offer", () -> ShadowDialog.getLatestDialog() != null, 5000);
        WelcomeActivity welcome = host.current();
        click(R.id.btn_cancel); // 退出
        host.run(1000);
        // Welcome finishes but stays current, because the host never pops the root activity.
        assertTrue(welcome.isFinishing());
        assertSame(welcome, host.current());
        // Neither pair is newer than the installed 1, so the start must reach Main without a new
        // dialog.
        for (int[] version : new int[][] {{1, 1}, {0, 0}}) { // the installed version; a file without a version code
            restart();
            host.server.setAppVersion(version[0], "1.0", version[1]);
            // The dialog left from earlier, compared by identity once Main shows.
            Dialog before = ShadowDialog.getLatestDialog();
            host.runUntilShown(MainActivity.class);
            assertSame("no offer for " + version[0], before, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void rules_loginStatesGateTheTabsAndAnExpiredTokenLogsOut() throws Exception {
        prefs().putBoolean2("is_show_guide_view", false);
        prefs().putString2("user_phone", PHONE);
        prefs().putString2("user_pwd", AesUtil.encrypt(PASSWORD));
        host = AppHost.start();
        MainActivity main = host.runUntilShown(MainActivity.class);
        CountDownLatch slowNetwork = new CountDownLatch(1); // the app's 10 request threads wait: the login reply can't come yet
        // Ten blocking tasks occupy the executor, so the login request queues behind them.
        for (int i = 0; i < 10; i++) AProjectApplication.getExecutor().execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Status 2 stays visible because the login reply cannot arrive yet.
            host.runUntil("the auto login to start", () -> app().getCurrentUser().getStatus() == 2, 5000);
            tab(main, 2).performClick(); // 2: logging in
            assertEquals("正在登录，请稍候", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ViewPager) main.findViewById(R.id.fragment_container)).getCurrentItem());
        } finally {
            // Released in finally so a failed assertion does not leave the pool blocked.
            slowNetwork.countDown();
        }
        host.runUntil("the login", () -> app().getCurrentUser().getStatus() == 1, 5000);
        app().setAuthToken("expired"); // the server answers Stat -1, OpCode -401
        // The order tab's request with the rejected token logs the user out and opens login.
        showTab(main, 1);
        host.runUntilShown(UserLoginActivity.class);
        assertEquals(0, app().getCurrentUser().getStatus());
        assertEquals("", app().getAuthToken());

        // an unregistered stored phone (OpCode 1) is forgotten
        app().setUser(null);
        // A phone the server does not know, stored for the next start's auto login.
        prefs().putString2("user_phone", "13900000000");
        restart();
        host.runUntilShown(MainActivity.class);
        // The emptied stored phone is the sign that the failed login reply was handled.
        host.runUntil("the failed login", () -> "".equals(prefs().getString("user_phone")), 5000);
        assertEquals("该账号未注册，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("user_pwd"));
    }

    @Test
    public void rules_aShortPageEndsThePaging() {
        // Built directly, without a host, to check the footer's rule on its own.
        ListViewLoadMoreView footer = new ListViewLoadMoreView(app());
        // A first count equal to the second keeps paging open; a lower one (14 against 15) ends
        // it.
        footer.updateEndState(15, 15);
        assertTrue("a full page: more may follow", footer.hasMorePages());
        footer.updateEndState(14, 15);
        assertFalse(footer.hasMorePages());
        footer.updateEndState(15, 15);
        footer.reset(); // a pull starts again at page 1
        assertFalse(footer.hasMorePages());
    }

    /** Lets everything but System.exit, which a crash in a test must not reach. */
    static class NoExit extends SecurityManager {
        /**
         * Every other check passes, so code in the test keeps working while this manager is
         * installed.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here blocks System.exit; the crash handler's exit call surfaces as this
            // SecurityException.
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
