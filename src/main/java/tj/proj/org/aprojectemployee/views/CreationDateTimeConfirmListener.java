/*
 * Forwards a click on the picker's confirm view to the owner's listViewCallback as onRetry, and
 * does nothing when no callback is set.
 */
package tj.proj.org.aprojectemployee.views;

import android.view.View;

class CreationDateTimeConfirmListener implements View.OnClickListener{
    final CreationDateTimePicker owner;
    CreationDateTimeConfirmListener(CreationDateTimePicker creationDateTimePicker) {
        owner = creationDateTimePicker;
    }
    @Override
    public void onClick(View view) {
        if(owner.listViewCallback != null){
            owner.listViewCallback.onRetry();
        }
    }
}
