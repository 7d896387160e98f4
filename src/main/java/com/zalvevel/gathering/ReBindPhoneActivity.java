/*
 * Changes the user's bound mobile number in two steps. Tapping txtGetVerification sends a GET that
 * requests a code for the typed number, with codefor=ChangeMobile; on success it disables that
 * text and starts a once-per-second countdown driven by handlerUpdateUI. Tapping btnBind sends a
 * PATCH with the new number, the code and the stored token; the reply's msg_key is turned into
 * message 1, 2 or 3 for handler, which shows the result. The countdown state (second and the saved
 * padding) is shared between the request callback and handlerUpdateUI, and onDestroy clears any
 * pending countdown ticks.
 */
package com.zalvevel.gathering;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.util.Utils;
import com.zalvevel.gathering.view.ToastUtil;
import com.zalvevel.gathering.welcome.NetManager;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 重新绑定手机
 */
public class ReBindPhoneActivity extends BaseActivityWithSystemBarColor implements View.OnClickListener {
	/**
	 * Created in onCreate; verification does nothing, and shows nothing, when it reports no open
	 * network.
	 */
	private NetManager netManager;
	private TextView txtTipMessage;
	private Button btnBind;
	private EditText etAccount;
	private EditText etVerification;
	private TextView txtGetVerification;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebind_phone);
		netManager = NetManager.newInstance(this);
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed tick, so the countdown stops touching views once the activity
		// is destroyed.
		handlerUpdateUI.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		txtGetVerification.setOnClickListener(this);
		btnBind.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		txtTipMessage = (TextView) findViewById(R.id.txtTipMessage);
		btnBind = (Button) findViewById(R.id.btnBind);
		etAccount = (EditText) findViewById(R.id.etAccount);
		// The stored account, when present and non-empty, is prefilled as the number.
		String account = ShareDataUtil.newInstance(this).getStringValue("account");
		if (account != null && !"".equals(account)) {
			etAccount.setText(account);
		}
		etVerification = (EditText) findViewById(R.id.etVerification);
		txtGetVerification = (TextView) findViewById(R.id.txtGetVerification);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtGetVerification:
			String strAccount = etAccount.getText().toString();
			if (!StringUtil.isNullOrLengthZero(strAccount)) {
				// A code is requested only for a non-empty number that passes Utils.isMobile, and
				// the number is appended to the request path.
				if(Utils.isMobile(strAccount)) {
					//发送验证码，采用get方式进行请求
					AjaxParams params = new AjaxParams();
					params.put("codefor", "ChangeMobile");
					finalHttp.get(Constants.HOST + Constants.API_VALID_CODE+strAccount, params, new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (t != null) {
								Log.i("XU", "验证码发送了=" + t.toString());
								Toast.makeText(ReBindPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
								/**
								 * 计时60秒的功能
								 */
								leftPad = txtGetVerification.getPaddingLeft();
								topPad = txtGetVerification.getPaddingTop();
								rightPad = txtGetVerification.getPaddingRight();
								bottomPad = txtGetVerification.getPaddingBottom();
								// Clicks are blocked until the countdown restores them, so another
								// code cannot be requested mid-countdown.
								txtGetVerification.setClickable(false);
								second = 60;
								txtGetVerification.setBackgroundColor(getResources().getColor(R.color.gray_light));
								handlerUpdateUI.sendEmptyMessage(1);
							} else {
								Toast.makeText(ReBindPhoneActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
							}
							Log.i("XU", "数据=" + t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.i("XU", "验证码发送失败=" + strMsg);
							// HTTP 409 reveals txtTipMessage instead of a toast; any other failure
							// toasts the server's message.
							if (errorNo == 409) {
								txtTipMessage.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(ReBindPhoneActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					Toast.makeText(ReBindPhoneActivity.this, getString(R.string.account_not_right), Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(ReBindPhoneActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnBind:
			verification();
			break;
		default:
			break;
		}
	}

	int leftPad;
	int topPad;
	int rightPad;
	int bottomPad;
	/**
	 * Each tick shows the current value, then decrements it. Starting at 60, the text shows 60
	 * down to 1 one second apart; on the tick that shows 0, second becomes -1 and the text
	 * switches at once to the resend state.
	 */
	int second = 60;
	Handler handlerUpdateUI = new Handler() {
		public void handleMessage(Message msg) {
			txtGetVerification.setText(second + "秒后重发");
			second--;
			if (second >= 0) {
				handlerUpdateUI.sendMessageDelayed(handlerUpdateUI.obtainMessage(), 1000);
			} else {
				txtGetVerification.setText("重新发送");
				txtGetVerification.setBackgroundResource(R.drawable.button_selector_noround);
				txtGetVerification.setPadding(leftPad, topPad, rightPad, bottomPad);
				txtGetVerification.setClickable(true);
			}
		};
	};

	/**
	 * Checks, in order, that the number is non-empty, is a mobile number and that a code was
	 * typed, and toasts the first failed check.
	 */
	private void verification() {
		if(netManager.isOpenNetwork())
		{
				String strAccount = etAccount.getText().toString();
				String strVerification = etVerification.getText().toString();
				if (!StringUtil.isNullOrLengthZero(strAccount)) {
					if (Utils.isMobile(strAccount)) {
						/**
						 * 判断验证码
						 */
						if (!StringUtil.isNullOrLengthZero(strVerification)) {
							try {
								/**
								 * 修改手机
								 */
								JSONObject json = new JSONObject();
								json.put("new_mobile", strAccount);
								json.put("mobile_valid_code", strVerification);
								String token = ShareDataUtil.newInstance(ReBindPhoneActivity.this).getStringValue("token");

								XSYHttpPostJsonUtil.newInstance(ReBindPhoneActivity.this).patchTypeAsynchronous(Constants.HOST + Constants.API_CHANGE_PHONE,json.toString(),token, new XSYHttpPostJsonUtil.PostCallBack() {
									@Override
									public void onSuccess(String json) {
										// The body is expected to be a JSON array whose first
										// object holds msg_key. changemobile_success maps to 1 and
										// changemobile_failed_invalid_code to 2; any other key, or
										// a null body, sends no message, and a parse error sends
										// 3.
										if(json!=null) {
											try {
												JSONObject object = new JSONArray(json).getJSONObject(0);
												Log.i("XU","msg="+object.getString("msg_key")+"  "+object.getString("msg_key").equals("changemobile_success"));
												String msg_key = object.getString("msg_key");
												if("changemobile_success".equals(msg_key)) {
													handler.sendEmptyMessage(1);
												}else if("changemobile_failed_invalid_code".equals(msg_key)){
													handler.sendEmptyMessage(2);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												handler.sendEmptyMessage(3);
											}
										}
									}

									@Override
									public void onFail(int code) {
										handler.sendEmptyMessage(3);
									}
								});
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(ReBindPhoneActivity.this, getString(R.string.password_not_null),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ReBindPhoneActivity.this, getString(R.string.account_not_right),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ReBindPhoneActivity.this, getString(R.string.account_not_null),
							Toast.LENGTH_SHORT).show();
				}
		}
	}
	/**
	 * 1 confirms the change and finishes; 2 reports a wrong code and 3 a general failure, both
	 * leaving the form open for another try.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1) {
				ToastUtil.show(ReBindPhoneActivity.this,getString(R.string.bing_success),
						ToastUtil.SUCC);
				finish();
			}else if(msg.what==2){
				ToastUtil.show(ReBindPhoneActivity.this,getString(R.string.valid_error),
						ToastUtil.ERROR);
			}else if(msg.what==3){
				ToastUtil.show(ReBindPhoneActivity.this,"绑定失败",
						ToastUtil.ERROR);
			}
		}
	};
}
