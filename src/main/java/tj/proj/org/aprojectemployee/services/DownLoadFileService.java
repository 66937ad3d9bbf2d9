/*
 * Downloads a named APK into the app's download directory, then either passes the file path to the
 * welcome screen or opens the system installer. The start action picks how progress is reported:
 * the plain action shows a progress notification with a cancel button, and the activity action
 * sends messages to WelcomeActivity through the app's broadcast manager. TaskLauncher runs the
 * transfer and calls back onProgress and onResult. NetChangeReceiver restarts the download when
 * the network returns while downloading is still set. The cancel action reaches this same service
 * through a PendingIntent and stops the work.
 */
package tj.proj.org.aprojectemployee.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.AppDirectories;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.WelcomeActivity;
import tj.proj.org.aprojectemployee.model.WebLink;
import tj.proj.org.aprojectemployee.network.DownloadTask;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ProgressListener;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;

public class DownLoadFileService extends Service implements ResultListener, ProgressListener, NetChangeReceiver.NetChangeListener {

    private TaskLauncher fileDownloader;
    private DownloadTask downloadTask;
    private AProjectApplication app;
    /**
     * True from an accepted start until cancel or a failure with the network up. While it is true,
     * further start intents are ignored and a reconnect restarts the download.
     */
    private boolean downloading = false;
    /**
     * Set by the activity start action and reset by no code in this class. Once set, all later
     * progress, results and cancels go to WelcomeActivity as messages 0, 1 and 2 instead of to the
     * notification.
     */
    private boolean fromActivity = false;
    private String apkName;

    /**
     * Built lazily and then reused, so each progress update does not create a new PendingIntent.
     */
    private PendingIntent cancelIntent;
    private NetChangeReceiver netChangeReceiver;

