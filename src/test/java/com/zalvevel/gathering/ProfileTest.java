/*
 * Drives the app's 我 tab, the profile editor, another user's panel, the followed-groups list and
 * the birthday wheel picker under Robolectric, with server data set up through the base class's
 * call helper. Each test first shapes the data with REST calls such as PUT me or POST me/group,
 * then builds MainTabActivity and waits with waitUntil until the screen shows that data. It then
 * taps views and checks the next started intent, or what the server returns afterwards. Activities
 * the app would start are built by hand from the captured intent, and their results are fed back
 * with receiveResult. A reload of 我 is forced by cycling the main activity through pause, stop,
 * restart, start and resume, and a nick name changed on the server just before gives each reload a
 * text to wait for.
 */
package com.zalvevel.gathering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldafen.customui.widget.XSYSimpleDataPickerView;
import com.raldafen.datepick.widget.WheelView;
import com.zalvevel.gathering.entity.GroupListEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** 我, the profile editor, other users' panels, followed groups. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

	/** ms of a yyyyMMdd day at 00:00 GMT+8, the way the app reads birthdays. */
	static long day(String yyyyMMdd) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// With the zone fixed to GMT+8, the result is that day's midnight there; for example
		// 20000101 becomes 1999-12-31 16:00 UTC.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// The tests send the millisecond value as a decimal string in the birthday field and
		// compare it the same way after a save.
		return format.parse(yyyyMMdd).getTime();
	}

	/** Text of the latest toast shown by ToastUtil (in a custom view), or null. */
	static String toast() {
		// Only the newest toast is read, so a wait on a toast text passes as soon as the latest
		// one matches, whatever was shown before.
		Toast toast = ShadowToast.getLatestToast();
		// ToastUtil puts its text in a custom view under txtTest, so the text is read from that
		// view; with no toast yet the result is null.
		TextView text = toast == null ? null : (TextView) toast.getView().findViewById(R.id.txtTest);
		return text == null ? null : text.getText().toString();
	}

	/**
	 * Casts the found view to TextView, so it also reads EditText fields; an id that is not found
	 * fails with a NullPointerException rather than an assertion.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same read from under any root view, such as the 我 tab's fragment view or a list row.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the public group list without a token and returns the group id at that position, so 0
	 * and 1 name the first two groups; tests call it again later and expect the same order.
	 */
	static String firstGroupId(int index) throws Exception {
		return new JSONArray(call("GET", "group/", null, null)).getJSONObject(index).getString("groupid");
	}

	/** Sets the profile, follows a group, posts there and bookmarks the post; returns the post id. */
	static String fillProfile(String token, String nick, String gender, String birthday, String sign) throws Exception {
		// The birthday goes as a string of milliseconds from day, the gender as a string such as
		// "0" or "1", and monogram carries the sign shown on 我.
		call("PUT", "me", token, new JSONObject().put("nick_name", nick).put("gender", gender)
				.put("birthday", "" + day(birthday)).put("monogram", sign).toString());
		String group = firstGroupId(0);
		// Following the group gives the follow count of 1 that the tests read back.
		call("POST", "me/group", token, new JSONObject().put("groupid", group).toString());
		// The post goes to the group just followed, with no images, so the user's post list and
		// follow list each hold one entry.
		call("POST", "group/" + group + "/post", token,
				new JSONObject().put("title", "t").put("content", "c").put("images", new JSONArray()).toString());
		// On a fresh user me/post holds only this post, so index 0 is its id.
		String post = new JSONArray(call("GET", "me/post", token, null)).getJSONObject(0).getString("postid");
		// Bookmarking the post makes the collection count 1.
		call("POST", "me/collection/post", token, new JSONObject().put("postid", post).toString());
		return post;
	}

	/** Opens the app and its 我 tab; returns the tab's view. */
	static View openMe(ActivityController<MainTabActivity> main) {
		// Tab index 3 is the one whose fragment carries the tag 我, as the lookup below expects.
		FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(3);
		// Runs the queued main-looper work, including the tab switch's fragment transaction, so
		// the fragment and its view exist before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// Some tests keep this view across restart cycles and wait on it for new text.
		return main.get().getSupportFragmentManager().findFragmentByTag("我").getView();
	}

	/**
	 * Robolectric hands out each started intent once, so every call consumes one; a later
	 * assertNull on getNextStartedActivity then means nothing new was started.
	 */
	static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/**
	 * Answers the media scan that Android makes when an activity is started with a file Uri as
	 * EXTRA_OUTPUT (the camera); Robolectric has no media provider of its own.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * Whatever the method, every call gets back the same fixed media content Uri under
		 * EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Creation succeeds; the remaining operations store nothing and return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Builds the crop result: a 40x30 ARGB_8888 bitmap under the data extra, the key the screens
	 * read the cropped image from.
	 */
	static Intent cropResult() {
		return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Checks what 我 shows for a filled profile and where each row leads. It also checks the header
	 * background flow through gallery or camera and then crop, with each step followed by a reload
	 * of 我.
	 */
	@Test
	public void meTabShowsMyProfileAndOpensItsRows() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		// Gender "1" and a birthday in 1992 are what give the woman icon and 90后 below.
		String post = fillProfile(me[0], "小明", "1", "19920501", "hello");
		String[] other = newUser(newMobile(), "secret2");
		// The other user's comment on my post is the single message behind txtDetailsMyMessage.
		call("POST", "post/" + post + "/comment", other[0], "{\"comment\":\"hi\",\"floor\":1}");

		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		View root = openMe(main);
		// The tab loads its data after opening, so the test waits for the name before reading
		// anything.
		waitUntil(() -> "小明".equals(text(root, R.id.txtName)));
		assertEquals("hello", text(root, R.id.txtSign));
		assertEquals("90后", text(root, R.id.txtAgeGroup));
		assertEquals(R.drawable.icon_gender_woman,
				shadowOf(((ImageView) root.findViewById(R.id.ivGender)).getBackground()).getCreatedFromResId());
		assertEquals("1", text(root, R.id.txtDetailsMyPost));
		assertEquals("1", text(root, R.id.txtDetailsMyFollow));
		assertEquals("1", text(root, R.id.txtDetailsMyColloect));
		assertEquals("1", text(root, R.id.txtDetailsMyMessage));

		MainTabActivity activity = main.get();
		root.findViewById(R.id.layoutMyPost).performClick();
		// My posts and my collection are told apart only by the title extra; the message row
		// carries a count extra of 1.
		assertEquals("我的发帖", next(activity).getStringExtra("title"));
		root.findViewById(R.id.layoutMyFollow).performClick();
		assertEquals(MyFollowGroupListActivity.class.getName(), next(activity).getComponent().getClassName());
		root.findViewById(R.id.layoutMyCollect).performClick();
		assertEquals("我的收藏", next(activity).getStringExtra("title"));
		root.findViewById(R.id.layoutMessage).performClick();
		assertEquals(1, next(activity).getIntExtra("message", 0));
		root.findViewById(R.id.layoutSetting).performClick();
		assertEquals(SettingActivity.class.getName(), next(activity).getComponent().getClassName());
		root.findViewById(R.id.img_personalcenter_avator).performClick();
		assertEquals("小明", next(activity).getStringExtra("nick_name"));
		// before 我 has loaded again, the rows that need its data open nothing
		root.findViewById(R.id.layoutMessage).performClick();
		root.findViewById(R.id.img_personalcenter_avator).performClick();
		root.findViewById(R.id.txtName).performClick();
		// The three taps queued nothing, since next consumed each earlier intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// back from the profile screen (where the name was changed): 我 loads again, then the name opens it too
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "小明1").toString());
		// Cycling the lifecycle makes 我 load again, and the nick name set just before shows when
		// that reload has finished.
		main.pause().stop().restart().start().resume();
		waitUntil(() -> "小明1".equals(text(root, R.id.txtName)));
		root.findViewById(R.id.txtName).performClick();
		assertEquals("小明1", next(activity).getStringExtra("nick_name"));

		// long press on the header: the gallery, then the crop, then me/bgimage, then 我 reloads
		root.findViewById(R.id.layoutAvatar).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// btnBoy in the header dialog is the gallery choice, as the ACTION_PICK check shows.
		dialog.findViewById(R.id.btnBoy).performClick();
		Intent gallery = next(activity);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Sending back a picked content Uri as the gallery's result is what starts the crop.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = next(activity);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The name changes on the server before the crop result arrives, so seeing 小明2 proves 我
		// reloaded after the upload.
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "小明2").toString());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropResult());
		waitUntil(() -> "小明2".equals(text(root, R.id.txtName)));
		// Reading the public profile by user id (me[1]) shows that the upload stored a background
		// image value.
		assertNotEquals("", new JSONObject(call("GET", "people/" + me[1], null, null)).getString("bgimage"));
		// the camera button leads to the crop as well
		Robolectric.buildContentProvider(MediaScan.class).create("media");
		root.findViewById(R.id.layoutAvatar).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGirl).performClick();
		Intent camera = next(activity);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An empty result Intent is enough for the camera step; the crop intent follows.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		crop = next(activity);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// a crop, then a gallery pick, that brings nothing back: 我 still reloads and the avatar opens the editor
		shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
		root.findViewById(R.id.img_personalcenter_avator).performClick();
		// Consumes the editor intent so the queue is empty for the steps that follow.
		next(activity);
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "小明3").toString());
		main.pause().stop().restart().start().resume();
		waitUntil(() -> "小明3".equals(text(root, R.id.txtName)));
		root.findViewById(R.id.layoutAvatar).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBoy).performClick();
		// The gallery comes back cancelled with no data, and the restart below must still bring up
		// the new name.
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
		// a cancelled camera starts no crop
		root.findViewById(R.id.layoutAvatar).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGirl).performClick();
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		root.findViewById(R.id.img_personalcenter_avator).performClick();
		next(activity);
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "小明4").toString());
		// Each cancelled branch is followed by a reload check, so a cancelled result that stopped
		// 我 from reloading would show up here.
		main.pause().stop().restart().start().resume();
		waitUntil(() -> "小明4".equals(text(root, R.id.txtName)));
		root.findViewById(R.id.img_personalcenter_avator).performClick();
		assertEquals("小明4", next(activity).getStringExtra("nick_name"));
	}

	@Test
	public void meTabLoggedOutAsksToLogIn() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		View root = openMe(main);
		MainTabActivity activity = main.get();
		// Without a logged-in user, 未登录 and the nologin_tip string take the place of the name and
		// sign.
		assertEquals("未登录", text(root, R.id.txtName));
		assertEquals(activity.getString(R.string.nologin_tip), text(root, R.id.txtSign));
		root.findViewById(R.id.txtName).performClick();
		assertEquals(LoginOrRegisterActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	/** Opens 我, waits for this name and taps the avatar; returns the started editor's intent. */
	static Intent profileEditor(ActivityController<MainTabActivity> main, String nick) throws Exception {
		// The editor is built from the intent the avatar tap really starts, so it gets the same
		// extras, such as nick_name, that 我 puts in.
		View root = openMe(main);
		waitUntil(() -> nick.equals(text(root, R.id.txtName)));
		root.findViewById(R.id.img_personalcenter_avator).performClick();
		return next(main.get());
	}

	/**
	 * Sets the wheel's selected index directly; what the index stands for depends on the wheel,
	 * for example 45 on the year wheel is 1995 in the test below.
	 */
	static void pick(Dialog dialog, int wheel, int index) {
		((WheelView) dialog.findViewById(wheel)).setCurrentItem(index);
	}

	@Test
	public void personInfoSavesNameSignGenderAndBirthday() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		// Gender "0" and a 1985 birthday are what first show 男 and 80后.
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "甲").put("gender", "0")
				.put("birthday", "" + day("19850310")).put("monogram", "s1").toString());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, profileEditor(main, "甲"))
				.setup().get();
		assertEquals("男", text(info, R.id.txtGender));
		assertEquals("80后", text(info, R.id.txtAgeTag));
		((EditText) info.findViewById(R.id.txtNickNameValue)).setText("乙");
		((EditText) info.findViewById(R.id.etSignValue)).setText("s2");
		info.findViewById(R.id.txtGender).performClick();
		Dialog gender = ShadowDialog.getLatestDialog();
		// btn1 reads 男, so btn2 is the other choice and sets 女.
		assertEquals("男", ((TextView) gender.findViewById(R.id.btn1)).getText().toString());
		gender.findViewById(R.id.btn2).performClick();
		assertEquals("女", text(info, R.id.txtGender));
		info.findViewById(R.id.txtAgeTag).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		// Year index 45 is taken as 1995 (1950 plus 45), month index 5 as June and day index 14 as
		// the 15th, which is why the saved birthday equals day("19950615").
		pick(birthday, R.id.year, 1995 - 1950);
		pick(birthday, R.id.month, 5);
		pick(birthday, R.id.day, 14);
		birthday.findViewById(R.id.btnConfirm).performClick();
		assertEquals("90后", text(info, R.id.txtAgeTag));
		// The right title-bar button saves, and success is signalled by a toast.
		info.findViewById(R.id.include_view_btnRight).performClick();
		waitUntil(() -> "信息提交成功".equals(toast()));

		JSONObject saved = new JSONObject(call("GET", "me", me[0], null));
		assertEquals("乙", saved.getString("nick_name"));
		assertEquals("s2", saved.getString("monogram"));
		// Choosing 女 saves gender "1", the same value that gives the woman icon on 我.
		assertEquals("1", saved.getString("gender"));
		assertEquals("" + day("19950615"), saved.getString("birthday"));
		main.pause().stop().restart().start().resume();
		View root = main.get().getSupportFragmentManager().findFragmentByTag("我").getView();
		waitUntil(() -> "乙".equals(text(root, R.id.txtName)));
		assertEquals("s2", text(root, R.id.txtSign));
		assertEquals("90后", text(root, R.id.txtAgeGroup));
		assertEquals(R.drawable.icon_gender_woman,
				shadowOf(((ImageView) root.findViewById(R.id.ivGender)).getBackground()).getCreatedFromResId());
	}

	@Test
	public void personInfoSaveWithoutChangesAndBirthdayKept() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "丙").put("birthday", "" + day("19781224"))
				.toString());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, profileEditor(main, "丙"))
				.setup().get();
		// The toast is checked without waiting, so an unchanged save answers at once on the tap.
		info.findViewById(R.id.include_view_btnRight).performClick();
		assertEquals("内容未更改", toast());
		((EditText) info.findViewById(R.id.txtNickNameValue)).setText("丁");
		info.findViewById(R.id.include_view_btnRight).performClick();
		waitUntil(() -> "信息提交成功".equals(toast()));
		JSONObject saved = new JSONObject(call("GET", "me", me[0], null));
		assertEquals("丁", saved.getString("nick_name"));
		// Only the name changed; the birthday keeps the same instant, and the gender, never set,
		// reads back as "0".
		assertEquals("" + day("19781224"), saved.getString("birthday"));
		assertEquals("0", saved.getString("gender"));
	}

	@Test
	public void personInfoChangesAvatar() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "戊").toString());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, profileEditor(main, "戊"))
				.setup().get();
		// The avatar dialog offers the gallery on btn1 and the camera (拍照) on btn2.
		info.findViewById(R.id.ivAvatar).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals("拍照", ((TextView) choice.findViewById(R.id.btn2)).getText().toString());
		Robolectric.buildContentProvider(MediaScan.class).create("media");
		choice.findViewById(R.id.btn2).performClick();
		Intent camera = next(info);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Consumes the crop that followed the camera, so the gallery path below starts from an
		// empty queue.
		assertEquals("com.android.camera.action.CROP", next(info).getAction());

		info.findViewById(R.id.ivAvatar).performClick();
		choice = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) choice.findViewById(R.id.btn1)).getText().toString().contains("相册"));
		choice.findViewById(R.id.btn1).performClick();
		Intent gallery = next(info);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = next(info);
		// The crop is asked for a 300 pixel wide output.
		assertEquals(300, crop.getIntExtra("outputX", 0));
		Intent result = cropResult();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, result);
		waitUntil(() -> "头像更换成功".equals(toast()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ivAvatar)).getDrawable()).getBitmap();
		// Identity, not equality: the view shows the very Bitmap object from the result.
		assertTrue(shown == result.getParcelableExtra("data"));
		// The server's avatar field shows that the upload went through.
		assertNotEquals("", new JSONObject(call("GET", "me", me[0], null)).getString("avatar"));
	}

	/** The app's adapter inside a list that has a header row and a footer row. */
	static android.widget.ListAdapter inner(Activity activity) {
		// getWrappedAdapter strips the header and footer rows, so positions here start at 0 with
		// the first data row, one less than the ListView's own positions.
		ListView list = (ListView) activity.findViewById(R.id.loaddataview);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void userPanelShowsAnotherUserFromHisPost() throws Exception {
		String[] him = newUser(newMobile(), "secret2");
		// He posts in the first group, so his post appears somewhere in the home list's pages.
		String post = fillProfile(him[0], "庚", "0", "20010203", "他的签名");
		// the home tab's post list, paged on until it holds his post; then his avatar there
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView home = (ListView) main.getSupportFragmentManager().findFragmentByTag("首页").getView()
				.findViewById(R.id.loaddataview);
		int[] row = { -1, 1 }; // his row; the list's size when the next page was last asked for
		// Each pass either finds his post or asks for one more page, and waitUntil repeats it
		// until the post is found.
		waitUntil(() -> {
			if (home.getAdapter() == null) {
				return false;
			}
			android.widget.ListAdapter posts = ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter();
			// The search starts at index 1, so item 0 of the app's adapter is never checked.
			for (int i = 1; i < posts.getCount(); i++) {
				if (post.equals(((PostOfGroupEntity) posts.getItem(i)).getPostid())) {
					row[0] = i;
					return true;
				}
			}
			// Asks again only when the list has grown since the last ask; with row[1] starting at
			// 1, the first ask comes once two items are in, and each new page allows one more
			// click.
			if (posts.getCount() > row[1]) {
				row[1] = posts.getCount();
				// Clicking the outer adapter's last position, the footer row, is how the list
				// loads its next page.
				home.performItemClick(null, home.getAdapter().getCount() - 1, 0);
			}
			return false;
		});
		((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter().getView(row[0], null, home)
				.findViewById(R.id.ivAvatar).performClick();
		// The avatar in his row starts UserPanelActivity, and that intent is used to build the
		// panel.
		Intent open = next(main);

		UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class, open).setup().get();
		waitUntil(() -> "庚".equals(text(panel, R.id.txtName)));
		assertEquals("他的签名", text(panel, R.id.txtSign));
		// A birthday in 2001 shows as 00后, and gender "0" shows the man icon.
		assertEquals("00后", text(panel, R.id.txtAgeGroup));
		assertEquals(R.drawable.icon_gender_man,
				shadowOf(((ImageView) panel.findViewById(R.id.ivGender)).getBackground()).getCreatedFromResId());
		// For another user, the post and follow labels switch to the his_post and his_follow
		// strings.
		assertEquals(panel.getString(R.string.his_post), text(panel, R.id.txtTagMyPost));
		assertEquals(panel.getString(R.string.his_follow), text(panel, R.id.txtTagMyFollow));
		assertEquals("1", text(panel, R.id.txtDetailsMyPost));
		assertEquals("1", text(panel, R.id.txtDetailsMyFollow));

		panel.findViewById(R.id.layoutMyPost).performClick();
		PostOfPublishOrCollectActivity posts = Robolectric.buildActivity(PostOfPublishOrCollectActivity.class,
				next(panel)).setup().get();
		// His post and follow lists each hold the one entry that fillProfile made.
		waitUntil(() -> inner(posts).getCount() == 1);
		panel.findViewById(R.id.layoutMyFollow).performClick();
		MyFollowGroupListActivity groups = Robolectric.buildActivity(MyFollowGroupListActivity.class,
				next(panel)).setup().get();
		waitUntil(() -> inner(groups).getCount() == 1);
		assertEquals(firstGroupId(0), ((GroupListEntity) inner(groups).getItem(0)).getId());
	}

	@Test
	public void myGroupsListUnfollowsAndOpensAGroup() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "辛").toString());
		// Follows the first two groups of the public list.
		for (int i = 0; i < 2; i++) {
			call("POST", "me/group", me[0], new JSONObject().put("groupid", firstGroupId(i)).toString());
		}
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		View root = openMe(main);
		// Waiting for the count of 2 makes sure both follows are loaded before the list is opened.
		waitUntil(() -> "2".equals(text(root, R.id.txtDetailsMyFollow)));
		root.findViewById(R.id.layoutMyFollow).performClick();
		MyFollowGroupListActivity groups = Robolectric.buildActivity(MyFollowGroupListActivity.class,
				next(main.get())).setup().get();
		waitUntil(() -> inner(groups).getCount() == 2);
		assertEquals("我的关注", text(groups, R.id.include_view_titlebar_text));

		ListView list = (ListView) groups.findViewById(R.id.loaddataview);
		// The first row's follow button unfollows that group; the toast is read with ShadowToast's
		// own text getter instead of toast().
		inner(groups).getView(0, null, list).findViewById(R.id.btnFollow).performClick();
		waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray left = new JSONArray(call("GET", "me/group", me[0], null));
		assertEquals(1, left.length());
		assertEquals(firstGroupId(1), left.getJSONObject(0).getString("groupid"));

		// With one header row, ListView position 2 is wrapped index 1, the group still followed,
		// and its id goes to GroupDetail as the id extra.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent group = next(groups);
		assertEquals(GroupDetail.class.getName(), group.getComponent().getClassName());
		assertEquals(firstGroupId(1), group.getStringExtra("id"));
	}

	@Test
	public void ageGroupIsTheDecadeOfTheBirthdayInChinaTime() throws Exception {
		String[] me = logIn(newMobile(), "secret1");
		// 19991231 and 20000101 fall on either side of the decade line in GMT+8, but both lie in
		// 1999 in UTC (20000101 at GMT+8 midnight is 1999-12-31 16:00 UTC), so the 00后 check only
		// passes if the birthday is read in China time.
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "癸").put("birthday", "" + day("19991231")).toString());
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		View root = openMe(main);
		waitUntil(() -> "癸".equals(text(root, R.id.txtName)));
		assertEquals("90后", text(root, R.id.txtAgeGroup));
		call("PUT", "me", me[0], new JSONObject().put("nick_name", "癸2").put("birthday", "" + day("20000101")).toString());
		main.pause().stop().restart().start().resume();
		waitUntil(() -> "癸2".equals(text(root, R.id.txtName)));
		assertEquals("00后", text(root, R.id.txtAgeGroup));
	}

	/** Taps the wheel this many rows below its middle one. */
	static void tap(WheelView wheel, int rows) {
		// Each row is taken as a fifth of the wheel's height, with row 0 in the middle; for a 500
		// pixel tall wheel, rows 1 gives y = 250 + 100 = 350.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		// A down and an up at the same spot, with no move between them, is a tap; the test relies
		// on the wheel selecting the row that was tapped.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void datePickerGivesYyyyMMddAndFitsTheDaysToTheMonth() throws Exception {
		// The picker is built on a plain activity, given an exact 900 pixel width and a free
		// height, then laid out, so the wheels have the heights that tap needs.
		XSYSimpleDataPickerView picker = new XSYSimpleDataPickerView(Robolectric.buildActivity(Activity.class).setup().get());
		picker.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		WheelView month = (WheelView) picker.findViewById(R.id.month);
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		// It starts at 1990-01-01, with January's 31 days.
		assertEquals("19900101", picker.getDate());
		assertEquals(31, day.getAdapter().getItemsCount());
		// Index 30 is the 31st.
		day.setCurrentItem(30);
		// One row down moves the month to February; 1990 is not a leap year, so the day wheel
		// shrinks to 28 items and the 31st is clamped to the 28th, giving 19900228.
		tap(month, 1);
		assertEquals(28, day.getAdapter().getItemsCount());
		assertEquals("19900228", picker.getDate());
		// Two rows down moves the year to 1992, a leap year, so February gets its 29th day back;
		// index 28 picks it, giving 19920229.
		tap(year, 2);
		assertEquals(29, day.getAdapter().getItemsCount());
		day.setCurrentItem(28);
		assertEquals("19920229", picker.getDate());
	}
}
