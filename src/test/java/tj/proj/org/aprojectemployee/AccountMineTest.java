/*
 * Robolectric tests of the Mine tab's screens for the demo user. Each test logs in, opens a row
 * and checks the result on the screen, in toasts and on the test server. The tests cover the
 * account name and avatar, password change, feedback, follows, projects with paging, the vehicle
 * page, the about page with its update download, and cache clearing. Small helpers open a company
 * from the home grid, pick a map position, and open the project list or one project's detail.
 * Files live under static AppDirectories paths, so a test deletes what it writes to keep later
 * tests independent.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import com.nostra13.universalimageloader.core.ImageLoader;

import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureCropAcitvity;
import tj.proj.org.aprojectemployee.activitys.login.*;
import tj.proj.org.aprojectemployee.activitys.map.GetLocationActivity;
import tj.proj.org.aprojectemployee.activitys.mine.*;
import tj.proj.org.aprojectemployee.activitys.order.SubmitOrderActivity;
import tj.proj.org.aprojectemployee.services.DownLoadFileService;

/** The Mine tab's account, password, feedback, follows, projects, vehicle, about, cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountMineTest extends AccountSteps {

    /**
     * Switches to the home tab and waits until the grid has the wanted cell. It clicks that cell,
     * passing cell as both position and id, then waits for the company page to load.
     */
    void company(MainActivity main, int cell) {
        tab(0);
        GridView grid = main.findViewById(R.id.gridView);
        host.runUntil("the home grid", () -> grid.getChildCount() > cell, 10000);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        host.runUntilShown(CompanyDetailActivity.class);
        settle();
    }

    /**
     * Opens the map from the given marking view and saves its default location, with short waits
     * so the map and the save can finish.
     */
    void pickPosition(int markingId) {
        host.click(markingId);
        host.runUntilShown(GetLocationActivity.class);
        host.run(500);
        host.click(R.id.btn_saveLocation);
        host.run(500);
    }

    /**
     * Opens "我的项目" from the Mine tab and returns its list once loaded.
     */
    ListView projects() {
        mineRow("我的项目");
        host.runUntilShown(MyProjectActivity.class);
        return loaded(R.id.activity_project_listview);
    }

    /**
     * Opens row i of the project list and returns the detail after it has settled.
     */
    ProjectDetailActivity detail(ListView list, int i) {
        item(list, i);
        ProjectDetailActivity detail = host.runUntilShown(ProjectDetailActivity.class);
        settle();
        return detail;
    }

    @Test
    public void accountNameAndAvatar() throws Exception {
        loggedIn();
        mineRow(0);
        host.runUntilShown(AccountSettingActivity.class);
        // A name of only spaces counts as blank.
        host.type(R.id.activity_setting_true_name, "  ");
        host.click(R.id.activity_setting_btn_save);
        assertEquals("姓名不能为空", host.toast("a blank name"));
        host.type(R.id.activity_setting_true_name, "王小明");
        host.click(R.id.activity_setting_btn_save);
        host.runUntilShown(MainActivity.class);
        host.runUntil("the new name in the header", () -> shows("王小明"), 5000);
        // the avatar from the gallery (a file: URI), cropped, uploaded, shown in the header
        mineRow(0);
        AccountSettingActivity setting = host.runUntilShown(AccountSettingActivity.class);
        host.click(R.id.activity_setting_user_icon);
        host.run(100);
        // The avatar dialog offers the local album by text, and the test taps that option.
        AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地相册").performClick();
        // The album request is recorded as a start-for-result on the setting activity. The next
        // line takes one entry off the application's queue of started activities.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 400 x 300 PNG from an all-zero pixel array to stand for the photo in the
            // gallery.
            Bitmap.createBitmap(new int[400 * 300], 400, 300, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the photo as a file: URI in the gallery result, which leads to the crop screen.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.runUntilShown(PictureCropAcitvity.class);
        host.run(1000);
        // Leaves the crop screen by its back icon. The save that follows is still expected to
        // upload an avatar.
        host.click(R.id.common_back_index_icon);
        host.runUntilShown(AccountSettingActivity.class);
        host.run(200);
        host.click(R.id.activity_setting_btn_save);
        host.runUntilShown(MainActivity.class);
        // The stored avatar URL must point at an uploaded avatar and contain no line break.
        assertTrue(app().getCurrentUser().getAvatarUrl(), app().getCurrentUser().getAvatarUrl().contains("img/avatar-")
                && !app().getCurrentUser().getAvatarUrl().contains("\n"));
        // The header has shown the avatar once the image loader's memory cache holds a key for it.
        host.runUntil("the avatar shown", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.contains("img/avatar-")), 10000);
    }

    /** Includes the rule: a wrong old password is refused and its field cleared. */
    @Test
    public void changePassword() throws Exception {
        loggedIn();
        mineRow("修改密码");
        host.runUntilShown(ChangePwdActivity.class);
        host.type(R.id.original_pwd_input, "abc99999");
        host.type(R.id.new_pwd_input, "newpass88");
        host.type(R.id.new_pwd_input_again, "newpass88");
        host.click(R.id.btn_commit_change_pwd);
        assertEquals("原密码错误，请重新输入", host.toast("a wrong old password"));
        // After the refusal the old password field is cleared.
        assertEquals("", text(R.id.original_pwd_input));
        host.type(R.id.original_pwd_input, "abc12345");
        host.click(R.id.btn_commit_change_pwd);
        host.runUntilShown(UserLoginActivity.class); // logged out, asked to log in again
        assertEquals(0, app().getCurrentUser().getStatus());
        host.login("13800000000", "abc12345");
        assertEquals("密码错误", host.toast("the old password"));
        host.login("13800000000", "newpass88");
        host.runUntilShown(MainActivity.class);
        assertEquals(1, app().getCurrentUser().getStatus());
    }

    @Test
    public void feedback() throws Exception {
        loggedIn();
        mineRow("意见反馈");
        host.runUntilShown(FeedbackActivity.class);
        host.click(R.id.btn_commit_suggestion);
        assertEquals("请输入反馈内容", host.toast("an empty text"));
        host.type(R.id.suggest_input, "希望增加按项目筛选订单");
        host.click(R.id.btn_commit_suggestion);
        assertEquals("感谢您的反馈", host.toast("the thanks"));
        host.runUntilShown(MainActivity.class);
    }

    @Test
    public void myFollows() throws Exception {
        MainActivity main = loggedIn();
        for (int cell : new int[]{0, 3}) { // two companies followed from their pages
            company(main, cell);
            // Each click follows the company shown on its page.
            host.click(R.id.iv_company_attent);
            settle();
            host.back();
            host.runUntilShown(MainActivity.class);
        }
        tab(3);
        mineRow("我的关注");
        host.runUntilShown(MyFollowActivity.class);
        ListView list = loaded(R.id.activity_my_follow_listview);
        settle(); // the page is stored locally in the background
        // Both followed companies are listed with their distances.
        assertTrue(host.texts().toString(), shows("西青建材搅拌站", "12.50km", "津南混凝土搅拌站", "19.11km"));
        // a tap opens the company; unfollowed there, it leaves the list
        item(list, 0);
        host.runUntilShown(CompanyDetailActivity.class);
        settle();
        assertTrue(shows("西青建材搅拌站"));
        host.click(R.id.iv_company_attent);
        settle();
        host.back();
        host.runUntilShown(MyFollowActivity.class);
        host.run(200);
        // Unfollowing on the company page removes that row when the list is shown again.
        assertFalse(shows("西青建材搅拌站"));
        assertTrue(shows("津南混凝土搅拌站"));
    }

    @Test
    public void myProjects() throws Exception {
        loggedIn();
        ListView list = projects();
        assertTrue(host.texts().toString(), shows("津南商业中心二期", "海河大桥引桥工程"));
        // with orders the project is locked: the form changes only the address and the position
        ProjectDetailActivity detail = detail(list, 0);
        // A project with orders keeps its name disabled.
        assertFalse(detail.findViewById(R.id.activity_delProject_name).isEnabled());
        assertTrue(shows("孙工", "西青建材搅拌站"));
        host.type(R.id.activity_delProject_address, "天津市津南区津沽路102号");
        pickPosition(R.id.activity_delProject_marking);
        host.runUntilShown(ProjectDetailActivity.class);
        host.click(R.id.activity_delProject_btn_save);
        host.runUntilShown(MyProjectActivity.class);
        // Reopens the same row to check the new address was saved on the server.
        detail(list, 0);
        assertEquals("天津市津南区津沽路102号", text(R.id.activity_delProject_address));
    }

    /** Choose mode, from an order: the projects for the company; a row is taken. */
    @Test
    public void chooseProjectForAnOrder() throws Exception {
        company(loggedIn(), 0);
        // The order button is found by its text.
        AppHost.findText(host.current().getWindow().getDecorView(), "下单").performClick();
        host.runUntilShown(SubmitOrderActivity.class);
        settle();
        host.click(R.id.activity_submit_order_project_group);
        host.runUntilShown(MyProjectActivity.class);
        ListView list = loaded(R.id.activity_project_listview);
        assertEquals("选择项目", text(R.id.common_title));
        // In choose mode the list shows the demo user's two projects for this company.
        assertEquals(2, AppHost.rows(list));
        item(list, 1);
        host.runUntilShown(SubmitOrderActivity.class);
        host.runUntil("the chosen project", () -> shows("海河大桥引桥工程"), 5000);
    }

    /** Includes the rule: the required fields, checked on the screen in field order. */
    @Test
    public void newProjectThenEditAndDelete() throws Exception {
        loggedIn();
        ListView list = projects();
        host.click(R.id.activity_project_btn_new);
        NewProjectActivity form = host.runUntilShown(NewProjectActivity.class);
        // Each save is refused for the first missing field, in order: name, company, map position,
        // then phone format.
        host.click(R.id.activity_newProject_btn_save);
        assertEquals("请输入项目名称", host.toast("no name"));
        host.type(R.id.activity_newProject_name, "西青物流园三号库");
        host.click(R.id.activity_newProject_btn_save);
        assertEquals("请输入施工单位", host.toast("no company"));
        host.type(R.id.activity_newProject_company, "天津物流建设公司");
        host.click(R.id.activity_newProject_btn_save);
        assertEquals("请在地图上标注项目位置", host.toast("no position"));
        pickPosition(R.id.activity_newProject_marking);
        host.runUntilShown(NewProjectActivity.class);
        assertFalse(text(R.id.activity_newProject_address).isEmpty());
        // Ten digits starting with 2 fail the phone format.
        host.type(R.id.add_contact_tel, "2390000666");
        host.click(R.id.activity_newProject_btn_save);
        assertEquals("联系电话格式不正确", host.toast("a bad phone"));
        host.type(R.id.add_contact_tel, "13800000000");
        ViewGroup contacts = form.findViewById(R.id.activity_newProject_contace_group);
        host.click(R.id.add_contact_btn); // two rows added, one removed
        host.click(R.id.add_contact_btn);
        ((EditText) contacts.getChildAt(1).findViewById(R.id.remove_contact_name)).setText("赵工");
        ((EditText) contacts.getChildAt(1).findViewById(R.id.remove_contact_tel)).setText("13900005555");
        ((EditText) contacts.getChildAt(2).findViewById(R.id.remove_contact_name)).setText("错填");
        contacts.getChildAt(2).findViewById(R.id.remove_contact_btn).performClick();
        confirm();
        // Row 0 is the form's own contact; after the removal only one added row remains.
        assertEquals(2, contacts.getChildCount());
        host.click(R.id.activity_newProject_btn_save);
        host.runUntilShown(MyProjectActivity.class);
        host.runUntil("the new project listed", () -> shows("西青物流园三号库"), 5000);
        // not locked (the first row now): every field edits, and it can be deleted
        assertTrue(detail(list, 0).findViewById(R.id.activity_delProject_name).isEnabled());
        assertTrue(shows("赵工"));
        host.type(R.id.activity_delProject_name, "西青物流园四号库");
        host.click(R.id.activity_delProject_btn_save);
        host.runUntilShown(MyProjectActivity.class);
        // The rename shows once the list reloads.
        host.runUntil("the renamed project listed", () -> shows("西青物流园四号库"), 5000);
        detail(list, 0);
        host.click(R.id.activity_newProject_btn_delete);
        // Accepts the delete confirmation.
        confirm();
        host.runUntilShown(MyProjectActivity.class);
        host.run(200);
        assertFalse(shows("西青物流园四号库"));
    }

    /** Paging ends: a full first page asks for the next; an empty next page says so and asks no more. */
    @Test
    public void projectPagingEnds() throws Exception {
        loggedIn();
        for (int i = 1; i <= 13; i++) { // with the demo user's two: one full page of 15
            post("Project/Create", "{Name:\"工程" + i + "\",ABuyerCompany:\"单位\",ADeliveryPlace:\"地址\",Latitude:\"39.1\","
                    + "Longitude:\"117.2\",Contacts:[{ContactPerson:\"吴工\",ContactTel:\"13900007777\"}]}");
        }
        ListView list = projects();
        // Fifteen rows fill the first page, so reaching the end asks for page two.
        assertEquals(15, AppHost.rows(list));
        // Toasts are reset so that only toasts from the next scroll are seen.
        ShadowToast.reset();
        scrollToEnd(list);
        assertEquals("没有更多数据了", host.toast("the empty next page"));
        // The empty second page adds no rows.
        assertEquals(15, AppHost.rows(list));
        ShadowToast.reset();
        scrollToEnd(list);
        host.run(1000);
        // After an empty page no further request is made, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void myVehicle() throws Exception {
        loggedIn();
        mineRow("我的车辆");
        host.runUntilShown(MyVehicleActivity.class);
        settle();
        assertTrue(host.texts().toString(), shows("张师傅", "52318", "101", "5001"));
    }

    @Test
    public void aboutUpdateAndDownload() throws Exception {
        File apk = new File(AppDirectories.downloadDir, "employee-app.apk");
        apk.delete(); // the directory is a static path: an earlier test may have left one
        start(3);
        mineRow("关于我们");
        host.runUntilShown(AboutUsActivity.class);
        assertTrue(shows("版本号：1.0"));
        host.click(R.id.activity_about_update);
        assertEquals("当前已是最新版本", host.toast("the same version"));
        // a download the server cannot serve ends the service, so the next one is taken up
        app().startService(new Intent(app(), DownLoadFileService.class).setAction("intent_start_download").putExtra("ApkName", "missing.apk"));
        // The server cannot serve missing.apk, so the service reports the failure and stops.
        assertEquals(app().getString(R.string.failed_to_server), host.toast("the failed download"));
        host.runUntil("the service ended", () -> host.service(DownLoadFileService.class) == null, 5000);
        // The server now announces version 1.1 against the app's 1.0, so the update dialog lists
        // its changes.
        host.server.setAppVersion(2, "1.1", 1);
        host.click(R.id.activity_about_update);
        settle();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("2. 修复已知问题"));
        // The first confirmation accepts the update.
        confirm();
        confirm(); // not on Wi-Fi: download anyway
        host.runUntil("the download", () -> host.service(DownLoadFileService.class) != null, 5000);
        // the installer is outside the app: run the looper alone until the app asks for it
        for (int t = 0; shadowOf(app()).peekNextStartedActivity() == null; t += 50) {
            assertTrue("the APK downloaded", t < 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is asked to open the downloaded file through its file: URI.
        assertEquals(Uri.fromFile(apk), install.getData());
        apk.delete();
    }

    @Test
    public void clearCache() throws Exception {
        // A file in the image directory stands for cached data; clearing the cache must delete it.
        File cached = new File(AppDirectories.imageDir, "CUT_IMG_1.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        start(3);
        mineRow("清除缓存");
        ShadowToast.reset();
        confirm();
        // The confirmation clears the cache and reports it with a toast.
        assertEquals("缓存已清除", host.toast("the cache cleared"));
        assertFalse(cached.exists());
    }
}
