/*
 * Shows a paged list of recommended groups fetched from the server and lets the user follow or
 * unfollow each one. onCreateView builds the view once, loads the first page and registers a
 * receiver for "fresh_all" and "fresh_single" broadcasts. Each page request appends parsed entries
 * to listData, which the adapter displays. Taps on the last row request the next page, while other
 * taps open the group detail and remember the row. Follow and unfollow requests report their
 * results through the handler as toasts.
 */
package com.zalvevel.gathering.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalvevel.gathering.GroupDetail;
import com.zalvevel.gathering.NotNetworkActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.adapter.GroupAdapter;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.GroupListEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.welcome.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field state is shared across callbacks: page and isLoadAll drive paging, position remembers the
 * last opened row for the "fresh_single" broadcast, and listData is the adapter's backing list.
 */
public class GroupFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private View rootView;
	/**
	 * Zero-based page index; each request asks for pageSize records starting at page * pageSize +
	 * 1.
	 */
	private int page = 0;
	private int pageSize = 20;
	private FinalHttp finalHttp;
	private SwipeMenuListView listView;
	private Dialog dialog;
	private boolean isLoadAll = false;
	private Handler mHandler = new Handler();
	private boolean isNeedLoad = false;
	private int position = -1;
	protected NetManager netManager;
	
	private GroupAdapter adapter;
	private DecimalFormat fnum;
	private List<GroupListEntity> listData = new ArrayList<GroupListEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is cached, so a recreated view hierarchy reuses the already loaded list
		// instead of inflating and fetching again.
		if (rootView == null) {
			fnum = new DecimalFormat("##0.0");
			netManager = NetManager.newInstance(getActivity());
			rootView = inflater.inflate(R.layout.fragment_group, null);
			finalHttp = new FinalHttp();
			// Requests on this client time out after 10 seconds (1000 * 10 ms).
			finalHttp.configTimeout(1000 * 10);
			initView(rootView);
			loadRecommendedGroups();
			registerBoardcast();
		}
		// A view can have only one parent, so the cached root is detached from its previous
		// container before being returned for reattachment.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupFragment");
	}
	
	private void registerBoardcast(){
		IntentFilter filter = new IntentFilter();
	    filter.addAction("fresh_all");
	    filter.addAction("fresh_single");
	    getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Handles "fresh_single" by copying the "isFollow" extra onto the last opened row, keeping the
	 * list in step with a follow change made on the detail screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 Log.i("XU", "接受到广播"+intent.getAction());
			if ("fresh_all".equals(intent.getAction())) {

			} else if ("fresh_single".equals(intent.getAction())) {
				// The size check matters because a pull-to-refresh clears listData, so the
				// remembered index may no longer exist.
				if (position != -1 && position < listData.size()) {
					boolean isFollow = intent.getBooleanExtra("isFollow",
							false);
					listData.get(position).setTypeFollow(isFollow);
					adapter.notifyDataSetChanged();
					Log.i("XU", "接受到广播"+intent.getAction()+"  isFollow = "+isFollow+"  position="+position);
				}
			}
		 }
    };
    
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * 从服务器中加载推荐圈子
	 */
	private void loadRecommendedGroups(){	
		if(!isLoadAll){
			if(netManager != null && !netManager.isOpenNetwork()){
				ActivityUtil.goToNewActivity(getActivity(), NotNetworkActivity.class);
			}else{
				AjaxParams params = new AjaxParams();
				params.put("record-start", (page * pageSize + 1)+"");
				params.put("record-count", pageSize + "");
				String token = ShareDataUtil.newInstance(getActivity()).getStringValue("token");
				// The stored token is sent as a header on the shared client before each request.
				finalHttp.addHeader("X-SIMPLE-TOKEN", token);
				finalHttp.get(Constants.HOST + Constants.API_RECOMMAND_GROUP, params, new AjaxCallBack<Object>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						HandlerMessageCode.newInstance(getActivity()).handHttpCode(errorNo);
						Log.i("XU", "error=" + errorNo);
						// The loading dialog is created in onStart, so it exists only if the
						// request started.
						dialog.dismiss();
					}
					
					@Override
					public void onStart() {
						super.onStart();
						Log.i("XU", "start");
						dialog = MessageDialog
								.createLoadingDialog(getActivity(),
										"正在加载");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						Log.i("XU", "success=" + t.toString());
						// A body of "[]" means no further records, so paging stops and the footer
						// text is changed.
						if (t != null && !"[]".equals(t.toString())) {
							try {
								JSONArray array = new JSONArray(t.toString());
								// A page shorter than pageSize is taken as the final page; with
								// pageSize 20, a reply of 13 items marks everything loaded.
								if (array.length() < pageSize) {
									isLoadAll = true;
									listView.setListViewFooterTextViewText("没有更多了");
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									GroupListEntity entity = new GroupListEntity();
									entity.setId(object.getString("groupid"));
									entity.setName(object.getString("title"));
									entity.setImageUrl(object.getString("avatar"));
									entity.setDescript(object.getString("description"));
									entity.setTypeFollow(object.getBoolean("subscribed"));
									String followNum = object.getString("subscribe_count");
									int followTemp = Integer.valueOf(followNum);
									// Counts above 10000 are shown in units of ten thousand with
									// one decimal: 12345 becomes 1.2345 and formats as "1.2w".
									// Exactly 10000 stays as a plain number.
									if (followTemp > 10000) {
										float f = (float) followTemp / 10000;
										followNum = fnum.format(f) + "w" + " 人关注";
									} else {
										followNum = followTemp + "人关注";
									}
									
									String postNum = object.getString("post_count");
									int postTemp = Integer.valueOf(postNum);
									if (postTemp > 10000) {
										float f = (float) postTemp / 10000;
										postNum = "帖子数" + fnum.format(f) + "w";
									} else {
										postNum = "帖子数" + postTemp;
									}
									
									entity.setFollowNumberString(followNum);
									entity.setPostNumberString(postNum);
									
									// The raw counts are kept alongside the display strings
									// because the detail screen is given the unformatted values.
									entity.setFollowNumber(object.getString("subscribe_count"));
									entity.setPostNumber(object.getString("post_count"));

									listData.add(entity);
								}
								listView.stopRefresh();
								listView.stopLoadMore();
								listView.setRefreshTime("刚刚");
								adapter.notifyDataSetChanged();
								isNeedLoad = false;
							} catch (JSONException e) {
								Log.i("XU", "异常="+e.toString());
								e.printStackTrace();
							}
						}else{
							isLoadAll = true;
							listView.setListViewFooterTextViewText("没有更多了");
						}
					}
				});
				
			}
			
		}
		
	}
	
	private void initView(View root){
		listView = (SwipeMenuListView) root.findViewById(R.id.loaddataview);
		listView.setListViewFooterTextViewColor(getActivity().getResources().getColor(R.color.black));
		listView.setListViewHeaderTextViewColor(getActivity().getResources().getColor(R.color.black));
		listView.setListViewHeaderTimeTextViewColor(getActivity().getResources().getColor(R.color.gray));
		adapter = new GroupAdapter(getActivity(), listData);
		adapter.setButtonEventCallBack(buttonCallBack);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new RefreshListener());
	}
	
	/**
	 * Toggles the follow state as soon as the button is tapped, sending the matching request and
	 * swapping the icon and flag without waiting for the server reply.
	 */
	GroupAdapter.ButtonCallBack buttonCallBack = new GroupAdapter.ButtonCallBack() {
		
		@Override
		public void clickCallBack(GroupListEntity entity,int position, View v) {
			boolean type = entity.isTypeFollow();
			if(!type){
				followCallBack(entity.getId(),entity.getName());
				v.setBackgroundResource(R.drawable.icon_follow_cancel);
				entity.setTypeFollow(true);
			}else{
				cancelFollowCallBack(entity.getId(),entity.getName());
				v.setBackgroundResource(R.drawable.icon_follow);
				entity.setTypeFollow(false);
			}
			
		}
	};

	/**
	 * 关注回调
	 */
	public void followCallBack(String id, String name) {
		try {
			JSONObject json = new JSONObject();
			json.put("groupid", id);
			String token = ShareDataUtil.newInstance(getActivity())
					.getStringValue("token");
			XSYHttpPostJsonUtil.newInstance(getActivity()).postTypeAsynchronous(Constants.HOST + Constants.API_ACTION_FOLLOW,
					json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {

						@Override
						public void onSuccess(String json) {
							if (json != null) {
								Intent intentFreshAll = new Intent("fresh_all");
								getActivity().sendBroadcast(intentFreshAll);
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onFail(int code) {
							switch (code) {
							case 400:
								handler.sendEmptyMessage(2);
								break;
							case 404:
								handler.sendEmptyMessage(3);
								break;
							case 409:
								handler.sendEmptyMessage(4);
								break;
							}
						}
					});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 取消关注回调
	 */
	public void cancelFollowCallBack(String id, String name) {
		String token = ShareDataUtil.newInstance(getActivity()).getStringValue(
				"token");
		finalHttp.addHeader("X-SIMPLE-TOKEN", token);
		finalHttp.delete(Constants.HOST + Constants.API_ACTION_CANCEL_FOLLOW + id,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(6);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							Intent intentFreshAll = new Intent("fresh_all");
							getActivity().sendBroadcast(intentFreshAll);
							handler.sendEmptyMessage(5);
						}
					}
				});
	}
	/**
	 * Receives the codes from the follow and unfollow callbacks and turns each into a short toast
	 * on the main thread. Codes 1 and 5 are successes, 2–4 are follow failures by HTTP status, and
	 * 6 is an unfollow failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("XU", "已成功关注");
				Toast.makeText(getActivity(), "已成功关注", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getActivity(), "缺少参数或参数无效", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(getActivity(), "没有找到该圈子", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(getActivity(), "该圈子已被关注", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(getActivity(), "已取消关注", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter count includes an extra row beyond listData, so a tap on the last row loads
		// the next page.
		if (position == parent.getAdapter().getCount() - 1) {
			page++;
			loadRecommendedGroups();
		} else {
			Intent intent = new Intent(getActivity(), GroupDetail.class);
			// List rows are offset by one from listData indices, so row position p maps to
			// listData entry p - 1.
			intent.putExtra("name", listData.get(position - 1).getName());
			intent.putExtra("id", listData.get(position - 1).getId());
			intent.putExtra("followNumber", listData.get(position - 1)
					.getFollowNumber());
			intent.putExtra("postNumber", listData.get(position - 1)
					.getPostNumber());
			intent.putExtra("descript", listData.get(position - 1)
					.getDescript());
			intent.putExtra("avatar", listData.get(position - 1)
					.getImageUrl());
			intent.putExtra("isFollow", listData.get(position - 1)
					.isTypeFollow());
			intent.putExtra("valueable", true);
			ActivityUtil.goToNewActivityWithComplement(getActivity(),
					intent);
			// Remembers the opened entry's index so a later "fresh_single" broadcast updates the
			// right row.
			this.position = position - 1;
			isNeedLoad = true;
		}

	}
	
	/**
	 * Both pull-to-refresh and load-more wait 2 seconds on mHandler before acting.
	 */
	class RefreshListener implements SwipeMenuListView.IXListViewListener{
		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// isLoadAll must be cleared before reloading, otherwise loadRecommendedGroups
					// returns without sending a request. Clearing the list and resetting page to 0
					// makes the reload start from record 1.
					isLoadAll = false;
					page = 0;
					if (listData != null) {
						listData.clear();
					}
					adapter.notifyDataSetChanged();
					loadRecommendedGroups();
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}
			}, 2 * 1000);
		}
		@Override
		public void onLoadMore() {
			// Load-more here only stops the header and footer indicators after the delay; the next
			// page is requested through the last-row tap in onItemClick.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.i("XU", "onLoadMore");
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}
			}, 2 * 1000);
		}
		
	}

}
