/*
 * Receives the upload dialog's dismissal and does nothing; cancelling goes through
 * UploadCancelListener.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.DialogInterface;

class UploadDismissListener
  implements DialogInterface.OnDismissListener
{
  final UploadTask task;

  UploadDismissListener(UploadTask task)
  {
    this.task = task;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
  }
}
