/*
 * Takes a new password twice and sends it, together with the mobile number and verification code
 * from the Intent extras, to the change-password endpoint. verification() requires both fields to
 * be non-empty, equal and 6 to 18 characters long before request() runs runnable on a new thread.
 * The runnable builds a JSON body carrying the SHA-1 digest of the password and issues a PATCH
 * with the stored token. Its callback reads msg_key from the first element of the JSON array
 * response and posts 0, 1 or 2 to handler, which shows the success, wrong-code or failure toast.
 */
package com.zalvevel.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalvevel.gathering.base.BaseActivityWithWhiteSystemBar;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.SHA1;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.view.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModPasswordResetActivity extends BaseActivityWithWhiteSystemBar implements View.OnClickListener {

	ImageButton ibClose;
	private Button btnOver;
	private EditText etPwd, etRePwd;
	/**
	 * strPwd is written by verification() on the UI thread and read by runnable on its worker
	 * thread.
	 */
	String strPwd, mobile, valid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		Intent i = getIntent();
		// getStringExtra returns null when an extra is absent, and that null would go into the
		// JSON body.
		mobile = i.getStringExtra("mobile");
		valid = i.getStringExtra("valid");
		initView();
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("mobile", mobile);
				jsonObj.put("mobile_valid_code", valid);
				// The digest is taken over strPwd.getBytes(), which uses the platform default
				// charset, so only the hash is sent, not the plain password.
				String digestSHA1 = new SHA1().getDigestOfString(strPwd
						.getBytes());
				jsonObj.put("new_pwd_hash", digestSHA1);
				// The token stored under "token" is passed along with the PATCH body.
				String token = ShareDataUtil.newInstance(
						ModPasswordResetActivity.this).getStringValue(
						"token");
				XSYHttpPostJsonUtil.newInstance(ModPasswordResetActivity.this)
						.patch(Constants.HOST + Constants.API_CHANGE_PWD,
								jsonObj.toString(), token,
								new XSYHttpPostJsonUtil.PostCallBack() {

									@Override
									public void onSuccess(String result) {// 处理返回结果
										// A null result posts no message, so the user sees no
										// toast.
										if (result != null) {
											try {
												// Expects a shape like
												// [{"msg_key":"changepwd_success"}]; only the first
												// element's msg_key is checked, and any other key
												// posts 1.
												JSONArray array = new JSONArray(result);
												JSONObject obj = array
														.getJSONObject(0);
												String msg_key = obj.getString("msg_key");
												if ("changepwd_success"
														.equals(msg_key)) {
													handler.sendEmptyMessage(0);
													finish();
												} else {
													handler.sendEmptyMessage(1);
												}
											} catch (JSONException e) {
												// A non-array body, an empty array or a missing
												// msg_key all end here and post 2.
												e.printStackTrace();
												handler.sendEmptyMessage(2);
											}
										}
									}

									@Override
									public void onFail(int errorNo) {
										Log.i("XU", "code=" + errorNo);
										handler.sendEmptyMessage(2);
									}
								});

			} catch (Exception e) {
				// Failures while building the request are only logged; no toast is shown.
				Log.i("XU", "请求失败，数据封装失败" + e.toString());
			}
		}
	};

	Handler handler = new Handler() {
		// Created during activity construction on the main thread, so it receives messages posted
		// from the worker-thread callbacks and can show toasts there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(ModPasswordResetActivity.this, "修改成功!",
						ToastUtil.SUCC);
				break;
			case 1:
				ToastUtil.show(ModPasswordResetActivity.this, "验证码有误 !",
						ToastUtil.ERROR);
				break;
			case 2:
				ToastUtil.show(ModPasswordResetActivity.this, "修改失败 !",
						ToastUtil.ERROR);
				break;
			}
		};
	};

	private void request() {
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Reads every line and appends "\n" after each, so "a\nb" becomes "a\nb\n". The stream is
	 * always closed in finally, and on IOException it returns the text read so far.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private void initView() {
		ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibClose.setOnClickListener(this);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etRePwd = (EditText) findViewById(R.id.etRePwd);
		btnOver = (Button) findViewById(R.id.btnOver);
		btnOver.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than ibClose, which here can only be btnOver, runs the password checks.
		if (v.getId() == R.id.ibClose) {
			finish();
		} else {
			verification();
		}
	}

	private void verification() {
		strPwd = etPwd.getText().toString();
		String strRePwd = etRePwd.getText().toString();
		if (!StringUtil.isNullOrLengthZero(strPwd)
				&& !StringUtil.isNullOrLengthZero(strRePwd)) {
			if (!strPwd.equals(strRePwd)) {
				Toast.makeText(this, getString(R.string.no_same), Toast.LENGTH_SHORT).show();
			} else {
				// The bounds are inclusive: a 5-character password is rejected, while 6 and 18 are
				// accepted.
				if (strPwd.length() <= 18 && strPwd.length() >= 6) {
					request();
				} else {
					Toast.makeText(this, getString(R.string.pwd_length_not_right), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
		}
	}

}
