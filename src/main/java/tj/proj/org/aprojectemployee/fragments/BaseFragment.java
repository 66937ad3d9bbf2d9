/*
 * Common base for the fragments made by FragmentFactory: it links each fragment to the application
 * object and, when the host activity implements FragmentFactory.MessageHandler, to that activity.
 * setUserVisibleHint drives a one-time load: the first visible hint calls onVisible2, which runs
 * the subclass's loadData once if ready is set and then clears firstLoad. handleResult is the
 * shared check for network replies; an offline state logs the user out, notifies MainActivity and
 * opens the login screen, and a cancelled login is reported back to the activity's handler.
 * onCreate builds the image options and the log tag that later calls use.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.login.UserLoginActivity;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.ImageUtil;
import tj.proj.org.aprojectemployee.utils.ToastUtil;

public abstract class BaseFragment extends Fragment {
	
	protected AProjectApplication app;
	protected String tag = "";
	protected boolean firstLoad = true;
	protected boolean ready = false;
	protected DisplayImageOptions avatarOptions;
	protected DisplayImageOptions imageOptions;
	/**
	 * Builds two Universal Image Loader option sets: avatar options show the default user icon
	 * while loading, for an empty URI and on failure, and image options show the no-pictures
	 * placeholder in the same three cases. Both cache in memory and on disk, follow EXIF
	 * orientation and decode to RGB_565, which uses two bytes per pixel instead of four.
	 */
	private void initImageOptions(){
		avatarOptions = new DisplayImageOptions.Builder()
		  			   .showImageOnLoading(R.mipmap.user_default_icon)
		  			   .showImageForEmptyUri(R.mipmap.user_default_icon)
		  			   .showImageOnFail(R.mipmap.user_default_icon)
		  			   .cacheInMemory(true)
		  			   .cacheOnDisk(true)
		  			   .considerExifParams(true)
		  			   .bitmapConfig(Bitmap.Config.RGB_565)
		  			   .build();
		
		imageOptions = new DisplayImageOptions.Builder()
		  			   .showImageOnLoading(R.mipmap.plugin_camera_no_pictures)
		  			   .showImageForEmptyUri(R.mipmap.plugin_camera_no_pictures)
		  			   .showImageOnFail(R.mipmap.plugin_camera_no_pictures)
		  			   .cacheInMemory(true)
		  			   .cacheOnDisk(true)
		  			   .considerExifParams(true)
		  			   .bitmapConfig(Bitmap.Config.RGB_565)
		  			   .build();
	}
	
	protected void onVisible2(){
		//进行数据加载操作
		Log.i(tag,"onVisible()");
		// Loads only when both flags hold; firstLoad is cleared before loadData, so
		// setUserVisibleHint will not start a second load for this instance.
		if(visible && ready){
			firstLoad = false;
			loadData();
			//加载成功可以将ready不置为false
		}
	}
	
	protected void onInvisible(){
		//停止数据加载操作
	}
	
	protected abstract void loadData();
	
	protected boolean visible;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i(tag,"setUserVisibleHint()");
		if(this != null){
			super.setUserVisibleHint(isVisibleToUser);
			// Only the first visible hint counts: once firstLoad is false, even a visible hint
			// takes the else branch, which resets visible to false and calls onInvisible.
			if(isVisibleToUser && firstLoad){
				visible = true;
				onVisible2();
			}else{
				visible = false;
				onInvisible();
			}
		}
	}
	
	
	protected void showToast(int resId){
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
	public void showToastResId(int resId,int duration){
		ToastUtil.showToast(getActivity(), this.getActivity().getString(resId), duration);
	}
	/**
	 * Turns a drawable resource id into a URI through ImageUtil and shows it with the placeholder
	 * options, whereas loadImage below shows remote URLs with the avatar options.
	 */
	protected void loadImageRes(int id,ImageView image){
		ImageLoader.getInstance().displayImage(ImageUtil.drawableUri(id), image, imageOptions);
	}
	protected void showToast(String text){
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	public void showToast(String text,int duration){
		ToastUtil.showToast(getActivity(), text, duration);
	}
	protected void loadImage(String url,ImageView image){
		ImageLoader.getInstance().displayImage(url, image, avatarOptions);
	}
	
	/**
	 * Returns true only for state_success. With showToast set, every other state first shows the
	 * response text as a toast. States other than success and offline just return false.
	 */
	protected boolean handleResult(TaskState state,String response,boolean showToast){
		boolean loaded = false;
		if(showToast){
			if(state != TaskState.state_success){
				showToast(response);
			}
		}
		switch(state){
			case state_success:{
				loaded = true;
			}
			break;
			// The user is set to null and the token to an empty string before the message (what
			// 18, arg1 1) goes to MainActivity, so the logged-out state is already stored when it
			// is handled; the login screen is opened last.
			case state_offline:
			{
				app.setUser(null);
				app.setAuthToken("");
				Message msg = Message.obtain();
				msg.what = 18;
				msg.arg1 = 1;
				app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), msg);
				startLogin();
			}
			break;
		}
		return loaded;
	}
	
	/**
	 * Request code 546 is the value that onActivityResult below matches.
	 */
	protected void startLogin(){
		Intent intent = new Intent(getActivity(),UserLoginActivity.class);
		startActivityForResult(intent,546);
	}
	
	protected FragmentFactory.MessageHandler listener;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the login started by startLogin: when it returns result code 0
		// (Activity.RESULT_CANCELED) and a handler is attached, message 256 is passed to the host
		// activity's handleUiMessage.
		if(requestCode == 546){
			if(resultCode == 0){
				if(listener != null){
					Message msg = Message.obtain();
					msg.what = 256;
					listener.handleUiMessage(msg);
				}
			}
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// app is null until this runs, so handleResult and the subclass code that reads
		// preferences need onAttach first.
		app = (AProjectApplication) activity.getApplication();	
		if(activity instanceof FragmentFactory.MessageHandler){
			listener = (FragmentFactory.MessageHandler) activity;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tag becomes the concrete subclass name for log lines; before onCreate it is empty, and
		// the image options are not built yet, so loadImage and loadImageRes need onCreate to have
		// run.
		tag = this.getClass().getSimpleName();
		initImageOptions();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageLoader is a singleton, so this clears the in-memory image cache for every screen,
		// not only this fragment.
		if(ImageLoader.getInstance() != null){
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
	
}
