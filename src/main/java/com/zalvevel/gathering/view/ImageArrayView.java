/*
 * Fills a horizontally scrolling strip with group tiles in one of three layouts chosen by the type
 * passed to setDataSource: a single row of captioned images, at most three square images with a
 * count label on the last, or two rows ending in a load-more tile. The constructor inflates one
 * root layout, and its top and bottom rows are reused on every call. Each valid call clears both
 * rows and then rebuilds them. Every tile, the load-more tile included, gets an ItemClickEvent
 * that forwards its index and the whole list to the single callback registered through
 * addCallBack.
 */
package com.zalvevel.gathering.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldafen.customui.util.XSYPhoneUtil;
import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.entity.GroupEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片数组显示控件
 *
 */
public class ImageArrayView extends HorizontalScrollView {

    /**
     * 普通横向滚动，图片带文字
     */
    public static final int TYPE_HSCROLL_VIEW = 0;
    /**
     * 最多显示三张图片，最后一张带总数标签
     */
    public static final int TYPE_SHOW_IMAGE_VIEW = 1;
    /**
     * 双栏横向滚动
     */
    public static final int TYPE_HSCROLL_VIEW_DOUBLE = 2;

    private LayoutInflater inflater;
    /**
     * The single-row layouts fill only this row; the bottom row receives tiles only in the two-row
     * layout.
     */
    private LinearLayout containerTop;
    private LinearLayout containerBottom;
    private LinearLayout containerAll;
    private View rootView;
    private Resources resources;
    private Context context;
    public DisplayImageOptions optionsSquare;
    private ImageLoader imageLoader;


