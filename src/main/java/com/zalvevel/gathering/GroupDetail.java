/*
 * Shows one group's header and a paged list of its posts. onCreate reads the group fields from the
 * launching intent; each onStart resets paging, fetches the group detail to learn the follow
 * state, fills the adapter's first item, and only then loads the first page of posts. Pages are
 * appended into listForPost, and pull-to-refresh, load-more and a click on the last row move the
 * page counter. Like, follow and unfollow requests start from callbacks handed to the adapter, and
 * follow results become toasts through handler messages plus two broadcasts.
 */
package com.zalvevel.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.adapter.GroupPostAdapert;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.entity.GroupEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.fragment.HomeFragment;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ImageArrayView;
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetail extends BaseActivityWithSystemBarColor implements
		AdapterView.OnItemClickListener {

	XSYAppTitleBar appTitleBar;

	TextView txtTitle;

	String name;
	String id;
	String followNumber;
	String postNumber;
	String descript;
	String avatar;
	/**
	 * Starts from the intent, is forced true when valueable is false, and is then replaced by the
	 * server's subscribed flag once the detail request succeeds.
	 */
	boolean isFollow = false;
	String bgimage;

	SwipeMenuListView listView;
	/**
	 * Zero-based page number; loadPostList turns it into a one-based record offset.
	 */
	int page = 0;
	int pageSize = 6;
	GroupPostAdapert adapter;
	private boolean isLoadAll = false;

	/**
	 * Defaults to true when the extra is absent; when false, isFollow is set true before the
	 * server reply arrives.
	 */
	private boolean valueable = false;

	/**
	 * Handed to the adapter at construction; parsed posts are appended here before
	 * notifyDataSetChanged is called.
	 */
	List<PostOfGroupEntity> listForPost = new ArrayList<PostOfGroupEntity>();
	/**
	 * Used only to delay the refresh work by two seconds.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		followNumber = getIntent().getStringExtra("followNumber");
		postNumber = getIntent().getStringExtra("postNumber");
		descript = getIntent().getStringExtra("descript");
		avatar = getIntent().getStringExtra("avatar");
		isFollow = getIntent().getBooleanExtra("isFollow", false);
		bgimage = getIntent().getStringExtra("bgimage");
		valueable = getIntent().getBooleanExtra("valueable", true);

		if (!valueable) {
			isFollow = true;
		}

		// The adapter must exist before onStart runs, since onStart clears it and the detail
		// request later attaches it to the list view.
		adapter = new GroupPostAdapert(this, listForPost, updateGoodView);
		initView();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the activity becomes visible, paging and the adapter list are reset so the
		// first page is requested again instead of being appended after old posts.
		isLoadAll = false;
		page = 0;
		if (adapter != null) {
			adapter.cleanList();
		}
		// Post loading is chained inside this request's success callback, so posts are fetched
		// only after the header item is set; if the detail request fails, no posts load.
		loadGroupDetail(id);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private void loadGroupDetail(String groupId) {
		String token = ShareDataUtil.newInstance(this).getStringValue("token");
		// The token header is set on the shared client before each request.
		finalHttp.addHeader("X-SIMPLE-TOKEN", token);
		finalHttp
				.get(Constants.HOST + "group/" + groupId, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						Log.i("XU", "错误 = " + errorNo);

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("XU", "特别---圈子详情t = " + t.toString());

						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							// If the reply is not JSON or lacks subscribed, the exception is
							// printed and isFollow keeps its earlier value.
							isFollow = jsonObject.getBoolean("subscribed");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The header item combines the intent values with the refreshed follow
						// state, and the adapter is set on the list view again on every successful
						// detail load.
						adapter.setValueForFirstItem(id, name, followNumber,
								postNumber, descript, avatar, isFollow,
								bgimage);
						adapter.addCallBack(arrayItemClickCallBack);
						adapter.addFollowButtonCallBack(followButtonCallBack);
						listView.setAdapter(adapter);

						loadPostList();
					}

				});
	}

	private void loadPostList() {
		if (finalHttp != null && id != null) {

			AjaxParams params = new AjaxParams();

			// Offset example: page 2 with pageSize 6 gives record-start 2*6+1 = 13 and
			// record-count 6, so records 13 to 18.
			params.put("record-start", page * pageSize + 1 + "");
			params.put("record-count", pageSize + "");

			String token = ShareDataUtil.newInstance(this)
					.getStringValue("token");
			finalHttp.addHeader("X-SIMPLE-TOKEN", token);

			finalHttp.get(Constants.HOST + "group/" + id + "/post",params,new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissDialog();
					Log.i("XU", "error=" + errorNo);
					// 这一页没有加载到，下次再加载同一页
					page--;
					// Both indicators are stopped so the list does not stay in a loading state
					// after the error.
					listView.stopRefresh();
					listView.stopLoadMore();

				}

				@Override
				public void onStart() {
					super.onStart();
					showDialog(GroupDetail.this, "~正在加载帖子列表");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dismissDialog();
					// A null body or an empty JSON array means there are no more posts, so only
					// the footer text changes and nothing is appended.
					if (t == null || "[]".equals(t.toString())) {

						isLoadAll = true;
						listView.setListViewFooterTextViewText("没有更多了");

					} else {
						Log.i("XU", " 圈子下帖子数据=" + t.toString());
						try {
							JSONArray array = new JSONArray(t.toString());
							// A short page, for example 4 posts with pageSize 6, marks the end,
							// but its posts are still appended below.
							if (array.length() < pageSize) {
								isLoadAll = true;
								listView.setListViewFooterTextViewText("没有更多了");
							}
							
							for (int i = 0; i < array.length(); i++) {

								PostOfGroupEntity entity = new PostOfGroupEntity();

								JSONObject jsonObject = array.getJSONObject(i);

								// Any missing key throws JSONException and ends the loop: posts
								// already parsed in this page stay in listForPost, but
								// notifyDataSetChanged and the stop calls after the loop are
								// skipped.
								entity.setPostid(jsonObject.getString("postid"));
								entity.setTitle(jsonObject.getString("title"));
								entity.setContent(jsonObject.getString("content"));
								entity.setSend_time(jsonObject.getLong("send_time"));
								entity.setAwesome_count(jsonObject.getInt("awesome_count"));
								entity.setComment_count(jsonObject.getInt("comment_count"));
								entity.setAwesome_already(jsonObject.getBoolean("awesome_already"));
								entity.setCollected(jsonObject.getBoolean("collected"));

								JSONObject poster = jsonObject.getJSONObject("poster");
								entity.getPoster().setPosterid(poster.getString("posterid"));
								entity.getPoster().setNick_name(poster.getString("nick_name"));
								entity.getPoster().setAvatar(poster.getString("avatar"));
								
								JSONObject belongGroup = jsonObject.getJSONObject("belong_group");
								entity.getBelong_group().setGroupid(belongGroup.getString("groupid"));
								entity.getBelong_group().setTitle(belongGroup.getString("title"));
								
								// Each image becomes a GroupEntity with an empty first argument
								// plus the big and small URLs; arrayItemClickCallBack later reads
								// back the big ones.
								JSONArray image_list = jsonObject.getJSONArray("image_list");

								for (int j = 0; j < image_list.length(); j++) {
									JSONObject object = image_list.getJSONObject(j);
									entity.getImgUrls().add(new GroupEntity("", object.getString("big"), object.getString("small")));

								}
								
								listForPost.add(entity);

							}
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setRefreshTime("刚刚");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
	}

	private void initEvent() {
		appTitleBar.setRightButtonClickEvent(new XSYAppTitleBar.RightButtonCLickEvent() {

			@Override
			public void rightEvent() {
				String token = ShareDataUtil.newInstance(GroupDetail.this)
						.getStringValue("token");
				// Without a stored token, code 400 is passed to HandlerMessageCode and the publish
				// screen is not opened.
				if (token == null || "".equals(token)) {
					HandlerMessageCode.newInstance(GroupDetail.this)
							.handHttpCode(400);
					return;
				}
				// 发帖
				Intent intent = new Intent(GroupDetail.this,
						PublishPostActivity.class);
				intent.putExtra("id", id);
				ActivityUtil.goToNewActivityWithComplement(GroupDetail.this,
						intent);

			}
		});
	}

	private void initView() {
		appTitleBar = (XSYAppTitleBar) findViewById(R.id.apptitlebar);
		appTitleBar.setTitle("圈子详情");
		listView = (SwipeMenuListView) findViewById(R.id.listView);

		listView.setListViewFooterTextViewColor(this.getResources().getColor(
				R.color.black));
		listView.setListViewHeaderTextViewColor(this.getResources().getColor(
				R.color.black));
		listView.setListViewHeaderTimeTextViewColor(this.getResources()
				.getColor(R.color.gray));
		if (bgimage != null && !"null".equals(bgimage)&&!"".equals(bgimage.trim())) {
			
		}

		// Pull and load-more gestures go to RefreshListener; row clicks go to onItemClick.
		listView.setXListViewListener(new RefreshListener());
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Posts an empty JSON object to the post's awesome endpoint. The local count was already
	 * changed by updateGoodView, and on failure the code is only logged and passed to
	 * HandlerMessageCode, with no change to the local state.
	 */
	private void submitGood(String postId) {
		String token = ShareDataUtil.newInstance(this).getStringValue("token");
		JSONObject json = new JSONObject();
		XSYHttpPostJsonUtil
				.newInstance(this)
				.postTypeAsynchronous(
						Constants.HOST + "post/" + postId
								+ "/awesome", json.toString(), token,
						new XSYHttpPostJsonUtil.PostCallBack() {

							@Override
							public void onSuccess(String json) {
								Log.i("XU", "点赞成功 json=" + json);

							}

							@Override
							public void onFail(int code) {
								Log.i("XU", "点赞失败 code=" + code);
								HandlerMessageCode.newInstance(GroupDetail.this)
										.handHttpCode(code);

							}
						});

	}

	class RefreshListener implements SwipeMenuListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// The refresh work runs two seconds later: it clears the list, restarts at page 0 and
			// stops the indicators at once, before the new page's reply arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isLoadAll = false;
					page = 0;
					adapter.cleanList();
					adapter.notifyDataSetChanged();
					loadPostList();
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			// page is advanced before the request; the failure callback steps it back so the same
			// page is tried next time.
			page++;
			Log.i("XU", "onLoadMore page=" + page);
			loadPostList();

		}

	}

	HomeFragment.UpdateGoodView updateGoodView = new HomeFragment.UpdateGoodView() {

		@Override
		public void update(int type, int position, View v) {
			// For a valid user only, the like state is toggled locally: a post with count 5 not
			// yet liked becomes 6 and liked, and a liked one goes back down by one. The request is
			// sent and the list redrawn.
			if (HandlerMessageCode.newInstance(GroupDetail.this)
					.isValidUser()) {
				Animation animation = AnimationUtils.loadAnimation(GroupDetail.this,
						R.anim.alpha_scale);
				v.startAnimation(animation);

				// position indexes listForPost directly here, while onItemClick subtracts one from
				// the row position.
				PostOfGroupEntity entity = listForPost.get(position);
				if (entity.isAwesome_already()) {
					entity.setAwesome_count(entity.getAwesome_count() - 1);
					entity.setAwesome_already(false);
				}else {
					entity.setAwesome_count(entity.getAwesome_count() + 1);
					entity.setAwesome_already(true);
				}

				submitGood(entity
						.getPostid());
				adapter.notifyDataSetChanged();

			}

		}
	};

	List<PostOfGroupEntity> postList = new ArrayList<PostOfGroupEntity>();

	List<GroupEntity> headList = new ArrayList<GroupEntity>();

	/**
	 * Follow posts the group id as JSON; a non-null reply sends message 1, then broadcasts
	 * fresh_single with isFollow true and then fresh_all. Failure codes 400, 404 and 409 map to
	 * messages 2, 3 and 4; any other code gives no toast from this class.
	 */
	GroupPostAdapert.FollowButtonCallBack followButtonCallBack = new GroupPostAdapert.FollowButtonCallBack() {
		@Override
		public void followCallBack(int position, String id) {
			try {

				JSONObject json = new JSONObject();
				json.put("groupid", id);
				String token = ShareDataUtil.newInstance(GroupDetail.this)
						.getStringValue("token");
				XSYHttpPostJsonUtil.newInstance(GroupDetail.this)
						.postTypeAsynchronous(
								Constants.HOST + Constants.API_ACTION_FOLLOW,
								json.toString(), token,
								new XSYHttpPostJsonUtil.PostCallBack() {

									@Override
									public void onSuccess(String json) {
										
										if (json != null) {
											
											handler.sendEmptyMessage(1);
											
											Intent intentFreshAll = new Intent("fresh_all");
											
											Intent intent = new Intent("fresh_single");
											intent.putExtra("isFollow", true);
											GroupDetail.this.sendBroadcast(intent);
											
											GroupDetail.this.sendBroadcast(intentFreshAll);
										}

									}

									@Override
									public void onFail(int code) {
										Log.i("XU", "圈子详情失败了" + code);
										HandlerMessageCode.newInstance(
												GroupDetail.this).handHttpCode(
												code);
										switch (code) {

										case 400:
											handler.sendEmptyMessage(2);
											break;
										case 404:
											handler.sendEmptyMessage(3);
											break;
										case 409:
											handler.sendEmptyMessage(4);
											break;
										}

									}
								});
			} catch (Exception e) {
			}
		}

		@Override
		public void cancelFollowCallBack(int position, String id) {
			// Unfollow sends a DELETE with the group id appended to the endpoint; success sends
			// message 5 and the same two broadcasts with isFollow false, and failure sends message
			// 6.
			String token = ShareDataUtil.newInstance(GroupDetail.this)
					.getStringValue("token");
			finalHttp.addHeader("X-SIMPLE-TOKEN",
					token);
			finalHttp.delete(Constants.HOST + Constants.API_ACTION_CANCEL_FOLLOW + id,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							handler.sendEmptyMessage(6);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							handler.sendEmptyMessage(5);
							
							Intent intentFreshAll = new Intent("fresh_all");
							
							Intent intent = new Intent("fresh_single");
							intent.putExtra("isFollow", false);
							GroupDetail.this.sendBroadcast(intent);
							
							GroupDetail.this.sendBroadcast(intentFreshAll);
						}

					});
		}
	};

	/**
	 * Maps message numbers 1 to 6 from the follow and unfollow callbacks to toasts; any other
	 * number is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("XU", "已成功关注");
				Toast.makeText(GroupDetail.this, "已成功关注", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(GroupDetail.this, "缺少参数或参数无效",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(GroupDetail.this, "没有找到该圈子", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(GroupDetail.this, "该圈子已被关注", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(GroupDetail.this, "已取消关注", Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:
				Toast.makeText(GroupDetail.this, "取消关注失败", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}
	};

	ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack = new ImageArrayView.ImageArrayItemClickCallBack() {

		@Override
		public void callback(int position, List<GroupEntity> list) {
			// Collects the big-image URLs in list order, so the clicked position points to the
			// same image in the pager.
			String[] url = new String[list.size()];
			for (int j = 0; j < url.length; j++) {
				url[j] = list.get(j).getBigImage();
			}
			imageBrower(position, url);

		}
	};

	/**
	 * The pager receives the URL array and the starting index as extras.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * The last row loads the next page, and row 1 does nothing. Any other row opens that post
	 * through listForPost at position minus one, so row 3 opens listForPost[2], passing its id and
	 * its like and comment counts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 点击最后一项加载下一页
		if (position == parent.getAdapter().getCount() - 1) {
			page++;
			Log.i("XU", "onLoadMore page=" + page);
			loadPostList();
		} else if (position != 1) {
			Intent intent = new Intent(GroupDetail.this,
					PostDetailActivity.class);
			intent.putExtra("id", listForPost.get(position - 1).getPostid());
			intent.putExtra("good", listForPost.get(position - 1)
					.getAwesome_count());
			intent.putExtra("comment", listForPost.get(position - 1)
					.getComment_count());
			intent.putExtra("isShow", false);
			ActivityUtil.goToNewActivityWithComplement(GroupDetail.this,
					intent);

		}

	}

}
