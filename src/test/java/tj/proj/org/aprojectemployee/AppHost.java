/*
 * Simulates Android around the app inside Robolectric, with its own back stack of activity
 * controllers and a map of service controllers, and advances the app in 50 ms steps of main-looper
 * time. After each step, host() reads through the shadows what the app asked for: services started
 * or stopped, activities started, activities finishing. It acts on each by pushing controllers,
 * handing intents to singleTask screens, popping finished ones and passing their results down.
 * Intents aimed outside the app's package are only recorded. start must come first and stop last;
 * stop clears the base-URL properties only when this host started the server.
 */
package tj.proj.org.aprojectemployee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.ApiServer;
import tj.proj.org.aprojectemployee.activitys.GuideActivity;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.WelcomeActivity;

/**
 * Plays Android's part around the app inside Robolectric: starts the launcher through the real
 * Application, then the activities and services the app asks for, hands results back when an
 * activity finishes, and runs the main looper while the app's background threads work.
 * The API comes from the stand-in server, started here unless api.base.url is given.
 */
public class AppHost {
    /**
     * Null when api.base.url was set before start; only a server started here can be read through
     * it.
     */
    public final ApiServer server;
    /** Intents the app sent out of itself (dial, camera, gallery, share, install), in order. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * The head of the deque is the screen on top; the last entry is the launcher's
     * WelcomeActivity.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * One controller per service class, so starting the same service again reuses the instance
     * already created.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts onStartCommand calls across all services, starting at 1.
     */
    private int startId;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * Below zero means no result is passed down when this activity finishes.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private AppHost(ApiServer server) {
        this.server = server;
    }

