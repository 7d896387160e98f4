/*
 * Drives a group detail list in which row 0 is a header for the group and each later row shows one
 * post of that group. The constructor and cleanList append an empty PostOfGroupEntity to the
 * caller's list to hold the header's slot. The header's text, avatar and follow state come from
 * fields set by setValueForFirstItem, not from that entity. getItemViewType and getViewTypeCount
 * keep header and post rows in separate recycling pools, and getView builds each kind with its own
 * holder. Follow taps go to a FollowButtonCallBack, comment taps open PostDetailActivity, and
 * other post taps go to HomeFragment.UpdateGoodView.
 */
package com.zalvevel.gathering.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.fragment.HomeFragment;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.util.StringUtil;
import com.zalvevel.gathering.view.ImageArrayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GroupPostAdapert extends BaseAdapter {

    private List<PostOfGroupEntity> postList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * The follow state of the group shown in the header; setValueForFirstItem sets it and the
     * header's follow button flips it locally.
     */
    private boolean isFollow = false;
    private Context context;
    private HomeFragment.UpdateGoodView updateGoodView;
    private FollowButtonCallBack followButtonCallBack;
    private ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack;

    /**
     * Header values. A null value leaves the matching header text unchanged, including text left
     * on a recycled view.
     */
    String descript, name, followNumber, postNumber, avatar, bgimage;
    String id;
    private ImageArrayView imageArray;
    private Resources res;
    SimpleDateFormat sdf;
    /**
     * Built in the constructor: one placeholder drawable for loading, an empty URI and a failure,
     * memory and disk caching, and a zero corner radius.
     */
    public DisplayImageOptions optionsBG;

    /**
     * The empty entry is appended to the end of postList, so the list must be empty when passed in
     * for that entry to land at index 0, the header position.
     */
    public GroupPostAdapert(Context context, List<PostOfGroupEntity> postList,
                            HomeFragment.UpdateGoodView updateGoodView) {
        super();
        this.context = context;
        this.updateGoodView = updateGoodView;
        this.postList = postList;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        res = context.getResources();
        // Changes the JVM-wide default time zone to GMT+8, which the SimpleDateFormat created next
        // uses, as does any other default-zone date code in the process.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        optionsBG = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default_bg001).showImageForEmptyUri(R.drawable.image_default_bg001)
                .showImageOnFail(R.drawable.image_default_bg001)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        // placeholder entry for the group header row at position 0
        this.postList.add(new PostOfGroupEntity());
    }

    /**
     * Clears the posts and re-adds the empty header entry, leaving a count of one; header fields
     * set through setValueForFirstItem are kept.
     */
    public void cleanList() {
        if (postList != null) {
            postList.clear();
        }

        this.postList.add(new PostOfGroupEntity());

    }

    /**
     * Only stores the values; nothing is redrawn here, so they appear the next time row 0 is
     * bound.
     */
    public void setValueForFirstItem(String id, String name, String followNumber, String postNumber,
                                     String descript, String avatar, boolean isFollow, String bgimage
    ) {
        this.id = id;
        this.name = name;
        this.followNumber = followNumber;
        this.postNumber = postNumber;
        this.descript = descript;
        this.avatar = avatar;
        this.isFollow = isFollow;
        this.bgimage = bgimage;

    }

    @Override
    public int getCount() {
        // The header entry is counted too, so a group with n posts after the header entry reports
        // n + 1 rows.
        return postList.size();
    }

    @Override
    public Object getItem(int i) {
        return postList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolderForFirst viewHolderForFirst;
        ViewHolder viewHolder;
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {

                viewHolderForFirst = new ViewHolderForFirst();
                convertView = inflater.inflate(R.layout.item_group_detail_first, null);
                viewHolderForFirst.ivGroupImage = (ImageView) convertView.findViewById(R.id.ivGroupImage);
                viewHolderForFirst.buttonFollow = (Button) convertView.findViewById(R.id.btnFollow);
                viewHolderForFirst.txtDescript = (TextView) convertView.findViewById(R.id.txtDescript);
                viewHolderForFirst.txtFollowNum = (TextView) convertView.findViewById(R.id.txtFollowNum);
                viewHolderForFirst.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
                viewHolderForFirst.txtPostNum = (TextView) convertView.findViewById(R.id.txtPostNum);

                convertView.setTag(viewHolderForFirst);
            } else {
                viewHolderForFirst = (ViewHolderForFirst) convertView.getTag();
            }

            // The token is read on every header bind, so the button label follows the current
            // login state.
            ShareDataUtil shareDataUtil = ShareDataUtil.newInstance(context);
            String token = shareDataUtil.getStringValue("token");

            if (name != null) {
                viewHolderForFirst.txtGroupName.setText(name);
            }
            if (descript != null) {
                viewHolderForFirst.txtDescript.setText(descript);
            }
            if (followNumber != null) {
                viewHolderForFirst.txtFollowNum.setText(followNumber);
            }

            if (postNumber != null) {
                viewHolderForFirst.txtPostNum.setText(postNumber);
            }

            // Without a token the button reads 关注 (follow) whatever isFollow holds; with a token,
            // 取消 (cancel) means the group is already followed.
            if (token == null || "".equals(token)) {
                viewHolderForFirst.buttonFollow.setText("关注");
            } else {
                if (isFollow) {
                    viewHolderForFirst.buttonFollow.setText("取消");
                } else {
                    viewHolderForFirst.buttonFollow.setText("关注");
                }
            }

            // isValidUser gates the tap. isFollow flips even when no callback is registered, but
            // the label changes and followCallBack or cancelFollowCallBack runs only when one is;
            // both receive the header position and the stored group id.
            viewHolderForFirst.buttonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HandlerMessageCode.newInstance(context).isValidUser()) {
                        if (!isFollow) {
                            isFollow = true;
                            if (followButtonCallBack != null) {
                                ((Button) v).setText("取消");
                                followButtonCallBack.followCallBack(position, id);
                            }
                        } else {
                            isFollow = false;
                            if (followButtonCallBack != null) {
                                ((Button) v).setText("关注");
                                followButtonCallBack.cancelFollowCallBack(position, id);
                            }
                        }
                    }
                }
            });
            imageLoader.displayImage(avatar,
                    viewHolderForFirst.ivGroupImage, MainTabActivity.optionsGroupDefault);


        } else {

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_groupdetail_list_for_post, null);

                viewHolder.imageArray = (ImageArrayView) convertView.findViewById(R.id.imageArrayForThreeImg);


                viewHolder.txtComment = (TextView) convertView
                        .findViewById(R.id.txtComment);
                viewHolder.txtDescript = (TextView) convertView
                        .findViewById(R.id.txtDescript);
                viewHolder.txtGood = (TextView) convertView
                        .findViewById(R.id.txtGood);
                viewHolder.txtAuthorName = (TextView) convertView
                        .findViewById(R.id.txtAuthorName);
                viewHolder.txtGroupName = (TextView) convertView
                        .findViewById(R.id.txtGroupName);
                viewHolder.txtTitle = (TextView) convertView
                        .findViewById(R.id.txtTitle);
                viewHolder.txtTemp = (TextView) convertView.findViewById(R.id.txtTemp);
                // The gray color is set once at inflation because a recycled post row keeps it.
                viewHolder.txtAuthorName.setTextColor(res.getColor(R.color.gray_one));

                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtPublishTime = (TextView) convertView.findViewById(R.id.txtPublishTime);
                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The image array gets this post's URLs on every bind, and the click callback, when
            // one is set, is added again on every bind.
            viewHolder.imageArray.setDataSource(postList.get(position).getImgUrls(),ImageArrayView.TYPE_SHOW_IMAGE_VIEW);
            if(arrayItemClickCallBack!=null){
                viewHolder.imageArray.addCallBack(arrayItemClickCallBack);
            }
            PostOfGroupEntity entity = postList.get(position);
            String avatarString = entity.getPoster().getAvatar();
            long pubTime = entity.getSend_time();
            // txtPublishTime here and txtAuthorName further down both show the same relative time
            // from send_time.
            viewHolder.txtPublishTime.setText(converTime(pubTime));
            imageLoader.displayImage(avatarString, viewHolder.ivAvatar,MainTabActivity.optionsGroupAvatar);
            viewHolder.txtComment.setText(entity.getComment_count()+"");
            // Tag 10 marks a comment tap, which OnClickEvent turns into opening the post detail.
            viewHolder.txtComment.setOnClickListener(new OnClickEvent(10,position));

            String content = entity.getContent();
            viewHolder.txtDescript.setText(StringUtil.addLinkAsSpanned(content));
            viewHolder.txtGood.setText(entity.getAwesome_count()+"");
            viewHolder.txtGroupName.setText(entity.getPoster().getNick_name());

            // fall back to the start of the content when the post has no title
            String title = entity.getTitle();
            // A title that is null, empty or the literal text "null" is replaced by the content,
            // cut to its first Constants.TITLE_LEN characters when it is longer; with null content
            // the original title is shown unchanged.
            if((title == null || "".equals(title)||"null".equals(title)) && content != null) {
               if(content.length()>Constants.TITLE_LEN) {
                   title = content.substring(0,Constants.TITLE_LEN);
               }else {
                   title = content;
               }

            }
            viewHolder.txtTitle.setText(title);
            viewHolder.txtName.setText(entity.getPoster().getNick_name());
            // Tag 1 is not the comment tag, so the tap is forwarded to updateGoodView with this
            // row's position.
            viewHolder.txtGood.setOnClickListener(new OnClickEvent(1, position));
            // Both icon states are set so a recycled row does not keep the previous post's like
            // icon.
            if(entity.isAwesome_already()) {
                viewHolder.txtGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_good_selected_small,0,0,0);
            }else {
                viewHolder.txtGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_good, 0, 0, 0);
            }


            String time = converTime(entity.getSend_time());
            viewHolder.txtAuthorName.setText(time);

        }

        return convertView;
    }

    /**
     * Turns a send time in epoch milliseconds into a relative label when its age is from zero to
     * three days, and into a yyyy-MM-dd date otherwise. For example, an age of 50 hours is over
     * one day, so 50 / 24 gives 2天前, and 150000 ms gives 2分钟前. An age of exactly one minute, one
     * hour, one day or three days matches no strict range and falls through to 刚刚.
     */
    private String converTime(long count) {
        long time = System.currentTimeMillis()-count;
        // An age below -1 ms means the send time is in the future; it is logged here and then
        // formatted as a date by the outer else.
        if(time<-1) {
            Log.i("DEBUG","count="+count+"  time="+time);
        }

        if(time<=3*24*60*60*1000l && time>=0) {
            if(time<3*24*60*60*1000l && time>24*60*60*1000l) {
                return time/(24*60*60*1000l)+"天前";
            }else if(time<(24*60*60*1000l) && (time >60*60*1000l)) {
                return time/(60*60*1000l)+"小时前";
            }else if(time<60*60*1000l && time>60*1000) {
                return time/(60*1000)+"分钟前";
            }else if(time<60*1000) {
                return "刚刚";
            }else {
                return "刚刚";
            }
        }else {
            // Negative ages and ages over three days end up here and are formatted in the default
            // zone set in the constructor.
            return sdf.format(new Date(count));
        }

    }

    public void addCallBack(ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack) {
        this.arrayItemClickCallBack = arrayItemClickCallBack;
    }

    public void addFollowButtonCallBack(FollowButtonCallBack buttonCallBack) {
        this.followButtonCallBack = buttonCallBack;
    }

    private static final class ViewHolderForFirst {
        ImageView ivGroupImage;
        TextView txtGroupName;
        TextView txtFollowNum;
        TextView txtPostNum;
        TextView txtDescript;
        Button buttonFollow;

    }

    private static final class ViewHolderGroup {
    }

    private static final class ViewHolder {
        ImageView ivAvatar;
        TextView txtName;
        TextView txtPublishTime;

        ImageArrayView imageArray;
        TextView txtComment;
        TextView txtGood;
        TextView txtDescript;
        TextView txtTitle;
        TextView txtGroupName;
        TextView txtAuthorName;
        TextView txtTemp;
        LinearLayout layoutUserInfo;

    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header type; returned values must stay below getViewTypeCount.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep header and post rows in separate recycle pools, so the getTag casts in
        // getView always get the matching holder class.
        return 2;
    }

    /**
     * Holds the tap kind (10 for a comment, any other value is forwarded) and the row position
     * from bind time.
     */
    private class OnClickEvent implements View.OnClickListener {

        int type = -1;
        int position;

        public OnClickEvent(int tagType, int position) {
            this.type = tagType;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A comment tap requires isValidUser and then starts PostDetailActivity with the post
            // id, the like and comment counts and isShow false; context must be an Activity for
            // the cast. Any other tag goes to updateGoodView when it is set.
            if (type == 10) {

               boolean valid =  HandlerMessageCode.newInstance(context).isValidUser();
                if(valid) {
                    Intent intent = new Intent(context,PostDetailActivity.class);
                    intent.putExtra("id",postList.get(position).getPostid());
                    intent.putExtra("good",postList.get(position).getAwesome_count());
                    intent.putExtra("comment",postList.get(position).getComment_count());
                    intent.putExtra("isShow",false);
                    ActivityUtil.goToNewActivityWithComplement((Activity)context,intent);
                }

            }else if (updateGoodView != null)

                updateGoodView.update(type, position, view);


        }

    }

    /**
     * Implemented by whoever performs follow and unfollow; followid is the group id passed to
     * setValueForFirstItem.
     */
    public interface FollowButtonCallBack {
        void followCallBack(int position, String followid);

        void cancelFollowCallBack(int position, String followid);
    }

}
