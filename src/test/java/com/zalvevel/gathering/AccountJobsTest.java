/*
 * Drives the account screens end to end under Robolectric: each test builds the real activities,
 * types into their fields, clicks, and checks toasts, saved preferences and which activity is
 * started next. Numbers, accounts, sessions, waiting and the server come from the inherited base
 * class; server.smsCode is how a test reads the code sent for a number and purpose. The helpers
 * wrap recurring steps: started takes the next launched intent and checks its class, signIn gives
 * the toast one login attempt ends with, and toast reads both plain toasts and the app's own.
 */
package com.zalvevel.gathering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.SHA1;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Log in, register, reset the password, rebind the phone, log out, an expired session, the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	// ---------------------------------------------------------------------------------------------
	// jobs

	@Test
	public void logInFromTheMeTab() throws Exception {
		// An account that exists before any screen opens, so the 我 tab can be checked in its
		// logged-out state first.
		String mobile = newMobile();
		newUser(mobile, "secret1");
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		TextView name = (TextView) meTab(main.get()).findViewById(R.id.txtName);
		// Nothing is stored yet, so the name field must read 未登录, and clicking it must start the
		// login screen.
		assertEquals("未登录", name.getText().toString());
		name.performClick();
		Intent intent = started(main.get(), LoginOrRegisterActivity.class);
		// Main is paused and stopped while the login screen runs, as on a device, and resumed
		// afterwards to make it refresh.
		main.pause().stop();

		LoginOrRegisterActivity login = logInOn(intent, mobile, "secret1");
		assertEquals("登录成功", toast());
		ShareDataUtil prefs = ShareDataUtil.newInstance(login);
		assertEquals(mobile, prefs.getStringValue("account"));
		// The stored password is the SHA-1 hex of the typed text, not the text itself, so the test
		// recomputes it with the same helper.
		assertEquals(new SHA1().getDigestOfString("secret1".getBytes()), prefs.getStringValue("password"));
		assertNotNull(prefs.getStringValue("userid"));
		assertTrue(prefs.getStringValue("token").length() > 0);
		// A static flag on MainTabActivity that a successful login must set.
		assertTrue(MainTabActivity.isLogin);

		main.restart().resume();
		// The refresh after resume is asynchronous, hence the wait; the name shown becomes the
		// mobile number.
		waitUntil(() -> mobile.equals(name.getText().toString()));
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		String mobile = newMobile();
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// Switching the radio button to register must reveal the register form.
		login.findViewById(R.id.rbRegister).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.layoutRegisterMode).getVisibility());
		type(login, R.id.etAccountRegister, mobile);
		TextView getCode = (TextView) login.findViewById(R.id.txtGetVerification);
		getCode.performClick();
		// The first countdown label appears once the code request completes, which the wait
		// covers.
		waitUntil(() -> "60秒后重发".equals(getCode.getText().toString()));
		assertEquals("验证码已发送", toast());
		// One-second steps of Robolectric's clock until the button is back: every second shows.
		List<String> shown = new ArrayList<String>();
		// Labels from 60秒后重发 down to 1秒后重发, then 重新发送: 61 entries.
		List<String> expected = new ArrayList<String>();
		for (int second = 60; second > 0; second--) {
			expected.add(second + "秒后重发");
		}
		expected.add("重新发送");
		shown.add(getCode.getText().toString());
		// Up to 70 one-second steps, ten to spare; only label changes are recorded, so a skipped
		// second or a wrong order fails the comparison, while a label held across two steps does
		// not.
		for (int i = 0; i < 70 && !"重新发送".equals(getCode.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			if (!shown.get(shown.size() - 1).equals(getCode.getText().toString())) {
				shown.add(getCode.getText().toString());
			}
		}
		assertEquals(expected, shown);
		// After the countdown the button must be clickable again.
		assertTrue(getCode.isClickable());

		// The code the server recorded for this number under the SignUp purpose.
		type(login, R.id.etValidRegister, server.smsCode(mobile, "SignUp"));
		login.findViewById(R.id.btnNext).performClick();
		// The intent Next started is reused to build the password screen, so its extras reach
		// RegisterSettingPwd just as in the app.
		Intent intent = started(login, RegisterSettingPwd.class);
		RegisterSettingPwd setPwd = Robolectric.buildActivity(RegisterSettingPwd.class, intent).setup().get();
		type(setPwd, R.id.etPwd, "abc123");
		setPwd.findViewById(R.id.btnRegister).performClick();
		waitUntil(setPwd::isFinishing);
		assertEquals("注册成功", toast());
		// A login with the new password on a fresh screen proves the account now exists.
		assertEquals("登录成功", signIn(mobile, "abc123"));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String mobile = newMobile();
		newUser(mobile, "oldpass");
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		login.findViewById(R.id.txtForgetPassword).performClick();
		// The intent started by the 忘记密码 link builds the next screen, here and at each later step.
		ModPasswordActivity mod = Robolectric.buildActivity(ModPasswordActivity.class,
				started(login, ModPasswordActivity.class)).setup().get();
		type(mod, R.id.etAccount, mobile);
		TextView getCode = (TextView) mod.findViewById(R.id.txtGetVerification);
		getCode.performClick();
		waitUntil(() -> "60秒后重发".equals(getCode.getText().toString()));
		// The code recorded under ChangePassword, a purpose kept apart from SignUp.
		type(mod, R.id.etVerification, server.smsCode(mobile, "ChangePassword"));
		mod.findViewById(R.id.btnNext).performClick();

		ModPasswordResetActivity reset = Robolectric.buildActivity(ModPasswordResetActivity.class,
				started(mod, ModPasswordResetActivity.class)).setup().get();
		type(reset, R.id.etPwd, "newpass");
		type(reset, R.id.etRePwd, "newpass");
		reset.findViewById(R.id.btnOver).performClick();
		// The toast and the finishing are both awaited because the reset call ends asynchronously.
		waitUntil(() -> "修改成功!".equals(toast()));
		waitUntil(reset::isFinishing);
		assertEquals("登录成功", signIn(mobile, "newpass"));
		// Once reset, the old password must fail with the wrong-credentials message.
		assertEquals("账号或密码错误", signIn(mobile, "oldpass"));
	}

	@Test
	public void rebindThePhoneFromSettings() throws Exception {
		String oldMobile = newMobile();
		String newMobile = newMobile();
		// Starts logged in as oldMobile; newMobile is never registered.
		logIn(oldMobile, "secret1");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.layoutChangePhone).performClick();
		ReBindPhoneActivity rebind = Robolectric.buildActivity(ReBindPhoneActivity.class,
				started(settings, ReBindPhoneActivity.class)).setup().get();
		type(rebind, R.id.etAccount, newMobile);
		rebind.findViewById(R.id.txtGetVerification).performClick();
		// No countdown check here; the wait is for the ChangeMobile code to be recorded.
		waitUntil(() -> server.smsCode(newMobile, "ChangeMobile") != null);
		type(rebind, R.id.etVerification, server.smsCode(newMobile, "ChangeMobile"));
		rebind.findViewById(R.id.btnBind).performClick();
		waitUntil(rebind::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals("登录成功", signIn(newMobile, "secret1"));
		// The password moves with the account to the new number, and the old number is then
		// unknown.
		assertEquals("该手机号尚未注册", signIn(oldMobile, "secret1"));
	}

	@Test
	public void logOutFromSettings() throws Exception {
		String mobile = newMobile();
		logIn(mobile, "secret1");
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		TextView name = (TextView) meTab(main.get()).findViewById(R.id.txtName);
		waitUntil(() -> mobile.equals(name.getText().toString()));
		SettingActivity settings = openSettings(main.get());
		main.pause().stop();
		// The token before logout, to show that cancelling leaves it as it was.
		String token = ShareDataUtil.newInstance(settings).getStringValue("token");

		settings.findViewById(R.id.layoutExitCurrent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.btn1)).getText().toString());
		// btn1 is 取消: cancelling must close the dialog and change nothing else.
		dialog.findViewById(R.id.btn1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(token, ShareDataUtil.newInstance(settings).getStringValue("token"));
		assertFalse(settings.isFinishing());

		settings.findViewById(R.id.layoutExitCurrent).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认", ((TextView) dialog.findViewById(R.id.btn2)).getText().toString());
		// btn2 confirms: settings finish at once and the stored token becomes an empty string.
		dialog.findViewById(R.id.btn2).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("", ShareDataUtil.newInstance(settings).getStringValue("token"));
		main.restart().resume();
		// Checked without waiting, so the label must change during the resume itself.
		assertEquals("未登录", name.getText().toString());
	}

	@Test
	public void userAgreementOpensTheShippedPage() throws Exception {
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		login.findViewById(R.id.rbRegister).performClick();
		// The agreement link on the register form opens WebActivity.
		login.findViewById(R.id.txtTip).performClick();
		Intent intent = started(login, WebActivity.class);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The page loads from the APK's assets, not the network.
		assertEquals("file:///android_asset/syxy.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("用户协议", ((TextView) web.findViewById(
				com.raldafen.customui.R.id.include_view_titlebar_text)).getText().toString());
		// Reads the asset itself to show the shipped file is the agreement page.
		String page = new String(web.getAssets().open("syxy.html").readAllBytes(), "UTF-8");
		assertTrue(page.contains("<title>用户协议</title>"));
	}

	@Test
	public void anExpiredSessionOpensTheLoginScreen() throws Exception {
		String mobile = newMobile();
		logIn(mobile, "secret1");
		// Replaces the stored token with one the server never issued; opening main must then show
		// the timeout toast and start the login screen.
		ShareDataUtil.newInstance(RuntimeEnvironment.getApplication()).putValue("token", "expired" + newMobile());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		TextView name = (TextView) meTab(main.get()).findViewById(R.id.txtName);
		Intent intent = started(main.get(), LoginOrRegisterActivity.class);
		assertEquals("登录超时，请重新登录", toast());
		main.pause().stop();

		// Logging in again on the started screen must restore the session, seen as the mobile in
		// the name field of the resumed 我 tab.
		logInOn(intent, mobile, "secret1");
		main.restart().resume();
		waitUntil(() -> mobile.equals(name.getText().toString()));
	}

	// ---------------------------------------------------------------------------------------------
	// rules

	@Test
	public void mobileNumbersAndThePasswordDigest() {
		assertTrue(Utils.isMobile("13912345678"));
		// Second digit 2 is outside 3-9; the next two numbers have 10 and 12 digits, and the last
		// ends in a letter.
		assertFalse(Utils.isMobile("12912345678"));
		assertFalse(Utils.isMobile("1391234567"));
		assertFalse(Utils.isMobile("139123456789"));
		assertFalse(Utils.isMobile("1391234567a"));
		// A known SHA-1 value of abc checks both the hashing and the two-digit hex of every byte.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new SHA1().getDigestOfString("abc".getBytes()));
	}

	@Test
	public void loginErrors() throws Exception {
		String mobile = newMobile();
		newUser(mobile, "secret1");
		// Each call opens a fresh login screen and returns the toast that follows the click, in
		// order: empty mobile, malformed mobile, empty password, unknown number, wrong password.
		assertEquals("手机号不能为空", signIn("", "secret1"));
		assertEquals("请输入正确的手机号", signIn("12345", "secret1"));
		assertEquals("密码不能为空", signIn(mobile, ""));
		assertEquals("该手机号尚未注册", signIn(newMobile(), "secret1"));
		assertEquals("账号或密码错误", signIn(mobile, "secret2"));
		// No failed attempt may set the static login flag.
		assertFalse(MainTabActivity.isLogin);
	}

	@Test
	public void registerErrors() throws Exception {
		String taken = newMobile();
		newUser(taken, "secret1");
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		login.findViewById(R.id.rbRegister).performClick();
		type(login, R.id.etAccountRegister, taken);
		login.findViewById(R.id.txtGetVerification).performClick();
		// A taken number is refused before any code is sent, so the server holds no SignUp code
		// for it.
		waitUntil(() -> "该手机号已注册".equals(toast()));
		assertNull(server.smsCode(taken, "SignUp"));

		String mobile = newMobile();
		login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		login.findViewById(R.id.rbRegister).performClick();
		type(login, R.id.etAccountRegister, mobile);
		login.findViewById(R.id.txtGetVerification).performClick();
		waitUntil(() -> server.smsCode(mobile, "SignUp") != null);
		// A code sure to differ from the sent one: 111111 when the sent code is 000000, otherwise
		// 000000.
		type(login, R.id.etValidRegister, server.smsCode(mobile, "SignUp").equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btnNext).performClick();
		waitUntil(() -> "验证码错误".equals(toast()));
		// A wrong code must also clear the code field.
		assertEquals("", ((EditText) login.findViewById(R.id.etValidRegister)).getText().toString());

		// Builds the password screen by hand with account and valid_code extras, so the length
		// rule can be checked without another code round trip.
		Intent intent = new Intent(login, RegisterSettingPwd.class).putExtra("account", mobile)
				.putExtra("valid_code", server.smsCode(mobile, "SignUp"));
		RegisterSettingPwd setPwd = Robolectric.buildActivity(RegisterSettingPwd.class, intent).setup().get();
		type(setPwd, R.id.etPwd, "abc12");
		setPwd.findViewById(R.id.btnRegister).performClick();
		// Five characters break the 6-18 rule locally: the toast is read without waiting and the
		// screen stays open.
		assertEquals("密码长度应为6-18位", toast());
		assertFalse(setPwd.isFinishing());
	}

	@Test
	public void forgotPasswordErrors() throws Exception {
		ModPasswordActivity mod = Robolectric.buildActivity(ModPasswordActivity.class).setup().get();
		type(mod, R.id.etAccount, newMobile());
		mod.findViewById(R.id.txtGetVerification).performClick();
		// An unregistered number is reported in the inline tip field once the lookup returns.
		waitUntil(() -> mod.findViewById(R.id.txtTipMessage).getVisibility() == View.VISIBLE);
		assertEquals("该手机号未注册", ((TextView) mod.findViewById(R.id.txtTipMessage)).getText().toString());
		mod.findViewById(R.id.btnNext).performClick();
		// Next with that number is refused by a toast, read without waiting.
		assertEquals("该手机号未注册", toast());

		// A hand-built intent with mobile and valid extras; differing passwords are caught at
		// once, as the toast is read without waiting.
		Intent intent = new Intent(mod, ModPasswordResetActivity.class).putExtra("mobile", newMobile())
				.putExtra("valid", "123456");
		ModPasswordResetActivity reset = Robolectric.buildActivity(ModPasswordResetActivity.class, intent).setup().get();
		type(reset, R.id.etPwd, "newpass");
		type(reset, R.id.etRePwd, "newpas2");
		reset.findViewById(R.id.btnOver).performClick();
		assertEquals("两次输入的密码不一致", toast());
	}

	@Test
	public void rebindErrors() throws Exception {
		String taken = newMobile();
		newUser(taken, "secret1");
		// Logged in as another fresh number, so the taken number belongs to a different account.
		logIn(newMobile(), "secret1");
		ReBindPhoneActivity rebind = Robolectric.buildActivity(ReBindPhoneActivity.class).setup().get();
		type(rebind, R.id.etAccount, taken);
		rebind.findViewById(R.id.txtGetVerification).performClick();
		waitUntil(() -> rebind.findViewById(R.id.txtTipMessage).getVisibility() == View.VISIBLE);
		// A taken number is refused in the inline tip field.
		assertEquals("该手机号已注册，无法绑定", ((TextView) rebind.findViewById(R.id.txtTipMessage)).getText().toString());

		String mobile = newMobile();
		type(rebind, R.id.etAccount, mobile);
		rebind.findViewById(R.id.txtGetVerification).performClick();
		waitUntil(() -> server.smsCode(mobile, "ChangeMobile") != null);
		// The same sure-to-differ code as in registerErrors.
		type(rebind, R.id.etVerification, server.smsCode(mobile, "ChangeMobile").equals("000000") ? "111111" : "000000");
		rebind.findViewById(R.id.btnBind).performClick();
		waitUntil(() -> "验证码错误".equals(toast()));
		assertFalse(rebind.isFinishing());
	}

	@Test
	public void timedOutAndMissingLogins() throws Exception {
		ActivityController<MainTabActivity> first = Robolectric.buildActivity(MainTabActivity.class).setup();
		// Handing code 403 to HandlerMessageCode directly must show the timeout toast and start
		// the login screen from that activity.
		HandlerMessageCode.newInstance(first.get()).handHttpCode(403);
		assertEquals("登录超时，请重新登录", toast());
		started(first.get(), LoginOrRegisterActivity.class);
		first.pause().stop().destroy();
		// An action that needs a login, while logged out, on a screen opened after the first one closed: 我 → 我的发帖.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		meTab(main).findViewById(R.id.layoutMyPost).performClick();
		assertEquals("您尚未登录", toast());
		// The toast must be made with the new activity's context, not with the first one already
		// destroyed.
		assertSame(main, ShadowToast.getLatestToast().getView().getContext());
		started(main, LoginOrRegisterActivity.class);
	}

	// ---------------------------------------------------------------------------------------------
	// helpers

	/** The 我 tab's view, after selecting that tab. */
	private static View meTab(MainTabActivity main) throws Exception {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab index 3 is 我; idling the main looper lets the fragment transaction run so the
		// fragment's view exists.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("我").getView();
	}

	/** 我 → 设置, logged in. */
	private static SettingActivity openSettings(MainTabActivity main) throws Exception {
		meTab(main).findViewById(R.id.layoutSetting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
	}

	/** The intent the activity started next, which must open that class. */
	private static Intent started(Activity activity, Class<?> cls) throws Exception {
		Intent[] intent = new Intent[1];
		// The array cell lets the lambda keep the intent it polled; getNextStartedActivity
		// consumes each intent it returns, so every call sees the next one.
		waitUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Fails if the next started activity is of another class, even when the wanted one comes
		// later.
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** Logs in on the login screen this intent opens; returns that screen once it has finished. */
	private static LoginOrRegisterActivity logInOn(Intent intent, String mobile, String password) throws Exception {
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class, intent).setup().get();
		type(login, R.id.etAccount, mobile);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		// Returns only once the login screen finishes, which it does after a successful login.
		waitUntil(login::isFinishing);
		return login;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the latest toast, plain or the app's own (ToastUtil). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// The app's own toasts carry a custom view with txtTest; a plain toast has no such view,
		// so its text comes from ShadowToast.
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.txtTest);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through a fresh login screen; returns the toast the attempt ends with. */
	private static String signIn(String mobile, String password) throws Exception {
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// Counting toasts first makes the wait end on a toast from this attempt, not on an older
		// toast that is still the latest.
		int toasts = ShadowToast.shownToastCount();
		type(login, R.id.etAccount, mobile);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return toast();
	}
}
