/*
 * Home screen fragment that shows one list made of the user's groups and a paged feed of hot
 * posts, served by a single IndexAdapert that holds both `list` and `listForPost` by reference. On
 * first view creation it fetches the group list, either the user's followed groups when a token is
 * stored or up to three recommended groups, and then the first page of posts. Each JSON response
 * is parsed into entities, appended to the shared lists, and followed by an adapter notify.
 * Broadcasts, pull-to-refresh and taps on the last row decide when the lists are cleared, paged
 * forward or patched. Like toggles change counts locally first and then post to the server.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.GroupDetail;
import com.zalvevel.gathering.MainTabActivity;
import com.zalvevel.gathering.NotNetworkActivity;
import com.zalvevel.gathering.PostDetailActivity;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.adapter.IndexAdapert;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.GroupEntity;
import com.zalvevel.gathering.entity.PostOfGroupEntity;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ImageArrayView;
import com.zalvevel.gathering.welcome.NetManager;
import com.loveplusplus.demo.image.ImagePagerActivity;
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
 * 首页
 */

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    //listView
    private SwipeMenuListView indexList;
    //适配器
    private IndexAdapert adapter;
    //列表数据
    private List<GroupEntity> list = new ArrayList<>();

    /**
     * Used only to post the two-second delayed refresh and load-more runnables; created in field
     * init, so it runs them on the thread that built the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Zero-based page index turned into a one-based record offset, page * pageSize + 1: page 0
     * asks from record 1, page 2 from record 25.
     */
    private int page = 0;
    /**
     * Also the end-of-data threshold: a post response with fewer than 12 items sets isLoadAll.
     */
    private int pageSize = 12;
    //是否加载完全部信息
    private boolean isLoadAll = false;

    /**
     * Checked before each request; when the network is off, the request is replaced by opening
     * NotNetworkActivity.
     */
    protected NetManager netManager;

    /**
     * One client shared by every request in this fragment; the token header is set on it again
     * before each call, and its 10-second timeout is set in onCreateView.
     */
    private FinalHttp finalHttp;

    //title
    private XSYAppTitleBar apptitlebar;

    /**
     * Formats counts above 10000 in units of ten thousand with one decimal, e.g. 25000 becomes 2.5
     * and then "2.5w".
     */
    private DecimalFormat fnum;
    /**
     * Cached across view recreation so inflation, receiver registration and the first loads happen
     * once per fragment instance.
     */
    private View rootView;

    /**
     * Row position p of the list view maps to index p - 1 here, as used in onItemClick and the
     * update_good branch of the receiver.
     */
    public List<PostOfGroupEntity> listForPost = new ArrayList<>();

    /**
     * Loading dialog for loadDafault and for the handler below; the other two requests keep their
     * own callback-local dialog.
     */
    private Dialog dialog;

    /**
     * Static, so it survives fragment instances; holds the last tapped row so the update_good
     * broadcast can find the post, at index posi - 1.
     */
    public static int posi = 0;//点击的position

    /**
     * 点赞动画View回调
     */
    public interface UpdateGoodView {
        /**
         * Called from the adapter with an index into listForPost and the view to animate.
         */
        void update(int type, int position, View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole setup runs only while rootView is still null, so returning to the fragment
        // reuses the existing view and data.
        if (rootView == null) {
            netManager = NetManager.newInstance(getActivity());
            rootView = inflater.inflate(R.layout.fragment_home, null);

            fnum = new DecimalFormat("##0.0");
            finalHttp = new FinalHttp();
            finalHttp.configTimeout(10000);
            // Registered on the activity and removed in onDestroy, so the receiver lives as long
            // as the fragment instance, not its view.
            registerBoardcast();

            initView(rootView);
            initEvent();

            // Groups are loaded with a clear; posts are loaded without a clear, which also shows
            // the loading dialog for the first page.
            loadMyFollowGroupList(true);
            loadFollowGroupPosts(false);
        }

        // A cached rootView may still be attached to the previous container; adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, started here and ended in onPause so each visible period is
        // counted once.
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

    /**
     * 注册广播
     */
    private void registerBoardcast() {
        IntentFilter filter = new IntentFilter();
        // fresh_all reloads everything, fresh_single fetches the current post page again,
        // update_good patches one post's like state.
        filter.addAction("fresh_all");
        filter.addAction("fresh_single");
        filter.addAction("update_good");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 接受广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("XU", "收到广播=" + intent.getAction());
            if ("fresh_all".equals(intent.getAction())) {
                Log.i("XU", "接受到广播" + intent.getAction() + " 更新全部数据");
                // Paging must be reset before the reload, otherwise isLoadAll would block the post
                // request and the offset would point past page one.
                isLoadAll = false;
                page = 0;
                loadMyFollowGroupList(true);
                //帖子也从第一页重新加载
                loadFollowGroupPosts(true);
            } else if ("fresh_single".equals(intent.getAction())) {
                // Requests the current page without clearing, so the returned posts are appended
                // to listForPost behind the ones already shown.
                loadFollowGroupPosts(false);
            } else if ("update_good".equals(intent.getAction())) {
                // The extra is the new like state; the count moves by one in that direction, e.g.
                // good=true on a post with 10 likes gives 11.
                boolean awesome = intent.getBooleanExtra("good", false);
                int po = posi - 1;
                // A stale or out-of-range posi, such as 0 when the header row was tapped, is
                // ignored rather than indexing outside listForPost.
                if (po >= 0 && po < listForPost.size()) {
                    PostOfGroupEntity postEntity = listForPost.get(po);
                    int num = postEntity.getAwesome_count();
                    if (awesome) {
                        num++;
                    } else {
                        num--;
                    }
                    postEntity.setAwesome_already(awesome);
                    postEntity.setAwesome_count(num);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBoardcast in onCreateView; the receiver stays active until the
        // fragment itself is destroyed.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 分页获取热门帖子
     */
    public void loadFollowGroupPosts(final boolean isClearListReLoad) {
        // Fetches one page of hot posts; with isClearListReLoad true it shows no dialog and clears
        // the adapter's posts before adding, otherwise it shows a dialog and appends.
        if (!netManager.isOpenNetwork()) {
            ActivityUtil.goToNewActivity(getActivity(), NotNetworkActivity.class);
        } else {
            // Once the end has been reached no request is sent at all, until fresh_all or
            // pull-to-refresh sets isLoadAll back to false.
            if (!isLoadAll) {
                AjaxParams params = new AjaxParams();
                // Arithmetic runs before the string concatenation, so with page 1 this sends "13".
                params.put("record-start", page * pageSize + 1 + "");
                params.put("record-count", pageSize + "");

                finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(getActivity())
                        .getStringValue("token"));
                finalHttp.get(Constants.HOST + Constants.API_GET_HOT_POST, params, new AjaxCallBack<Object>() {
                    // Created only in onStart when isClearListReLoad is false, matching the
                    // dismiss calls that are guarded by the same flag.
                    Dialog dialog;

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.i("XU", "失败" + errorNo + "  msg=" + strMsg);
                        if (!isClearListReLoad) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!isClearListReLoad) {
                            dialog = MessageDialog.createLoadingDialog(getActivity(), "正在加载");
                            dialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        if (!isClearListReLoad) {
                            dialog.dismiss();
                        }
                        Log.i("XU", "获取关注圈子帖子成功 t = " + t.toString());
                        // A null body or a literal empty JSON array is treated as the end of the
                        // feed.
                        if (t != null && !"[]".equals(t.toString())) {
                            try {
                                JSONArray array = new JSONArray(t.toString());
                                // E.g. 7 items against a page size of 12 means this was the last
                                // page, yet the 7 items are still added below.
                                if (array.length() < pageSize) {
                                    //加载完了所有
                                    isLoadAll = true;
                                    indexList.setListViewFooterTextViewText("没有更多了");
                                }
                                //有更多数据
                                //case1:来自刷新，清下面列表重新填
                                //case2:来自加载更多
                                if (isClearListReLoad) {
                                    // Refresh path: the adapter drops its posts so the first page
                                    // replaces, rather than extends, the feed.
                                    adapter.cleanListForPosts();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    PostOfGroupEntity entity = new PostOfGroupEntity();
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // Every field is read with a throwing getter, so one missing
                                    // key stops the loop at that item; earlier items stay added
                                    // and the catch only logs.
                                    entity.setPostid(jsonObject.getString("postid"));
                                    entity.setTitle(jsonObject.getString("title"));
                                    entity.setContent(jsonObject.getString("content"));
                                    entity.setSend_time(jsonObject.getLong("send_time"));
                                    entity.setAwesome_count(jsonObject.getInt("awesome_count"));
                                    entity.setComment_count(jsonObject.getInt("comment_count"));
                                    entity.setAwesome_already(jsonObject.getBoolean("awesome_already"));
                                    entity.setCollected(jsonObject.getBoolean("collected"));

                                    JSONObject poster = jsonObject.getJSONObject("poster");
                                    entity.getPoster().setPosterid(poster.getString("posterid"));
                                    entity.getPoster().setNick_name(poster.getString("nick_name"));
                                    entity.getPoster().setAvatar(poster.getString("avatar"));

                                    JSONObject belong_group = jsonObject.getJSONObject("belong_group");
                                    entity.getBelong_group().setGroupid(belong_group.getString("groupid"));
                                    entity.getBelong_group().setTitle(belong_group.getString("title"));

                                    //图片
                                    JSONArray image_list = jsonObject.getJSONArray("image_list");
                                    for (int j = 0; j < image_list.length(); j++) {
                                        JSONObject object = image_list.getJSONObject(j);
                                        // Each image becomes a GroupEntity carrying its big and
                                        // small URLs; arrayItemClickCallBack later reads
                                        // getBigImage from these entries.
                                        entity.getImgUrls().add(new GroupEntity("",
                                                object.getString("big"),
                                                object.getString("small")));
                                    }
                                    listForPost.add(entity);
                                }
                                adapter.notifyDataSetChanged();
                                // Ends the pull-to-refresh and load-more indicators once the new
                                // rows are in place.
                                indexList.stopRefresh();
                                indexList.stopLoadMore();
                                indexList.setRefreshTime("刚刚");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("XU", "出现异常=" + e.toString());
                            }
                        } else {
                            //没有数据
                            //加载完了所有
                            isLoadAll = true;
                            indexList.setListViewFooterTextViewText("没有更多了");
                        }
                    }

                });
            }
        }
    }

    /**
     * 获取我关注的圈子列表
     */
    private void loadMyFollowGroupList(final boolean isReLoad) {
        // Loads the groups followed by the logged-in user into `list`; without a stored token it
        // falls back to loadDafault.
        if (!netManager.isOpenNetwork()) {
            ActivityUtil.goToNewActivity(getActivity(), NotNetworkActivity.class);
        } else {
            AjaxParams params = new AjaxParams();
            //记录开始位置
            params.put("record-start", "1");

            String token = ShareDataUtil.newInstance(getActivity()).getStringValue("token");
            // A non-empty token counts as logged in; null or empty goes to the recommended groups.
            if (token != null && !"".equals(token)) {//已经登录
                finalHttp.addHeader("X-SIMPLE-TOKEN", token);
                finalHttp.get(Constants.HOST + Constants.API_GET_FOLLOW_GROUP, params, new AjaxCallBack<Object>() {
                    Dialog dialog;

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.i("XU", "我关注的帖子 error=" + errorNo);
                        dialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = MessageDialog.createLoadingDialog(getActivity(), "正在加载");
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        dialog.dismiss();
                        // The clear happens before the body is checked, so a reload that returns
                        // an empty array leaves the group list empty.
                        if (isReLoad) {
                            list.clear();//重新加载需要清空后再添加
                        }
                        if (t != null && !"[]".equals(t.toString())) {
                            try {
                                String s = t.toString();
                                JSONArray array = new JSONArray(s);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    GroupEntity entity = new GroupEntity();
                                    entity.setText(object.getString("title"));
                                    entity.setSmallImage(object.getString("avatar"));
                                    entity.setId(object.getString("groupid"));
                                    entity.setName(object.getString("title"));
                                    entity.setImageUrl(object.getString("avatar"));
                                    entity.setDescript(object.getString("description"));
                                    entity.setTypeFollow(object.getBoolean("subscribed"));
                                    entity.setBigImage(object.getString("bgimage"));

                                    String followNum = object.getString("subscribe_count");
                                    int followTemp = Integer.valueOf(followNum);
                                    // Strictly greater than: 10000 stays "10000人关注", while 12345
                                    // becomes "1.2w 人关注".
                                    if (followTemp > 10000) {
                                        followNum = fnum.format((float) followTemp / 10000) + "w 人关注";
                                    } else {
                                        followNum = String.valueOf(followTemp) + "人关注";
                                    }
                                    String postNum = object.getString("post_count");
                                    int postTemp = Integer.valueOf(postNum);
                                    if (postTemp > 10000) {
                                        postNum = "帖子数" + fnum.format((float) postTemp / 10000) + "w";
                                    } else {
                                        postNum = "帖子数" + postTemp;
                                    }

                                    entity.setFollowNumberString(followNum);
                                    entity.setPostNumberString(postNum);

                                    // The raw counts are kept next to the formatted strings
                                    // because GroupDetail is opened with the raw follow and post
                                    // numbers.
                                    entity.setFollowNumber(object.getString("subscribe_count"));
                                    entity.setPostNumber(object.getString("post_count"));
                                    list.add(entity);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                Log.i("XU", "异常=" + e.toString());
                                e.printStackTrace();
                            }
                        }
                        // Runs on every success, empty or not, so the list view gets the adapter
                        // even when no groups came back.
                        indexList.setAdapter(adapter);
                    }

                });
            } else {//没有登录，获取热门
                loadDafault();
            }
        }
    }

    /**
     * 默认加载，最多取前3个圈子
     */
    private void loadDafault() {
        // The only load that tolerates a null netManager; a null manager goes straight to the
        // request.
        if (netManager != null && !netManager.isOpenNetwork()) {
            ActivityUtil.goToNewActivity(getActivity(), NotNetworkActivity.class);
        } else {
            AjaxParams params = new AjaxParams();
            //开始位置
            params.put("record-start", page * pageSize + 1 + "");
            params.put("record-count", pageSize + "");
            String token = ShareDataUtil.newInstance(getActivity()).getStringValue("token");
            // Sent even when the token is null or empty, which is the case whenever this path is
            // reached from loadMyFollowGroupList.
            finalHttp.addHeader("X-SIMPLE-TOKEN", token);
            finalHttp.get(Constants.HOST + Constants.API_RECOMMAND_GROUP, params, new AjaxCallBack<Object>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    HandlerMessageCode.newInstance(getActivity()).handHttpCode(errorNo);
                    Log.i("XU", "error=" + errorNo);
                    dialog.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("XU", "start");
                    dialog = MessageDialog.createLoadingDialog(getActivity(), "正在加载");
                    dialog.show();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    dialog.dismiss();
                    Log.i("XU", "默认圈子数据 = +" + t.toString());
                    // Always replaces the group list, since this path shows a fixed recommendation
                    // set rather than pages.
                    list.clear();//重新加载需要清空后再添加

                    if (t != null && !"[]".equals(t.toString())) {
                        try {
                            String s = t.toString();
                            JSONArray array = new JSONArray(s);
                            int num;
                            // Caps the groups at three: a 5-item response shows 3, a 2-item
                            // response shows 2.
                            if (array.length() > 3) {
                                num = 3;
                            } else {
                                num = array.length();
                            }
                            for (int i = 0; i < num; i++) {
                                JSONObject object = array.getJSONObject(i);
                                GroupEntity entity = new GroupEntity();
                                entity.setId(object.getString("groupid"));
                                entity.setText(object.getString("title"));
                                entity.setName(object.getString("title"));
                                entity.setImageUrl(object.getString("avatar"));
                                entity.setDescript(object.getString("description"));
                                entity.setTypeFollow(object.getBoolean("subscribed"));
                                String followNum = object.getString("subscribe_count");
                                int followTemp = Integer.valueOf(followNum);
                                if (followTemp > 10000) {
                                    followNum = fnum.format((float) followTemp / 10000) + "w 人关注";
                                } else {
                                    followNum = String.valueOf(followTemp) + "人关注";
                                }
                                String postNum = object.getString("post_count");
                                int postTemp = Integer.valueOf(postNum);
                                if (postTemp > 10000) {
                                    postNum = "帖子数" + fnum.format((float) postTemp / 10000) + "w";
                                } else {
                                    postNum = "帖子数" + postTemp;
                                }

                                entity.setFollowNumberString(followNum);
                                entity.setPostNumberString(postNum);
                                entity.setFollowNumber(object.getString("subscribe_count"));
                                entity.setPostNumber(object.getString("post_count"));
                                list.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.i("XU", "异常=" + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        //没有数据
                        isLoadAll = true;
                    }
                    // As in the followed-groups path, the adapter is attached after every
                    // successful response.
                    indexList.setAdapter(adapter);
                }
            });
        }
    }

    private void initEvent() {

    }

    private void initView(View view) {

        // The list view supplies pull-to-refresh, load-more and footer text; the colors set here
        // style its header and footer labels.
        indexList = (SwipeMenuListView) view.findViewById(R.id.loaddataview);
        indexList.setHeaderDividersEnabled(false);
        indexList.setOnItemClickListener(this);

        indexList.setListViewFooterTextViewColor(getActivity().getResources().getColor(R.color.black));
        indexList.setListViewHeaderTextViewColor(getActivity().getResources().getColor(R.color.black));
        indexList.setListViewHeaderTimeTextViewColor(getActivity().getResources().getColor(R.color.gray));
        apptitlebar = (XSYAppTitleBar) view.findViewById(R.id.apptitlebar);

        // The adapter receives both lists by reference, so the fragment changes them in place and
        // only calls notifyDataSetChanged.
        adapter = new IndexAdapert(getActivity(), listForPost, list, updateGoodView);

        // Image taps inside a post open the pager; taps in the first item open a group or switch
        // tabs.
        adapter.addCallBack(arrayItemClickCallBack);
        adapter.addCallBackForFistItem(firstItemItemClickCallBack);

        indexList.setXListViewListener(new RefreshListener());
    }

    /**
     * Pull-to-refresh and load-more hooks for the list view; both act after a fixed two-second
     * delay.
     */
    class RefreshListener implements SwipeMenuListView.IXListViewListener {
        @Override
        public void onRefresh() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //刷新已经关注的数据
                    isLoadAll = false;
                    // Resets paging before reloading so the post request starts at record 1 and is
                    // not skipped by isLoadAll.
                    page = 0;
                    loadMyFollowGroupList(true);
                    //刷新 圈子帖子
                    loadFollowGroupPosts(true);
                    // The indicators stop right after the requests are issued, not when their
                    // responses arrive.
                    indexList.stopRefresh();
                    indexList.stopLoadMore();
                    indexList.setRefreshTime("刚刚");
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only stops the indicators; the next page is fetched when the last row is
                    // tapped, in onItemClick.
                    Log.i("XU", "onLoadMore");
                    indexList.stopRefresh();
                    indexList.stopLoadMore();
                    indexList.setRefreshTime("刚刚");
                }
            }, 2000);
        }
    }

    /**
     * 点赞
     *
     * @param postId
     */
    private void submitGood(final String postId) {
        // Posts an empty JSON object to HOST + "post/<id>/awesome" with the token; success is only
        // logged and a failure code goes to HandlerMessageCode, with the local count left as
        // already changed.
        String token = ShareDataUtil.newInstance(getActivity()).getStringValue("token");
        JSONObject json = new JSONObject();
        XSYHttpPostJsonUtil.newInstance(getActivity()).postTypeAsynchronous(Constants.HOST + "post/" + postId + "/awesome",
                json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Log.i("XU", "点赞成功 json=" + json);
                    }

                    @Override
                    public void onFail(int code) {
                        HandlerMessageCode.newInstance(getActivity()).handHttpCode(code);
                        Log.i("XU", "点赞失败 code=" + code);
                    }
                });
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on whatever thread executes it and then sends message 1, which the handler
                // below treats as dismiss the dialog.
                Thread.sleep(2000);
                //发送消息
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1024 refreshes the list; any other code, including 1 from the runnable, dismisses
            // the fragment's dialog if one exists.
            if (msg.what == 1024) {
                adapter.notifyDataSetChanged();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };
    /**
     * 点赞回调
     */
    UpdateGoodView updateGoodView = new UpdateGoodView() {
        @Override
        public void update(int type, int position, View v) {
            String token = ShareDataUtil.newInstance(getActivity()).getStringValue("token");
            // Without a token no count changes and 400 is passed to HandlerMessageCode instead.
            if (token != null && !"".equals(token)) {//已经登录
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_scale);
                v.startAnimation(animation);
                //改变内容值
                PostOfGroupEntity entity = listForPost.get(position);
                // Optimistic toggle before the server call, e.g. an already liked post with 5
                // likes becomes 4 and not liked.
                if (entity.isAwesome_already()) {//已经点赞
                    entity.setAwesome_count(entity.getAwesome_count() - 1);
                    entity.setAwesome_already(false);
                } else {//还未点赞
                    entity.setAwesome_count(entity.getAwesome_count() + 1);
                    entity.setAwesome_already(true);
                }
                //发送给服务器
                submitGood(entity.getPostid());
                adapter.notifyDataSetChanged();
            } else {
                HandlerMessageCode.newInstance(getActivity()).handHttpCode(400);
            }
        }
    };


    /**
     * index里第一个item回调
     */
    ImageArrayView.ImageArrayItemClickCallBack firstItemItemClickCallBack = new ImageArrayView.ImageArrayItemClickCallBack() {
        @Override
        public void callback(int position, List<GroupEntity> list) {
            Intent intent = new Intent(getActivity(), GroupDetail.class);
            Log.i("XU", "首页双重滑动View size：" + list.size() + "  position：" + position);
            // -1 is the adapter's signal for the tab switch broadcast; any other index beyond the
            // group list is ignored.
            if (position == -1) {
                //改变tab
                getActivity().sendBroadcast(new Intent("change_tab"));
            } else if (position < list.size()) {
                // Carries every field GroupDetail reads, including the raw counts and the small
                // image as avatar; "valueable" is always true here.
                intent.putExtra("name", list.get(position).getText());
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("followNumber", list.get(position).getFollowNumber());
                intent.putExtra("descript", list.get(position).getDescript());
                intent.putExtra("avatar", list.get(position).getSmallImage());
                intent.putExtra("isFollow", list.get(position).isTypeFollow());
                intent.putExtra("postNumber", list.get(position).getPostNumber());
                intent.putExtra("bgimage", list.get(position).getBigImage());
                intent.putExtra("valueable", true);
                ActivityUtil.goToNewActivityWithComplement(getActivity(), intent);
            }
        }
    };

    /**
     * 图片浏览
     *
     * @param position
     * @param urls2
     */
    private void imageBrower(int position, String[] urls2) {
        // Opens the full-screen pager on the given URL array, starting at the given index.
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 图片回掉
     */
    ImageArrayView.ImageArrayItemClickCallBack arrayItemClickCallBack = new ImageArrayView.ImageArrayItemClickCallBack() {
        @Override
        public void callback(int position, List<GroupEntity> list) {
            // Builds the big-image URL array in the same order as the entries, so the tapped
            // position is also the pager's start index.
            String[] url = new String[list.size()];
            for (int i = 0; i < url.length; i++) {
                url[i] = list.get(i).getBigImage();
            }
            Log.i("XU", "回调position=" + position + "  url.size=" + url.length);
            imageBrower(position, url);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored for the update_good broadcast, which arrives after the detail screen changes a
        // like.
        posi = position;
        MainTabActivity.ActivityType = 1;

        // The last row acts as "load more": e.g. with 14 rows, tapping row 13 increments page and
        // appends the next page with a dialog.
        if (position == parent.getAdapter().getCount() - 1) {
            page++;
            loadFollowGroupPosts(false);
        } else {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            // Row position minus one gives the listForPost index, since the row before the posts
            // is taken by the group item.
            intent.putExtra("id", listForPost.get(position - 1).getPostid());
            intent.putExtra("posterId", listForPost.get(position - 1).getPoster().getPosterid());
            intent.putExtra("good", listForPost.get(position - 1).getAwesome_count());
            intent.putExtra("comment", listForPost.get(position - 1).getComment_count());
            ActivityUtil.goToNewActivityWithComplement(getActivity(), intent);
        }
    }

}