    private PendingIntent getCancelIntent() {
        if (cancelIntent == null) {
            Intent intent = new Intent(getApplicationContext(), DownLoadFileService.class);
            intent.setAction("intent_cancel_download");
            // Points back to this service, so the cancel button arrives in onStartCommand as the
            // cancel action. Request code 0 with FLAG_UPDATE_CURRENT keeps a single matching
            // PendingIntent.
            cancelIntent = PendingIntent.getService(getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return cancelIntent;
    }

    /**
     * Builds a new notification on every call and posts it under id 408, which replaces the
     * previous one. There is one on-screen entry per download, and the same id is used when it is
     * cancelled.
     */
    private void showProgressNotification(String info, String title, int progress) {
        Notification.Builder mCompatBuilder = new Notification.Builder(
                getApplicationContext());
        RemoteViews progressView = new RemoteViews(getPackageName(),
                R.layout.progress_notification_layout);
        progressView.setTextViewText(R.id.notification_progress_text, info);
        progressView.setTextViewText(R.id.notification_title, title);
        // A determinate bar with maximum 100, so progress is expected to be a percentage from 0 to
        // 100.
        progressView.setProgressBar(R.id.notification_progress, 100, progress, false);
        progressView.setOnClickPendingIntent(R.id.notification_btn_cancel, getCancelIntent());
        mCompatBuilder.setContent(progressView);
        mCompatBuilder.setAutoCancel(false);
        mCompatBuilder.setSmallIcon(R.mipmap.logo);
        Notification notification = mCompatBuilder.build();
        // The ongoing flag stops the user from swiping the notification away; the cancel button is
        // the way to end it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE))
                .notify(408, notification);
    }

    private boolean isInDownloadDir(String name) {
        try {
            File base = new File(String.valueOf(AppDirectories.downloadDir)).getCanonicalFile();
            // Both paths are canonicalised before they are compared, so ".." segments and symlinks
            // are resolved first. For example, "a.apk" has base as its parent and returns true,
            // while "../a.apk" resolves above base and returns false.
            File parent = new File(base, name).getCanonicalFile().getParentFile();
            // Walks up the ancestors, so a name in a subfolder such as "sub/a.apk" is accepted.
            // The name "." resolves to base itself, whose parent lies outside base, so it returns
            // false.
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private void startDownload() {
        if (fileDownloader == null) {
            // One launcher is created and reused for restarts after a reconnect; the service is
            // passed for each of its three parameters.
            fileDownloader = new TaskLauncher(this, this, this);
        }
        ArrayList<ParamEntry> paramEntries = new ArrayList<>();
        WebLink webLink = ApiEndpoints.getPersonalApkDirectoryUrl();
        // The remote URL is the APK directory URL with apkName appended. The local target joins
        // the download directory and apkName with a slash.
        webLink.setUrl(webLink.getUrl() + apkName);
        final String fullFileName = AppDirectories.downloadDir + "/" + apkName;
        // Keeps the latest task so a cancel can stop it; a restart replaces this reference.
        downloadTask = fileDownloader.startDownload(webLink, paramEntries, fullFileName);
    }

    @Override
    public void onProgress(long total, long current, boolean complete) {
        // The arithmetic is done in double before the cast, so 512 of 2048 bytes gives 25. If
        // total is 0, the cast gives 0 when current is 0, or Integer.MAX_VALUE when current is
        // positive.
        final int progress = (int) ((current * 100.0) / total);
        // Message 0 carries the percentage in arg1 to WelcomeActivity; otherwise the notification
        // is refreshed.
        if (fromActivity) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = progress;
            app.getBroadcastManager().dispatchMessage(WelcomeActivity.class.getName(), msg);
        } else {
            showProgressNotification(progress + "/100", "正在下载...", progress);
        }
    }

    @Override
    public void onResult(TaskState state, String result, int resultType) {
        if (state == TaskState.state_success) {
            // On success, result is the local file path. An empty result skips delivery, but the
            // service still stops.
            if (!TextUtils.isEmpty(result)) {
                if (fromActivity) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    // Message 1 carries the downloaded file path to WelcomeActivity, which decides
                    // what to do with it.
                    app.getBroadcastManager().dispatchMessage(WelcomeActivity.class.getName(), msg);
                } else {
                    ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE))
                            .cancel(408);
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                    // context; the APK MIME type routes the file to the package installer.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(result)),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            }
            stopSelf();
        } else {
            // A toast shows on every failure in both modes. The service and its downloading flag
            // survive unless the check below ends them.
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_server), Toast.LENGTH_SHORT).show();
            // With the network up no reconnect will retry, so the notification download ends here.
            // The welcome screen's download keeps the service for its cancel button.
            if (!fromActivity && NetworkUtil.isNetworkAvailable(this)) {
                downloading = false;
                ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE))
                        .cancel(408);
                stopSelf();
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Starts a fresh task for the same apkName. A cancel clears downloading, so a later
        // reconnect cannot revive a cancelled download.
        if (connected && downloading && !TextUtils.isEmpty(apkName)) {
            startDownload();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (AProjectApplication) getApplication();
        netChangeReceiver = new NetChangeReceiver();
        // Registered for the service's whole lifetime and unregistered in onDestroy; the receiver
        // ignores the first broadcast, so registering does not restart anything.
        netChangeReceiver.register(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        netChangeReceiver.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after it was killed, so a
        // null intent is skipped.
        if (intent != null) {
            if ("intent_cancel_download".equals(intent.getAction())) {
                Log.i("DownLoadFileService", "------cancelDownLoad----->>");
                downloading = false;
                // The task is null if the cancel arrives before any download started, for example
                // when the start was rejected.
                if (downloadTask != null) {
                    downloadTask.cancelRequest();
                }
                if (!fromActivity) {
                    ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE))
                            .cancel(408);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    // Message 2 tells WelcomeActivity that the download was cancelled.
                    app.getBroadcastManager().dispatchMessage(WelcomeActivity.class.getName(), msg);
                }
                stopSelf();
            } else if ("intent_start_download".equals(intent.getAction())) {
                // A second start while downloading keeps the first apkName and task.
                if (!downloading) {
                    apkName = intent.getStringExtra("ApkName");
                    // An empty name, or one that would resolve outside the download directory, is
                    // dropped. downloading stays false and the service is not stopped.
                    if (!TextUtils.isEmpty(apkName) && isInDownloadDir(apkName)) {
                        downloading = true;
                        startDownload();
                    }
                }
            } else if ("intent_start_download_activity".equals(intent.getAction())) {
                // Set before the downloading check, so this action switches reporting to
                // WelcomeActivity even for a download that is already running.
                fromActivity = true;
                if (!downloading) {
                    apkName = intent.getStringExtra("ApkName");
                    if (!TextUtils.isEmpty(apkName) && isInDownloadDir(apkName)) {
                        downloading = true;
                        startDownload();
                    }
                }
            }
        }
        // The base implementation returns a sticky start mode, which is why a null intent must be
        // handled above.
        return super.onStartCommand(intent, flags, startId);
    }


}
