/*
 * ListView adapter over BoutiqueEntity items. getView reuses row views through a ViewHolder stored
 * as the row's tag and refills every view for the current position: first image, title or content,
 * author and group names, and the like, collect and comment counts with pressed or normal icons.
 * Images load asynchronously through the shared ImageLoader using MainTabActivity.optionBoutique.
 */
package com.zalvevel.gathering.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.BoutiqueEntity;
import com.zalvevel.gathering.util.StringUtil;

import java.util.List;

/**
 * 精品帖子列表：首图、标题、发帖人、小组、赞/收藏/评论数
 */
public class BoutiquePostAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private List<BoutiqueEntity> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public BoutiquePostAdapter(Context context, List<BoutiqueEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only when no recycled view is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_boutique_post, parent, false);
			holder = new ViewHolder();
			holder.ivBigImage = (ImageView) convertView.findViewById(R.id.ivBigImage);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtAuthorName = (TextView) convertView.findViewById(R.id.txtAuthorName);
			holder.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
			holder.txtGood = (TextView) convertView.findViewById(R.id.txtGood);
			holder.txtCollect = (TextView) convertView.findViewById(R.id.txtCollect);
			holder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BoutiqueEntity entity = list.get(position);

		// Each entity needs image_list, poster and belong_group set.
		String[] images = entity.getImage_list();
		if (images.length > 0) {
			// Visibility is set in both branches because a recycled row may still hold another
			// post's state. An entity height of 1080 gives a 540px image.
			holder.ivBigImage.setVisibility(View.VISIBLE);
			// 高度为屏幕宽度的一半
			holder.ivBigImage.getLayoutParams().height = entity.getHeight() / 2;
			imageLoader.displayImage(images[0], holder.ivBigImage, MainTabActivity.optionBoutique);
		} else {
			holder.ivBigImage.setVisibility(View.GONE);
		}

		// A post without a title shows its content in the title view.
		if (StringUtil.isNullOrLengthZero(entity.getTitle())) {
			holder.txtTitle.setText(entity.getContent());
		} else {
			holder.txtTitle.setText(entity.getTitle());
		}
		holder.txtAuthorName.setText(entity.getPoster().getNick_name());
		holder.txtGroupName.setText(entity.getBelong_group().getTitle());

		holder.txtGood.setText(String.valueOf(entity.getAwesome_count()));
		// Pressed icons mark posts the user has already liked or collected.
		holder.txtGood.setCompoundDrawablesWithIntrinsicBounds(
				entity.isAwesome_already() ? R.drawable.icon_good_press : R.drawable.icon_good, 0, 0, 0);
		holder.txtCollect.setText(String.valueOf(entity.getCollect_count()));
		holder.txtCollect.setCompoundDrawablesWithIntrinsicBounds(
				entity.isCollected() ? R.drawable.icon_collect_press : R.drawable.icon_collect_mormal, 0, 0, 0);
		holder.txtComment.setText(String.valueOf(entity.getComment_count()));
		return convertView;
	}

	class ViewHolder {
		ImageView ivBigImage;
		TextView txtTitle;
		TextView txtAuthorName;
		TextView txtGroupName;
		TextView txtGood;
		TextView txtCollect;
		TextView txtComment;
	}
}
