/*
 * Lists the replies of one CommentEntity, capped at two rows unless isOpen is set. Each row builds
 * an HTML line from the replier's name, an optional recipient and the escaped reply text with
 * links, plus a relative time from converTime. A delete button shows only on the current user's
 * own replies while a token is stored; its tap sends the reply, a URL built from the comment and
 * reply ids, and this adapter to the OnSubItemClickToDelete callback. removeAndNoti and
 * setIsOpenMore change the shared list or the cap and refresh the rows.
 */
package com.zalvevel.gathering.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.CommentEntity;
import com.zalvevel.gathering.entity.recipient;
import com.zalvevel.gathering.entity.replier;
import com.zalvevel.gathering.entity.replies;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ReplyListAdapter extends BaseAdapter {
	
	boolean isOpen = false;
	private Context context;
	private CommentEntity entity;
	private LayoutInflater inflater;
	SimpleDateFormat sdf;
	private PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete;
	String userid;
	String posterId;
	int textColorForCommenter;
	/**
	 * Holds the display's scaledDensity, which sp2px multiplies by.
	 */
	float fontScale ;
	
	/**
	 * posterId is compared with each replier's id to pick textColorForCommenter. ReplyAdapter passes
	 * the post author's id here.
	 */
	public ReplyListAdapter(Context context , CommentEntity entity , String posterId , String userid, 
			PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete )
	{
		this.context = context;
		this.entity = entity;
		this.userid = userid;
		this.onSubItemClickToDelete = onSubItemClickToDelete;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00")); 
		sdf = new SimpleDateFormat("yyyy-MM-dd");  
		this.posterId = posterId;
		fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		inflater = LayoutInflater.from(context);
		
	}

	public CommentEntity getList()
	{
		return entity;
	}
	
	@Override
	public int getCount() {
		// Example: 5 replies give 5 rows when open and 2 when closed; 1 reply gives 1 either way.
		if(isOpen)
		{
			return entity.getReplies().size();
		}else
		{
			return entity.getReplies().size() > 2 ? 2 : entity.getReplies().size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		return entity.getReplies().get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder  holder;
		replies replies = entity.getReplies().get(position);
		if(convertView == null)
		{
			
			holder = new ViewHolder();
			convertView = inflater.inflate( R.layout.item_comment_reply, null);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.btnDelete);
			holder.txtInfo = (EmojiTextView) convertView.findViewById(R.id.txtInfo);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(replies == null)
		{
			convertView = null;
		}else
		{
			if(replies.getReplier() != null && replies.getReplier().getReplierid().equals(posterId))
			{
				textColorForCommenter = R.color.blue_one;
			}else
			{
				textColorForCommenter = R.color.green_text_color;
			}
			
			// The literal string "null" marks a recipient that is missing or has no id; a real
			// recipient name ends with ":", so the later check never confuses the two.
			String commentName = "null";
			recipient recipient = entity.getReplies().get(position).getRecipient();
			if(recipient != null && recipient.getRecipientid() != null)
			{
				commentName = recipient.getNick_name() + ":";
			}
			
			
			// Without a replier the name stays the literal text "null" and is shown as such.
			String replierName = "null";
			replier replier = replies.getReplier();
			if(replier != null)
			{
				replierName = replier.getNick_name();
				
				// The delete button needs a current user who wrote this reply and a non-empty
				// stored token; ids c1 and r9 give a URL of HOST + "post/comment/c1/reply/r9".
				if(userid != null)
				{
					if(userid.equals(replier.getReplierid()))
					{
						String token = ShareDataUtil.newInstance(context).getStringValue("token");
						if(token == null || "".equals(token))
						{
							holder.ivDelete.setVisibility(View.GONE);
						}else
						{
							holder.ivDelete.setVisibility(View.VISIBLE);
							holder.ivDelete.setOnClickListener(
									new OnClickEvent(replies , Constants.HOST + "post/comment/" + entity.getCommentid() + "/reply/" + entity.getReplies().get(position).getReplyid()));
						}
						
					}else
					{
						holder.ivDelete.setVisibility(View.GONE);
					}
				}else
				{
					holder.ivDelete.setVisibility(View.GONE);
				}
				
			}
			
			// Names are HTML-escaped so markup in nicknames shows as text; with a recipient the
			// line reads replier, "回复" (reply), recipient with colon, reply, otherwise replier
			// with colon, reply. Html.fromHtml applies the colors and LinkMovementMethod makes
			// links tappable.
			if(commentName != null && !"null".equals(commentName))
			{
				String str = "<font color='" + Constants.replyerColor + "'>" + TextUtils.htmlEncode(String.valueOf(replierName)) + "</font>"
						+ "" + "回复"  
						+ "<font color='" + Constants.replyerColor + "'>" + TextUtils.htmlEncode(commentName) + "</font>"
						+ StringUtil.addLinkAsStringOnly(encodeReply(replies.getReply()) ) ;
				 holder.txtInfo.setText(  Html.fromHtml(  str ));
                 holder.txtInfo.setMovementMethod(LinkMovementMethod.getInstance()); 
			}else
			{
				String str = "<font color='" + Constants.replyerColor + "'>" + TextUtils.htmlEncode(String.valueOf(replierName)) + ":</font>"
						+ StringUtil.addLinkAsStringOnly(encodeReply(replies.getReply()) ) ;
				 holder.txtInfo.setText(  Html.fromHtml(  str ));
                 holder.txtInfo.setMovementMethod(LinkMovementMethod.getInstance()); 
			}
			
			
			
			//get time
			holder.txtTime.setText(converTime(entity.getReplies().get(position).getReply_time_long()));
			
		}
		
		return convertView;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getCount again, so the new cap takes effect.
	 */
	public void setIsOpenMore(boolean isOpen)
	{
		this.isOpen = isOpen;
		notifyDataSetChanged();
	}
	
	private static final class ViewHolder
	{
		ImageView ivDelete;
		EmojiTextView txtInfo;
		TextView txtTime;
	}
	
	private ReplyListAdapter getAdapter() {
		return this;
	}
	
	/**
	 * Escapes the reply before link handling; a null reply stays null.
	 */
	private static String encodeReply(String reply) {
		return reply == null ? null : TextUtils.htmlEncode(reply);
	}
	
	/**
	 * Removes by equals from the comment's replies list, the same list ReplyAdapter reads, then
	 * refreshes the rows.
	 */
	public void removeAndNoti(replies replies)
	{
		entity.getReplies().remove(replies);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Same bands as ReplyAdapter: an age of 2,700,000 ms gives 2700000 / 60000 = 45, so "45分钟前".
	 */
	private String converTime(long count)
	{
		
		long time = System.currentTimeMillis() - count;
		if(time > 3 * 24 * 3600000 || time < 0 )
		{
			return sdf.format(new Date(count));
		}else if(time < 3 * 24 * 3600000 && time > 24 * 3600000)
		{
			return (time / (24 * 3600000) ) + "天前";
		}else if(time < 24 * 3600000 && time > 3600000)
		{
			return (time / (3600000) ) + "小时前";
		}else if(time < 3600000 && time > 60000 )
		{
			return (time / (60000) ) + "分钟前";
		}else if(time < 60000)
		{
			return "刚刚";
		}else
		{
			return "刚刚";
		}
		
	}
	
	/**
	 * Fires only when both the callback and the reply are present, passing this adapter through
	 * getAdapter so removeAndNoti can be called on it.
	 */
	private class OnClickEvent implements View.OnClickListener
	{
		
		private String url;
		private replies replies;
		public OnClickEvent( replies replies , String url)
		{
			
			this.url = url;
			
			this.replies = replies;
		}

		@Override
		public void onClick(View v) {
			if(onSubItemClickToDelete != null && replies != null)
			{
				onSubItemClickToDelete.delete(replies , url , getAdapter());
			}
			
		}
		
	}
	
	/**
	 * Rounds half up: 15 sp at a scaledDensity of 2.5 gives (int)(37.5 + 0.5) = 38.
	 */
	public int sp2px(float spValue) {
		return (int) (fontScale * spValue + 0.5f);
	}
	
 
	

}
