/*
 * Drives the app through Robolectric the way a user would, against the demo account served by
 * AppHost's server. A test logs in from the order tab, opens orders and their deliveries, and
 * checks texts, toasts, dialogs and started intents. Every test gets a fresh AppHost in setUp and
 * stops it in tearDown. Between actions the host runs for a time, or until a condition holds, so
 * replies and UI updates can arrive. The helpers walk the current window's view tree to find
 * visible views by id or by class, tap them, and read row texts. Some tests change server state
 * first (order states, delivery progress, truck position) or call the server as a second client
 * over HTTP. Reflection reaches private pull-to-refresh listeners and a page size field.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tj.proj.org.aprojectemployee.AppHost.rows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.DistributionDetailActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.DistributionStatisticsActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.DistributionsOfOrderActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.FinishedDistributionActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.activitys.map.MapGuideActivity;
import tj.proj.org.aprojectemployee.activitys.map.ShowLocationInMapActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyProjectActivity;
import tj.proj.org.aprojectemployee.activitys.mine.ProjectDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.CreationTimeSelectActivity;
import tj.proj.org.aprojectemployee.activitys.order.DateTimePickerActivity;
import tj.proj.org.aprojectemployee.activitys.order.OrderAppraiseActivity;
import tj.proj.org.aprojectemployee.activitys.order.OrderDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.OrderStatisticsActivity;
import tj.proj.org.aprojectemployee.activitys.order.OrderStatisticsDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.PumperOrderDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitOrderActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitPumperOrderActivity;

/**
 * Follow an order from the order tab (detail, cancel, resubmit,
 * pump order, appraise, statistics) and its deliveries (list, open and finished bill, the
 * driver's monthly sums), against the API stand-in's demo account (order 1: 36 m³ produced today
 * 08:00, one delivery signed and one on the road; order 2: 24 m³ nine days ago, both signed, 未评价).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowingJobsTest {
    /**
     * The host of the running test; helpers read the current activity, its texts and the server
     * through it.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each test starts from a new host.
        host.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** From the start to the order tab, logging in where it asks, as a user would; then its list. */
    MainActivity orderTab() {
        // Switching the ViewPager to page 1 shows the order tab, which opens UserLoginActivity;
        // after login the app returns to MainActivity.
        MainActivity main = host.toMain();
        ((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(1);
        host.runUntilShown(UserLoginActivity.class);
        host.login("13800000000", "abc12345");
        host.runUntilShown(MainActivity.class);
        // the tab still says 未登录! from before: its refresh button reloads it
        View refresh = tab().findViewById(R.id.empty_view_btn_refresh);
        // Waits, with a limit of 5000, until the tab's refresh button is actually on screen;
        // performClick on a hidden button would not show what a user sees.
        host.runUntil("刷新", refresh::isShown, 5000);
        refresh.performClick();
        // The demo account has two orders, so two rows mean the reload has finished.
        host.runUntil("the orders", () -> rows(orders()) >= 2, 10000);
        // Clears Robolectric's recorded toasts, so toasts from the login or the reload can't be
        // mistaken for toasts raised by the test's own steps.
        ShadowToast.reset();
        return main;
    }

    View tab() {
        // The dropdown menu's parent serves as the order fragment's root, so later searches stay
        // inside this tab and skip lists on other ViewPager pages.
        return (View) host.current().findViewById(R.id.order_fragment_dropdown_menu).getParent();
    }

    ListView orders() {
        // The first PullToRefreshListView under the tab; getRefreshableView returns the plain
        // ListView inside it, and the row helpers take that ListView.
        return find(tab(), PullToRefreshListView.class).getRefreshableView();
    }

    ListView list() {
        // The same search over the whole current screen, for screens whose only list is the one
        // wanted.
        return find(host.current().getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
    }

    /**
     * Depth-first and pre-order: v itself is tested first, then each child in order, and the first
     * match ends the search. The result is null when nothing matches, so callers dereferencing it
     * fail with an NPE.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** A visible view of the current screen with this id (the user can only tap those). */
    View shown(int id) {
        // The search starts at the decor view, so views of other activities are never matched.
        View v = shown(host.current().getWindow().getDecorView(), id);
        // On failure, the message names the id's resource entry, the screen class and all of its
        // texts, to show what was on screen.
        assertNotNull("no visible view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " on " + host.current().getClass().getSimpleName() + " " + host.texts(), v);
        return v;
    }

    /**
     * Matches the id only on a view for which isShown is true, meaning the view and all of its
     * ancestors are visible. A hidden copy with the same id, such as one on another ViewPager
     * page, is passed over.
     */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = shown(((ViewGroup) v).getChildAt(i), id);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    void click(int id) {
        // After the tap the host runs briefly, so handlers the click posted can act before the
        // next step.
        shown(id).performClick();
        host.run(100);
    }

    boolean isShown(int id) {
        // Unlike shown(int), this returns false instead of failing the test.
        return shown(host.current().getWindow().getDecorView(), id) != null;
    }

    void row(ListView list, int i) {
        // Adapter positions count header views; with one header, data row 1 is at position 2.
        int pos = list.getHeaderViewsCount() + i;
        // getChildAt takes an index among the rows on screen, so the first visible position is
        // subtracted. For example, position 2 with position 0 first on screen is child 2, which
        // only works while the row is on screen.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        host.run(100);
    }

    /** The text of row i, its visible texts joined. */
    static String rowText(ListView list, int i) {
        // The same index arithmetic as row: header count plus i, minus the first visible position.
        View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        StringBuilder s = new StringBuilder();
        collect(row, s);
        return s.toString();
    }

    static void collect(View v, StringBuilder s) {
        // A view that is not VISIBLE is skipped together with everything under it, so hidden
        // labels never reach the row text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Every text is followed by a space, so the result always ends with one; the pattern
            // in driversMonthlySums expects that trailing space.
            s.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), s);
        }
    }

    /** A button of the dialog on top (the host runs on with the caller's next wait). */
    static void dialogClick(int id) {
        // Robolectric's most recent dialog; it must still be showing, so a dialog already
        // dismissed is not clicked by mistake.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog", d != null && d.isShowing());
        d.findViewById(id).performClick();
    }

    /** Row i of the order tab, its detail loaded (the approval rows come with it). */
    void openOrder(int i) {
        row(orders(), i);
        // The approval status line arrives with the detail, so waiting for it means the whole
        // detail has loaded.
        waitScreen(OrderDetailActivity.class, "审核状态:通过");
    }

    void waitText(String text) {
        // host.texts() is a list of texts, and contains on it needs an exact match of a whole
        // entry, not a substring.
        host.runUntil(text, () -> host.texts().contains(text), 10000);
    }

    void waitScreen(Class<? extends Activity> cls, String text) {
        // The screen must be current first, because the text search reads the current activity.
        host.runUntilShown(cls);
        waitText(text);
    }

    /** A pull on the list, as the user makes it: the header shows and the list's OnRefreshListener2 runs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullDown(ListView list) throws Exception {
        // The ListView sits two levels below its PullToRefreshBase, so the listener's owner is the
        // list's grandparent.
        PullToRefreshBase ptr = (PullToRefreshBase) list.getParent().getParent();
        // The listener is a private field; its name has to match the library's own field, or
        // getDeclaredField throws NoSuchFieldException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        // setRefreshing shows the header first, and the listener is then called directly with the
        // same view.
        ptr.setRefreshing();
        ((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullDownToRefresh(ptr);
    }

    /** A scroll to the list's end: its OnLastItemVisibleListener runs. */
    static void scrollToEnd(ListView list) throws Exception {
        // This field is declared on PullToRefreshAdapterViewBase, not on PullToRefreshBase, so the
        // lookup has to start from that class.
        Field f = com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnLastItemVisibleListener) f.get(list.getParent().getParent())).onLastItemVisible();
    }

    /** The intent the app started to leave it (a call), taken before the host would start it. */
    Intent leftApp() {
        // The dial intent was started for a result from the current activity; reading it here
        // removes it from that activity's shadow queue.
        Intent intent = shadowOf((Activity) host.current()).getNextStartedActivityForResult().intent;
        // The same start is also queued on the application's shadow, so it is drained there too.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    /** What another client of the same account (a second phone) asks the stand-in. */
    static String otherClient(String path, String form) throws Exception {
        // The base address comes from the api.base.url system property. The Token header carries
        // the app's own auth token, so the server treats the request as the same account.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Token", ((AProjectApplication) RuntimeEnvironment.getApplication()).getAuthToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The try block closes the request body before the response is read. getInputStream throws
        // on an error status, which fails the calling test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** On an order's detail: 再次提交, a site, a free production slot, the preview, 提交订单. */
    void resubmit(String site) {
        // 再次提交 opens SubmitOrderActivity prefilled from the shown order.
        click(R.id.activity_detail_order_btn_submit_again);
        waitScreen(SubmitOrderActivity.class, "提交订单");
        // A submit with no site yet must be refused with the site check toast before anything is
        // sent.
        click(R.id.activity_submit_order_btn_submit);
        assertEquals("施工部位不能为空", host.toast("the site check"));
        host.type(R.id.activity_submit_order_construction, site);
        click(R.id.activity_submit_order_start_group);
        host.runUntilShown(CreationTimeSelectActivity.class);
        ViewGroup days = (ViewGroup) host.current().findViewById(R.id.date_picker_group);
        // The date picker row is filled asynchronously; ten day buttons mean it is ready.
        host.runUntil("the days", () -> days.getChildCount() == 10, 10000);
        // tomorrow's first free slot
        days.getChildAt(1).performClick();
        // The slots of the chosen day load asynchronously, so the test waits until at least one
        // free slot exists and then taps the first one in tree order.
        host.runUntil("a free slot", () -> freeSlot(host.current().getWindow().getDecorView()) != null, 10000);
        freeSlot(host.current().getWindow().getDecorView()).performClick();
        // Confirms the chosen slot and goes back to the submit form.
        click(R.id.activity_creation_time_selecte);
        host.runUntilShown(SubmitOrderActivity.class);
        click(R.id.activity_submit_order_btn_submit);
        // The preview is an OrderDetailActivity, recognised by the new site appearing among its
        // texts.
        waitScreen(OrderDetailActivity.class, site);
    }

    static View freeSlot(View v) {
        // A slot is any view whose String tag matches digits, a comma, then digits, a colon and
        // digits, such as "1,08:00". It must also be enabled and shown; the first such view in
        // pre-order wins.
        if (v.getTag() instanceof String && ((String) v.getTag()).matches("\\d+,\\d+:\\d+") && v.isEnabled() && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = freeSlot(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ orders

    @Test
    public void orderDetailShowsTheOrderAndLinksOn() throws Exception {
        orderTab();
        // The first row of the list is order 1, which is still being carried out.
        assertTrue(rowText(orders(), 0), rowText(orders(), 0).contains("执行中"));
        openOrder(0);
        List<String> texts = host.texts();
        // Each string must equal one whole text. The order code is DD, then yesterday's date from
        // day(-1), then 0001.
        for (String s : new String[]{"DD" + day(-1) + "0001", "执行中", "海河大桥引桥工程", "天津路桥建设有限公司", "津南混凝土搅拌站", "3号墩柱", "36.0m³", "180±20 mm", "泵送", "审核人:王经理"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // produced at 08:00 today: cancelled only before that; not signed: nothing to appraise
        assertEquals(java.time.LocalTime.now().isBefore(java.time.LocalTime.of(8, 0)), isShown(R.id.activity_detail_order_btn_cancle));
        assertFalse(isShown(R.id.activity_detail_order_btn_appriase));
        host.screenshot("following-order-detail");
        // Three links from the detail: the deliveries list, the company and the project, each left
        // again with back.
        click(R.id.activity_detail_order_project_dtb_find);
        waitScreen(DistributionsOfOrderActivity.class, "配送中");
        host.back();
        click(R.id.activity_detail_order_commpany_group);
        waitScreen(CompanyDetailActivity.class, "022-28500001");
        host.back();
        click(R.id.activity_detail_order_project_group);
        host.runUntilShown(ProjectDetailActivity.class);
        // The address is checked as a substring of all texts joined together, since it may sit
        // inside a longer text.
        host.runUntil("the project", () -> host.texts().toString().contains("天津市河西区友谊路1号"), 10000);
    }

    /** A concrete order resubmitted: the preview shows what is sent, and it is sent. */
    @Test
    public void resubmitThenCancelWithARemark() throws Exception {
        orderTab();
        openOrder(0);
        resubmit("5号墩柱");
        // Still the preview: the submit label is shown, and the delivery code group that a placed
        // order has is hidden.
        assertTrue(host.texts().contains("提交订单"));
        assertFalse(isShown(R.id.activity_detail_order_code_dtb_group));
        host.screenshot("following-preview-concrete");
        // The preview's own submit button sends the order.
        click(R.id.activity_detail_order_btn_submit);
        assertEquals("提交成功", host.toast("the order sent"));
        // After sending, the app returns to order 1's detail, which still shows its own site.
        waitScreen(OrderDetailActivity.class, "3号墩柱");
        host.back();
        // the tab reloads on the detail screen's isSubmit result
        host.runUntil("the new order", () -> rows(orders()) == 3 && rowText(orders(), 0).contains("5号墩柱"), 10000);
        openOrder(0);
        assertTrue(host.texts().contains("5号墩柱"));
        click(R.id.activity_detail_order_btn_cancle);
        // Confirming with an empty remark must raise the remark toast instead of cancelling.
        dialogClick(R.id.btn_confirm);
        assertEquals("取消理由不能为空!", host.toast("the remark check"));
        click(R.id.activity_detail_order_btn_cancle);
        // The remark box is the first EditText in the newly opened dialog, and it must start empty
        // again.
        EditText remark = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("", remark.getText().toString());
        remark.setText("工地停工");
        dialogClick(R.id.btn_confirm);
        assertEquals("取消成功", host.toast("the cancel"));
        host.runUntilShown(MainActivity.class);
        // The tab marks the row cancelled locally, without the pull that follows.
        host.runUntil("the row cancelled", () -> rowText(orders(), 0).contains("已取消"), 2000);
        // the stand-in has it cancelled too
        pullDown(orders());
        // Gives the reload started by the pull time to finish before the row is read again.
        host.run(1000);
        assertTrue(rowText(orders(), 0), rowText(orders(), 0).contains("已取消"));
    }

    /** A pump order, then the pump order's detail from the tab. */
    @Test
    public void pumpOrderPlacedThenItsDetail() throws Exception {
        MainActivity main = orderTab();
        ((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(0);
        host.run(500);
        host.type(R.id.index_fragment_keyword_input, "滨海");
        click(R.id.index_fragment_btn_search);
        host.runUntilShown(CompanySearchActivity.class);
        host.runUntil("the pump company", () -> host.texts().contains("滨海泵送服务有限公司"), 10000);
        row(list(), 0);
        waitScreen(CompanyDetailActivity.class, "48米泵车");
        click(R.id.listview_product_order);
        waitScreen(SubmitPumperOrderActivity.class, "37米泵车");
        click(R.id.activity_submit_order_project_group);
        host.runUntilShown(MyProjectActivity.class);
        host.runUntil("the projects", () -> host.texts().contains("海河大桥引桥工程"), 10000);
        // Picks the project's row by which project name comes first among the texts, which assumes
        // the texts follow the row order.
        row(list(), host.texts().indexOf("海河大桥引桥工程") < host.texts().indexOf("津南商业中心二期") ? 0 : 1);
        host.runUntilShown(SubmitPumperOrderActivity.class);
        host.type(R.id.sbm_pumper_number_et, "6");
        click(R.id.sbm_pumper_start_tv);
        host.runUntilShown(DateTimePickerActivity.class);
        // Accepts the date picker's preset time.
        click(R.id.btn_confirm);
        host.runUntilShown(SubmitPumperOrderActivity.class);
        click(R.id.activity_submit_order_btn_submit);
        waitScreen(OrderDetailActivity.class, "37米泵车");
        List<String> preview = host.texts();
        // A pump order's preview shows the project and 6.0m³ for the typed 6, and has no
        // construction site row.
        assertTrue(preview.toString(), preview.contains("海河大桥引桥工程") && preview.contains("6.0m³") && !preview.contains("施工部位 :"));
        host.screenshot("following-preview-pump");
        click(R.id.activity_detail_order_btn_submit);
        assertEquals("提交成功", host.toast("the pump order sent"));
        host.runUntilShown(CompanyDetailActivity.class);
        // Two backs lead from the company detail through the search screen to MainActivity.
        host.back();
        host.back();
        host.runUntilShown(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(1);
        pullDown(orders());
        // The pump order becomes a third row at the top of the list.
        host.runUntil("the pump order", () -> rows(orders()) == 3 && rowText(orders(), 0).contains("37米泵车"), 10000);
        assertTrue(rowText(orders(), 0), rowText(orders(), 0).contains("下单成功"));
        row(orders(), 0);
        // A pump order's row opens PumperOrderDetailActivity, not OrderDetailActivity.
        waitScreen(PumperOrderDetailActivity.class, "滨海泵送服务有限公司");
        List<String> texts = host.texts();
        // The new code carries today's date from day(0) and sequence 0004.
        for (String s : new String[]{"订单明细", "DD" + day(0) + "0004", "下单成功", "海河大桥引桥工程", "天津路桥建设有限公司", "37米泵车", "6.0m³", "无"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        host.screenshot("following-pump-detail");
    }

    @Test
    public void appraiseASignedOrder() throws Exception {
        orderTab();
        // Row 1 is order 2, which has both deliveries signed and is not yet appraised.
        assertTrue(rowText(orders(), 1), rowText(orders(), 1).contains("未评价"));
        openOrder(1);
        // A signed order can no longer be cancelled, so only the appraise button is offered.
        assertFalse(isShown(R.id.activity_detail_order_btn_cancle));
        click(R.id.activity_detail_order_btn_appriase);
        waitScreen(OrderAppraiseActivity.class, "订单评价");
        ((RatingBar) shown(R.id.dtb_lever)).setRating(3.5f);
        host.type(R.id.suggest_input, "准时，服务好");
        host.screenshot("following-appraise");
        click(R.id.btn_commit_suggestion);
        assertEquals("感谢您的评价", host.toast("the thanks"));
        host.runUntilShown(OrderDetailActivity.class);
        host.back();
        pullDown(orders());
        // After a reload, row 1 has to report the order as appraised.
        host.runUntil("已评价", () -> rowText(orders(), 1).contains("已评价"), 10000);
    }

    @Test
    public void orderStatisticsPerProjectAndMonth() throws Exception {
        orderTab();
        click(R.id.common_sst_text);
        waitScreen(OrderStatisticsActivity.class, "海河大桥引桥工程");
        assertTrue(host.texts().contains("津南商业中心二期"));
        // Picks the project's row the same way as in the pump order test.
        row(list(), host.texts().indexOf("海河大桥引桥工程") < host.texts().indexOf("津南商业中心二期") ? 0 : 1);
        waitScreen(OrderStatisticsDetailActivity.class, "36.0M3");
        // the month's row: the product, its volume
        assertEquals("C30", host.texts().get(host.texts().indexOf("36.0M3") - 1));
        Calendar now = Calendar.getInstance();
        // The month header uses a two-digit month, so month 3 shows as 03.
        assertTrue(host.texts().contains(String.format("%d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)));
        host.screenshot("following-order-statistics");
        click(R.id.activity_order_sst_prev_month);
        // The previous month has no orders, so the empty message replaces the rows.
        assertTrue(host.texts().toString(), host.texts().contains("暂无订单数据!"));
    }

    /** Months 1-9 are stored and looked up under the same key ("2027年03月"). */
    @Test
    public void monthlySumOfAMonthBeforeOctober() throws Exception {
        orderTab();
        // An order for March of next year. At most 14 next-month steps reach it from any current
        // month, for example 14 from January, so the limit of 16 always suffices.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The form is URL-encoded, so %20 stands for the space between the date and the time.
        otherClient("Order/Create", "CompanyId=1&ProjectId=1&RankId=103&Number=12&OrderType=1&ProductionLineCode=L2"
                + "&ProductionTime=" + year + "-03-10%2008:00");
        click(R.id.common_sst_text);
        waitScreen(OrderStatisticsActivity.class, "海河大桥引桥工程");
        row(list(), host.texts().indexOf("海河大桥引桥工程") < host.texts().indexOf("津南商业中心二期") ? 0 : 1);
        waitScreen(OrderStatisticsDetailActivity.class, "36.0M3");
        // The loop stops as soon as the March header shows, or after 16 steps.
        for (int i = 0; i < 16 && !host.texts().contains(year + "年03月"); i++) {
            click(R.id.activity_order_sst_next_month);
        }
        assertTrue(host.texts().toString(), host.texts().contains("12.0M3"));
    }

    /** A cancelled (100) and a rejected (20) order deleted; the stand-in keeps the one that moved on meanwhile. */
    @Test
    public void partlyFailedDeleteRemovesOnlyTheDeletedRows() throws Exception {
        // Both states are set before login, so the first load of the list already shows them.
        host.server.setOrderState(1, 100);
        host.server.setOrderState(2, 20);
        orderTab();
        // Edit mode, select all, then the delete button.
        click(R.id.common_edit_text);
        click(R.id.common_select_all);
        click(R.id.common_sst_text);
        // Order 2 changes state after it was selected but before the confirm, so the server
        // refuses to delete it.
        host.server.setOrderState(2, 40);
        dialogClick(R.id.btn_confirm);
        assertEquals("部分订单删除失败！", host.toast("the partial delete"));
        // Only the deleted order's row goes away; one row remains.
        assertEquals(1, rows(orders()));
        assertTrue(rowText(orders(), 0), rowText(orders(), 0).contains("地下室底板"));
    }

    // ------------------------------------------------------------------ deliveries

    /** Order 1's deliveries; a tap opens the open or the finished bill as the delivery's state says. */
    @Test
    public void deliveriesOfAnOrderOpenTheirBills() throws Exception {
        orderTab();
        openOrder(0);
        click(R.id.activity_detail_order_project_dtb_find);
        waitScreen(DistributionsOfOrderActivity.class, "已签收");
        // Order 1 has two deliveries: one on the road listed first and one already signed.
        assertEquals(2, rows(list()));
        assertTrue(rowText(list(), 0), rowText(list(), 0).contains("配送中"));
        host.screenshot("following-deliveries");
        row(list(), 0);
        waitScreen(DistributionDetailActivity.class, "津A88645");
        host.back();
        row(list(), 1);
        // A signed delivery opens FinishedDistributionActivity instead of the open bill.
        waitScreen(FinishedDistributionActivity.class, "已签收，数量无误");
        host.back();
        // arrived still opens the open bill; signed opens the finished one
        host.server.advanceDelivery(2);
        // The list does not follow the server by itself; a pull fetches the new state.
        pullDown(list());
        host.runUntil("已到达", () -> rowText(list(), 0).contains("已到达"), 10000);
        row(list(), 0);
        waitScreen(DistributionDetailActivity.class, "杨师傅 13700000004");
        click(R.id.activity_distribution_arrive_location_field);
        waitScreen(ShowLocationInMapActivity.class, "到达位置");
        host.back();
        host.back();
        host.server.advanceDelivery(2);
        host.server.advanceDelivery(2);
        // After three more advances the fourth call has to return 50, and the list then shows the
        // delivery as signed.
        assertEquals(50, host.server.advanceDelivery(2));
        pullDown(list());
        host.runUntil("已签收", () -> rowText(list(), 0).contains("已签收"), 10000);
        row(list(), 0);
        host.runUntilShown(FinishedDistributionActivity.class);
    }

    /** A page as long as the page size asks for the next at the list's end; a shorter one ends it. */
    @Test
    public void deliveriesPageUntilAShortPage() throws Exception {
        orderTab();
        openOrder(0);
        click(R.id.activity_detail_order_project_dtb_find);
        DistributionsOfOrderActivity deliveries = host.runUntilShown(DistributionsOfOrderActivity.class);
        // pageSize is declared on the activity's superclass. Setting it to 1 makes each page hold
        // one delivery, so order 1's two deliveries need two pages.
        Field pageSize = deliveries.getClass().getSuperclass().getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.setInt(deliveries, 1);
        host.runUntil("page 1", () -> rows(list()) == 1, 10000);
        // The first page was full, so reaching the list's end asks for page 2.
        scrollToEnd(list());
        host.runUntil("page 2", () -> rows(list()) == 2, 10000);
        scrollToEnd(list());
        // The second end reaches a page shorter than the page size, which ends the paging with a
        // toast.
        assertEquals("没有更多配送了！", host.toast("the end"));
        scrollToEnd(list());
        host.run(1000);
        assertEquals(null, ShadowToast.getLatestToast());
        // A third end loads nothing more, and the count stays at two.
        assertEquals(2, rows(list()));
    }

    /** The deliveries of an order gone meanwhile (deleted on a second phone): the message and a retry. */
    @Test
    public void deliveriesFailToLoadThenRetry() throws Exception {
        // Order 1 is set to state 100 first, so the second client's delete request names an order
        // in that state.
        host.server.setOrderState(1, 100);
        orderTab();
        openOrder(0);
        // The order is deleted by the second client while its detail is already open on this one.
        otherClient("Order/DelMyOrder", "IdList=1");
        click(R.id.activity_detail_order_project_dtb_find);
        waitScreen(DistributionsOfOrderActivity.class, "订单不存在");
        shown(R.id.empty_view_btn_refresh).performClick();
        // Directly after the retry tap, the loading text shows and the refresh button is hidden,
        // until the reply arrives.
        assertTrue(host.texts().toString(), host.texts().contains("正在加载数据…") && !isShown(R.id.empty_view_btn_refresh));
        waitText("订单不存在");
        assertTrue(isShown(R.id.empty_view_btn_refresh));
        assertEquals(0, rows(list()));
    }

    @Test
    public void openBillCallsTracksTheTruckAndNavigates() throws Exception {
        // Grants CALL_PHONE ahead of time, so the call buttons go straight to the confirm dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        orderTab();
        openOrder(0);
        click(R.id.activity_detail_order_project_dtb_find);
        waitScreen(DistributionsOfOrderActivity.class, "配送中");
        row(list(), 0);
        waitScreen(DistributionDetailActivity.class, "杨师傅 13700000004");
        List<String> texts = host.texts();
        for (String s : new String[]{"PS" + day(-1) + "0002", "配送中", "14.0m³", "104", "津A88645", "C30", "尚未到达", "津南混凝土搅拌站"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        host.screenshot("following-open-bill");
        // Scrolls the bill to its bottom, so the second screenshot shows the lower fields.
        find(host.current().getWindow().getDecorView(), android.widget.ScrollView.class).fullScroll(View.FOCUS_DOWN);
        host.run(100);
        host.screenshot("following-open-bill-end");
        click(R.id.activity_distribution_dirver_field);
        // The call dialog's subtitle has to name the driver's number before it is confirmed.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sub_title)).getText().toString().contains("137"));
        dialogClick(R.id.btn_confirm);
        // Confirming starts an intent whose data is the tel: URI of the driver.
        assertEquals("tel:13700000004", leftApp().getData().toString());
        click(R.id.activity_distribution_projcontacetel_field);
        dialogClick(R.id.btn_confirm);
        assertEquals("tel:13900001111", leftApp().getData().toString());
        // where the truck is: the map polls the delivery's state
        host.server.setDeliveryPosition(2, 39.1, 117.25);
        click(R.id.distribution_btn_next_step);
        waitScreen(ShowLocationInMapActivity.class, "位置追踪");
        // The truck's position appears with six decimal places.
        waitText("39.100000,117.250000");
        host.back();
        click(R.id.activity_distribution_projaddress_field);
        MapGuideActivity guide = host.runUntilShown(MapGuideActivity.class);
        // MapGuideActivity gets the company's coordinates as double extras; both are compared
        // within 1e-6.
        assertEquals(117.2106, guide.getIntent().getDoubleExtra("companyLongitude", 0), 1e-6);
        assertEquals(39.0842, guide.getIntent().getDoubleExtra("companyLatitude", 0), 1e-6);
    }

    @Test
    public void finishedBillWithItsPhoto() throws Exception {
        orderTab();
        openOrder(0);
        click(R.id.activity_detail_order_project_dtb_find);
        waitScreen(DistributionsOfOrderActivity.class, "已签收");
        row(list(), 1);
        waitScreen(FinishedDistributionActivity.class, "陈师傅 13700000003");
        List<String> texts = host.texts();
        // The finished bill shows one volume with one decimal place and another with two.
        for (String s : new String[]{"PS" + day(-1) + "0001", "已签收", "10.0m³", "10.00m³", "津C70536", "陈师傅 13700000003", "天津市河西区友谊路1号"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        host.screenshot("following-finished-bill");
        find(host.current().getWindow().getDecorView(), android.widget.ScrollView.class).fullScroll(View.FOCUS_DOWN);
        host.run(100);
        host.screenshot("following-finished-bill-end");
        click(R.id.activity_distribution_bills_field);
        // The bill photo field opens the picture browser.
        host.runUntilShown(PictureBrowserActivity.class);
    }

    @Test
    public void driversMonthlySums() throws Exception {
        orderTab();
        openOrder(0);
        click(R.id.activity_detail_order_project_dtb_find);
        waitScreen(DistributionsOfOrderActivity.class, "已签收");
        click(R.id.common_sst_text);
        host.runUntilShown(DistributionStatisticsActivity.class);
        host.runUntil("the sums", () -> rows(list()) > 0, 10000);
        // a month's row: the delivered volume and its money
        assertTrue(rowText(list(), 0), rowText(list(), 0).matches("\\d{4}年\\d{1,2}月 运输方量 : [\\d.]+方 金额 : [\\d.]+元 "));
        host.screenshot("following-driver-sums");
    }

    /** The day so many days from today, as order and bill codes carry it. */
    static String day(int days) {
        // Adds the days to the local date; Calendar.add moves across month and year ends, and the
        // result is formatted as eight digits, yyyyMMdd.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }
}
