/*
 * Feeds a home-screen ListView whose first row is a header with group thumbnails and a
 * login-dependent tip, and whose other rows each show one post. The row count comes from postList,
 * which gets one extra blank PostOfGroupEntity at construction and again from cleanListForPosts,
 * so the header has a slot. Post rows reuse views through ViewHolder and skip all binding while
 * scrollState is true. Taps on avatars, comment counts and like counts go through OnClickEvent to
 * the user page, the post detail screen or the HomeFragment.UpdateGoodView callback.
 */
package com.zalvevel.gathering.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.UserPanelActivity;
import com.zalvevel.gathering.entity.GroupEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.fragment.HomeFragment;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.FaceConversionUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.view.ImageArrayView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Index's adapater
 *
 */
public class IndexAdapert extends BaseAdapter{
	private List<GroupEntity> list;
	private List<PostOfGroupEntity> postList;
	private HomeFragment.UpdateGoodView updateGoodView;
	private TextView txtTipMessage;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack;
	private ImageArrayView.ImageArrayItemClickCallBack firstItemItemClickCallBack;
	private ImageArrayView imageArray;
	private Context context;
	/**
	 * When true, getView leaves post rows showing whatever a recycled view last held; set through
	 * setScrollState.
	 */
	private boolean scrollState = false;
	SimpleDateFormat sdf;
	FaceConversionUtil faceConversionUtil;
	Resources resource;
	public void setScrollState(boolean flag){
		scrollState = flag;
	}

	/**
	 * Re-adds the blank entry after clearing so the header row at position 0 survives an empty
	 * post list; getCount then returns 1.
	 */
	public void cleanListForPosts(){
		if(postList!=null){
			postList.clear();
		}
		postList.add(new PostOfGroupEntity());
	}

	/**
	 * Empties the same list object that getView hands to the header's image array, so the header
	 * shows no groups the next time row 0 is built.
	 */
	public void cleanListForFirst(){
		if(list!=null){
			list.clear();
		}
	}

