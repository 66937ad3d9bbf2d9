/*
 * Builds and starts network tasks for one context and one listener pair: file downloads, JSON
 * posts, and form uploads sent by POST or GET. Each start method creates a fresh task carrying the
 * stored listeners and runs it, mostly on the application's shared executor. Shorter overloads
 * fill in defaults: no dialog, no title and result code 2457. Only startDownload returns its task,
 * so only downloads can be cancelled through cancelRequest by the caller.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.Context;
import android.os.Build;

import java.util.List;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.model.WebLink;

public class TaskLauncher
{
  private Context context;
  /**
   * Held strongly here, while every task holds it only weakly.
   */
  private ResultListener listener;
  /**
   * Only downloads receive it; the two-argument constructor leaves it null, so no progress is
   * reported then.
   */
  private ProgressListener progressListener;

  public TaskLauncher(Context context, ResultListener listener)
  {
    this(context, listener,null);
  }

  public TaskLauncher(Context context, ResultListener listener, ProgressListener progressListener) {
    this.context = context;
    this.listener = listener;
    this.progressListener = progressListener;
  }

  public DownloadTask startDownload(WebLink request, List<ParamEntry> params, String destFilePath)
  {
    return startDownload(request, params, destFilePath, 2457);
  }

  public DownloadTask startDownload(WebLink request, List<ParamEntry> params, String destFilePath, int resultCode)
  {
    // Downloads never show a dialog, so the returned task is the caller's way to cancel.
    DownloadTask downloadTask = new DownloadTask(this.context, request, params, destFilePath, false, null, this.listener,this.progressListener, resultCode);
    downloadTask.executeOnExecutor(AProjectApplication.getExecutor(), new Object[0]);

    return downloadTask;
  }

  public void startJsonRequest(WebLink request, String jsonString, int resultCode) {
    // No dialog and no title are the defaults here.
    startJsonRequest(request,jsonString,false,null,resultCode);
  }

  public void startJsonRequest(WebLink request,String jsonString,boolean showDialog,String dialogTitle, int resultCode)
  {
    JsonTask httpTask = new JsonTask(this.context, request,jsonString,showDialog,dialogTitle,  this.listener, resultCode);
    // executeOnExecutor exists only from API 11, so older devices fall back to execute.
    if (Build.VERSION.SDK_INT < 11)
      httpTask.execute(new Object[0]);
    else
      httpTask.executeOnExecutor(AProjectApplication.getExecutor(), new Object[0]);
  }

  public void startUpload(WebLink request, List<ParamEntry> params) {
    startUpload(request, params, 2457);
  }

  public void startUpload(WebLink request, List<ParamEntry> params, int resultCode) {
    startUpload(request, params, false, null, resultCode);
  }

  public void startUpload(WebLink request, List<ParamEntry> params, boolean showDialog, String dialogTitle) {
    startUpload(request, params, showDialog, dialogTitle, 2457);
  }

  public void startUpload(WebLink request, List<ParamEntry> params, boolean showDialog, String dialogTitle, int resultCode)
  {
    // The same UploadTask serves both POST and GET; left alone, it posts.
    UploadTask httpTask = new UploadTask(this.context, request, params, showDialog, dialogTitle, this.listener, resultCode);
    httpTask.executeOnExecutor(AProjectApplication.getExecutor(), new Object[0]);
  }

  public void startUploadGet(WebLink request, List<ParamEntry> params)
  {
    startUploadGet(request, params, 2457);
  }

  public void startUploadGet(WebLink request, List<ParamEntry> params, int resultCode) {
    startUploadGet(request, params, false, null, resultCode);
  }

  public void startUploadGet(WebLink request, List<ParamEntry> params, boolean showDialog, String dialogTitle)
  {
    startUploadGet(request, params, showDialog, dialogTitle, 2457);
  }

  public void startUploadGet(WebLink request, List<ParamEntry> params, boolean showDialog, String dialogTitle, int resultCode)
  {
    UploadTask httpTask = new UploadTask(this.context, request, params, showDialog, dialogTitle, this.listener, resultCode);
    // Switches to GET before execution, since the background step reads this flag when it builds
    // the request.
    httpTask.setUseGet(true);
    if (Build.VERSION.SDK_INT < 11)
      httpTask.execute(new Object[0]);
    else
      httpTask.executeOnExecutor(AProjectApplication.getExecutor(), new Object[0]);
  }
}
