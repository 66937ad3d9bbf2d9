/*
 * On a list tap, dismisses the PopMenuDialog and then reports the tapped MenuItem's id to its
 * callback when one is set.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.view.View;
import android.widget.AdapterView;

class PopMenuClickListener  implements AdapterView.OnItemClickListener
{
  final PopMenuDialog dialog;

  PopMenuClickListener(PopMenuDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onItemClick( AdapterView<?> adapterView, View view, int position, long id)
  {
    dialog.dismiss();
    // The item comes from PopMenuAdapter.getItem, so it is always a MenuItem.
    MenuItem item = (MenuItem)adapterView.getItemAtPosition(position);
    if (dialog.callback != null)
      dialog.callback.onSelect(item.getId());
  }
}