	public IndexAdapert(Context context,List<PostOfGroupEntity> listForPost, List<GroupEntity> list, HomeFragment.UpdateGoodView update) {
		this.context = context;
		this.list = list;
		postList = listForPost;
		updateGoodView = update;
		// The blank entry becomes index 0 when the caller's list starts empty, which gives the
		// header row a position that getCount includes.
		postList.add(new PostOfGroupEntity());
		faceConversionUtil = FaceConversionUtil.getInstace();
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Changes the default time zone for the whole process, so sdf below and every other
		// default-zone formatter render dates in GMT+8.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		resource = context.getResources();
	}

	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public int getItemViewType(int position){
		// Position 0 is the group header (type 0) and every other position is a post row (type 1),
		// so ListView never recycles one layout into the other.
		if(position == 0){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		int type = getItemViewType(position);
		if(type == 0) {
				// The header is inflated anew on each call instead of reusing the passed view, and
				// txtTipMessage and imageArray are overwritten to point at the newest header.
				view = inflater.inflate(R.layout.item_index_list_for_group, null);
				txtTipMessage = (TextView)view.findViewById(R.id.txtTipMessage);
				imageArray = (ImageArrayView)view.findViewById(R.id.imageArray);
				imageArray.setDataSource(list,ImageArrayView.TYPE_HSCROLL_VIEW_DOUBLE);
				if(firstItemItemClickCallBack!=null){
					imageArray.addCallBack(firstItemItemClickCallBack);
				}

				String token = ShareDataUtil.newInstance(context).getStringValue("token");
				// A missing or empty stored token selects the not-logged-in tip; any other value
				// selects the group text.
				if(token==null||"".equals(token)){
					txtTipMessage.setText(resource.getString(R.string.nologin_tip001));
				}else{
					txtTipMessage.setText(resource.getString(R.string.about_group));
				}
		}else{
			ViewHolder holder;
			if(view==null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_index_posi_list, null);
				holder.imageArray = (ImageArrayView)view.findViewById(R.id.imageArrayForThreeImg);

				holder.txtAuthorName = (TextView)view.findViewById(R.id.txtAuthorName);
				holder.txtComment = (TextView)view.findViewById(R.id.txtComment);
				holder.txtDescript = (EmojiTextView)view.findViewById(R.id.txtDescript);
				holder.txtGood = (TextView)view.findViewById(R.id.txtGood);
				holder.txtGroupName = (TextView)view.findViewById(R.id.txtGroupName);
				holder.txtTitle = (EmojiTextView)view.findViewById(R.id.txtTitle);
				holder.txtPublishTime = (TextView)view.findViewById(R.id.txtPublishTime);
				holder.ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			// While scrolling, a recycled row keeps its previous post's content and a newly
			// inflated row stays unfilled.
			if(!scrollState){
				holder.imageArray.setDataSource(postList.get(position).getImgUrls(), ImageArrayView.TYPE_SHOW_IMAGE_VIEW);
				if(arrayItemClickCallBack!=null){
					holder.imageArray.addCallBack(arrayItemClickCallBack);
				}
				holder.imageArray.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Log.i("XU","图组控件范围内");
					}
				});
				PostOfGroupEntity entity = postList.get(position);
				String avatarString = entity.getPoster().getAvatar();
				long pubTime = entity.getSend_time();
				holder.txtPublishTime.setText(converTime(pubTime));
				imageLoader.displayImage(avatarString,holder.ivAvatar,MainTabActivity.optionsGroupAvatar);
				holder.ivAvatar.setOnClickListener(new OnClickEvent("avatarClick",entity.getPoster().getPosterid()));
				holder.txtAuthorName.setText(entity.getPoster().getNick_name());
				holder.txtComment.setText(entity.getComment_count()+"");
				// Type 10 is stored, but onClick decides by view id, so this tap reaches the
				// post-detail branch.
				holder.txtComment.setOnClickListener(new OnClickEvent(10,position));
				String content = entity.getContent();
				holder.txtDescript.setGravity(Gravity.CENTER_VERTICAL);
				holder.txtDescript.setText(Html.fromHtml(StringUtil.addLinkAsStringNoClick(content)));
				holder.txtGood.setText(entity.getAwesome_count()+"");
				// Type 1, the position and the tapped view are passed on to updateGoodView.update.
				holder.txtGood.setOnClickListener(new OnClickEvent(1,position));
				if(entity.isAwesome_already()){
					holder.txtGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_good_selected_small,0, 0, 0);
				}else{
					holder.txtGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_good,0, 0, 0);
				}
				holder.txtGroupName.setText(entity.getBelong_group().getTitle());
				String title = entity.getTitle();
				// A null, empty or literal "null" title falls back to the content, cut to
				// Constants.TITLE_LEN characters; with a limit of 10, a 25-character content gives
				// its first 10 characters.
				if(title==null||"".equals(title)||"null".equals(title)){
					if(content.length()>Constants.TITLE_LEN){
						title = content.substring(0,Constants.TITLE_LEN);
					}else{
						title = content;
					}
				}
				SpannableString spannableString = faceConversionUtil.getExpressionString(context,title);
				holder.txtTitle.setText(spannableString);
			}

		}
		return view;
	}

	/**
	 * Turns a millisecond timestamp into a relative label by its age: 5 hours ago gives 18,000,000
	 * / 3,600,000 = 5 with the hour suffix, 2.5 days gives 216,000,000 / 86,400,000 = 2 with the
	 * day suffix.
	 */
	private String converTime(long count){
		long self = System.currentTimeMillis();
		long compare = self - count;
		//3天内
		if(compare>(3*24*60*60*1000)||compare<0){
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
		ImageArrayView imageArray;
		TextView txtAuthorName;
		TextView txtComment;
		EmojiTextView txtDescript;
		TextView txtGood;
		TextView txtGroupName;
		TextView txtPublishTime;
		ImageView ivAvatar;
		EmojiTextView txtTitle;
	}

	private static final class ViewHolderGroup {

	}

	public void addCallBackForFistItem(ImageArrayView.ImageArrayItemClickCallBack callBack){
		this.firstItemItemClickCallBack = callBack;
	}

	public void addCallBack(ImageArrayView.ImageArrayItemClickCallBack callBack){
		this.arrayItemClickCallBack = callBack;
	}

	/**
	 * Carries either a type and position (comment and like taps) or a type name and poster id
	 * (avatar taps), depending on which constructor built it.
	 */
	private class OnClickEvent implements View.OnClickListener {
		int type;
		int position;
		String typeName;
		String posterID;
		public OnClickEvent(int type, int position) {
			this.type = type;
			this.position = position;
		}

		/**
		 * 点击头像进入用户中心
		 * @param typeName
		 * @param posterID
		 */
		public OnClickEvent(String typeName, String posterID){
			this.typeName = typeName;
			this.posterID = posterID;
		}

		@Override
		public void onClick(View v) {
			// Only the String constructor sets typeName, so this branch runs only for avatar taps
			// and sends the poster id to UserPanelActivity.
			if("avatarClick".equals(typeName)){
				// The adapter's context must be an Activity for this cast to hold.
				Intent intent = new Intent(context, UserPanelActivity.class);
				intent.putExtra("url", "people/");
				intent.putExtra("userid", posterID);
				ActivityUtil.goToNewActivityWithComplement((Activity)context,intent);
			}else if(v.getId()==R.id.txtComment){
				// Returns without opening the detail screen when isValidUser reports false.
				boolean flag = HandlerMessageCode.newInstance(context).isValidUser();
				if(!flag){
					return;
				}
				Intent intent = new Intent(context, PostDetailActivity.class);
				// The entry is read by position when the tap happens, so it is whatever sits at
				// that index then.
				intent.putExtra("id",postList.get(position).getPostid());
				intent.putExtra("posterId",postList.get(position).getPoster().getPosterid());
				intent.putExtra("good",postList.get(position).getAwesome_count());
				intent.putExtra("comment",postList.get(position).getComment_count());
				ActivityUtil.goToNewActivityWithComplement((Activity)context,intent);
			}else{
				if(updateGoodView!=null){
					updateGoodView.update(type,position,v);
				}
			}
		}
	}

}
