package com.zalvevel.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.adapter.MessageListAdapter;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.MessageEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivityWithSystemBarColor implements AdapterView.OnItemClickListener {
	private SwipeMenuListView listView;
	private MessageListAdapter adapter;
	// listview 分页
	private int page = 0;
	private int pageSize = 12;
	private boolean isLoadAll = false;
	private List<MessageEntity> list = new ArrayList<MessageEntity>();
	private Handler mHandler = new Handler();
	private XSYAppTitleBar appTitleBar;
	private TextView txtTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int message = getIntent().getIntExtra("message", 0);
		// 没有消息的时候
		if (message == 0) {
			setContentView(R.layout.activity_post_of_publish_or_collect);
			appTitleBar = (XSYAppTitleBar) findViewById(R.id.apptitlebar);
			appTitleBar.setTitle("我的消息");
			txtTip = (TextView) findViewById(R.id.txtTip);
			txtTip.setText("没有更多消息");

		} else {

			setContentView(R.layout.activity_message_list);
			initView();
			initVaule();
			loadUnReadMessage();
		}

	}

	/**
	 * Description: Load the message list
	 */
	private void loadUnReadMessage() {
		if (!isLoadAll) {
			AjaxParams params = new AjaxParams();
			params.put("record-start", (page * pageSize + 1) + "");
			params.put("record-count", pageSize + "");
			finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(this).getStringValue("token"));

			finalHttp.get(Constants.HOST + Constants.API_GET_UNREAD_MESSAGE, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dialog.dismiss();
					Log.i("XU", "请求错误=" + errorNo);
				}

				@Override
				public void onStart() {
					super.onStart();
					dialog = MessageDialog.createLoadingDialog(MessageListActivity.this, "正在加载");
					dialog.show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dialog.dismiss();
					Log.i("XU", "t.toString = " + t);
					if (t != null && !"[]".equals(t.toString())) { //有数据
						try {
							JSONArray array = new JSONArray(t.toString());
							if (array.length() < pageSize) {//是否加载完所有数据
								isLoadAll = true;
								listView.setListViewFooterTextViewText("没有更多了");
							}

							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								MessageEntity entity = new MessageEntity();
								entity.setMessageid(jsonObject.getString("messageid"));
								entity.setType(jsonObject.getString("type"));
								entity.setStatus(jsonObject.getString("status"));
								entity.setReceive_time(jsonObject.getLong("receive_time"));
								String content = jsonObject.getString("content"); //内容
								if (content != null || !"null".equals(content)) {
									entity.setMessageType(3);
								}
								entity.setContent(content);
								if ("comment".equals(jsonObject.getString("type"))) {
									entity.setMessageType(1);
									//评论贴子
									JSONObject relateComment = jsonObject.getJSONObject("relate_comment");
									entity.getRelate_comment().setCommentid(relateComment.getString("commentid"));
									JSONObject commenter = relateComment.getJSONObject("commenter");
									entity.getRelate_comment().getCommenter().setAvatar(commenter.getString("avatar"));
									//评论人昵称
									entity.getRelate_comment().getCommenter().setNick_name(commenter.getString("nick_name"));
									entity.getRelate_comment().getCommenter().setCommenterid(commenter.getString("commenterid"));
									entity.getRelate_comment().setCommentString(relateComment.getString("comment"));
									//评论时间
									entity.getRelate_comment().setComment_time(relateComment.getLong("comment_time"));
									//楼层
									entity.getRelate_comment().setFloor(relateComment.getString("floor"));
									//评论帖子内容
									JSONObject post = relateComment.getJSONObject("post");
									entity.getRelate_comment().getPost().setPostid(post.getString("postid"));
									entity.getRelate_comment().getPost().setTitle(post.getString("title"));
									entity.getRelate_comment().getPost().setContent(post.getString("content"));
									JSONObject belong_group = post.getJSONObject("belong_group");
									entity.getRelate_comment().getPost().getBelong_group()
											.setGroupid(belong_group.getString("groupid"));
									entity.getRelate_comment().getPost().getBelong_group()
											.setTitle(belong_group.getString("title"));

								} else {
									entity.setMessageType(2);
									//回复贴子
									JSONObject relate_reply = jsonObject.getJSONObject("relate_reply");
									entity.getRelate_reply().setReplyid(relate_reply.getString("replyid"));
									entity.getRelate_reply().setReply(relate_reply.getString("reply"));
									//回复时间
									entity.getRelate_reply().setReply_time(relate_reply.getLong("reply_time"));
									JSONObject replier = relate_reply.getJSONObject("replier");
									//回复人头像
									entity.getRelate_reply().getReplier().setAvatar(replier.getString("avatar"));
									//回复人昵称
									entity.getRelate_reply().getReplier().setNick_name(replier.getString("nick_name"));
									entity.getRelate_reply().getReplier().setReplierid(replier.getString("replierid"));
									JSONObject comment = relate_reply.getJSONObject("comment");
									//回复的那一楼的内容id
									entity.getRelate_reply().getComment().setCommentid(comment.getString("commentid"));
									//回复那层楼的内容
									entity.getRelate_reply().getComment().setComment(comment.getString("comment"));
									//回复那层楼的时间
									entity.getRelate_reply().getComment().setComment_time(comment.getString("comment_time"));
									//楼层
									entity.getRelate_reply().getComment().setFloor(comment.getString("floor"));
									JSONObject post = comment.getJSONObject("post");
									//帖子的id
									entity.getRelate_reply().getPost().setPostid(post.getString("postid"));
									//帖子的标题
									entity.getRelate_reply().getPost().setTitle(post.getString("title"));
									//帖子的内容
									entity.getRelate_reply().getPost().setContent(post.getString("content"));
									JSONObject belong_group = post.getJSONObject("belong_group");
									entity.getRelate_reply().getPost().getBelong_group()
											.setGroupid(belong_group.getString("groupid"));
									//群组的昵称
									entity.getRelate_reply().getPost().getBelong_group()
											.setTitle(belong_group.getString("title"));
								}
								list.add(entity);
							}
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setRefreshTime("刚刚");
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("XU", "出现异常=" + e.toString());
							adapter.notifyDataSetChanged();
						}

					} else {//没有数据了
						isLoadAll = true;
						listView.setListViewFooterTextViewText("没有更多了");
					}
				}
			});
		}
	}

	private void initVaule() {
		adapter = new MessageListAdapter(this, list, deleteEvent);
		listView.setAdapter(adapter);
	}

	private void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.loaddataview);
		//脚部设置黑色
		listView.setListViewFooterTextViewColor(getResources().getColor(R.color.black));
		//头部设置黑色
		listView.setListViewHeaderTextViewColor(getResources().getColor(R.color.black));
		//时间设置灰色字体
		listView.setListViewHeaderTimeTextViewColor(getResources().getColor(R.color.gray));

		listView.setXListViewListener(new RefreshListener());
		listView.setOnItemClickListener(this);

	}

	class RefreshListener implements SwipeMenuListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					isLoadAll = false;
					page = 0;
					adapter.cleanList();
					adapter.notifyDataSetChanged();
					loadUnReadMessage();
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}
			}, 2000);

		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Log.i("XU", "onLoadMore");
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}
			}, 2000);
		}

	}

	OnDeleteEvent deleteEvent = new OnDeleteEvent() {
		//删除消息

		@Override
		public void delete(String url, final MessageEntity entity) {
			finalHttp.delete(url, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.i("XU", "删除失败");
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("XU", "删除成功" + t);
					handler.sendEmptyMessage(1);
					list.remove(entity);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

	public interface OnDeleteEvent {
		public void delete(String url, MessageEntity entity);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtil.show(MessageListActivity.this, "删除成功!", ToastUtil.SUCC);
			} else if (msg.what == 2) {
				ToastUtil.show(MessageListActivity.this, "删除失败!", ToastUtil.ERROR);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position >= 1 && (position - 1) < list.size()) {
			Intent intent = new Intent(this, PostDetailActivity.class);
			String postid = list.get(position - 1).getRelate_comment().getPost().getPostid();
			if (postid == null) {
				postid = list.get(position - 1).getRelate_reply().getPost().getPostid();
			}
			intent.putExtra("id", postid);
			ActivityUtil.goToNewActivityWithComplement(MessageListActivity.this, intent);
		}
	}
}
