/*
 * Runs one file download as an AsyncTask. onPreExecute may show a cancellable WaitingDialog.
 * doInBackground checks cancellation, network and login, then download() hands the request to
 * HttpUtils. Once the request is dispatched the background step returns null, so onPostExecute
 * stays silent and DownloadCallback later calls notifyResult. Early exits instead return a
 * TaskState that onPostExecute reports. notifyResult closes the dialog and passes state, message
 * and resultCode to the weakly held ResultListener.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.model.WebLink;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;

public class DownloadTask extends AsyncTask
{
  private String logTag = "SeverSupportTask";
  private HttpUtils httpUtils = new HttpUtils();
  private boolean showDialog = false;
  private WaitingDialog dialog;
  private WebLink request;
  private List<ParamEntry> params;
  /**
   * Destination file path; DownloadCallback also reports it as the message after a 416 reply.
   */
  String targetPath;
  /**
   * Text handed to the listener with each result; this task and DownloadCallback set it just
   * before calling notifyResult.
   */
  String message = "";
  private String dialogTitle;
  private RequestCallBack<File> callback = new DownloadCallback(this);
  /**
   * Context, listener and progress listener are held weakly, so a pending download does not keep
   * them alive; a collected listener means results are only logged.
   */
  private WeakReference<Context> contextRef;
  private AProjectApplication appContext;
  private WeakReference<ResultListener> listenerRef;
  WeakReference<ProgressListener> progressRef;
  /**
   * Passed back unchanged with every result.
   */
  private int resultCode;

  public DownloadTask(Context context, WebLink request, List<ParamEntry> params, String targetPath, boolean showDialog, String dialogTitle, ResultListener listener, ProgressListener progressLister, int resultCode)
  {
    this.appContext = ((AProjectApplication)context.getApplicationContext());
    this.contextRef = new WeakReference(context);
    this.listenerRef = new WeakReference(listener);
    this.progressRef = new WeakReference(progressLister);

    this.request = request;
    this.params = params;
    this.targetPath = targetPath;
    this.showDialog = showDialog;
    this.dialogTitle = dialogTitle;
    this.resultCode = resultCode;
  }

  /**
   * The dialog is dismissed first so it closes even when the listener has been collected.
   */
  final void notifyResult(TaskState state) {
    dismissDialog();
    if (this.listenerRef.get() != null)
      ((ResultListener)this.listenerRef.get()).onResult(state, this.message, this.resultCode);
    else {
      Log.i(this.logTag, "Url = " + this.request.getUrl());
      Log.i(this.logTag, "mOnAjaxCallBack interface is recycled.");
    }
  }

  /**
   * Shown only when requested and while the context lives; the back key cancels it through
   * DownloadCancelListener, while touches outside are ignored.
   */
  private void showDialog() { if ((this.showDialog) && (this.contextRef.get() != null)) {
      this.dialog = new WaitingDialog((Context)this.contextRef.get());
      this.dialog.setCancelable(true);
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.setOnDismissListener(new DownloadDismissListener(this));
      this.dialog.setOnCancelListener(new DownloadCancelListener(this));
      if (!DateUtil2.isEmpty(this.dialogTitle)) {
        this.dialog.setMessageText(this.dialogTitle);
      }
      this.dialog.show();
    }
  }

  private void dismissDialog() {
    // Skips the dialog when it was never requested, never created, is no longer showing, or its
    // context is gone.
    if ((this.showDialog) && (this.contextRef.get() != null) && 
      (this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
  }

  public TaskState download()
  {
    // Continues when the endpoint needs no login or a token is present; otherwise no request is
    // made and state_offline is returned.
    if ((!this.request.isNeedAuthority()) || (!TextUtils.isEmpty(this.appContext.getAuthToken()))) {
      RequestParams requestParams = new RequestParams();
      if (this.params != null) {
        for (ParamEntry param : this.params) {
          // A null list sends no parameters; every entry becomes a body parameter whatever its
          // type.
          requestParams.addBodyParameter(param.getKey(), param.getValue());
        }
      }
      // The flags ask xUtils to resume a partial file and not to rename it, which is why a
      // finished file can come back as 416.
      this.httpUtils.download(this.request.getUrl(), this.targetPath, requestParams, true, false, this.callback);

      // null tells handleResult to stay silent, because DownloadCallback delivers the outcome.
      return null;
    }
    Log.i(this.logTag, "User token is empty.");
    this.message = "未登录!";
    return TaskState.state_offline;
  }

  protected TaskState runTask(Object[] params)
  {
    // A cancelled task, or a context or listener already collected, ends here with state_cancel.
    if ((isCancelled()) || (this.contextRef.get() == null) || 
      (this.listenerRef.get() == null)) {
      this.message = "已中断服务请求!";
      return TaskState.state_cancel;
    }
    if (!NetworkUtil.isNetworkAvailable((Context)this.contextRef.get())) {
      this.message = "网络不可用！";
      return TaskState.state_no_network;
    }
    return download();
  }

  protected void handleResult(TaskState result)
  {
    if (result != null)
      notifyResult(result);
  }

  /**
   * Closes the connections of this task's HttpUtils, reports state_cancel, then cancels the
   * AsyncTask so DownloadCallback ignores later events and onPostExecute is not called.
   */
  public void cancelRequest()
  {
    if (this.httpUtils != null) {
      this.httpUtils.getHttpClient().getConnectionManager().shutdown();
      this.message = "已中断服务请求!";
      notifyResult(TaskState.state_cancel);
    }
    dismissDialog();
    cancel(true);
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
    showDialog();
  }
}
