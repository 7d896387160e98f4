/*
 * Login-or-register screen: a radio group switches between a phone-and-password login form and a
 * phone-verification registration form. Login checks the fields, hashes the password with SHA1 and
 * sends a GET to the sign-in endpoint. On success it saves token, account, password digest and
 * userid through ShareDataUtil and closes. Registration first requests a code for the typed
 * number, which starts a 60-second resend countdown driven by the Handler. The entered code is
 * then checked against that same stored number, and RegisterSettingPwd is opened; isRunCountNum
 * and isNextAble carry state between the taps and the async callbacks.
 */
package com.zalvevel.gathering;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.assist.SystemBarTintManager;
import com.zalvevel.gathering.base.BaseActivityWithWhiteSystemBar;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.SHA1;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.util.Utils;
import com.zalvevel.gathering.view.ToastUtil;
import com.loveplusplus.demo.image.MyApplication;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOrRegisterActivity extends BaseActivityWithWhiteSystemBar
		implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * True while the login form is visible, false for the register form; only onCheckedChanged
	 * changes it.
	 */
	private boolean isLoginMode = true;

	private LinearLayout layoutLoginMode, layoutRegisterMode;
	private RadioGroup rg;

	private RadioButton rbLogin, rbRegister;
	private Button btnLogin, btnNext;
	private Dialog dialog;
	/**
	 * Code typed in the register form, captured when Next is tapped and forwarded to the next
	 * screen as "valid_code".
	 */
	String strVerificationRegister;

	private EditText etAccount, etPassword, etAccountRegister, etValidRegister;
	private ImageButton ibClose;
	private TextView txtForgetPassword, txtGetVerification;
	private TextView txtTip;
	/**
	 * Kept as fields so the async login success callback can persist what was sent; stringPassword
	 * holds the SHA1 digest, not the typed text.
	 */
	private String stringAccount, stringPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_or_register_activity);
		// Paired with the removal in onDestroy, so the shared list holds this activity only while
		// it exists.
		MyApplication.list.add(this);
		setStatusBarColor();
		initViews();

	}

	private void initViews() {
		txtTip = (TextView) findViewById(R.id.txtTip);
		txtTip.setOnClickListener(this);
		layoutLoginMode = (LinearLayout) findViewById(R.id.layoutLoginMode);
		layoutRegisterMode = (LinearLayout) findViewById(R.id.layoutRegisterMode);
		rg = (RadioGroup) findViewById(R.id.rbLoginOrRegister);
		rbLogin = (RadioButton) findViewById(R.id.rbLogin);
		rbRegister = (RadioButton) findViewById(R.id.rbRegister);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnNext = (Button) findViewById(R.id.btnNext);

		// Prefills the phone field from the stored "account", which a successful login or code
		// check writes.
		String account = ShareDataUtil.newInstance(this).getStringValue(
				"account");
		etAccount = (EditText) findViewById(R.id.etAccount);
		if (account != null)
			etAccount.setText(account);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etAccountRegister = (EditText) findViewById(R.id.etAccountRegister);
		etValidRegister = (EditText) findViewById(R.id.etValidRegister);

		ibClose = (ImageButton) findViewById(R.id.ibClose);
		txtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
		txtGetVerification = (TextView) findViewById(R.id.txtGetVerification);

		btnLogin.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		txtForgetPassword.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
		ibClose.setOnClickListener(this);
		txtGetVerification.setOnClickListener(this);
	}

	/**
	 * The translucent-status flag is OR-ed into the existing window flags, then both system bars
	 * are tinted with the white drawable.
	 */
	private void setStatusBarColor() {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		winParams.flags |= bits;

		win.setAttributes(winParams);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.color_white);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown ticks so the handler stops updating this screen's views
		// after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		MyApplication.list.remove(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Re-read on every switch so the login form shows the latest saved number, for example one
		// saved by the registration flow.
		String account = ShareDataUtil.newInstance(this).getStringValue(
				"account");

		// The selected tab gets the green rounded background with white text; the other goes
		// transparent with the normal text color.
		if (checkedId == R.id.rbLogin) {
			isLoginMode = true;
			layoutLoginMode.setVisibility(View.VISIBLE);
			layoutRegisterMode.setVisibility(View.GONE);
			rbLogin.setBackgroundResource(R.drawable.round_color_app_green);
			rbLogin.setTextColor(getResources().getColor(R.color.white));
			if (account != null)
				etAccount.setText(account);
			rbRegister.setBackgroundResource(android.R.color.transparent);
			rbRegister.setTextColor(getResources().getColor(
					R.color.app_color_text_new));

		} else if (checkedId == R.id.rbRegister) {
			isLoginMode = false;
			layoutLoginMode.setVisibility(View.GONE);
			layoutRegisterMode.setVisibility(View.VISIBLE);
			rbLogin.setBackgroundResource(android.R.color.transparent);
			rbLogin.setTextColor(getResources().getColor(
					R.color.app_color_text_new));
			rbRegister.setBackgroundResource(R.drawable.round_color_app_green);
			rbRegister.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("XU", "onStart=");
		// Puts the screen back on the login tab each time it becomes visible, for example when
		// returning from the registration flow.
		rbLogin.setChecked(true);
		String account = ShareDataUtil.newInstance(this).getStringValue(
				"account");
		// Only overwrites the field when a non-empty number is stored, so an empty saved value
		// leaves typed text alone.
		if (null != account && account.length() > 0)
			etAccount.setText(account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			verification();
			break;
		case R.id.txtForgetPassword:
			ActivityUtil.goToNewActivity(this, ModPasswordActivity.class);
			break;
		case R.id.txtGetVerification:
			if (!isRunCountNum) {
				// getValid() clears this again when no request is sent
				isRunCountNum = true;
				getValid();
			}
			break;
		case R.id.btnNext:
			// isNextAble stays true unless a code request failed with status 409; after that, Next
			// only shows the already-registered message.
			if (isNextAble)
				verificationRegister();
			else
				Toast.makeText(this, getString(R.string.aleady_regisster),
						Toast.LENGTH_SHORT).show();
			break;

		case R.id.txtTip:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", getString(R.string.string_user_manual));
			intent.putExtra("url", "file:///android_asset/syxy.html");
			ActivityUtil.goToNewActivityWithComplement(this, intent);
			break;
		case R.id.ibClose:
			finish();
			break;
		}
	}

	/**
	 * Phone number captured when a code is requested; verificationRegister reuses it for its URL
	 * and passes it on, not the field's current text.
	 */
	String strAccountRegister;

	/**
	 * Sends the code request only for a non-empty number that passes Utils.isMobile. Each
	 * rejection path resets isRunCountNum, because no countdown will run to clear it.
	 */
	private void getValid() {
		strAccountRegister = etAccountRegister.getText().toString();
		if (!StringUtil.isNullOrLengthZero(strAccountRegister)) {
			if (Utils.isMobile(strAccountRegister)) {
				AjaxParams params = new AjaxParams();
				// The number goes into the URL path, and "codefor" tells the server which flow the
				// code is for.
				params.put("codefor", "SignUp");
				finalHttp
						.get(Constants.HOST + Constants.API_VALID_CODE + strAccountRegister,
								params, new AjaxCallBack<Object>() {

									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(Object t) {
										super.onSuccess(t);
										if (t != null) {
											isNextAble = true;
											// Paddings are saved before the background changes so
											// the handler can restore them when the countdown
											// ends.
											leftPad = txtGetVerification
													.getPaddingLeft();
											topPad = txtGetVerification
													.getPaddingTop();
											rightPad = txtGetVerification
													.getPaddingRight();
											bottomPad = txtGetVerification
													.getPaddingBottom();
											// Resetting to 60 and sending the first message starts
											// the countdown; the handler then re-posts itself
											// every 1000 ms.
											second = 60;
											handler.sendEmptyMessage(1);
											txtGetVerification
													.setClickable(false);

											Toast.makeText(
													LoginOrRegisterActivity.this,
													"验证码已发送",
													Toast.LENGTH_SHORT).show();
											txtGetVerification
													.setBackgroundColor(getResources()
															.getColor(
																	R.color.gray_light));

										} else {
											// No countdown is started for a null response, so the
											// guard is cleared here to allow another tap.
											isRunCountNum = false;
											Toast.makeText(
													LoginOrRegisterActivity.this,
													"LoginOrRegisterActivity 数据有误",
													Toast.LENGTH_SHORT).show();
										}
										Log.i("XU", "数据=" + t);
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										// A failed request starts the same 60-second countdown, so
										// the user waits before retrying whatever the error was.
										leftPad = txtGetVerification.getPaddingLeft();
										topPad = txtGetVerification.getPaddingTop();
										rightPad = txtGetVerification.getPaddingRight();
										bottomPad = txtGetVerification.getPaddingBottom();
										txtGetVerification
												.setBackgroundColor(getResources()
														.getColor(
																R.color.gray_light));
										second = 60;
										handler.sendEmptyMessage(1);
										// 409 means the number already exists; isNextAble is
										// cleared so Next will not try to verify a code for it.
										if (errorNo == 409) {
											isNextAble = false;
											ToastUtil.show(LoginOrRegisterActivity.this,
													getString(R.string.aleady_regisster),
													ToastUtil.ERROR);
										} else {
											ToastUtil.show(LoginOrRegisterActivity.this,
													strMsg,
													ToastUtil.ERROR);

										}

									}
								});
			} else {
				isRunCountNum = false;
				Toast.makeText(this, getString(R.string.account_not_right),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			isRunCountNum = false;
			Toast.makeText(this, "请先输入手机号", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Checks network, non-empty phone, phone format and non-empty password in that order; each
	 * failed check shows its own message and sends nothing.
	 */
	private void verification() {
		if (netManager.isOpenNetwork()) {
			String strAccount = etAccount.getText().toString();
			String strPassword = etPassword.getText().toString();
			if (!StringUtil.isNullOrLengthZero(strAccount)) {
				if (Utils.isMobile(strAccount)) {
					if (!StringUtil.isNullOrLengthZero(strPassword)) {

						// The digest is taken over the password's bytes in the platform default
						// charset and sent as "pwd" in place of the typed text.
						SHA1 sha1 = new SHA1();
						stringPassword = sha1.getDigestOfString(strPassword
								.getBytes());
						stringAccount = strAccount;

						Map<String, String> map = new HashMap<String, String>();
						map.put("mobile", stringAccount);
						map.put("pwd", stringPassword);

						AjaxParams params = new AjaxParams(map);
						finalHttp.get(Constants.HOST + Constants.API_SIGNIN, params,
								new AjaxCallBack<Object>() {

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										// Closed first so the loading dialog from onStart goes
										// away on every failure path.
										dismissDialog();
										super.onFailure(t, errorNo, strMsg);
										// Known statuses map to string resources: 404 unregistered
										// phone, 403 wrong account or password, 400 incomplete
										// parameters; anything else shows the server's message.
										if (errorNo == 404) {
											Toast.makeText(
													LoginOrRegisterActivity.this,
													getString(R.string.phone_not_register),
													Toast.LENGTH_SHORT).show();

										} else if (errorNo == 403) {
											Toast.makeText(
													LoginOrRegisterActivity.this,
													getString(R.string.account_or_pwd_error),
													Toast.LENGTH_SHORT).show();
										} else if (errorNo == 400) {
											Toast.makeText(
													LoginOrRegisterActivity.this,
													"参数不全", Toast.LENGTH_SHORT)
													.show();

										} else {
											Toast.makeText(
													LoginOrRegisterActivity.this,
													strMsg, Toast.LENGTH_SHORT)
													.show();
										}
									}

									@Override
									public void onStart() {
										super.onStart();
										// Shown when the request starts and closed in both
										// onSuccess and onFailure.
										showDialog(LoginOrRegisterActivity.this,
												"正在验证用户信息");
									}

									@Override
									public void onSuccess(Object t) {
										super.onSuccess(t);
										dismissDialog();

										if (t != null) {
											// the response carries the session token, so it is not logged
											Log.i("XU", "登陆时返回的数据");
											try {

												MainTabActivity.isLogin = true;
												// The body must be a JSON object holding "token" and
												// "userid". getString throws JSONException when
												// either is missing, and then nothing is stored and
												// the screen stays open.
												JSONObject jsonObject = new JSONObject(
														t.toString());
												String token = jsonObject
														.getString("token");
												String userid = jsonObject
														.getString("userid");
												// Each value is stored under its own key; "account"
												// is what the login field is later prefilled from.
												ShareDataUtil
														.newInstance(LoginOrRegisterActivity.this)
														.putValue("token",
																token);
												ShareDataUtil
														.newInstance(LoginOrRegisterActivity.this)
														.putValue("account",
																stringAccount);
												ShareDataUtil
														.newInstance(LoginOrRegisterActivity.this)
														.putValue("password",
																stringPassword);
												ShareDataUtil
														.newInstance(LoginOrRegisterActivity.this)
														.putValue("userid",
																userid);

												Toast.makeText(
														LoginOrRegisterActivity.this,
														"登录成功",
														Toast.LENGTH_SHORT)
														.show();

												// Finishing returns to whichever screen opened this
												// one.
												finish();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}
								});
					} else {
						ToastUtil.show(this, getString(R.string.password_not_null),
								ToastUtil.ERROR);
					}
				} else {
					ToastUtil.show(this, getString(R.string.phone_number_noexist),
							ToastUtil.ERROR);
				}
			} else {
				ToastUtil.show(this, getString(R.string.account_not_null),
						ToastUtil.ERROR);
			}
		} else {
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks network and a non-empty code, then sends the code to the stored number's "/valid"
	 * path. For example, number 13912345678 gives a path ending "…13912345678/valid" with code in
	 * the query.
	 */
	private void verificationRegister() {
		if (netManager.isOpenNetwork()) {
			strVerificationRegister = etValidRegister.getText().toString();
			if (!StringUtil.isNullOrLengthZero(strVerificationRegister)) {
				AjaxParams params = new AjaxParams();
				params.put("code", strVerificationRegister);
				finalHttp.get(Constants.HOST + Constants.API_VALID_CODE
						+ strAccountRegister + "/valid", params,
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Log.i("XU", "msg=" + strMsg);
								// Clears the code field on any failure so the next attempt starts
								// from an empty field.
								etValidRegister.setText("");
								ToastUtil.show(LoginOrRegisterActivity.this, getString(R.string.valid_error),
										ToastUtil.ERROR);
							}

							@Override
							public void onStart() {
								super.onStart();

							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								// On success the number and code go to RegisterSettingPwd, and the
								// number is saved as "account" so the login field shows it later.
								Intent intent = new Intent(
										LoginOrRegisterActivity.this,
										RegisterSettingPwd.class);
								intent.putExtra("account", strAccountRegister);
								intent.putExtra("valid_code",
										strVerificationRegister);
								ShareDataUtil
										.newInstance(LoginOrRegisterActivity.this)
										.putValue("account", strAccountRegister);
								ActivityUtil
										.goToNewActivityWithComplement(
												LoginOrRegisterActivity.this,
												intent);
							}

						});
			} else {
				ToastUtil.show(this, getString(R.string.valid_code_not_null),
						ToastUtil.ERROR);
			}
		} else {
			Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show(); 
		}

	}

	/**
	 * Any earlier dialog is dismissed first, so the field only refers to one loading dialog at a
	 * time; a new one is built on every call.
	 */
	protected void showDialog(Context context, String text) {
		dismissDialog();
		dialog = MessageDialog.createLoadingDialog(context, text);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Seconds left in the resend countdown; reset to 60 right before each countdown starts.
	 */
	int second = 60;
	private boolean isNextAble = true;

	// counts down the resend delay once per second, then re-enables the button
	Handler handler = new Handler() {
		// Each tick shows the current value, then decrements it. Starting from 60 the label reads
		// 60 down to 0, then second becomes -1 and the else branch runs, so the lock lasts about
		// 61 seconds.
		@Override
		public void handleMessage(Message msg) {
			txtGetVerification.setText(second + "秒后重发");
			second--;
			if (second >= 0) {
				// The message's what value is never checked, so any message sent here continues
				// the countdown.
				handler.sendMessageDelayed(handler.obtainMessage(), 1000);
			} else {
				txtGetVerification.setText("重新发送");
				txtGetVerification
						.setBackgroundResource(R.drawable.button_selector_noround);
				txtGetVerification.setPadding(leftPad, topPad, rightPad,
						bottomPad);
				txtGetVerification.setClickable(true);
				// Clearing the guard here is what lets the next tap request a new code.
				isRunCountNum = false;
			}
		}
	};

	/**
	 * Safe to call with no dialog created yet or with one already closed.
	 */
	protected void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 验证码button按钮的padding 在获取验证码的button读秒时,间距会不变，所以需要还原
	 */
	int leftPad, topPad, rightPad, bottomPad;

	/**
	 * True from the code-request tap until the countdown ends or the request is not sent, blocking
	 * overlapping requests.
	 */
	private boolean isRunCountNum = false;

}
