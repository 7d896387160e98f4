/*
 * Lets the user edit a profile (nickname, signature, gender, birth decade and avatar) that arrives
 * as extras on the launching Intent. The incoming values are kept as the "old" fields, and edits
 * go into the matching new fields. Pressing the title bar's right button calls submitModData,
 * which compares old and new values and, if anything changed, sends them from a background thread;
 * the network callbacks post to handler so that toasts run on the UI thread. An avatar is picked
 * from the gallery or taken with the camera, cropped to a 300 by 300 square and uploaded at once,
 * separately from the save, with its result reported through handlerForMessage.
 */
package com.zalvevel.gathering;

import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.raldafen.customui.XSYAppTitleBar;
import com.raldafen.customui.XSYAppTitleBar.RightButtonCLickEvent;
import com.raldafen.customui.widget.XSYCircleImageView;
import com.raldafen.customui.widget.XSYSimpleDataPickerView;
import com.raldafen.customui.widget.XSYSimpleDataPickerView.ConfirmCallBack;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.dialog.IOSDialog;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil.PostCallBack;
import com.zalvevel.gathering.util.Base64Util;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息修改
 */
public class PersonInfoActivity extends BaseActivityWithSystemBarColor implements OnClickListener{
	/**
	 * Request codes routed by onActivityResult: camera and gallery results both lead to the crop
	 * step, whose result carries the final bitmap.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;//相机拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;//选择照片
	private static final int PHOTO_REQUEST_CUT = 3;//裁剪照片

	private XSYCircleImageView ivAvatar;
	private TextView txtGender;//性别
	private TextView txtAgeTag;
	private EditText etNickNameValue;
	private EditText etSignValue;
	AlertDialog dialog = null;
	private String strGender;
	private String strAge;
	private String strGenderOld;
	private String strAvatar;
	private String strAgeOld;
	/**
	 * Camera output target, named once when the activity is constructed; the camera writes here
	 * and the crop step reads it back, so both must use this same file.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
	private XSYAppTitleBar apptitlebar;
	private String strNickName;
	private String strSign;
	private String strNickNameOld;
	private String strSignOld;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String ageDateValue;
	/**
	 * Set once a new avatar bitmap is shown, so a save is not rejected as unchanged when only the
	 * avatar differs.
	 */
	boolean isModTheData = false;
	Dialog selectDialog;
	RequestQueue queue;
	int type;
	SimpleDateFormat sdf;
	private Dialog dialogNew;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		// Shared by converTime; it must exist before onCreate converts the incoming age, which is
		// an epoch-millisecond string.
		sdf = new SimpleDateFormat("yyyyMMdd");
		//提取数据
		Intent intent = getIntent();
		strNickNameOld = intent.getStringExtra("nick_name");
		strAgeOld = intent.getStringExtra("age");
		// Holds the birthday as a yyyyMMdd string; getTime turns it back into milliseconds when
		// the form is submitted.
		ageDateValue = converTime(Long.valueOf(strAgeOld));
		strGenderOld = intent.getStringExtra("gender");
		strSignOld = intent.getStringExtra("sign");
		strAvatar = intent.getStringExtra("avatar");
		// Nickname and signature default to empty so that the equals calls in submitModData can
		// run when an extra is missing.
		if(strNickNameOld == null){
			strNickNameOld = "";
		}
		if(strSignOld == null){
			strSignOld = "";
		}
		
