/*
 * Shows a paged list of posts: the user's own posts or saved posts, or another user's posts. The
 * intent extras choose the endpoint. Each page is fetched over HTTP, parsed from a JSON array into
 * PostOfGroupEntity objects, and appended to the shared list that the adapter renders. Tapping the
 * footer row requests the next page, while other rows open the post detail screen. Like toggles
 * update the list entry locally, redraw it, and then notify the server.
 */
package com.zalvevel.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.adapter.PostOfPublishOrCollectAdapter;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.entity.GroupEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.fragment.HomeFragment;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ImageArrayView;
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOfPublishOrCollectActivity extends BaseActivityWithSystemBarColor implements AdapterView.OnItemClickListener{
 
	 XSYAppTitleBar appTitleBar;
	 SwipeMenuListView listView;	
	 PostOfPublishOrCollectAdapter adapter;
	 List<PostOfGroupEntity> list=new ArrayList<PostOfGroupEntity>();
	 private Handler mHandler = new Handler();
	 /**
	  * Overwritten in onCreate with the "type" extra, which defaults to 0 when the extra is
	  * absent.
	  */
	 int type = 1;
	 String url=null,title=null; 
	 /**
	  * Once set to true, loadDataForList returns without a request, so no more pages load.
	  */
	 private boolean isLoadAll=false;
	 private int page=0,pageSize=10;
	 /**
	  * A value of "0" shows the empty-state layout and skips loading. A missing extra gives null,
	  * which does not equal "0", so loading goes ahead.
	  */
	 private String num="-1";
	 private String userid;
	 private String tipString="";
	 private LinearLayout layoutNodata;
	 private TextView txtTip;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		num=getIntent().getStringExtra("num");
		    type=getIntent().getIntExtra("type", 0);
			title=getIntent().getStringExtra("title");
			// If type is 1 and the title matches neither string, or type is some other value, url
			// stays null and loadDataForList never sends a request.
			if(type==1){//是自己的动态
				if("我的发帖".equals(title)){
					url=Constants.HOST + Constants.API_GET_MY_POSTS;
					tipString=getString(R.string.string_nodata_01);
				}else if("我的收藏".equals(title)){
					url=Constants.HOST + Constants.API_GET_MY_COLLECT;
					tipString=getString(R.string.string_nodata_02);
				}
			}else if(type==2){//别人的动态
				userid=getIntent().getStringExtra("userid");
				url=Constants.HOST + "people/"+userid+"/post";
			}  
			// The layout must be set before initView looks up views, and initView must run before
			// initValue, which uses those views.
			setContentView(R.layout.activity_post_of_publish_or_collect);
			initView();
			initValue();
			if("0".equals(num)){
				layoutNodata.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				layoutNodata.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				initEvent();
				loadDataForList();
			}
		
	}
	 private  void initEvent() {
		 listView.setOnItemClickListener(this);
	 }
	 //点赞
	 private void submitGood(String postId) {
			String token=ShareDataUtil.newInstance(this).getStringValue("token");
		    JSONObject json=new JSONObject();
			// Sends an empty JSON object body with the stored token. The outcome is only logged,
			// so the local like state set by the caller is kept even when the request fails.
			XSYHttpPostJsonUtil.newInstance(this).postTypeAsynchronous(Constants.HOST + "post/"+postId+"/awesome",
					json.toString(), token, new  XSYHttpPostJsonUtil.PostCallBack() {
				@Override
				public void onSuccess(String json) {
					   Log.i("XU", "点赞成功 json="+json);	
				}
				@Override
				public void onFail(int code) {
					Log.i("XU", "点赞失败 code="+code);
				}
			});
		}
	 
	 HomeFragment.UpdateGoodView updateGoodView=new HomeFragment.UpdateGoodView() {
		@Override
		public void update(int type, int position,View v) {
			Animation animation=AnimationUtils.loadAnimation(PostOfPublishOrCollectActivity.this, R.anim.alpha_scale);
			v.startAnimation(animation);//启动动画
			// The position indexes the shared list directly. The count and flag are flipped
			// locally first, so the redraw shows the change before the server replies.
			PostOfGroupEntity entity=list.get(position);
			if(entity.isAwesome_already()){
				entity.setAwesome_count(entity.getAwesome_count()-1);//点击减一
				entity.setAwesome_already(false);
			}else{
				entity.setAwesome_count(entity.getAwesome_count()+1);//点击加一
				entity.setAwesome_already(true);
			}
			submitGood(entity.getPostid());
			 adapter.notifyDataSetChanged();//点击后通知changge
		}
	};
     ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack=new  ImageArrayView.ImageArrayItemClickCallBack() {
		
		@Override
		public void callback(int position, List<GroupEntity> list) {
			// Builds the large-image URL array in the same order as the entries, so the tapped
			// position stays a valid index into the pager.
			String[] url=new String[list.size()];
			for(int i=0;i<url.length;i++){
				url[i]=list.get(i).getBigImage();
			}
			imageBrower(position, url);
		}
 };
	
	 private void loadDataForList() {
		
			if(isLoadAll||url==null){
				return;
			}else{//开始联网
				AjaxParams params = new AjaxParams(); 
				// The start record is 1-based: page 0 gives 1, and page 2 with pageSize 10 gives
				// 21.
				params.put("record-start", (page*pageSize+1)+"");
				params.put("record-count", pageSize+"");
				// The token header is added again on every call, before each request.
				finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(this).getStringValue("token"));
				finalHttp.get(url,params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						 Log.i("XU", "数据请求失败"+errorNo);
					}
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("XU", "title="+title+"   数据="+t);
						// A null or empty array response means there are no more records, so
						// loading stops for good and the footer says so.
						if(t==null||"[]".equals(t.toString())){
							isLoadAll=true;
							listView.setListViewFooterTextViewText("没有更多了");
							return;
						} 
						try {
							JSONArray array= new JSONArray(t.toString());
							//最后一页
							if(array.length()<pageSize){
								isLoadAll=true;
								listView.setListViewFooterTextViewText("没有更多了");
							}
							for(int i=0;i<array.length();i++){
								PostOfGroupEntity entity=new  PostOfGroupEntity();
								JSONObject jsonObject=array.getJSONObject(i);
						    	// Each getter throws JSONException when a key is missing or has
						    	// the wrong type. This ends parsing of the rest of the batch in
						    	// the catch below.
						    	entity.setPostid(jsonObject.getString("postid"));
						    	entity.setTitle(jsonObject.getString("title"));
						    	entity.setContent(jsonObject.getString("content"));
						    	entity.setSend_time(jsonObject.getLong("send_time"));
						    	entity.setAwesome_count(jsonObject.getInt("awesome_count"));
						    	entity.setComment_count(jsonObject.getInt("comment_count"));
						    	//自己是否已经点赞
						    	entity.setAwesome_already(jsonObject.getBoolean("awesome_already"));
						    	
						    	entity.setCollected(jsonObject.getBoolean("collected"));
						    	//发帖人的相关信息
								JSONObject  posterJson=jsonObject.getJSONObject("poster");
								entity.getPoster().setPosterid(posterJson.getString("posterid"));
								entity.getPoster().setNick_name(posterJson.getString("nick_name"));
								entity.getPoster().setAvatar(posterJson.getString("avatar"));
								JSONObject  belongGroupJson= jsonObject.getJSONObject("belong_group");
								entity.getBelong_group().setGroupid(belongGroupJson.getString("groupid"));
								entity.getBelong_group().setTitle(belongGroupJson.getString("title")); 
								JSONArray image_list=jsonObject.getJSONArray("image_list");
								for(int j=0;j<image_list.length();j++){
									JSONObject object=	image_list.getJSONObject(j);
									// Only the big and small image URLs are taken from each image
									// object. The first constructor argument is an empty string.
									entity.getImgUrls().add(new GroupEntity("", object.getString("big"), object.getString("small")));
								}
						    	list.add(entity);
							}
							// The adapter holds the same list instance, so it must be notified
							// after the append for the new rows to appear.
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setRefreshTime("刚刚");							
						} catch (JSONException e) { 
							e.printStackTrace();
							Log.i("XU", "出现异常="+e.toString());
						}
						 
					}
				});
			} 
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last adapter row is treated as the "load more" footer. The page is incremented even
		// after everything has loaded, but loadDataForList then returns early.
		if(position==(parent.getAdapter().getCount() - 1)){
			//点击底部时加载下一页
			Log.i("XU", "点击11111=="+position);
			page++;
			loadDataForList();
		}else{	
			Log.i("XU", "点击22222=="+position);
			Intent intent=new Intent(this,PostDetailActivity.class);
			// Row positions are one ahead of list indexes here, so position 1 reads list entry 0.
			intent.putExtra("id",list.get(position-1).getPostid());
			intent.putExtra("good", list.get(position-1).getAwesome_count());
			intent.putExtra("comment", list.get(position-1).getComment_count());
			ActivityUtil.goToNewActivityWithComplement(this,intent);
		}	  
	}
     private void initValue() { 
    	 // The adapter gets the same list instance that the network callback fills, and the like
    	 // callback is wired in here.
    	 adapter=new PostOfPublishOrCollectAdapter(this, list, type,updateGoodView);
    	 adapter.addCallBack(arrayItemClickCallBack);//添加 监听 
    	 listView.setAdapter(adapter);
    	 txtTip.setText(tipString);
     	appTitleBar.setTitle(title);
     }
  
	  private void imageBrower( int position,String[] urls) {
	        Intent intent = new Intent(this, ImagePagerActivity.class);       
	        // The image pager reads these two extras: the URL array and the index to open first.
	        intent.putExtra("image_urls", urls);
	        intent.putExtra("image_index", position);
	        startActivity(intent);
	    }

	private void initView() {
		layoutNodata=findViewById(R.id.layoutNodata);	
		txtTip=findViewById(R.id.txtTip);
		appTitleBar=findViewById(R.id.apptitlebar);
		listView=findViewById(R.id.loaddataview);
		listView.setListViewFooterTextViewColor(getResources().getColor(R.color.black));
		listView.setListViewHeaderTextViewColor(getResources().getColor(R.color.black));
		listView.setListViewHeaderTimeTextViewColor(getResources().getColor(R.color.gray));
		// The pull-to-refresh and load-more gestures go to RefreshListener, not to
		// loadDataForList.
		listView.setXListViewListener(new RefreshListener());
	}
	
	/**
	 * Neither gesture fetches data. Each one only stops the refresh and load-more indicators 2000
	 * ms later and sets the refresh time label.
	 */
	class RefreshListener implements SwipeMenuListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() { 
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}

			}, 2000);

		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() { 
					// Paging happens through taps on the footer row in onItemClick, not through
					// this callback.
					Log.i("XU", "onLoadMore");
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}

			}, 2000);

		}
	}
}
