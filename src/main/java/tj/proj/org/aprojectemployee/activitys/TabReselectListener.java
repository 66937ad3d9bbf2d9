/*
 * Decides what happens when a MainActivity tab is tapped again. The outcome depends on the current
 * user's status code and on whether isBusyState reports that tab as busy.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.views.indecator.TabPageIndicator;

class TabReselectListener implements
		TabPageIndicator.OnTabReselectedListener {
	final MainActivity activity;

	TabReselectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabReselected2(int position) {
		Log.i("MainActivity", "onTabReselected().");
		// With status 0, a busy tab opens UserLoginActivity; with status 2, a busy tab shows the
		// logging-in toast; status 1 always switches pages. In all three cases a non-busy tab
		// switches the pager, and any other status does nothing. getCurrentUser must not return
		// null here.
		switch (activity.projectApp.getCurrentUser().getStatus()) {
		case 0:
			if (activity.isBusyState(position)) {
				Intent i = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(i);
			} else {
				activity.viewPager.setCurrentItem(position);
			}
			break;
		case 1:
			activity.viewPager.setCurrentItem(position);
			break;
		case 2:
			if (activity.isBusyState(position)) {
				Toast.makeText(activity, R.string.main_logging_in,
						Toast.LENGTH_SHORT).show();
			} else {
				activity.viewPager.setCurrentItem(position);
			}
			break;
		}
	}
}