		queue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		// Display options and the global loader must be ready before initValue may call
		// displayImage.
		initImageLoader();
		ininView();
		initValue();//初始化值
		initEvent();
	}
	
	private String converTime(long nowDate){
		return sdf.format(new Date(nowDate));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Parses a yyyyMMdd date at local midnight and returns its epoch milliseconds as a string; for
	 * example "19850312" yields the millisecond count of midnight on that date. It returns null
	 * when parsing fails, and that null is what gets put under "birthday".
	 */
	private String getTime(String value){
		String resultDate = null;
		try {
			Log.i("Test","value="+value);
			Date nowDate = new SimpleDateFormat("yyyyMMdd").parse(value);
			Calendar c = Calendar.getInstance();
			c.setTime(nowDate);
			Log.i("Test","value2222="+c.getTimeInMillis());
			long nowTime = c.getTimeInMillis();
			resultDate = "" + nowTime;
		} catch (ParseException e) {
			e.printStackTrace();
			Log.i("Test","e = "+e.toString());
			resultDate = null;
		}
		return resultDate;
	}
	
	private void initEvent() {
		ivAvatar.setOnClickListener(this);
		txtGender.setOnClickListener(this);
		txtAgeTag.setOnClickListener(this);
		apptitlebar.setRightButtonClickEvent(new RightButtonCLickEvent() {
			
			@Override
			public void rightEvent() {
				//保存数据
				submitModData();
			}
		});
		
	}

	/**
	 * Reads the current text fields and fills any gender or age the user did not touch from the
	 * old values, so that only real edits count as changes.
	 */
	private void submitModData() {
		strNickName = etNickNameValue.getText().toString();
		strSign = etSignValue.getText().toString();
		if(strAge == null){
			strAge = strAgeOld;
		}
		if(strGender == null){
			strGender = strGenderOld;
		}
		Log.i("XU","age="+strAge+"  oldAge="+strAgeOld+"  gender="+strGender+"   oldGender="+strGenderOld+"   nickName="+strNickName+"  oldNN="+strNickNameOld+"   sign="+strSign+"  oldSign="+strSignOld);
		// Nothing is sent when the avatar was not replaced and all four values equal their old
		// copies.
		if(!isModTheData&&strAgeOld.equals(strAge)&&strGenderOld.equals(strGender)&&strNickNameOld.equals(strNickName)&&strSignOld.equals(strSign)){
			ToastUtil.show(PersonInfoActivity.this, "内容未更改", ToastUtil.ERROR);
		}else{
			//提交修改的数据
			if(MainTabActivity.isLogin){
				showDialog(PersonInfoActivity.this, "~正在提交");
				// The request is built and sent on a new thread, and its result comes back through
				// handler.
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}
	}

	private void initValue() {
		// Gender code "0" shows the male label, and any other value, including null, shows the
		// female label.
		if("0".equals(strGenderOld)){
			txtGender.setText("男");
		}else{
			txtGender.setText("女");
		}
		//将时间转换年代
		String date = converTime(Long.valueOf(strAgeOld));
		Log.i("Test","Person date = "+date+"  temp="+strAgeOld);
		// With the yyyyMMdd format the third character is the decade digit, so "19850312" becomes
		// "8" and the tag reads "80后".
		if(date.length() == 1){
			txtAgeTag.setText("80后");
		}else if(date.length() > 4){
			txtAgeTag.setText(date.substring(2,3)+"0后");
		}
		etNickNameValue.setText(strNickNameOld);
		etSignValue.setText(strSignOld);
		// The avatar loads only when its URL is non-blank and is not the fixed address for a user
		// with no avatar; otherwise the default image is shown.
		if(!"http://avatar.example/avatar/user/null".equals(strAvatar)
				&&strAvatar!=null&&!"".equals(strAvatar.trim())){
			imageLoader.displayImage(strAvatar, ivAvatar, options);
		}else{
			ivAvatar.setImageResource(R.drawable.image_avatar_nologin);
		}
	}

	private void ininView() {
		apptitlebar = (XSYAppTitleBar) findViewById(R.id.apptitlebar);
		ivAvatar = (XSYCircleImageView) findViewById(R.id.ivAvatar);
		ivAvatar.setBorderColor(Color.WHITE);
		txtGender = (TextView) findViewById(R.id.txtGender);//性别
		txtAgeTag = (TextView) findViewById(R.id.txtAgeTag);
		etNickNameValue = (EditText) findViewById(R.id.txtNickNameValue);
		etSignValue = (EditText) findViewById(R.id.etSignValue);
	}
	
	private void initImageLoader() {
		// The same default avatar covers the loading, empty-URI and failure cases, so the view
		// never stays blank.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_avatar_nologin) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_avatar_nologin) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_avatar_nologin) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(100))// 是否设置为圆角，弧度为多少
		.build(); // 构建完成
		
		// The ImageLoader singleton is shared across the app, and it is set up only once with the
		// default configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this)); 
		}

	}

	@Override
	public void onClick(View v) {
		// One listener serves the avatar, gender and age views of the page and the close and
		// cancel buttons of the bottom picker dialog; the latter two only dismiss selectDialog.
		switch (v.getId()) {
		case R.id.ivAvatar://头像更换

			changAvatar();
			break;
		case R.id.txtGender:
			changeGender();
			break;
		case R.id.txtAgeTag:
			changeBirth();
			break;	
		case R.id.ibClose:
			if(selectDialog != null){
				selectDialog.dismiss();
			}
			break;
		case R.id.btnCancel:
			if(selectDialog != null){
				selectDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a date picker in dialogNew; the cancel and confirm buttons only close it, and the
	 * chosen date arrives through the ConfirmCallBack.
	 */
	private void changeBirth() {//更改生日
		dialogNew = new IOSDialog(PersonInfoActivity.this).settingDialog(4, null, null, 
				getString(R.string.string_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("XU","到这里-----?");
						if(dialogNew != null){
							dialogNew.dismiss();
						}
					}
				}, getString(R.string.string_confir), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dialogNew != null){
							dialogNew.dismiss();
						}
					}
				}, new ConfirmCallBack() {
					
					@Override
					public void callBack(String data) {
						if(dialogNew != null){
							dialogNew.dismiss();
						}
						// data is a date string; the decade tag comes from its third character, so
						// "19920101" gives "90后", while the full string is kept in ageDateValue
						// for submission.
						strAge = data;
						if(strAge != null){
							strAge = strAge.substring(2, 3)+"0后";
						}
						ageDateValue = data;
						Log.i("XU","dateAge="+ageDateValue);
						txtAgeTag.setText(strAge);
					}
				}, Gravity.CENTER);
		if(dialogNew != null&&!dialogNew.isShowing()){
			dialogNew.show();
		}
	}
	/**
	 * Picking a gender stores the code that initValue reads ("0" male, "1" female) and updates the
	 * label right away; nothing is sent until save.
	 */
	private void changeGender() {//改变性别
		dialogNew = new IOSDialog(PersonInfoActivity.this).settingDialog(3, null, null, 
				getString(R.string.gender_man), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						strGender = "0";
						if(dialogNew != null){
							dialogNew.dismiss();
						}
						txtGender.setText(getString(R.string.gender_man));
					}
				}, getString(R.string.gender_woman), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						strGender = "1";
						if(dialogNew != null){
							dialogNew.dismiss();
						}
						txtGender.setText(getString(R.string.gender_woman));
					}
				}, null, Gravity.CENTER);
		dialogNew.show();
	}
	/**
	 * Both choices close the dialog first and then start an activity whose result is handled in
	 * onActivityResult.
	 */
	private void changAvatar() {//修改头像
		dialogNew = new IOSDialog(PersonInfoActivity.this).settingDialog(3, null, null, 
				getString(R.string.string_pick_photo), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dialogNew != null){
							dialogNew.dismiss();
						}
						Intent intent = new Intent(Intent.ACTION_PICK,null);
						intent.setType("image/*");
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}
				}, getString(R.string.string_take_photo), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dialogNew != null){
							dialogNew.dismiss();
						}
						Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes into tempFile rather than returning the image, which
						// is why the camera case reads that file instead of the result Intent.
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));  
						startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
					}
				}, null, Gravity.CENTER);
		dialogNew.show();
	}
	
	/**
	 * Builds a bottom-anchored dialog holding a date picker; its close button goes through
	 * onClick, which dismisses selectDialog.
	 */
	private void showDialog(int type,String title){
		this.type = type;
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.dialog_mod_info, null);
		LinearLayout layoutContentView = (LinearLayout) view.findViewById(R.id.layoutContentView);
		selectDialog = new Dialog(this,R.style.myDialogTheme);
		ImageButton ibClose = (ImageButton) view.findViewById(R.id.ibClose);
		ibClose.setOnClickListener(this);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		Window window = selectDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		if(layoutContentView.getChildCount() > 0){
			layoutContentView.removeAllViews();
		}
		XSYSimpleDataPickerView dataPickerView = new XSYSimpleDataPickerView(this);
		layoutContentView.addView(dataPickerView);
		selectDialog.setContentView(view);
		selectDialog.show();
		// The width is set after show() so that the dialog spans the screen width.
		WindowManager.LayoutParams lp = selectDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		selectDialog.getWindow().setAttributes(lp);
		
	}
	
	private boolean checkIsMod() {
		return false;
	}

	//返回的数据处理和照片剪切
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera case checks resultCode, because its image lies in tempFile and data may
			// be null; the gallery and crop cases check data instead.
			if(resultCode == RESULT_OK){
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if(data != null){
				startPhotoZoom(data.getData());
			}
			break;

		case PHOTO_REQUEST_CUT:
			if(data != null){
				sentPicToNext(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 1:1 square scaled to 300 by 300; with return-data set,
	 * the cropped bitmap comes back in the "data" extra that sentPicToNext reads.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");   
		intent.setDataAndType(uri, "image/*");   
		intent.putExtra("crop", "true");   
		intent.putExtra("aspectX", 1);   
		intent.putExtra("aspectY", 1);   
		intent.putExtra("outputX", 300);   
		intent.putExtra("outputY", 300);   
		intent.putExtra("return-data", true); 
		intent.putExtra("noFaceDetection", true);   
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Shows the cropped bitmap, marks the form as changed and uploads the image at once as base64,
	 * without waiting for the save button.
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();   
		if(bundle != null){   
		    Bitmap photo = bundle.getParcelable("data");   
		    if(photo != null){
		    	ivAvatar.setImageBitmap(photo);
		    	isModTheData = true;
			   //将头像上传
		    	String base64Value = Base64Util.bitmapToBase64(photo);
		    	uploadAvatar(base64Value);
		    }
		    //IO流处理数据
		    ByteArrayOutputStream baos = null;
		       // Compresses the bitmap to JPEG at full quality into memory; the stream is closed
		       // in finally whether or not compression succeeds.
		       try{  
		      	  baos = new ByteArrayOutputStream();  
		      	  photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		      	  byte[] photodata = baos.toByteArray();  
		      	 System.out.println(photodata.toString());
		       }catch(Exception e){  
		      	  e.getStackTrace();  
		       }finally{  
		      	  if(baos !=null){  
		      		  try{  
		      			  baos.close();  
		      		  }catch(Exception e){  
		      			  e.printStackTrace();  
		      		  }  
		      	  }  
		       }  
		}
	}
	/**
	 * Sends the base64 image with a ".png" suffix and the stored token. The reply is read as a
	 * JSON array whose first msg_key picks message 1 (success) or 2 (too big); a parse error or
	 * network failure gives 3, and any other key shows nothing.
	 */
	private void uploadAvatar(String base64Value) {
		try {
			JSONObject object = new JSONObject();
			object.put("file_suffix", ".png");
			object.put("img_base64", base64Value);
			String token = ShareDataUtil.newInstance(this).getStringValue("token");
			XSYHttpPostJsonUtil.newInstance(PersonInfoActivity.this).patchTypeAsynchronous(Constants.HOST + Constants.API_CHANGE_AVATAR, object.toString(), token, new PostCallBack() {
				
				@Override
				public void onSuccess(String json) {
					try {
						if(json != null){
							JSONArray array = new JSONArray(json);
							JSONObject temp = array.getJSONObject(0);
							String str = temp.getString("msg_key");
							if("changeavatar_success".equals(str)){
								handlerForMessage.sendEmptyMessage(1);
							}else if("changeavatar_failed_too_big".equals(str)){
								handlerForMessage.sendEmptyMessage(2);
							}
						}
					} catch (Exception e) {
						handlerForMessage.sendEmptyMessage(3);
					}
				}
				
				@Override
				public void onFail(int error) {
					handlerForMessage.sendEmptyMessage(3);
				}
			});
		} catch (Exception e1) {
		}
	}
	
	/**
	 * Maps the avatar upload codes 1, 2 and 3 to success, too-large and failure toasts on the UI
	 * thread.
	 */
	Handler handlerForMessage = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 1){
				ToastUtil.show(PersonInfoActivity.this,"头像更换成功",ToastUtil.SUCC);
			}else if(msg.what == 2){
				ToastUtil.show(PersonInfoActivity.this,"图片太大，更换失败",ToastUtil.ERROR);
			}else if(msg.what == 3){
				ToastUtil.show(PersonInfoActivity.this,"更换失败",ToastUtil.ERROR);
			}
		}
	};
	
	/**
	 * The quoted 'IMG' is literal text, so names follow IMG_yyyyMMdd_HHmmss.jpg; at one-second
	 * resolution the name changes only between seconds.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject object = new JSONObject();
				object.put("nick_name", strNickName);
				// Falls back to the old gender code when the user made no choice.
				object.put("gender", strGender==null?strGenderOld:strGender);
				object.put("birthday", getTime(ageDateValue));
				Log.i("Test","提交时间="+getTime(ageDateValue));
				object.put("monogram", strSign);
				String token = ShareDataUtil.newInstance(PersonInfoActivity.this).getStringValue("token");
				// The profile is sent to the "me" endpoint with the stored token; the body has
				// nick_name, gender, birthday in milliseconds and monogram for the signature.
				XSYHttpPostJsonUtil.newInstance(PersonInfoActivity.this).put(Constants.HOST + "me",object.toString(),token, new PostCallBack() {
					
					@Override
					public void onSuccess(String json) {
						handler.sendEmptyMessage(1);
						// After a success the submitted values become the new baseline, so saving
						// again without edits reports no change.
						strGenderOld = strGender;
						strAgeOld = strAge;
						strNickNameOld = strNickName;
						strSignOld = strSign;
					}
					
					@Override
					public void onFail(int error) {
						Log.i("XU", "请求错误="+error);
						handler.sendEmptyMessage(2);
					}
				});
			} catch (Exception e) {
				Log.i("XU", "请求失败，数据封装失败"+e.toString());
			}
		
		}
	};
	/**
	 * Runs on the thread that created the activity and closes the progress dialog before the
	 * success (1) or failure (2) toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				dismissDialog();
				ToastUtil.show(PersonInfoActivity.this, "信息提交成功", ToastUtil.SUCC);
			}else if(msg.what == 2){
				dismissDialog();
				ToastUtil.show(PersonInfoActivity.this, "信息提交失败", ToastUtil.ERROR);
			}
		};
	};
}
