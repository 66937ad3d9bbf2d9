/*
 * Helpers that act as the user on the app's screens through an AppHost: walking view trees,
 * clicking list rows, waiting on lists and dialogs that fill asynchronously, and calling the test
 * server directly. Most steps end with host.run or host.runUntil so the app's requests and view
 * updates finish before the next step, with waits bounded by WAIT of app time. The company flow
 * chains search, openCompany, openCompanyLoggedIn and order. The form helpers choose, check,
 * pickProject and timeScreenTomorrow expect the matching screen or field to be current.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyProjectActivity;
import tj.proj.org.aprojectemployee.activitys.order.CreationTimeSelectActivity;
import tj.proj.org.aprojectemployee.model.Product;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.model.Region2;

/** The user's steps through the company and order screens, shared by the ordering tests. */
final class OrderingSteps {
    /** App time to wait for the stand-in (the host sleeps 2 ms of real time per 50 ms). */
    static final long WAIT = 120000;

    /**
     * Depth-first pre-order search for the first visible view matching p; a hidden view is not
     * returned, yet its children are still searched.
     */
    static View find(View v, Predicate<View> p) {
        if (v.getVisibility() == View.VISIBLE && p.test(v)) return v;
        // The instanceof guard ends the loop at once for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** The data rows of a list (no header, footer or load-more rows). */
    static int rows(ListView lv) {
        int n = 0;
        // Null and String items are not counted, so adapter items [String, Company, Company] give
        // 2.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            n += item != null && !(item instanceof String) ? 1 : 0;
        }
        return n;
    }

    static void clickRow(ListView lv, int i) {
        // Adapter positions include header views while i counts data rows, so i = 0 with one
        // header clicks position 1.
        int pos = i + lv.getHeaderViewsCount();
        // The row view is built fresh from the adapter rather than taken from the screen, and the
        // position doubles as the id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    static PullToRefreshListView searchList(AppHost host) {
        // Takes the pull-to-refresh list to be the first child of the dropdown menu container.
        return (PullToRefreshListView) ((ViewGroup) host.current().findViewById(R.id.dropdwon_menu_listview_container)).getChildAt(0);
    }

    static MainActivity toMain(AppHost host) {
        MainActivity main = host.toMain();
        // Gives the main screen 300 ms of app time to settle before anything is typed.
        host.run(300);
        return main;
    }

    /** Types the keyword in the home tab's search box, taps search and waits for the answer. */
    static CompanySearchActivity search(AppHost host, String keyword) {
        MainActivity main = toMain(host);
        host.type(R.id.index_fragment_keyword_input, keyword);
        main.findViewById(R.id.index_fragment_btn_search).performClick();
        CompanySearchActivity search = host.runUntilShown(CompanySearchActivity.class);
        // Ends on a loaded list with at least one data row or on the app's no-data text, so a
        // search without hits does not time out.
        host.runUntil("the list", () -> !searchList(host).isRefreshing() && rows(searchList(host).getRefreshableView()) > 0
                || host.texts().contains("小开没有发现数据！"), WAIT);
        return search;
    }

    /** Runs until the search list has answered again. */
    static void awaitList(AppHost host) {
        // The first short run lets a refresh start before the loop checks isRefreshing; the last
        // lets the rows draw.
        host.run(100);
        host.runUntil("the list", () -> !searchList(host).isRefreshing(), WAIT);
        host.run(100);
    }

    static CompanyDetailActivity openCompany(AppHost host, String keyword) {
        search(host, keyword);
        clickRow(searchList(host).getRefreshableView(), 0);
        CompanyDetailActivity detail = host.runUntilShown(CompanyDetailActivity.class);
        // Products arrive after the screen does, so this waits until any product's order button is
        // visible.
        host.runUntil("the products", () -> orderButton(host, null) != null, WAIT);
        return detail;
    }

    static View orderButton(AppHost host, String product) {
        // Buttons are matched by the Product in their tag; a null product matches any order
        // button.
        return find(host.current().getWindow().getDecorView(), v -> v.getId() == R.id.listview_product_order
                && (product == null || product.equals(((Product) v.getTag()).getProductName())));
    }

    /** Taps a product tab of the detail screen, then the product's order button. */
    static void order(AppHost host, String tab, String product) {
        ((View) AppHost.findText(host.current().findViewById(R.id.ly_tab_container), tab).getParent()).performClick();
        // Lets the tab's products show; if the product is absent orderButton returns null and the
        // click throws NullPointerException.
        host.run(200);
        orderButton(host, product).performClick();
    }

    static void login(AppHost host) {
        host.runUntilShown(UserLoginActivity.class);
        // The login screen must be current before AppHost.login acts on it.
        host.login("13800000000", "abc12345");
    }

    /** Opens the company logged out, logs in through its follow icon and comes back to it. */
    static CompanyDetailActivity openCompanyLoggedIn(AppHost host, String keyword) {
        CompanyDetailActivity detail = openCompany(host, keyword);
        // Tapping the follow icon while logged out leads to login, after which the app comes back
        // to this company.
        detail.findViewById(R.id.iv_company_attent).performClick();
        login(host);
        host.runUntilShown(CompanyDetailActivity.class);
        // Waits out the requests the detail screen sends once logged in.
        awaitRequests(host);
        return detail;
    }

