/*
 * Connects the splash fade animation to WelcomeActivity. When the animation ends, the version
 * check starts, so the check always waits until the splash has finished.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final WelcomeActivity activity;

	AnimationEndListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		activity.startVersionCheck();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
