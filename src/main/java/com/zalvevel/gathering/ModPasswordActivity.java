/*
 * Lets a user request a verification code for a phone number and then check that code with the
 * server before moving on to the password-reset screen. Tapping txtGetVerification validates the
 * typed number and sends a GET to the code endpoint. On success it starts a 60-second countdown in
 * handler, which re-posts itself every second until the counter drops below zero and then
 * re-enables the label. A 404 failure clears isNextAble, so btnNext only shows a not-registered
 * message. Otherwise btnNext calls verification(), which forwards the number and code to
 * ModPasswordResetActivity once the server accepts them. strAccount is assigned only when the
 * get-code label is tapped, and verification() builds its URL from that stored value rather than
 * re-reading etAccount.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.base.BaseActivityWithWhiteSystemBar;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.util.Utils;
import com.zalvevel.gathering.view.ToastUtil;
import com.zalvevel.gathering.welcome.NetManager;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ModPasswordActivity extends BaseActivityWithWhiteSystemBar implements View.OnClickListener {

	private TextView txtTipMessage;
	private EditText etAccount, etVerification;
	private Button btnNext;
	private TextView txtGetVerification;

	String strVerification, strAccount;
	/**
	 * Starts true and becomes false only on a 404 from the code request. A later successful code
	 * request sets it back to true, so btnNext works again once a number is accepted.
	 */
	private boolean isNextAble = true;
	/**
	 * Counter shown on the resend label. It is reset to 60 on each successful code request and
	 * decremented once per handler tick.
	 */
	int second = 60;
	/**
	 * Padding of txtGetVerification, captured when the countdown starts and reapplied when it
	 * ends, because setBackgroundResource can replace the view's padding with the drawable's own.
	 */
	int leftPad, topPad, rightPad, bottomPad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_password);
		netManager = NetManager.newInstance(this);
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages so the handler stops updating views after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void initEvent() {
		btnNext.setOnClickListener(this);
		txtGetVerification.setOnClickListener(this);
	}

	private void initView() {
		// 用户登陆弹出后显示已注册的手机号
		txtTipMessage = (TextView) findViewById(R.id.txtTipMessage);
		etAccount = (EditText) findViewById(R.id.etAccount);
		// Prefills the number from the value stored under "account", skipping it when that value
		// is null or empty.
		String account = ShareDataUtil.newInstance(this).getStringValue(
				"account");
		if (account != null&&!"".equals(account))
			etAccount.setText(account);
		etVerification = (EditText) findViewById(R.id.etVerification);
		btnNext = (Button) findViewById(R.id.btnNext);
		txtGetVerification = (TextView) findViewById(R.id.txtGetVerification);
	}

	private void verification() {
		// Returns without any message when isOpenNetwork() reports false.
		if (!netManager.isOpenNetwork()) {
			return;
		}
		strVerification = etVerification.getText().toString();
		if (!StringUtil.isNullOrLengthZero(strVerification)) {
			AjaxParams params = new AjaxParams();
			params.put("code",
					strVerification);
			// The URL is HOST + API_VALID_CODE + strAccount + "/valid", with the typed code sent
			// as the "code" parameter.
			finalHttp
					.get(Constants.HOST + Constants.API_VALID_CODE
							+ strAccount + "/valid", params,
							new AjaxCallBack<Object>() {
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// Clears the rejected code so the user types it again.
									etVerification.setText("");
									ToastUtil.show(ModPasswordActivity.this,getString(R.string.valid_error), ToastUtil.ERROR);
								}

								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									Log.i("XU", "t="+t);
									// Any success response moves on; the body is only logged, not
									// checked. The reset screen needs both the number and the code
									// for its request.
									Intent i = new Intent(ModPasswordActivity.this, ModPasswordResetActivity.class);
									i.putExtra("mobile", strAccount);
									i.putExtra("valid", strVerification);
									ActivityUtil.goToNewActivityWithComplement(ModPasswordActivity.this, i);
								}
							});

		} else {
			Toast.makeText(this, getString(R.string.password_not_null2), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtGetVerification:
			// 进行验证，返回有用户则发送验证码，没有则提示
			strAccount = etAccount.getText().toString();
			if (!StringUtil.isNullOrLengthZero(strAccount)) {

				// A non-empty string must also pass Utils.isMobile before any request is sent.
				if (Utils.isMobile(strAccount)) {

					AjaxParams param = new AjaxParams();
					// Tags the code request with its purpose, "ChangePassword".
					param.put("codefor", "ChangePassword");
					Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
					finalHttp.get(
							Constants.HOST + Constants.API_VALID_CODE
									+ strAccount, param, new AjaxCallBack<Object>() {
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									// A null body is treated as bad data, and no countdown starts.
									if (t != null) {
										isNextAble = true;
										Toast.makeText(ModPasswordActivity.this, "验证码已发送",
												Toast.LENGTH_SHORT).show();

										// 记下内边距，倒计时结束后恢复
										leftPad = txtGetVerification.getPaddingLeft();
										topPad = txtGetVerification.getPaddingTop();
										rightPad = txtGetVerification.getPaddingRight();
										bottomPad = txtGetVerification.getPaddingBottom();
										// Blocks repeat requests until the handler counts down and
										// makes the label clickable again.
										txtGetVerification.setClickable(false);
										second = 60;
										// Shows the first tick immediately; handleMessage ignores
										// msg.what, so the value 1 has no effect.
										handler.sendEmptyMessage(1);
									} else {
										Toast.makeText(
												ModPasswordActivity.this,
												"RegisterActivity 数据有误",
												Toast.LENGTH_SHORT).show();
									}
									Log.i("XU", "数据=" + t);
								};

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// A 404 shows the tip and blocks btnNext; any other error only
									// toasts the server's message.
									if (errorNo == 404) {
										isNextAble = false;
										txtTipMessage
												.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(
												ModPasswordActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								};

							});
				} else {
					Toast.makeText(this, getString(R.string.account_not_right),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请先输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnNext:
			// 校验验证码，通过后跳转到重设密码界面
			if (isNextAble) {
				verification();
			} else {
				Toast.makeText(this, getString(R.string.phone_number_not_register), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
	
	// 每秒更新重发倒计时
	Handler handler = new Handler() {
		// Runs on the thread that built the activity, so it may touch views. Trace: second=60
		// shows "60秒后重发", becomes 59 and reschedules. At second=0 it shows "0秒后重发", becomes -1 and
		// takes the else branch, giving 61 labels over about 60 seconds.
		public void handleMessage(Message msg) {
			txtGetVerification.setText(second+"秒后重发");
			second--;
			if (second >= 0) {
				handler.sendMessageDelayed(
						handler.obtainMessage(), 1000);
			}else{
				// Restores the label's text, background, saved padding and clickability at the end
				// of the countdown.
				txtGetVerification.setText("重新发送");
				txtGetVerification.setBackgroundResource(R.drawable.button_selector_noround);
				txtGetVerification.setPadding(leftPad, topPad, rightPad, bottomPad);
				txtGetVerification.setClickable(true);
				
			}

		};
	};

}
