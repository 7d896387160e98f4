/*
 * Lists notification messages, each either a reply to the user's comment (type 2) or a comment on
 * the user's post (type 1), in one recycled layout. getView picks the related reply or comment
 * object by message type and fills avatar, name, group title, relative time and a quoted snippet
 * from it. Each row's delete button gets an Event that passes the message URL under Constants.HOST
 * and the entity to the MessageListActivity.OnDeleteEvent callback.
 */
package com.zalvevel.gathering.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.MessageListActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.MessageEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.FaceConversionUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.view.XSYTextViewWithAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so cleanList also empties the list the caller passed in.
	 */
	private List<MessageEntity> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private MessageListActivity.OnDeleteEvent deleteEvent;
	private Context context;
	private SimpleDateFormat sdf;
	private FaceConversionUtil faceConversionUtil;

	public MessageListAdapter(Context context,List<MessageEntity> dataList,MessageListActivity.OnDeleteEvent event) {
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		deleteEvent = event;
		list = dataList;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		faceConversionUtil = FaceConversionUtil.getInstace();
	}

	public void cleanList(){
		if(list!=null){
			list.clear();
		}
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
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		MessageEntity entity = list.get(position);
		int type = entity.getMessageType();
		ViewHolder viewHolder = null;
		if(view==null){
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_message_list,null);
			viewHolder.ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
			viewHolder.txtCommentOrReply = (XSYTextViewWithAdView)view.findViewById(R.id.txtCommentOrReply);
			viewHolder.txtCommentOrReplyFromTag = (EmojiTextView) view.findViewById(R.id.txtCommentOrReplyFromTag);
			viewHolder.txtName = (TextView)view.findViewById(R.id.txtName);
			viewHolder.txtTag  = (TextView)view.findViewById(R.id.txtTag);
			viewHolder.txtTime = (TextView)view.findViewById(R.id.txtTime);
			viewHolder.txtTip  = (TextView)view.findViewById(R.id.txtTip);
			viewHolder.ibtnDelete = (ImageButton)view.findViewById(R.id.ibtnDelete);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		// A new listener on every bind makes a recycled row delete the message it shows now, not
		// the one it showed before.
		viewHolder.ibtnDelete.setOnClickListener(new Event(entity.getMessageid(),entity,1,null,null));

		// 2: reply to my comment, 1: comment on my post
		if(type == 2){
			String tip = "回复了我的评论:";
			viewHolder.txtCommentOrReply.setText(entity.getRelate_reply().getReply(),2);
			String postTitle = entity.getRelate_reply().getPost().getBelong_group().getTitle();
			String replyName = entity.getRelate_reply().getReplier().getNick_name();
			String replyAvatar = entity.getRelate_reply().getReplier().getAvatar();
			String replyTime = converTime(entity.getRelate_reply().getReply_time());
			String replyQuote = entity.getRelate_reply().getComment().getComment();
			// Only this branch runs the quote through StringUtil.addLinkAsString before
			// Html.fromHtml; the quoted comment is wrapped in a font tag coloured
			// Constants.replyerColor.
			viewHolder.txtCommentOrReplyFromTag.setText(Html.fromHtml(StringUtil.addLinkAsString(tip+"<font color='"+Constants.replyerColor+"'>"+replyQuote+"</font>")));
			viewHolder.txtTime.setText(replyTime);
			viewHolder.txtTag.setText(postTitle);
			viewHolder.txtName.setText(replyName);
			imageLoader.displayImage(replyAvatar,viewHolder.ivAvatar,MainTabActivity.options);
		}else if( type == 1){
			String tip = "回复了我的帖子:";
			viewHolder.txtCommentOrReply.setText(entity.getRelate_comment().getCommentString(),2);
			String postTitle = entity.getRelate_comment().getPost().getBelong_group().getTitle();
			String replyName = entity.getRelate_comment().getCommenter().getNick_name();
			String replyAvatar = entity.getRelate_comment().getCommenter().getAvatar();
			String replyTime = converTime(entity.getRelate_comment().getComment_time());
			// Quotes the post's own title here, while the tag line shows the title of the group
			// the post belongs to.
			String postQuote = entity.getRelate_comment().getPost().getTitle();
			viewHolder.txtCommentOrReplyFromTag.setText(Html.fromHtml(tip+"<font color='"+Constants.replyerColor+"'>"+postQuote+"</font>"));
			imageLoader.displayImage(replyAvatar,viewHolder.ivAvatar,MainTabActivity.options);
			viewHolder.txtName.setText(replyName);
			viewHolder.txtTag.setText(postTitle);
			viewHolder.txtTime.setText(replyTime);
		}
		return view;
	}

	/**
	 * Works like the same-named helper elsewhere, except that a negative age (future timestamp)
	 * lands in the under-a-minute branch instead of showing a date; 90 seconds gives 90,000 /
	 * 60,000 = 1 with the minute suffix.
	 */
	private String converTime(long count){
		long self = System.currentTimeMillis();
		long compare = self - count;
		//3天内
		if(compare>(3*24*60*60*1000)){
			return sdf.format(new Date(count));
		}else if(compare<(3*24*60*60*1000)&&compare>(24*60*60*1000)){
			return compare/(24*60*60*1000)+"天前";
		}else if(compare<(24*60*60*1000)&&compare>(3600*1000)){
			return compare/(3600*1000)+"小时前";
		}else if(compare<(3600*1000)&&compare>(60*1000)){
			return compare/(60*1000)+"分钟前";
		}else if(compare<(60*1000)){
			return "刚刚";
		}
		return "刚刚";
	}

	private static final class ViewHolder {
		ImageView ivAvatar;
		XSYTextViewWithAdView txtCommentOrReply;
		EmojiTextView txtCommentOrReplyFromTag ;
		TextView txtName;
		TextView txtTag;
		TextView txtTime;
		TextView txtTip;
		ImageButton ibtnDelete;
	}


	/**
	 * Type 2 opens PostDetailActivity for postId; any other type asks deleteEvent to remove the
	 * message. getView builds it only with type 1 and a null postId, so taps reach the delete
	 * branch.
	 */
	private class Event implements View.OnClickListener{
		String id;
		MessageEntity entity;
		int type;
		String postId;
		String title;
		public Event(String id,MessageEntity entity,int type,String postId,String title){
			this.entity = entity;
			this.id = id;
			this.postId = postId;
			this.title = title;
			this.type = type;
		}
		@Override
		public void onClick(View view) {
			if(type==2){
				Intent intent = new Intent(context,PostDetailActivity.class);
				intent.putExtra("id",postId);
				ActivityUtil.goToNewActivityWithComplement((Activity)context,intent);
			}else{
				if(deleteEvent!=null){
					// For an id of 42 the URL is Constants.HOST followed by message/42; nothing
					// happens when no callback was given.
					deleteEvent.delete(Constants.HOST + "message/" + id, entity);
				}
			}
		}
	}
}
