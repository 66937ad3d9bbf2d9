/*
 * Posts one JSON string to an endpoint as an AsyncTask. onPreExecute may show a cancellable
 * WaitingDialog. runTask checks cancellation, live context and listener, and the network, then
 * send() builds the request and hands it to HttpUtils with a JsonCallback. A dispatched request
 * returns null, so onPostExecute stays silent and the callback reports later; an early exit
 * returns a TaskState that onPostExecute passes to notifyResult. resultMessage and httpUtils are
 * shared with JsonCallback and JsonCancelListener.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.http.entity.StringEntity;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.model.WebLink;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.NetworkUtil;

public class JsonTask extends AsyncTask
{
  private String logTag = "SeverSupportJsonTask";
  /**
   * Package-visible so JsonCancelListener can shut down this task's connections.
   */
  HttpUtils httpUtils = new HttpUtils();
  private boolean showDialog = false;
  private WaitingDialog dialog;
  private WebLink request;
  private String dialogMessage;
  private String json;
  /**
   * Written by this task and JsonCallback before each notifyResult; on success it holds the raw
   * reply body.
   */
  String resultMessage = "";

  private RequestCallBack<String> callback = new JsonCallback(this);

  private WeakReference<Context> contextRef;
  private AProjectApplication appContext;
  private WeakReference<ResultListener> listenerRef;
  /**
   * Passed back unchanged with every result.
   */
  private int resultCode;

  public JsonTask(Context context, WebLink request, String jsonString, boolean showDialog, String dialogMessage, ResultListener listener, int resultCode)
  {
    this.appContext = ((AProjectApplication)context.getApplicationContext());
    this.contextRef = new WeakReference(context);
    this.listenerRef = new WeakReference(listener);

    this.request = request;
    this.json = jsonString;
    this.showDialog = showDialog;
    this.dialogMessage = dialogMessage;
    this.resultCode = resultCode;
  }

  /**
   * Shown only when requested and while the context lives; the back key cancels through
   * JsonCancelListener, while touches outside are ignored.
   */
  private void showLoadingDialog() {
    if ((this.showDialog) && (this.contextRef.get() != null)) {
      this.dialog = new WaitingDialog((Context)this.contextRef.get());
      this.dialog.setCancelable(true);
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.setOnDismissListener(new JsonDismissListener(this));
      this.dialog.setOnCancelListener(new JsonCancelListener(this));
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
    if ((!this.request.isNeedAuthority()) || (!TextUtils.isEmpty(this.appContext.getAuthToken()))) {
      RequestParams requestParams = new RequestParams();
      try {
        // The Token header is added on every request, including endpoints that need no login.
        requestParams.addHeader("Token", this.appContext.getAuthToken());
        // StringEntity declares UnsupportedEncodingException, so that case becomes state_failed
        // before anything is sent.
        requestParams.setBodyEntity(new StringEntity(json, "utf-8"));
        requestParams.setContentType("application/json");
      } catch (UnsupportedEncodingException e) {
        this.resultMessage = "请求服务异常！";
        return TaskState.state_failed;
      }
      // Always a POST; the outcome arrives later through JsonCallback.
      this.httpUtils.send(HttpRequest.HttpMethod.POST, this.request.getUrl(), requestParams, this.callback);

      // null tells handleResult not to report, since the callback will.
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
