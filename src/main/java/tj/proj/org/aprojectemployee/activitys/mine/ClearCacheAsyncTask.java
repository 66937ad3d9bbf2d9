/*
 * Clears the app's caches on a background thread and reports the outcome to a ClearCacheListener.
 * It can show a cancelable waiting dialog while it works. onPreExecute shows the dialog.
 * doInBackground empties the image loader caches, the image and download directories, the loose
 * files of the edit directory, and the WebView databases and cache directory. onPostExecute
 * dismisses the dialog and passes the result to the listener. The context is held weakly, so the
 * task does not keep it reachable. Cancelling the dialog cancels the task and reports false
 * through ClearCacheCancelListener.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Context;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

import tj.proj.org.aprojectemployee.AppDirectories;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;

/**
 * 应用缓存清理
 */
public class ClearCacheAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private String logTag = "ClearCacheAsynTask";

    /**
     * Read on the background thread by clearWebViewCache, and on the UI thread by the dialog; a
     * collected context skips the WebView step.
     */
    private WeakReference<Context> contextRef;
    private boolean showDialog = false;
    private String dialogMessage;
    private WaitingDialog progressDialog;

    /**
     * Package-private so that ClearCacheCancelListener can report false when the dialog is
     * cancelled.
     */
    ClearCacheListener listener;

    public interface ClearCacheListener {
        void onCacheCleared(boolean cleared);
    }

    public ClearCacheAsyncTask(Context context, boolean showDialog, String dialogMsg, ClearCacheListener listener) {
        this.showDialog = showDialog;
        this.dialogMessage = dialogMsg;
        this.contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    /**
     * Deletes everything inside the directory but keeps the directory itself, so later writes
     * still find it.
     */
    private void clearDirectory(File directory) {
        if (directory.exists()) {
            for (File f : directory.listFiles()) {
                deleteRecursively(f);
            }
        }
    }

    // 递归删除文件及文件夹下的文件
    private void deleteRecursively(File file) {
        // Children are removed before the file itself, because File.delete fails on a directory
        // that still has entries.
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                        f.delete();
                    } else if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            file.delete();
        }
    }

    private void showWaitingDialog() {
        if (showDialog) {
            // The dialog is cancelable by the back key but not by touching outside it; cancelling
            // routes to ClearCacheCancelListener.
            progressDialog = new WaitingDialog(contextRef.get());
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new ClearCacheDismissListener(this));
            progressDialog.setOnCancelListener(new ClearCacheCancelListener(this));
            // Without a message, the dialog keeps its own default text.
            if (!DateUtil2.isEmpty(dialogMessage)) {
                progressDialog.setMessageText(dialogMessage);
            }
            progressDialog.show();
        }
    }

    private void dismissWaitingDialog() {
        // Guards against a dialog that was never created or is already gone, for example after the
        // user cancelled it.
        if (showDialog && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showWaitingDialog();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // Runs off the UI thread, so the file deletions do not block the screen.
        return clearAllCaches(arg0);
    }

    protected Boolean clearAllCaches(Void... arg0) {
        // Empties both the disk and the memory cache of the shared ImageLoader before the app's
        // own directories are cleared.
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
        // 清理应用图片缓存
        File imageCacheDir = new File(AppDirectories.imageDir);
        if (imageCacheDir.exists()) {
            clearDirectory(imageCacheDir);
        }
        // 清理应用下载缓存
        File downloadCacheDir = new File(AppDirectories.downloadDir);
        if (downloadCacheDir.exists()) {
            clearDirectory(downloadCacheDir);
        }
        // 只删除该目录下的文件，保留子目录
        File editImageCacheDir = new File(AppDirectories.personalEditionDir);
        // Only plain files at the top level are removed; subdirectories and their contents stay.
        if (editImageCacheDir.exists()) {
            File[] subFiles = editImageCacheDir.listFiles();
            for (File f : subFiles) {
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
        }
        clearWebViewCache();
        // Always reports success; individual delete failures are not checked.
        return true;
    }

    /**
     * 清理WebView缓存
     */
    public void clearWebViewCache() {
        // The context is needed for deleteDatabase, so this whole step is skipped once the context
        // has been collected.
        if (contextRef.get() != null) {
            try {
                // 清理Webview缓存数据库
                contextRef.get().deleteDatabase("webview.db");
                contextRef.get().deleteDatabase("webviewCache.db");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // WebView 缓存文件
            File fileDir = new File(AppDirectories.cacheDir);
            if (fileDir.exists()) {
                clearDirectory(fileDir);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * Reached only through onPostExecute, which AsyncTask does not call after cancel, so a
     * cancelled run is reported once, by the cancel listener.
     */
    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        dismissWaitingDialog();
        if (listener != null) {
            listener.onCacheCleared(result);
        }
    }
}
