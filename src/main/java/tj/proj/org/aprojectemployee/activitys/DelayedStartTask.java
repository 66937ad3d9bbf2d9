/*
 * A Runnable that WelcomeActivity.delayedGoToMain posts; when it runs, it leaves the welcome
 * screen through goToMain.
 */
package tj.proj.org.aprojectemployee.activitys;

class DelayedStartTask implements Runnable {
	final WelcomeActivity activity;

	DelayedStartTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.goToMain();
	}
}
