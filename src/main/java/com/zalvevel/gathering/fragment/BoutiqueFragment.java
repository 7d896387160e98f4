/*
 * Shows a paged list of featured posts fetched over HTTP and keeps their like and collect counts
 * in step with the detail screen. The view is built once and cached. On that first build the
 * fragment wires up the list, registers a broadcast receiver and requests page 0. Tapping the last
 * row increments page and loads more, while pull-to-refresh resets page to 0 and reloads with a
 * clear. Opening a post stores the tapped row in the static posi, and later broadcasts use it to
 * find which entry to update.
 */
package com.zalvevel.gathering.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.adapter.BoutiquePostAdapter;
import com.zalvevel.gathering.entity.BoutiqueEntity;
import com.zalvevel.gathering.entity.belong_group;
import com.zalvevel.gathering.entity.poster;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View rootView;
	private SwipeMenuListView listView;
	private BoutiquePostAdapter adapter;
	private FinalHttp finalHttp;
	int width;
	/**
	 * Adapter position of the last tapped row. Being static, it outlives this instance. Data rows
	 * start at position 1 here, so row n maps to list index n - 1, and the starting value of -1
	 * maps to no entry.
	 */
	public static int posi = -1;
	/**
	 * Bound to the thread that constructs the fragment, so the delayed refresh tasks below run on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	private List<BoutiqueEntity> list = new ArrayList<BoutiqueEntity>();
	/**
	 * Zero-based page number, which loadData turns into a 1-based record offset.
	 */
	private int page = 0;
	private int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The setup runs only on the first call. Later calls reuse the cached view, so the
		// receiver is registered and the first page requested once per instance. initView must run
		// before initValue and initEvent, because both use listView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_boutique, null);
			finalHttp = new FinalHttp();
			finalHttp.configTimeout(8000);
			initView();
			initValue();
			initEvent();
			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			// Screen width in pixels, copied into each entity's height when a page is parsed.
			width = dm.widthPixels;
			registerBoardcast();
			loadData(false);
		}
		// A reused view may still be attached to the container from an earlier call. It has to be
		// detached before it is returned, because adding a view that already has a parent fails.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BoutiqueFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BoutiqueFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private void registerBoardcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_boutique_good");
		filter.addAction("update_boutique_collect");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Both actions read the boolean extra named good and move the tapped entry's count by one. For
	 * example, with awesome_count 5, good set to true gives 6 and sets the flag, while false gives
	 * 4.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("update_boutique_good".equals(action)) {
				boolean awesome = intent.getBooleanExtra("good", false);
				// Converts the adapter position to a list index as onItemClick does. Indexes
				// outside the list, such as -2 from the starting posi, are ignored.
				int po = posi - 1;
				if (po >= 0 && po < list.size()) {
					BoutiqueEntity postEntity = list.get(po);
					int num = postEntity.getAwesome_count();
					if (awesome) {
						num += 1;
					} else {
						num -= 1;
					}
					postEntity.setAwesome_already(awesome);
					postEntity.setAwesome_count(num);
					adapter.notifyDataSetChanged();
				}
			} else if ("update_boutique_collect".equals(action)) {
				boolean collect = intent.getBooleanExtra("good", false);
				int po = posi - 1;
				if (po >= 0 && po < list.size()) {
					BoutiqueEntity postEntity = list.get(po);
					int num = postEntity.getCollect_count();
					if (collect) {
						num += 1;
					} else {
						num -= 1;
					}
					postEntity.setCollected(collect);
					postEntity.setCollect_count(num);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private void loadData(final boolean isFreshAllData) {
		AjaxParams params = new AjaxParams();
		// 1-based offset of the first record. Page 0 asks for records 1 to 20, and page 2 asks for
		// 41 to 60.
		params.put("record-start", (page * pageSize + 1) + "");
		params.put("record-count", pageSize + "");
		finalHttp.get(Constants.HOST + Constants.API_BOUTIQUE_POSTS_LIST, params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("XU","message="+strMsg);
				// The page asked for was not loaded, so the next footer click asks for it again.
				page--;
				listView.stopRefresh();
				listView.stopLoadMore();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("XU", "shuju = " + t.toString());
				// An empty array shows the no-more footer. On a refresh it also empties the list.
				if (t == null || "[]".equals(t.toString())) {
					listView.setListViewFooterTextViewText("没有更多了");
					if (isFreshAllData) {
						list.clear();
						listView.stopRefresh();
						adapter.notifyDataSetChanged();
					}
				} else {
					try {
						// A refresh clears the old entries before parsing, so the new first page
						// replaces them instead of being appended.
						if (isFreshAllData) {
							if (list != null) {
								list.clear();
							}
						}
						JSONArray array = new JSONArray(t.toString());
						// A page shorter than pageSize means there are no records after it.
						if (array.length() < pageSize) {
							listView.setListViewFooterTextViewText("没有更多了");
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							BoutiqueEntity entity = new BoutiqueEntity();
							// Each getX call throws JSONException if its key is missing or has the
							// wrong type. Entries added before that point stay in the list, and
							// the rest of the page is dropped.
							entity.setTop(object.getBoolean("top"));
							entity.setAwesome_already(object.getBoolean("awesome_already"));
							entity.setAwesome_count(object.getInt("awesome_count"));
							entity.setCollect_count(object.getInt("collect_count"));
							entity.setHeight(width);
							entity.setReLoad(true);
							JSONObject belong_groupObject = object.getJSONObject("belong_group");
							belong_group belong_group = new belong_group();
							belong_group.setGroupid(belong_groupObject.getString("groupid"));
							belong_group.setTitle(belong_groupObject.getString("title"));
							entity.setBelong_group(belong_group);
							entity.setCollected(object.getBoolean("collected"));
							entity.setComment_count(object.getInt("comment_count"));
							entity.setContent(object.getString("content"));
							JSONArray image_list = object.getJSONArray("image_list");
							String[] images = new String[image_list.length()];
							for (int j = 0; j < image_list.length(); j++) {
								// Only the big variant of each image is kept.
								images[j] = image_list.getJSONObject(j).getString("big");
							}
							entity.setImage_list(images);
							poster poster = new poster();
							JSONObject posterObject = object.getJSONObject("poster");
							poster.setPosterid(posterObject.getString("posterid"));
							poster.setAvatar(posterObject.getString("avatar"));
							poster.setNick_name(posterObject.getString("nick_name"));
							entity.setPoster(poster);
							entity.setPostid(object.getString("postid"));
							entity.setSend_time(object.getLong("send_time"));
							entity.setTitle(object.getString("title"));
							entity.setTop_mark(object.getBoolean("top_mark"));
							list.add(entity);
						}
						if (isFreshAllData) {
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setRefreshTime("刚刚");
						}
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						// Stops both indicators and redraws with whatever was added before the bad
						// entry.
						e.printStackTrace();
						Log.i("XU", "data=" + e.toString());
						listView.stopRefresh();
						listView.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void initValue() {
		adapter = new BoutiquePostAdapter(getActivity(), list);
		listView.setListViewFooterTextViewColor(getActivity().getResources().getColor(R.color.black));
		listView.setListViewHeaderTextViewColor(getActivity().getResources().getColor(R.color.black));
		listView.setListViewHeaderTimeTextViewColor(getActivity().getResources().getColor(R.color.gray));
		listView.setAdapter(adapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new RefreshListener());
	}

	private void initView() {
		listView = (SwipeMenuListView) rootView.findViewById(R.id.loaddataview);
	}

	class RefreshListener implements SwipeMenuListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Waits two seconds, then restarts from page 0 and reloads with a clear.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					page = 0;
					loadData(true);
				}
			}, 2000);
		}

		/**
		 * Pulling up only stops the indicators after two seconds and fetches nothing. More data
		 * comes from tapping the last row.
		 */
		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.i("XU","onLoadMore");
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
				}
			}, 2000);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MainTabActivity.ActivityType = 0;
		posi = position;
		// The last adapter position is treated as the load-more row, and tapping it requests the
		// next page. Any other row is a post, found at list index position - 1.
		if (position == parent.getAdapter().getCount() - 1) {
			page++;
			loadData(false);
		} else {
			// Passes the post id, the poster id and the current like and comment counts to the
			// detail screen.
			Intent intent = new Intent(getActivity(), PostDetailActivity.class);
			intent.putExtra("id", list.get(position - 1).getPostid());
			intent.putExtra("posterId", list.get(position - 1).getPoster().getPosterid());
			intent.putExtra("good", list.get(position - 1).getAwesome_count());
			intent.putExtra("comment", list.get(position - 1).getComment_count());
			ActivityUtil.goToNewActivityWithComplement(getActivity(), intent);
		}
	}
}
