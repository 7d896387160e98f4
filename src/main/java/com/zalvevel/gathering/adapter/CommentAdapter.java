/*
 * Drives a post-detail ListView with two row kinds. Row 0 always shows the post itself, filled
 * from the PostDetailEntity: author, title, content, images, like count, group card and delete
 * link. Every later row shows one CommentEntity and its nested replies. Replying and deleting are
 * handed to the two PostDetailActivity callbacks given to the constructor. A like tap posts to the
 * server, and a success message on the Handler flips the local like state, broadcasts it, and
 * redraws the rows through notifyDataSetChanged.
 */
package com.zalvevel.gathering.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.gathering.GroupDetail;
import com.zalvevel.gathering.LoginOrRegisterActivity;
import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.UserPanelActivity;
import com.zalvevel.gathering.entity.CommentEntity;
import com.zalvevel.gathering.entity.PostDetailEntity;
import com.zalvevel.gathering.entity.belong_group;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.SubListView;
import com.zalvevel.gathering.view.VerticalImageShowView;
import com.zalvevel.gathering.view.XSYTextViewWithAdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned jointly with the caller: the constructor and cleanList append an empty CommentEntity,
	 * so the row count is always at least one and the header row appears even with no comments.
	 */
	private List<CommentEntity> list;

	private PostDetailEntity postDetailEntity;
	private DecimalFormat format;
	private String userid;
	private TextView txtDeletePost;
	/** 是否展开全部回复 */
	public boolean isOpen = false;
	/** 适配器类型 */
	private int typeOfAdapter = 0;
	private String posterId;
	private String postId;

	private ImageLoader imageLoader;

	/**
	 * Reads the logged-in user id once, so the owner check and the self-avatar check use the id
	 * saved at construction time.
	 */
	public CommentAdapter(Context context, int typeOfAdapter,
			PostDetailEntity postDetailEntity, List<CommentEntity> list,
			String posterId, String postId,
			PostDetailActivity.OnSubViewItemEvent onSubViewItemEvent,
			PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete) {
		this.list = list;
		this.typeOfAdapter = typeOfAdapter;
		this.posterId = posterId;
		this.postId = postId;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.postDetailEntity = postDetailEntity;
		this.onSubViewItemEvent = onSubViewItemEvent;
		this.onSubItemClickToDelete = onSubItemClickToDelete;
		format = new DecimalFormat("#.#");
		userid = ShareDataUtil.newInstance(context).getStringValue("userid");
		// Sets the process-wide default time zone, so sdf and every other date formatter in the
		// app format in GMT+8.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		imageLoader = ImageLoader
				.getInstance();
		// The header row reads only postDetailEntity, never list.get(0). This appended entry only
		// supplies a count when the given list is empty.
		this.list.add(new CommentEntity());
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	/**
	 * goodCount is the like total shown in the header. It is copied into googNumber on each header
	 * bind and changed by one in the Handler after a successful like toggle.
	 */
	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener class serves three actions chosen by type. 1 starts a reply to entity, 2
	 * deletes through onSubItemClickToDelete, and 3 opens UserPanelActivity. Other type values do
	 * nothing.
	 */
	private class OnClickEvent implements View.OnClickListener {
		private CommentEntity entity;
		private int type;
		private String url;
		String userid;

		/**
		 * @param entity
		 *            回复的评论
		 * @param type
		 *            1 回复，2 删除帖子，3 查看用户
		 * @param url
		 *            地址（删除帖子或点击头像时需要传入）
		 * @param userid
		 *            用户id或帖子id（拼接在地址后）
		 */
		public OnClickEvent(CommentEntity entity, int type, String url,
				String userid) {
			this.userid = userid;
			this.url = url;
			this.type = type;
			this.entity = entity;

		}

		/**
		 * A reply is allowed only when HandlerMessageCode reports a valid user. The -1 position
		 * tells the callback the reply targets the comment itself, not one of its replies.
		 */
		@Override
		public void onClick(View arg0) {
			if (type == 1) {
				// 回复某人
				if (HandlerMessageCode.newInstance(context).isValidUser())
					if (onSubViewItemEvent != null)
						onSubViewItemEvent.click(entity, -1);
			} else if (type == 2) {
				if (onSubItemClickToDelete != null) {
					// For deletes, the userid field holds the post id. With url HOST + "me/post/",
					// the callback gets HOST + "me/post/" + postId, and entity is null.
					onSubItemClickToDelete.delete(entity, url + userid);
				}
			} else if (type == 3) {
				// For profiles, the path and the id are passed as separate extras rather than
				// joined.
				Intent intent = new Intent(context, UserPanelActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("userid", userid);
				ActivityUtil.goToNewActivityWithComplement((Activity) context,
						intent);
			}

		}
	}

	/**
	 * Handles taps on a comment's reply list. It forwards the tapped reply's position with the
	 * parent comment, after the same valid-user check as a direct reply.
	 */
	private class OnItemClickForReplyListView implements
			AdapterView.OnItemClickListener {
		CommentEntity entity;

		public OnItemClickForReplyListView(CommentEntity entity,
				String commentId) {
			this.entity = entity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (HandlerMessageCode.newInstance(context).isValidUser()) {
				if (onSubViewItemEvent != null) {
					onSubViewItemEvent.click(entity, position);
				}
			}
		}
	}

	public List<CommentEntity> getList() {
		return list;
	}

	/** 是否显示小组信息 */
	boolean isShowGroupInfo;

	public void setIsShowGroupInfo(boolean isShow) {
		isShowGroupInfo = isShow;
	}

	int goodCount;

	/**
	 * Reuses convertView only within the same row type. getViewTypeCount returns 2, so the
	 * recycled view's tag always matches the holder class cast below.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderFirstItem firstHolder = null;
		ViewHolderCommentItem commentHolder = null;
		/** 获取楼层实体 */
		final CommentEntity entity = list.get(position);
		/** 获取类型 */
		int type = getItemViewType(position);
		/** 如果view没被实例化 */
		if (convertView == null) {
			// Type 0 appears only at position 0, so the header layout is inflated at most once per
			// recycle pool. Its delete text is underlined once here, not on each bind.
			if (type == 0) {
				/** 第0项实例化 */
				firstHolder = new ViewHolderFirstItem();
				/** 赋值view */
				convertView = inflater.inflate(
						R.layout.item_index_post_detail_first, null);

				firstHolder.layoutGotoGroupDetail = (LinearLayout) convertView
						.findViewById(R.id.layoutGotoGroupDetail);
				firstHolder.txtDeletePost = (TextView) convertView
						.findViewById(R.id.txtDeletePost);
				firstHolder.txtDeletePost.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				firstHolder.txtAuthorName = (TextView) convertView
						.findViewById(R.id.txtAuthorName);
				firstHolder.txtLangLord = (TextView) convertView
						.findViewById(R.id.txtLangLord);
				firstHolder.txtTime = (TextView) convertView
						.findViewById(R.id.txtTime);
				firstHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.txtTitle);
				firstHolder.txtPostInfo = (TextView) convertView
						.findViewById(R.id.txtPostInfo);
				firstHolder.txtCommentNumber = (TextView) convertView
						.findViewById(R.id.txtCommentNumber);
				firstHolder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				firstHolder.imageShowView = (VerticalImageShowView) convertView
						.findViewById(R.id.imageShowView);
				firstHolder.textViewWithAdView = (XSYTextViewWithAdView) convertView
						.findViewById(R.id.txtContentView);
				/** 小组头像 */
				firstHolder.ivGroupImage = (ImageView) convertView
						.findViewById(R.id.ivGroupImage);
				/** 小组名 */
				firstHolder.txtGroupName = (TextView) convertView
						.findViewById(R.id.txtGroupName);
				/** 热帖数量 */
				firstHolder.txtGroupPostNumber = (TextView) convertView
						.findViewById(R.id.txtGroupPostNumber);
				convertView.setTag(firstHolder);
			} else {
				/** 实例化对象 */
				commentHolder = new ViewHolderCommentItem();
				/**设置view */
				convertView = inflater.inflate(R.layout.item_comment_listview,
						null);
				commentHolder.ibtnDelete = (ImageButton) convertView
						.findViewById(R.id.ibtnDelete);
				commentHolder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				/** 回复评论按钮 */
				commentHolder.ivComment = (TextView) convertView
						.findViewById(R.id.ivComment);
				commentHolder.listViewOfComment = (SubListView) convertView
						.findViewById(R.id.listViewOfComment);
				commentHolder.txtAuthorName = (TextView) convertView
						.findViewById(R.id.txtCommenterName);
				commentHolder.txtCommentContent = (XSYTextViewWithAdView) convertView
						.findViewById(R.id.txtCommentContent);
				commentHolder.txtTime = (TextView) convertView
						.findViewById(R.id.txtTime);
				commentHolder.txtLangLord = (TextView) convertView
						.findViewById(R.id.txtLangLord);
				commentHolder.txtOpenMore = (TextView) convertView
						.findViewById(R.id.txtOpenMore);

				convertView.setTag(commentHolder);

			}
		} else {
			// Recycled views already carry the holder created when they were inflated, so the
			// findViewById calls are skipped.
			if (type == 0)
				firstHolder = (ViewHolderFirstItem) convertView.getTag();
			else
				commentHolder = (ViewHolderCommentItem) convertView.getTag();
		}

		// 赋值view
		if (type == 0) {
			if (isShowGroupInfo) {
				firstHolder.layoutGotoGroupDetail.setVisibility(View.VISIBLE);
			} else
				firstHolder.layoutGotoGroupDetail.setVisibility(View.GONE);
			// Opening the group copies its fields from belong_group into the intent. The follower
			// and post counts are sent as strings, and isSubscribed as a boolean.
			firstHolder.layoutGotoGroupDetail
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context,
									GroupDetail.class);
							belong_group mBelong_group = postDetailEntity
									.getBelong_group();
							intent.putExtra("name", mBelong_group.getTitle());
							intent.putExtra("id", mBelong_group.getGroupid());
							intent.putExtra("followNumber",
									"" + mBelong_group.getSubscribe_count());
							intent.putExtra("descript",
									mBelong_group.getDescription());
							intent.putExtra("avatar",
									mBelong_group.getAvatar());
							intent.putExtra("isFollow",
									mBelong_group.isSubscribed());
							intent.putExtra("postNumber",
									"" + mBelong_group.getPost_count());
							intent.putExtra("bgimage",
									mBelong_group.getBgimage());
							ActivityUtil.goToNewActivityWithComplement(
									(Activity) context, intent);
						}
					});
			/** 小组 图标 */
			imageLoader.displayImage(postDetailEntity.getBelong_group()
					.getAvatar(), firstHolder.ivGroupImage,
					MainTabActivity.optionsGroupDefault);
			firstHolder.txtGroupName.setText(postDetailEntity
					.getBelong_group().getTitle());
			/** 热贴数 */
			String postNumber = "";
			// Post counts above 10000 are shown in units of 10000 with one decimal. For example,
			// 12345 becomes 1.2345 and DecimalFormat "#.#" gives "1.2 万热帖". Exactly 10000 fails
			// the strict check and shows "10000 热帖".
			int postNumberInt = postDetailEntity.getBelong_group()
					.getPost_count();
			if (postNumberInt > 10000) {
				postNumber = format.format(((float) postNumberInt) / 10000)
						+ " 万热帖";

			} else {
				postNumber = postNumberInt + " 热帖";
			}
			firstHolder.txtGroupPostNumber.setText(postNumber);
			firstHolder.txtAuthorName.setText(postDetailEntity.getPoster()
					.getNick_name());
			String content = postDetailEntity.getContent();
			firstHolder.textViewWithAdView.setText(content, 2);
			// A title that is null, empty, or the literal text "null" is replaced by the content,
			// cut to Constants.TITLE_LEN characters when longer. If content is null too, the title
			// stays as it was.
			String title = postDetailEntity.getTitle();
			// 标题填充
			if ((title == null || "".equals(title) || "null".equals(title))
					&& content != null) {
				if (content.length() > Constants.TITLE_LEN) {
					title = content.substring(0, Constants.TITLE_LEN);
				} else {
					title = content;
				}
			}
			firstHolder.txtTitle.setText(title);
			firstHolder.txtTime.setText(converTime(postDetailEntity
					.getSend_time()));

			/** 赞踩 */
			googNumber = goodCount;
			// The label is rebuilt from goodCount on every bind, so the Handler only needs to
			// change the counters and call notifyDataSetChanged.
			String goodNumber = googNumber + "人点赞";
			firstHolder.txtPostInfo.setText(goodNumber);
			// The icon above the text reflects isAwesome_already, which the Handler flips after
			// each successful request.
			if (!(postDetailEntity.isAwesome_already())) {
				firstHolder.txtPostInfo
						.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.icon_post_detail_good_no, 0, 0);
			} else {
				firstHolder.txtPostInfo
						.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.icon_post_detail_good_aleady, 0, 0);

			}
			firstHolder.txtPostInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a stored token, the tap is routed to HandlerMessageCode as HTTP 400
					// and neither the animation nor the request runs.
					String token = ShareDataUtil.newInstance(context)
							.getStringValue("token");
					if (token == null || "".equals(token)) {
						HandlerMessageCode.newInstance(context).handHttpCode(400);
						return;
					}

					/** 点击时图片放大 */
					Animation anim = AnimationUtils.loadAnimation(context,
							R.anim.alpha_scale);
					v.startAnimation(anim);
					/** 提交赞或者取消赞 */
					submitGood();
				}
			});
			firstHolder.txtCommentNumber.setText(postDetailEntity
					.getComment_count() + "条评论");
			/** 头像 */
			ImageLoader.getInstance().displayImage(
					postDetailEntity.getPoster().getAvatar(),
					firstHolder.ivAvatar, MainTabActivity.optionsPostDetail);
			// The delete link is offered only when the saved user id equals posterId and a token
			// is stored. Otherwise the link is hidden and made unclickable, and the avatar opens
			// the poster's profile.
			if (userid != null && userid.equals(posterId)) {

				String token = ShareDataUtil.newInstance(context)
						.getStringValue("token");
				if (token != null && !"".equals(token)) {
					firstHolder.txtDeletePost.setVisibility(View.VISIBLE);
					firstHolder.txtDeletePost.setClickable(true);

					firstHolder.txtDeletePost.setOnClickListener(new OnClickEvent(
							null, 2, Constants.HOST + "me/post/",
							postId));
				}

			} else {
				firstHolder.txtDeletePost.setVisibility(View.GONE);
				firstHolder.txtDeletePost.setClickable(false);
				firstHolder.ivAvatar.setOnClickListener(new OnClickEvent(null, 3,
						"people/", postDetailEntity.getPoster().getPosterid()));
			}
			// Passes the post's image URLs to the vertical image view, which renders them below
			// the content.
			firstHolder.imageShowView.setData(postDetailEntity.getImgUrls());
		} else {

			commentHolder.txtCommentContent.setText(entity.getComment(), 2);

			commentHolder.txtAuthorName.setText(entity.getCommenter()
					.getNick_name());
			/** 楼层 + 时间 */
			commentHolder.txtTime.setText(entity.getFloor()
					+ "楼 "
					+ converTime(entity.getCommet_time_long()));

			// A fresh listener is bound on every pass because the row may be recycled from another
			// comment.
			commentHolder.ivComment.setOnClickListener(new OnClickEvent(entity,
					1, null, null));
			// Tapping your own avatar does nothing. The listener is cleared explicitly so a
			// recycled row does not keep the profile link of the comment it showed before.
			if (!(entity.getCommenter().getCommenterid()).equals(userid)) {
				commentHolder.ivAvatar.setOnClickListener(new OnClickEvent(null, 3,
						"people/", entity.getCommenter().getCommenterid()));
			} else {
				commentHolder.ivAvatar.setOnClickListener(null);
			}
			// Marks the commenter as the thread starter when their id equals posterId.
			if (entity.getCommenter().getCommenterid().equals(posterId)) {
				commentHolder.txtLangLord.setVisibility(View.VISIBLE);
			} else {
				commentHolder.txtLangLord.setVisibility(View.GONE);
			}
			/** 设置头像 */

			imageLoader.displayImage(entity.getCommenter().getAvatar(),
					commentHolder.ivAvatar, MainTabActivity.optionsPostDetail);
			// A new ReplyListAdapter is built on every bind, so any expanded state lives only
			// until the row is bound again.
			final ReplyListAdapter adapter;
			if (entity.getReplies() != null && entity.getReplies().size() > 0) {

				adapter = new ReplyListAdapter(context, entity, posterId,
						userid, onSubItemClickToDelete);
				commentHolder.listViewOfComment.setAdapter(adapter);

				commentHolder.listViewOfComment
						.setOnItemClickListener(new OnItemClickForReplyListView(
								entity, entity.getCommentid()));

				// Beyond two replies, the button shows the hidden remainder. For 5 replies it
				// reads "展开剩余3条回复".
				if (entity.getReplies().size() > 2) {

					commentHolder.txtOpenMore.setVisibility(View.VISIBLE);
					commentHolder.txtOpenMore.setText("展开剩余"
							+ (entity.getReplies().size() - 2) + "条回复");

				} else {

					commentHolder.txtOpenMore.setVisibility(View.GONE);
				}
				commentHolder.txtOpenMore
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// isOpen is adapter-wide, but only this row's reply adapter is
								// told to expand. The button hides itself so it cannot be tapped
								// twice.
								isOpen = true;

								v.setVisibility(View.GONE);

								adapter.setIsOpenMore(isOpen);
							}
						});
				// Re-measures the reply list through the setHeight overload that matches
				// SubListView's declared type, so the nested list takes the height of its content.
				this.setHeight(commentHolder.listViewOfComment);
			} else {
				// Clearing the adapter stops a recycled row from showing replies that belong to
				// another comment.
				commentHolder.txtOpenMore.setVisibility(View.GONE);
				commentHolder.listViewOfComment.setAdapter(null);
			}

			convertView.setTag(commentHolder);

		}

		return convertView;
	}

	/** 提交点赞 */
	private void submitGood() {
		// Sends an empty JSON body with the token to HOST + "post/" + postId + "/awesome". The
		// same request serves both like and unlike. When not logged in, it shows a toast and opens
		// the login screen instead.
		if (ShareDataUtil.newInstance(context).isLogin()) {
			String token = ShareDataUtil.newInstance(context).getStringValue(
					"token");
			JSONObject jsonObject = new JSONObject();
			// Both outcomes are posted as messages, so the Handler changes state and calls
			// notifyDataSetChanged on its own thread, the one that created the adapter.
			XSYHttpPostJsonUtil.newInstance(context).postTypeAsynchronous(
					Constants.HOST + "post/" + postId
							+ "/awesome", jsonObject.toString(), token,
					new XSYHttpPostJsonUtil.PostCallBack() {

						@Override
						public void onSuccess(String result) {
							handler.sendEmptyMessage(3);

						}

						@Override
						public void onFail(int code) {
							// HTTP error codes are routed to HandlerMessageCode first.
							HandlerMessageCode.newInstance(context).handHttpCode(code);
							handler.sendEmptyMessage(4);
						}
					});
		} else {
			Toast.makeText(context, "请先登录或注册", Toast.LENGTH_SHORT).show();
			ActivityUtil.goToNewActivity((Activity) context,
					LoginOrRegisterActivity.class);
		}
	}

	private int googNumber = 0;

	private boolean isClickGoodInAdapter = false;

	/** 赞的结果处理 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 3 is acted on. Each success toggles the local flag and changes both
			// counters by one in the matching direction. For example, liked with 8 likes becomes
			// not liked with 7.
			switch (msg.what) {
			case 3:

				// After the toggle, one broadcast carries the new flag. ActivityType 1 sends
				// "update_good", 0 sends "update_boutique_good", and other values send nothing.
				if (postDetailEntity.isAwesome_already()) {
					postDetailEntity.setAwesome_already(false);
					googNumber--;
					goodCount--;
				} else {
					postDetailEntity.setAwesome_already(true);
					googNumber++;
					goodCount++;
				}
				/** 根据当前页面类型发送点赞广播 */
				if (MainTabActivity.ActivityType == 1) {
					Intent updateGoodIntent = new Intent();
					updateGoodIntent.setAction("update_good");
					updateGoodIntent.putExtra("good",
							postDetailEntity.isAwesome_already());
					context.sendBroadcast(updateGoodIntent);
				} else if (MainTabActivity.ActivityType == 0) {
					Intent updateGoodBoutiqueIntent = new Intent();
					updateGoodBoutiqueIntent.setAction("update_boutique_good");
					updateGoodBoutiqueIntent.putExtra("good",
							postDetailEntity.isAwesome_already());
					context.sendBroadcast(updateGoodBoutiqueIntent);
				}
				isClickGoodInAdapter = true;

				// Redraws the header, which rebuilds the like label from goodCount and swaps the
				// icon.
				notifyDataSetChanged();
				break;

			}
		}
	};

	/**
	 * 重新测量view并设置布局参数
	 * 
	 * @param view
	 */
	private void setHeight(View view) {
		// measure(0, 0) passes UNSPECIFIED for both sides. Setting the same params back makes the
		// view request a new layout.
		if (view != null) {
			view.measure(0, 0);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			view.setLayoutParams(params);
		}
	}

	/**
	 * 设置布局的高度
	 * 
	 * @param listView
	 */
	private void setHeight(ListView listView) {
		// Sums the measured height of every item, inflating each item through the adapter with no
		// recycled view.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items. Three items of 60 px with a 1 px divider
		// give 180 + 2 = 182. The cast requires the list's parent to supply MarginLayoutParams;
		// the 10 px margins are fixed.
		params.height = totalHeight + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	SimpleDateFormat sdf;

	/**
	 * Turns an epoch-millisecond timestamp into a relative label, using 60000, 3600000, 86400000
	 * and 259200000 as one minute, one hour, one day and three days in milliseconds.
	 */
	private String converTime(long count) {
		long time = System.currentTimeMillis() - count;
		// More than three days ago, or in the future, shows the yyyy-MM-dd date. Otherwise the
		// elapsed time is shown in whole units. For example, 7200000 ms gives "2小时前" and 100000000
		// ms gives "1天前".
		if (time > 259200000 || time < 0)
			return sdf.format(new Date(count));
		else if (time < 259200000 && time > 86400000)
			return (time / 86400000 + "天前");
		else if (time < 86400000 && time > 3600000)
			return time / 3600000 + "小时前";
		else if (time < 3600000 && time > 60000)
			return time / 60000 + "分钟前";
		else if (time < 60000)
			return "刚刚";
		// Values that land exactly on a boundary, such as exactly one hour, match no branch above
		// and fall through to "刚刚".
		return "刚刚";
	}

	/** 清空数据 */
	public void cleanList() {
		// Clears the list and adds back the placeholder, so the header row stays visible with no
		// comments.
		list.clear();
		list.add(new CommentEntity());
	}

	/** 内部类 评论样式 */
	private static final class ViewHolderCommentItem {
		/** 删除回复的按钮 */
		ImageButton ibtnDelete;
		/** 回复评论 */
		TextView ivComment;
		/** 回复列表 */
		SubListView listViewOfComment;
		/** 用户头像 */
		ImageView ivAvatar;
		/** 姓名 */
		TextView txtAuthorName;
		/** 楼主 */
		TextView txtLangLord;
		/** 评论内容 */
		XSYTextViewWithAdView txtCommentContent;
		/** 时间 */
		TextView txtTime;
		/** 展开更多 */
		TextView txtOpenMore;
	}

	/** 内部类 主贴样式 */
	private static final class ViewHolderFirstItem {
		/** 图片显示view */
		VerticalImageShowView imageShowView;
		/** 删除post */
		TextView txtDeletePost;
		/** 用户头像 */
		ImageView ivAvatar;
		/** 姓名 */
		TextView txtAuthorName;
		/** 楼主 */
		TextView txtLangLord;
		/** 文章标题 */
		TextView txtTitle;
		/** 文章内容 */
		XSYTextViewWithAdView textViewWithAdView;
		/** 文章发表时间 */
		TextView txtTime;
		/** 点赞 */
		TextView txtPostInfo;
		/** 评论数 XX条评论*/
		TextView txtCommentNumber;
		/** 小组图像 */
		ImageView ivGroupImage;
		/** 小组名 */
		TextView txtGroupName;
		/** 热帖数 */
		TextView txtGroupPostNumber;
		/** 点击小组跳小组详情 */
		LinearLayout layoutGotoGroupDetail;

	}

	private PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete;
	private PostDetailActivity.OnSubViewItemEvent onSubViewItemEvent;

	public static interface Submit {
		/** 提交评论 */
		public void submitComment();
	}

	/**
	 * Position 0 is always the post header, and every other position is a comment.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
