/*
 * Shows one advertisement card. init inflates the card, then asks the product API for ad data by
 * code, and on a non-empty JSON array response it fills the title, price and image from the first
 * element. The card becomes clickable only after that fill succeeds. A click then opens
 * WebActivity with the ad's url, so the view's Context must be an Activity.
 */
package com.zalvevel.gathering.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.WebActivity;
import com.zalvevel.gathering.entity.AdEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告控件
 */
public class XSYAdView extends LinearLayout implements View.OnClickListener {

    /**
     * Sent as the code parameter. Only the second constructor sets it, and it has to be assigned
     * before init because the request is made there.
     */
    String adid;
    private LayoutInflater inflater;
    View view;
    ImageView ivAdImage;
    TextView txtTitle;
    TextView txtPlace;
    FinalHttp finalHttp;
    ImageLoader imageLoader;
    AdEntity adEntity = new AdEntity();
    Context context;


    public XSYAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public XSYAdView(Context context, String id) {
        super(context);
        this.adid = id;
        this.context = context;
        init();
    }
    /**
     * init the view
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        finalHttp = new FinalHttp();
        // A request that runs past this timeout ends in onFailure, which only logs.
        finalHttp.configTimeout(8000);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.item_adview_content, null);
        ivAdImage = (ImageView) view.findViewById(R.id.ivAdImage);
        txtTitle = (TextView) view.findViewById(R.id.txtAdTitle);
        txtPlace = (TextView) view.findViewById(R.id.txtAdPrice);
        this.addView(view);

        // The cast works because addView has just given the card LinearLayout params. The card was
        // inflated without a parent, so before addView it had none.
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = 8;
        params.bottomMargin = 8;
        view.setLayoutParams(params);
        AjaxParams ajaxparams = new AjaxParams();
        ajaxparams.put("code", adid);
        finalHttp.get(Constants.HOST + Constants.API_GET_PRODUCT, ajaxparams, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("XU", "获取广告失败");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // A null result or an empty array "[]" leaves the card blank and unclickable.
                if (t != null && !"[]".equals(t.toString())) {
                    try {
                        // Only the first object is used. A missing key makes getString throw,
                        // which skips the text, image and click setup, while any setters that
                        // already ran on adEntity keep their values.
                        JSONObject jsonObject = new JSONArray(t.toString()).getJSONObject(0);
                        adEntity.setImageurl(jsonObject.getString("imgpath"));
                        adEntity.setName(jsonObject.getString("name"));
                        adEntity.setPrice(jsonObject.getString("price"));
                        adEntity.setUrl(jsonObject.getString("url"));
                        txtPlace.setText(adEntity.getPrice());
                        txtTitle.setText(adEntity.getName());
                        imageLoader.displayImage(
                                adEntity.getImageurl(), ivAdImage,MainTabActivity.optionsSquare
                        );
                        // Set last, so a click is only possible once url holds a value from the
                        // response.
                        view.setOnClickListener(XSYAdView.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
      // The cast to Activity below fails if the view was created with a non-Activity context.
      Intent intent=new Intent(context, WebActivity.class);
        intent.putExtra("url",adEntity.getUrl());
        ActivityUtil.goToNewActivityWithComplement((Activity)context,intent);
    }
}
