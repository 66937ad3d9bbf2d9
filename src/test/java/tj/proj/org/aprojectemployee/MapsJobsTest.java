/*
 * Drives the app end to end under Robolectric, with native graphics on a fixed phone-sized screen,
 * through its map and picture features: choosing and showing positions, route guidance, offline
 * map downloads, browsing pictures and cropping the avatar. Each test gets a fresh AppHost in
 * setUp, and tearDown stops it and clears the system properties that device() sets as the device's
 * fix and geocoded address. Helpers build on each other: tab and login reach MainActivity states,
 * go taps or clicks and then waits for the next screen and a text on it, and companyDetail and
 * bills walk to fixed records that several tests share. Touch helpers build MotionEvents by hand,
 * and frames keeps drawing the screen so scrolls and animations settle. MediaStoreProvider keeps a
 * static file list that both the test and the app reach through content URIs.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tj.proj.org.aprojectemployee.AppHost.findText;
import static tj.proj.org.aprojectemployee.AppHost.texts;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.map.offline.*;
import com.baidu.mapapi.model.LatLng;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import tj.proj.org.aprojectemployee.activitys.*;
import tj.proj.org.aprojectemployee.activitys.company.*;
import tj.proj.org.aprojectemployee.activitys.distribution.*;
import tj.proj.org.aprojectemployee.activitys.image.*;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.activitys.map.*;
import tj.proj.org.aprojectemployee.activitys.mine.*;
import tj.proj.org.aprojectemployee.activitys.order.OrderDetailActivity;
import tj.proj.org.aprojectemployee.services.AutoLocationService;

/** From the app's start: pick and show a position, navigate, offline maps, browse pictures, crop the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapsJobsTest {
    /**
     * Replaced in every setUp; every helper moves the clock, navigates and reads screens through
     * it.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // Started before each test so no screen or session state carries over from an earlier
        // test.
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        // The location properties are JVM-wide, so clearing them here keeps one test's position
        // from reaching the next; offlineMaps, for one, never sets them.
        host.stop();
        for (String key : new String[]{"location.latitude", "location.longitude", "location.address"}) {
            System.clearProperty(key);
        }
    }

    /** The device's position, and the address the geocoder has for it. */
    static void device(String latitude, String longitude, String address) {
        // Values are given as text but read back as numbers: pickPosition passes "117.2100" and
        // later expects 117.21 in targetLatLng.
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.address", address);
    }

    /**
     * Tab indexes as the tests use them: 0 lists suppliers, 1 lists orders, 3 is the Mine list;
     * the 300 ms run lets the page's fragment load.
     */
    MainActivity tab(int n) {
        MainActivity main = host.toMain();
        ((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(n);
        host.run(300);
        return main;
    }

    void login() {
        // Waits for the phone number as the Mine tab shows it, first three and last four digits
        // kept, which only appears once the session is in place.
        login("13800000000");
        waitFor("138****0000");
    }

    void login(String phone) {
        // The first row of the Mine list opens the login screen while signed out; this overload
        // returns as soon as MainActivity is current again and leaves waiting for data to the
        // caller.
        tab(3);
        ListView list = host.current().findViewById(R.id.mine_fragment_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.runUntilShown(UserLoginActivity.class);
        host.login(phone, "abc12345");
        host.runUntilShown(MainActivity.class);
    }

    View screen() {
        // Read afresh on each call because the current activity changes as screens open and close.
        return host.current().getWindow().getDecorView();
    }

    void waitFor(String text) {
        // The condition calls screen() on every poll, so it follows a screen that opens during the
        // wait; it gives up after 10 s of host time.
        host.runUntil(text, () -> findText(screen(), text) != null, 10000);
    }

    /** Taps the text as a finger would: its list row, or the nearest clickable view holding it. */
    static void tap(View root, String text) {
        // Walks up from the view holding the text; at each level the list check comes before the
        // clickable check, so a clickable row inside a list still goes through the list's item
        // listener.
        View v = findText(root, text);
        assertNotNull("no " + text, v);
        // Stops when the parent is no longer a View, that is, at the top of the hierarchy, and
        // then fails.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                // Position and id come from the list itself, so the item listener gets the same
                // arguments a real tap on that row would give it.
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        fail("cannot tap " + text);
    }

    /** The row (the parent) of the text. */
    static View row(Activity screen, String text) {
        // Expects the text to be on screen; if not, this throws a NullPointerException rather than
        // a failed assertion.
        return (View) findText(screen.getWindow().getDecorView(), text).getParent();
    }

    static <T> T field(Object o, String name) {
        // Reads a private field by name; the generic result is cast to whatever type the caller
        // assigns it to.
        return ReflectionHelpers.getField(o, name);
    }

    static String str(Object o, String name) {
        // The cast to Object makes String.valueOf take the Object overload, so a null field prints
        // "null" and an inferred char[] overload is never chosen.
        return String.valueOf((Object) field(o, name));
    }

    static List<?> markers(View mapView) {
        // Counts what the map has placed on itself by reading the list held in its overlays field.
        return field(((MapView) mapView).getMap(), "overlays");
    }

    Dialog dialog() {
        // The 100 ms run lets a dialog that was just asked for reach the screen before the latest
        // one is fetched.
        host.run(100);
        return ShadowDialog.getLatestDialog();
    }

    void backTo(Class<? extends Activity> screen) {
        // Presses back until a screen of that class is current, so the class must be somewhere on
        // the back stack.
        while (!screen.isInstance(host.current())) {
            host.back();
        }
    }

    /** Taps the text (or clicks the view of that id), then waits for the screen and a text on it. */
    <T extends Activity> T go(Object what, Class<T> screen, String shown) {
        // The target is either text to tap or an Integer view id to click; any other type fails
        // the cast.
        if (what instanceof String) tap(screen(), (String) what);
        else host.click((Integer) what);
        // Waiting for the text as well as the screen matters because a screen shows before its
        // data arrives.
        T next = host.runUntilShown(screen);
        waitFor(shown);
        return next;
    }

    /** Home tab, the first supplier. */
    void companyDetail() {
        // The supplier list fills asynchronously, so its first entry is awaited before it is
        // tapped.
        tab(0);
        waitFor("津南混凝土搅拌站");
        go("津南混凝土搅拌站", CompanyDetailActivity.class, "王经理");
    }

    /** Orders tab, the first demo order, its delivery bills. */
    void bills() {
        tab(1);
        waitFor("3号墩柱");
        // The expected order number is built from FollowingJobsTest.day(-1), so the first order
        // carries the previous day's date followed by 0001.
        go("3号墩柱", OrderDetailActivity.class, "DD" + FollowingJobsTest.day(-1) + "0001");
        go("查看配送", DistributionsOfOrderActivity.class, "配送中");
    }

    @Test
    public void pickPosition() throws Exception {
        // The device position differs from the project's saved position, so each assertion shows
        // which of the two the map started from.
        device("39.1256", "117.2100", "天津市和平区南京路100号");
        login();
        go("我的项目", MyProjectActivity.class, "海河大桥引桥工程");
        // a project: the map starts at its position; the user moves the map and saves
        go("海河大桥引桥工程", ProjectDetailActivity.class, "13900000001 王经理");
        host.click(R.id.activity_delProject_marking);
        GetLocationActivity pick = host.runUntilShown(GetLocationActivity.class);
        // The existing project opens at its stored position, not at the device's fix set above.
        assertEquals("39.0842,117.2106", str(pick, "targetLatLng"));
        ((MapView) pick.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.09, 117.2)));
        go(R.id.btn_saveLocation, ProjectDetailActivity.class, "已标注");
        host.click(R.id.activity_delProject_btn_save);
        host.runUntilShown(MyProjectActivity.class);
        // a new project: the map starts where the device is; the address comes from the geocoder
        host.click(R.id.activity_project_btn_new);
        host.runUntilShown(NewProjectActivity.class);
        host.click(R.id.activity_newProject_marking);
        GetLocationActivity pick2 = host.runUntilShown(GetLocationActivity.class);
        // targetLatLng stays null until the location fix arrives, so it is polled instead of read
        // once.
        host.runUntil("the device's position", () -> field(pick2, "targetLatLng") != null, 5000);
        assertEquals("39.1256,117.21", str(pick2, "targetLatLng"));
        assertEquals(Arrays.asList("返回", "工程位置标注", "保存位置"), host.texts());
        host.screenshot("maps-pick");
        go(R.id.btn_saveLocation, NewProjectActivity.class, "天津市和平区南京路100号");
        waitFor("已标注");
        // an order's project: only shown, at the position saved above
        host.back();
        // Going back from the unsaved new project brings up a dialog, which is confirmed here so
        // the test can leave that screen.
        tap(dialog().getWindow().getDecorView(), "确定");
        backTo(MainActivity.class);
        bills();
        backTo(OrderDetailActivity.class);
        // Opened from an order, the project is the same one whose position was moved and saved in
        // the first part.
        go(R.id.activity_detail_order_project_group, ProjectDetailActivity.class, "13900000001 王经理");
        host.click(R.id.activity_delProject_marking);
        GetLocationActivity view = host.runUntilShown(GetLocationActivity.class);
        assertEquals("39.09,117.2", str(view, "targetLatLng"));
        // In show-only mode the save button and the centre pin are hidden, and the position is
        // drawn as one overlay marker instead.
        assertEquals(View.GONE, view.findViewById(R.id.btn_saveLocation).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.bmapMarker).getVisibility());
        assertEquals(1, markers(view.findViewById(R.id.bmapView)).size());
    }

    @Test
    public void showPosition() throws Exception {
        device("38.9891", "117.3826", "天津市津南区咸水沽镇建材路8号");
        login();
        companyDetail();
        go(R.id.ry_company_top, CompanyInfoActivity.class, "中控室");
        // The address shown matches what device() set, which is also the supplier's address in
        // this test.
        go(R.id.activity_company_detail_address, ShowLocationInMapActivity.class, "天津市津南区咸水沽镇建材路8号");
        assertEquals(Arrays.asList("返回", "公司地址", "津南混凝土搅拌站", "天津市津南区咸水沽镇建材路8号"), host.texts());
        host.screenshot("maps-show-company");
        // a delivery on the road: the screen asks Distribution/State and moves the marker there
        backTo(MainActivity.class);
        bills();
        go("配送中", DistributionDetailActivity.class, "杨师傅 13700000004");
        // Sets the server's position for bill 2 before the button is pressed; the billId assertion
        // below ties the map to that same bill.
        host.server.setDeliveryPosition(2, 39.1, 117.25);
        host.click(R.id.distribution_btn_next_step);
        ShowLocationInMapActivity track = host.runUntilShown(ShowLocationInMapActivity.class);
        assertEquals("2", track.getIntent().getStringExtra("billId"));
        // The map screen prints the position with six decimals, so 39.1 shows as 39.100000.
        waitFor("39.100000,117.250000");
        assertEquals(Arrays.asList("返回", "位置追踪", "杨师傅", "39.100000,117.250000"), host.texts());
        // The marker options hold the position returned by the server, not the device's fix.
        assertEquals("39.1,117.25", str(field(track, "markerOptions"), "position"));
        assertEquals(1, markers(track.findViewById(R.id.activity_show_location_mapView)).size());
        host.screenshot("maps-show-delivery");
    }

    /** The driver's own open bill: 当前位置 opens the map at the device's fix; the next fix moves both. */
    @Test
    public void currentPositionFollowsTheDevice() throws Exception {
        device("39.1402", "117.0121", "天津市西青区杨柳青镇柳口路18号");
        // Signs in as the driver whose name and number the bill shows, so that bill counts as the
        // driver's own open one.
        login("13700000002");
        tab(1);
        waitFor("仓库地坪");
        go("仓库地坪", OrderDetailActivity.class, "西青物流园仓库");
        go("查看配送", DistributionsOfOrderActivity.class, "配送中");
        DistributionDetailActivity bill = go("配送中", DistributionDetailActivity.class, "李师傅 13700000002");
        TextView current = bill.findViewById(R.id.activity_distribution_current_location_field);
        // The bill's current-location row shows the geocoded address of the device fix set above.
        assertEquals("天津市西青区杨柳青镇柳口路18号", current.getText().toString());
        ShowLocationInMapActivity map = go(R.id.activity_distribution_current_location_field,
                ShowLocationInMapActivity.class, "天津市西青区杨柳青镇柳口路18号");
        assertEquals("39.1402,117.0121", str(field(map, "markerOptions"), "position"));
        // the device moves; the service's next fix (stop, start: at once) moves the map and the bill's row
        device("39.1256", "117.21", "天津市和平区南京路100号");
        Intent location = new Intent(map, AutoLocationService.class);
        // Stop then start makes the service take a new fix at once; the copied Intent keeps the
        // second action from overwriting the first.
        map.startService(location.setAction("intent_action_stop_location"));
        map.startService(new Intent(location).setAction("intent_action_start_location"));
        waitFor("天津市和平区南京路100号");
        assertEquals("39.1256,117.21", str(field(map, "markerOptions"), "position"));
        assertEquals(1, markers(map.findViewById(R.id.activity_show_location_mapView)).size());
        host.screenshot("maps-current-position");
        host.back();
        host.runUntilShown(DistributionDetailActivity.class);
        // The TextView reference was taken before the map opened and still belongs to the bill
        // screen, which received the update while it was behind the map.
        assertEquals("天津市和平区南京路100号", current.getText().toString());
    }

    @Test
    public void navigate() throws Exception {
        login();
        companyDetail();
        // No device position is set in this part; the destination comes from the supplier's
        // record.
        MapGuideActivity guide = go(R.id.tv_company_address, MapGuideActivity.class, "导航");
        assertEquals(Arrays.asList("返回", "路线导航", "津南混凝土搅拌站", "38.989100,117.382600", "导航"), host.texts());
        assertEquals("38.9891,117.3826", str(guide, "destination"));
        host.screenshot("maps-guide");
        // the tips come first; "不再提醒" keeps them away and plans the route
        host.click(R.id.baidumap_popview_navigation);
        Dialog tips = dialog();
        assertEquals("导航路线是小车为标准，没有考虑大型车辆部分区域限时限行。行驶过程请注意", texts(tips.getWindow().getDecorView()).get(0));
        tap(tips.getWindow().getDecorView(), "不再提醒");
        // Right after the tap the tips dialog is still showing; it only goes away once the guide
        // screen is up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the route from the device's position: the guide screen, back ends the guidance
        BNDemoGuideActivity guiding = host.runUntilShown(BNDemoGuideActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("39.0851", str(field(guiding, "routePlanNode"), "latitude"));
        // Five seconds of host time let the guidance screen draw its route before the screenshot.
        host.run(5000);
        host.screenshot("maps-guiding");
        host.back();
        assertEquals("结束导航", host.toast("the end of guidance"));
        assertTrue(guiding.isFinishing());
        host.runUntilShown(MapGuideActivity.class);
        // from a delivery bill to its project, standing at the project: no route
        backTo(MainActivity.class);
        // The device now stands exactly at the project's position, which is the destination below,
        // so there is no route to plan.
        device("39.0842", "117.2106", "天津市河西区友谊路1号");
        bills();
        go("配送中", DistributionDetailActivity.class, "杨师傅 13700000004");
        guide = go(R.id.activity_distribution_projaddress_field, MapGuideActivity.class, "海河大桥引桥工程");
        assertEquals("39.0842,117.2106", str(guide, "destination"));
        // The earlier choice to hide the tips still holds on this new MapGuideActivity instance.
        host.click(R.id.baidumap_popview_navigation); // no tips now: straight to the route
        assertEquals("路线规划失败", host.toast("the route"));
        // After the failed plan the navigation button stays disabled.
        assertFalse(guide.findViewById(R.id.baidumap_popview_navigation).isEnabled());
    }

    @Test
    public void offlineMaps() throws Exception {
        // Reached without logging in: the Mine tab lists 离线地图 while signed out.
        tab(3);
        DownLoadMapActivity maps = go("离线地图", DownLoadMapActivity.class, "河北省");
        assertEquals(Arrays.asList("返回", "离线地图", "搜索", "城市列表", "下载管理", "北京市", "60.0M", "下载",
                "天津市", "40.0M", "下载", "河北省", "35.0M"), host.texts());
        host.screenshot("maps-offline");
        ((ExpandableListView) maps.findViewById(R.id.lv_citiys)).expandGroup(2);
        waitFor("唐山市");
        // download: the downloaded maps come up with the city
        row(maps, "天津市").findViewById(R.id.listview_map_dl_download_text).performClick();
        host.run(200);
        assertTrue(((RadioButton) maps.findViewById(R.id.radio2)).isChecked());
        assertEquals(Arrays.asList("天津市", "最新", "0%"), texts(row(maps, "天津市")));
        // pause stops it
        row(maps, "天津市").findViewById(R.id.display).performClick();
        host.run(1000);
        // City id 2 is the id the later removal toast names for 天津市; after the pause its update
        // info reports status 3.
        assertEquals(3, new MKOfflineMap().getUpdateInfo(2).status);
        assertEquals(Arrays.asList("天津市", "最新", "0%"), texts(row(maps, "天津市")));
        // the search screen, joined at "搜索": a city by name, started, comes to 100%
        OfflineMapDownLoadActivity search = go("搜索", OfflineMapDownLoadActivity.class, "河北省(3)   --35.0M");
        ((EditText) search.findViewById(R.id.city)).setText("唐山");
        tap(screen(), "搜索");
        // The search result shows the city id, 5 for 唐山市, which the start toast repeats.
        waitFor("5");
        tap(screen(), "开始");
        assertEquals("开始下载离线地图. cityid: 5", host.toast("the start"));
        waitFor("唐山市 : 10%");
        waitFor("唐山市 : 100%");
        assertEquals(Arrays.asList("唐山市", "最新", "100%", "查看", "删除"), texts(row(search, "唐山市")));
        assertTrue(row(search, "唐山市").findViewById(R.id.display).isEnabled());
        host.screenshot("maps-offline-search");
        // 天津市 deleted here
        ((EditText) search.findViewById(R.id.city)).setText("天津");
        tap(screen(), "搜索");
        tap(screen(), "删除");
        assertEquals("删除离线地图. cityid: 2", host.toast("the removal"));
        // After removal the offline map has no update info for that city at all.
        assertNull(new MKOfflineMap().getUpdateInfo(2));
        // back in 下载管理: 唐山市 done, 天津市 gone; deleted there after asking
        host.back();
        host.runUntilShown(DownLoadMapActivity.class);
        waitFor("唐山市");
        assertEquals(Arrays.asList("唐山市", "最新", "100%"), texts(row(maps, "唐山市")));
        assertNull(findText(screen(), "天津市"));
        host.screenshot("maps-offline-done");
        // Removing from 下载管理 asks first, unlike removing from the search screen.
        row(maps, "唐山市").findViewById(R.id.remove).performClick();
        Dialog ask = dialog();
        assertEquals(Arrays.asList("确定删除 \"唐山市\" 离线地图吗?", "取消", "确定"), texts(ask.getWindow().getDecorView()));
        tap(ask.getWindow().getDecorView(), "确定");
        // This message shows once the download list is empty.
        waitFor("您还没有下载离线地图包哦！");
        assertNull(new MKOfflineMap().getUpdateInfo(5));
    }

    static void touch(View v, int action, float x, float y, long down) {
        // Every event in a gesture shares the same down time so the view treats them as one
        // gesture; the event is recycled once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs the app while the screen draws its frames, so that scrolls come to their end. */
    void frames(long ms) {
        // Drawing the decor view every 50 ms is what drives computeScroll, so pager scrolls
        // advance; ms rounds up to a multiple of 50.
        Bitmap b = Bitmap.createBitmap(screen().getWidth(), screen().getHeight(), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < ms; t += 50) {
            host.run(50);
            screen().draw(new Canvas(b));
        }
    }

    /** A finger drawn across the view from x1 to x2. */
    void swipe(View v, float x1, float x2) {
        // y stays at 640 px, mid-height on a 640dp xhdpi screen of 1280 px; from 100 to 600, the
        // ten moves land at 150, 200 and so on up to 600, 16 ms apart.
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x1, 640, down);
        for (int i = 1; i <= 10; i++) {
            host.run(16);
            touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, 640, down);
        }
        touch(v, MotionEvent.ACTION_UP, x2, 640, down);
        frames(1000);
    }

    /**
     * Index 0 (MSCALE_X) gives the horizontal scale, index 2 (MTRANS_X) the horizontal offset.
     */
    static float matrix(View image, int index) {
        float[] values = new float[9];
        ((ImageView) image).getImageMatrix().getValues(values);
        return values[index];
    }

    /** The page, the arrows shown beside it and the description. */
    static String position(Activity pictures) {
        // For example, "<1>[中控室]" means both arrows shown on page 1; the last page drops ">", and
        // a single page with no description reads "0[]".
        return (pictures.findViewById(R.id.icon_priv).getVisibility() == View.VISIBLE ? "<" : "")
                + ((ViewPager) pictures.findViewById(R.id.pic_view_pager)).getCurrentItem()
                + (pictures.findViewById(R.id.icon_next).getVisibility() == View.VISIBLE ? ">" : "")
                + texts(pictures.findViewById(R.id.pic_discrition));
    }

    static Drawable page(Activity pictures, int n) {
        // Pager pages are tagged with their index; the drawable stays null until the picture has
        // loaded.
        return ((ImageView) pictures.findViewById(R.id.pic_view_pager).findViewWithTag(n)).getDrawable();
    }

    @Test
    public void browsePictures() throws Exception {
        login();
        companyDetail();
        go(R.id.ry_company_top, CompanyInfoActivity.class, "中控室");
        // Opens the browser at index 1, so both arrows show.
        host.click(R.id.left_img); // the second of the introduction's three pictures
        PictureBrowserActivity pictures = host.runUntilShown(PictureBrowserActivity.class);
        host.runUntil("the picture", () -> page(pictures, 1) != null, 10000);
        assertEquals("<1>[中控室]", position(pictures));
        // The title bar starts hidden; a tap on a picture shows it.
        assertEquals(View.GONE, pictures.findViewById(R.id.titleBar).getVisibility());
        host.screenshot("maps-pictures");
        host.click(R.id.icon_next);
        frames(500);
        assertEquals("<2[试验室]", position(pictures));
        ViewPager pager = pictures.findViewById(R.id.pic_view_pager);
        // A swipe left to right goes back one page, from 2 to 1.
        swipe(pager, 100, 600);
        assertEquals("<1>[中控室]", position(pictures));
        // a double tap zooms; a swipe then moves the picture to its edge, and the next swipe turns the page
        View image = pager.findViewWithTag(1);
        float fitted = matrix(image, Matrix.MSCALE_X);
        // Two down-up pairs 50 ms apart make a double tap at the middle of the screen.
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(image, MotionEvent.ACTION_DOWN, 360, 640, down);
            touch(image, MotionEvent.ACTION_UP, 360, 640, down);
            host.run(50);
        }
        host.run(500);
        // A double tap zooms to twice the fitted scale.
        assertEquals(2 * fitted, matrix(image, Matrix.MSCALE_X), 0.01f);
        float left = matrix(image, Matrix.MTRANS_X);
        // While zoomed, the first swipe pans the picture, lowering its offset, and the page stays;
        // only the second swipe turns it.
        swipe(pager, 600, 100);
        assertEquals("<1>[中控室]", position(pictures));
        assertTrue(matrix(image, Matrix.MTRANS_X) < left);
        host.screenshot("maps-pictures-zoomed");
        swipe(pager, 600, 100);
        assertEquals("<2[试验室]", position(pictures));
        pager.findViewWithTag(2).performClick(); // a tap shows the title bar
        assertEquals(Arrays.asList("返回", "图片浏览", "试验室"), host.texts());
        // a signed delivery bill: its one picture
        backTo(MainActivity.class);
        bills();
        go("已签收", FinishedDistributionActivity.class, "陈师傅 13700000003");
        host.click(R.id.activity_distribution_bills_field);
        PictureBrowserActivity sign = host.runUntilShown(PictureBrowserActivity.class);
        host.runUntil("the picture", () -> page(sign, 0) != null, 10000);
        // A signed bill has one picture, so neither arrow shows and there is no description.
        assertEquals("0[]", position(sign));
    }

    /** A picture as a camera or a gallery holds it: a JPEG of the given size and colour. */
    static File picture(String path, int w, int h, int color) throws Exception {
        // The file is filled with one colour, so its size and colour are all that matter; quality
        // 90 JPEG.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(path);
        // Creates the parent folders, so a path under a new cache subfolder works.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static String size(String path) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read, so width and height come back without decoding pixels.
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        return o.outWidth + "x" + o.outHeight;
    }

    /** The device's media store, as the camera and the gallery use it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test and the provider instance Robolectric creates share it; entries last
         * for the whole JVM.
         */
        static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            // Ids are 1-based: the first file added gets id 1, which fileOf turns back into index
            // 0.
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        static File fileOf(Uri uri) {
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override public boolean onCreate() { return true; }

        /**
         * Registers the path given as arg and hands back its new content URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.Images.Media.DATA});
            // One row whose DATA column holds the real file path, for code that resolves a URI to
            // a path.
            c.addRow(new Object[]{uri.getLastPathSegment(), fileOf(uri).getAbsolutePath()});
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the registered file with the mode the caller asked for, so the camera side and
            // the crop screen read and write the same file.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Inserts, deletes and updates are ignored; only call and add register files.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    void avatarMenu(String item) {
        host.click(R.id.activity_setting_user_icon);
        Dialog menu = dialog();
        // The same four choices are checked each time the menu is opened.
        assertEquals(Arrays.asList("拍照", "本地相册", "查看大图", "取消"), texts(menu.getWindow().getDecorView()));
        tap(menu.getWindow().getDecorView(), item);
    }

    /** Confirms the crop box (1:1, as the avatar screen asks) and gives the file handed back. */
    String cropAndSave() {
        PictureCropAcitvity crop = host.runUntilShown(PictureCropAcitvity.class);
        // The crop box exists only after the picture has loaded.
        host.runUntil("the crop box", () -> field(crop, "highlight") != null, 10000);
        android.graphics.Rect box = ((CropHighlightView) field(crop, "highlight")).getCropRect();
        assertEquals(box.width(), box.height());
        host.click(R.id.common_back_index_icon);
        // The result is read from the shadow, where the crop screen left it when the back icon was
        // pressed.
        String path = shadowOf(crop).getResultIntent().getStringExtra("CROP_IMAGE_PATH");
        host.runUntilShown(AccountSettingActivity.class);
        return path;
    }

    @Test
    public void cropPicture() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        login();
        tap(screen(), "演示用户");
        AccountSettingActivity account = host.runUntilShown(AccountSettingActivity.class);
        // the camera (outside the app: its intent is taken before the host sees it) writes where it was asked
        avatarMenu("拍照");
        // The camera request is taken from the shadow instead of being handled, so the test writes
        // the photo itself.
        ShadowActivity.IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo to the file behind the URI the app passed as EXTRA_OUTPUT, as a camera
        // app would.
        picture(MediaStoreProvider.fileOf(output).getPath(), 1200, 900, 0xFF3366CC);
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
        frames(300);
        host.screenshot("maps-crop");
        String path = cropAndSave();
        // 1200x900 read at 400x300 (half the screen a side): a 240 px square
        assertEquals(path, field(account, "avatarPath"));
        assertEquals("240x240", size(path));
        host.screenshot("maps-crop-avatar");
        avatarMenu("查看大图");
        PictureBrowserActivity big = host.runUntilShown(PictureBrowserActivity.class);
        // The browser must show the cropped file, which is 240 px wide, not the 1200 px original.
        host.runUntil("the cropped picture", () -> page(big, 0) instanceof BitmapDrawable
                && ((BitmapDrawable) page(big, 0)).getBitmap().getWidth() == 240, 10000);
        host.back();
        // the gallery: a picture in the media store
        Uri picked = MediaStoreProvider.add(picture(account.getCacheDir() + "/gallery/IMG_2.jpg", 600, 1000, 0xFFFF8800));
        avatarMenu("本地相册");
        ShadowActivity.IntentForResult gallery = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(account).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop screen gets the picked URI unchanged, as its data.
        assertEquals(picked, host.runUntilShown(PictureCropAcitvity.class).getIntent().getData());
        assertEquals("160x160", size(cropAndSave())); // 600x1000 read at 200x333
        // saved: the avatar goes up to the server and comes back on the Mine tab
        host.click(R.id.activity_setting_btn_save);
        host.runUntilShown(MainActivity.class);
        String url = ((AProjectApplication) account.getApplication()).getCurrentUser().getAvatarUrl();
        // The saved avatar's URL comes from the test server, under its img/avatar- path.
        assertTrue(url, url.startsWith(host.server.apiBaseUrl() + "img/avatar-"));
        host.run(1000);
        host.screenshot("maps-crop-mine");
    }
}
