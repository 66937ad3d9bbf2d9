/*
 * Runs the app for inspection without asserting anything: five seconds from the launcher,
 * optionally a chosen tab of Main, then it prints the screen's name and texts and saves a picture.
 */
package tj.proj.org.aprojectemployee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.support.v4.view.ViewPager;

import tj.proj.org.aprojectemployee.activitys.MainActivity;

/**
 * The app's start (not a test; surefire runs it only when asked):
 *   mvn -q test -Dtest=AppStart [-Dstart.tab=0..3] [-Dapi.base.url=... -Dweb.base.url=...]
 * Starts the API server stand-in unless a base URL is given, launches the manifest's launcher
 * through the real Application, follows the activities the app starts, runs the main looper for
 * five seconds, prints the screen's visible texts and writes target/screens/start.png. With
 * start.tab it goes on past the first-run guide (its skip button) to that tab of Main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        try {
            // 5000 ms is 100 host steps.
            host.run(5000);
            // start.tab must parse as an int page index, or Integer.parseInt throws.
            String tab = System.getProperty("start.tab");
            if (tab != null) {
                // as a user would: past the first-run guide, then the tab
                MainActivity main = host.toMain();
                ((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(Integer.parseInt(tab));
                host.run(3000);
            }
            System.out.println("screen: " + host.current().getClass().getSimpleName());
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            System.out.println("picture: " + host.screenshot("start").getAbsolutePath());
        } finally {
            // Runs in finally so the server and its properties are removed even when a step fails.
            host.stop();
        }
    }
}
