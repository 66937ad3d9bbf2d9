/*
 * Shared steps for the account tests, all acting on whatever activity is on top of the host's
 * stack. Each test gets a fresh AppHost before it runs and stops it afterwards. Navigation runs
 * from start (Main, its ads settled, a tab chosen) to taps on the Mine tab's list. Every action is
 * followed by host.run or runUntil so the main looper and the app's background work can move on.
 * settle waits on the app's executor, the AsyncTask serial queue and any HttpUtils thread, while
 * post calls the host's server directly with the app's current token.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.*;

import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.net.*;
import java.nio.charset.*;
import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.login.*;

/** What a user does on the account screens, for the account tests (issues 5, 10, 12). */
abstract class AccountSteps {
    /**
     * Replaced for every test by startApp and stopped by stopApp, so no app state crosses tests
     * through it.
     */
    AppHost host;

    @Before
    public void startApp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stopApp() {
        host.stop();
    }

    static AProjectApplication app() {
        return (AProjectApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The tab is the Main ViewPager's page index; loggedIn passes 3 for the Mine tab.
     */
    MainActivity start(int tab) {
        MainActivity main = host.toMain();
        settle(); // the home tab's ads replace its page when they come
        tab(tab);
        return main;
    }

    void tab(int index) {
        ((ViewPager) host.current().findViewById(R.id.fragment_container)).setCurrentItem(index);
        // 300 ms of looper time, which is six host steps, for the page change and the new page's
        // work.
        host.run(300);
    }

    /** From the start to the Mine tab, logged in as the demo user. */
    MainActivity loggedIn() {
        // Row 0 of the Mine list is the header, which for a logged-out user opens the login
        // screen.
        MainActivity main = start(3);
        mineRow(0);
        host.runUntilShown(UserLoginActivity.class);
        host.login("13800000000", "abc12345");
        // Login finishes back onto the same MainActivity instance, so the main taken before login
        // is still the one on screen.
        host.runUntilShown(MainActivity.class);
        host.run(300);
        return main;
    }

    void mineRow(int n) {
        row((ListView) host.current().findViewById(R.id.mine_fragment_listview), n);
    }

    void mineRow(String text) {
        ListView list = host.current().findViewById(R.id.mine_fragment_listview);
        // Starts at position 1, past the header row; each later item is a Map whose "text" key
        // holds the row's label.
        int i = 1;
        while (!text.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("text"))) i++;
        mineRow(i);
    }

    void row(ListView list, int i) {
        // Uses child i as the clicked view, so row i must be on screen with the list scrolled to
        // the top; the position doubles as the id.
        list.performItemClick(list.getChildAt(i), i, i);
        host.run(100);
    }

    void item(ListView list, int i) {
        // Counts data rows from the first item after the header views: with one header, item 0 is
        // position 1.
        row(list, list.getHeaderViewsCount() + i);
    }

    static void confirm() {
        // Clicks confirm on the most recently created dialog and runs no looper time, so callers
        // run the host themselves.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    boolean shows(String... texts) {
        // True only if every given text is visible somewhere on the current screen; order and
        // repeats do not matter.
        return host.texts().containsAll(java.util.Arrays.asList(texts));
    }

    /** Runs until the app's requests have all come back (its task pool and the HTTP threads). */
    void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AProjectApplication.getExecutor();
        AtomicBoolean serialDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> serialDone.set(true)); // after the app's queued AsyncTasks
        // All three must hold: the marker task ran, the pool completed as many tasks as it was
        // given, and no thread named HttpUtils is alive; the limit is 10 s of looper time.
        host.runUntil("the requests", () -> serialDone.get() && pool.getCompletedTaskCount() == pool.getTaskCount()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils")), 10000);
        // Two more steps let main-thread callbacks from the replies reach the views.
        host.run(100);
    }

    ListView loaded(int id) {
        PullToRefreshListView ptr = host.current().findViewById(id);
        // Gives the refresh time to begin first, so the wait below cannot pass before the list has
        // even started loading.
        host.run(400);
        host.runUntil("the list", () -> !ptr.isRefreshing(), 10000);
        host.run(200);
        return ptr.getRefreshableView();
    }

    void scrollToEnd(ListView list) {
        // Jumps to the last position, then reports an idle scroll to the PullToRefreshListView two
        // parents up, as a finished finger scroll would.
        list.setSelection(list.getCount() - 1);
        host.run(100);
        ((PullToRefreshListView) list.getParent().getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A request to the stand-in as the logged-in user; returns the reply. */
    String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.apiBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Token", app().getAuthToken());
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails the test with the whole reply as its message unless the reply holds "Stat":1.
        assertTrue(reply, reply.contains("\"Stat\":1"));
        return reply;
    }
}
