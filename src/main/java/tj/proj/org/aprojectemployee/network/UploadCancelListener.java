/*
 * Cancels an UploadTask when its waiting dialog is cancelled, shutting down its connections and
 * reporting state_cancel.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.DialogInterface;

class UploadCancelListener
  implements DialogInterface.OnCancelListener
{
  final UploadTask task;

  UploadCancelListener(UploadTask task)
  {
    this.task = task;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Cancelling first means UploadCallback skips any failure the shutdown triggers.
    task.cancel(true);
    task.httpUtils.getHttpClient().getConnectionManager().shutdown();
    task.resultMessage = "已中断服务请求!";
    task.notifyResult(TaskState.state_cancel);
  }
}
