/*
 * Drives the map and picture screens directly to pin down their rules: the crop box's start size,
 * aspect and bounds, the picture browser's index clamping, and the offline-map size and state
 * labels. Every test starts from the main screen that setUp reaches, and tearDown stops the host.
 * The crop and browse helpers open a screen from that main screen and wait until it can be
 * measured. box and drag read and move the crop box through its private highlight view. Data
 * reaches the offline screens through the SDK's record and update-element objects.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tj.proj.org.aprojectemployee.AppHost.findText;
import static tj.proj.org.aprojectemployee.AppHost.texts;
import static tj.proj.org.aprojectemployee.MapsJobsTest.position;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.offline.*;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tj.proj.org.aprojectemployee.activitys.*;
import tj.proj.org.aprojectemployee.activitys.image.*;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity.PictureInfo;
import tj.proj.org.aprojectemployee.activitys.map.*;
import tj.proj.org.aprojectemployee.adapter.MapDownloadAdapter;

/** The rules the map and picture jobs rest on: the crop box and its aspect, the picture index, the offline-map labels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapsRulesTest {
    AppHost host;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        main = host.toMain();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The crop screen as CommonCameraActivity opens it, on a picture of the given size. */
    PictureCropAcitvity crop(int w, int h, int aspectX, int aspectY) throws Exception {
        // The picture is written into the cache dir under a name that carries its size, so each
        // crop call gets its own file of exactly w x h in one flat colour.
        Uri file = Uri.fromFile(MapsJobsTest.picture(main.getCacheDir() + "/crop-" + w + "x" + h + ".jpg", w, h, 0xFF3366CC));
        main.startActivityForResult(new Intent(main, PictureCropAcitvity.class).setData(file).putExtra("aspectX", aspectX)
                .putExtra("aspectY", aspectY).putExtra("CROP_IMAGE_W_SIDELENGTH_FULL", false).putExtra("CROP_IMAGE_SIDELENGTH_CHANGED", true), 2);
        // The crop box is built only after the picture has been read, so the helper also waits
        // until the private highlight field is set before anything measures it.
        PictureCropAcitvity crop = host.runUntilShown(PictureCropAcitvity.class);
        host.runUntil("the crop box", () -> MapsJobsTest.field(crop, "highlight") != null, 10000);
        return crop;
    }

    static Rect box(PictureCropAcitvity crop) {
        // getCropRect is in picture pixels of the sampled bitmap, not view pixels; drag maps it
        // through the image matrix before touching.
        return ((CropHighlightView) MapsJobsTest.field(crop, "highlight")).getCropRect();
    }

    /** A finger on the box's edge (fx, fy: 0 left/top, 0.5 middle, 1 right/bottom), moved by dx, dy view pixels. */
    void drag(PictureCropAcitvity crop, float fx, float fy, float dx, float dy) {
        ImageView view = crop.findViewById(R.id.image);
        RectF r = new RectF(box(crop));
        // The box is mapped into view coordinates so that fx and fy land on its drawn edge; a
        // finger away from an edge would not grab it.
        view.getImageMatrix().mapRect(r);
        float x = r.left + fx * r.width(), y = r.top + fy * r.height();
        long down = SystemClock.uptimeMillis();
        MapsJobsTest.touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        // Down, move and up share one down time so the view sees them as a single gesture; the
        // move carries the whole offset in one step.
        MapsJobsTest.touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy, down);
        MapsJobsTest.touch(view, MotionEvent.ACTION_UP, x + dx, y + dy, down);
        // The half-second run lets the view apply the drag before the caller reads the box again.
        host.run(500);
    }

    @Test
    public void cropBoxKeepsTheAspectAsked() throws Exception {
        // 1200x900 is read at sample 3 (half the 720 px screen a side): 400x300; the box is 4/5 of the
        // shorter side cut to 16:9, centred
        PictureCropAcitvity crop = crop(1200, 900, 16, 9);
        // Worked: at 400x300, 4/5 of 300 is 240 wide, and 240*9/16 = 135 high; centred, x =
        // (400-240)/2 = 80 and y = (300-135)/2 = 82.5, truncated to 82, giving 82..217.
        assertEquals(new Rect(80, 82, 320, 217), box(crop));
        // Pulling the bottom-right corner 40 px to the right must widen the box while the height
        // follows to keep 16:9.
        drag(crop, 1, 1, 40, 0);
        Rect r = box(crop);
        assertTrue("grown: " + r, r.width() > 240);
        assertEquals(16 / 9f, r.width() / (float) r.height(), 0.05f);
        // A 600 px pull goes far past the picture, so this checks that the box is clamped to
        // 400x300 and still keeps its aspect.
        drag(crop, 1, 1, 600, 600);
        r = box(crop);
        assertTrue("inside the picture: " + r, r.left >= 0 && r.top >= 0 && r.right <= 400 && r.bottom <= 300);
        assertEquals(16 / 9f, r.width() / (float) r.height(), 0.05f);
        // confirmed: the JPEG handed back is the box
        crop.findViewById(R.id.common_back_index_icon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("CROP_IMAGE_PATH");
        host.runUntilShown(MainActivity.class);
        // The saved file's size must equal the last box exactly, so the crop is taken in the same
        // sampled pixels the box is measured in.
        assertEquals(r.width() + "x" + r.height(), MapsJobsTest.size(path));

        // taller than wide (1:2): the box keeps the height and narrows; back cancels
        crop = crop(900, 900, 1, 2);
        // Worked: 900x900 at sample 3 is 300x300; the height is 4/5 of 300 = 240 and the width
        // half of that, 120, centred at x = (300-120)/2 = 90 and y = 30.
        assertEquals(new Rect(90, 30, 210, 270), box(crop));
        crop.findViewById(R.id.common_back_icon).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        host.runUntilShown(MainActivity.class);

        // no aspect: a square box whose sides move on their own
        crop = crop(900, 900, 0, 0);
        // With aspect 0:0 the box is 4/5 of 300 = 240 square, at 30..270 on both axes.
        assertEquals(new Rect(30, 30, 270, 270), box(crop));
        // Moving the right edge's middle 30 px inward changes only the width; the unchanged height
        // of 240 shows the sides are not locked together.
        drag(crop, 1, 0.5f, -30, 0);
        r = box(crop);
        assertEquals(240, r.height());
        assertTrue("narrower: " + r, r.width() < 240);
    }

    /**
     * The list goes to the browser through the application's temp data under "ImageUrl", not in
     * the intent, so it must be put there before the screen starts.
     */
    PictureBrowserActivity browse(int index, PictureInfo... pictures) {
        ((AProjectApplication) main.getApplication()).putTempData("ImageUrl", Arrays.asList(pictures));
        main.startActivity(new Intent(main, PictureBrowserActivity.class).putExtra("ImageIndex", index));
        PictureBrowserActivity browser = host.runUntilShown(PictureBrowserActivity.class);
        host.run(200);
        return browser;
    }

    @Test
    public void pictureIndexStaysInTheList() throws Exception {
        PictureInfo https = new PictureInfo("https://127.0.0.1:9/a.png", "甲");
        PictureInfo local = new PictureInfo(MapsJobsTest.picture(main.getCacheDir() + "/p.jpg", 300, 200, 0xFF33AA33).getPath(), "");
        // past the end: the last picture, with only the back arrow and without a description
        PictureBrowserActivity browser = browse(7, https, local);
        assertEquals("<1[]", position(browser));
        browser.findViewById(R.id.icon_priv).performClick();
        host.run(200);
        assertEquals("0>[甲]", position(browser));
        // an https address is loaded as an address, not as a file
        String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) browser.findViewById(R.id.pic_view_pager).findViewWithTag(0));
        // Only the prefix is checked, so the address itself, not a file path built from it, is
        // what reaches the loader.
        assertTrue(uri, uri.startsWith("https://127.0.0.1:9/a.png?p=0"));
        host.back();
        // before the start: the first; one picture has no arrows
        assertEquals("0[]", position(browse(-3, local)));
    }

    /** A city record as the offline-map SDK gives it. */
    static MKOLSearchRecord city(int id, String name, int size, int type, MKOLSearchRecord... children) {
        // The record is built through ReflectionHelpers with the same argument order as the SDK
        // constructor: id, name, size, type and child records.
        return ReflectionHelpers.callConstructor(MKOLSearchRecord.class, ClassParameter.from(int.class, id),
                ClassParameter.from(String.class, name), ClassParameter.from(int.class, size),
                ClassParameter.from(int.class, type), ClassParameter.from(MKOLSearchRecord[].class, children));
    }

    static int icon(View row) {
        // The shadow keeps the resource id the row's drawable was made from, so the start and
        // pause buttons can be told apart without comparing bitmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.display)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void offlineSizeAndStateLabels() throws Exception {
        MapDownloadAdapter adapter = new MapDownloadAdapter(main, null);
        adapter.setRecords(Arrays.asList(city(1, "甲市", 1000, 2), city(2, "乙市", 524288, 2),
                city(3, "丙省", 1572864, 1, city(4, "丁市", 1048575, 2), city(5, "戊市", 1048576, 2))));
        FrameLayout parent = new FrameLayout(main);
        // Sizes are in bytes and truncate: 1000/1024 is 0, so the label is 0K; 524288 is 512*1024,
        // so 512K.
        assertEquals(Arrays.asList("甲市", "0K", "下载"), texts(adapter.getGroupView(0, false, null, parent)));
        assertEquals(Arrays.asList("乙市", "512K", "下载"), texts(adapter.getGroupView(1, false, null, parent)));
        // a province is not downloaded whole: its 下载 label is hidden but keeps its place
        View province = adapter.getGroupView(2, false, null, parent);
        // 1572864 is 1.5*1048576, so provinces show megabytes with one decimal, 1.5M.
        assertEquals(Arrays.asList("丙省", "1.5M"), texts(province));
        assertEquals(View.INVISIBLE, province.findViewById(R.id.listview_map_dl_download_text).getVisibility());
        // 1048575 is one byte short of a mebibyte and stays in kilobytes, 1023K; 1048576 in the
        // next row is the first size shown as 1.0M.
        assertEquals(Arrays.asList("丁市", "1023K", "下载"), texts(adapter.getChildView(2, 0, false, null, parent)));
        assertEquals(Arrays.asList("戊市", "1.0M", "下载"), texts(adapter.getChildView(2, 1, true, null, parent)));
        assertEquals("3.0M", new OfflineMapDownLoadActivity().formatSize(3145728));

        // the downloaded maps: progress, update and the start/pause button follow the SDK's state
        main.startActivity(new Intent(main, DownLoadMapActivity.class));
        DownLoadMapActivity maps = host.runUntilShown(DownLoadMapActivity.class);
        host.runUntil("the cities", () -> findText(maps.getWindow().getDecorView(), "北京市") != null, 5000);
        MapsJobsTest.row(maps, "北京市").findViewById(R.id.listview_map_dl_download_text).performClick();
        host.run(200);
        assertEquals(Arrays.asList("北京市", "最新", "0%"), texts(MapsJobsTest.row(maps, "北京市")));
        assertEquals(R.drawable.btn_pause_selector, icon(MapsJobsTest.row(maps, "北京市")));
        // The test relies on getUpdateInfo handing back the element the screen reads, so its
        // fields are changed in place and onGetOfflineMapState makes the screen read them again.
        MKOLUpdateElement beijing = new MKOfflineMap().getUpdateInfo(1);
        beijing.ratio = 40; // the SDK reports: 40 %, paused
        beijing.status = 3;
        maps.onGetOfflineMapState(0, 1);
        host.run(200);
        assertEquals(Arrays.asList("北京市", "最新", "40%"), texts(MapsJobsTest.row(maps, "北京市")));
        assertEquals(R.drawable.btn_download_selector, icon(MapsJobsTest.row(maps, "北京市")));
        beijing.ratio = 100; // done, and a newer map is out
        beijing.status = 4;
        beijing.update = true;
        maps.onGetOfflineMapState(0, 1);
        host.run(200);
        assertEquals(Arrays.asList("北京市", "可更新", "100%"), texts(MapsJobsTest.row(maps, "北京市")));
        // Once the map is done the start/pause button is hidden rather than gone, keeping the
        // row's layout.
        assertEquals(View.INVISIBLE, MapsJobsTest.row(maps, "北京市").findViewById(R.id.display).getVisibility());
        // Removes the download started above, so the city's update element does not outlive this
        // test.
        new MKOfflineMap().remove(1);
    }
}
