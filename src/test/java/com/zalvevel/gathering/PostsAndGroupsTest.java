/*
 * Drives the app's post and group screens under Robolectric and checks each screen against the
 * server's HTTP API. Tests seed data through the inherited call, newUser and logIn, then start
 * MainTabActivity or a child activity. They tap rows, buttons and footers, or send touch gestures,
 * and await asynchronous loads with waitUntil and settle. Every list helper here assumes the same
 * adapter layout: position 0 is the refresh header, the last position is the load-more footer, and
 * data rows run from 1 to count-2. A few tests stop the shared static server and start another on
 * the port of Constants.HOST, so the app's base URL keeps working.
 */
package com.zalvevel.gathering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.zalvevel.gathering.entity.BoutiqueEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.server.StandInServer;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Base64;
import java.util.List;

/** 精品, 首页, 圈子, a group and publishing a post, from MainTabActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostsAndGroupsTest extends AppTestBase {
	/**
	 * Password given to every account these tests create through newUser or logIn.
	 */
	static final String PWD = "secret1";

	// ---- server side

	static JSONArray array(String path, String token) throws Exception {
		// Sends a GET through call and parses the body as a JSON array; a null token is used for
		// requests that need no login.
		return new JSONArray(call("GET", path, token, null));
	}

	static JSONObject group(int index) throws Exception {
		// Fetches the whole group list on each call, so later calls see counts changed by earlier
		// publishes; an index past the end throws JSONException.
		return array("group/", null).getJSONObject(index);
	}

	/** Publishes through the server; returns the new post's id. */
	static String publish(String token, String groupId, String title, String content, int images) throws Exception {
		// Each image entry is a PNG suffix plus the base64 of the text img0, img1 and so on, so a
		// post can carry any number of images without real files.
		JSONArray list = new JSONArray();
		for (int i = 0; i < images; i++) {
			list.put(new JSONObject().put("file_suffix", ".png")
					.put("img_base64", Base64.getEncoder().encodeToString(("img" + i).getBytes())));
		}
		call("POST", "group/" + groupId + "/post", token,
				new JSONObject().put("title", title).put("content", content).put("images", list).toString());
		// The new id is read from the caller's own post list, first record only, so this relies on
		// that list putting the latest post first.
		return array("me/post?record-start=1&record-count=1", token).getJSONObject(0).getString("postid");
	}

	// ---- screen side

	static SwipeMenuListView tabList(MainTabActivity activity, int tab) throws Exception {
		// Tabs are indexed as the tests use them: 0 is 精品, 1 is 首页 and 2 is 圈子.
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(tab);
		// Idling the main looper lets the tab host commit its fragment; without it
		// findFragmentByTag or getView can still be null.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
		return (SwipeMenuListView) fragment.getView().findViewById(R.id.loaddataview);
	}

	/** Rows between the refresh header and the load-more footer. */
	static int rows(SwipeMenuListView list) {
		// A null adapter counts as no rows, so waitUntil conditions can run before the first load;
		// for example, an adapter count of 22 means 20 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	static View row(SwipeMenuListView list, int position) {
		// Asks the adapter for a new view each time instead of reading the child on screen, so
		// tests fetch a row again after any change they want to see.
		return list.getAdapter().getView(position, null, list);
	}

	static String footer(SwipeMenuListView list) {
		// The footer's text is the list's load state: 加载更多 while another page may follow, 没有更多了
		// once a page showed the end.
		return ((TextView) row(list, list.getAdapter().getCount() - 1)).getText().toString();
	}

	static void tap(SwipeMenuListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Passes the adapter's own item id, as a real tap would, then idles the looper so any
		// activity start or posted work is done before the test checks it.
		list.performItemClick(row(list, position), position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapFooter(SwipeMenuListView list) {
		// Tapping the footer is how each of these lists asks for its next page.
		tap(list, list.getAdapter().getCount() - 1);
	}

	static String text(android.app.Activity activity, int id) {
		// Searches from the decor view, so it finds views anywhere in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Texts of all TextViews with that id under root, in order. */
	static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		// Walks the tree depth first, checking a view before its children, so results follow
		// layout order.
		if (root.getId() == id && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	static String toast() {
		// Returns null until a toast has been shown, so waitUntil can poll on it.
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		// Toasts built from a custom view have no plain text, so their message is read from that
		// view's txtTest child.
		return text != null ? text : text(ShadowToast.getLatestToast().getView(), R.id.txtTest);
	}

	static Intent started(android.app.Activity activity) {
		// Robolectric hands out each started intent once, so a second call with no new start
		// returns null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void pullToRefresh(SwipeMenuListView list) {
		long t = SystemClock.uptimeMillis();
		// Each move is 40dp lower, and five moves end 160dp below the touch-down; at density 1.0,
		// y runs from 10 to 170 px. All events share timestamp t.
		float step = 40 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + 4 * step, 0));
		// Runs main-looper work scheduled within the next 2.1 seconds, so callbacks delayed after
		// the release have run before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	static int positionOf(SwipeMenuListView list, String postId) {
		// Checks only data positions. Items are cast to BoutiqueEntity for 精品 and to
		// PostOfGroupEntity otherwise. Returns -1 when no row has the id.
		for (int i = 1; i <= rows(list); i++) {
			Object item = list.getAdapter().getItem(i);
			String id = item instanceof BoutiqueEntity ? ((BoutiqueEntity) item).getPostid()
					: ((PostOfGroupEntity) item).getPostid();
			if (postId.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** The cells of 首页's group row (its top row, then its bottom row): the groups and the "more" cell. */
	static List<View> groupCells(View header) {
		List<View> cells = new ArrayList<View>();
		// Top container cells come first, then bottom ones; on 首页 the tests expect three group
		// cells and then the 关注更多 cell at index 3.
		for (int id : new int[] { R.id.containerTop, R.id.containerBottom }) {
			ViewGroup container = (ViewGroup) header.findViewById(id);
			for (int i = 0; i < container.getChildCount(); i++) {
				cells.add(container.getChildAt(i));
			}
		}
		return cells;
	}

	/** Taps the footer until the post is listed (or, for no such post, all are); returns its position. */
	static int findPost(final SwipeMenuListView list, String postId) throws Exception {
		// Waits for the first page before looking, so an empty, still-loading list is not taken as
		// the end.
		waitUntil(() -> rows(list) > 0);
		while (positionOf(list, postId) < 0 && !"没有更多了".equals(footer(list))) {
			// The row count from before the tap lets the wait finish either when rows grow or when
			// the footer reports the end, so a last empty page cannot hang the loop; an id that
			// matches nothing pages through all.
			final int before = rows(list);
			tapFooter(list);
			waitUntil(() -> rows(list) > before || "没有更多了".equals(footer(list)));
		}
		return positionOf(list, postId);
	}

	/** From the app's start to the 圈子 tab, then into the group at that index (intent as the tab sends it). */
	static ActivityController<GroupDetail> openGroup(MainTabActivity activity, int index) throws Exception {
		final SwipeMenuListView groups = tabList(activity, 2);
		// Waits until the target row exists, then taps index + 1 because position 0 is the refresh
		// header.
		waitUntil(() -> rows(groups) > index);
		tap(groups, index + 1);
		// Builds GroupDetail from the intent the tap started, so its extras are exactly those the
		// tab sends; the controller is returned so tests can drive the lifecycle.
		return Robolectric.buildActivity(GroupDetail.class, started(activity)).setup();
	}

	/** The refresh header's hint: "下拉刷新", or "正在刷新..." while a refresh runs. */
	static String refreshHint(SwipeMenuListView list) {
		// The hint is the first child of the header view at position 0.
		return ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString();
	}

	/** Pulls to refresh while the server is down (the load fails), then starts a fresh server (seed only). */
	static void pullToRefreshOffline(SwipeMenuListView... lists) throws Exception {
		// Stopping the server first makes each pull's load fail rather than just run slowly.
		server.stop();
		for (SwipeMenuListView list : lists) {
			pullToRefresh(list);
		}
		// settle lets the failed loads finish before the new server starts, so no load reaches it
		// by accident.
		settle();
		// Replaces the shared server field on the same port, so later calls and the app's requests
		// both reach the new server.
		server = StandInServer.start(URI.create(Constants.HOST).getPort());
	}

	static int images(View row) {
		// A post row's image count is the number of children in its containerTop.
		return ((ViewGroup) row.findViewById(R.id.containerTop)).getChildCount();
	}

	static int drawableOf(android.graphics.drawable.Drawable drawable) {
		// Robolectric records which resource a drawable came from, so backgrounds and icons can be
		// compared with R.drawable ids.
		return shadowOf(drawable).getCreatedFromResId();
	}

	// ---- jobs

	@Test
	public void boutiqueListsBookmarkedPostsPageByPage() throws Exception {
		String[] user = newUser(newMobile(), PWD);
		String groupId = group(0).getString("groupid");
		// To get more than one page of 20 and a short last page, add is at least 1, tops the total
		// up to 21, and grows by one when the total would be a multiple of 20. For example, 19
		// gives add 2 and a total of 21; 39 gives add 1, then 2 after the bump, and a total of 41.
		int total = array("post/potential", null).length();
		int add = Math.max(1, 21 - total);
		if ((total + add) % 20 == 0) {
			add++;
		}
		for (int i = 0; i < add; i++) {
			String id = publish(user[0], groupId, "", "精品内容" + i, 0);
			// Bookmarking each new post is what the test expects to put it into post/potential.
			call("POST", "me/collection/post", user[0], new JSONObject().put("postid", id).toString());
		}
		final int all = total + add;

		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView list = tabList(activity, 0);
		// Only the first page of 20 shows at first, with a footer that offers more.
		waitUntil(() -> rows(list) == 20);
		assertEquals("加载更多", footer(list));
		JSONObject first = array("post/potential?record-start=1&record-count=1", null).getJSONObject(0);
		View row = row(list, 1);
		// The title cell falls back to the content when the title is empty, as for the posts
		// published above.
		assertEquals(first.getString("title").isEmpty() ? first.getString("content") : first.getString("title"),
				text(row, R.id.txtTitle));
		assertEquals(first.getJSONObject("poster").getString("nick_name"), text(row, R.id.txtAuthorName));
		assertEquals(first.getInt("collect_count") + "", text(row, R.id.txtCollect));

		// the footer row loads the next page, up to the last, short one
		findPost(list, "none");
		// Paging until the footer reports the end leaves exactly every potential post in the list.
		assertEquals(all, rows(list));

		// pull to refresh: the first page again, with what changed on the server
		String liked = first.getString("postid");
		// The like is made on the server only, so the higher count can appear only through the
		// refresh.
		call("POST", "post/" + liked + "/awesome", user[0], "{}");
		pullToRefresh(list);
		waitUntil(() -> rows(list) == 20);
		// The position is looked up again because the refresh rebuilt the list from its first
		// page.
		int position = positionOf(list, liked);
		assertEquals(first.getInt("awesome_count") + 1 + "", text(row(list, position), R.id.txtGood));

		tap(list, position);
		Intent intent = started(activity);
		assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(liked, intent.getStringExtra("id"));
	}

	/**
	 * Logged out, 首页 shows a fixed set of three groups in its header row and shows posts whose
	 * actions need a login.
	 */
	@Test
	public void homeShowsGroupsAndPopularPostsWhenLoggedOut() throws Exception {
		String mobile = newMobile();
		String[] user = newUser(mobile, PWD);
		JSONArray groups = array("group/", null);
		JSONObject group = groups.getJSONObject(1);
		// The title holds a face code, and the post carries two images.
		String postId = publish(user[0], group.getString("groupid"), "[微笑]早安", "今天天气好", 2);

		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView list = tabList(activity, 1);
		int position = findPost(list, postId);
		// Position 1 on 首页 is the group header row, not a post.
		View header = row(list, 1);
		assertEquals("登录后可关注感兴趣的圈子", text(header, R.id.txtTipMessage));
		List<String> titles = new ArrayList<String>();
		// Both lists are sorted because only the set of the first three groups is checked, not the
		// order in which they are shown.
		for (int i = 0; i < 3; i++) {
			titles.add(groups.getJSONObject(i).getString("title"));
		}
		List<String> shown = texts(header, R.id.text);
		Collections.sort(titles);
		Collections.sort(shown);
		assertEquals(titles, shown);

		View row = row(list, position);
		assertEquals(mobile, text(row, R.id.txtAuthorName));
		assertEquals(group.getString("title"), text(row, R.id.txtGroupName));
		// A post made moments ago shows 刚刚 as its time.
		assertEquals("刚刚", text(row, R.id.txtPublishTime));
		CharSequence title = ((TextView) row.findViewById(R.id.txtTitle)).getText();
		assertEquals("[微笑]早安", title.toString());
		// The face code stays in the text but is drawn by exactly one ImageSpan.
		assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);
		assertEquals("今天天气好", text(row, R.id.txtDescript));
		assertEquals("0", text(row, R.id.txtGood));
		assertEquals("0", text(row, R.id.txtComment));

		// an image opens the pager at that image
		ViewGroup images = (ViewGroup) row.findViewById(R.id.containerTop);
		// Tapping the second image must open the pager with both images and the second one
		// selected.
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		Intent intent = started(activity);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		// The pager's ViewPager is the first child of the content view.
		ViewPager viewPager = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, viewPager.getAdapter().getCount());
		assertEquals(1, viewPager.getCurrentItem());

		// liking needs a login
		row.findViewById(R.id.txtGood).performClick();
		assertEquals("您尚未登录", toast());
		assertEquals(LoginOrRegisterActivity.class.getName(), started(activity).getComponent().getClassName());

		// The avatar opens the poster's panel; newUser's second value is the user id.
		row.findViewById(R.id.ivAvatar).performClick();
		intent = started(activity);
		assertEquals(UserPanelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(user[1], intent.getStringExtra("userid"));

		tap(list, position);
		intent = started(activity);
		assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(postId, intent.getStringExtra("id"));

		// pulling down loads the row again: the same three, once each
		long loads = ShadowLog.getLogsForTag("XU").stream().filter(l -> l.msg.startsWith("默认圈子数据")).count();
		pullToRefresh(list);
		waitUntil(() -> ShadowLog.getLogsForTag("XU").stream().filter(l -> l.msg.startsWith("默认圈子数据")).count() > loads);
		// Equal sorted lists prove the refresh shows the three groups once each, not added again
		// to the old cells.
		shown = texts(row(list, 1), R.id.text);
		Collections.sort(shown);
		assertEquals(titles, shown);

		// Cells keep server order: the first cell opens the first group's GroupDetail.
		List<View> cells = groupCells(header);
		cells.get(0).performClick();
		intent = started(activity);
		assertEquals(GroupDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(groups.getJSONObject(0).getString("groupid"), intent.getStringExtra("id"));

		// The 关注更多 cell's first child holds its label; tapping it switches the tab host to the 圈子
		// tab.
		assertEquals("关注更多", ((TextView) ((ViewGroup) cells.get(3)).getChildAt(0)).getText().toString());
		cells.get(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	/**
	 * Logged in, following and unfollowing on the 圈子 tab shows up on the server and in 首页's
	 * header.
	 */
	@Test
	public void groupTabFollowsAndUnfollowsAndHomeFollows() throws Exception {
		String[] user = logIn(newMobile(), PWD);
		final JSONArray groups = array("group/", null);
		final String first = groups.getJSONObject(0).getString("title");
		final String third = groups.getJSONObject(2).getString("title");
		// The third group is followed on the server before any screen loads, so 首页 starts by
		// showing only that group.
		call("POST", "me/group", user[0], new JSONObject().put("groupid", groups.getJSONObject(2).getString("groupid")).toString());

		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView home = tabList(activity, 1);
		waitUntil(() -> rows(home) > 0 && texts(row(home, 1), R.id.text).equals(Arrays.asList(third)));
		assertEquals("我关注的圈子", text(row(home, 1), R.id.txtTipMessage));

		final SwipeMenuListView list = tabList(activity, 2);
		// All groups fit on one page, so the footer already reports the end.
		waitUntil(() -> rows(list) == groups.length());
		assertEquals("没有更多了", footer(list));
		View row = row(list, 1);
		assertEquals(first, text(row, R.id.txtGroupName));
		assertEquals(groups.getJSONObject(0).getInt("subscribe_count") + "人关注", text(row, R.id.txtFollowNumber));
		assertEquals("帖子数" + groups.getJSONObject(0).getInt("post_count"), text(row, R.id.txtPostNumber));
		// The icon_follow background marks a group not yet followed.
		assertEquals(R.drawable.icon_follow, drawableOf(row.findViewById(R.id.btnFollow).getBackground()));

		View follow = row.findViewById(R.id.btnFollow);
		follow.performClick();
		// The button changes before the server answers; the toast and the server state are awaited
		// afterward.
		assertEquals(R.drawable.icon_follow_cancel, drawableOf(follow.getBackground()));
		waitUntil(() -> "已成功关注".equals(toast()));
		assertTrue(array("me/group", user[0]).toString().contains(first));
		// Compared as sets, since the order in which 首页 lists followed groups is not checked.
		waitUntil(() -> new HashSet<String>(texts(row(home, 1), R.id.text)).equals(new HashSet<String>(Arrays.asList(third, first))));

		// The row is fetched again because the first view was built before the follow.
		follow = row(list, 1).findViewById(R.id.btnFollow);
		follow.performClick();
		assertEquals(R.drawable.icon_follow, drawableOf(follow.getBackground()));
		waitUntil(() -> "已取消关注".equals(toast()));
		waitUntil(() -> texts(row(home, 1), R.id.text).equals(Arrays.asList(third)));
		// Row 3 is the third group, followed before the tab loaded, so this tap unfollows it and
		// leaves 首页 with none.
		row(list, 3).findViewById(R.id.btnFollow).performClick();
		waitUntil(() -> texts(row(home, 1), R.id.text).isEmpty());
		assertEquals("[]", array("me/group", user[0]).toString());

		tap(list, 1);
		Intent intent = started(activity);
		assertEquals(GroupDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(groups.getJSONObject(0).getString("groupid"), intent.getStringExtra("id"));
		assertEquals(first, intent.getStringExtra("name"));
	}


	/**
	 * GroupDetail pages its posts six at a time, reads the follow state from the server, and likes
	 * and opens posts.
	 */
	@Test
	public void groupDetailShowsItsPostsAndFollows() throws Exception {
		final String[] user = logIn(newMobile(), PWD);
		final String groupId = group(3).getString("groupid");
		// count is at least 7, so the group has more than one page of 6; for example, 2 existing
		// posts give a count of 7 and 5 new posts, each with one image.
		final int count = Math.max(6, array("group/" + groupId + "/post", null).length()) + 1;
		for (int i = array("group/" + groupId + "/post", null).length(); i < count; i++) {
			publish(user[0], groupId, "帖子" + i, "圈子内容" + i, 1);
		}
		// Read after publishing, so the header's post count includes the new posts.
		JSONObject group = group(3);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView groups = tabList(activity, 2);
		// The test expects four groups; tapping position 4 opens the fourth, index 3.
		waitUntil(() -> rows(groups) == 4);
		// followed elsewhere after the tab listed it: the detail asks the server
		call("POST", "me/group", user[0], new JSONObject().put("groupid", groupId).toString());
		tap(groups, 4);
		GroupDetail detail = Robolectric.buildActivity(GroupDetail.class, started(activity)).setup().get();
		final SwipeMenuListView list = (SwipeMenuListView) detail.findViewById(R.id.listView);
		// One header row plus the first page of 6 posts.
		waitUntil(() -> rows(list) == 1 + 6);
		View header = row(list, 1);
		assertEquals(group.getString("title"), text(header, R.id.txtGroupName));
		assertEquals(group.getString("description"), text(header, R.id.txtDescript));
		assertEquals(group.getString("subscribe_count"), text(header, R.id.txtFollowNum));
		assertEquals(group.getString("post_count"), text(header, R.id.txtPostNum));
		// 取消 on the button means followed; it can only come from the server, since the tab had
		// listed the group as not followed.
		assertEquals("取消", text(header, R.id.btnFollow));

		header.findViewById(R.id.btnFollow).performClick();
		assertEquals("关注", text(header, R.id.btnFollow));
		waitUntil(() -> "已取消关注".equals(toast()));
		assertEquals(0, array("me/group", user[0]).length());
		// The header is fetched again after the toggle so the next click goes through a view with
		// current state.
		header = row(list, 1);
		header.findViewById(R.id.btnFollow).performClick();
		assertEquals("取消", text(header, R.id.btnFollow));
		waitUntil(() -> "已成功关注".equals(toast()));
		assertEquals(groupId, array("me/group", user[0]).getJSONObject(0).getString("groupid"));

		tapFooter(list);
		// The second page brings the list to at most 12 posts.
		waitUntil(() -> rows(list) == 1 + Math.min(count, 12));

		// Position 2 is the first post, right after the header.
		final PostOfGroupEntity post = (PostOfGroupEntity) list.getAdapter().getItem(2);
		assertEquals(post.getTitle(), text(row(list, 2), R.id.txtTitle));
		assertEquals(1, images(row(list, 2)));
		int likes = post.getAwesome_count();
		row(list, 2).findViewById(R.id.txtGood).performClick();
		// The count rises at once; the server flag is awaited afterward.
		assertEquals(likes + 1 + "", text(row(list, 2), R.id.txtGood));
		waitUntil(() -> new JSONObject(call("GET", "post/" + post.getPostid(), user[0], null)).getBoolean("awesome_already"));

		tap(list, 2);
		Intent intent = started(detail);
		assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(post.getPostid(), intent.getStringExtra("id"));

		// The title bar's right button opens PublishPostActivity for this group.
		detail.findViewById(R.id.include_view_btnRight).performClick();
		intent = started(detail);
		assertEquals(PublishPostActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(groupId, intent.getStringExtra("id"));
	}

	/**
	 * A post written with a face and a picked picture reaches the server and then shows in the
	 * group, on 首页 and in 我的发帖.
	 */
	@Test
	public void publishPostWithFacesAndImages() throws Exception {
		String[] user = logIn(newMobile(), PWD);
		final String groupId = group(2).getString("groupid");
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ActivityController<GroupDetail> group = openGroup(activity, 2);
		final SwipeMenuListView list = (SwipeMenuListView) group.get().findViewById(R.id.listView);
		waitUntil(() -> rows(list) > 0);
		group.get().findViewById(R.id.include_view_btnRight).performClick();
		PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, started(group.get())).setup().get();

		EditText title = (EditText) publish.findViewById(R.id.etTitle);
		EditText content = (EditText) publish.findViewById(R.id.etInputContent);
		title.requestFocus();
		title.setText("周末");
		content.requestFocus();
		content.setText("去爬山");
		// The counter counts only the content, so 去爬山 gives 3.
		assertEquals("3/140", text(publish, R.id.txtWordCount));
		GridView faces = (GridView) publish.findViewById(R.id.grid);
		// Face 0 appends [微笑] as one ImageSpan, and the counter adds its four characters: 3
		// becomes 7.
		faces.performItemClick(null, 0, 0);
		assertEquals("去爬山[微笑]", content.getText().toString());
		assertEquals(1, content.getText().getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals("7/140", text(publish, R.id.txtWordCount));

		// the emoji button toggles the emoji popup (which then opens over the soft keyboard)
		View emoji = publish.findViewById(R.id.btnEmoj);
		emoji.performClick();
		// After the click, the button shows icon_emoj and the content keeps focus.
		assertEquals(R.drawable.icon_emoj, drawableOf(emoji.getBackground()));
		assertTrue(content.hasFocus());

		// the add-image control starts the picker; it lists the device's pictures
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hill.jpg");
		// A 1600 x 1200 JPEG is written to the public Pictures folder so the picker lists it.
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		publish.findViewById(R.id.btnImage).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		// The picker is started for a result with request code 2.
		assertEquals(2, pick.requestCode);
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
		// In the picker's layout, child 0 is the list of picture paths and child 1 is the confirm
		// control.
		ViewGroup pickerView = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView choices = (ListView) pickerView.getChildAt(0);
		int index = -1;
		for (int i = 0; i < choices.getCount(); i++) {
			if (picture.getAbsolutePath().equals(choices.getItemAtPosition(i))) {
				index = i;
			}
		}
		choices.performItemClick(null, index, index);
		pickerView.getChildAt(1).performClick();
		// The picker's result is handed back to PublishPostActivity by hand, so it receives the
		// result it would get on return from the picker.
		shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// One preview in the container stands for the chosen picture.
		assertEquals(1, ((ViewGroup) publish.findViewById(R.id.container)).getChildCount());

		publish.findViewById(R.id.include_view_btnRight).performClick();
		waitUntil(() -> "发帖成功".equals(toast()));
		// Success closes the publish screen.
		assertTrue(publish.isFinishing());
		JSONObject post = array("group/" + groupId + "/post?record-start=1&record-count=1", null).getJSONObject(0);
		final String postId = post.getString("postid");
		assertEquals("周末", post.getString("title"));
		assertEquals("去爬山[微笑]", post.getString("content"));
		assertEquals(1, post.getJSONArray("image_list").length());
		URL image = new URL(post.getJSONArray("image_list").getJSONObject(0).getString("big"));
		// The stored big image is 800 px wide, half the 1600 px source.
		assertEquals(800, ImageIO.read(image).getWidth());

		// it shows in the group, on 首页 and in 我的发帖
		group.pause().stop().restart().start().resume();
		// After the restart, the group list is expected to load again with the new post first, at
		// position 2.
		waitUntil(() -> rows(list) > 1 && postId.equals(((PostOfGroupEntity) list.getAdapter().getItem(2)).getPostid()));
		assertEquals(1, images(row(list, 2)));
		// A fresh MainTabActivity is used so 首页 loads after the post exists.
		SwipeMenuListView home = tabList(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 1);
		assertEquals(1, images(row(home, findPost(home, postId))));
		// Type 1 with these extras opens the list of the user's own posts, which should hold just
		// this one.
		Intent mine = new Intent(activity, PostOfPublishOrCollectActivity.class).putExtra("type", 1)
				.putExtra("title", "我的发帖").putExtra("num", "1");
		final SwipeMenuListView posts = (SwipeMenuListView) Robolectric.buildActivity(PostOfPublishOrCollectActivity.class, mine)
				.setup().get().findViewById(R.id.loaddataview);
		waitUntil(() -> rows(posts) == 1);
		assertEquals("周末", text(row(posts, 1), R.id.txtTitle));
		assertEquals(1, images(row(posts, 1)));
	}

	// ---- rules

	@Test
	public void followingAGroupTwiceIsRefused() throws Exception {
		String[] user = logIn(newMobile(), PWD);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView list = tabList(activity, 2);
		waitUntil(() -> rows(list) > 0);
		// followed meanwhile elsewhere
		call("POST", "me/group", user[0], new JSONObject().put("groupid", group(0).getString("groupid")).toString());
		row(list, 1).findViewById(R.id.btnFollow).performClick();
		waitUntil(() -> "该圈子已被关注".equals(toast()));
		assertEquals(1, array("me/group", user[0]).length());
	}

	@Test
	public void likeOnHomeTogglesOnTheServer() throws Exception {
		// Liking from 首页 toggles at once on screen and then on the server.
		String[] user = logIn(newMobile(), PWD);
		final String postId = publish(user[0], group(0).getString("groupid"), "点赞", "点赞内容", 0);
		final String token = user[0];
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		SwipeMenuListView list = tabList(activity, 1);
		int position = findPost(list, postId);

		row(list, position).findViewById(R.id.txtGood).performClick();
		TextView good = (TextView) row(list, position).findViewById(R.id.txtGood);
		assertEquals("1", good.getText().toString());
		// The like state shows in the left compound drawable as well as in the count.
		assertEquals(R.drawable.icon_good_selected_small, drawableOf(good.getCompoundDrawables()[0]));
		waitUntil(() -> new JSONObject(call("GET", "post/" + postId, token, null)).getBoolean("awesome_already"));

		// Clicking the same view again, now in the liked state, takes the like back.
		good.performClick();
		good = (TextView) row(list, position).findViewById(R.id.txtGood);
		assertEquals("0", good.getText().toString());
		assertEquals(R.drawable.icon_good, drawableOf(good.getCompoundDrawables()[0]));
		waitUntil(() -> !new JSONObject(call("GET", "post/" + postId, token, null)).getBoolean("awesome_already"));
	}

	@Test
	public void groupPostsEndWithAnEmptyPageAfterAFullOne() throws Exception {
		// Makes the total a positive multiple of 6: 0 gives add 6, 7 gives 5 for a total of 12,
		// and 12 gives 0.
		String[] user = newUser(newMobile(), PWD);
		String groupId = group(1).getString("groupid");
		int count = array("group/" + groupId + "/post", null).length();
		int add = count % 6 == 0 && count > 0 ? 0 : 6 - count % 6;
		for (int i = 0; i < add; i++) {
			publish(user[0], groupId, "", "整页" + i, 0);
		}
		final int total = count + add;
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView list = (SwipeMenuListView) openGroup(activity, 1).get().findViewById(R.id.listView);
		// After each full page the footer still offers more, and tapping it loads the next page;
		// after the last full page, the next request comes back empty.
		for (int page = 1; page <= total / 6; page++) {
			final int shown = 1 + 6 * page;
			waitUntil(() -> rows(list) == shown);
			// a full page does not tell whether it was the last
			assertEquals("加载更多", footer(list));
			tapFooter(list);
		}
		waitUntil(() -> "没有更多了".equals(footer(list)));
		// The row count includes the group header, hence 1 + total.
		assertEquals(1 + total, rows(list));
	}

	// ---- failed loads

	@Test
	public void boutiqueStopsARefreshThatFailsAndLetsGoOfItsReceiver() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		final SwipeMenuListView list = tabList(main.get(), 0);
		// settle lets the first load finish, so the failed pull starts from a loaded list.
		settle();
		pullToRefreshOffline(list);
		// The hint going back to 下拉刷新 shows the refresh ended after the failure.
		assertEquals("下拉刷新", refreshHint(list));
		String[] user = newUser(newMobile(), PWD);
		final String postId = publish(user[0], group(0).getString("groupid"), "", "再刷新", 0);
		call("POST", "me/collection/post", user[0], new JSONObject().put("postid", postId).toString());
		// A normal pull then works against the new server and shows the newly bookmarked post.
		pullToRefresh(list);
		waitUntil(() -> positionOf(list, postId) > 0);

		Intent good = new Intent("update_boutique_good");
		// A receiver for update_boutique_good is registered on the application while
		// MainTabActivity lives.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(good).size());
		main.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(good).size());
	}

	/**
	 * 圈子, the followed-groups list and a group's posts each survive failed loads.
	 */
	@Test
	public void groupListsShowARefreshThatFailsAndLoadThePageThatFailed() throws Exception {
		String[] user = logIn(newMobile(), PWD);
		call("POST", "me/group", user[0], new JSONObject().put("groupid", group(0).getString("groupid")).toString());
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final SwipeMenuListView groups = tabList(activity, 2);
		waitUntil(() -> rows(groups) == 4);
		// Type 0 opens the list of followed groups, which holds the one followed above.
		Intent mine = new Intent(activity, MyFollowGroupListActivity.class).putExtra("type", 0);
		final SwipeMenuListView followed = (SwipeMenuListView) Robolectric.buildActivity(MyFollowGroupListActivity.class, mine)
				.setup().get().findViewById(R.id.loaddataview);
		final SwipeMenuListView posts = (SwipeMenuListView) openGroup(activity, 1).get().findViewById(R.id.listView);
		waitUntil(() -> rows(followed) == 1 && rows(posts) > 0);
		final int shown = rows(posts);

		// the footer's next page fails, then is asked for again
		server.stop();
		// The footer's next-page request fails while the server is down.
		tapFooter(posts);
		settle();
		server = StandInServer.start(URI.create(Constants.HOST).getPort());
		String[] poster = newUser(newMobile(), PWD);
		// The new server holds none of this test's earlier posts, so 12 are published to fill more
		// pages of group 1.
		for (int i = 0; i < 12; i++) {
			publish(poster[0], group(1).getString("groupid"), "", "重试" + i, 0);
		}
		tapFooter(posts);
		// Exactly six more rows means the retry asked for the same next page, not one further on.
		waitUntil(() -> rows(posts) == shown + 6);

		// a refresh that fails empties the lists, on screen too
		pullToRefreshOffline(groups, followed, posts);
		for (SwipeMenuListView list : Arrays.asList(groups, followed, posts)) {
			// ListView.getCount keeps the count from its last data-change notice, so equality
			// shows each list's view was told about the emptied data.
			assertEquals(list.getAdapter().getCount(), list.getCount());
		}
	}

	/**
	 * Publishing is refused without a login, and then for content that is only whitespace.
	 */
	@Test
	public void publishingNeedsALoginAndContent() throws Exception {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GroupDetail detail = openGroup(activity, 0).get();
		detail.findViewById(R.id.include_view_btnRight).performClick();
		// GroupDetail refuses at its publish button when logged out.
		assertEquals("您尚未登录", toast());
		assertEquals(LoginOrRegisterActivity.class.getName(), started(detail).getComponent().getClassName());

		Intent intent = new Intent(detail, PublishPostActivity.class).putExtra("id", group(0).getString("groupid"));
		// Built directly with the group id, because GroupDetail would not open it while logged
		// out.
		PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.etInputContent)).setText("内容");
		publish.findViewById(R.id.include_view_btnRight).performClick();
		// PublishPostActivity checks the login again on send.
		assertEquals("请先登录或注册", toast());
		assertEquals(LoginOrRegisterActivity.class.getName(), started(publish).getComponent().getClassName());

		String[] user = logIn(newMobile(), PWD);
		((EditText) publish.findViewById(R.id.etTitle)).setText("只有标题");
		((EditText) publish.findViewById(R.id.etInputContent)).setText("  ");
		publish.findViewById(R.id.include_view_btnRight).performClick();
		// Whitespace-only content counts as empty even with a title; nothing reaches the server
		// and the screen stays open.
		assertEquals("内容不能为空", toast());
		assertEquals(0, array("me/post", user[0]).length());
		assertTrue(!publish.isFinishing());
	}
}
