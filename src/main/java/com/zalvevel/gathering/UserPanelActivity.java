/*
 * Profile page for another user that fetches the user's data over HTTP and fills in the name,
 * signature, avatar, gender, age group, and post and group counts. Tapping the post or group row
 * opens that user's post list or followed-group list. onCreate builds the request path from the
 * "url" and "userid" extras and starts the request. It then sets the image options and looks up
 * the views, which updateViews later fills from the parsed UserEntity. Load failures go through a
 * Handler message with what 1, which shows an error toast, and taps are ignored until a response
 * has been parsed.
 */
package com.zalvevel.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.UserEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class UserPanelActivity extends BaseActivityWithSystemBarColor
		implements View.OnClickListener {

	private TextView txtName, txtSign, txtAgeGroup, txtDetailsMyPost,
			txtDetailsMyFollow, txtTagMyFollow,txtTagMyPost;
	private ImageView ivGender;
	private RelativeLayout layoutMyPost, layoutMyFollow;
	/**
	 * Created when the activity is constructed, so messages run on that thread's looper; message 1
	 * is the only one handled and shows the load-error toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtil.show(UserPanelActivity.this,
						"暂时无法获取到用户数据，请稍后重试", ToastUtil.ERROR);
			}
		};
	};
	private String url, userid;

	SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpannl);
		imageLoader = ImageLoader.getInstance();
		// Birthdays arrive as epoch milliseconds and are formatted as yyyyMMdd in GMT+8 to derive
		// the age-group label.
		sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		url = getIntent().getStringExtra("url");
		userid = getIntent().getStringExtra("userid");
		// The url extra is a path prefix joined with the user id; for example prefix "/user/" and
		// id "42" give "/user/42", and Constants.HOST is prepended when the request is sent.
		url += userid;
		// The request starts before the options and views below are set up, so updateViews relies
		// on the response arriving after onCreate has finished.
		loadUserData();
		// Loading, empty and failed avatars all show the no-login image, drawn with a corner
		// radius of 100.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_avatar_nologin)
				.showImageForEmptyUri(R.drawable.image_avatar_nologin)
				.showImageOnFail(R.drawable.image_avatar_nologin)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		ininView();
	}

	private void loadUserData() {
		// Sends the stored token in the X-SIMPLE-TOKEN header; finalHttp and dialog are inherited
		// from the base activity.
		finalHttp.addHeader(
				"X-SIMPLE-TOKEN",
				ShareDataUtil.newInstance(UserPanelActivity.this)
						.getStringValue("token"));
		finalHttp.get(Constants.HOST + url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(1);
				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog shown here is the one that onFailure and onSuccess dismiss.
				dialog = MessageDialog.createLoadingDialog(
						UserPanelActivity.this, "正在加载");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				Log.i("XU", "他人数据=" + t);
				// A null body or an empty JSON object only closes the dialog and leaves the screen
				// unchanged.
				if (t != null && !"{}".equals(t.toString())) {
					JSONObject object = null, count;
					try {
						object = new JSONObject(t.toString());
						// Any missing key or wrong type in the JSON, and any failure inside
						// updateViews such as a non-numeric birthday, lands in the catch and shows
						// the error toast.
						userEntity = new UserEntity();
						userEntity.setAvatar(object.getString("avatar"));
						userEntity.setBgimage(object.getString("bgimage"));
						userEntity.setGender(object.getInt("gender"));
						userEntity.setBirthday(object.getString("birthday"));
						userEntity.setMonogram(object.getString("monogram"));
						userEntity.setNick_name(object.getString("nick_name"));
						count = object.getJSONObject("count");
						userEntity.setPosts(count.getInt("posts"));
						userEntity.setGroups(count.getInt("groups"));
						updateViews();
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}
			}

		});
	}

	private void updateViews() {
		if (userEntity != null) {
			txtDetailsMyFollow.setText(userEntity.getGroups() + "");
			txtDetailsMyPost.setText(userEntity.getPosts() + "");
			txtName.setText(userEntity.getNick_name());
			txtSign.setText(userEntity.getMonogram());

			String avatarString = userEntity.getAvatar();
			// Only a non-blank avatar value that is neither the text null nor a fixed server
			// address ending in /null is loaded; anything else shows the no-login image.
			if (!"http://images.example/avatar/user/null"
					.equals(avatarString)
					&& avatarString != null
					&& !"".equals(avatarString.trim())
					&& !"null".equals(avatarString.trim())) {

				imageLoader.displayImage(avatarString, roundImageView, options);

			} else {
				roundImageView
						.setImageResource(R.drawable.image_avatar_nologin);
			}

			int gender = userEntity.getGender();
			// Gender 1 selects the male icon and the his labels; every other value, including 0,
			// selects the female icon and the her labels.
			if (gender == 1) {
				ivGender.setBackgroundResource(R.drawable.icon_gender_man);
				txtTagMyFollow.setText(getString(R.string.his_follow));
				txtTagMyPost.setText(getString(R.string.his_post));
			} else {
				ivGender.setBackgroundResource(R.drawable.icon_gender_woman);
				txtTagMyFollow.setText(getString(R.string.her_follow));
				txtTagMyPost.setText(getString(R.string.her_post));
			}

			String temp = userEntity.getBirthday();
			// The birthday text must parse as a long of epoch milliseconds; for example, a value
			// that formats to 19950612 has the digit 9 at index 2 and gives the label 90后.
			String date = converTime(Long.valueOf(temp));
			Log.i("Test", "date = " + date + "  temp=" + temp);

			if (date.length() == 1) {
				txtAgeGroup.setText("80后");
			} else if (date.length() > 4) {
				txtAgeGroup.setText(date.substring(2, 3) + "0后");
			}

			Log.i("XU", "temp年龄段 = " + temp);

			String bgBig = userEntity.getBgimage();
			if (bgBig != null && !"null".equals(bgBig)) {
			}

		}
	}

	/**
	 * The result depends on the GMT+8 zone set on sdf in onCreate.
	 */
	private String converTime(long count) {

		return sdf.format(new Date(count));
	}

	/**
	 * Stays null until a response is parsed; onClick returns early while it is null.
	 */
	UserEntity userEntity;
	private ImageLoader imageLoader;
	private ImageView roundImageView;
	DisplayImageOptions options;

	/**
	 * Only the post and follow rows get click listeners; the other views only display data.
	 */
	private void ininView() {
		txtTagMyFollow = (TextView) findViewById(R.id.txtTagMyFollow);
		txtTagMyPost = (TextView) findViewById(R.id.txtTagMyPost);
		layoutMyFollow = (RelativeLayout) findViewById(R.id.layoutMyFollow);
		layoutMyPost = (RelativeLayout) findViewById(R.id.layoutMyPost);
		layoutMyPost.setOnClickListener(this);
		layoutMyFollow.setOnClickListener(this);
		txtName = (TextView) findViewById(R.id.txtName);
		roundImageView = (ImageView) findViewById(R.id.img_personalcenter_avator);
		ivGender = (ImageView) findViewById(R.id.ivGender);
		txtSign = (TextView) findViewById(R.id.txtSign);
		txtAgeGroup = (TextView) findViewById(R.id.txtAgeGroup);
		txtDetailsMyFollow = (TextView) findViewById(R.id.txtDetailsMyFollow);
		txtDetailsMyPost = (TextView) findViewById(R.id.txtDetailsMyPost);

	}

	@Override
	public void onClick(View v) {

		// user data not loaded yet (or loading failed)
		if (userEntity == null) {
			return;
		}

		// Gender again picks the his or her titles, matching the labels that updateViews set.
		int gender = userEntity.getGender();

		if (v.getId() == R.id.layoutMyPost) {
			Intent intent = new Intent(UserPanelActivity.this,
					PostOfPublishOrCollectActivity.class);
			if (gender == 1) {
				intent.putExtra("title", getString(R.string.his_post));
			} else {
				intent.putExtra("title", getString(R.string.her_post));
			}

			// The post list gets type 2 and the group list type 1, and both receive the viewed
			// user's id.
			intent.putExtra("type", 2);
			intent.putExtra("userid", userid);
			ActivityUtil
					.goToNewActivityWithComplement(UserPanelActivity.this,
							intent);
		} else if (v.getId() == R.id.layoutMyFollow) {
			Intent intent = new Intent(UserPanelActivity.this,
					MyFollowGroupListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("userid", userid);
			if (gender == 1) {
				intent.putExtra("title", getString(R.string.his_follow));
			} else {
				intent.putExtra("title", getString(R.string.her_follow));
			}

			ActivityUtil
					.goToNewActivityWithComplement(UserPanelActivity.this,
							intent);
		}
	}

}
