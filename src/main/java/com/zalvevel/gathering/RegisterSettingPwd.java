/*
 * Final step of phone-number registration: takes the account and SMS code from the launching
 * intent, asks for a password and submits the signup request. A click on the register button
 * checks connectivity, then verification validates the password and starts a worker thread running
 * runnable. That runnable posts the mobile number, code and hashed password to the signup
 * endpoint. The post callback maps the outcome to a message code for handler, which shows the
 * matching toast on the UI thread and closes the screen only on success.
 */
package com.zalvevel.gathering;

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

import org.json.JSONObject;

/**
 * 类描述： 手机动态验证码注册
 */
public class RegisterSettingPwd extends BaseActivityWithWhiteSystemBar implements
        View.OnClickListener {
    /**
     * 设置密码
     */
    private EditText etPwd;
    /**
     * 注册
     */
    private Button btnRegister;
    /**
     * 关闭
     */
    private ImageButton ibClose;
    /**
     * 账号
     */
    private String strAccount;
    /**
     * 手机验证码
     */
    private String strValidCode;
    private String strPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_setpwd);
        // The account and code come only from the intent. If an extra is absent the field is null,
        // and JSONObject.put with a null value leaves that key out of the request.
        strAccount = getIntent().getStringExtra("account");
        strValidCode = getIntent().getStringExtra("valid_code");
        // initView must run before initEvent, because the listeners are attached to the views it
        // looks up.
        initView();
        initEvent();
    }

    private void initEvent() {
        ibClose.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    private void initView() {
        etPwd = (EditText) findViewById(R.id.etPwd);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        ibClose = (ImageButton) findViewById(R.id.ibClose);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister) {
            // Without a network only a toast is shown; password validation and the request are
            // both skipped.
            if (netManager.isOpenNetwork()) {
                verification();
            } else {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.ibClose) {
            this.finish();
        }
    }

    /**
     * 提交注册请求
     */
    Runnable runnable = new Runnable() {
        // Runs on the worker thread started by verification, which has already stored and checked
        // strPwd.
        public void run() {
            try {
                Log.i("XU", "开启线程");
                JSONObject json = new JSONObject();
                json.put("mobile", strAccount);
                json.put("mobile_valid_code", strValidCode);
                // Only a digest of the password bytes, made by the SHA1 helper, is sent. getBytes
                // uses the platform default charset, so the same password gives the same hash only
                // under the same encoding.
                json.put("pwd_hash", new SHA1().getDigestOfString(strPwd.getBytes()));
                XSYHttpPostJsonUtil.newInstance(RegisterSettingPwd.this).post(
                        Constants.HOST + Constants.API_SIGNUP,
                        json.toString(), null, new XSYHttpPostJsonUtil.PostCallBack() {
                            @Override
                            public void onSuccess(String json) {

                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFail(int statusCode) {
                                // Status codes map to message codes: 400 gives 1 (missing
                                // parameter), 403 gives 2 (wrong code), 409 gives 3 (phone already
                                // bound), and any other code gives 4. For example, a 500 also
                                // shows the timeout text.
                                if (statusCode == 400) {
                                    handler.sendEmptyMessage(1);
                                } else if (statusCode == 403) {
                                    handler.sendEmptyMessage(2);
                                } else if (statusCode == 409) {
                                    handler.sendEmptyMessage(3);
                                } else {
                                    handler.sendEmptyMessage(4);
                                }


                            }
                        });
            } catch (Exception e) {
                // A failure while building the JSON or hashing is only logged; the user sees no
                // toast.
                Log.i("XU", "请求失败，数据封装失败" + e.toString());
            }
        }
    };
    /**
     * 根据注册结果给出提示
     */
    Handler handler = new Handler() {
        // Created as a field while the activity is constructed, so it is bound to the main looper.
        // Its toasts and finish run on the UI thread whichever thread the post callback uses.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(RegisterSettingPwd.this,
                            getString(R.string.register_seccess), Toast.LENGTH_SHORT)
                            .show();
                    // Only a successful signup closes the screen; every failure leaves the
                    // password field open for another try.
                    RegisterSettingPwd.this.finish();
                    break;
                case 1:
                    Toast.makeText(RegisterSettingPwd.this,
                            "缺少参数", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    Toast.makeText(RegisterSettingPwd.this,
                            "验证码错误", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3:
                    Toast.makeText(RegisterSettingPwd.this,
                            "用户已绑定手机", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 4:
                    Toast.makeText(RegisterSettingPwd.this,
                            "网络超时", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 注册密码的验证
     */
    private void verification() {
        strPwd = etPwd.getText().toString();
        // Whitespace-only input counts as empty. The length check below uses the untrimmed text,
        // so "  abcd  " (8 characters) passes.
        if (strPwd == null || "".equals(strPwd.trim())) {
            Toast.makeText(this, getString(R.string.password_not_null),
                    Toast.LENGTH_SHORT).show();
        } else if (strPwd.length() > 18 || strPwd.length() < 6) {
            Toast.makeText(this, getString(R.string.pwd_length_not_right),
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                // A new thread is made for each valid click. strPwd was assigned above before
                // start, so the runnable reads the current input.
                Thread thread = new Thread(runnable);

                thread.start();
            } catch (Exception e) {
            }
        }
    }
}
