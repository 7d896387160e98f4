package com.zalvevel.gathering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.assist.SystemBarTintManager;
import com.zalvevel.gathering.entity.MyDataEntity;
import com.zalvevel.gathering.fragment.BoutiqueFragment;
import com.zalvevel.gathering.fragment.GroupFragment;
import com.zalvevel.gathering.fragment.HomeFragment;
import com.zalvevel.gathering.fragment.MeFragment;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.FaceConversionUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.welcome.NetManager;
import com.google.gson.Gson;
import com.loveplusplus.demo.image.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@SuppressWarnings("deprecation")
public class MainTabActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	public static DisplayImageOptions options;
	public static DisplayImageOptions optionsPostDetail;
	public static DisplayImageOptions optionBoutique;
	public static DisplayImageOptions optionsSquare;
	public static DisplayImageOptions optionsGroupAvatar;
	public static DisplayImageOptions optionsGroupDefault;
	
	public static int ActivityType = 0;
	
	private FragmentTabHost mTabHost;
	private long mExitTime;
	private LayoutInflater layoutInflater;
	private Class[] fragmentArray = { BoutiqueFragment.class, HomeFragment.class, GroupFragment.class, MeFragment.class };
	private int[] mImageViewArray = { R.drawable.tab_boutique, R.drawable.tab_index,
			R.drawable.tab_group, R.drawable.tab_me };
	private String[] mTextviewArray;
	private String tag;
	private View[] views = new View[4];
	private FinalHttp finalHttp;
	public static boolean isLogin = false;
	private MyDataEntity dataEntity;
	private NetManager netManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_tab_layout);
		MobclickAgent.openActivityDurationTrack(false);

		finalHttp = new FinalHttp();
		finalHttp.configTimeout(8000);
		finalHttp.configCharset("utf-8");
		netManager=NetManager.newInstance(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
				
			}
		}).start();
		MyApplication.list.add(this);

		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		window.setAttributes(winParams);
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.light_green));
		
		this.initValue();
		this.initView();
		
		this.HasNewMessgae();
		
		this.initImageLoader();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void HasNewMessgae(){
		if(finalHttp==null||!netManager.isOpenNetwork()){
			return;
		}
		String token=ShareDataUtil.newInstance(this).getStringValue("token");
		if(token==null||"".equals(token)){
			return;
		}
		finalHttp.addHeader("X-SIMPLE-TOKEN", token);
		finalHttp.get(Constants.HOST + Constants.API_GET_PERSON_INFO, null, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (t != null) {
					Gson gson=new Gson();
					dataEntity=gson.fromJson(t.toString(), MyDataEntity.class);
					if(dataEntity!=null){
						if(dataEntity.getCount().getMessages()>0){
							Intent intent = new Intent("update.tabview.message");
							sendBroadcast(intent);
						}
					}
				}
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//注册改变icon的广播
		IntentFilter filters = new IntentFilter();
		filters.addAction("update.tabview.message");
		filters.addAction("update.tabview.normal");
		filters.addAction("change_tab");
		registerReceiver(receiver, filters);	
		
		String token=ShareDataUtil.newInstance(this).getStringValue("token");
		if(token!=null&&!"".equals(token)&&!"null".equals(token))
		{
			isLogin=true;
		}
	}
	
	private void initImageLoader(){
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_avatar_nologin)
		.showImageForEmptyUri(R.drawable.image_avatar_nologin)
		.showImageOnFail(R.drawable.image_avatar_nologin)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		optionsPostDetail=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_avatar_nologin)
		.showImageForEmptyUri(R.drawable.image_avatar_nologin)
		.showImageOnFail(R.drawable.image_avatar_nologin)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		
		optionBoutique=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_defualt_boutique_load_error)
		.showImageForEmptyUri(R.drawable.image_defualt_boutique_load_error)
		.showImageOnFail(R.drawable.image_defualt_boutique_load_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		optionsSquare= new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_new_loading)
		.showImageForEmptyUri(R.drawable.image_new_load_fail)
		.showImageOnFail(R.drawable.image_new_load_fail)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		optionsGroupAvatar=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default_group_avater)
		.showImageForEmptyUri(R.drawable.image_default_group_avater)
		.showImageOnFail(R.drawable.image_default_group_avater)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		
		optionsGroupDefault=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_defalut_bg_group)
		.showImageForEmptyUri(R.drawable.icon_defalut_bg_group)
		.showImageOnFail(R.drawable.icon_defalut_bg_group)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		
		if(!ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		
	}

	private void initValue() {
		mTextviewArray = getResources().getStringArray(R.array.tab_item_text);
		tag = mTextviewArray[0];
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
		mTabHost.clearAllTabs();
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		
		mTabHost.setCurrentTab(1);
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		views[index] = view;
		return view;
	}

	/** 
	 * Description: Change the icon of tab
	 * @param isShowMessageFlag = true:show message icon;else show normal icon;
	 * 
	 */
	private void changeTabIcon(boolean isShowMessageFlag){
		int resId;
		if(isShowMessageFlag){
			resId = R.drawable.tab_me_message;			
		}else{
			resId = R.drawable.tab_me;
		}
		((ImageView)views[3].findViewById(R.id.imageview)).setImageResource(resId);
	}
	
	/** 
	 * Description: Handles the back key; a second press within two seconds exits the app
	 * 
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(MainTabActivity.this, getString(R.string.click_again_to_exit_the_application), Toast.LENGTH_SHORT)
					.show();
			mExitTime = System.currentTimeMillis();
		} else {
			MyApplication.exitAPP();
		}
	}

	/**
	 * A broadcast receiver to monitor message
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("update.tabview.message".equals(intent.getAction())) {
				// change me tab icon to unread message
				changeTabIcon(true);
			} else if ("update.tabview.normal".equals(intent.getAction())) {
				// change me tab icon to normal
				changeTabIcon(false);
			}else if ("change_tab".equals(intent.getAction())) {
				// switch to the third tab
				mTabHost.setCurrentTabByTag(mTextviewArray[2]);
			}
		}

	};

	@Override
	public void onTabChanged(String tabId) {
		tag = tabId;
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				TextView textView = (TextView) views[i]
						.findViewById(R.id.textview);
				if (textView != null) {

					String txt = textView.getText().toString();
					if (txt != null) {
						if (tabId.equals(txt)) {
							textView.setTextColor(getResources().getColor(
									R.color.app_color_text_new));
						} else {
							textView.setTextColor(getResources().getColor(
									R.color.black));
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if( ImageLoader.getInstance()!= null &&ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().destroy();
		}
		unregisterReceiver(receiver);
	
	}
}
