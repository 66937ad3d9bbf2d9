/*
 * Builds the home page view from ad groups: a banner pager with indicator dots, a grid of ads and
 * a single strategy image. showAdGroups routes each group by type to setBanners, the grid adapter
 * or the strategy image. When there is more than one banner, the list is padded with a copy of the
 * last item at the front and of the first at the end, the pager starts far into the adapter range
 * and auto-scroll begins; HomePageChangeListener maps pager positions back to a dot. Banner, grid
 * and strategy clicks all end in handleBannerClick, which picks the activity to open from the
 * item's action type.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanySearchActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.EmbeddedWebBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.RaidersActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.RaidersDetailActivity;
import tj.proj.org.aprojectemployee.adapter.AdvertisementAdapter;
import tj.proj.org.aprojectemployee.model.ActionItem;
import tj.proj.org.aprojectemployee.model.AdGroup;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.views.autoscrollviewpager.AutoScrollViewPager;
import tj.proj.org.aprojectemployee.views.autoscrollviewpager.BasePagerAdapter;
import tj.proj.org.aprojectemployee.views.autoscrollviewpager.PageItem;
import tj.proj.org.aprojectemployee.views.autoscrollviewpager.PageViewFactory;

public class HomePage implements PageViewFactory<ActionItem>{
	private View rootView;
	private Context context;
	private AutoScrollViewPager viewPager;
	private DisplayImageOptions displayOptions;
	private RadioGroup radioGroup;
	private List<RadioButton> radioButtons;
	
	private GridView  gridView;
	private ImageView strategyImage;
	private AdvertisementAdapter gridAdapter;
	
	/**
	 * Number of real banner items, without padding; 0 or 1 turns off padding, auto-scroll and dot
	 * tracking in HomePageChangeListener.
	 */
	int count = 0;
	
	/**
	 * Adapter for the current banners; it is null until setBanners gets a non-empty list, and
	 * BannerTagClickListener resolves clicked positions through it.
	 */
	BasePagerAdapter<ActionItem> loopAdapter;
	
	public HomePage(Context context){
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.home_page_layout, null);
		initViews(rootView);
		
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.plugin_camera_no_pictures)
		.showImageForEmptyUri(R.mipmap.plugin_camera_no_pictures)
		.showImageOnFail(R.mipmap.plugin_camera_no_pictures)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * Builds a new ActionItem with the five fields name, action type, content, image URL and
	 * action parameter copied, so the padding pages hold objects separate from the real items.
	 */
	private PageItem<ActionItem> copyItem(PageItem<ActionItem> source){
		ActionItem item = new ActionItem();
		ActionItem data = source.getData();
		item.setName(data.getName());
		item.setActionType(data.getActionType());
		item.setContent(data.getContent());
		item.setImgUrl(data.getImgUrl());
		item.setActionParameter(data.getActionParameter());
		return new PageItem<ActionItem>(item);
	}
	
	
	/**
	 * Selects and disables the dot whose Integer tag equals pos, and enables and deselects every
	 * other dot; a pos with no matching dot leaves all dots unselected.
	 */
	void selectRadio(int pos){
		for(RadioButton radio:radioButtons){
			int i =  ((Integer)radio.getTag()).intValue();
			if(i == pos){
				radio.setEnabled(false);
				radio.setSelected(true);
			}else{
				radio.setEnabled(true);
				radio.setSelected(false);
			}
		}
	}
	/**
	 * Rebuilds the dots from scratch: old views and list entries are removed, then count dots are
	 * added and tagged with indexes 0 to count-1, which selectRadio matches. All dots share one
	 * LayoutParams object with only a left margin set.
	 */
	private void buildRadios(int count,int selected){
		if(radioButtons == null){
			radioButtons = new ArrayList<RadioButton>();
		}
		int margin = context.getResources().getDimensionPixelSize(R.dimen.index_fragment_radio_margin);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin,0,0,0);
		radioGroup.removeAllViews();
		radioButtons.clear();
		for(int i=0;i<count;i++){
			RadioButton radio = new RadioButton(context);
			radio.setButtonDrawable(android.R.color.transparent);
			radio.setBackgroundResource(R.drawable.banner_selector);
			// 170 of 255 makes each dot background about two thirds opaque.
			radio.getBackground().setAlpha(170);
			radio.setTag(i);
			radioButtons.add(radio);
			radioGroup.addView(radio,params);
		}
		selectRadio(selected);
	}
	
	
	private void initViews(View parent){
		viewPager = (AutoScrollViewPager) parent.findViewById(R.id.homepage_viewpager);
		viewPager.setInterval(5000);
		viewPager.setBorderAnimation(true);
		viewPager.setOnPageChangeListener(new HomePageChangeListener(this));
		
		radioGroup = (RadioGroup) parent.findViewById(R.id.homepage_viewpager_radios);
		
		strategyImage = (ImageView) parent.findViewById(R.id.index_fragment_strategy);
		strategyImage.setOnClickListener(new BannerClickListener(this));
		
		gridView = (GridView) parent.findViewById(R.id.gridView);
		// The grid starts with an empty list; showAdGroups fills it later through
		// setAdvertisements.
		gridAdapter = new AdvertisementAdapter(context,new ArrayList<ActionItem>());
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
	}
	private void showImage(String url,ImageView image) {
		ImageLoader.getInstance().displayImage(url, image, displayOptions);
	}
	
	/**
	 * Returns early for null or empty data, but count is set before the empty check, so an empty
	 * list leaves count at 0 and startAutoScroll and the page listener then do nothing. show is
	 * the index of the real item to start on.
	 */
	private void setBanners(List<ActionItem> data,int show){
		if(data == null){
			return;
		}
		count = data.size();
		if(count == 0){
			return;
		}
		List<PageItem<ActionItem>> items = new ArrayList<PageItem<ActionItem>>();
		for(ActionItem item:data){
			PageItem<ActionItem> pageItem = new PageItem<ActionItem>(item);
			items.add(pageItem);
		}
		buildRadios(count,show);
		int realPos = show;
		// With 3 items and show 0, realPos is 0 + 1 + 20 * (3 + 2) = 101; a single item stays at
		// position show.
		if(count > 1){
			// start 20 loops into the padded range, past the leading copy
			realPos = show + 1 + 20 * (count + 2);
		}
		// addLoopPadding changes items in place, while count passes the real item count, not the
		// padded size of count + 2.
		loopAdapter = new BasePagerAdapter<ActionItem>(count,addLoopPadding(items),this,clickListener);
		viewPager.setAdapter(loopAdapter);
		viewPager.setCurrentItem(realPos);
		// A single banner is shown without auto-scroll.
		if(count > 1){
			viewPager.startAutoScroll();
		}
	}
	/**
	 * For count > 1, wraps the list as copy of last, the items, copy of first; for example A, B, C
	 * becomes C', A, B, C, A'. It relies on setBanners having set count to items.size() first.
	 */
	private List<PageItem<ActionItem>> addLoopPadding(List<PageItem<ActionItem>> items){
		if(count>1){
			PageItem<ActionItem> l = copyItem(items.get(count-1));
			PageItem<ActionItem> r = copyItem(items.get(0));
			items.add(0, l);
			items.add(r);
		}
		return items;
	}
	private View.OnClickListener clickListener = new BannerTagClickListener(this);
	
	
	/**
	 * Picks the target by action type: 1 opens the embedded browser with the name as title and the
	 * parameter as URL; 2 opens company details for a Supplier whose id is parsed from the
	 * parameter; 3 opens company search with the parameter as enterpriseType; 4 opens the raiders
	 * list titled by name; 5 opens raiders detail with the parsed id. Any other type, and a null
	 * item, start nothing.
	 */
	void handleBannerClick(ActionItem item){
		if(item != null){
				ActionItem action = item;
				Intent intent = new Intent();
				switch(action.getActionType()){
					case 1:{
						intent.setClass(context, EmbeddedWebBrowserActivity.class);
						intent.putExtra("title",action.getName());
						intent.putExtra("url",action.getActionParameter());
					}
					break;
					case 2:{
						Supplier supplier = new Supplier();
						// The parameter must be a decimal integer here and for type 5;
						// Integer.parseInt throws NumberFormatException on null or text such as
						// "12a".
						int spId = Integer.parseInt(action.getActionParameter());
						supplier.setId(spId);
						intent.setClass(context, CompanyDetailActivity.class);
						intent.putExtra("item",supplier);
					}
					break;
					case 3:{
						intent.setClass(context, CompanySearchActivity.class);
						intent.putExtra("enterpriseType",action.getActionParameter());
					}
					break;
					case 4:{
						intent.setClass(context, RaidersActivity.class);
					    intent.putExtra("title",action.getName());
					}
					break;
					case 5:{
						int id = Integer.parseInt(action.getActionParameter());
						intent.setClass(context, RaidersDetailActivity.class);
						intent.putExtra("id", id);
					}
					break;
					default:
						return;
				}
				context.startActivity(intent);
		}
	}
	
	
	
	public View getRootView(){
		return rootView;
	}
	
	/**
	 * PageViewFactory method, given to BasePagerAdapter in setBanners: makes a stretched ImageView
	 * that loads the item's image URL with the placeholder options, and bindView loads new data
	 * into such a view.
	 */
	@Override
	public View createView(ActionItem data) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		showImage(data.getImgUrl(), image);
		return image;
	}
	@Override
	public void bindView(View view, ActionItem data) {
		ImageView image = (ImageView) view;
		showImage(data.getImgUrl(), image);
	}
	/**
	 * Groups with null advertisements are skipped. Type 1 rebuilds the banners starting at the
	 * first item, type 2 fills the grid and type 3 sets the strategy image; other types are
	 * ignored.
	 */
	public void showAdGroups(List<AdGroup> data){
		if(data != null){
			for(AdGroup group:data){
				List<ActionItem> items = group.getAdvertisements();
				if(items == null){
					continue;
				}
				switch(group.getGroupType()){
					case 1:{
						setBanners(items,0);
					}
					break;
					case 2:{
						// One ad fills the width in a single column; any other size, including
						// zero, uses two columns.
						if(items.size() == 1){
							gridView.setNumColumns(1);
						}else{
							gridView.setNumColumns(2);
						}
						gridAdapter.setAdvertisements(items);
					}
					break;
					case 3:{
						//load strategy
						ActionItem strategy = items.isEmpty() ? null : items.get(0);
						// The tag is set even when null, so an empty group clears the stored
						// strategy and BannerClickListener then ignores clicks; the image itself
						// changes only when a URL is present.
						strategyImage.setTag(strategy);
						if(strategy != null && !TextUtils.isEmpty(strategy.getImgUrl())){
							showImage(strategy.getImgUrl(), strategyImage);
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Starts only under the same conditions setBanners uses (banners exist and there are more than
	 * one) and leaves a running scroll alone.
	 */
	public void startAutoScroll(){
		if((loopAdapter != null) && (count > 1)){
			if(!viewPager.isAutoScrolling()){
				//start
				viewPager.startAutoScroll();
			}
		}
	}
	/**
	 * Unlike startAutoScroll, this checks only the pager's own state, so it can be called before
	 * any banners are set.
	 */
	public void stopAutoScroll(){
		if(viewPager.isAutoScrolling()){
			viewPager.stopAutoScroll();
		}
	}
}
