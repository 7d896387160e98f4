/*
 * Binds a list of PostOfGroupEntity posts to rows of item_index_list_for_post, each showing
 * images, author, comment and like counts, group name and a title. getView inflates a row once,
 * caches its views in a ViewHolder stored as the row's tag, then rebinds every field from the
 * entity at that position. The type passed to the constructor decides whether rows show the
 * description or a publish time built by converTime. Taps on the like counter go through
 * OnClickEvent to the HomeFragment.UpdateGoodView callback with kind 1 and the row position.
 */
package com.zalvevel.gathering.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.fragment.HomeFragment;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.FaceConversionUtil;
import com.zalvevel.gathering.view.ImageArrayView;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PostOfPublishOrCollectAdapter extends BaseAdapter {
	
	private List<PostOfGroupEntity> list;
	private Context context;
	HomeFragment.UpdateGoodView updateGoodView;
	private LayoutInflater inflater;
	private ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack;
	FaceConversionUtil faceConversionUtil;
	/**
	 * Set only in the constructor: 1 makes rows show a publish time in place of the description,
	 * and any other value shows the description.
	 */
	private int type = 0;
	SimpleDateFormat sdf;
	
	public PostOfPublishOrCollectAdapter(Context context , List<PostOfGroupEntity> list, int type  , HomeFragment.UpdateGoodView updateGoodView)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.type = type;
		this.updateGoodView = updateGoodView;
		faceConversionUtil = FaceConversionUtil.getInstace();
		// TimeZone.setDefault changes the default for the whole process, and sdf is built after
		// it, so the dates converTime formats come out in GMT+8.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00")); 
		sdf = new SimpleDateFormat("yyyy-MM-dd");  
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
	 * The stored callback is handed to each row's ImageArrayView on every later bind, so rows
	 * bound before it was set get it on their next bind.
	 */
	public void addCallBack(ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack)
	{
		this.arrayItemClickCallBack = arrayItemClickCallBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_index_list_for_post, null);
			holder.imageArray = (ImageArrayView) convertView.findViewById(R.id.imageArrayForThreeImg);
			holder.txtAuthorName = (TextView) convertView.findViewById(R.id.txtAuthorName);
			holder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
			holder.txtDescript = (EmojiTextView) convertView.findViewById(R.id.txtDescript);
			
			holder.txtGood = (TextView) convertView.findViewById(R.id.txtGood);
			holder.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
			holder.txtTitle = (EmojiTextView) convertView.findViewById(R.id.txtTitle);
			// txtPublishTime is looked up only when type is 1 and stays null otherwise; the bind
			// step touches it under the same check, and because type never changes after
			// construction a recycled row matches.
			if(type == 1)
			{
				holder.txtPublishTime = (TextView) convertView.findViewById(R.id.txtPublishTime);
				holder.txtPublishTime.setVisibility(View.VISIBLE);
				holder.txtDescript.setVisibility(View.GONE);
				
			}
			
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.imageArray.setDataSource(list.get(position).getImgUrls() , ImageArrayView.TYPE_SHOW_IMAGE_VIEW);
		if(arrayItemClickCallBack != null)
		{
			holder.imageArray.addCallBack(arrayItemClickCallBack);
		}
		PostOfGroupEntity entity = list.get(position);
		holder.txtAuthorName.setText(entity.getPoster().getNick_name());
		holder.txtComment.setText(entity.getComment_count() + "");
		String temp = null;
		if(entity.getContent() == null)
		{
			temp = "";
		}else
		{
			temp = entity.getContent() ;
		}
		
		if(type != 1)
		{
			holder.txtDescript.setText(temp);
		}
		holder.txtGood.setText(entity.getAwesome_count() + "");
		// A new listener is attached on each bind so a recycled row reports the position it now
		// shows, not the one it was first built for.
		holder.txtGood.setOnClickListener(new OnClickEvent( 1 , position));
		if(entity.isAwesome_already())		
		{
			holder.txtGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_good_selected_small, 0, 0, 0);
		}else
		{
			holder.txtGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_good, 0, 0, 0);
		}
				
		holder.txtGroupName.setText(entity.getBelong_group().getTitle());
		
		// without a title, the first 14 characters of the content are shown instead
		String title = entity.getTitle();
		// A title that is null, empty or the literal string "null" is replaced by the content, cut
		// to Constants.TITLE_LEN characters when longer; with no content the title becomes empty.
		if((title == null || "".equals(title)  || "null".equals(title)) && temp != null)
		{
			if(temp.length() > Constants.TITLE_LEN)
			{
				title = temp.substring(0, Constants.TITLE_LEN);
			}else
			{
				title = temp;
			}
		}
		
		SpannableString spannable = faceConversionUtil.getExpressionString(context, title);
		
		holder.txtTitle.setText(spannable);
		if(type == 1)
		{
			holder.txtPublishTime.setText(converTime(entity.getSend_time()));
		}
		return convertView;
	}
	
	private static final class ViewHolder
	{
		ImageArrayView imageArray;
		TextView txtAuthorName;
		TextView txtComment;
		EmojiTextView txtDescript;
		TextView txtPublishTime;
		TextView txtGood;
		TextView txtGroupName;
		EmojiTextView txtTitle;
	}
	
	/**
	 * Keeps the action kind and row position from bind time and forwards both, with the clicked
	 * view, to updateGoodView when it is set.
	 */
	private class OnClickEvent implements View.OnClickListener
	{
		int type = -1;
		int position = -1;
		public OnClickEvent( int type , int position)
		{
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(updateGoodView != null)
			{
				updateGoodView.update(type, position, v);
			}
		}
		
	}
	
	/**
	 * Labels a millisecond timestamp by age: over three days or in the future gives a yyyy-MM-dd
	 * date, otherwise whole days, hours or minutes with an "ago" suffix, or "刚刚" (just now) under
	 * a minute. Example: an age of 5,400,000 ms gives 5400000 / 3600000 = 1, so "1小时前"; an age
	 * exactly on a band edge, such as 3600000, matches no band and yields "刚刚".
	 */
	private String converTime(long count)
	{
		
		long time = System.currentTimeMillis() - count;
		Log.i("XU", "count=" + count + "  time=" + time + "  System.currentTimeMillis()=" + System.currentTimeMillis() + "   diff=" + (System.currentTimeMillis() - count) );
		if(time > 3 * 24 * 3600000 || time < 0)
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
	
	
}
