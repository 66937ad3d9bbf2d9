/*
 * Receives the download waiting dialog's dismissal and does nothing, because cancelling is handled
 * by a separate listener.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.DialogInterface;

class DownloadDismissListener
  implements DialogInterface.OnDismissListener
{
  final DownloadTask task;

  DownloadDismissListener(DownloadTask task)
  {
    this.task = task;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
  }
}
