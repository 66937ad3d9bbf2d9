/*
 * Click listener that flips a Boolean kept in the clicked view's tag and copies it into the view's
 * selected state. The tag must already hold a Boolean.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.view.View;

class ToggleVisibilityListener implements View.OnClickListener {

    final FastRegisterActivity activity;

    ToggleVisibilityListener(FastRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Boolean value = (Boolean) v.getTag();
        value = !value;
        v.setTag(value);
        v.setSelected(value);
    }
}
