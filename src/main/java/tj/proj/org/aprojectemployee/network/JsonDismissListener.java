/*
 * Receives the JSON request dialog's dismissal and does nothing; cancelling goes through
 * JsonCancelListener.
 */
package tj.proj.org.aprojectemployee.network;

import android.content.DialogInterface;

class JsonDismissListener
  implements DialogInterface.OnDismissListener
{
  final JsonTask task;

  JsonDismissListener(JsonTask task)
  {
    this.task = task;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
  }
}
