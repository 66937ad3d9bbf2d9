/*
 * Cancels a JsonTask when its waiting dialog is cancelled, closing its connections and reporting
 * state_cancel.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.DialogInterface;

class JsonCancelListener
  implements DialogInterface.OnCancelListener
{
  final JsonTask task;

  JsonCancelListener(JsonTask task)
  {
    this.task = task;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Cancelling first means JsonCallback skips any failure the shutdown triggers.
    task.cancel(true);
    task.httpUtils.getHttpClient().getConnectionManager().shutdown();
    task.resultMessage = "已中断服务请求!";
    task.notifyResult(TaskState.state_cancel);
  }
}
