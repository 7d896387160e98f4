/*
 * Personal-center screen that builds its view once, shows the logged-in or logged-out state, and
 * fills name, age group, gender, avatar and unread-message badge from a token-authenticated
 * profile request. The first load after the view exists shows a loading dialog; later onStart
 * calls refresh silently, and each result is broadcast so listeners know whether unread messages
 * exist. Taps open other screens with the cached profile as extras. A long press on the avatar
 * area starts a gallery or camera pick, then a crop, then a base64 upload, whose success triggers
 * a silent refresh through the handler. isUpDataImage keeps onStart from reloading while that
 * image flow is away in other activities.
 */
package com.zalvevel.gathering.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldafen.customui.widget.XSYCircleImageView;
import com.zalvevel.gathering.LoginOrRegisterActivity;
import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.MessageListActivity;
import com.zalvevel.gathering.MyFollowGroupListActivity;
import com.zalvevel.gathering.NotNetworkActivity;
import com.zalvevel.gathering.PersonInfoActivity;
import com.zalvevel.gathering.PostOfPublishOrCollectActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.SettingActivity;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.MyDataEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.Base64Util;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.welcome.NetManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements OnClickListener,OnLongClickListener{
	
	private View rootView;
	private RelativeLayout layoutMyPost, layoutMyFollow, layoutMyCollect, layoutMessage;
	private TextView txtName;
	private String userid;
	private RelativeLayout layoutAvatar,layoutSetting;
	private ImageView ivGender;
	private TextView txtSign, txtAgeGroup;
	private Dialog dialog;
	private XSYCircleImageView roundImageView;
	private LinearLayout layoutGenderAndAge;
	private FinalHttp finalHttp;
	MyDataEntity dataEntity;
	private ImageLoader imageLoader;
	Dialog selectDialog;
	private boolean isNeedLoad;
	private TextView txtDetailsMyMessage,txtDetailsMyColloect,txtDetailsMyFollow,txtDetailsMyPost;
	protected NetManager netManager;
	// 图片载入设置
	private DisplayImageOptions options;
	Animation animation;
	/** 拍照保存的图片 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/** 拍照 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/** 相册 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 裁剪 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * 0 until the first profile request is sent from onStart, then 1; no shown code moves it
	 * further, so only the first load shows the loading dialog.
	 */
	private int flag=0;
	/**
	 * True from the moment the gallery or camera is launched until the pick, crop or upload ends
	 * or is cancelled; while true, onStart skips the profile reload that returning from those
	 * activities would otherwise trigger.
	 */
	public boolean isUpDataImage=false;

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so views, listeners, HTTP client and
		// image options are set up only on the first call.
		if(rootView == null){
			userid=ShareDataUtil.newInstance(getActivity()).getStringValue("userid");
			rootView = inflater.inflate(R.layout.fragment_me, null);
			initView(rootView);
			// This changes the process-wide default time zone, so sdf, created right after,
			// formats birthdays in GMT+8.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));  
			sdf=new SimpleDateFormat("yyyyMMdd");
			finalHttp=new FinalHttp();
			// Requests time out after 8000 ms and then arrive in the callback's onFailure.
			finalHttp.configTimeout(8000);
			netManager=NetManager.newInstance(getActivity());
			imageLoader = ImageLoader.getInstance();
			initImageLoader();
			initEvent();
		}
		// A cached view may still be attached to the container of an earlier view; a View can have
		// only one parent, so it must be detached before being returned.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {  
            p.removeView(rootView);  
        } 
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name so the analytics library can
		// time visits to this page.
		MobclickAgent.onPageStart("MeFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeFragment"); 
	}
	/**
	 * Size estimate from row bytes times height. A 400x300 bitmap with 1600 row bytes gives 480000
	 * bytes: 480000/1048576 rounds up to 0.46, not above 1, so it returns 480000/1024 =
	 * "468.75KB". Exactly 1.00 MB also takes the KB branch.
	 */
	public static String bytes2kb(Bitmap bitmap) {
		long datalen=bitmap.getRowBytes()*bitmap.getHeight();
        BigDecimal filesize = new BigDecimal(datalen);  
        BigDecimal megabyte = new BigDecimal(1024 * 1024);  
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)  
                .floatValue();  
        String fileSizeString = null;  
        if (returnValue > 1)  
            fileSizeString = returnValue + "MB";  
        else {  
              
            BigDecimal kilobyte = new BigDecimal(1024);  
            returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)  
                    .floatValue();  
            fileSizeString = returnValue + "KB";  
        }  
        return fileSizeString;  
    }
	@Override
	public void onStart() {
		super.onStart();
		String token=ShareDataUtil.newInstance(getActivity()).getStringValue("token");
		Log.i("XU", "MeFragnment  hasToken=" + (token!=null&&!"".equals(token)));
		// Without a token the header is reset to the logged-out look and all counts are cleared;
		// setting the click listeners again also makes the avatar clickable again.
		if(token==null||"".equals(token)){
			txtName.setText("未登录");
			roundImageView.setImageResource(R.drawable.image_avatar_nologin);
			roundImageView.setOnClickListener(this);
			layoutGenderAndAge.setVisibility(View.GONE);
			txtName.setOnClickListener(this);
			txtDetailsMyColloect.setText("");
			txtDetailsMyPost.setText("");
			txtDetailsMyFollow.setText("");
			txtDetailsMyMessage.setVisibility(View.GONE);
		}else{
			// With a token, the first start loads with a loading dialog (flag 0 to 1), and every
			// later start refreshes silently.
			if(!isUpDataImage){
				if(flag==0){
					requestData(true,Constants.HOST + Constants.API_GET_PERSON_INFO);
					flag++;
				}else{
					if(flag==1){
					requestData(false,Constants.HOST + Constants.API_GET_PERSON_INFO);
					}
				}
			}
		}
		
	}
	/**
	 * Sends nothing until onCreateView has built finalHttp, and nothing without a stored token.
	 * With no network it opens NotNetworkActivity instead. isNeedView decides whether a loading
	 * dialog is created in the callback's onStart and dismissed in onSuccess or onFailure.
	 */
	private void requestData(final boolean isNeedView,String url) {
		if(finalHttp!=null){
		if(isHasNetWork()){
			String token=ShareDataUtil.newInstance(getActivity()).getStringValue("token");
			if(token!=null&&!"".equals(token)){
				finalHttp.addHeader("X-SIMPLE-TOKEN", token);
				finalHttp.get(url, null, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(isNeedView){
						dialog.dismiss();
						}
						// HTTP error codes are handed to the shared handler, which decides any
						// user-visible reaction.
						HandlerMessageCode.newInstance(getActivity()).handHttpCode(errorNo);
					}

					@Override
					public void onStart() {
						super.onStart();
						if(isNeedView){
							dialog = MessageDialog.createLoadingDialog(getActivity(),"~正在加载");
							dialog.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if(t!=null){
							Log.i("XU", "我的个人数据="+t.toString());
						}else{
							Log.i("XU", "我的个人数据="+"null");
						}
						if(isNeedView){
							dialog.dismiss();
						}
						// A parsed response replaces the cached entity and refreshes the header;
						// the broadcast action tells listeners whether the message count is above
						// zero.
						if(t!=null){
							Gson gson=new Gson();
							dataEntity=gson.fromJson(t.toString(),MyDataEntity.class);
							updateValue();
							if(dataEntity.getCount().getMessages()>0){
								Intent intent=new Intent("update.tabview.message");
								getActivity().sendBroadcast(intent);
							}else{
								Intent intent=new Intent("update.tabview.normal");
								getActivity().sendBroadcast(intent);
							}
						}else{
							dataEntity=new MyDataEntity();
							dataEntity.setNick_name("未设置");
							dataEntity.setGender("0");
							dataEntity.setBirthday("1980");
							dataEntity.setCount(new MyDataEntity.count());
							txtName.setText(dataEntity.getNick_name());
							int message=dataEntity.getCount().getMessages();
							if(message>0){
								txtDetailsMyMessage.setVisibility(View.VISIBLE);
								// Badge text is capped: 3 shows "3", 12 shows "9+".
								txtDetailsMyMessage.setText(message>9?"9+":message+"");
							}else{
								txtDetailsMyMessage.setVisibility(View.GONE);
							}
							txtAgeGroup.setVisibility(View.VISIBLE);
							ivGender.setVisibility(View.VISIBLE);
							layoutGenderAndAge.setVisibility(View.VISIBLE);
							String temp=dataEntity.getBirthday();
							if(temp!=null&&temp.length()>4){
								
							}
							if(temp.length()==1){
								txtAgeGroup.setText("00后");
							}else{
								txtAgeGroup.setText(temp.substring(2, 3)+"0后");
								}
						}
					}
				});
				}
		}else{
			ActivityUtil.goToNewActivity(getActivity(),NotNetworkActivity.class);
		}
		}
		
	}
	/**
	 * Copies the cached profile into the header views; dataEntity must be non-null and its
	 * birthday must be a decimal millisecond count, since Long.valueOf parses it.
	 */
	private void updateValue() {
		txtDetailsMyPost.setText(dataEntity.getCount().getPosts());
		txtDetailsMyFollow.setText(dataEntity.getCount().getGroups());
		int message=dataEntity.getCount().getMessages();
		if(message>0){
			txtDetailsMyMessage.setVisibility(View.VISIBLE);
			txtDetailsMyMessage.setText(message>9?"9+":message+"");
		}else{
			txtDetailsMyMessage.setVisibility(View.GONE);
		}
		txtDetailsMyColloect.setText(dataEntity.getCount().getCollections());
		txtName.setText(dataEntity.getNick_name());
		String temp=dataEntity.getBirthday();
		// The birthday is read as epoch milliseconds and formatted as yyyyMMdd. For 631152000000
		// (midnight UTC) the GMT+8 date is 19900101; character 2 is "9", giving "90后". A
		// one-character date gives "80后"; lengths 2 to 4 leave the previous label.
		String date=converTime(Long.valueOf(temp));
		Log.i("Test", "MeFargemnt date = "+date+"  temp="+temp);
		if(date.length()==1){
			txtAgeGroup.setText("80后");
		}else if(date.length()>4){
			txtAgeGroup.setText(date.substring(2, 3)+"0后");
			}
		txtSign.setText(dataEntity.getMonogram());
		txtAgeGroup.setVisibility(View.VISIBLE);
		ivGender.setVisibility(View.VISIBLE);
		layoutGenderAndAge.setVisibility(View.VISIBLE);
		String gender=dataEntity.getGender();
		if("0".equals(gender)){
			ivGender.setBackgroundResource(R.drawable.icon_gender_man);
		}else if("1".equals(gender)){
			ivGender.setBackgroundResource(R.drawable.icon_gender_woman);
		}
		String avatarString=dataEntity.getAvatar();
		// The image loader is used only for a non-null, non-blank URL that differs from the
		// server's placeholder path; otherwise the default avatar drawable is shown.
		if(!"http://media.example/avatar/user/null".equals(avatarString)&&(avatarString!=null)&&(!"".equals(avatarString.trim()))){
			imageLoader.displayImage(avatarString, roundImageView,options);
			}else{
				roundImageView.setImageResource(R.drawable.image_avatar_nologin);
			}
	}
	/**
	 * Created in onCreateView after the default time zone is set, so converTime must not run
	 * before that.
	 */
	SimpleDateFormat sdf ;
	private String converTime(long count) {
		return sdf.format(new Date(count));
	}
	
	/**
	 * The avatar image uses the logged-out drawable while loading, for an empty URI and on
	 * failure, is cached in memory and on disk, and is drawn with 100-pixel rounded corners. The
	 * shared loader gets a default configuration only if nothing has initialised it yet.
	 */
	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_avatar_nologin)
				.showImageForEmptyUri(R.drawable.image_avatar_nologin)
				.showImageOnFail(R.drawable.image_avatar_nologin).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(100))
				.build();
		
		if(!ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(getActivity()));
		}
	}

	private void initEvent() {
		txtName.setOnClickListener(this);
		txtDetailsMyPost.setOnClickListener(this);
		txtDetailsMyFollow.setOnClickListener(this);
		txtDetailsMyMessage.setOnClickListener(this);
		txtDetailsMyColloect.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		layoutMessage.setOnClickListener(this);
		layoutMyCollect.setOnClickListener(this);
		layoutMyFollow.setOnClickListener(this);
		layoutMyPost.setOnClickListener(this);
		// Only the avatar area gets a long-press listener; it opens the photo-source dialog.
		layoutAvatar.setOnLongClickListener(this);
	}

	private void initView(View root) {
		layoutGenderAndAge=(LinearLayout)root.findViewById(R.id.layoutGenderAndAge);
		layoutMessage = (RelativeLayout) root.findViewById(R.id.layoutMessage);
		layoutMyCollect = (RelativeLayout) root.findViewById(R.id.layoutMyCollect);
		layoutMyFollow = (RelativeLayout) root.findViewById(R.id.layoutMyFollow);
		layoutMyPost = (RelativeLayout) root.findViewById(R.id.layoutMyPost);
		
		txtName = (TextView) root.findViewById(R.id.txtName);
		roundImageView=(XSYCircleImageView) root.findViewById(R.id.img_personalcenter_avator);
		roundImageView.setOnClickListener(this);
		roundImageView.setBorderColor(Color.WHITE);
		ivGender = (ImageView) root.findViewById(R.id.ivGender);
		txtSign = (TextView) root.findViewById(R.id.txtSign);
		txtAgeGroup = (TextView) root.findViewById(R.id.txtAgeGroup);
		// Uses the static login flag from the tab activity; while logged out the avatar is not
		// clickable and the header shows the not-logged-in texts.
		if(MainTabActivity.isLogin ==false){
			roundImageView.setClickable(false);
			roundImageView.setImageResource(R.drawable.image_avatar_nologin);
			txtName.setText(getString(R.string.nologin));
			txtName.setOnClickListener(this);
			txtSign.setText(getString(R.string.nologin_tip));
			ivGender.setVisibility(View.GONE);
			txtAgeGroup.setVisibility(View.GONE);
			layoutGenderAndAge.setVisibility(View.GONE);
		}
		txtDetailsMyMessage=(TextView) root.findViewById(R.id.txtDetailsMyMessage);
		txtDetailsMyColloect=(TextView) root.findViewById(R.id.txtDetailsMyColloect);
		txtDetailsMyFollow=(TextView) root.findViewById(R.id.txtDetailsMyFollow);
		txtDetailsMyPost=(TextView) root.findViewById(R.id.txtDetailsMyPost);
		layoutAvatar=(RelativeLayout) root.findViewById(R.id.layoutAvatar);
		layoutSetting=(RelativeLayout)root.findViewById(R.id.layoutSetting);
		animation=AnimationUtils.loadAnimation(getActivity(), R.anim.click_anim);
	}

	/**
	 * Created when the fragment is constructed; any message, whatever its what value, triggers a
	 * silent profile refresh, which lets the upload callback ask for a reload.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {

			requestData(false, Constants.HOST + Constants.API_GET_PERSON_INFO);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_personalcenter_avator:
			// Opens the profile editor with the cached profile as extras and then clears the
			// cache, so a second tap does nothing until the next successful refresh fills
			// dataEntity again.
			if(HandlerMessageCode.newInstance(getActivity()).isValidUser()&&dataEntity!=null){
				Intent data=new Intent(getActivity(),PersonInfoActivity.class);
				data.putExtra("nick_name", dataEntity.getNick_name());
				data.putExtra("age", dataEntity.getBirthday());
				data.putExtra("gender", dataEntity.getGender());
				data.putExtra("sign", dataEntity.getMonogram());
				data.putExtra("avatar", dataEntity.getAvatar());
				dataEntity=null;
				ActivityUtil.goToNewActivityWithComplement(getActivity(), data);
			}
			break;
		case R.id.txtName:
			// While logged out the name opens login; once logged in it acts like the avatar tap.
			if(MainTabActivity.isLogin == false){
				//没登陆时显点按登陆界面
				ActivityUtil.goToNewActivity(getActivity(), LoginOrRegisterActivity.class);
			}else if(dataEntity!=null){
			Intent data=new Intent(getActivity(),PersonInfoActivity.class);
			data.putExtra("nick_name", dataEntity.getNick_name());
			data.putExtra("age", dataEntity.getBirthday());
			data.putExtra("gender", dataEntity.getGender());
			data.putExtra("sign", dataEntity.getMonogram());
			data.putExtra("avatar", dataEntity.getAvatar());
			dataEntity=null;
			ActivityUtil.goToNewActivityWithComplement(getActivity(), data);
			}
			break;
		case R.id.layoutMyPost:
			if(HandlerMessageCode.newInstance(getActivity()).isValidUser()){
				Intent intent=new Intent(getActivity(),PostOfPublishOrCollectActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("title", getString(R.string.my_post));
				// Posts and collections both open the same list screen with type 1; they differ
				// only in the title and the count text taken from the header.
				intent.putExtra("num", txtDetailsMyPost.getText().toString());
				ActivityUtil.goToNewActivityWithComplement(getActivity(), intent);
			}
			break;
		case R.id.layoutMyFollow:
			if(HandlerMessageCode.newInstance(getActivity()).isValidUser()){
				ActivityUtil.goToNewActivity(getActivity(), MyFollowGroupListActivity.class);
			}
			break;
		case R.id.layoutMyCollect:
			if(HandlerMessageCode.newInstance(getActivity()).isValidUser()){
				Intent intent=new Intent(getActivity(),PostOfPublishOrCollectActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("title",getString( R.string.my_collect));
				intent.putExtra("num", txtDetailsMyColloect.getText().toString());
				ActivityUtil.goToNewActivityWithComplement(getActivity(), intent);
			}
			break;
		case R.id.layoutMessage:
			// Requires a loaded profile because the unread count is passed to the message list.
			if(HandlerMessageCode.newInstance(getActivity()).isValidUser()&&dataEntity!=null){
				Intent intent=new Intent(getActivity(),MessageListActivity.class);
				intent.putExtra("message", dataEntity.getCount().getMessages());
				ActivityUtil.goToNewActivityWithComplement(getActivity(), intent);
			}
			break;
		case R.id.layoutSetting:
			if(HandlerMessageCode.newInstance(getActivity()).isValidUser()){
				Intent data=new Intent(getActivity(),SettingActivity.class);
			// The settings screen opens even without a loaded profile; the profile extras are
			// added only when one is cached.
			if(dataEntity!=null){
				data.putExtra("nick_name", dataEntity.getNick_name());
				data.putExtra("age", dataEntity.getBirthday());
				data.putExtra("gender", dataEntity.getGender());
				data.putExtra("sign", dataEntity.getMonogram());
				data.putExtra("avatar", dataEntity.getAvatar());
			}
			ActivityUtil.goToNewActivityWithComplement(getActivity(), data);
			}
			break;
		// This dialog button launches the system gallery picker; isUpDataImage is set so onStart
		// does not reload when the picker returns.
		case R.id.btnBoy:
			if(selectDialog!=null){
				selectDialog.dismiss();
			}
			// 调用相册
			Intent intentPhoto = new Intent(Intent.ACTION_PICK);
			intentPhoto.setType("image/*");
			intentPhoto.putExtra("return-data", true);
			startActivityForResult(intentPhoto, PHOTO_REQUEST_GALLERY);
			isUpDataImage=true;
			break;
		// This dialog button launches the camera, which writes its photo to tempFile because of
		// EXTRA_OUTPUT.
		case R.id.btnGirl:
			if(selectDialog!=null){
				selectDialog.dismiss();
			}
			// 调用摄像头
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraintent
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			cameraintent.putExtra("return-data", true);
			startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
			isUpDataImage=true;
			break;
		case R.id.ibClose:
		case R.id.btnCancel:
			if(selectDialog!=null){
				// Closing or cancelling the dialog abandons the image flow, so onStart may reload
				// again.
				isUpDataImage=false;
				selectDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each step of the image flow feeds the next: camera or gallery result goes to cropping,
		// crop result goes to upload; any cancelled or empty step clears isUpDataImage.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			Uri uri=Uri.fromFile(tempFile);
			// The camera returns no data Intent here, so success is judged by resultCode and the
			// photo is read back from tempFile.
			if(resultCode==Activity.RESULT_OK)
				startPhotoZoom(uri);
			else
				isUpDataImage=false;
			break;
		case PHOTO_REQUEST_GALLERY:
			if(data!=null){
				Uri uri2=data.getData();
				startPhotoZoom(uri2);
			}else{
				isUpDataImage=false;
			}
			break;
		case PHOTO_REQUEST_CUT:
			if(data!=null&&data.getParcelableExtra("data")!=null)
				sentPicToNext(data);
			else
				isUpDataImage=false;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks the system crop activity for a 2:1 selection scaled to 400x300 and returned as a bitmap
	 * in the "data" extra, which PHOTO_REQUEST_CUT handling then reads.
	 */
	private void startPhotoZoom(Uri uri) { 
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        // 设置裁剪 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例 
        intent.putExtra("aspectX", 2); 
        intent.putExtra("aspectY", 1); 
        // outputX outputY 是裁剪图片宽高 
        intent.putExtra("outputX", 400); 
        intent.putExtra("outputY", 300); 
        intent.putExtra("return-data", true); 
        intent.putExtra("noFaceDetection", true); 
        startActivityForResult(intent, PHOTO_REQUEST_CUT); 
    }
	/**
	 * The cropped bitmap from the "data" extra is uploaded first; the in-memory JPEG at quality
	 * 100 is only printed, and the stream is closed in finally whether or not compression throws.
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			/**提交图片到服务器*/
			if(photo!=null)
			uploadUserBG(photo);
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photodata = baos.toByteArray();
				System.out.println(photodata.toString());
			} catch (Exception e) {
				e.getStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/** 按当前日期及时间生成照片文件名 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Sends the bitmap as base64 in a JSON body with a ".png" suffix through an asynchronous PATCH
	 * carrying the stored token. Both outcomes clear isUpDataImage; only success posts to the
	 * handler, which reloads the profile.
	 */
	private void uploadUserBG(Bitmap photo) {
		JSONObject json=new JSONObject();
		try {
			json.put("file_suffix", ".png");
			json.put("img_base64", Base64Util.bitmapToBase64(photo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String token=ShareDataUtil.newInstance(getActivity()).getStringValue("token");
		XSYHttpPostJsonUtil.newInstance(getActivity()).patchTypeAsynchronous(Constants.HOST + Constants.API_CHANGE_USER_BGIMAGE, json.toString(), token,new XSYHttpPostJsonUtil.PostCallBack() {
			
			@Override
			public void onSuccess(String json) {
				Log.i("XU", "背景提交成功="+json);
				isUpDataImage=false;
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onFail(int code) {
				Log.i("XU", "背景提交失败="+code);
				isUpDataImage=false;
			}
		});
	}
	public boolean isHasNetWork() {
		// Reports no network until onCreateView has created netManager.
		return netManager!=null?netManager.isOpenNetwork():false;
	}
	@Override
	public boolean onLongClick(View v) {
		if(R.id.layoutAvatar==v.getId()){
			showDialog(1,getString(R.string.string_select_title));
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
	/**
	 * Builds a fresh bottom-anchored dialog each time and stores it in selectDialog so onClick can
	 * dismiss it. Only type 1 inserts the photo-source content, wires its three buttons to onClick
	 * and sets the content view.
	 */
	private void showDialog(int type, String title) {
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		View view=inflater.inflate(R.layout.dialog_mod_info, null);
		
		LinearLayout layoutContentView=(LinearLayout) view.findViewById(R.id.layoutContentView);
		selectDialog=new Dialog(getActivity(),R.style.myDialogTheme);
		selectDialog.setCancelable(true);
		ImageButton ibClose=(ImageButton) view.findViewById(R.id.ibClose);
		ibClose.setOnClickListener(this);
		TextView txtTitle=(TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		selectDialog.getWindow().setGravity(Gravity.BOTTOM);
		if(type==1){
			if(layoutContentView.getChildCount()>0){
				layoutContentView.removeAllViews();
			}
			View content=inflater.inflate(R.layout.dialog_content_view_style_mod_gender, null);
			layoutContentView.addView(content);
			Button btnBoy=(Button) view.findViewById(R.id.btnBoy);
			Button btnGirl=(Button) view.findViewById(R.id.btnGirl);
			Button btnCancel=(Button) view.findViewById(R.id.btnCancel);
			btnBoy.setOnClickListener(this);
			btnGirl.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			selectDialog.setContentView(view);
		}
			
		selectDialog.show();
		
		// The window width is widened to match the screen after the dialog has been shown.
		WindowManager.LayoutParams lp=selectDialog.getWindow().getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		selectDialog.getWindow().setAttributes(lp);
	}
}
