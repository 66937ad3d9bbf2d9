package tj.proj.org.aprojectemployee.network;

import android.content.DialogInterface;

class DownloadCancelListener
  implements DialogInterface.OnCancelListener
{
  final DownloadTask task;

  DownloadCancelListener(DownloadTask task)
  {
    this.task = task;
  }

  /**
   * Only cancels the task: it does not shut down the connection and sends no state_cancel result.
   */
  @Override
  public void onCancel(DialogInterface dialog)
  {
    task.cancel(true);
  }
}
