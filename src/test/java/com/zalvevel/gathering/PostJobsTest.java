/*
 * Drives the post screens end to end under Robolectric against the server that AppTestBase starts.
 * Each test creates users, posts, comments and replies through direct HTTP calls, builds the
 * screens and taps views. It then checks both what the screen shows and what the server now holds.
 * A screen is reached either by building an activity with the intent a list row would send, or by
 * following the intent the previous screen started, so each step depends on the one before having
 * launched something. Asynchronous answers are awaited with waitUntil on the main looper, and rows
 * are read as laid out, which the tall screen qualifiers make room for.
 */
package com.zalvevel.gathering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vanniktech.emoji.EmojiPopup;
import com.zalvevel.gathering.adapter.ReplyListAdapter;
import com.zalvevel.gathering.entity.CommentEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.entity.replies;
import com.zalvevel.gathering.view.VerticalImageShowView;
import com.zalvevel.gathering.view.XSYAdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A post, its likes, collections, comments, replies and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostJobsTest extends AppTestBase {

	/**
	 * Every user the tests create gets this password; newUser hashes it the same way for signup
	 * and signin.
	 */
	private static final String PWD = "abc123";

	/**
	 * The image loader is a process-wide singleton, so the isInited check makes only the first
	 * test in the run initialise it and later tests reuse it.
	 */
	@Before
	public void startImageLoader() throws Exception {
		// as MainTabActivity does at the start, for screens built directly
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	// ---- jobs

	@Test
	public void postDetailShowsPostGroupCommentsRepliesAndProductCard() throws Exception {
		// The mobile is kept because the post's author name must show it.
		String mobile = newMobile();
		String[] me = logIn(mobile, PWD);
		String[] them = user();
		// The post carries one image and a product marker in its content; its author is me, so my
		// later comment counts as the landlord's floor.
		String postId = post(me[0], "相机包", "推荐这个##@@p1001@@##好用", 1);
		comment(them[0], postId, "第一");
		String mine = comment(me[0], postId, "楼主来了");
		// Three replies from the other user to my comment, one more than the comment row lists
		// before it is expanded.
		for (int i = 1; i <= 3; i++) {
			reply(them[0], mine, "回复" + i, null);
		}

		// from the start: 我 -> 我的发帖 -> the row
		MainTabActivity main = meTab(R.id.txtDetailsMyPost, "1");
		main.findViewById(R.id.layoutMyPost).performClick();
		PostOfPublishOrCollectActivity myPosts = follow(main, PostOfPublishOrCollectActivity.class);
		ListView posts = list(myPosts, R.id.loaddataview);
		// Three rows for one post: the header at 0, the post at 1 and the row after it.
		waitUntil(() -> posts.getCount() == 3);
		posts.performItemClick(row(posts, 1), 1, 1);
		PostDetailActivity detail = follow(myPosts, PostDetailActivity.class);
		ListView list = list(detail, R.id.commentListView);
		// Five rows: header, post head, the two comments and the end row; waiting for the title as
		// well ensures the head row has been filled in, not just created.
		waitUntil(() -> list.getCount() == 5 && "相机包".equals(text(row(list, 1), R.id.txtTitle)));

		View head = row(list, 1);
		assertEquals(mobile, text(head, R.id.txtAuthorName));
		assertEquals("刚刚", text(head, R.id.txtTime));
		assertEquals("0人点赞", text(head, R.id.txtPostInfo));
		assertEquals("2条评论", text(head, R.id.txtCommentNumber));
		// One child in the image view matches the single image the post was published with.
		assertEquals(1, ((ViewGroup) head.findViewById(R.id.imageShowView)).getChildCount());
		assertEquals("摄影", text(detail, R.id.txtGroupName));
		assertTrue(text(detail, R.id.txtGroupPostNumber).endsWith(" 热帖"));
		ViewGroup content = (ViewGroup) head.findViewById(R.id.txtContentView);
		// The content view splits the text at the marker: the words before it in a TextView at
		// index 0, the product card at index 1.
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("推荐这个"));
		XSYAdView card = (XSYAdView) content.getChildAt(1);
		// The card fills its title and price later than the row, so it is awaited on its own.
		waitUntil(() -> "入门相机双肩包".equals(text(card, R.id.txtAdTitle)));
		assertEquals("129.00", text(card, R.id.txtAdPrice));
		// Tapping the card's first child must start WebActivity with a URL built from the id in
		// the marker.
		card.getChildAt(0).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://shop.example/item/p1001", web.getStringExtra("url"));

		View first = row(list, 2), second = row(list, 3);
		// Floors count from 1 in comment order; txtLangLord shows only on the second comment, the
		// one written by the post's author.
		assertTrue(text(first, R.id.txtTime).startsWith("1楼"));
		assertEquals(View.GONE, first.findViewById(R.id.txtLangLord).getVisibility());
		assertTrue(text(second, R.id.txtTime).startsWith("2楼"));
		assertEquals(View.VISIBLE, second.findViewById(R.id.txtLangLord).getVisibility());
		ListView replies = list(second, R.id.listViewOfComment);
		// With three replies the row lists two and offers the rest: 3 - 2 = 1 gives the "展开剩余1条回复"
		// label, and tapping it raises the adapter count to all 3.
		assertEquals(2, replies.getAdapter().getCount());
		TextView more = (TextView) second.findViewById(R.id.txtOpenMore);
		assertEquals("展开剩余1条回复", more.getText().toString());
		more.performClick();
		assertEquals(3, replies.getAdapter().getCount());

		// The group screen receives the group's name and a post number without the " 热帖" suffix,
		// so the two compare equal once that suffix is appended.
		detail.findViewById(R.id.layoutGotoGroupDetail).performClick();
		// The group screen may not be started synchronously by the click, so its intent is awaited
		// before follow reads it.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		GroupDetail group = follow(detail, GroupDetail.class);
		assertEquals("摄影", group.getIntent().getStringExtra("name"));
		assertEquals(text(detail, R.id.txtGroupPostNumber), group.getIntent().getStringExtra("postNumber") + " 热帖");
	}

	@Test
	public void likeTogglesOnServerIconCountAndTheHomeRow() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String postId = post(user()[0], "点赞", "赞一下", 0);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView home = list(main, R.id.loaddataview);
		// homeRow pages the home list until the post appears, since posts from other tests on the
		// shared server may push it past the first page.
		int at = homeRow(home, postId);
		home.performItemClick(null, at, at);
		PostDetailActivity detail = follow(main, PostDetailActivity.class);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> "点赞".equals(text(row(list, 1), R.id.txtTitle)));

		// Two passes: the first tap likes (count 1, the filled icon), the second unlikes (count 0,
		// the empty icon); the count is copied to a final so the lambdas can use it.
		for (int liked = 1; liked >= 0; liked--) {
			final int count = liked;
			row(list, 1).findViewById(R.id.txtPostInfo).performClick();
			waitUntil(() -> (count + "人点赞").equals(text(row(list, 1), R.id.txtPostInfo)));
			// Index 1 of getCompoundDrawables is the top drawable; drawable() turns it into the
			// resource id it was created from.
			assertEquals(count == 1 ? R.drawable.icon_post_detail_good_aleady : R.drawable.icon_post_detail_good_no,
					drawable(((TextView) row(list, 1).findViewById(R.id.txtPostInfo)).getCompoundDrawables()[1]));
			assertEquals(count == 1, serverPost(me[0], postId).getBoolean("awesome_already"));
			// shown() rebuilds the home row from the adapter, so the check works whether or not
			// that row is still laid out.
			waitUntil(() -> (count + "").equals(text(shown(home, at), R.id.txtGood)));
		}
	}

	@Test
	public void collectSwitchesIconAndMyCollectionList() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String postId = post(user()[0], "收藏我", "好帖", 0);
		PostDetailActivity detail = openPost(postId);
		TextView star = (TextView) detail.findViewById(R.id.include_view_btnRight);
		// Index 2 of the compound drawables is the right one, where the star icon sits.
		assertEquals(R.drawable.icon_collect_mormal, drawable(star.getCompoundDrawables()[2]));

		star.performClick();
		// The toast confirms the server answered before the icon and the collection list are
		// checked.
		waitUntil(() -> "收藏成功".equals(toast()));
		assertEquals(R.drawable.icon_collect_press, drawable(star.getCompoundDrawables()[2]));
		// openFromMe starts again from MainTabActivity and waits for a collection count of "1"
		// before opening the list, whose three rows are the header, the post and the end row.
		PostOfPublishOrCollectActivity collected = openFromMe(R.id.layoutMyCollect, R.id.txtDetailsMyColloect, "1");
		ListView list = list(collected, R.id.loaddataview);
		waitUntil(() -> list.getCount() == 3);
		assertEquals("收藏我", text(row(list, 1), R.id.txtTitle));

		star.performClick();
		waitUntil(() -> "成功取消收藏".equals(toast()));
		assertEquals(R.drawable.icon_collect_mormal, drawable(star.getCompoundDrawables()[2]));
		// With nothing collected, the list screen shows its empty layout and the server's
		// collection list is an empty JSON array.
		PostOfPublishOrCollectActivity none = openFromMe(R.id.layoutMyCollect, R.id.txtDetailsMyColloect, "0");
		assertEquals(View.VISIBLE, none.findViewById(R.id.layoutNodata).getVisibility());
		assertEquals("你还没有收藏过帖子", text(none, R.id.txtTip));
		assertEquals("[]", call("GET", "me/collection/post", me[0], null));
	}

	@Test
	public void commentWithEmojiGetsTheNextFloor() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String postId = post(me[0], "评论我", "来评论", 0);
		// Another user's comment takes floor 1, so the one written through the screen must get
		// floor 2.
		comment(user()[0], postId, "沙发");
		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> list.getCount() == 4);

		// Submitting an empty box only shows a toast and sends nothing.
		detail.findViewById(R.id.btnSubmitComment).performClick();
		assertEquals("还未输入内容", toast());
		commentBox(detail).setText("板凳");
		// With the cursor after both characters, the emoji goes to the end, giving "板凳" followed
		// by it.
		commentBox(detail).setSelection(2);
		String emoji = pickEmoji(detail);
		assertEquals("板凳" + emoji, commentBox(detail).getText().toString());
		detail.findViewById(R.id.btnSubmitComment).performClick();
		// Five rows after the new comment: header, post, two comments and the end row, with the
		// new comment at row 3.
		waitUntil(() -> "评论成功".equals(toast()) && list.getCount() == 5);
		View added = row(list, 3);
		assertTrue(text(added, R.id.txtTime).startsWith("2楼"));
		assertTrue(((TextView) ((ViewGroup) added.findViewById(R.id.txtCommentContent)).getChildAt(0)).getText()
				.toString().startsWith("板凳" + emoji));
		// The head row's comment count rises to 2 as well.
		assertEquals("2条评论", text(row(list, 1), R.id.txtCommentNumber));
	}

	@Test
	public void commentWhenLoggedOutOpensTheLoginScreen() throws Exception {
		// There is no logIn here, so the base class's reset leaves the app logged out: submitting
		// must open the login screen, and the server must hold no comment.
		String postId = post(user()[0], "没登录", "看看", 0);
		PostDetailActivity detail = openPost(postId);
		commentBox(detail).setText("想评论");
		detail.findViewById(R.id.btnSubmitComment).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginOrRegisterActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("[]", call("GET", "post/" + postId + "/comment", null, null));
	}

	@Test
	public void replyToACommentThenToAReplierInReplyActivity() throws Exception {
		String mobile = newMobile();
		String[] me = logIn(mobile, PWD);
		// The friend's mobile is kept because the reply hint names a replier by mobile.
		String friend = newMobile();
		String[] b = user(), c = newUser(friend, PWD);
		String postId = post(b[0], "回复我", "楼层", 0);
		// The comment gets two replies, b's and then c's, so c's is the second row of the reply
		// list.
		String commentId = comment(b[0], postId, "一楼评论");
		reply(b[0], commentId, "先说", null);
		reply(c[0], commentId, "后说", null);
		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> list.getCount() == 4);

		// The comment's own reply icon aims at the comment itself, named in the hint by floor, and
		// the reply is sent with no recipient.
		row(list, 2).findViewById(R.id.ivComment).performClick();
		assertEquals("回复1楼:", commentBox(detail).getHint().toString());
		commentBox(detail).setText("我也说");
		detail.findViewById(R.id.btnSubmitComment).performClick();
		// After the third reply the row lists two and shows the more label, which is tapped to
		// list all three; my reply is the third, at index 2.
		waitUntil(() -> "回复成功".equals(toast()) && row(list, 2).findViewById(R.id.txtOpenMore).isShown());
		row(list, 2).findViewById(R.id.txtOpenMore).performClick();
		// A reply with no recipient reads "<mobile>:<text>".
		assertEquals(mobile + ":我也说", replyTexts(row(list, 2)).get(2));
		assertTrue(serverReplies(commentId).getJSONObject(2).isNull("recipient"));

		ListView sub = list(row(list, 2), R.id.listViewOfComment);
		// Tapping c's reply (child 1) opens ReplyActivity aimed at c: the hint names c's mobile,
		// and the sent reply carries c's id as recipientid.
		sub.performItemClick(sub.getChildAt(1), 1, 1);
		ReplyActivity replyScreen = follow(detail, ReplyActivity.class);
		assertEquals("回复" + friend + ":", replyScreen.etCommentText.getHint().toString());
		replyScreen.etCommentText.setText("问你");
		replyScreen.findViewById(R.id.btnSubmitComment).performClick();
		ListView thread = list(replyScreen, R.id.commentListView);
		waitUntil(() -> "回复成功".equals(toast()) && replyTexts(row(thread, 1)).size() == 4);
		// With a recipient the text reads "<mobile>回复<recipient mobile>:<text>"; here it is the
		// fourth reply.
		assertEquals(mobile + "回复" + friend + ":问你", replyTexts(row(thread, 1)).get(3));
		assertEquals(c[1], serverReplies(commentId).getJSONObject(3).getJSONObject("recipient").getString("recipientid"));
	}

	@Test
	public void deleteMyPostAndMyReplyFromReplyActivity() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String postId = post(me[0], "删我", "要删", 0);
		String commentId = comment(me[0], postId, "评论");
		reply(me[0], commentId, "我的回复", null);

		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> list.getCount() == 4);
		ListView sub = list(row(list, 2), R.id.listViewOfComment);
		// Tapping my own reply opens ReplyActivity for the comment, where a second reply is sent
		// so that the thread holds two.
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		ReplyActivity replyScreen = follow(detail, ReplyActivity.class);
		ListView thread = list(replyScreen, R.id.commentListView);
		replyScreen.etCommentText.setText("再说");
		replyScreen.findViewById(R.id.btnSubmitComment).performClick();
		waitUntil(() -> replyTexts(row(thread, 1)).size() == 2);
		View delete = list(row(thread, 1), R.id.listViewOfComment).getChildAt(0).findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitUntil(() -> "删除成功".equals(toast()) && replyTexts(row(thread, 1)).size() == 1);
		assertTrue(replyTexts(row(thread, 1)).get(0).endsWith(":再说"));
		assertEquals(1, serverReplies(commentId).length());
		// Deleting a reply must not close ReplyActivity.
		assertTrue(!replyScreen.isFinishing());

		View deletePost = row(list, 1).findViewById(R.id.txtDeletePost);
		assertEquals(View.VISIBLE, deletePost.getVisibility());
		// Deleting the reply already left a "删除成功" toast; resetting makes the toast checked after
		// deleting the post come from that deletion.
		ShadowToast.reset();
		deletePost.performClick();
		// Deleting the post finishes the detail screen, and both the server's me/post list and the
		// 我 tab's post count drop to nothing.
		waitUntil(() -> detail.isFinishing());
		assertEquals("删除成功", toast());
		assertEquals("[]", call("GET", "me/post", me[0], null));
		PostOfPublishOrCollectActivity myPosts = openFromMe(R.id.layoutMyPost, R.id.txtDetailsMyPost, "0");
		assertEquals(View.VISIBLE, myPosts.findViewById(R.id.layoutNodata).getVisibility());
	}

	@Test
	public void myPostsPageByPageLikeFromTheListAndOpen() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		// Eleven posts make the list show 12 rows at first (header, 10 posts, end row); tapping
		// the end row at 11 loads the rest, giving 13 rows with 帖1 at 11 and the "没有更多了" row at
		// 12.
		for (int i = 1; i <= 11; i++) {
			post(me[0], "帖" + i, "内容" + i, 0);
		}
		PostOfPublishOrCollectActivity mine = openFromMe(R.id.layoutMyPost, R.id.txtDetailsMyPost, "11");
		ListView list = list(mine, R.id.loaddataview);
		waitUntil(() -> list.getCount() == 12);
		// Newest first, so 帖11, the last one published, is at row 1.
		assertEquals("帖11", text(row(list, 1), R.id.txtTitle));
		assertEquals("刚刚", text(row(list, 1), R.id.txtPublishTime));
		list.performItemClick(row(list, 11), 11, 11);
		waitUntil(() -> list.getCount() == 13);
		assertEquals("帖1", text(row(list, 11), R.id.txtTitle));
		assertEquals("没有更多了", ((TextView) shown(list, 12)).getText().toString());

		TextView good = (TextView) row(list, 2).findViewById(R.id.txtGood);
		// The like is given from the list itself, on row 2, which holds the second newest post.
		good.performClick();
		waitUntil(() -> "1".equals(text(row(list, 2), R.id.txtGood)));
		// record-start=2 with record-count=1 fetches the second newest post's id, in the same way
		// post() reads the newest one with record-start=1.
		String secondId = new JSONArray(call("GET", "me/post?record-start=2&record-count=1", me[0], null))
				.getJSONObject(0).getString("postid");
		waitUntil(() -> serverPost(me[0], secondId).getBoolean("awesome_already"));

		// Opening that row sends its id and the updated like count of 1 in the intent.
		list.performItemClick(row(list, 2), 2, 2);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(secondId, open.getStringExtra("id"));
		assertEquals(1, open.getIntExtra("good", -1));
	}

	@Test
	public void anotherUsersPostsFromTheirPanel() throws Exception {
		logIn(newMobile(), PWD);
		String[] them = user();
		String postId = post(them[0], "他的帖", "他写的", 0);
		post(them[0], "他的第二帖", "又写", 0);
		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> "他的帖".equals(text(row(list, 1), R.id.txtTitle)));
		// Tapping the author's avatar opens their panel, which counts their two posts; their list
		// then has 4 rows, newest first.
		row(list, 1).findViewById(R.id.ivAvatar).performClick();
		UserPanelActivity panel = follow(detail, UserPanelActivity.class);
		waitUntil(() -> "2".equals(text(panel, R.id.txtDetailsMyPost)));
		panel.findViewById(R.id.layoutMyPost).performClick();
		PostOfPublishOrCollectActivity theirs = follow(panel, PostOfPublishOrCollectActivity.class);
		ListView posts = list(theirs, R.id.loaddataview);
		waitUntil(() -> posts.getCount() == 4);
		assertEquals("他的第二帖", text(row(posts, 1), R.id.txtTitle));
		assertEquals("他的帖", text(row(posts, 2), R.id.txtTitle));
	}

	@Test
	public void messagesShowOnTheMeTabListDeleteAndOpen() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String other = newMobile();
		String[] them = newUser(other, PWD);
		String postId = post(me[0], "我的帖子", "正文", 0);
		comment(them[0], postId, "评论你");
		String mine = comment(me[0], postId, "我的评论");
		// The other user comments on my post and replies to my comment, which gives me two
		// messages.
		reply(them[0], mine, "回复你", null);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The 我 tab's icon switches to the message variant once unread messages are known, so the
		// test waits for that before opening the tab.
		waitUntil(() -> drawable(((ImageView) tab(main, "我").findViewById(R.id.imageview)).getDrawable())
				== R.drawable.tab_me_message);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The message count on the 我 tab should read 2.
		waitUntil(() -> "2".equals(text(main, R.id.txtDetailsMyMessage)));
		main.findViewById(R.id.layoutMessage).performClick();
		MessageListActivity messages = follow(main, MessageListActivity.class);
		ListView list = list(messages, R.id.loaddataview);
		// Four rows: header, the reply message, the comment message and the end row, newest first.
		waitUntil(() -> list.getCount() == 4);

		View reply = row(list, 1), comment = row(list, 2);
		assertEquals(other, text(reply, R.id.txtName));
		assertEquals("回复了我的评论:我的评论", text(reply, R.id.txtCommentOrReplyFromTag));
		assertTrue(adText(reply.findViewById(R.id.txtCommentOrReply)).startsWith("回复你"));
		assertEquals("摄影", text(reply, R.id.txtTag));
		assertEquals("回复了我的帖子:我的帖子", text(comment, R.id.txtCommentOrReplyFromTag));
		assertTrue(adText(comment.findViewById(R.id.txtCommentOrReply)).startsWith("评论你"));

		// The delete button removes the message on the server too, which leaves one.
		reply.findViewById(R.id.ibtnDelete).performClick();
		waitUntil(() -> "删除成功!".equals(toast()) && list.getCount() == 3);
		assertEquals(1, new JSONArray(call("GET", "message/all", me[0], null)).length());
		// Opening the remaining message starts the post it belongs to.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(postId, open.getStringExtra("id"));
		// a refresh that fails empties the list, on screen too
		PostsAndGroupsTest.pullToRefreshOffline((com.baoyz.swipemenulistview.SwipeMenuListView) list);
		// After the failed refresh, the ListView's own count must match its adapter's, which shows
		// the view has taken in the emptied list.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void noMessagesShowsTheEmptyScreen() throws Exception {
		logIn(newMobile(), PWD);
		// Only the post count is awaited; with no messages the message count stays hidden, and the
		// message screen shows its empty layout.
		MainTabActivity main = meTab(R.id.txtDetailsMyPost, "0");
		assertEquals(View.GONE, main.findViewById(R.id.txtDetailsMyMessage).getVisibility());
		main.findViewById(R.id.layoutMessage).performClick();
		MessageListActivity messages = follow(main, MessageListActivity.class);
		assertEquals("没有更多消息", text(messages, R.id.txtTip));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.layoutNodata).getVisibility());
	}

	// ---- rules

	@Test
	public void floorsComeFromTheServerAndStayInOrderWhenTheScreenComesBack() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String[] them = user();
		String postId = post(me[0], "楼层", "数楼", 0);
		// Comments one and three are written by me, the author, and two and four by another user,
		// so the landlord marks must alternate.
		comment(me[0], postId, "一");
		comment(them[0], postId, "二");
		// The controller is kept so that the screen can later be taken through a stop and a
		// restart.
		org.robolectric.android.controller.ActivityController<PostDetailActivity> screen = Robolectric
				.buildActivity(PostDetailActivity.class, rowIntent(postId)).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.commentListView);
		waitUntil(() -> list.getCount() == 5);
		commentBox(screen.get()).setText("三");
		screen.get().findViewById(R.id.btnSubmitComment).performClick();
		waitUntil(() -> list.getCount() == 6);
		// Comment four is added on the server while the screen is open; it can appear only after a
		// reload.
		comment(them[0], postId, "四");
		// The pause, stop, restart, start and resume cycle triggers the reload; the count of 7
		// (header, post, four comments, end row) shows that it happened.
		screen.pause().stop().restart().start().resume();
		waitUntil(() -> list.getCount() == 7);
		List<String> floors = new ArrayList<String>();
		List<Integer> landlord = new ArrayList<Integer>();
		// Rows 2 to 5 hold floors 1 to 4, and the floor is the first space-separated word of the
		// time text.
		for (int i = 2; i <= 5; i++) {
			floors.add(text(row(list, i), R.id.txtTime).split(" ")[0]);
			landlord.add(row(list, i).findViewById(R.id.txtLangLord).getVisibility());
		}
		assertEquals(java.util.Arrays.asList("1楼", "2楼", "3楼", "4楼"), floors);
		assertEquals(java.util.Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), landlord);
	}

	@Test
	public void replyRecipientIsThePickedReplierThenTheCommentItself() throws Exception {
		String mobile = newMobile();
		String[] me = logIn(mobile, PWD);
		String bMobile = newMobile(), cMobile = newMobile();
		String[] b = newUser(bMobile, PWD), c = newUser(cMobile, PWD);
		String postId = post(b[0], "谁收到", "回复对象", 0);
		String commentId = comment(b[0], postId, "评论");
		reply(b[0], commentId, "b说", null);
		reply(c[0], commentId, "c说", null);
		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> list.getCount() == 4);
		ListView sub = list(row(list, 2), R.id.listViewOfComment);
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		ReplyActivity screen = follow(detail, ReplyActivity.class);
		ListView thread = list(screen, R.id.commentListView);

		// Expected recipient for each send: the first goes to b, picked by opening b's reply; the
		// second has no new pick and must not reuse b; the third follows a tap on the comment
		// icon; the fourth picks c's reply.
		String[] expected = { b[1], null, null, c[1] };
		for (int i = 0; i < expected.length; i++) {
			if (i == 2) {
				row(thread, 1).findViewById(R.id.ivComment).performClick();
				assertEquals("回复1楼:", screen.etCommentText.getHint().toString());
			} else if (i == 3) {
				ListView inner = list(row(thread, 1), R.id.listViewOfComment);
				inner.performItemClick(inner.getChildAt(1), 1, 1);
				assertEquals("回复" + cMobile + ":", screen.etCommentText.getHint().toString());
			}
			screen.etCommentText.setText("第" + i);
			screen.findViewById(R.id.btnSubmitComment).performClick();
			// The thread starts with two replies and each send adds one, so after send i it holds
			// 3 + i, with the new reply at index n - 1; for example, i = 0 gives 3 replies with
			// the new one at index 2.
			final int n = 3 + i;
			waitUntil(() -> replyTexts(row(thread, 1)).size() == n);
			JSONObject sent = serverReplies(commentId).getJSONObject(n - 1);
			assertEquals(expected[i] == null, sent.isNull("recipient"));
			if (expected[i] != null) {
				assertEquals(expected[i], sent.getJSONObject("recipient").getString("recipientid"));
			}
		}
		// Indexes 2 and 3 hold the first send, with b as recipient, and the second, with none.
		assertEquals(mobile + "回复" + bMobile + ":第0", replyTexts(row(thread, 1)).get(2));
		assertEquals(mobile + ":第1", replyTexts(row(thread, 1)).get(3));
	}

	@Test
	public void deletingAReplyKeepsThePostOpen() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String[] them = user();
		String postId = post(them[0], "留着", "不关", 0);
		String commentId = comment(them[0], postId, "评论");
		reply(them[0], commentId, "别人的", null);
		reply(me[0], commentId, "我的", null);
		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> list.getCount() == 4);
		// The post belongs to another user, so its delete is hidden; of the two replies, only mine
		// at index 1 has a visible delete button.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.txtDeletePost).getVisibility());
		ListView sub = list(row(list, 2), R.id.listViewOfComment);
		assertEquals(View.GONE, sub.getChildAt(0).findViewById(R.id.btnDelete).getVisibility());
		sub.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		waitUntil(() -> "删除成功".equals(toast()) && sub.getAdapter().getCount() == 1);
		// settle lets any further callbacks run, so the check that the detail screen stays open is
		// not made too early.
		settle();
		assertTrue(!detail.isFinishing());
		assertEquals(1, serverReplies(commentId).length());
	}

	@Test
	public void replyMessagesOpenTheirOwnPosts() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String[] them = user();
		String first = post(them[0], "第一帖", "一", 0), second = post(them[0], "第二帖", "二", 0);
		String myComment = comment(me[0], first, "我评的");
		reply(them[0], myComment, "回你评论", null);
		String theirComment = comment(them[0], second, "他评的");
		reply(me[0], theirComment, "我插话", null);
		// This reply names me as recipient; together with the reply to my comment, that makes two
		// reply messages on different posts.
		reply(them[0], theirComment, "回你回复", me[1]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class);
		// The screen is built directly with a message extra of 2, and the test expects it to list
		// both reply messages.
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class,
				intent.putExtra("message", 2)).setup().get();
		ListView list = list(messages, R.id.loaddataview);
		waitUntil(() -> list.getCount() == 4);
		assertEquals("回复了我的评论:他评的", text(row(list, 1), R.id.txtCommentOrReplyFromTag));
		assertEquals("回复了我的评论:我评的", text(row(list, 2), R.id.txtCommentOrReplyFromTag));
		// Newest first: row 1 is the reply on the second post and row 2 the one on the first, and
		// each must open its own post.
		String[] posts = { second, first };
		for (int i = 1; i <= 2; i++) {
			list.performItemClick(row(list, i), i, i);
			assertEquals(posts[i - 1], shadowOf(messages).getNextStartedActivity().getStringExtra("id"));
		}
	}

	@Test
	public void postAndReplyTextsKeepWordsImagesAndMarkers() throws Exception {
		logIn(newMobile(), PWD);
		String bMobile = newMobile();
		String[] b = newUser(bMobile, PWD);
		// The content mixes words, an image URL and marker characters; the test expects the URL to
		// become a single ImageSpan and "好@@##坏" to stay as plain text.
		String postId = post(b[0], "图文", "看图 http://img.example.com/a.jpg 好@@##坏##@@p1001@@##", 0);
		String commentId = comment(b[0], postId, "评论");
		// The reply mixes words with a link-like text; the shown reply must keep them, prefixed by
		// the author's mobile.
		reply(b[0], commentId, "income上涨 详见 shop.com/a.html", null);
		PostDetailActivity detail = openPost(postId);
		ListView list = list(detail, R.id.commentListView);
		waitUntil(() -> list.getCount() == 4 && "图文".equals(text(row(list, 1), R.id.txtTitle)));

		TextView content = (TextView) ((ViewGroup) row(list, 1).findViewById(R.id.txtContentView)).getChildAt(0);
		Spanned shown = (Spanned) content.getText();
		ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals("http://img.example.com/a.jpg", images[0].getSource());
		assertTrue(shown.toString().contains("好@@##坏"));
		String reply = replyTexts(row(list, 2)).get(0);
		assertTrue(reply, reply.startsWith(bMobile + ":income上涨 详见"));
		assertTrue(reply, reply.trim().endsWith("/a.html"));
	}

	@Test
	public void groupDetailGetsTheGroupsFollowFlagNotTheLike() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String postId = post(user()[0], "赞与关注", "两回事", 0);
		// The group id comes from the server's post record and is used later to follow the group.
		String groupId = serverPost(me[0], postId).getJSONObject("belong_group").getString("groupid");
		call("POST", "post/" + postId + "/awesome", me[0], "{}");
		for (int follows = 0; follows <= 1; follows++) {
			if (follows == 1) {
				call("POST", "post/" + postId + "/awesome", me[0], "{}");
				call("POST", "me/group", me[0], new JSONObject().put("groupid", groupId).toString());
			}
			PostDetailActivity detail = openPost(postId);
			ListView list = list(detail, R.id.commentListView);
			waitUntil(() -> "赞与关注".equals(text(row(list, 1), R.id.txtTitle)));
			detail.findViewById(R.id.layoutGotoGroupDetail).performClick();
			waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
			// The default passed to getBooleanExtra is the opposite of the expected value, so a
			// missing extra fails the check in both passes.
			assertEquals(follows == 1, shadowOf(detail).getNextStartedActivity().getBooleanExtra("isFollow", follows == 0));
		}
	}

	@Test
	public void aReloadedCommentRowShowsOnlyTheRepliesItStillHas() throws Exception {
		String[] me = logIn(newMobile(), PWD);
		String postId = post(me[0], "少了回复", "重载", 0);
		String commentId = comment(me[0], postId, "有回复");
		reply(me[0], commentId, "在别处删掉", null);
		org.robolectric.android.controller.ActivityController<PostDetailActivity> screen = Robolectric
				.buildActivity(PostDetailActivity.class, rowIntent(postId)).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.commentListView);
		// Four rows, with one reply under the comment, before anything changes.
		waitUntil(() -> list.getCount() == 4 && replyTexts(row(list, 2)).size() == 1);

		String replyId = serverReplies(commentId).getJSONObject(0).getString("replyid");
		// The reply is deleted on the server and a new comment is added, so after the restart a
		// count of 5 shows the screen has reloaded.
		call("DELETE", "post/comment/" + commentId + "/reply/" + replyId, me[0], null);
		comment(user()[0], postId, "新评论");
		screen.pause().stop().restart().start().resume();
		waitUntil(() -> list.getCount() == 5);
		// The reloaded comment row must list no replies, not the one it showed before.
		assertEquals(0, replyTexts(row(list, 2)).size());
	}

	@Test
	public void aReplyWithNoReplierStillDraws() throws Exception {
		CommentEntity comment = new CommentEntity();
		// The reply is built with null for its last two arguments and drawn by ReplyListAdapter
		// with no screen; its text must still end with ":无名回复".
		comment.getReplies().add(new replies("1", "无名回复", "", System.currentTimeMillis(), null, null));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		ReplyListAdapter adapter = new ReplyListAdapter(RuntimeEnvironment.getApplication(), comment, "2", null, null);
		assertTrue(text(adapter.getView(0, null, parent), R.id.txtInfo).endsWith(":无名回复"));
	}

	@Test
	public void theImageViewShowsNewImagesOfAListOfTheSameSize() throws Exception {
		VerticalImageShowView images = new VerticalImageShowView(RuntimeEnvironment.getApplication(), null);
		// Setting two one-image lists in a row must make the single image view load the second URL
		// rather than keep the first.
		images.setData(new String[] { "http://127.0.0.1:9/first.jpg" });
		images.setData(new String[] { "http://127.0.0.1:9/second.jpg" });
		ImageView image = (ImageView) images.getChildAt(0).findViewById(R.id.image);
		String loading = ImageLoader.getInstance().getLoadingUriForView(image);
		assertTrue(loading, loading != null && loading.startsWith("http://127.0.0.1:9/second.jpg"));
	}

	@Test
	public void theFaceDeleteKeyDeletesTheFaceBeforeTheCursorOfTheBoxBeingEdited() throws Exception {
		PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublishPostActivity.class).putExtra("id", "1")).setup().get();
		EditText title = (EditText) publish.findViewById(R.id.etTitle);
		EditText content = (EditText) publish.findViewById(R.id.etInputContent);
		GridView faces = (GridView) publish.findViewById(R.id.grid);
		// The last cell of the face grid is the delete key.
		int delete = faces.getAdapter().getCount() - 1;
		title.requestFocus();
		// Focus ends on the content box, so the first face goes there.
		content.requestFocus();
		faces.performItemClick(null, 0, 0);
		assertEquals("[微笑]", content.getText().toString());

		// With the title focused, faces and the delete key act on the title at its cursor and
		// leave the content box alone.
		title.requestFocus();
		title.setText("标题");
		title.setSelection(2);
		faces.performItemClick(null, 1, 1);
		assertEquals("标题[大笑]", title.getText().toString());
		faces.performItemClick(null, delete, delete);
		assertEquals("标题", title.getText().toString());
		assertEquals("[微笑]", content.getText().toString());

		title.setText("[嘻嘻]尾");
		// The cursor at 4 sits right after "[嘻嘻]", so one delete removes all four characters of
		// the face and leaves "尾".
		title.setSelection(4);
		faces.performItemClick(null, delete, delete);
		assertEquals("尾", title.getText().toString());
	}

	// ---- helpers

	private static String[] user() throws Exception {
		// Each call makes a new user with a fresh mobile and the shared password, and returns
		// {token, userid}.
		return newUser(newMobile(), PWD);
	}

	private static ListView list(Object holder, int id) {
		// Takes either an activity or a row view, since lists are looked up both in screens and
		// inside list rows.
		return (ListView) (holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id));
	}

	/** Publishes a post in group 1 through the server, with some images; returns its id. */
	private static String post(String token, String title, String content, int images) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < images; i++) {
			// Each image is the same short base64 payload with a .png suffix.
			list.put(new JSONObject().put("file_suffix", ".png").put("img_base64", "/9j/4AAQSkZJRgABAQ=="));
		}
		call("POST", "group/1/post", token,
				new JSONObject().put("title", title).put("content", content).put("images", list).toString());
		// The new post is read back as the newest of the author's posts, at record-start=1.
		return new JSONArray(call("GET", "me/post?record-start=1&record-count=1", token, null)).getJSONObject(0)
				.getString("postid");
	}

	/** Comments on a post through the server; returns the comment's id. */
	private static String comment(String token, String postId, String text) throws Exception {
		call("POST", "post/" + postId + "/comment", token, new JSONObject().put("comment", text).toString());
		JSONArray all = new JSONArray(call("GET", "post/" + postId + "/comment", token, null));
		// The new comment is taken as the last of the post's comments, which relies on the server
		// listing them oldest first.
		return all.getJSONObject(all.length() - 1).getString("commentid");
	}

	private static void reply(String token, String commentId, String text, String recipientId) throws Exception {
		JSONObject body = new JSONObject().put("reply", text);
		// A null recipientId sends no recipient field, which the tests treat as a reply to the
		// comment itself.
		if (recipientId != null) {
			body.put("recipientid", recipientId);
		}
		call("POST", "post/comment/" + commentId + "/reply", token, body.toString());
	}

	private static JSONObject serverPost(String token, String postId) throws Exception {
		return new JSONObject(call("GET", "post/" + postId, token, null));
	}

	private static JSONArray serverReplies(String commentId) throws Exception {
		// The replies are read without a token, from the comment's own record.
		return new JSONObject(call("GET", "post/comment/" + commentId, null, null)).getJSONArray("replies");
	}

	/** The intent a post list row sends (GroupPostAdapert / HomeFragment: id, posterId, good, comment). */
	private static Intent rowIntent(String postId) throws Exception {
		// Read without a token, since the intent needs only the poster id and the like and comment
		// counts.
		JSONObject post = serverPost(null, postId);
		return new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("id", postId)
				.putExtra("posterId", post.getJSONObject("poster").getString("posterid"))
				.putExtra("good", post.getInt("awesome_count")).putExtra("comment", post.getInt("comment_count"));
	}

	private static PostDetailActivity openPost(String postId) throws Exception {
		return Robolectric.buildActivity(PostDetailActivity.class, rowIntent(postId)).setup().get();
	}

	/** From the start: the 我 tab, once that count shows. */
	private static MainTabActivity meTab(int count, String shown) throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Index 3 is the 我 tab; the count view given by id is awaited until it shows the expected
		// text.
		waitUntil(() -> shown.equals(text(main, count)));
		return main;
	}

	/** From the start: the 我 tab, then the row with that layout id. */
	private static PostOfPublishOrCollectActivity openFromMe(int layout, int count, String shown) throws Exception {
		MainTabActivity main = meTab(count, shown);
		main.findViewById(layout).performClick();
		return follow(main, PostOfPublishOrCollectActivity.class);
	}

	/** The home list's position of that post, loading further pages as the user would. */
	private static int homeRow(ListView home, String postId) throws Exception {
		// More than three rows means at least one page of posts has loaded.
		waitUntil(() -> home.getCount() > 3);
		while (true) {
			// Positions 0 and 1 and the last row are skipped; if the post is not found, tapping
			// the last row loads the next page, and the loop ends only when the post is found or
			// waitUntil throws at its time limit.
			for (int i = 2; i < home.getCount() - 1; i++) {
				if (postId.equals(((PostOfGroupEntity) home.getItemAtPosition(i)).getPostid())) {
					return i;
				}
			}
			int before = home.getCount();
			home.performItemClick(null, before - 1, before - 1);
			waitUntil(() -> home.getCount() > before);
		}
	}

	/** The indicator of a tab (Robolectric keeps them as the tab host's own children). */
	private static View tab(MainTabActivity main, String name) {
		ViewGroup host = (ViewGroup) main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < host.getChildCount(); i++) {
			// A tab is matched by the text of its textview child.
			if (name.equals(text(host.getChildAt(i), R.id.textview))) {
				return host.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + name);
	}

	private static EditText commentBox(Activity activity) {
		return (EditText) activity.findViewById(R.id.etCommentText);
	}

	/** Taps ivEmoji with the soft keyboard open (it never opens under Robolectric), then the popup's first emoji. */
	private static String pickEmoji(PostDetailActivity activity) throws Exception {
		// Marking the popup's keyboard as open makes the ivEmoji tap show the popup.
		Field open = EmojiPopup.class.getDeclaredField("isKeyboardOpen");
		open.setAccessible(true);
		open.set(activity.emojiPopup, true);
		activity.findViewById(R.id.ivEmoji).performClick();
		assertTrue(activity.emojiPopup.isShowing());
		Field window = EmojiPopup.class.getDeclaredField("popupWindow");
		window.setAccessible(true);
		View content = ((PopupWindow) window.get(activity.emojiPopup)).getContentView();
		// Idling lets the popup's grid create its cells before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = grid(content);
		assertNotNull("no emoji shown", grid);
		View first = grid.getChildAt(0);
		first.performClick();
		// The emoji's text is returned so the caller can check it was inserted into the comment
		// box.
		return ((TextView) first).getText().toString();
	}

	private static GridView grid(View view) {
		// Returns the first grid with at least one child, searched depth-first, or null.
		if (view instanceof GridView && ((GridView) view).getChildCount() > 0) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = grid(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the replies listed under a comment row. */
	private static List<String> replyTexts(View commentRow) {
		ListView sub = list(commentRow, R.id.listViewOfComment);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; sub.getAdapter() != null && i < sub.getAdapter().getCount(); i++) {
			// Each reply view is built fresh from the adapter, so it counts exactly what the
			// adapter lists, whether or not those rows are laid out; a missing adapter gives an
			// empty list.
			texts.add(text(sub.getAdapter().getView(i, null, sub), R.id.txtInfo));
		}
		return texts;
	}

	/** The text of an XSYTextViewWithAdView. */
	private static String adText(View view) {
		return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
	}

	private static int drawable(Drawable drawable) {
		// 0 stands for no drawable, otherwise the resource id the drawable was created from.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Builds the activity the given one started last, with the intent it sent. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list's row at that position (the header row is 0), as laid out on the screen. */
	private static View row(ListView list, int position) throws Exception {
		// Idling first lets pending layout run; getChildAt counts only rows on screen, hence the
		// offset by the first visible position.
		shadowOf(Looper.getMainLooper()).idle();
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not on screen", view);
		return view;
	}

	/** A row as the list's adapter shows it, on screen or not. */
	private static View shown(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// Null when no view with that id is under the root, so comparisons with an expected string
		// fail instead of throwing.
		return view == null ? null : view.getText().toString();
	}

	/** The text of the latest toast (ToastUtil's toasts carry it in their own view). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		return view != null && view.findViewById(R.id.txtTest) != null ? text(view, R.id.txtTest)
				: ShadowToast.getTextOfLatestToast();
	}
}
