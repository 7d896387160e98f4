/*
 * Lets a signed-in user compose a post for a group, with a title, body text, emoji and gallery
 * images, and send it to that group's endpoint. Emoji reach the text two ways: the
 * FaceRelativeLayout callback writes into whichever field whoInput selects, and an EmojiPopup
 * bound to the body field is toggled by btnEmoj. Images chosen in the gallery are added to the
 * same FaceRelativeLayout, and submitPost later reads them back from it. The upload runs
 * asynchronously, and its callback reports through handler, which closes the progress dialog and
 * either finishes the screen or shows a failure toast.
 */
package com.zalvevel.gathering;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.entity.ChatEmoji;
import com.zalvevel.gathering.entity.JSONEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.BitmapUtil;
import com.zalvevel.gathering.util.FaceConversionUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.view.FaceRelativeLayout;
import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickedListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组发帖页面
 *
 */
public class PublishPostActivity extends BaseActivityWithSystemBarColor implements View.OnClickListener ,
        RadioGroup.OnCheckedChangeListener ,View.OnFocusChangeListener{
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册获取
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private XSYAppTitleBar appTitleBar;
	private RadioGroup group;
	private LinearLayout layoutContainer;
	private LayoutInflater inflater;// 从xml中获取布局
	private Dialog selectDialog;

	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	private ArrayList<String> mSelectPath;
	private AlertDialog dialog = null;
	private String id;
	private FaceRelativeLayout faceRelativeLayout;
	private EmojiEditText etInputContent;
	private EditText etTitle;
	private ImageButton btnEmoj;
	/**
	 * Used only as the right-hand side of the counter text, so a 12-character body shows "12/140".
	 */
	private int wordCount = 140;//字数上限
	private TextView txtWordCount;
	/**
	 * Flipped on each btnEmoj click and decides which icon the button shows next.
	 */
	boolean isShowEmoji = false;//表情按钮是不是点击未点击
	/**
	 * 表情输入目标是输入框还是主题框的标示，0为输入框，1为主题框
	 */
	private int whoInput =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);

		inflater = LayoutInflater.from(this); 
		
		 // Group id from the launching intent's "id" extra; it becomes the middle path segment of
		 // the post URL in submitPost.
		 this.id =getIntent().getStringExtra("id");
		    
		initView();
		initValue();
		initEvent();

		// rootView must be assigned before initEmoji, because EmojiPopup.Builder.fromRootView
		// takes it as the popup's anchor.
		rootView= findViewById(R.id.rootView);
		initEmoji();
	}
	ViewGroup rootView;
	public void initView()
	{
		btnEmoj =  findViewById(R.id.btnEmoj);
		txtWordCount = findViewById(R.id.txtWordCount);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		faceRelativeLayout.addClickEmojCallBack(emojCallBack);
		etInputContent = (EmojiEditText) findViewById(R.id.etInputContent);
		appTitleBar = (XSYAppTitleBar) findViewById(R.id.apptitlebar);
		layoutContainer = (LinearLayout) findViewById(R.id.container);
		etTitle = (EditText) findViewById(R.id.etTitle);
		// The title watcher sets whoInput to 1 before any edit to the title, so the next
		// face-panel emoji goes to the title field.
		etTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				whoInput=1;

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etInputContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				///140个字
				String characterCount = etInputContent.getText().length()+"/"+wordCount;
				txtWordCount.setText(characterCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Only the title gets a focus listener; when the title loses focus, the target switches to
		// the body (whoInput 0).
		etTitle.setOnFocusChangeListener(this);
	}
	EmojiPopup emojiPopup ;
	/**
	 * Builds the popup against rootView and binds it to etInputContent, so popup emoji go only
	 * into the body, never the title; most listeners only log or do nothing.
	 */
	private void initEmoji() {
		emojiPopup = EmojiPopup.Builder.fromRootView(rootView).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
			@Override
			public void onEmojiBackspaceClicked(View v) {
				Log.d("MainActivity", "Clicked on Backspace");
			}
		}).setOnEmojiClickedListener(new OnEmojiClickedListener() {
			@Override
			public void onEmojiClicked(Emoji emoji) {}
		}).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
			@Override
			public void onEmojiPopupShown() {

			}
		})
		.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
			@Override
			public void onKeyboardOpen(final int keyBoardHeight) {
				Log.d("MainActivity", "Opened soft keyboard");

			}
		}).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
			@Override
			public void onEmojiPopupDismiss() {

			}
		}).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
			@Override
			public void onKeyboardClose() {
				// Closing the soft keyboard also hides the popup.
				emojiPopup.dismiss();
			}
		}).build(etInputContent);
	}

	/**
	 * Called by FaceRelativeLayout for each tapped face: the delete icon removes a whole bracketed
	 * token just before the cursor, and any other face is appended as a span to the target field.
	 */
	FaceRelativeLayout.ClikcEmojCallBack emojCallBack = new FaceRelativeLayout.ClikcEmojCallBack() {
		@Override
		public void callBack(ChatEmoji emoji) {
			if (emoji.getId() == R.drawable.face_del_icon) {
				EditText target = whoInput==0 ? etInputContent : etTitle;
				int selection = target.getSelectionStart();
				String text = target.getText().toString();
				// Example: text "hi[abc]" with the cursor at 7; the character before is "]" and
				// lastIndexOf("[", 6) is 2, so characters 2 to 7 are deleted, leaving "hi".
				// Without a "]" there, control falls through to the append step.
				if (selection > 0) {
					String text2 = text.substring(selection - 1, selection);
					if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
						int start = text.lastIndexOf("[", selection - 1);
						int end = selection;
						if(whoInput==0) {
							etInputContent.getText().delete(start, end);
						}else {
							etTitle.getText().delete(start, end);
						}
						return;
					}
				}
			}
			// A face with a null or empty character is ignored; otherwise the span is appended at
			// the end of the field, not at the cursor.
			if (!StringUtil.isNullOrLengthZero(emoji.getCharacter())) {
				SpannableString spannableString = FaceConversionUtil.getInstace().addFace(PublishPostActivity.this, emoji.getId(),emoji.getCharacter());
				if(whoInput==0) {
					etInputContent.append(spannableString);
				}else {
					etTitle.append(spannableString);
				}

			}
		}
	};

	public void initValue() {
	}

	public void initEvent() {
		btnEmoj.setOnClickListener(this);
		appTitleBar.setRightButtonClickEvent(new XSYAppTitleBar.RightButtonCLickEvent()
		{ 
			@Override
			public void rightEvent()
			{
				// Posting requires a stored login; without one the user is sent to
				// LoginOrRegisterActivity.
				boolean isLogin = ShareDataUtil.newInstance(PublishPostActivity.this).isLogin();
				if (isLogin)
				{
					String content = etInputContent.getText().toString();
					String title = etTitle.getText().toString();
					// The body is trimmed only for this emptiness check, so an all-space body is
					// rejected but the untrimmed text is what gets sent.
					if(null==content||"".equals(content.trim()))
					{
						Toast.makeText(PublishPostActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// A missing title, or the literal text "null", is replaced by at most the
					// first 7 characters of the body: "Hello world!" gives "Hello w", and "Hi"
					// stays "Hi".
					if(null==title||"null".equals(title)||"".equals(title))
					{
						int maxLength=0;
						if(content.length()<=7)
						{
							maxLength = content.length();
						}else{
							maxLength =7;
						}
						title = content.substring(0,maxLength);
					}
					submitPost(title, content);
				} else {
					Toast.makeText(PublishPostActivity.this, "请先登录或注册", Toast.LENGTH_SHORT).show();
					ActivityUtil.goToNewActivity(PublishPostActivity.this, LoginOrRegisterActivity.class);
				}
			}
		});

	}

	/**
	 * Only runs when the network is open. It packs the images, content and title into a
	 * JSONEntity, serializes it with Gson, shows the saving dialog and posts it with the stored
	 * token.
	 */
	private void submitPost(String title, String content) {

		if(netManager.isOpenNetwork())
		{
			Gson gson = new Gson();
			List<JSONObject> jsonObjects = faceRelativeLayout.getImageList();
			JSONEntity entity = new JSONEntity();

			for(int i = 0;i<jsonObjects.size();i++)
			{
				jsonObjects.get(i).remove("view");
				JSONObject jsonObject = jsonObjects.get(i);
				// An image object lacking "file_suffix" or "img_base64" throws JSONException,
				// which is logged, and that image is left out of the post.
				try {
				entity.getImages().add(new JSONEntity.images(jsonObject.getString("file_suffix"),jsonObject.getString("img_base64")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			entity.setContent(content);
			entity.setTitle(title);

			String json =gson.toJson(entity);

			// The dialog stays up until handler receives either result message.
			showDialog(this, getString(R.string.saving));


			String token = ShareDataUtil.newInstance(this).getStringValue("token");


			XSYHttpPostJsonUtil.newInstance(PublishPostActivity.this).postTypeAsynchronous(Constants.HOST + "group/"+id+"/post",json,token,
					new XSYHttpPostJsonUtil.PostCallBack() {
				@Override
				public void onSuccess(String json) {

					// Success is decided by a substring search, so any response body containing
					// "post_success" counts; a null body or any other body reports failure.
					if(json!=null&&json.contains("post_success")){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				}

				@Override
				public void onFail(int code) {
					handler.sendEmptyMessage(2);
				}
			});
		}
		else
		{

			Toast.makeText(PublishPostActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
		}


		
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the activity; the
	 * network callbacks hand their results to it so that UI work happens there.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			// Message 1 finishes the activity; any other value leaves the form open so the user
			// can retry.
			if(msg.what==1)
			{
				Toast.makeText(PublishPostActivity.this, "发帖成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				Toast.makeText(PublishPostActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnEmoj:
				// Both branches call toggle; only the stored flag and the button icon differ.
				if(isShowEmoji) {
					isShowEmoji=false;
					emojiPopup.toggle();
					btnEmoj.setBackgroundResource(R.drawable.icon_input);
				}else {
					isShowEmoji=true;
					emojiPopup.toggle();
					btnEmoj.setBackgroundResource(R.drawable.icon_emoj);
				}
				break;
		case R.id.ibDismiss:
			if (selectDialog != null) {
				selectDialog.dismiss();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	/**
	 * 当主题框获得焦点时，
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
			case R.id.etTitle:
				if(hasFocus){
					whoInput=1;
				}else{
					whoInput=0;
				}
				break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data)
	{
		// Each selected path is decoded through BitmapUtil.getSmallBitmap and added to
		// faceRelativeLayout, which is where submitPost later reads the images from.
		if(requestCode==PHOTO_REQUEST_GALLERY&&resultCode == RESULT_OK)//相册选中返回
		{
			mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			
			for (String p : mSelectPath)
			{
				Bitmap bitmap = BitmapUtil.getSmallBitmap(p);
				faceRelativeLayout.addImageView(bitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so the name is IMG_, then date digits, an underscore and
		// time digits, followed by ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

}