    /** Picks a project on the project list opened in choose mode, and returns to the order form. */
    static void pickProject(AppHost host, String name, Class<? extends Activity> form) {
        host.runUntilShown(MyProjectActivity.class);
        ListView lv = ((PullToRefreshListView) host.current().findViewById(R.id.activity_project_listview)).getRefreshableView();
        // Waits for more than one data row before looking for the name.
        host.runUntil("the projects", () -> rows(lv) > 1, WAIT);
        // Only ProjectListItem rows give a name; other items map to null and never match.
        clickNamed(host, lv, p -> p instanceof ProjectListItem ? ((ProjectListItem) p).getName() : null, name);
        host.runUntilShown(form);
    }

    /** Runs until a dialog showing the label is open (its options may come from the stand-in first). */
    static Dialog awaitDialog(AppHost host, String label) {
        // Polled because the options may arrive from the server after the tap; the latest dialog
        // must be showing and hold the label.
        host.runUntil("a dialog with " + label, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.findText(d.getWindow().getDecorView(), label) != null;
        }, WAIT);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs until no waiting dialog is open any more. */
    static void awaitRequests(AppHost host) {
        host.run(100);
        // Also true when no dialog was ever shown.
        host.runUntil("the requests", () -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing(), WAIT);
    }

    /** Taps a field, then the labelled choice of the single-choice dialog it opens. */
    static void choose(AppHost host, Activity form, int field, String label) {
        // The label's parent row is clicked rather than the text itself, so the row's click
        // handler picks the option.
        form.findViewById(field).performClick();
        ((View) AppHost.findText(awaitDialog(host, label).getWindow().getDecorView(), label).getParent()).performClick();
        host.run(300);
    }

    /** Taps a field, checks the labelled box of the multiple-choice dialog it opens and confirms. */
    static void check(AppHost host, Activity form, int field, String label) {
        form.findViewById(field).performClick();
        // The label is the CheckBox's own text; it is checked directly, and the dialog's
        // btn_confirm then applies the choice.
        Dialog d = awaitDialog(host, label);
        ((CheckBox) AppHost.findText(d.getWindow().getDecorView(), label)).setChecked(true);
        d.findViewById(R.id.btn_confirm).performClick();
        host.run(100);
    }

    /** Taps the row of a list whose item has the name. */
    static void clickNamed(AppHost host, ListView lv, java.util.function.Function<Object, String> name, String wanted) {
        // Starts after the header views; if no item's name equals wanted, an AssertionError naming
        // it ends the test.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            if (wanted.equals(name.apply(lv.getAdapter().getItem(i)))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                host.run(100);
                return;
            }
        }
        throw new AssertionError("no row " + wanted);
    }

    /** Taps a row of the open dropdown menu of the search screen. */
    static void menuPick(AppHost host, String label) {
        // Every row of the dropdown is cast to Region2, so another item type fails the cast.
        clickNamed(host, host.current().findViewById(R.id.dropdwon_menu_item_listview), r -> ((Region2) r).getName(), label);
    }

    /** The production time screen showing tomorrow from 08:00 (a tap on that hour). */
    static CreationTimeSelectActivity timeScreenTomorrow(AppHost host) {
        CreationTimeSelectActivity time = host.runUntilShown(CreationTimeSelectActivity.class);
        ViewGroup dates = time.findViewById(R.id.date_picker_group);
        // Waits for the date strip to hold 10 children, then child 1 is taken as tomorrow.
        host.runUntil("the dates", () -> dates.getChildCount() == 10, WAIT);
        dates.getChildAt(1).performClick();
        ListView grid = time.findViewById(R.id.time_picker);
        // another day's grid has the whole day: 48 half-hour rows
        host.runUntil("tomorrow's hours", () -> grid.getAdapter().getCount() == 48, WAIT);
        // Row 8 of the hour indicator is the 08:00 hour; tapping it brings that part of the grid
        // into view.
        ListView hours = time.findViewById(R.id.time_picker_indicator);
        hours.performItemClick(hours.getAdapter().getView(8, null, hours), 8, 8);
        host.runUntil("the slots", () -> slot(time, 0, "08:00") != null, WAIT);
        return time;
    }

    /** The cell of a line (column) at a time in the production time grid. */
    static TextView slot(Activity time, int line, String hhmm) {
        // Cells are found by a tag of the form "line,hh:mm", e.g. "1,08:00" for column 1 at eight;
        // null if no visible cell has it.
        return (TextView) find(time.findViewById(R.id.time_picker), v -> (line + "," + hhmm).equals(v.getTag()));
    }

    /** Posts a form to the stand-in with the app's login token; returns the reply. */
    static JsonObject post(AppHost host, String path, String form) throws Exception {
        // The path is relative to the server's API base, e.g. Order/Create.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.apiBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        // The token comes from the application, so the call acts as whoever the app has logged in.
        c.setRequestProperty("Token", ((AProjectApplication) RuntimeEnvironment.getApplication()).getAuthToken());
        // setDoOutput makes the request a POST; the body is sent as given, so callers URL-encode
        // values themselves.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // For an error status getInputStream throws IOException, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Checks the fields of the newest order on the stand-in: key, value, key, value... */
    static void assertNewestOrder(AppHost host, String... fields) throws Exception {
        // Asks for page 1 with one item and treats it as the newest order.
        JsonObject order = post(host, "Order/GetMyOrders", "PageSize=1&PageNumber=1").getAsJsonArray("Data").get(0).getAsJsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            // Fields come in key, value pairs and every value is compared as a string, e.g.
            // "OrderType", "1", with the key as the failure message; a key absent from the order
            // makes get return null and throws.
            assertEquals(fields[i], fields[i + 1], order.get(fields[i]).getAsString());
        }
    }
}
