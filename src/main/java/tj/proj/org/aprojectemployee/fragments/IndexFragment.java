/*
 * Fragment at index 0 of FragmentFactory: it shows the keyword search and scan buttons and hosts a
 * HomePage built from advertisement groups. onCreateView first renders cached or bundled ad data
 * and then requests fresh data; a successful reply rebuilds the page and is stored in preferences.
 * A failed reply registers a network listener once, and when the device comes back online before
 * any load succeeded, the request is sent again. Banner auto-scroll follows the fragment's pause,
 * resume and hidden state.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.AdGroup;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.NetChangeReceiver;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.EditTextWathcer;

import zxing.CaptureActivity;

public class IndexFragment extends BaseFragment implements View.OnClickListener, ResultListener, NetChangeReceiver.NetChangeListener {

	private ImageButton scanButton;
	private ImageButton searchButton;
	private EditTextWathcer keywordInput;
	private LinearLayout container;
	
	private HomePage homePage;
	private NetChangeReceiver netReceiver;
	private boolean dataLoaded = false;
	
	/**
	 * Sets up the buttons and the keyword field, then shows the cached ad groups at once, so the
	 * page has content before the network request is even started.
	 */
	private void initViews(View rootView){
		scanButton = (ImageButton) rootView.findViewById(R.id.index_fragment_btn_sweep);
		scanButton.setOnClickListener(this);
		searchButton = (ImageButton) rootView.findViewById(R.id.index_fragment_btn_search);
		searchButton.setOnClickListener(this);
		
		ImageView clearBu = (ImageView) rootView.findViewById(R.id.iv_keyword_clear);
		keywordInput = (EditTextWathcer) rootView.findViewById(R.id.index_fragment_keyword_input);
		keywordInput.setClearView(clearBu);
		container = (LinearLayout) rootView.findViewById(R.id.ly_main_container);
		//加载缓存数据
		List<AdGroup> data = loadCachedAdGroups();
		showHomePage(data);
	}
	
	/**
	 * Throws away any earlier HomePage and its views; with null data nothing is added and homePage
	 * stays null, which the pause, resume and hidden handlers check.
	 */
	private void showHomePage(List<AdGroup> data){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		container.removeAllViews();
		homePage = null;
		if(data != null){
			homePage = new HomePage(getActivity());
			homePage.showAdGroups(data);
			container.addView(homePage.getRootView(), params);
		}
	}
	
	/**
	 * Sends the home page advertisement request with an empty parameter list; this fragment is the
	 * ResultListener, so replies are handled in onResult.
	 */
	private void loadAdvertisements(){
		//load advertisements
		TaskLauncher launcher = new TaskLauncher(getActivity(),this);
		launcher.startUpload(ApiEndpoints.getHomePageAdvertisement(), new ArrayList());
	}
	
	/**
	 * Reads the cached string from the app preferences and, when it is empty, parses the bundled
	 * homepage_default_advertisements string instead. Returns null when JSONUtil.fromJson gives no
	 * response. Needs app, so it only works after onAttach.
	 */
	private List<AdGroup> loadCachedAdGroups(){
		List<AdGroup> data = null;
		String res = app.getPreferences().getString("",new String[]{""});
		if(TextUtils.isEmpty(res)){
			res = this.getString(R.string.homepage_default_advertisements);
		}
		Response<List<AdGroup>> response = JSONUtil.fromJson(res, new AdGroupListTypeToken(this));
		if (response != null) {
			data = response.getData();
			//有可能data == null
		}
		return data;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Scan opens the zxing CaptureActivity; search clears focus, passes the typed text to
	 * CompanySearchActivity as keyword and empties the field. Any other id does nothing.
	 */
	@Override
	public void onClick(View view) {
		int i = view.getId();
		switch (i) {
			default:
			return;
			case R.id.index_fragment_btn_sweep:{
				Intent intent = new Intent(getActivity(),CaptureActivity.class);
				this.startActivity(intent);
			}
		    return;
			case R.id.index_fragment_btn_search:{
				this.keywordInput.clearFocus();
				Intent intent = new Intent(getActivity(),CompanySearchActivity.class);
				// The text is read here, before setText clears it, so these two lines must stay in
				// this order.
				intent.putExtra("keyword",this.keywordInput.getText().toString());
				keywordInput.setText("");
				startActivity(intent);
			}
			return;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * initViews also sets container, which showHomePage uses when the reply arrives, so it has to
	 * run before the request starts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index,null);
		initViews(view);
		loadAdvertisements();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		if(netReceiver != null){
			netReceiver.unregister(getActivity());
			netReceiver = null;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(homePage != null){
			if(hidden){
				homePage.stopAutoScroll();
			}else{
				homePage.startAutoScroll();
			}
			super.onHiddenChanged(hidden);
		}
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onPause() {
		super.onPause();
		if(homePage != null){
			homePage.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(homePage != null){
			homePage.startAutoScroll();
		}
	}

	@Override
	public void onResult(TaskState state, String response, int what) {
		Log.i(tag,response);
		if(getActivity() == null){
			return; // a reply after Main was closed (e.g. back twice while loading) has no screen to fill
		}
		boolean loaded = handleResult(state, response, true);
		if(loaded){
			ApiResponse resp = JSONUtil.fromJson(response,new AdTypeToken(this));
			if(resp != null){
				switch(resp.getStat()){
					case 1:{
						
						dataLoaded = true;
						
						List<AdGroup> data = resp.getData();
						showHomePage(data);
						app.getPreferences().putString2("", response);
					}
					break;
					default:
						break;
				}
			}else{
				showToast(R.string.load_failed);
			}
		}else{
			// The receiver is created only once; later failures reuse it until onDestroy
			// unregisters it.
			if(netReceiver == null){
				netReceiver = new NetChangeReceiver();
				netReceiver.register(getActivity(), this);
			}
		}
	}

	@Override
	public void onNetworkChanged(boolean online) {
		if(online && (!dataLoaded)){
			loadAdvertisements();
		}
	}
}
