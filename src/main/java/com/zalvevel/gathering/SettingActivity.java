/*
 * Settings screen where the signed-in user opens the profile, password, phone and about screens,
 * toggles an image-display preference, clears the app cache and signs out. onCreate reads the
 * profile extras, reads the stored "isShow" flag and measures the cache folder before initView
 * builds the widgets and initEvent wires them, so the widgets show values computed first. The
 * image flag is kept in ShareDataUtil as the string "true" or "false" and is written back whenever
 * the switch changes. Signing out empties the stored token and clears the static login flag in
 * MainTabActivity.
 */
package com.zalvevel.gathering;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldafen.customui.util.XSYDataCleanManager;
import com.raldafen.customui.widget.XSYSwitchButton;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.dialog.IOSDialog;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ToastUtil;

import java.io.File;

public class SettingActivity extends BaseActivityWithSystemBarColor implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView txtVersion, txtCache;
	private RelativeLayout layoutPersonInfo, layoutChangePwd, layoutChangePhone,
			layoutCleanCache, layoutAbout;
	/**
	 * Profile values received as intent extras; they are passed on unchanged to PersonInfoActivity
	 * when the profile row is tapped.
	 */
	private String strNickNameOld, strAgeOld, strGenderOld, strSignOld,
			strAvatar;
	private String strAge, strGender, strNickName, strSign;
	private XSYSwitchButton xsySwitchButton;
	/**
	 * Defaults to true so images show when no preference has been stored yet.
	 */
	private boolean isShowImage = true;
	RelativeLayout layoutExitCurrent;
	Dialog dialog;
	/**
	 * Parent of the app's files directory; the cache folder that is measured and shown is this
	 * path plus /cache.
	 */
	String dirPath;

	private String ageDateValue;
	Animation animation;

	/**
	 * Shown in txtCache; stays at this text if measuring the cache throws.
	 */
	String cacheString = "0 KB";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Intent intent = getIntent();
		strNickNameOld = intent.getStringExtra("nick_name");
		strAgeOld = intent.getStringExtra("age");
		ageDateValue = strAgeOld;
		strGenderOld = intent.getStringExtra("gender");
		strSignOld = intent.getStringExtra("sign");
		strAvatar = intent.getStringExtra("avatar");

		animation = AnimationUtils.loadAnimation(SettingActivity.this,
				R.anim.click_anim);

		// The flag is kept as a string, so null means it was never written and the default above
		// stands.
		String temp = ShareDataUtil.newInstance(SettingActivity.this)
				.getStringValue("isShow");
		dirPath = getApplication().getFilesDir().getParentFile().getPath();
		if (temp != null) {
			// Boolean.valueOf yields true only for "true" in any letter case, so any other stored
			// text turns images off.
			isShowImage = Boolean.valueOf(temp);
		}

		try {
			cacheString = XSYDataCleanManager
					.getCacheSize(new File(dirPath + "/cache"));
			Log.i("XU", "url = " + dirPath + "/cache");
		} catch (Exception e) {

			e.printStackTrace();
		}

		// initView must run before initEvent, since initEvent attaches listeners to the views that
		// initView looks up.
		initView();
		initEvent();
	}

	private void initEvent() {

		layoutAbout.setOnClickListener(this);

		layoutChangePhone.setOnClickListener(this);
		layoutChangePwd.setOnClickListener(this);
		layoutCleanCache.setOnClickListener(this);
		layoutPersonInfo.setOnClickListener(this);
		layoutExitCurrent.setOnClickListener(this);
		// The switch reports changes through its own callback, and each change immediately stores
		// the new state as "true" or "false" under "isShow".
		xsySwitchButton
				.setChangeEventCallBack(new XSYSwitchButton.ChangeEvent() {

					@Override
					public void checkChange(boolean state) {
						if (state) {
							ShareDataUtil.newInstance(SettingActivity.this)
									.putValue("isShow", "true");
						} else {
							ShareDataUtil.newInstance(SettingActivity.this)
									.putValue("isShow", "false");
						}
					}
				});

	}

	private void initView() {
		xsySwitchButton = (XSYSwitchButton) findViewById(R.id.switchButton);

		// The switch is set from the stored flag here, before initEvent attaches its change
		// callback.
		if (isShowImage) {
			xsySwitchButton.setCheck(true);
		} else {
			xsySwitchButton.setCheck(false);
		}
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtCache = (TextView) findViewById(R.id.txtCache);
		txtCache.setText(cacheString);
		txtVersion.setText(getVersion());
		layoutPersonInfo = (RelativeLayout) findViewById(R.id.layoutPersonInfo);
		layoutChangePwd = (RelativeLayout) findViewById(R.id.layoutChangePwd);
		layoutChangePhone = (RelativeLayout) findViewById(R.id.layoutChangePhone);
		layoutCleanCache = (RelativeLayout) findViewById(R.id.layoutCleanCache);
		layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
		layoutExitCurrent = (RelativeLayout) findViewById(R.id.layoutExitCurrent);
	}

	// 获取程序版本号
	public String getVersion() {
		// Fallback returned when the package manager cannot find this app's own package.
		String versionName = "1.0.0";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		Intent data;
		switch (v.getId()) {

		case R.id.layoutAbout:
			ActivityUtil.goToNewActivity(SettingActivity.this,
					AboutActivity.class);
			break;
		// Forwards the five profile extras exactly as this screen received them, including nulls
		// for any that were absent.
		case R.id.layoutPersonInfo:
			data = new Intent(SettingActivity.this, PersonInfoActivity.class);
			data.putExtra("nick_name", strNickNameOld);
			data.putExtra("age", strAgeOld);
			data.putExtra("gender", strGenderOld);
			data.putExtra("sign", strSignOld);
			data.putExtra("avatar", strAvatar);

			ActivityUtil.goToNewActivityWithComplement(SettingActivity.this,
					data);
			break;
		case R.id.layoutCleanCache:

			// The message is built before cleaning so it carries the size text shown before the
			// clean; any exception skips the label reset and the toast, leaving the old size on
			// screen.
			try {
				String temp = "已清理缓存" + txtCache.getText().toString();
				XSYDataCleanManager.cleanInternalCache(this);
				cacheString = XSYDataCleanManager.getCacheSize(new File(
						dirPath + "/cache"));
				txtCache.setText("0 KB");
				ToastUtil.show(this, temp, ToastUtil.SUCC);
			} catch (Exception e) {
			}

			break;
		case R.id.layoutChangePwd:
			ActivityUtil.goToNewActivity(SettingActivity.this,
					ModPasswordActivity.class);
			break;
		case R.id.layoutChangePhone:
			ActivityUtil.goToNewActivity(SettingActivity.this,
					ReBindPhoneActivity.class);
			break;
		case R.id.layoutExitCurrent:
			exitCurrentAccount();
			break;

		}

	}

	/**
	 * Cancel only dismisses the dialog, while Confirm empties the stored token, sets
	 * MainTabActivity.isLogin to false and closes this screen.
	 */
	private void exitCurrentAccount() {

		dialog = new IOSDialog(this).settingDialog(2,
				getString(R.string.out_sign), getString(R.string.tip), "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != dialog) {
							dialog.dismiss();
						}
					}
				}, "确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareDataUtil.newInstance(SettingActivity.this)
								.putValue("token", "");
						MainTabActivity.isLogin = false;
						finish();
					}
				}, null, Gravity.CENTER);
		dialog.show();

	}

	/**
	 * Stores the same "isShow" flag that the switch callback writes and logs the new value.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			ShareDataUtil.newInstance(SettingActivity.this).putValue("isShow",
					"true");
			Log.i("XU", "showimage  -- >true");
		} else {
			ShareDataUtil.newInstance(SettingActivity.this).putValue("isShow",
					"false");
			Log.i("XU", "showimage  -- >false");
		}
	}

}