    /** Starts the server stand-in (unless a base URL is given) and the app at its launcher. */
    public static AppHost start() throws Exception {
        ApiServer server = null;
        // Port 0 lets the server take a free port; both base URLs are published as system
        // properties, which stop removes again.
        if (System.getProperty("api.base.url") == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.apiBaseUrl());
            System.setProperty("web.base.url", server.webBaseUrl());
        }
        // a device with its SD card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost(server);
        // -1 gives the launcher no result to deliver.
        host.push(Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), -1);
        return host;
    }

    /** Closes the app's screens and services, stops the server stand-in and forgets its base URLs. */
    public void stop() {
        // Pops from the top down, so screens are torn down before the ones under them; already
        // destroyed activities are skipped.
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop().controller;
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        // Properties are cleared only for a server this host started; a base URL given from
        // outside stays set.
        if (server != null) {
            server.stop();
            System.clearProperty("api.base.url");
            System.clearProperty("web.base.url");
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current() {
        // The cast is unchecked: asking for the wrong type fails with a ClassCastException where
        // the result is assigned.
        return (T) stack.peek().controller.get();
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    /** Runs the app for the given milliseconds of its time, hosting what it starts. */
    public void run(long millis) {
        // Rounds up to whole 50 ms steps: 100 ms gives two steps, 120 ms gives three (t = 0, 50,
        // 100).
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /** Runs the app until the condition holds; fails after the timeout (app time). */
    public void runUntil(String what, BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before each step, and the wait fails only once t exceeds the
        // limit. A 10000 ms limit therefore allows 201 steps (10050 ms) before the AssertionError.
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > timeoutMillis) {
                // The message names the top screen and its visible texts, showing where the app
                // stood when the wait ran out.
                throw new AssertionError("timed out waiting for " + what + " on " + current().getClass().getSimpleName()
                        + " showing " + texts());
            }
            step();
        }
    }

    /** Runs until the given activity is on top. */
    public <T extends Activity> T runUntilShown(Class<T> activityClass) {
        // 15 s of looper time, which leaves room for screens reached only after network replies.
        runUntil(activityClass.getSimpleName(), () -> activityClass.isInstance(current()), 15000);
        return current();
    }

    /** From the start to Main, past the first-run guide (its skip button) when it shows. */
    public MainActivity toMain() {
        runUntil("the guide or Main", () -> current() instanceof GuideActivity || current() instanceof MainActivity, 15000);
        if (current() instanceof GuideActivity) {
            // The skip button ends the guide; runUntilShown then waits for Main to be pushed.
            current().findViewById(R.id.activity_guide_btn_cancle).performClick();
        }
        return runUntilShown(MainActivity.class);
    }

    /** A tap on the view with the id on the current screen (see click(View)). */
    public void click(int id) {
        click(current().findViewById(id));
    }

    /** A tap on an enabled view; the latest toast afterwards is one it brought. */
    public void click(View v) {
        // Throws rather than tapping, because performClick runs the listener even on a disabled
        // view.
        if (!v.isEnabled()) {
            throw new AssertionError("enabled " + v);
        }
        // Cleared first so that a toast read afterwards was brought by this tap.
        ShadowToast.reset();
        v.performClick();
    }

    /** Types the text into the edit box with the id on the current screen. */
    public void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    /** On the login screen: the phone, the password, then the login button. */
    public void login(String phone, String password) {
        type(R.id.login_phone_input, phone);
        type(R.id.login_pwd_input, password);
        click(R.id.login_login_btn);
    }

    /** Runs until a toast shows; gives its text and clears it. */
    public String toast(String what) {
        // A toast that was already showing before the call also satisfies the wait unless
        // something reset it.
        runUntil(what, () -> ShadowToast.getLatestToast() != null, 10000);
        String text = ShadowToast.getTextOfLatestToast().toString();
        // Reset so the next call waits for a new toast.
        ShadowToast.reset();
        return text;
    }

    /** The back key on the current screen. */
    public void back() {
        current().onBackPressed();
        // One step lets host() pop a screen that finished on the back key.
        step();
    }

    private void step() {
        // Moves the main looper's clock 50 ms ahead and runs every message due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // A short real sleep gives the app's background threads a chance to run between looper
            // steps.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Then hosts whatever the app started or finished during the step.
        host();
    }

    private void host() {
        Intent service;
        // Services come first: started ones are created or sent the new intent, then explicit
        // stops are handled, then services that stopped themselves.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
        }
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            stopService(service.getComponent().getClassName());
        }
        // Iterates over a copy because stopService removes entries from the map.
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                stopService(entry.getKey().getName());
            }
        }
        ShadowActivity.IntentForResult started;
        // Reads from the current top each time, since a push inside the loop changes which
        // activity that is.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            // The same start is also queued on the application shadow; taking it there as well
            // keeps that queue free of starts already hosted.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            startActivity(started.intent, started.requestCode);
        }
        // The root never pops, so a finishing launcher stays current. Each popped child's result
        // code and data go to the screen below when it was started with a request code of 0 or
        // more.
        while (stack.size() > 1 && top().isFinishing()) {
            Entry finished = stack.pop();
            Activity child = finished.controller.get();
            finished.controller.pause().stop().destroy();
            if (finished.requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(finished.requestCode, shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
            }
            // The uncovered screen is restarted and resumed, as it would be on a device.
            stack.peek().controller.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) {
        // An intent with no component, or one for another package, leaves the app and is only
        // recorded.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
            // For a singleTask activity already in the stack, every screen above it is destroyed
            // and it receives the intent through onNewIntent. Otherwise a new instance is pushed.
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (Entry entry : stack) {
                    if (cls.isInstance(entry.controller.get())) {
                        while (stack.peek() != entry) {
                            stack.pop().controller.pause().stop().destroy();
                        }
                        entry.controller.pause().newIntent(intent).resume();
                        return;
                    }
                }
            }
            push(Robolectric.buildActivity(cls, intent), requestCode);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // An activity missing from the manifest fails the test at the start request rather
            // than later.
            throw new AssertionError("the app started an activity the manifest does not hold: " + intent, e);
        }
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        if (!stack.isEmpty()) {
            // The covered screen is paused and stopped before setup creates, starts and resumes
            // the new one.
            stack.peek().controller.pause().stop();
        }
        stack.push(new Entry(controller, requestCode));
        controller.setup();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                // Created only on the first start; later starts reuse the controller and only call
                // onStartCommand with the new intent.
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            // Flags are 0 and startId grows; the third service start in a run gets startId 3.
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started a service it does not hold: " + intent, e);
        }
    }

    private void stopService(String className) {
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (cls.getName().equals(className)) {
                // remove hands back the controller, which is then destroyed.
                services.remove(cls).destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        // Null when the service was never started or has since been stopped.
        return controller == null ? null : (T) controller.get();
    }

    /** The texts of the visible TextViews (buttons and edit boxes too) of the current screen. */
    public List<String> texts() {
        return texts(current().getWindow().getDecorView());
    }

    /** The texts of the visible TextViews under the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Collected depth-first in child order; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible view under root (root too) that shows the text. */
    public static View findText(View root, String text) {
        // Needs an exact whole-text match. The first hit in depth-first order is returned, or null
        // when nothing matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data rows of a list (without its header and footer views). */
    public static int rows(ListView list) {
        // For example, a count of 17 with one header and one footer gives 15 data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Draws the current window into a PNG file. */
    public File screenshot(String name) throws Exception {
        View decor = current().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and missing parent folders are created.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
