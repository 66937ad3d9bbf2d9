/*
 * Shows the app version and a QR code for the download page, and on request checks the server for
 * a newer version. onCreate reads the installed versionName and versionCode, checkUpdate sends a
 * GET, and onResult compares the server's AppVersion with the local code to show either a
 * newest-version popup or an upgrade dialog. The download path goes through tryDownload, then
 * startDownloadService, which needs updateInfo already filled by a successful check.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.AppVersion;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.DownLoadFileService;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;
import tj.proj.org.aprojectemployee.utils.QrCodeUtil;
import tj.proj.org.aprojectemployee.utils.ScreenUtil;

/**
 * 关于我们页
 */
public class AboutUsActivity extends CommonActivity implements ResultListener {
    /**
     * 顶部标题内容
     */
    @ViewInject(R.id.common_title)
    private TextView titleView;
    /**
     * 版号显示
     */
    @ViewInject(R.id.activity_about_version)
    private TextView versionView;
    /**
     * 提示框定位所用的顶部栏
     */
    @ViewInject(R.id.action_bar)
    private RelativeLayout actionBar;
    /**
     * 二维码显示
     */
    @ViewInject(R.id.activity_about_QRCode)
    private ImageView qrCodeView;

    /**
     * 任务执行加载
     */
    private TaskLauncher updateLoader;
    /**
     * 版号及版本名称
     */
    private int versionCode;
    /**
     * Both stay at their defaults, 0 and null, when the package lookup in onCreate fails.
     */
    private String versionName;
    /**
     * 下载地址
     */
    private final String downloadUrl = "http://www.app-download.example/down.html";
    /**
     * 接收后台解析的对象
     */
    private AppVersion updateInfo;

    /**
     * 显示升级提示对话框
     */
    private void showUpdateDialog(String updateContent) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // The dialog text puts the installed version name first and the server's second, with the
        // server's update notes as the detail text.
        String message = String.format(getString(R.string.welcome_dialog_content01), versionName,
                updateInfo.getVersionName());
        dialog.showMessage(getString(R.string.welcome_dialog_title), message, updateContent,
                getString(R.string.dialog_btn_upgrade), getString(R.string.dialog_btn_later),
                new AboutUsActionConfirmListener(this));
    }

    /**
     * 检查版本更新
     */
    private void checkUpdate() {
        // One launcher is kept and reused across repeated taps on the update button.
        if (updateLoader == null) {
            updateLoader = new TaskLauncher(this, this);
        }
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        // The check sends no parameters and uses a GET rather than the upload post used by the
        // other requests.
        updateLoader.startUploadGet(ApiEndpoints.getApkVersionUrl(), params, true, getString(R.string.aboutUs_checking_update));
    }

    /**
     * 尝试下载
     */
    final void tryDownload() {
        // The network type decides the flow: -1 only shows a network error, 1 starts the download
        // at once, and any other value asks for confirmation first, handing AboutUsConfirmListener
        // this activity.
        switch (NetworkUtil.getNetworkType(this)) {
            case -1:
                showToast(R.string.network_exception);
                break;

            case 1:
                startDownloadService();
                break;

            default:
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.showConfirm(getString(R.string.welcome_dialog_content04), getString(R.string.dialog_btn_continue),
                        getString(R.string.dialog_btn_cancel), new AboutUsConfirmListener(this));
                break;
        }
    }

    /**
     * 开启下载
     */
    final void startDownloadService() {
        // The service gets the APK name from updateInfo and the action string it is started with;
        // updateInfo must be non-null here.
        Intent downLoadService = new Intent(this, DownLoadFileService.class);
        downLoadService.putExtra("ApkName", updateInfo.getApkName());
        downLoadService.setAction("intent_start_download");
        startService(downLoadService);
    }

    @Override
    public void onResult(TaskState state, String result, int requestType) {
        if (handleState(state, result, true)) {
            // The reply is parsed straight as AppVersion, with no Response wrapper, and kept for
            // the later download.
            updateInfo = JSONUtil.fromJson(result, AppVersion.class);
            if (updateInfo == null) {
                showToast(R.string.welcome_check_update_failed);
            } else {
                int dbVersionCode = updateInfo.getVersionCode();
                // The product is 0 when either code is 0, for example after a failed package
                // lookup, and then no comparison is made; with local 5 and server 7 the product is
                // 35, 7 is greater, and the upgrade dialog shows.
                if (versionCode * dbVersionCode == 0) {
                    showChoiceDialog(R.mipmap.pop_ico_gou, getString(R.string.aboutUs_newest_version), actionBar.getBottom(),
                            Color.parseColor("#7cbd2f"), 229);
                } else if (dbVersionCode > versionCode) {
                    showUpdateDialog(updateInfo.getUpdateContent());
                } else {
                    // Equal or lower server codes also get the newest-version popup, placed at the
                    // bottom edge of the action bar.
                    showChoiceDialog(R.mipmap.pop_ico_gou, getString(R.string.aboutUs_newest_version), actionBar.getBottom(),
                            Color.parseColor("#7cbd2f"), 229);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ViewUtils.inject(this);
        titleView.setText(R.string.mine_about_us);

        // If the app's own package can't be found, the stack trace is printed and the version text
        // keeps its layout value.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            String message = String.format(getString(R.string.aboutUs_table_version), versionName);
            versionView.setText(message);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //加载二维码
        int side = ScreenUtil.getScreenWidth(this) / 2;
        // The code is sized to half the screen width and rebuilt on every onStart; an encoding
        // failure is only logged, leaving the image view unchanged.
        try {
            Bitmap bitmap = QrCodeUtil.createQrCode(downloadUrl, side);
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.common_back_icon, R.id.activity_about_update})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon: {
                finish();
                break;
            }
            case R.id.activity_about_update: {
                // Despite its name, checkUpdate here runs the version check.
                checkUpdate();
                break;
            }
        }
    }
}
