/*
 * Builds the panel below the post editor: an emoji grid taken from the shared FaceConversionUtil
 * table plus a trailing delete cell, a button that opens an image picker, and a strip of
 * thumbnails for images added through addImageView. Emoji clicks go to the registered
 * ClikcEmojCallBack, and the picker's result is delivered to the hosting activity, not to this
 * view. imageList and the strip's children change together.
 */
package com.zalvevel.gathering.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.ChatEmoji;
import com.zalvevel.gathering.util.Base64Util;
import com.zalvevel.gathering.util.FaceConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发帖页面的表情与图片面板
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 与PublishPostActivity.PHOTO_REQUEST_GALLERY一致 */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	private LinearLayout container;
	/**
	 * The table's emojis plus one delete entry at the end, so its size is the table size plus one
	 * and each index matches a grid position.
	 */
	private List<ChatEmoji> faces = new ArrayList<ChatEmoji>();
	private List<JSONObject> imageList = new ArrayList<JSONObject>();
	private ClikcEmojCallBack emojCallBack;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_facerelativelayout, this);
		container = (LinearLayout) findViewById(R.id.container);
		findViewById(R.id.btnImage).setOnClickListener(this);

		FaceConversionUtil faceConversionUtil = FaceConversionUtil.getInstace();
		// Reads the table only when the shared list is still empty, so later panels reuse what the
		// singleton already holds.
		if (faceConversionUtil.emojis.isEmpty()) {
			faceConversionUtil.getFileText(context);
		}
		faces.addAll(faceConversionUtil.emojis);
		ChatEmoji delete = new ChatEmoji();
		// Only the id is set on this extra entry; a click hands it to the callback like any emoji.
		delete.setId(R.drawable.face_del_icon);
		faces.add(delete);

		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new FaceAdapter());
		grid.setOnItemClickListener(this);
	}

	public void addClickEmojCallBack(ClikcEmojCallBack callBack) {
		this.emojCallBack = callBack;
	}

	/**
	 * 已选图片，每项含 "view"、"file_suffix"、"img_base64"
	 */
	public List<JSONObject> getImageList() {
		return imageList;
	}

	public void addImageView(Bitmap bitmap) {
		final ImageView imageView = new ImageView(getContext());
		// A 56 dp square thumbnail with a right margin of an eighth of that, e.g. at density 2:
		// 112 px and 14 px.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);

		final JSONObject jsonObject = new JSONObject();
		try {
			// The ImageView is stored next to the upload fields, so the click handler below can
			// drop this exact entry together with its view.
			jsonObject.put("view", imageView);
			jsonObject.put("file_suffix", ".png");
			jsonObject.put("img_base64", Base64Util.bitmapToBase64(bitmap));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageList.add(jsonObject);
		container.addView(imageView);

		// 点击缩略图即移除该图片
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeView(imageView);
				imageList.remove(jsonObject);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only btnImage registers this listener, so every click here opens the picker; the view's
		// context must be an Activity for the cast, and request code 2 reaches that activity's
		// onActivityResult.
		Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
		((Activity) getContext()).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes faces directly; the last position is the delete entry.
		emojCallBack.callBack(faces.get(position));
	}

	public interface ClikcEmojCallBack {
		void callBack(ChatEmoji emoji);
	}

	class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faces.size();
		}

		@Override
		public Object getItem(int position) {
			return faces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, and the root of item_face must be an ImageView for the cast
				// below.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, parent, false);
			}
			((ImageView) convertView).setImageResource(faces.get(position).getId());
			return convertView;
		}
	}
}
