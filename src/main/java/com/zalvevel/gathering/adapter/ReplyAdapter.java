/*
 * Shows one comment as a single row: content, commenter name and avatar, floor number with a
 * relative time, a badge when the commenter wrote the post, and a nested list of its replies. Each
 * bind builds a fresh ReplyListAdapter over the same CommentEntity, so reply changes made through
 * that nested adapter, cleanList or getSubList all act on one shared replies list. Taps go through
 * OnClickEvent, whose kind chooses between reporting the comment to PostDetailActivity's callbacks
 * and opening UserPanelActivity, and through OnItemClickForReplyListView for nested reply rows.
 */
package com.zalvevel.gathering.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.UserPanelActivity;
import com.zalvevel.gathering.entity.CommentEntity;
import com.zalvevel.gathering.entity.PostDetailEntity;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.SubListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ReplyAdapter extends BaseAdapter {
	
	/**
	 * Public flag passed into the nested ReplyListAdapter; true lifts its two-row cap.
	 */
	public boolean isOpen = false;
	private LayoutInflater inflater;
	private Context context;
	CommentEntity entity;
	/**
	 * A commenter whose id equals this gets the txtLangLord badge; it is also passed to
	 * ReplyListAdapter.
	 */
	private String posterId;
	private PostDetailActivity.OnSubViewItemEvent onSubViewItemEvent;
	private PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete;
	/**
	 * Read from ShareDataUtil under "userid"; it decides whether the avatar opens a user panel and
	 * is handed to ReplyListAdapter for its delete buttons.
	 */
	private String userid;
	SimpleDateFormat sdf;
	/**
	 * Replaced on every bind of a comment with replies and left unassigned for a comment without
	 * any.
	 */
	private ReplyListAdapter adapter;
	private TextView txtDeletePost;
	 private PostDetailEntity postDetailEntity;
	 private int type = 0;
	 private String postId;
	 private ImageLoader imageLoader;
	
	public ReplyAdapter(Context context ,int type, CommentEntity commentEntity , String posterId ,String postId,
			  PostDetailActivity.OnSubViewItemEvent onSubViewItemEvent , PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete )
	{
		this.type = type;
		this.posterId = posterId;
		this.postId = postId;
		this.context = context;
		this.entity = commentEntity;
		inflater = LayoutInflater.from(context);
		this.onSubViewItemEvent =  onSubViewItemEvent;
		this.onSubItemClickToDelete = onSubItemClickToDelete;
		userid = ShareDataUtil.newInstance(context).getStringValue("userid");
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00")); 
		sdf = new SimpleDateFormat("yyyy-MM-dd");  
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setPosterId(String posterId)
	{
		this.posterId = posterId;
	}

	/**
	 * Exactly one row, the CommentEntity from the constructor, which getItem returns for any
	 * position.
	 */
	@Override
	public int getCount() {
		
		return 1;
	}

	@Override
	public Object getItem(int position) {
		
		return entity;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * Needs an earlier getView of a comment with replies, since adapter is assigned only there.
	 */
	public CommentEntity getSubList()
	{
		return adapter.getList();
	}
	
	public void notifySetDataChangeForSubListView()
	{
		adapter.notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		getItemViewType(position);
		
		ViewHolderCommentItem holderCenterColumn;
	    if (convertView == null) 
		{
	    	holderCenterColumn = new ViewHolderCommentItem();
	    	convertView = inflater.inflate(R.layout.item_reply_listview, null);
	    	holderCenterColumn.ibtnDelete = (ImageButton) convertView.findViewById(R.id.ibtnDelete);
	    	holderCenterColumn.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
	    	holderCenterColumn.ivComment = (TextView) convertView.findViewById(R.id.ivComment);
	    	holderCenterColumn.listViewOfComment = (SubListView) convertView.findViewById(R.id.listViewOfComment);
	    	holderCenterColumn.txtAuthorName = (TextView) convertView.findViewById(R.id.txtCommenterName);
	    	holderCenterColumn.txtCommentContent = (EmojiTextView) convertView.findViewById(R.id.txtCommentContent);
	    	holderCenterColumn.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
	    	holderCenterColumn.txtLangLord = (TextView) convertView.findViewById(R.id.txtLangLord);
	    	holderCenterColumn.txtOpenMore = (TextView) convertView.findViewById(R.id.txtOpenMore);
		} else 
		{
			holderCenterColumn = (ViewHolderCommentItem)convertView.getTag();
		}
	    
	    {
	    	holderCenterColumn.txtCommentContent.setText(entity.getComment());
			holderCenterColumn.txtAuthorName.setText(entity.getCommenter().getNick_name());
			// The floor number, "楼", a space and the relative age, e.g. floor 3 posted two hours
			// ago reads "3楼 2小时前".
			holderCenterColumn.txtTime.setText(entity.getFloor() + "楼 " + converTime(entity.getCommet_time_long()));
			holderCenterColumn.ivComment.setOnClickListener(new OnClickEvent(entity , 1 , null , null));
			// The avatar opens a user panel only for someone other than the current user, with
			// "people/" as url and the commenter id as a separate extra.
			if(!entity.getCommenter().getCommenterid().equals(userid))
			{
				holderCenterColumn.ivAvatar.setOnClickListener(new OnClickEvent(null , 3 , "people/" , entity.getCommenter().getCommenterid()));
			}
			if(entity.getCommenter().getCommenterid().equals(posterId))
			{
				holderCenterColumn.txtLangLord.setVisibility(View.VISIBLE);
			}else
			{
				holderCenterColumn.txtLangLord.setVisibility(View.GONE);
			}
			
			imageLoader.displayImage(entity.getCommenter().getAvatar(), holderCenterColumn.ivAvatar, MainTabActivity.options);
			
			// isOpen is set true right away, so the nested list shows every reply and txtOpenMore
			// stays hidden; its listener only repeats that opening.
			if(entity.getReplies() != null && entity.getReplies().size() > 0)
			{
				adapter = new ReplyListAdapter(context , entity  , posterId , userid , onSubItemClickToDelete);
				holderCenterColumn.listViewOfComment.setAdapter(adapter);
				holderCenterColumn.listViewOfComment.setOnItemClickListener(new OnItemClickForReplyListView(entity , entity.getCommentid()));
				isOpen = true;
				adapter.setIsOpenMore(isOpen);
				holderCenterColumn.txtOpenMore.setVisibility(View.GONE);
				holderCenterColumn.txtOpenMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
						isOpen = true;
						adapter.setIsOpenMore(isOpen);
						
					}
				});
				
				// Runs after setAdapter because the height is computed from the adapter's rows.
				setHeight(holderCenterColumn.listViewOfComment);
				
			}else
			{
				holderCenterColumn.txtOpenMore.setVisibility(View.GONE);
			}
	    	
	    	
	    }
	    
	    convertView.setTag(holderCenterColumn);   
	    
	 
	    
		return convertView;
	}
	
	private static final class ViewHolderCommentItem
	{
	  ImageButton ibtnDelete;
	  ImageView ivAvatar;
	  TextView ivComment;
	  SubListView listViewOfComment;
	  TextView txtAuthorName;
	  EmojiTextView txtCommentContent;
	  TextView txtTime;
	  TextView txtLangLord;
	  TextView txtOpenMore;
	}
	
	/**
	 * Measures the view unconstrained, then reassigns its own layout params, which makes the view
	 * request a new layout.
	 */
	private void setHeight(View view)
	{
		if(view != null)  
        {
            int w = View.MeasureSpec.makeMeasureSpec(0,  
                    View.MeasureSpec.UNSPECIFIED);  
            int h = View.MeasureSpec.makeMeasureSpec(0,  
                    View.MeasureSpec.UNSPECIFIED);  
            view.measure(w, h);  

            ViewGroup.LayoutParams param = view.getLayoutParams();  
            view.setLayoutParams(param);  
        }  
	}
	
	// sizes the nested list to the full height of all its items
	private void setHeight(ListView listViewOfComment)
	{
		ListAdapter listAdapter = listViewOfComment.getAdapter();    
        if (listAdapter == null)   
        {    
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)   
        {   
            View listItem = listAdapter.getView(i, null, listViewOfComment);  
            listItem.measure(0, 0);   
            totalHeight += listItem.getMeasuredHeight();   
        }  

        // Each row was measured with 0, an UNSPECIFIED spec, and dividers sit between rows: 3 rows
        // of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px. The cast needs
        // MarginLayoutParams and sets a 10 px margin on every side.
        ViewGroup.LayoutParams params = listViewOfComment.getLayoutParams();  
        params.height = totalHeight + (listViewOfComment.getDividerHeight() * (listAdapter.getCount() - 1));  
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);  
        listViewOfComment.setLayoutParams(params); 
	}
	
	/**
	 * Same age bands as the other adapters: an age of 216,000,000 ms (2.5 days) gives 216000000 /
	 * 86400000 = 2, so "2天前"; over three days or a future time gives the date.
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
	 * Kind 1 reports the whole comment with position -1 to onSubViewItemEvent, kind 2 asks
	 * onSubItemClickToDelete to delete with url followed by userid, and kind 3 opens
	 * UserPanelActivity with url and userid as extras.
	 */
	private class OnClickEvent implements View.OnClickListener
	{
		
		private String url;
		private int type;
		private CommentEntity entity;
		String userid;
		public OnClickEvent( CommentEntity entity  , int type , String url, String userid)
		{
			this.userid = userid;
			this.url = url;
			this.type = type;
			this.entity = entity;
			
		}

		@Override
		public void onClick(View v) {
			if(type == 1)
			{
				if(onSubViewItemEvent != null)
				{
					onSubViewItemEvent.click(entity , -1);
				}
			}else if(type == 2)
			{
				if(onSubItemClickToDelete != null)
				{
					onSubItemClickToDelete.delete(entity , url + userid);
				}
			}else if(type == 3)//点击用户头像
			{
				Intent intent = new Intent(context , UserPanelActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("userid", userid);
				// The cast requires the adapter to be built with an Activity as its context.
				ActivityUtil.goToNewActivityWithComplement((Activity)context, intent);
			}
			
		}
		
	}
	
	/**
	 * The tapped row's position equals the reply's index in the comment's list, because the nested
	 * adapter shows replies in list order.
	 */
	private class OnItemClickForReplyListView implements AdapterView.OnItemClickListener
	{
		CommentEntity entity;

		public OnItemClickForReplyListView( CommentEntity entity , String commentid)
		{
			
			this.entity = entity;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(onSubViewItemEvent != null)
			{
				onSubViewItemEvent.click(entity , position);
			}
			
		}
		
	}
	
	public interface Submit
	{
		void submitComment();
	}
	
	/**
	 * Empties the replies list shared with the nested adapter; rows change only after a notify.
	 */
	public void cleanList()
	{
		entity.getReplies().clear();
	}
	
	
	/**
	 * Position 0 maps to type 0 and others to 1; with getCount at 1 only position 0 is bound.
	 */
	public int getItemViewType(int position) {
		if(position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	public int getViewTypeCount() {
		return 2;
	}
}
