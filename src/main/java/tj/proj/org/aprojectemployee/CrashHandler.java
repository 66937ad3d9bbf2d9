/*
 * Replaces the process-wide uncaught-exception handler and, on a crash, pops the activity stack
 * and schedules WelcomeActivity to start a second later through AlarmManager. It then fills
 * reportItems with app, stack-trace and device entries, shuts down notifications and app
 * resources, and kills the process. init must run first, because context, app, preferences and
 * restartIntent are set only there and the crash path uses them. reportCrash is a separate path
 * for caught exceptions: it builds its own entry list inside a ReportTask. Either RestartTask or
 * uncaughtException can end the process, whichever reaches restartApp first.
 */
package tj.proj.org.aprojectemployee;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.utils.PreferencesUtil;

/**
 * 程序的 Crash 会来到这里
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static CrashHandler instance;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** 程序的Context对象 */
	private Context context;
	/**
	 * Built once in init and handed to AlarmManager on a crash; FLAG_CANCEL_CURRENT replaces any
	 * earlier pending intent with request code 0 and the same target.
	 */
	private PendingIntent restartIntent;
	private PreferencesUtil preferences;

	private AProjectApplication app;

	/**
	 * Filled by handleException's collect methods in call order; ReportTask keeps its own list
	 * under the same name, so reportCrash never adds to this one.
	 */
	List<ParamEntry> reportItems = new ArrayList<ParamEntry>();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// The crash path needs the application object to be an AProjectApplication, otherwise this
		// cast throws ClassCastException.
		app = (AProjectApplication) context.getApplicationContext();
		preferences = new PreferencesUtil(this.context);
		Intent it = new Intent();
		// The relaunch target is named by strings, so renaming the package or WelcomeActivity
		// means updating these too.
		it.setClassName("tj.proj.org.aprojectemployee",
				"tj.proj.org.aprojectemployee.activitys.WelcomeActivity");
		restartIntent = PendingIntent.getActivity(this.context, 0, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The previous handler is saved before this one replaces it, so crashes that
		// handleException declines can be handed back to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 收集异常信息
	 */
	public void reportCrash(Throwable e, Class cls) {
		// The report entries are built now, on the caller's thread, before the task starts; cls
		// must be non-null because the constructor reads its name.
		new ReportTask(e, cls).execute();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Crash", ex.getMessage(), ex);
		// Any exception thrown while handling, including an interrupted sleep, is caught and
		// dropped, and the method then just returns.
		try {
			// Delegates only when handleException declines (a non-null exception whose localized
			// message is null) and a previous handler exists; otherwise, including a declined
			// crash with no previous handler, it waits 5 seconds and calls restartApp.
			if (!handleException(ex) && defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				Thread.sleep(5000);
				restartApp();
			}
		} catch (Exception e) {
		}
	}

	class ReportTask extends AsyncTask<Void, Void, Void> {
		private List<ParamEntry> reportItems;

		public ReportTask(Throwable ex, Class cls) {
			this.reportItems = new ArrayList<ParamEntry>();
			buildReport(ex, cls.getName());
		}

		private void buildReport(Throwable ex, String cls) {
			// This path writes ranger 4 where the crash path writes 5, and it lists the exception
			// class name rather than its message.
			reportItems.add(new ParamEntry("ranger", "4"));
			reportItems.add(new ParamEntry("phoneModel", Build.MODEL));
			// Build.VERSION.SDK is the string form; collectDeviceInfo uses SDK_INT instead.
			reportItems.add(new ParamEntry("versionSDK", Build.VERSION.SDK));
			reportItems.add(new ParamEntry("fersionFrimware",
					Build.VERSION.RELEASE));
			reportItems.add(new ParamEntry("versionCode", "1"));// 版本号
			reportItems.add(new ParamEntry("exception", cls));
			StringWriter stackTrace = new StringWriter();
			PrintWriter writer = new PrintWriter(stackTrace);
			// printStackTrace already prints each Caused by section, and the loop then appends
			// every cause's own trace in order, so causes appear twice in the text.
			ex.printStackTrace(writer);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(writer);
				cause = cause.getCause();
			}
			String toStackTrace = stackTrace.toString();
			writer.close();

			reportItems.add(new ParamEntry("stackTrace", toStackTrace));
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * doInBackground is empty, so onPostExecute, and with it restartApp, runs on the main thread
	 * soon after execute, before or after the sleep in uncaughtException ends.
	 */
	class RestartTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			restartApp();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * 自定义错误处理,收集错误信息等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable counts as handled, so uncaughtException goes straight to the sleep and
		// restart without collecting anything.
		if (ex == null) {
			Log.w("Crash", "handleException --- ex==null");
			return true;
		}
		final String msg = ex.getLocalizedMessage();
		if (msg == null) {
			return false;
		}
		Log.d("Crash", "Msg:" + msg);
		app.getActivityStackManager().popAllActivities();
		// The relaunch is scheduled 1000 ms ahead on the wall clock before any collecting;
		// AlarmManager.RTC does not wake a sleeping device.
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				restartIntent);


		// 收集设备参数信息
		collectAppInfo(context);
		// Order matters: collectDeviceInfo starts RestartTask, so the entries before it are
		// already gathered, and stopServices runs with the restart already queued.
		collectStackTrace(ex);
		collectDeviceInfo();
		// 停止后台服务
		stopServices();
		return true;
	}

	private void collectDeviceInfo() {
		reportItems.add(new ParamEntry("ranger", "5"));
		reportItems.add(new ParamEntry("phoneModel", Build.MODEL));
		reportItems.add(new ParamEntry("versionSDK", Build.VERSION.SDK_INT
				+ ""));
		reportItems.add(new ParamEntry("fersionFrimware", Build.VERSION.RELEASE));

		// Screen size comes from preferences under MOBILE_SCREEN_PIXELS, or an empty string if it
		// was never stored.
		reportItems.add(new ParamEntry("pixels", preferences.getString(
				"MOBILE_SCREEN_PIXELS", "")));
		new RestartTask().execute();
	}

	private void collectAppInfo(Context ctx) {
		// A failed package lookup is dropped, leaving only the Platform entry from this method.
		try {
			reportItems.add(new ParamEntry("Platform", "android"));
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				reportItems
						.add(new ParamEntry("AppVeision",
								pi.versionName == null ? "not set"
										: pi.versionName));
			}
		} catch (Exception e) {

		}
	}

	private void collectStackTrace(Throwable ex) {
		StringWriter stackTrace = new StringWriter();
		PrintWriter writer = new PrintWriter(stackTrace);
		ex.printStackTrace(writer);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(writer);
			cause = cause.getCause();
		}
		String toStackTrace = stackTrace.toString();
		writer.close();
		// Unlike ReportTask, this entry holds the localized message, which handleException has
		// already checked is non-null.
		reportItems.add(new ParamEntry("exception", ex.getLocalizedMessage()));
		reportItems.add(new ParamEntry("stackTrace", toStackTrace));
	}

	private void restartApp() {
		// 退出程序
		app.getActivityStackManager().popAllActivities();
		ActivityManager mam = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		mam.killBackgroundProcesses(context.getPackageName());
		// Ends the current process; System.exit follows in case killProcess returns, and the app
		// comes back only through the alarm set in handleException.
		android.os.Process.killProcess(android.os.Process.myPid());

		System.exit(0);
	}

	/**
	 * 停止所有后台服务
	 */
	private void stopServices() {
		Log.e("Crash",
				"ImServerThreadManager-->>>>>>>>>>"
						+ "stopThreadMonitor");
		Log.e("Crash", "stopService-->>>>>>>>>>" + "pangkerservice");
		ActivityManager mam = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		mam.killBackgroundProcesses(context.getPackageName());
		app.getMessageBroadcast().cancelNotification();
		app.getActivityStackManager().popAllActivities();
		app.release(true);
		NotificationManager notifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancelAll();
	}
}
