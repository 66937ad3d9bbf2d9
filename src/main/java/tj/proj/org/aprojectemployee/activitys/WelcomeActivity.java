/*
 * Runs the launch screen: a one-second fade, then a remote version check, then either the main
 * flow or an update prompt. When the fade ends, AnimationEndListener calls startVersionCheck,
 * which reads the installed version and requests the remote one. onResult compares the two and
 * sets upgradeOptional, which the helper listeners read to choose between a delayed entry and
 * finishing. An optional upgrade downloads in the background and enters the app right away. A
 * forced one stays here, shows progress from broadcast messages in onMessage and opens the
 * installer when the download completes.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.model.AppVersion;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.AutoLoginService;
import tj.proj.org.aprojectemployee.services.DownLoadFileService;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;

public class WelcomeActivity extends CommonActivity implements ResultListener,
        MessageListener {
    @ViewInject(R.id.anim_view)
    private View animView;
    @ViewInject(R.id.down_load_group)
    private FrameLayout downloadGroup;
    @ViewInject(R.id.notification_title)
    private TextView titleView;
    @ViewInject(R.id.notification_progress_text)
    private TextView progressText;
    @ViewInject(R.id.notification_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.notification_btn_cancel)
    private ImageView cancelButton;

    /**
     * Created in onCreate with this activity as the listener, so the version request's reply
     * arrives in onResult.
     */
    private TaskLauncher httpRequest;

    /**
     * Set only when onMessage reports a finished download; until then, clicking the download panel
     * does not install.
     */
    private String apkPath;

    /**
     * Starts true and is set again by onResult, becoming false only when the installed code is
     * below the remote minimum. It is package-private so the dialog listeners can choose between
     * continuing and quitting.
     */
    boolean upgradeOptional = true;
    /**
     * localVersion is filled before the request is sent and remoteVersion when the reply is
     * parsed. showUpdateDialog and startDownload assume both are already set.
     */
    private AppVersion localVersion = null;
    private AppVersion remoteVersion = null;

    /**
     * Stores the screen height, width and density in the application object, then fades the
     * animated view from 0.2 to full opacity once over 1000 ms. Its end listener starts the
     * version check.
     */
    private void startSplash() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        application.setScreenHeight(dm.heightPixels);
        application.setScreenWidth(dm.widthPixels);
        application.setScreenDensity(dm.density);

        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
        alpha.setDuration(1000);
        alpha.setRepeatCount(0);
        alpha.setAnimationListener(new AnimationEndListener(this));
        animView.startAnimation(alpha);
    }

    /**
     * The is_show_guide_view preference, which defaults to true, picks GuideActivity over
     * MainActivity, so a launch with no stored value shows the guide. finish removes the welcome
     * screen from the back stack.
     */
    final void goToMain() {
        Intent intent = new Intent();
        intent.setClass(this, loadPreferences().getBoolean("is_show_guide_view", true)
                ? GuideActivity.class : MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts DelayedStartTask on a Handler bound to the calling thread's looper, so goToMain runs
     * 200 ms later on that thread.
     */
    final void delayedGoToMain() {
        Handler handler = new Handler();
        handler.postDelayed(new DelayedStartTask(this), 200);
    }

    /**
     * localVersion is read synchronously before the request goes out, so it is always set by the
     * time onResult compares codes.
     */
    final void startVersionCheck() {
        localVersion = readLocalVersion();
        requestUpdateInfo();
    }

    /**
     * If the package lookup fails, the exception is only printed, and the AppVersion comes back
     * without a name or code set from the package.
     */
    private AppVersion readLocalVersion() {
        AppVersion version = new AppVersion();
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            version.setVersionName(pi.versionName);
            version.setVersionCode(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Sends a GET with an empty parameter list; the reply, success or failure, comes back through
     * onResult.
     */
    private void requestUpdateInfo() {
        httpRequest.startUploadGet(ApiEndpoints.getApkVersionUrl(), new ArrayList());
    }

    /**
     * Both message templates receive the local version name, then the remote one. The optional
     * wording pairs with the later button and the forced wording with the quit button.
     * Touch-outside cancelling is off, so the dialog closes only through its buttons or a cancel,
     * each handled by a listener that reads upgradeOptional.
     */
    private void showUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogCancelListener(this));
        String cancelText = upgradeOptional ? getString(R.string.dialog_btn_later)
                : getString(R.string.dialog_btn_quite);

        String content;
        if (upgradeOptional) {
            content = String.format(
                    getString(R.string.welcome_dialog_content01),
                    localVersion.getVersionName(),
                    remoteVersion.getVersionName());
        } else {
            content = String.format(
                    getString(R.string.welcome_dialog_content02),
                    localVersion.getVersionName(),
                    remoteVersion.getVersionName());
        }
        dialog.showMessage(getString(R.string.welcome_dialog_title), content,
                remoteVersion.getUpdateContent(),
                getString(R.string.dialog_btn_upgrade), cancelText,
                new WelcomeConfirmListener(this));
    }

    /**
     * Clicking the download panel does nothing until apkPath is set. The cancel icon asks first,
     * and only a confirmed answer in CancelDownloadListener stops the download.
     */
    @OnClick({ R.id.down_load_group, R.id.notification_btn_cancel })
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.down_load_group:
                if (!TextUtils.isEmpty(apkPath)) {
                    installApk();
                }
                break;
            case R.id.notification_btn_cancel:
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.showConfirm(
                        getString(R.string.welcome_dialog_content03),
                        getString(R.string.dialog_btn_cancel_download),
                        getString(R.string.dialog_btn_continue_download),
                        new CancelDownloadListener(this));
                break;
            default:
                break;
        }
    }

    /**
     * Network type -1 only shows a toast, leaving the user on this screen with no further prompt.
     * Type 1 downloads at once. Any other type asks first through WelcomeUpdateListener.
     */
    final void checkNetworkThenDownload() {
        switch (NetworkUtil.getNetworkType(this)) {
            case -1:
                showToast(R.string.network_exception);
                break;
            case 1:
                startDownload();
                break;
            default:
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog
                        .showConfirm(
                                getString(R.string.welcome_dialog_content04),
                                getString(R.string.dialog_btn_continue),
                                getString(R.string.dialog_btn_cancel),
                                new WelcomeUpdateListener(this));
                break;
        }
    }

    /**
     * An optional upgrade uses the background download action and moves on to the main flow 200 ms
     * later. A forced upgrade shows the progress panel and registers for broadcast messages before
     * starting the service, so progress reaches onMessage. remoteVersion must already be parsed.
     */
    final void startDownload() {
        Intent intent = new Intent(this, DownLoadFileService.class);
        intent.putExtra("ApkName", remoteVersion.getApkName());
        if (upgradeOptional) {
            intent.setAction("intent_start_download");
            delayedGoToMain();
        } else {
            downloadGroup.setVisibility(View.VISIBLE);
            intent.setAction("intent_start_download_activity");
            application.getBroadcastManager().addListener(this);
        }
        startService(intent);
    }

    /**
     * Opens the installer through an ACTION_VIEW intent carrying the file's Uri and the Android
     * package MIME type; apkPath must be non-empty.
     */
    private void installApk() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Code 0 carries a percentage in arg1, shown as, for example, "42/100". Code 1 means done: obj
     * holds the file path, the bar is filled, cancel is hidden and the install starts. Code 2
     * finishes the activity, and other codes are ignored.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                progressBar.setProgress(msg.arg1);
                progressText.setText(msg.arg1 + "/100");
                break;
            case 1:
                cancelButton.setVisibility(View.GONE);
                titleView.setText(R.string.welcome_progress_tip_downloaded);
                progressBar.setProgress(100);
                progressText.setText("100/100");
                apkPath = (String) msg.obj;
                installApk();
                break;
            case 2:
                finish();
            default:
                break;
        }
    }

    /**
     * A result rejected by handleState goes straight to the main flow, and so does a body that
     * cannot be parsed, after a toast. A failed check therefore never leaves the user stuck on
     * this screen.
     */
    @Override
    public void onResult(TaskState result, String v, int tag) {
        if (!handleState(result, v, true)) {
            goToMain();
        } else {
            remoteVersion = JSONUtil.fromJson(v, AppVersion.class);
            if (remoteVersion == null) {
                showToast(R.string.welcome_check_update_failed);
                goToMain();
            } else {
                int releaseCode = localVersion.getVersionCode();
                int remoteCode = remoteVersion.getVersionCode();
                int minVersion = remoteVersion.getMinimumVersion();
                // The product is positive only when both codes are nonzero with the same sign, so
                // a zero local code skips the prompt. Example: local 5, remote 7 and minimum 6
                // gives 5 < 6, so the upgrade is forced; with minimum 4 it stays optional; a
                // remote code of 5 or lower goes to main.
                if ((releaseCode * remoteCode > 0) && (remoteCode > releaseCode)) {
                    // 低于最低版本时必须升级
                    if (releaseCode < minVersion) {
                        upgradeOptional = false;
                    } else {
                        upgradeOptional = true;
                    }
                    showUpdateDialog();
                } else {
                    goToMain();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewUtils.inject(this);
        httpRequest = new TaskLauncher(this, this);
        startSplash();
        Intent intent = new Intent(this, AutoLoginService.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the broadcast manager, undoing the registration that only the
        // forced-download path makes.
        super.onDestroy();
        application.getBroadcastManager().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
