/*
 * Shows a paged list of groups followed either by the signed-in user or by another user, chosen by
 * the "type" intent extra, and lets each group be followed or unfollowed from its row. onCreate
 * picks the endpoint and title, builds the list, then loadMyFollowGroupList fetches a page of
 * JSON, turns each object into a GroupListEntity appended to listData and redraws the adapter.
 * page and isLoadAll are shared between loading, tapping the last row and pull-to-refresh, which
 * clears the data and resets both before reloading. Follow and unfollow requests report their
 * outcome as message codes to the handler, which shows a toast for each.
 */
package com.zalvevel.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.adapter.GroupAdapter;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.GroupListEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.ShareDataUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowGroupListActivity extends BaseActivityWithSystemBarColor implements AdapterView.OnItemClickListener {
    /**
     * Only 0 and 1 set url and title; any other value leaves both null.
     */
    private int type;//0--我的关注   1--他人关注
    private XSYAppTitleBar appbar;
    private String url;
    private String userid;
    private String title;
    private SwipeMenuListView listView;
    private GroupAdapter adapter;
    private DecimalFormat fnum;
    private List<GroupListEntity> listData;
    private Handler mHandler = new Handler();
    /**
     * Zero-based page index, turned into a one-based record offset when a page is requested.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Once true, loadMyFollowGroupList does nothing until a refresh sets it back to false.
     */
    private boolean isLoadAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollow_group_list);
        listData = new ArrayList<>();
        // Keeps one decimal place for counts shown in units of ten thousand.
        fnum = new DecimalFormat("##0.0");
        // Missing extra defaults to 0, the signed-in user's own follow list.
        type=getIntent().getIntExtra("type",0);
        if (type==0){
            url=Constants.HOST + Constants.API_GET_MY_FOLLOW_GROUP;
            title=getString(R.string.my_follow);
        }else if (type==1){
            userid=getIntent().getStringExtra("userid");
            title=getIntent().getStringExtra("title");
            // The other user's id goes into the path, so their list is fetched rather than the
            // token owner's.
            url=Constants.HOST + "people/"+userid+"/group";
        }
        // initView reads title and creates listView and adapter, which the load callbacks use, so
        // it must run before the first load.
        initView();
        loadMyFollowGroupList();
    }

    private void loadMyFollowGroupList() {
        if (!isLoadAll) {
            AjaxParams params = new AjaxParams();
            // One-based start record: page 0 asks for records 1 to 10, page 2 for records 21 to
            // 30.
            params.put("record-start", page * pageSize + 1 + "");
            params.put("record-count", pageSize + "");
            String token = ShareDataUtil.newInstance(this).getStringValue("token");
            // The token header is set on the shared finalHttp before every request, so a changed
            // stored token is picked up.
            finalHttp.addHeader("X-SIMPLE-TOKEN", token);
            finalHttp.get(url, params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("XU", "error=" + errorNo);
                    // The loading dialog from onStart is closed and the list is left as it was.
                    dialog.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("XU", "start");
                    dialog = MessageDialog.createLoadingDialog(MyFollowGroupListActivity.this, "正在加载");
                    dialog.show();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    dialog.dismiss();
                    Log.i("XU", "success=" + t.toString());

                    // A null body or an empty JSON array means there are no more records.
                    if (t != null && ! "[]".equals(t.toString())) {
                        try {
                            JSONArray array = new JSONArray(t.toString());
                            // A short page is the last one: 7 rows with pageSize 10 sets isLoadAll
                            // and the footer text, and the 7 rows are still added below.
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

                                // Above 10000 the count is shown in units of ten thousand: "25340"
                                // gives 25340 / 10000F = 2.534, formatted as "2.5w 人关注"; exactly
                                // 10000 is not greater, so it shows "10000人关注".
                                String followNum=object.getString("subscribe_count");
                                int followTemp=Integer.valueOf(followNum);
                                if (followTemp>10000){
                                    float f=followTemp/10000F;
                                    followNum=fnum.format(f)+"w 人关注";
                                }else {
                                    followNum=followTemp+"人关注";
                                }

                                // Post counts follow the same rule with the label in front, e.g.
                                // "15000" becomes "帖子数1.5w".
                                String postNum=object.getString("post_count");
                                int postTemp=Integer.valueOf(postNum);
                                if (postTemp>10000){
                                    float f=postTemp/10000F;
                                    postNum="帖子数"+fnum.format(f)+"w";
                                }else {
                                    postNum="帖子数"+postTemp;
                                }

                                entity.setFollowNumberString(followNum);
                                entity.setPostNumberString(postNum);
                                // The raw counts are kept next to the display strings and passed
                                // to the detail screen.
                                entity.setFollowNumber(object.getString("subscribe_count"));
                                entity.setPostNumber( object.getString("post_count"));
                                listData.add(entity);
                            }
                            // Ends the header and footer loading animations now that the page is
                            // in.
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            listView.setRefreshTime("刚刚");
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.i("XU","异常="+e.toString());
                            e.printStackTrace();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // The footer says there is no more data and later loads are skipped.
                        isLoadAll = true;
                        listView.setListViewFooterTextViewText("没有更多了");
                    }
                }
            });
        }
    }

    private void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.loaddataview);
        listView.setListViewFooterTextViewColor(getResources().getColor(R.color.black));
        listView.setListViewHeaderTextViewColor(getResources().getColor(R.color.black));
        listView.setListViewHeaderTimeTextViewColor(getResources().getColor(R.color.gray));
        appbar=(XSYAppTitleBar) findViewById(R.id.apptitlebar);
        appbar.setTitle(title);
        // The adapter holds the same listData list, so adding to it and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter=new GroupAdapter(this,listData);
        adapter.setButtonEventCallBack(buttonCallBack);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh and load-more gestures go to RefreshListener.
        listView.setXListViewListener(new RefreshListener());
    }
    /**
     * 关注的点击回调
     */
    GroupAdapter.ButtonCallBack buttonCallBack=new GroupAdapter.ButtonCallBack() {
        @Override
        public void clickCallBack(GroupListEntity entity,int position,View v) {
            // Local type shadows the field and holds the group's current follow state.
            boolean  type=entity.isTypeFollow();
            // The button drawable and the entity flag flip at once, before the request answers; a
            // failed request only shows a toast and does not undo the flip.
            if (!type){
                followCallBack(entity.getId(),entity.getName());
                v.setBackgroundResource(R.drawable.icon_follow_cancel);
                entity.setTypeFollow(true);
            }else {
                cancelFollowCallBack(entity.getId(),entity.getName());
                v.setBackgroundResource(R.drawable.icon_follow);
                entity.setTypeFollow(false);
            }
        }
    };
    /**
     * 关注，取消关注的操作后的操作
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 to 4 come from followCallBack (success, then HTTP 400, 404, 409) and codes 5
            // and 6 from cancelFollowCallBack (success, failure).
            switch (msg.what){
                case 1:
                    Log.i("XU", "已成功关注");
                    Toast.makeText(MyFollowGroupListActivity.this,"已成功关注",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MyFollowGroupListActivity.this,"缺少参数或参数无效",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MyFollowGroupListActivity.this,"没有找到该圈子",Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MyFollowGroupListActivity.this,"该圈子已被关注",Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(MyFollowGroupListActivity.this,"已取消关注",Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(MyFollowGroupListActivity.this,"取消关注失败",Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * 添加一个关注
     */
    public void followCallBack(String id,String name){
        try{
            // The body is a JSON object holding only the group id, e.g. {"groupid":"42"}, sent
            // with the stored token.
            JSONObject json = new JSONObject();
            json.put("groupid", id);
            String token = ShareDataUtil.newInstance(this).getStringValue("token");
            XSYHttpPostJsonUtil.newInstance(this).postTypeAsynchronous(Constants.HOST + Constants.API_ACTION_FOLLOW, json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {
                @Override
                public void onSuccess(String json) {
                    // A null response body sends no message, so no toast appears.
                    if (json != null){
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFail(int code) {
                    // Status codes other than 400, 404 and 409 send no message and show nothing.
                    switch (code){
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
        }catch (Exception e){}
    }
    /**
     * 取消一个关注
     */
    public void cancelFollowCallBack(String id,String name){
        String token = ShareDataUtil.newInstance(this).getStringValue("token");
        finalHttp.addHeader("X-SIMPLE-TOKEN", token);
        // The group id is appended to the unfollow path; any failure sends 6 and any success sends
        // 5.
        finalHttp.delete(Constants.HOST + Constants.API_ACTION_CANCEL_FOLLOW+id, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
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
                handler.sendEmptyMessage(5);
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last adapter row is treated as the load-more footer: tapping it moves to the next
        // page and requests it. page still grows while isLoadAll is true, though nothing is
        // fetched, until a refresh resets it to 0.
        if (position == parent.getAdapter().getCount() - 1) {//加载更多
            page++;
            loadMyFollowGroupList();
        } else {//进入avtivity
            Intent intent=new Intent(this,GroupDetail.class);
            // position - 1 skips the list header row, so row 1 maps to listData index 0.
            intent.putExtra("name",listData.get(position-1).getName());
            intent.putExtra("id",listData.get(position-1).getId());
            intent.putExtra("followNumber",listData.get(position-1).getFollowNumber());
            intent.putExtra("postNumber",listData.get(position-1).getPostNumber());
            intent.putExtra("descript",listData.get(position-1).getDescript());
            intent.putExtra("avatar",listData.get(position-1).getImageUrl());
            ActivityUtil.goToNewActivityWithComplement(this,intent);
        }
    }
    class RefreshListener implements SwipeMenuListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // The reload runs 2000 ms after the pull gesture.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (listData != null) {
                        // Clearing and redrawing before the reload removes old rows, so the first
                        // page is not appended after them.
                        listData.clear();
                    }
                    adapter.notifyDataSetChanged();
                    // reload from the first page
                    page = 0;
                    isLoadAll = false;
                    // The load is asynchronous, so the indicators below stop as soon as the
                    // request starts, not when data arrives.
                    loadMyFollowGroupList();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime("刚刚");
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            // Fetches nothing; after 2000 ms it only stops the indicators, and new pages load only
            // by tapping the last row in onItemClick.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.i("XU", "onLoadMore");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime("刚刚");
                }
            }, 2000);
        }
    }
}
