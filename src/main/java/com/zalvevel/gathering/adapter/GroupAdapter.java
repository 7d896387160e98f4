/*
 * Binds a list of GroupListEntity rows to list item views, showing each group's image, name,
 * follower and post counts and a follow icon. Inflated rows are reused through a ViewHolder kept
 * in the view tag. A tap on the follow icon goes to that row's ButtonEvent, which requires a
 * stored login token before it hands the entity, position and tapped view to the ButtonCallBack
 * registered through setButtonEventCallBack. The adapter keeps a reference to the caller's list,
 * so changes the caller makes to it show up on the next bind.
 */
package com.zalvevel.gathering.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.GroupListEntity;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    /**
     * The same list object passed to the constructor; getCount, getItem and getView all read it.
     */
    private List<GroupListEntity> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Stays null until setButtonEventCallBack is called; while it is null, follow taps by
     * logged-in users do nothing.
     */
    ButtonCallBack callBack;
    Context context;

    public static final int TYPE_FOLLOW_ALEADY = 0;
    public static final int TYPE_FOLLOW_CANCEL = 1;

    public GroupAdapter(Context context, List<GroupListEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id changes when rows are inserted or reordered.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        GroupListEntity entity1 = list.get(i);
            // A null convertView means no recycled row is available, so the layout is inflated and
            // its children are looked up once and cached in a ViewHolder through setTag; a
            // recycled row gets its holder back from getTag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_group_list, null);
                viewHolder.ivImage = (ImageView) convertView
                        .findViewById(R.id.ivGroupImage);
                viewHolder.txtFollowNumber = (TextView) convertView
                        .findViewById(R.id.txtFollowNumber);
                viewHolder.txtPostNumber = (TextView) convertView
                        .findViewById(R.id.txtPostNumber);
                viewHolder.txtGroupName = (TextView) convertView
                        .findViewById(R.id.txtGroupName);
                viewHolder.ivFollow = (ImageView) convertView
                        .findViewById(R.id.btnFollow);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A true isTypeFollow shows icon_follow_cancel and false shows icon_follow; both
            // branches set the background because a recycled row may still show the other state.
            boolean type = entity1.isTypeFollow();
            if (type) {
                viewHolder.ivFollow
                        .setBackgroundResource(R.drawable.icon_follow_cancel);
            } else {
                viewHolder.ivFollow
                        .setBackgroundResource(R.drawable.icon_follow);
            }

            GroupListEntity entity = list.get(i);
            imageLoader.displayImage(entity.getImageUrl(),
                    viewHolder.ivImage, MainTabActivity.optionsGroupDefault);
            viewHolder.txtGroupName.setText(entity.getName());
            viewHolder.txtFollowNumber.setText(entity.getFollowNumberString());
            viewHolder.txtPostNumber.setText(entity.getPostNumberString());

        // A new listener is set on every bind so a recycled row reports its current entity and
        // position, not those of the row it was first built for.
        viewHolder.ivFollow.setOnClickListener(new ButtonEvent(entity,i));

        return convertView;
    }


    /**
     * Holds the entity and position from bind time and runs the login check before forwarding the
     * tap.
     */
    class ButtonEvent implements View.OnClickListener {

        int position;
        GroupListEntity entity;

        public ButtonEvent(GroupListEntity entity, int position) {
            this.position = position;
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {

            ShareDataUtil shareDataUtil = ShareDataUtil.newInstance(context);
            String token = shareDataUtil.getStringValue("token");
            // A null or empty token counts as not logged in: code 400 is passed to
            // HandlerMessageCode.handHttpCode and the tap goes no further.
            if(token == null || "".equals(token)) {
                // visitors without a token are not allowed to follow
                HandlerMessageCode handlerMessageCode = HandlerMessageCode.newInstance(context);
                handlerMessageCode.handHttpCode(400);
                return;
            }

            if (callBack != null) {
                callBack.clickCallBack(entity, position, view);
            }
        }

    }


    private static final class ViewHolder {
        ImageView ivImage;
        TextView txtGroupName;
        TextView txtFollowNumber;
        TextView txtPostNumber;
        ImageView ivFollow;

    }

    /**
     * Replaces any earlier callback; passing null stops taps from being forwarded.
     */
    public void setButtonEventCallBack(ButtonCallBack callBack) {
        this.callBack = callBack;
    }

    public interface ButtonCallBack {
        public void clickCallBack(GroupListEntity entity, int position, View view);

    }
}
