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
   * Shuts down the connection and reports state_cancel through cancelRequest.
   */
  @Override
  public void onCancel(DialogInterface dialog)
  {
    task.cancelRequest();
  }
}
