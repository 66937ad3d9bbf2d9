/*
 * Walks the supplier flow end to end through the running app: searching from the home tab, the
 * list's filters and paging, the company detail and introduction, following, and the order
 * screens. Each test starts its own AppHost, sometimes after setting location system properties
 * that the start reads, and the steps shared with other ordering tests come from OrderingSteps.
 * names reads supplier names straight from the search list's adapter, so the checks do not depend
 * on how rows are drawn. tearDown clears the location properties and stops the host. The
 * properties are JVM-wide, so a value left behind would reach later tests.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tj.proj.org.aprojectemployee.OrderingSteps.*;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyInfoActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.activitys.map.MapGuideActivity;
import tj.proj.org.aprojectemployee.activitys.map.ShowLocationInMapActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitOrderActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitPumperOrderActivity;
import tj.proj.org.aprojectemployee.database.CitysDBManager;
import tj.proj.org.aprojectemployee.database.impl.IFollowImpl;
import tj.proj.org.aprojectemployee.model.Supplier;

/** Find a supplier, its detail and introduction, from the home tab's search box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderingCompanyTest {
    private AppHost host;

    @After
    public void tearDown() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.cityCode");
        // host stays null if a test fails before AppHost.start, so stop is only called on a
        // started host.
        if (host != null) {
            host.stop();
        }
    }

    private List<String> names() {
        ListView lv = searchList(host).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            // getItemAtPosition counts header views, so the header count is added to reach the
            // i-th supplier.
            names.add(((Supplier) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).getName());
        }
        return names;
    }

    @Test
    public void searchFromTheHomeTab() throws Exception {
        // the device stands at the 津南 plant
        System.setProperty("location.latitude", "38.9891");
        System.setProperty("location.longitude", "117.3826");
        host = AppHost.start();
        CompanySearchActivity search = search(host, "搅拌站");
        assertEquals(List.of("津南混凝土搅拌站", "西青建材搅拌站"), names());
        List<String> texts = host.texts();
        // The distance label is the second text after a supplier's name in the screen's text
        // order.
        assertEquals("0m", texts.get(texts.indexOf("津南混凝土搅拌站") + 2));
        assertTrue(texts.get(texts.indexOf("西青建材搅拌站") + 2).endsWith("km"));

        host.type(R.id.activity_search_keyword_input, "水泥");
        search.findViewById(R.id.activity_search_btn_search).performClick();
        awaitList(host);
        // A keyword with no match leaves an empty list and the empty-data message instead of the
        // previous rows.
        assertEquals(List.of(), names());
        assertTrue(host.texts().contains("小开没有发现数据！"));
        host.screenshot("ordering-search-empty");

        View clear = search.findViewById(R.id.iv_keyword_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing the keyword runs the search again with no filter, bringing back all six seeded
        // suppliers.
        clear.performClick();
        awaitList(host);
        assertEquals(6, names().size());
        // a box left with text (older platforms drop its focus on search) is not marked as an error
        View keyword = search.findViewById(R.id.activity_search_keyword_input);
        host.type(R.id.activity_search_keyword_input, "西青");
        // The focus loss is called by hand so the check runs the same on every platform level.
        keyword.getOnFocusChangeListener().onFocusChange(keyword, false);
        // A ColorDrawable background is the normal state; the error marking would replace it.
        assertTrue(keyword.getBackground() instanceof ColorDrawable);

        // Row 1 is 西青建材搅拌站, the second supplier in the unfiltered list.
        clickRow(searchList(host).getRefreshableView(), 1);
        CompanyDetailActivity detail = host.runUntilShown(CompanyDetailActivity.class);
        assertEquals("西青建材搅拌站", ((TextView) detail.findViewById(R.id.tv_company_name)).getText().toString());
    }

    @Test
    public void companyDetailLoggedOutCallAndNavigate() throws Exception {
        host = AppHost.start();
        CompanyDetailActivity detail = openCompany(host, "津南");
        // The detail is filled in by a request, so the test waits for the contact name before
        // reading other texts.
        host.runUntil("the detail", () -> host.texts().contains("王经理"), WAIT);
        List<String> texts = host.texts();
        assertTrue(texts.containsAll(List.of("天津市津南区咸水沽镇建材路8号", "13900000001", "022-28500001",
                "商品混凝土", "预拌砂浆", "泵车", "C30", "390.0 m³")));
        host.screenshot("ordering-detail");

        // the app is installed with its permissions (targetSdk 22)
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.ly_company_contact_line_phone).performClick();
        // The confirm dialog must be accepted before any call intent is started; the number shown
        // is the landline, not the mobile.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打022-28500001?", ((TextView) dialog.findViewById(R.id.tv_sub_title)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.IntentForResult call = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals("tel:022-28500001", call.intent.getDataString());

        detail.findViewById(R.id.iv_company_locate).performClick();
        MapGuideActivity map = host.runUntilShown(MapGuideActivity.class);
        // The map screen gets the company's position as extras; 38.9891 is the first supplier's
        // latitude, the same one searchFromTheHomeTab uses.
        assertEquals(38.9891, map.getIntent().getDoubleExtra("companyLatitude", 0), 1e-9);
        assertTrue(host.texts().contains("津南混凝土搅拌站"));
        host.back();
        host.runUntilShown(CompanyDetailActivity.class);

        // ordering needs a login
        orderButton(host, "C30").performClick();
        host.runUntilShown(UserLoginActivity.class);
    }

    @Test
    public void companyIntroductionWithPictures() throws Exception {
        host = AppHost.start();
        CompanyDetailActivity detail = openCompany(host, "津南");
        detail.findViewById(R.id.ry_company_top).performClick();
        CompanyInfoActivity info = host.runUntilShown(CompanyInfoActivity.class);
        // Waiting for both the last picture caption and the distance makes sure both answers have
        // been rendered before the texts are compared.
        host.runUntil("the introduction", () -> host.texts().contains("搅拌站全景") && host.texts().contains("19.11km"), WAIT);
        assertTrue(host.texts().containsAll(List.of("公司介绍", "津南混凝土搅拌站", "企业简介", "中控室", "试验室")));
        host.screenshot("ordering-introduction");

        // find returns the first view with the right_img id, which opens the browser on the third
        // picture, index 2, captioned 试验室.
        find(info.getWindow().getDecorView(), v -> v.getId() == R.id.right_img).performClick();
        PictureBrowserActivity pictures = host.runUntilShown(PictureBrowserActivity.class);
        assertEquals(2, pictures.getIntent().getIntExtra("ImageIndex", -1));
        assertTrue(host.texts().contains("试验室"));
        host.back();
        host.runUntilShown(CompanyInfoActivity.class);

        info.findViewById(R.id.activity_company_detail_address).performClick();
        host.runUntilShown(ShowLocationInMapActivity.class);
        assertTrue(host.texts().contains("津南混凝土搅拌站"));
    }

    @Test
    public void filtersAndPagingReachTheRequest() throws Exception {
        // a fresh install: the region table is copied from the app's asset on first use
        new File(CitysDBManager.databaseDir, "ChinaProvinceCityZone.db").delete();
        System.setProperty("location.cityCode", "131");
        host = AppHost.start();
        toMain(host).findViewById(R.id.index_fragment_btn_search).performClick();
        CompanySearchActivity search = host.runUntilShown(CompanySearchActivity.class);
        // four suppliers a page, so that the six seeded ones take two pages
        Field pageSize = CommonActivity.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        // pageSize is private to CommonActivity, so it is set by reflection; it is set before the
        // first answer arrives, so every page from here holds four suppliers.
        pageSize.setInt(search, 4);
        // the located city (北京市) is the first filter: no supplier there
        host.runUntil("the first answer", () -> host.texts().contains("小开没有发现数据！"), WAIT);
        assertTrue(host.texts().contains("北京市"));

        search.findViewById(R.id.dropdwon_menu_city_tab).performClick();
        // Each back press climbs one level of the region menu, so two of them lead back up to the
        // province list.
        search.findViewById(R.id.dropdwon_menu_location_back).performClick();
        search.findViewById(R.id.dropdwon_menu_location_back).performClick();
        // 天津市 is picked twice, first as the province and then as the city, before the 津南区
        // district.
        menuPick(host, "天津市");
        menuPick(host, "天津市");
        menuPick(host, "津南区");
        awaitList(host);
        assertEquals(List.of("津南混凝土搅拌站"), names());

        search.findViewById(R.id.dropdwon_menu_city_tab).performClick();
        menuPick(host, "全部");
        awaitList(host);
        assertEquals(4, names().size());
        // the list is scrolled to its end: the next page is added
        PullToRefreshListView list = searchList(host);
        // A scroll that stops at the list's end asks for the next page, which is added below the
        // first four and not swapped in for them.
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.runUntil("the next page", () -> rows(list.getRefreshableView()) > 4, WAIT);
        // Six suppliers at four a page leave two for page two, in the same order the server gives.
        assertEquals(List.of("北辰商砼中心", "武清建材混凝土公司"), names().subList(4, 6));

        search.findViewById(R.id.dropdwon_menu_sort_tab).performClick();
        menuPick(host, "距离最近");
        awaitList(host);
        // Changing the sort starts again from the first page, so four rows come back, nearest
        // first.
        assertEquals(List.of("西青建材搅拌站", "北辰商砼中心", "东丽预拌砂浆厂", "津南混凝土搅拌站"), names());

        search.findViewById(R.id.dropdwon_menu_etp_tab).performClick();
        menuPick(host, "泵车租赁");
        awaitList(host);
        // Each filter keeps the others: the product filter still applies 天津市 and the distance
        // sort, as the tab texts confirm.
        assertEquals(List.of("滨海泵送服务有限公司"), names());
        assertTrue(host.texts().containsAll(List.of("天津市", "泵车租赁", "距离最近")));
    }

    @Test
    public void followStateToggles() throws Exception {
        host = AppHost.start();
        CompanyDetailActivity detail = openCompanyLoggedIn(host, "津南");
        View follow = detail.findViewById(R.id.iv_company_attent);
        assertFalse(follow.isSelected());
        follow.performClick();
        // Following needs a server answer before the view is selected, and the local follow table
        // records the supplier by id afterwards.
        host.runUntil("followed", follow::isSelected, WAIT);
        IFollowImpl table = new IFollowImpl(detail);
        assertEquals(List.of(1), table.getAll().stream().map(Supplier::getId).toList());

        // the logged-in detail comes with the follow state
        host.back();
        clickRow(searchList(host).getRefreshableView(), 0);
        CompanyDetailActivity again = host.runUntilShown(CompanyDetailActivity.class);
        // The reopened detail shows the follow state loaded for a logged-in user, not a flag held
        // by the earlier screen.
        host.runUntil("the follow state", () -> again.findViewById(R.id.iv_company_attent).isSelected(), WAIT);

        again.findViewById(R.id.iv_company_attent).performClick();
        host.runUntil("unfollowed", () -> !again.findViewById(R.id.iv_company_attent).isSelected(), WAIT);
        // Unfollowing removes the row from the local table as well, leaving it empty.
        assertEquals(0, table.getAll().size());
    }

    @Test
    public void productClassPicksTheOrderScreen() throws Exception {
        host = AppHost.start();
        openCompanyLoggedIn(host, "津南");
        // The product class chooses the form: concrete shows the construction group, mortar the
        // mortar type group, and a pump truck opens a separate screen.
        order(host, "商品混凝土", "C30");
        SubmitOrderActivity concrete = host.runUntilShown(SubmitOrderActivity.class);
        assertEquals(View.VISIBLE, concrete.findViewById(R.id.activity_submit_order_construction_group).getVisibility());
        assertEquals(View.GONE, concrete.findViewById(R.id.activity_submit_order_mortar_type_group).getVisibility());
        leaveOrder();

        order(host, "预拌砂浆", "M10");
        SubmitOrderActivity mortar = host.runUntilShown(SubmitOrderActivity.class);
        assertEquals(View.GONE, mortar.findViewById(R.id.activity_submit_order_construction_group).getVisibility());
        assertEquals(View.VISIBLE, mortar.findViewById(R.id.activity_submit_order_mortar_type_group).getVisibility());
        assertTrue(host.texts().contains("M10"));
        leaveOrder();

        order(host, "泵车", "37米泵车");
        host.runUntilShown(SubmitPumperOrderActivity.class);
        assertTrue(host.texts().containsAll(List.of("37米泵车", "津南混凝土搅拌站")));
    }

    private void leaveOrder() {
        // Leaving an unfinished order asks for confirmation; accepting the dialog leads back to
        // the detail, ready for the next order.
        host.back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        host.runUntilShown(CompanyDetailActivity.class);
    }
}