    public ImageArrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        // Inflated without a parent so that addView below attaches it as the scroll view's only
        // child, since a HorizontalScrollView accepts just one direct child.
        rootView = inflater.inflate(R.layout.view_imagearray, null);
        containerTop = (LinearLayout) rootView.findViewById(R.id.containerTop);
        containerBottom = (LinearLayout) rootView.findViewById(R.id.containerBottom);
        containerAll = (LinearLayout) rootView.findViewById(R.id.containerAll);
        this.addView(rootView);
        optionsSquare = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_new_loading)
                .showImageForEmptyUri(R.drawable.image_new_load_fail)
                .showImageOnFail(R.drawable.image_new_load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        imageLoader = ImageLoader.getInstance();
    }

    public void setDataSource(List<GroupEntity> list, int type) {
        // A null list or an unknown type returns before the clearing below, so the current tiles
        // stay as they are.
        if (list == null || (type != TYPE_HSCROLL_VIEW && type != TYPE_SHOW_IMAGE_VIEW && type != TYPE_HSCROLL_VIEW_DOUBLE)) {
            return;
        }
        /**
         * list.size小于4需要单独处理
         */
        int size = 0;//当前比较的大小，采取长度最小原则
        // size caps how many tiles the single-row layouts draw: all items for the captioned strip,
        // and at most three for the square layout, so a list of 7 gives 3. The two-row layout
        // leaves it at 0 and returns before reading it.
        if (type == TYPE_HSCROLL_VIEW) {
            size = list.size();
        } else if (TYPE_SHOW_IMAGE_VIEW == type) {
            if (list.size() > 3) {
                size = 3;
            } else {
                size = list.size();
            }
        }


        // Both rows are cleared before the two-row branch as well, so switching between types
        // never leaves old tiles behind.
        if (containerTop != null && containerTop.getChildCount() > 0) {
            containerTop.removeAllViews();
        }

        if (containerBottom != null && containerBottom.getChildCount() > 0) {
            containerBottom.removeAllViews();
        }
        /**
         * 双栏视图单独加载
         */
        if (TYPE_HSCROLL_VIEW_DOUBLE == type) {
            initDoubleScrollView(list);
            return;
        }
        //计算图片合适的大小
        float[] info = XSYPhoneUtil.getScreenWH(context);
        containerTop.setVisibility(VISIBLE);
        containerBottom.setVisibility(VISIBLE);
        // An empty list hides both rows, and the loop below then adds nothing.
        if (size == 0) {//如果文章数为0，则不显示
            containerTop.setVisibility(GONE);
            containerBottom.setVisibility(GONE);
        }
        for (int i = 0; i < size; i++) {
            View v = inflater.inflate(R.layout.view_imagearray_item, null);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            // The caps come from a third of info[0]. With info[0] = 1080 that third is 360, which
            // gives a max height of 360*0.88-50 = 266 and a max width of 360*0.88-30 = 286 after
            // truncation.
            image.setMaxHeight((int) ((info[0] / 3) * 0.88 - 50));
            image.setMaxWidth((int) ((info[0] / 3) * 0.88 - 30));
            if (type == TYPE_HSCROLL_VIEW) {
                TextView text = (TextView) v.findViewById(R.id.text);
                text.setText(list.get(i).getText());
            } else if (TYPE_SHOW_IMAGE_VIEW == type) {
                // Square tiles are fixed at 0.8 of the third, e.g. 288 by 288 for info[0] = 1080,
                // through both the minimum size and the layout params. The cast requires the item
                // layout to place the image directly inside a LinearLayout.
                image.setMinimumWidth((int) ((info[0] / 3) * 0.8));
                image.setMinimumHeight((int) ((info[0] / 3) * 0.8));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = (int) ((info[0] / 3) * 0.8);
                layoutParams.height = (int) ((info[0] / 3) * 0.8);
                image.setLayoutParams(layoutParams);
                TextView text = (TextView) v.findViewById(R.id.text);
                // Only the third tile of a list longer than three shows the label, and it formats
                // the full list size, so 7 items show 7 over the last image. Other tiles keep
                // their text INVISIBLE, which still reserves its space.
                if (i == size - 1 && list.size() > 3) {
                    text.setVisibility(VISIBLE);
                    text.setBackgroundColor(resources.getColor(R.color.black));
                    text.setTextColor(resources.getColor(R.color.white));
                    text.setText(String.format(resources.getString(R.string.count), list.size()));
                } else {
                    text.setVisibility(INVISIBLE);
                }
            }

            imageLoader.displayImage(list.get(i).getSmallImage(), image, optionsSquare);
            // The index given here is the tile's position in list, and it is what the callback
            // receives.
            v.setOnClickListener(new ItemClickEvent(list, i));
            containerTop.addView(v);
        }

    }

    /**
     * 双栏滑动图片墙，末尾放加载更多按钮
     *
     */
    private void initDoubleScrollView(List<GroupEntity> list) {
        if (list == null) {
            return;
        }
        containerBottom.setVisibility(VISIBLE);
        /**
         * 每个单元格的高度为宽度的1/4
         * 偶数下标放第一排，奇数下标放第二排（只有两项时都放第一排），加载更多按钮放在较短的一排
         */
        float[] wh = XSYPhoneUtil.getScreenWH(context);
        // Each tile is half of info[0] less 10, so 1080 gives tiles 530 wide and 132 high after
        // truncation.
        float width = wh[0] / 2 - 10;
        for (int i = 0; i < list.size(); i++) {
            View v = inflater.inflate(R.layout.view_imagearray_type_double_row_item, null);
            v.setMinimumWidth((int) width);
            v.setMinimumHeight((int) (width / 4));
            ImageView image = (ImageView) v.findViewById(R.id.image);
            TextView text = (TextView) v.findViewById(R.id.text);
            if (MainTabActivity.optionsGroupAvatar != null) {
                imageLoader.displayImage(list.get(i).getSmallImage(), image, MainTabActivity.optionsGroupDefault);
            } else {
                imageLoader.displayImage(list.get(i).getSmallImage(), image);
            }
            Log.i("XU", "text = " + list.get(i).getText() + "  name =" + list.get(i).getText());
            text.setText(list.get(i).getText());
            v.setOnClickListener(new ItemClickEvent(list, i));
            // Trace for five items: indexes 0, 2 and 4 go to the top row and 1 and 3 to the
            // bottom, which leaves 3 and 2 tiles.
            if (i % 2 == 0) {
                containerTop.addView(v);
            } else {
                if (list.size() == 2) {
                    containerTop.addView(v);
                } else {
                    containerBottom.addView(v);
                }
            }


        }
        // isTop is true when the top row is longer, and the load-more tile then goes to the
        // bottom. Continuing the five-item trace, 3 > 2 puts it at the bottom for 3 and 3. With
        // four items the rows tie at 2 and it goes on top. An empty list also ends on top, since 0
        // > 0 is false.
        boolean isTop = (containerTop.getChildCount() > containerBottom.getChildCount());
        View v = inflater.inflate(R.layout.item_loadmore, null);
        v.setMinimumWidth((int) width);
        v.setMinimumHeight((int) (width / 4));
        // Position -1 marks the load-more tile for the callback.
        v.setOnClickListener(new ItemClickEvent(list, -1));
        if (list.size() == 1) {
            containerTop.addView(v);
        } else {
            if (!isTop) {
                containerTop.addView(v);
            } else {
                containerBottom.addView(v);
            }
        }
        rootView.setBackgroundColor(getResources().getColor(R.color.app_color_gray_backgroud));
    }

    /**
     * 也有可能是加载更多按钮
     */
    class ItemClickEvent implements OnClickListener {
        /**
         * Both are fixed when the tile is built, so a click reports the list reference that was
         * passed to setDataSource at that time.
         */
        List<GroupEntity> list;
        int id;

        public ItemClickEvent(List<GroupEntity> list, int id) {
            this.list = list;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Clicks made before addCallBack, or while the callback is null, do nothing.
            if (arrayItemClickCallBack != null) {
                arrayItemClickCallBack.callback(id, list);
            }
        }
    }

    private ImageArrayItemClickCallBack arrayItemClickCallBack;

    public interface ImageArrayItemClickCallBack {
        public void callback(int position, List<GroupEntity> list);

    }

    /**
     * Only one callback is held, and a later call replaces the earlier one. Tiles that were
     * already built also use the new callback, because each click reads the field when it happens.
     */
    public void addCallBack(ImageArrayItemClickCallBack callBack) {
        this.arrayItemClickCallBack = callBack;
    }
}
