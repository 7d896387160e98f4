/*
 * Robolectric tests cover the settings screen, the about screen, the no-network path, the double
 * back press on the tabs and the cache-size text. They mostly click a view, then check the next
 * started intent, a shown text or a toast. The helper started names the activity a click opened.
 * The helper fillCache puts a known number of bytes in the app's cache directory, and it must run
 * before any screen that shows the cache size is built.
 */
package com.zalvevel.gathering;

import static com.zalvevel.gathering.ProfileTest.next;
import static com.zalvevel.gathering.ProfileTest.openMe;
import static com.zalvevel.gathering.ProfileTest.text;
import static com.zalvevel.gathering.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loveplusplus.demo.image.MyApplication;
import com.raldafen.customui.util.XSYDataCleanManager;
import com.zalvevel.gathering.util.ShareDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/** Settings, about, no network, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * Gives the class name of the intent that next returns, so each click can be compared with the
	 * activity class it should open.
	 */
	static String started(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	/** Empties the app's cache folder and puts a file of this many bytes in a sub-folder of it. */
	static File fillCache(int bytes) throws Exception {
		// The cache directory itself is returned, so callers can list or measure it after later
		// fills.
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// Emptying first means each call leaves only the new file; otherwise fillCache(512) after
		// fillCache(0) would not measure exactly 512 B.
		XSYDataCleanManager.cleanInternalCache(RuntimeEnvironment.getApplication());
		File dir = new File(cache, "img");
		// The file sits one folder down, so the size count must recurse into sub-folders.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
			out.write(new byte[bytes]);
		}
		return cache;
	}

	@Test
	public void settingsShowVersionCleanCacheSwitchImagesAndOpenTheirRows() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		// Sets the nick name that the person-info screen must show at the end of this test.
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "壬").toString());
		// the intent 我 sends (its row is followed in ProfileTest); built here because the tabs' image
		// loader writes to the same cache folder while they are open
		JSONObject profile = new JSONObject(call("GET", "me", me[0], null));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("nick_name", profile.getString("nick_name")).putExtra("age", profile.getString("birthday"))
				.putExtra("gender", profile.getString("gender")).putExtra("sign", profile.getString("monogram"))
				.putExtra("avatar", profile.getString("avatar"));
		// The cache is filled before the screen is built, because the size the screen shows is
		// checked right after setup: 3 * 1024 = 3072 bytes, shown as "3 KB".
		File cache = fillCache(3 * 1024);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

		assertEquals("1.0", text(settings, R.id.txtVersion));
		assertEquals("3 KB", text(settings, R.id.txtCache));
		// Cleaning must reset the label, toast the freed amount and leave the cache directory with
		// no entries.
		settings.findViewById(R.id.layoutCleanCache).performClick();
		assertEquals("0 KB", text(settings, R.id.txtCache));
		assertEquals("已清理缓存3 KB", toast());
		assertEquals(0, cache.listFiles().length);

		// The first click must give "false", so the switch has to start on; the second click
		// stores "true" again.
		settings.findViewById(R.id.switchButton).performClick();
		assertEquals("false", ShareDataUtil.newInstance(settings).getStringValue("isShow"));
		settings.findViewById(R.id.switchButton).performClick();
		assertEquals("true", ShareDataUtil.newInstance(settings).getStringValue("isShow"));

		settings.findViewById(R.id.layoutPersonInfo).performClick();
		// The intent the row sent is used to build the next screen, so its extras carry the nick
		// name set above.
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, next(settings)).setup().get();
		assertEquals("壬", text(info, R.id.txtNickNameValue));
		settings.findViewById(R.id.layoutChangePwd).performClick();
		assertEquals(ModPasswordActivity.class.getName(), started(settings));
		settings.findViewById(R.id.layoutChangePhone).performClick();
		assertEquals(ReBindPhoneActivity.class.getName(), started(settings));
		settings.findViewById(R.id.layoutAbout).performClick();
		assertEquals(AboutActivity.class.getName(), started(settings));
		// The exit row asks in a dialog rather than leaving at once.
		settings.findViewById(R.id.layoutExitCurrent).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(settings.getString(R.string.out_sign),
				((TextView) exit.findViewById(R.id.txtDialogTitle)).getText().toString());
	}

	@Test
	public void aboutOpensTheUserManual() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.layoutContact).performClick();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, next(about)).setup().get();
		assertEquals("file:///android_asset/syxy.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(about.getString(R.string.string_user_manual), text(web, R.id.include_view_titlebar_text));
		try (InputStream manual = web.getAssets().open("syxy.html")) {
			// read() returns -1 only at the end of the stream, so this proves the asset has at
			// least one byte.
			assertTrue(manual.read() >= 0);
		}
	}

	@Test
	public void withoutNetworkTheLoadingTabsOpenNotNetwork() throws Exception {
		logIn(newMobile(), "secret1");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		// The first activity the tabs start must be the no-network screen.
		Intent notNetwork = next(main.get());
		assertEquals(NotNetworkActivity.class.getName(), notNetwork.getComponent().getClassName());
		shadowOf(main.get()).clearNextStartedActivities(); // the home tab's other loads open it too
		openMe(main);
		assertEquals(NotNetworkActivity.class.getName(), started(main.get()));

		ActivityController<NotNetworkActivity> screen = Robolectric.buildActivity(NotNetworkActivity.class, notNetwork)
				.setup();
		assertTrue(hasText(screen.get().getWindow().getDecorView(), screen.get().getString(R.string.no_network)));
		screen.get().findViewById(R.id.imageview).performClick();
		// Tapping the image closes the screen.
		assertTrue(screen.get().isFinishing());

		// The mall and user-manual screens still build with no network, and the user-manual screen
		// does not finish itself.
		assertEquals(screen.get().getString(R.string.mall),
				text(Robolectric.buildActivity(MallActivity.class).setup().get(), R.id.include_view_titlebar_text));
		assertFalse(Robolectric.buildActivity(UserManualActivity.class).setup().get().isFinishing());
	}

	/**
	 * Collects each view under root whose text contains text. Android matches this ignoring case.
	 */
	static boolean hasText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void backTwiceOnTheTabsLeavesTheApp() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// The first press only shows the hint toast and keeps the tabs open.
		main.onBackPressed();
		assertEquals(main.getString(R.string.click_again_to_exit_the_application), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press must finish the tabs and the login screen built above, and it must
		// leave MyApplication.list empty.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.list.isEmpty());
	}

	@Test
	public void cacheSizeCountsSubFoldersInBytesKilobytesAndMegabytes() throws Exception {
		File cache = fillCache(0);
		// An empty cache is shown as "0 KB", not "0 B".
		assertEquals("0 KB", XSYDataCleanManager.getCacheSize(cache));
		fillCache(512);
		assertEquals("512 B", XSYDataCleanManager.getCacheSize(cache));
		fillCache(1536);
		new File(cache, "img/deeper").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "img/deeper/b.jpg"))) {
			out.write(new byte[1024]);
		}
		// 1536 bytes in img plus 1024 bytes in img/deeper make 2560 bytes, and 2560 / 1024 = 2.5
		// KB.
		assertEquals("2.5 KB", XSYDataCleanManager.getCacheSize(cache));
		// 3 * 1024 * 1024 / 2 = 1572864 bytes, which is 1.5 MB. The fill also clears img/deeper.
		fillCache(3 * 1024 * 1024 / 2);
		assertEquals("1.5 MB", XSYDataCleanManager.getCacheSize(cache));
	}
}
