/*
 * Sends form parameters, optionally with attached files, as one POST or GET request through
 * HttpUtils. onPreExecute may show a cancellable WaitingDialog. runTask checks cancellation, live
 * context and listener, and the network, then send() builds RequestParams and dispatches them with
 * an UploadCallback. A dispatched request returns null, so onPostExecute stays silent and the
 * callback reports later; any early exit returns a TaskState that onPostExecute passes to
 * notifyResult. resultMessage and httpUtils are shared with UploadCallback and
 * UploadCancelListener.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.model.WebLink;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;

public class UploadTask  extends AsyncTask
{
  private String logTag = "SeverSupportTask";
  /**
   * Package-visible so UploadCancelListener can shut down this task's connections.
   */
  HttpUtils httpUtils = new HttpUtils();
  private boolean showDialog = false;
  /**
   * Read by send() on the background thread, so setUseGet only counts when called before the task
   * runs.
   */
  private boolean useGet = false;
  private WaitingDialog dialog;
  private WebLink request;
  private String dialogMessage;
  private List<ParamEntry> params;
  /**
   * Written by this task and UploadCallback before each notifyResult; on success it holds the raw
   * reply body.
   */
  String resultMessage = "";
  private int resultCode;
  private RequestCallBack<String> callback = new UploadCallback(this);
  private WeakReference<Context> contextRef;
  private AProjectApplication appContext;
  private WeakReference<ResultListener> listenerRef;

  public UploadTask(Context context, WebLink request, List<ParamEntry> params,boolean showDialog, String dialogMessage, ResultListener listener, int resultCode)
  {
    this.appContext = ((AProjectApplication)context.getApplicationContext());
    this.contextRef = new WeakReference(context);
    this.listenerRef = new WeakReference(listener);

    this.request = request;
    this.params = params;

    this.showDialog = showDialog;
    this.dialogMessage = dialogMessage;
    this.resultCode = resultCode;
  }

  public static String getMimeType(File file)
  {
    String parType = "file/*";

    String extension = getFileExtension(file);
    if (extension != null) {
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

      if (!TextUtils.isEmpty(type))
        parType = type;
    }
    return parType;
  }

  /**
   * Returns the lowercased text after the last dot, or null for a missing file, a directory, or a
   * name ending in a dot: "a.tar.GZ" gives "gz", "README" gives null, ".hidden" gives "hidden".
   */
  private static String getFileExtension(File file) {
    if ((file == null) || (!file.exists()) || (file.isDirectory())) {
      return null;
    }
    String fileName = file.getName();
    if ((fileName.equals("")) || (fileName.endsWith("."))) {
      return null;
    }
    int extensionPosi = fileName.lastIndexOf(".");
    String fileExtension = null;
    if (extensionPosi != -1) {
      // Locale.US keeps lowercasing stable on devices whose locale changes letters such as 'I'.
      fileExtension = fileName.substring(extensionPosi + 1).toLowerCase(
              Locale.US);
    }
    return fileExtension;
  }

  /**
   * Shown only when requested and while the context lives; the back key cancels through
   * UploadCancelListener, while touches outside are ignored.
   */
  private void showLoadingDialog() {
    if ((this.showDialog) && (this.contextRef.get() != null)) {
      this.dialog = new WaitingDialog((Context)this.contextRef.get());
      this.dialog.setCancelable(true);
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.setOnDismissListener(new UploadDismissListener(this));
      this.dialog.setOnCancelListener(new UploadCancelListener(this));
      if (!DateUtil2.isEmpty(this.dialogMessage)) {
        this.dialog.setMessageText(this.dialogMessage);
      }
      this.dialog.show();
    }
  }

  /**
   * The dialog is dismissed before the listener runs, even when the listener has been collected.
   */
  final void notifyResult(TaskState state) {
    dismissDialog();
    if (this.listenerRef.get() != null)
      ((ResultListener)this.listenerRef.get()).onResult(state, this.resultMessage, this.resultCode);
    else {
      Log.i(this.logTag, "Url = " + this.request.getUrl());
      Log.i(this.logTag, "mOnAjaxCallBack interface is recycled.");
    }
  }

  /**
   * Skips the dialog when it was never requested, never created, is no longer showing, or its
   * context is gone.
   */
  private void dismissDialog() {
    if ((this.showDialog) && (this.contextRef.get() != null) && 
      (this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
  }

  public TaskState send()
  {
    // Continues when the endpoint needs no login or a token is present; otherwise state_offline is
    // returned without a request.
    if ((!this.request.isNeedAuthority()) || (!TextUtils.isEmpty(this.appContext.getAuthToken())))
    {
      RequestParams requestParams = new RequestParams();
      // The Token header is added on every request, including endpoints that need no login.
      requestParams.addHeader("Token", this.appContext.getAuthToken());
      // params must not be null here, since the loop reads it without a check; entries of any
      // other type are skipped.
      for (ParamEntry param : this.params)
      {
        if (param.getType() == ParamEntry.TYPE_TEXT) {
          requestParams.addBodyParameter(param.getKey(), param.getValue());
        }
        else if (param.getType() == ParamEntry.TYPE_FILE) {
          // For a file entry the value is a path on the device.
          File uploadFile = new File(param.getValue());
          if (uploadFile.exists())
            requestParams.addBodyParameter(param.getKey(),uploadFile, getMimeType(uploadFile));
          else {
            // One missing file stops the whole request, and the parameters gathered so far are
            // dropped.
            this.resultMessage = "文件不存在!";
            return TaskState.state_unknown;
          }
        }
      }
      if (this.useGet)
      {
        this.httpUtils.send(HttpRequest.HttpMethod.GET, this.request.getUrl(), requestParams, this.callback);
      }
      else this.httpUtils.send(HttpRequest.HttpMethod.POST, this.request.getUrl(), requestParams, this.callback);

      // null tells handleResult not to report, since UploadCallback will.
      return null;
    }
    Log.i(this.logTag, "User token is empty.");
    this.resultMessage = "未登录!";
    return TaskState.state_offline;
  }

  protected TaskState runTask(Object[] params)
  {
    // A cancelled task, or a context or listener already collected, ends with state_cancel.
    if ((isCancelled()) || (this.contextRef.get() == null) || 
      (this.listenerRef.get() == null)) {
      this.resultMessage = "已中断服务请求!";
      return TaskState.state_cancel;
    }
    if (!NetworkUtil.isNetworkAvailable((Context)this.contextRef.get())) {
      this.resultMessage = "网络不可用！";
      return TaskState.state_no_network;
    }
    return send();
  }

  protected void handleResult(TaskState result)
  {
    if (result != null)
      notifyResult(result);
  }

  public void setUseGet(boolean useGet)
  {
    this.useGet = useGet;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return runTask(params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    // The cast holds because runTask returns only a TaskState or null.
    handleResult((TaskState)result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // Runs on the UI thread before the background step starts.
    showLoadingDialog();
  }
}
