/*
 * Drives the app under Robolectric from the home screen through company search, login, an order
 * form, its preview and its submission. It then checks what the form and preview showed, what the
 * order tab lists and what the test server stored as the newest order. Each test starts its own
 * AppHost and tearDown stops it, so the host field is the only state the helpers share. It must be
 * set before orderForm or submitPreviewAndOpenOrders runs. Validation is probed by tapping submit
 * on a partly filled form and reading the latest toast, so fields are filled one check at a time.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tj.proj.org.aprojectemployee.OrderingSteps.*;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.CreationTimeSelectActivity;
import tj.proj.org.aprojectemployee.activitys.order.DateTimePickerActivity;
import tj.proj.org.aprojectemployee.activitys.order.OrderDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitOrderActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitPumperOrderActivity;
import tj.proj.org.aprojectemployee.database.impl.IDictionaryImpl;

/** Concrete, mortar and pump orders placed from the app's start, previewed and submitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderingOrderTest {
    /**
     * Set at the start of each test and null until then, which tearDown tolerates when a test
     * fails before the host starts.
     */
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /** Tomorrow as the production time screen writes it, e.g. 2017-4-2. */
    private static String tomorrow() {
        LocalDate d = LocalDate.now().plusDays(1);
        // Month and day are not zero-padded, so 2 April 2017 gives 2017-4-2, while
        // LocalDate.toString gives 2017-04-02; the order tab and server checks use the padded form
        // instead.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    private void submitSays(Activity form, String toast) {
        form.findViewById(R.id.activity_submit_order_btn_submit).performClick();
        // Gives the click 100 ms of app time so the toast is raised before the latest one is read.
        host.run(100);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Logged in, on the company 津南, orders the product and waits for the form's option lists. */
    private <T extends Activity> T orderForm(String tab, String product, Class<T> form) {
        openCompanyLoggedIn(host, "津南");
        order(host, tab, product);
        // Waiting for requests after the form shows matters because the option dialogs used by
        // choose and check are filled from the server's replies.
        T screen = host.runUntilShown(form);
        awaitRequests(host);
        return screen;
    }

    /** Submits the preview, comes back to the company and finds the order in the order tab. */
    private List<String> submitPreviewAndOpenOrders(String productionTime) {
        // Expects the order preview to be current; its submit leads back to the company detail
        // screen with a success toast.
        host.current().findViewById(R.id.activity_detail_order_btn_submit).performClick();
        host.runUntilShown(CompanyDetailActivity.class);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Two back presses leave the company detail screen and then the search screen, ending on
        // MainActivity.
        host.back();
        host.back();
        MainActivity main = host.runUntilShown(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(1);
        host.runUntil("the order in the order tab", () -> host.texts().contains("生产时间:" + productionTime), WAIT);
        // Returns every visible text of the order tab, for the caller to look for its own order
        // in.
        return host.texts();
    }

    @Test
    public void concreteOrderWithProductionTime() throws Exception {
        host = AppHost.start();
        SubmitOrderActivity form = orderForm("商品混凝土", "C30", SubmitOrderActivity.class);
        // nothing is filled before a project is chosen
        submitSays(form, "请先选择工程");
        // Once the project is picked, its company text appears on the form, as the next line
        // checks.
        pickProject(host, "津南商业中心二期", SubmitOrderActivity.class);
        assertTrue(host.texts().contains("天津建工第三分公司"));
        host.type(R.id.activity_submit_order_construction, "3号楼基础");
        host.type(R.id.activity_submit_order_weight, "12.55");
        // Construction site and amount are accepted here, so the next field the form reports is
        // the unloading mode.
        submitSays(form, "卸料方式不能为空");
        check(host, form, R.id.activity_submit_order_unload_group, "泵送");
        choose(host, form, R.id.activity_submit_order_caving, "180±20");
        choose(host, form, R.id.activity_submit_order_car_span, "20分钟");
        host.type(R.id.activity_submit_order_mortar_field, "2");
        choose(host, form, R.id.activity_submit_order_mortar_strength, "M7.5");
        submitSays(form, "生产时间不能为空");

        // Opens the production time screen; timeScreenTomorrow selects tomorrow and the 08:00
        // hour, then column 0 at 08:00 is tapped and confirmed.
        form.findViewById(R.id.activity_submit_order_start_group).performClick();
        CreationTimeSelectActivity time = timeScreenTomorrow(host);
        slot(time, 0, "08:00").performClick();
        time.findViewById(R.id.activity_creation_time_selecte).performClick();
        host.runUntilShown(SubmitOrderActivity.class);
        // The typed 12.55 is expected back as 12.5, and the chosen time in tomorrow()'s unpadded
        // form.
        assertTrue(host.texts().containsAll(List.of("泵送", "180±20", "12.5", tomorrow() + " 08:00")));
        host.screenshot("ordering-concrete-form");

        form.findViewById(R.id.activity_submit_order_btn_submit).performClick();
        host.runUntilShown(OrderDetailActivity.class);
        assertTrue(host.texts().containsAll(List.of("3号楼基础", "C30", "12.5m³", "180±20 mm", "泵送", "20分钟", "2m³")));
        // The order tab writes the production time in LocalDate's padded form, unlike the form.
        assertTrue(submitPreviewAndOpenOrders(LocalDate.now().plusDays(1) + " 08:00").contains("3号楼基础"));
        // The server keeps ids for the dictionary choices and an ISO time with seconds; line L1
        // comes from column 0 of the time grid, the same column takenSlotsCannotBePicked blocks by
        // posting L1.
        assertNewestOrder(host, "OrderType", "1", "RankId", "103", "Number", "12.5", "ConstructionSite", "3号楼基础",
                "UnloadingModeIds", "1", "SlumpId", "3", "Period", "20", "ProductionLineCode", "L1", "MortarNumber", "2",
                "MortarRankId", "1", "MortarRank", "M7.5", "ProductionTime", LocalDate.now().plusDays(1) + "T08:00:00");
        // both fetched dictionaries are kept in the dictionary table
        IDictionaryImpl dictionary = new IDictionaryImpl(RuntimeEnvironment.getApplication());
        // Exactly three unloading modes must be stored.
        assertEquals(3, dictionary.queryByType("UnloadingMode").size());
        assertFalse(dictionary.queryByType("TimeSpan").isEmpty());
    }

    @Test
    public void mortarOrderWithDeliveryTime() throws Exception {
        host = AppHost.start();
        SubmitOrderActivity form = orderForm("预拌砂浆", "M10", SubmitOrderActivity.class);
        // Here the project field is tapped directly instead of an early submit opening the project
        // choice.
        form.findViewById(R.id.activity_submit_order_project_group).performClick();
        pickProject(host, "海河大桥引桥工程", SubmitOrderActivity.class);
        host.type(R.id.activity_submit_order_weight, "8");
        // The mortar form reports the mortar type as missing where the concrete form reported the
        // unloading mode.
        submitSays(form, "砂浆类型不能为空");
        choose(host, form, R.id.activity_submit_order_mortar_type_field, "抹灰砂浆");
        choose(host, form, R.id.activity_submit_order_open_time_field, "8小时");
        form.findViewById(R.id.activity_submit_order_start_time_field_for_sj).performClick();
        // The picker is confirmed without changes, so the delivery time is whatever it starts
        // with; it is read back from the field rather than computed.
        host.runUntilShown(DateTimePickerActivity.class).findViewById(R.id.btn_confirm).performClick();
        host.runUntilShown(SubmitOrderActivity.class);
        String delivery = ((TextView) form.findViewById(R.id.activity_submit_order_start_time_field_for_sj)).getText().toString();
        // the picker starts one day ahead
        assertTrue(delivery, delivery.startsWith(LocalDate.now().plusDays(1).toString()));

        form.findViewById(R.id.activity_submit_order_btn_submit).performClick();
        host.runUntilShown(OrderDetailActivity.class);
        // The typed 8 is expected as 8.0m³ in the preview.
        assertTrue(host.texts().containsAll(List.of("抹灰砂浆", "M10", "8.0m³", "8小时", delivery)));
        assertTrue(submitPreviewAndOpenOrders(delivery).contains("8.0m³"));
        // ProductionLineCode is empty because this order took no slot of the production time grid.
        assertNewestOrder(host, "OrderType", "2", "RankId", "106", "TypeId", "12", "Type", "抹灰砂浆",
                "OpeningHoursId", "2", "OpeningHours", "8小时", "ProductionLineCode", "");
    }

    @Test
    public void pumpOrder() throws Exception {
        host = AppHost.start();
        SubmitPumperOrderActivity form = orderForm("泵车", "37米泵车", SubmitPumperOrderActivity.class);
        form.findViewById(R.id.activity_submit_order_project_group).performClick();
        pickProject(host, "津南商业中心二期", SubmitPumperOrderActivity.class);
        choose(host, form, R.id.sbm_pumper_product_tv, "37米泵车");
        // With project and product set, the start time is the next field reported.
        submitSays(form, "启始时间不能为空");
        form.findViewById(R.id.sbm_pumper_start_tv).performClick();
        host.runUntilShown(DateTimePickerActivity.class).findViewById(R.id.btn_confirm).performClick();
        host.runUntilShown(SubmitPumperOrderActivity.class);
        String start = ((TextView) form.findViewById(R.id.sbm_pumper_start_tv)).getText().toString();
        ((Spinner) form.findViewById(R.id.sbm_pumper_way_sp)).setSelection(1);
        host.run(100);
        submitSays(form, "租期不能为空");
        host.type(R.id.sbm_pumper_number_et, "6");
        assertTrue(host.texts().containsAll(List.of("时间", "租期(小时)", "6")));
        host.screenshot("ordering-pump-form");

        form.findViewById(R.id.activity_submit_order_btn_submit).performClick();
        host.runUntilShown(OrderDetailActivity.class);
        // Six hours shows as 6.0小时, and the start time exactly as the field showed it.
        assertTrue(host.texts().containsAll(List.of("37米泵车", "6.0小时", start)));
        assertTrue(submitPreviewAndOpenOrders(start).contains("37米泵车"));
        // Period holds the chosen way's label text rather than an id.
        assertNewestOrder(host, "OrderType", "3", "RankId", "107", "Period", "时间", "Number", "6.0", "State", "30");
    }

    @Test
    public void requiredFieldsOfAConcreteOrder() throws Exception {
        host = AppHost.start();
        SubmitOrderActivity form = orderForm("商品混凝土", "C30", SubmitOrderActivity.class);
        // before a project, a tap into the amount opens the project choice
        form.findViewById(R.id.activity_submit_order_weight).requestFocus();
        pickProject(host, "津南商业中心二期", SubmitOrderActivity.class);
        // Each submit reports only the first field that fails, so they are filled one by one:
        // site, amount, a zero amount, unloading mode, slump, production time.
        submitSays(form, "施工部位不能为空");
        host.type(R.id.activity_submit_order_construction, "地下室");
        submitSays(form, "请输入方量");
        host.type(R.id.activity_submit_order_weight, "0");
        // A 0 passes the empty check but fails the greater-than-zero check.
        submitSays(form, "方量必须大于0");
        host.type(R.id.activity_submit_order_weight, "5");
        check(host, form, R.id.activity_submit_order_unload_group, "自卸");
        submitSays(form, "坍落度不能为空");
        choose(host, form, R.id.activity_submit_order_caving, "120±20");
        submitSays(form, "生产时间不能为空");
        // Failed checks keep the form open.
        assertTrue(host.current() instanceof SubmitOrderActivity);

        // the construction site was kept for auto-completion and is offered again
        host.type(R.id.activity_submit_order_construction, "地");
        AutoCompleteTextView site = form.findViewById(R.id.activity_submit_order_construction);
        // Suggestions arrive through a CursorAdapter that filters asynchronously, so the loop
        // waits for a non-zero count.
        host.runUntil("the offered sites", () -> site.getAdapter().getCount() > 0, WAIT);
        // convertToString turns the first row's cursor into the text the field would take on
        // selection.
        assertEquals("地下室", ((CursorAdapter) site.getAdapter()).convertToString((Cursor) site.getAdapter().getItem(0)));
    }

    @Test
    public void takenSlotsCannotBePicked() throws Exception {
        host = AppHost.start();
        // Logging in first gives the application the token that post sends with the order created
        // below; the production time is URL-encoded with %20 for the space.
        openCompanyLoggedIn(host, "津南");
        // another order of the same plant already holds line L1 at 08:00 tomorrow
        assertEquals(1, post(host, "Order/Create", "CompanyId=1&ProjectId=1&RankId=102&Number=10&OrderType=1"
                + "&ProductionLineCode=L1&ProductionTime=" + tomorrow() + "%2008:00").get("Stat").getAsInt());
        // orderForm is not used because the blocking order must be posted between login and the
        // form.
        order(host, "商品混凝土", "C30");
        SubmitOrderActivity form = host.runUntilShown(SubmitOrderActivity.class);
        awaitRequests(host);
        form.findViewById(R.id.activity_submit_order_project_group).performClick();
        pickProject(host, "海河大桥引桥工程", SubmitOrderActivity.class);
        form.findViewById(R.id.activity_submit_order_start_group).performClick();
        CreationTimeSelectActivity time = timeScreenTomorrow(host);
        // Only column 0 at 08:00 is disabled; the next half hour on that column and column 1 at
        // 08:00 stay open.
        assertFalse(slot(time, 0, "08:00").isEnabled());
        assertTrue(slot(time, 0, "08:30").isEnabled());
        assertTrue(slot(time, 1, "08:00").isEnabled());
        host.screenshot("ordering-taken-slot");

        // Column 1 at 08:00 still fills the form with the same time text as column 0 would.
        slot(time, 1, "08:00").performClick();
        time.findViewById(R.id.activity_creation_time_selecte).performClick();
        host.runUntilShown(SubmitOrderActivity.class);
        assertEquals(tomorrow() + " 08:00", ((TextView) form.findViewById(R.id.activity_submit_order_start)).getText().toString());
    }
}
