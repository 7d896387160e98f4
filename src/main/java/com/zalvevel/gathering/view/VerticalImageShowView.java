/*
 * Stacks one image per URL in a vertical column, loaded through the shared ImageLoader with one
 * placeholder for the loading, empty and failed states. Both setData overloads first read the
 * stored "isShow" preference and clear the column when it parses to false. Otherwise they hand an
 * array of URLs to getItemViews, which reuses the existing rows when the count matches and
 * rebuilds them when it does not. The list overload takes each group's big image URL.
 */
package com.zalvevel.gathering.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.GroupEntity;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 垂直排列显示图片
 */
public class VerticalImageShowView extends LinearLayout {

    LayoutInflater inflater;
    ImageLoader imageLoader;
    public DisplayImageOptions optionsSquare;
    Context context;
    /**
     * Starts true and keeps its last value whenever the preference is missing, so once it is set
     * false it stays false until a stored value says otherwise.
     */
    boolean isShowImage=true;
    float width;

    public VerticalImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.context=context;
        optionsSquare = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_defualt_boutique_load_error)
                .showImageForEmptyUri(R.drawable.image_defualt_boutique_load_error)
                .showImageOnFail(R.drawable.image_defualt_boutique_load_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setData(String[] images) {
        String temp=ShareDataUtil.newInstance(context).getStringValue("isShow");
        if (temp!=null){
            // Boolean.valueOf gives true only for "true" in any letter case, so any other stored
            // text hides the images.
            isShowImage=Boolean.valueOf(temp);
        }
        if (!isShowImage){
            this.removeAllViews();
        }else{
       getItemViews(images);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void getItemViews(String[] images) {
        // Rows are rebuilt only when the count changes. With equal counts, e.g. 3 URLs bound into
        // 3 rows, each existing image view is reloaded in place.
        if (images.length != getChildCount()) {
            this.removeAllViews();
            for (int i = 0; i < images.length; i++) {
                View view = inflater.inflate(R.layout.item_vertical_images_showv_iew, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // The margins are in pixels: 15 on the left and right, 10 on the top and bottom.
                params.setMargins(15, 10, 15, 10);
                imageView.setLayoutParams(params);
                imageLoader.displayImage(images[i], imageView, optionsSquare);
                this.addView(view);
            }
        } else {
            for (int i = 0; i < images.length; i++) {
                // Relies on every child being a row inflated above, so that getChildAt(i) holds a
                // view with the id image.
                imageLoader.displayImage(images[i], (ImageView) getChildAt(i).findViewById(R.id.image), optionsSquare);
            }
        }

    }

    public void setData(List<GroupEntity> list){
        String temp=ShareDataUtil.newInstance(context).getStringValue("isShow");
        if (temp!=null){
            isShowImage=Boolean.valueOf(temp);
        }
        // A null list clears the column, the same as the hidden case.
        if (!isShowImage || list==null){
            this.removeAllViews();
        }else{
            String[] images = new String[list.size()];
            for (int i=0;i<list.size();i++){
                images[i]=list.get(i).getBigImage();
            }
            getItemViews(images);
        }
    }
}
