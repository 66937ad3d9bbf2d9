package tj.proj.org.aprojectemployee.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.fragments.FragmentFactory;
import tj.proj.org.aprojectemployee.fragments.MessageFragment;
import tj.proj.org.aprojectemployee.fragments.MineFragment;
import tj.proj.org.aprojectemployee.model.CountResult;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.services.AutoLoginService;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.indecator.CustomViewPager;
import tj.proj.org.aprojectemployee.views.indecator.IconProvider;
import tj.proj.org.aprojectemployee.views.indecator.TabPageIndicator;

public class MainActivity extends FragmentActivity implements ResultListener,
		MessageListener, FragmentFactory.MessageHandler {
	protected AProjectApplication projectApp;

	private FragmentManager fragmentManager;
	/**
	 * 上次点击退出的时间
	 */
	private long lastBackPressTime;
	/**
	 * tab切换界面
	 */
	CustomViewPager viewPager;
	/**
	 * tab指示器
	 */
	private TabPageIndicator tabIndicator;
	/**
	 * tab各界面
	 */
	private Fragment[] pageFragments;
	/**
	 * tab ICON
	 */
	private int[] tabIconResIds = new int[] {
			R.drawable.tab01_textview_selector, R.drawable.tab02_textview_selector,
			R.drawable.tab04_textview_selector, R.drawable.tab05_textview_selector };

	/**
	 * tab标题
	 */
	private int[] tabTitleResIds = new int[] {
			R.string.main_fragment_homepage, R.string.main_fragment_order,
			R.string.main_fragment_message, R.string.main_fragment_mine };

	private int unreadCount = 0;

	/**
	 * 向服务器获取消息数
	 */
	private void requestUserData() {
		TaskLauncher api = new TaskLauncher(this, this);
		api.startUpload(ApiEndpoints.getUnreadMessageCount(), new ArrayList());
	}

	private void startLoginService(String action) {
		Intent intent = new Intent(this, AutoLoginService.class);
		if (!TextUtils.isEmpty(action)) {
			intent.putExtra("intent_action", action);
		}
		startService(intent);
	}

	/**
	 * 新消息：更新角标并插入消息列表
	 */
	private void showOrderInfo(InboxMessage message) {
		unreadCount += 1;
		tabIndicator.setTabRedNum(2, unreadCount);
		MessageFragment msgFg = (MessageFragment) pageFragments[2];
		if (msgFg != null) {
			msgFg.insertItem(message);
		}
	}

	/**
	 * 判断指定的TAB项是否因为状态而不允许选择
	 */
	boolean isBusyState(int position) {
		return position == 1 || position == 2;
	}

	/**
	 * 结束或启动定位服务
	 */
	private void startLocationService(String action) {
		Intent intent = new Intent(this, AutoLocationService.class);
		if (!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		startService(intent);
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 16:
			viewPager.setScanScroll(true);
			// 启动定位服务
			startLocationService("intent_action_start_location");
			// 启动推送服务
			startLoginService("intent_start_push");
			// 获取消息数
			requestUserData();
			// 刷新个人
			MineFragment mineFg = (MineFragment) pageFragments[3];
			if (mineFg != null) {
				mineFg.refreshMenu();
			}
			break;
		case 17:
			if (msg.arg1 == 2) {
				projectApp.getPreferences().putString2("user_pwd", "");
				Toast.makeText(this, R.string.main_auto_login_wrong_password,
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1) {
				projectApp.getPreferences().putString2("user_phone", "");
				projectApp.getPreferences().putString2("user_pwd", "");
				Toast.makeText(this, R.string.main_unregistered_account,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.main_auto_login_failed,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 18:
			viewPager.setScanScroll(false);
			if (msg.arg1 == 1) {
				MineFragment mineFragment = (MineFragment) pageFragments[3];
				if (mineFragment == null) {
					return;
				}
				mineFragment.refreshMenu();
			} else {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				if (pageFragments[1] != null) {
					ft.remove(pageFragments[1]);
					pageFragments[1] = null;
				}
				ft.commit();
				if (pageFragments[2] != null) {
					((MessageFragment) pageFragments[2]).clearMessages();
				}
			}
			tabIndicator.setTabRedNum(1, 0);
			tabIndicator.setTabRedNum(2, 0);
			startLocationService("intent_action_stop_location");
			startLoginService("intent_stop_push");
			break;
		case 19:
			showOrderInfo((InboxMessage) msg.obj);
			break;
		case 21:
			if (msg.arg1 > 0) {
				MessageFragment msgFg = (MessageFragment) pageFragments[2];
				if (msgFg != null) {
					msgFg.removeItem(msg.arg1);
				}
			}
			unreadCount -= 1;
			tabIndicator.setTabRedNum(2, unreadCount);
			break;
		case 22:
			if (msg.arg2 > 0) {
				unreadCount -= msg.arg2;
				tabIndicator.setTabRedNum(2, unreadCount);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(TaskState result, String v, int apiId) {
		if (result != TaskState.state_success) {
			Toast.makeText(this, v, Toast.LENGTH_SHORT).show();
		} else {
			Response<CountResult> r = JSONUtil.fromJson(v, new ResponseTypeToken(this));
			if (r != null && r.getStat() == 1) {
				unreadCount = r.getData().getCount();
				if (unreadCount > 0) {
					tabIndicator.setTabRedNum(2, unreadCount);
				}
			}
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 2:
			unreadCount = msg.arg1;
			if (unreadCount < 0) {
				requestUserData();
			} else {
				tabIndicator.setTabRedNum(msg.what, msg.arg1);
			}
			break;
		case 256:
			if (tabIndicator != null) {
				tabIndicator.setCurrentItem(3);
			}
			if (viewPager != null) {
				viewPager.setScanScroll(false);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - lastBackPressTime) < 3000) {
			if (projectApp.getCurrentUser().getStatus() == 1) {
				startLocationService("intent_action_stop_location");
				startLoginService("intent_stop_push");

			}
			startLoginService("intent_quit_app");
		} else {
			Toast.makeText(this, R.string.main_quite_app, Toast.LENGTH_LONG)
					.show();
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		projectApp = (AProjectApplication) this.getApplication();
		fragmentManager = getSupportFragmentManager();
		projectApp.getActivityStackManager().pushActivity(this);
		projectApp.getBroadcastManager().addListener(this);

		pageFragments = new Fragment[tabTitleResIds.length];

		MainPagerAdapter adapter = new MainPagerAdapter(
				getSupportFragmentManager());
		viewPager = (CustomViewPager) findViewById(R.id.fragment_container);
		viewPager.setAdapter(adapter);
		viewPager.setScanScroll(false);

		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnTabReselectedListener(new TabReselectListener(this));

		// 启动登录服务
		startLoginService("intent_auto_login");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		projectApp.getBroadcastManager().removeListener(this);
		projectApp.getActivityStackManager().popActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String action = intent.getAction();
		Log.i("MainActivity", "The action that from method onNewIntent() is:"
				+ action);
		if ("intent_calcel_login".equals(action)) {
			if (tabIndicator != null) {
				tabIndicator.setCurrentItem(3);
			}
			if (viewPager != null) {
				viewPager.setScanScroll(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter implements IconProvider {
		FragmentManager activity;

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
			this.activity = fm;
		}

		@Override
		public int getIconRes(int position) {
			return tabIconResIds[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment f = (Fragment) object;
			activity.beginTransaction().hide(f).commit();
		}

		@Override
		public int getCount() {
			return tabTitleResIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = pageFragments[position % tabTitleResIds.length];
			if (fragment == null) {
				fragment = FragmentFactory.createFragment(position);
				pageFragments[position % tabTitleResIds.length] = fragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			position = position % tabTitleResIds.length;
			return getString(tabTitleResIds[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(
					container, position % tabTitleResIds.length);
			if (f.isHidden()) {
				activity.beginTransaction().show(f).commit();
			}
			return f;
		}
	}
}
