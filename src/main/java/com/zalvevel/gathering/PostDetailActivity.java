/*
 * Shows one post's details and its comment thread, and lets a logged-in user collect, like,
 * comment on and reply to it. loadDetailData fills the shared postDetailEntity and refreshes the
 * title bar and group header through updateUI. loadCommentData pages comments into the list that
 * backs the CommentAdapter. Write actions go out as asynchronous HTTP calls whose callbacks post
 * integer codes to the handler field, which shows toasts, updates local state, sends broadcasts
 * and reloads data. The fields entity, position and isSelectWho hold the current reply target and
 * decide whether the submit button posts a comment or a reply.
 */
package com.zalvevel.gathering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.adapter.CommentAdapter;
import com.zalvevel.gathering.adapter.ReplyListAdapter;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.entity.CommentEntity;
import com.zalvevel.gathering.entity.GroupEntity;
import com.zalvevel.gathering.entity.PostDetailEntity;
import com.zalvevel.gathering.entity.awesome_list;
import com.zalvevel.gathering.entity.belong_group;
import com.zalvevel.gathering.entity.replies;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
import com.zalvevel.gathering.util.ActivityUtil;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.ShareDataUtil;
import com.zalvevel.gathering.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickedListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the submit button, comment field, emoji button and group header, and
 * as item listener for the comment list.
 */
public class PostDetailActivity extends BaseActivityWithSystemBarColor implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XSYAppTitleBar appTitleBar;
    private SwipeMenuListView listView;
    /**
     * Used only to delay the pull-to-refresh and load-more work in RefreshListener; the result
     * codes of network calls go to the separate handler field instead.
     */
    private Handler mHandler = new Handler();
    private LinearLayout layoutEdit;
    private LinearLayout layoutGotoGroupDetail;
    private ImageButton ivGood;
    private ImageLoader imageLoader;
    private ImageView ivGroupImage;
    ImageButton ivEmoji ;
    EmojiPopup emojiPopup;
    private Button btnSubmitComment;
    private CommentAdapter adapter;
    private String posterId;
    private TextView txtGroupName;
    private EmojiEditText etCommentText;
    private String postId;
    private TextView txtGroupPostNumber;
    /**
     * Like count from the intent extra good, defaulting to 0; it is passed to the adapter once, in
     * initViews.
     */
    private int goodCount;
    private int commnetCount;
    /**
     * Comment rows appended by loadCommentData; this object is handed to the CommentAdapter at
     * construction and the adapter is notified after each batch.
     */
    private List<CommentEntity> list = new ArrayList<CommentEntity>();
    /**
     * Together with pageSize this gives the record-start query value as page * pageSize + 1. This
     * class only ever sets page to 0, so requests start from record 1.
     */
    private int page = 0;
    private int pageSize = 12;
    /**
     * Set when a comment response has fewer than pageSize items or is empty, and cleared again on
     * pull-to-refresh.
     */
    private boolean isLoadAll = false;
    /**
     * Created once and shared with the adapter. loadDetailData overwrites its fields in place, and
     * the handler flips its collected and awesome flags after successful actions.
     */
    private PostDetailEntity postDetailEntity = new PostDetailEntity();
    /**
     * Taken from the intent extra isShow, defaulting to true, and forwarded to the adapter.
     */
    boolean isShowGroupInfo;
    ViewGroup rootView;
    private DecimalFormat format ;
    /**
     * False until the first onStart, so that call skips the loads onCreate already started; every
     * later onStart reloads both details and comments.
     */
    private boolean firstNotLoad = false ;
    /**
     * Tracks whether the emoji popup is open so onClick can pick the button icon; the
     * keyboard-close listener resets it.
     */
    boolean isShowEmoji = false;

    /**
     * Reads the post id, poster id, like and comment counts and the show-group flag from the
     * intent. loadDetailData runs before initViews, so its success path, which touches the adapter
     * and views, relies on the response arriving after onCreate returns. initEmoji must follow
     * initViews because it binds the popup to etCommentText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postdetail);

        rootView = (ViewGroup) findViewById(R.id.rootView);
        // The pattern keeps at most one decimal digit and drops a trailing zero; updateUI uses it
        // for post counts expressed in ten-thousands.
        format = new DecimalFormat("#.#");
        imageLoader = ImageLoader.getInstance();
        postId = getIntent().getStringExtra("id");
        posterId = getIntent().getStringExtra("posterId");
        goodCount = getIntent().getIntExtra("good", 0);
        commnetCount = getIntent().getIntExtra("comment", 0);
        isShowGroupInfo = getIntent().getBooleanExtra("isShow", true);
        loadDetailData(true);
        initViews();
        initEmoji();
    }


    /**
     * Binds the emoji popup to the root view and to etCommentText, which must already be assigned.
     * The backspace, emoji, shown and dismiss listeners only log or do nothing; only the
     * keyboard-close listener changes state.
     */
    private void initEmoji() {

       emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClicked(final View v) {
                        Log.d("MainActivity", "Clicked on Backspace");
                    }
                }).setOnEmojiClickedListener(new OnEmojiClickedListener() {
                    @Override
                    public void onEmojiClicked(final Emoji emoji) {
                }
                }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                }
                }).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override public void onKeyboardOpen(final int keyBoardHeight) {
                        Log.d("MainActivity", "Opened soft keyboard");
                    }
                }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override public void onEmojiPopupDismiss() {
                }
                }) .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        // Closing the keyboard also closes the popup and resets isShowEmoji and
                        // the icon, so the next emoji tap in onClick starts from the closed state.
                        emojiPopup.dismiss();
                        isShowEmoji = false;
                        ivEmoji.setBackgroundResource(R.drawable.icon_emoj);
                    }
                }).build(etCommentText);
    }

    /**
     * onCreate already started both loads, so only later starts, such as returning from the reply
     * or login screen, reload: details without the loading dialog, and comments replacing the
     * current list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(firstNotLoad){
            loadDetailData(false);
            loadCommentData(true);
        }
        firstNotLoad = true ;
        //控制能否输入--
        String value = ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token");
        // Without a stored token the field gets TYPE_NULL, so typing stays blocked until a later
        // onStart finds a token.
        if(value == null || "".equals(value)){
            etCommentText.setInputType(InputType.TYPE_NULL);
        }else{
            etCommentText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Sends a DELETE for this post's collection entry on the inherited finalHttp client. Success
     * posts code 5, which clears collected, broadcasts and refreshes the UI; failure posts code 6,
     * which only shows a toast.
     */
    private void cancelCollect(String postId) {
        String url = Constants.HOST + "me/collection/post/" + postId;
        finalHttp.delete(url, new AjaxCallBack<Object>() {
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

    /**
     * isShowDialog is true only for the first load from onCreate; it controls both the loading
     * dialog and whether the liker and image lists are cleared before parsing.
     */
    private void loadDetailData(final boolean isShowDialog){
        AjaxParams params = new AjaxParams();
        // The token header is set on the shared client before the GET; the two delete callbacks
        // below set the same header in the same way.
        finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(this).getStringValue("token"));
        finalHttp.get(Constants.HOST + "post/" + postId, params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Only a call that opened the dialog in onStart dismisses it, so background
                // reloads never touch dialog.
                if(isShowDialog){
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(isShowDialog){
                    dialog = MessageDialog.createLoadingDialog(PostDetailActivity.this, "正在加载");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if(isShowDialog){
                    dialog.dismiss();
                }
                Log.i("XU", "提诶子详情:" + t);
                // A null body or a literal [] is treated as no data, leaving the entity and the
                // views unchanged.
                if (t != null && !"[]".equals(t.toString())) {
                    try {
                        JSONObject object = new JSONObject(t.toString());
                        // getString, getLong and getBoolean throw JSONException on a missing key,
                        // which stops parsing at that key while earlier fields stay set. Only
                        // subscribed uses optBoolean, which gives false when the key is absent.
                        postDetailEntity.setPostid(object.getString("postid"));
                        postDetailEntity.setTitle(object.getString("title"));
                        postDetailEntity.setContent(object.getString("content"));
                        postDetailEntity.setSend_time(object.getLong("send_time"));
                        postDetailEntity.setComment_count(object.getInt("comment_count"));
                        postDetailEntity.setAwesome_already(object.getBoolean("awesome_already"));
                        postDetailEntity.setCollected(object.getBoolean("collected"));
                        JSONObject belongGroup = object.getJSONObject("belong_group");
                        postDetailEntity.getBelong_group().setGroupid(belongGroup.getString("groupid"));
                        postDetailEntity.getBelong_group().setTitle(belongGroup.getString("title"));
                        postDetailEntity.getBelong_group().setAvatar(belongGroup.getString("avatar"));
                        postDetailEntity.getBelong_group().setBgimage(belongGroup.getString("bgimage"));
                        postDetailEntity.getBelong_group().setDescription(belongGroup.getString("description"));
                        postDetailEntity.getBelong_group().setSubscribe_count(belongGroup.getInt("subscribe_count"));
                        postDetailEntity.getBelong_group().setPost_count(belongGroup.getInt("post_count"));
                        postDetailEntity.getBelong_group().setSubscribed(belongGroup.optBoolean("subscribed"));

                        JSONArray list = object.getJSONArray("awesome_list");
                        // The first load appends without clearing. Reloads pass false and clear
                        // the list first, so repeated loads replace the liker list instead of
                        // growing it.
                        if(!isShowDialog){
                            postDetailEntity.getAwesome_list().clear();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject personObject = list.getJSONObject(i);
                            awesome_list entity = new awesome_list();
                            entity.setAvatar(personObject.getString("avatar"));
                            entity.setNick_name(personObject.getString("nick_name"));
                            entity.setSomeoneid(personObject.getString("someoneid"));
                            postDetailEntity.getAwesome_list().add(entity);
                        }

                        JSONObject posterObject = object.getJSONObject("poster");
                        postDetailEntity.getPoster().setAvatar(posterObject.getString("avatar"));
                        postDetailEntity.getPoster().setNick_name(posterObject.getString("nick_name"));
                        postDetailEntity.getPoster().setPosterid(posterObject.getString("posterid"));

                        //获取图片列表
                        JSONArray imageList = object.getJSONArray("image_list");
                        // Same clear-on-reload rule as the liker list. Each image becomes a
                        // GroupEntity built from an empty first argument, then the big and small
                        // URLs.
                        if(!isShowDialog){
                            postDetailEntity.getImgUrls().clear();
                        }
                        for(int i=0;i<imageList.length();i++) {
                            JSONObject jo = imageList.getJSONObject(i);
                            postDetailEntity.getImgUrls().add(new GroupEntity("",jo.getString("big"), jo.getString("small")));
                        }
                        // The UI and adapter are refreshed only after every field has parsed; a
                        // JSONException skips both.
                        updateUI();

                        // The poster id from the response replaces the posterId extra the adapter
                        // received at construction.
                        adapter.setPosterId(postDetailEntity.getPoster().getPosterid());
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    //基本信息 及 title button 状态
    private void updateUI() {
        // Shows postDetailEntity's state in the title bar collect icon, the like button background
        // and the group header. It runs after each detail load and after each collect, uncollect
        // or like result.
        boolean isCollect = postDetailEntity.isCollected();
        if (isCollect) {
            appTitleBar.setRightViewIcon(R.drawable.icon_collect_press);
        } else {
            appTitleBar.setRightViewIcon(R.drawable.icon_collect_mormal);
        }

        boolean isGood = postDetailEntity.isAwesome_already();
        if (isGood) {
            ivGood.setBackgroundResource(R.drawable.icon_good_press);
        } else {
            ivGood.setBackgroundResource(R.drawable.icon_good);
        }
        imageLoader.displayImage(postDetailEntity.getBelong_group().getAvatar(), ivGroupImage, MainTabActivity.optionsGroupDefault);
        txtGroupName.setText(postDetailEntity.getBelong_group().getTitle());

        // Counts above 10000 are shown in ten-thousands. For example, 12345 becomes 1.2345, which
        // formats as 1.2 followed by the suffix. Exactly 10000 takes the plain branch and shows
        // 10000.
        int num = postDetailEntity.getBelong_group().getPost_count() ;
        String desc ;
        if(num>10000 ){
            desc = format.format(num/10000f)+ " 万热帖" ;
        }else{
            desc = num + " 热帖" ;
        }
        txtGroupPostNumber.setText(desc);
    }

    /**
     * Looks up the views and wires their listeners, then creates the adapter over the shared list
     * and entity and requests the first comment page.
     */
    private void initViews() {
        ivEmoji = (ImageButton)findViewById(R.id.ivEmoji);
        ivEmoji.setOnClickListener(this);
        ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);
        layoutGotoGroupDetail = (LinearLayout) findViewById(R.id.layoutGotoGroupDetail);
        layoutGotoGroupDetail.setOnClickListener(this);
        txtGroupName = (TextView) findViewById(R.id.txtGroupName);
        txtGroupPostNumber = (TextView) findViewById(R.id.txtGroupPostNumber);
        layoutEdit = (LinearLayout) findViewById(R.id.layoutEdit);
        appTitleBar = (XSYAppTitleBar) findViewById(R.id.apptitlebar);
        appTitleBar.setRightButtonClickEvent(new XSYAppTitleBar.RightButtonCLickEvent() {
            @Override
            public void rightEvent() {
                // When not logged in, this opens the login screen. Otherwise the current collected
                // flag picks the request: if not collected, a JSON body holding postid goes to the
                // collection API (code 1 on success, handHttpCode then code 2 on failure); if
                // collected, cancelCollect is called.
                if (ShareDataUtil.newInstance(PostDetailActivity.this).isLogin()) {
                    if (!postDetailEntity.isCollected()) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("postid", postId);
                            String token = ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token");
                            // An empty or absent token while isLogin is true is reported as code
                            // 400 through handHttpCode, and no request is sent.
                            if (token != null && !"".equals(token)) {
                                XSYHttpPostJsonUtil.newInstance(PostDetailActivity.this).postTypeAsynchronous(Constants.HOST + Constants.API_COLLECTION_POST, json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {
                                    @Override
                                    public void onSuccess(String json) {
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onFail(int code) {
                                        HandlerMessageCode.newInstance(PostDetailActivity.this).handHttpCode(code);
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                            } else {
                                HandlerMessageCode.newInstance(PostDetailActivity.this).handHttpCode(400);
                            }
                        } catch (Exception e) {

                        }


                    } else {
                        cancelCollect(postId);
                    }
                } else {
                    ActivityUtil.goToNewActivity(PostDetailActivity.this, LoginOrRegisterActivity.class);
                }
            }
        });
        etCommentText = (EmojiEditText) findViewById(R.id.etCommentText);
        etCommentText.setOnClickListener(this);
        // Runs on every focus change, whether focus is gained or lost. Without a token it reports
        // code 400 through handHttpCode on each change; with one it only logs.
        etCommentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token");
                if(value == null || "".equals(value)){
                    Log.i("XU","禁止了" );
                    HandlerMessageCode.newInstance(PostDetailActivity.this).handHttpCode(400);
                }else{
                    Log.i("XU","开放了" );

                }
            }
        });
        etCommentText.setOnClickListener(this);
        ivGood = (ImageButton) findViewById(R.id.ivGood);
        // The like button gets its own listener rather than the activity, and passes the current
        // awesome flag to submitGood.
        ivGood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitGood(postDetailEntity.isAwesome_already());
            }
        });
        btnSubmitComment = (Button) findViewById(R.id.btnSubmitComment);
        btnSubmitComment.setOnClickListener(this);
        listView = (SwipeMenuListView) findViewById(R.id.commentListView);
        listView.setListViewFooterTextViewColor(getResources().getColor(R.color.black));
        listView.setListViewHeaderTextViewColor(getResources().getColor(R.color.black));
        listView.setListViewHeaderTimeTextViewColor(getResources().getColor(R.color.gray));
        listView.setOnItemClickListener(this);
        // RefreshListener handles both pull-to-refresh and load-more gestures.
        listView.setXListViewListener(new RefreshListener());
        // The adapter receives the same postDetailEntity and list objects this class later
        // mutates, plus the two callbacks through which its rows ask for a reply, the reply screen
        // or a delete.
        adapter = new CommentAdapter(this, 0, postDetailEntity, list, posterId, postId, onSubViewItemEvent, onSubItemClickToDelete);
        adapter.setIsShowGroupInfo(isShowGroupInfo);
        adapter.setGoodCount(goodCount);
        listView.setAdapter(adapter);
        // First page of comments, appended without clearing.
        loadCommentData(false);
    }

    /**
     * isFreshAll 是否刷新所有数据
     *
     * @param isFreshAll
     */
    private void loadCommentData(final boolean isFreshAll) {
        // Fetches one page of comments starting at record page * pageSize + 1; with page 0 and
        // pageSize 12 the query value is 1.
        AjaxParams params = new AjaxParams();
        params.put("record-start", (page * pageSize + 1) + "");
        finalHttp.get(Constants.HOST + "post/" + postId + "/comment", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("XU","评论数据获取失败 ="+strMsg );
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("XU","评论数据 ="+t );
                if (t != null && !"[]".equals(t.toString())) {
                    try {
                        JSONArray array = new JSONArray(t.toString());
                        // A page shorter than pageSize marks the end of the data and changes the
                        // footer text; for example, 5 items against a pageSize of 12.
                        if (array.length() < pageSize) {
                            isLoadAll = true;
                            listView.setListViewFooterTextViewText("没有更多了");
                        }
                        // A full refresh resets page and empties the adapter's list only after new
                        // data arrives, so a failed or empty response leaves the old comments on
                        // screen.
                        if (isFreshAll) {
                            page = 0;
                            adapter.cleanList();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject commentObj = array.getJSONObject(i);
                            CommentEntity entity = new CommentEntity();
                            entity.setCommentid(commentObj.getString("commentid"));
                            entity.setComment(commentObj.getString("comment"));
                            entity.setComment_time(commentObj.getString("comment_time"));
                            entity.setCommet_time_long(commentObj.getLong("comment_time"));
                            entity.setFloor(commentObj.getString("floor"));
                            JSONObject commenterObj = commentObj.getJSONObject("commenter");
                            entity.getCommenter().setAvatar(commenterObj.getString("avatar"));
                            entity.getCommenter().setCommenterid(commenterObj.getString("commenterid"));
                            entity.getCommenter().setNick_name(commenterObj.getString("nick_name"));

                            //加载回复列表
                            String replyListStr = commentObj.getString("replies");
                            if (replyListStr != null && !"null".equals(replyListStr)) {
                                JSONArray replyArray = new JSONArray(replyListStr);
                                for (int k = 0; k < replyArray.length(); k++) {
                                    JSONObject replyObj = replyArray.getJSONObject(k);
                                    replies reply = new replies();
                                    reply.setReplyid(replyObj.getString("replyid"));
                                    reply.setReply(replyObj.getString("reply"));
                                    reply.setReply_time(replyObj.getString("reply_time"));
                                    reply.setReply_time_long(replyObj.getLong("reply_time"));
                                    String recipientStr = replyObj.getString("recipient");
                                    if (recipientStr != null && !"null".equals(recipientStr)) {
                                        JSONObject recObj = new JSONObject(recipientStr);
                                        reply.getRecipient().setAvatar(recObj.getString("avatar"));
                                        reply.getRecipient().setNick_name(recObj.getString("nick_name"));
                                        reply.getRecipient().setRecipientid(recObj.getString("recipientid"));
                                    }
                                    JSONObject replierObj = replyObj.getJSONObject("replier");
                                    reply.getReplier().setAvatar(replierObj.getString("avatar"));
                                    reply.getReplier().setNick_name(replierObj.getString("nick_name"));
                                    reply.getReplier().setReplierid(replierObj.getString("replierid"));
                                    entity.getReplies().add(reply);
                                }
                            }
                            // A comment is appended only after it and all its replies have parsed.
                            // An exception keeps the earlier comments in the list but skips
                            // stopRefresh, stopLoadMore and the adapter notification.
                            list.add(entity);
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setRefreshTime("刚刚");
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.i("XU","异常=="+e.toString() );

                    }
                } else {

                    // A null or [] body ends paging without changing the list.
                    isLoadAll = true;
                    listView.setListViewFooterTextViewText("没有更多了");
                }

            }
        });

    }

    /**
     * Replies to the comment stored in entity by onSubViewItemEvent, and does nothing if none is
     * stored. position -1 targets the comment itself and sends no recipientid. Any other value
     * names the replier of that reply as recipient; for example, position 0 uses the first reply's
     * replierid.
     */
    private void submitReply(String context ){
        if(entity!=null){
            if(ShareDataUtil.newInstance(PostDetailActivity.this).isLogin()){
                JSONObject json = new JSONObject();
                try {
                    json.put("reply",context);
                    if(position!=-1){
                        json.put("recipientid",entity.getReplies().get(position).getReplier().getReplierid());
                    }
                }catch (Exception e){

                }
                String token = ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token");
                // POSTs to the comment's reply endpoint. Success posts code 9, which reloads
                // details and comments; failure posts code 10, which only shows a toast.
                XSYHttpPostJsonUtil.newInstance(this).postTypeAsynchronous(Constants.HOST + "post/comment/" + entity.getCommentid()+"/reply", json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {

                    @Override
                    public void onSuccess(String json) {
                        handler.sendEmptyMessage(9);
                    }

                    @Override
                    public void onFail(int code) {
                        handler.sendEmptyMessage(10);
                    }
                });
                // The field is cleared and the reply target dropped as soon as the request is
                // sent, before any response, so text typed for a failed reply is not kept.
                etCommentText.setText("");
                etCommentText.setHint(getString(R.string.string_reply_load));
                isSelectWho = false ;
            }else{
                // When not logged in, this shows a toast and opens the login screen; no request is
                // made.
                Toast.makeText(PostDetailActivity.this, "请先登录或注册", Toast.LENGTH_SHORT).show();
                ActivityUtil.goToNewActivity(this, LoginOrRegisterActivity.class);
            }
        }


    }


    /**
     * entity, isSelectWho and position make up the reply target shared by onSubViewItemEvent,
     * onClick and submitReply. entity is the chosen comment, position is a reply index within it
     * or -1 for the comment itself, and isSelectWho routes the submit button to submitReply. Only
     * isSelectWho is ever reset; entity and position keep their last values.
     */
    CommentEntity entity ;
    boolean isSelectWho = false;

    int position ;

    /**
     * Called by the adapter when a row asks for a reply. It always records the target and clears
     * the field. pos -1 then prepares an in-place reply to the comment; any other pos opens
     * ReplyActivity for that reply.
     */
    OnSubViewItemEvent onSubViewItemEvent = new OnSubViewItemEvent() {
        @Override
        public void click(CommentEntity entity, int pos) {
            isSelectWho = true ;
            position = pos ;
            PostDetailActivity.this.entity = entity ;
            etCommentText.setText("");
            if(pos == -1){//去回复评论
                // The hint names the comment's floor. The input bar pulses with the alpha_scale
                // animation, then the soft keyboard is requested for etCommentText.
                etCommentText.setHint(getString(R.string.string_reply)+entity.getFloor()+"楼:");
                Animation animation = AnimationUtils.loadAnimation(PostDetailActivity.this, R.anim.alpha_scale);
                layoutEdit.startAnimation(animation);

               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etCommentText, 0);
            }else {//去查看回复

                // The extras carry the whole comment, the reply index, the commenter's id as
                // posterId, the post id, and a hint built from the chosen reply's replier
                // nickname. isSelectWho stays true after this branch, so a later submit on this
                // screen replies to that same reply.
                Intent intent = new Intent(PostDetailActivity.this ,ReplyActivity.class);
                intent.putExtra("data",entity);
                intent.putExtra("posiiton",pos);
                intent.putExtra("posterId",PostDetailActivity.this.entity.getCommenter().getCommenterid());
                intent.putExtra("postId",postId);
                intent.putExtra("reply",getString(R.string.string_reply)+PostDetailActivity.this.entity.getReplies().get(pos).getReplier().getNick_name()+":");
                ActivityUtil.goToNewActivityWithComplement(PostDetailActivity.this, intent);
            }


        }
    };

    /**
     * Performs the deletes the adapters request, each as a DELETE on the url they pass, after
     * setting the token header.
     */
    OnSubItemClickToDelete onSubItemClickToDelete = new OnSubItemClickToDelete() {
        @Override
        public void delete(replies replies, String url ,final ReplyListAdapter adapter) {
            finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token"));

            finalHttp.delete(url, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("XU","1111删除失败" +errorNo );
                    ToastUtil.show(PostDetailActivity.this, getString(R.string.string_delete_fail), ToastUtil.ERROR);
                    // A failure shows the delete-failed toast and then passes the error number to
                    // handHttpCode.
                    HandlerMessageCode.newInstance(PostDetailActivity.this).handHttpCode(errorNo);

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    ToastUtil.show(PostDetailActivity.this, getString(R.string.string_delete_success), ToastUtil.SUCC);
                    Log.i("XU","删除成功"+t.toString() );
                    // The reply is removed through the ReplyListAdapter passed in, not through
                    // this screen's CommentAdapter. A body containing del_my_post_success closes
                    // the activity.
                    adapter.removeAndNoti(replies);
                    if(t!=null&&t.toString().contains("del_my_post_success")){
                       PostDetailActivity.this.finish();
                    }

                }
            });

        }

        @Override
        public void delete(final CommentEntity entity, final String url) {
            finalHttp.addHeader("X-SIMPLE-TOKEN",ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token"));

            finalHttp.delete(url, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("XU","删除失败" +errorNo+"  url="+url );
                    ToastUtil.show(PostDetailActivity.this, getString(R.string.string_delete_fail), ToastUtil.ERROR);
                    HandlerMessageCode.newInstance(PostDetailActivity.this).handHttpCode(errorNo);

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    ToastUtil.show(PostDetailActivity.this, getString(R.string.string_delete_success), ToastUtil.SUCC);
                    Log.i("XU","删除成功"+t.toString() );
                    // The deleted comment is removed from the adapter's own list and the view
                    // redrawn; a body containing del_my_post_success then closes the screen.
                    if(entity!=null){
                        adapter.getList().remove(entity);
                        adapter.notifyDataSetChanged();
                    }
                    if(t!=null&&t.toString().contains("del_my_post_success")){
                        PostDetailActivity.this.finish();
                    }

                }
            });

        }

        // This overload has an empty body, so a call through it sends no request.
        @Override
        public void delete(replies replies, String url) {

        }

    };

    /**
     * Implemented by onSubViewItemEvent; pos is -1 for the comment itself or the index of one of
     * its replies.
     */
    public interface OnSubViewItemEvent {
        void click(CommentEntity entity, int pos);
    }

    /**
     * Delete callbacks for the adapters; in this class only the comment form and the
     * three-argument reply form do any work.
     */
    public interface OnSubItemClickToDelete {
        void delete(replies entity, String url);
        void delete(CommentEntity entity, String url);
        void delete(replies entity, String url ,ReplyListAdapter adapter);
    }
    /**
     * Created with the activity on the main thread. The network callbacks post a code here, so all
     * toasts, state changes and reloads run on that thread. Codes 1/2 are the collect result, 3/4
     * the like result, 5/6 the uncollect result, 7/8 the comment result and 9/10 the reply result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1://收藏成功
                    ToastUtil.show(PostDetailActivity.this, "收藏成功", ToastUtil.SUCC);
                    // The update_boutique_collect broadcast carries the new collected state under
                    // the extra named good, the same extra name the like broadcast uses.
                    postDetailEntity.setCollected(true);
                    Intent intent = new Intent();
                    intent.setAction("update_boutique_collect");
                    intent.putExtra("good", postDetailEntity.isCollected());
                    PostDetailActivity.this.sendBroadcast(intent);
                    updateUI();
                    break;
                case 2:
                    ToastUtil.show(PostDetailActivity.this,"收藏失败",ToastUtil.ERROR);
                    break;
                case 3:
                    Toast.makeText(PostDetailActivity.this, "点赞", Toast.LENGTH_SHORT).show();

                    // submitGood sends the same request whether liking or unliking, so this case
                    // flips the local flag rather than rereading it; update_good then reports the
                    // new value.
                    if(postDetailEntity.isAwesome_already()){
                        postDetailEntity.setAwesome_already(false);
                    }else {
                        postDetailEntity.setAwesome_already(true);
                    }
                    Intent intent1 = new Intent();
                    intent1.setAction("update_good");
                    intent1.putExtra("good", postDetailEntity.isAwesome_already());
                    PostDetailActivity.this.sendBroadcast(intent1);
                    updateUI();
                    break;
                case 4:
                    ToastUtil.show(PostDetailActivity.this, "点赞失败", ToastUtil.ERROR);
                    break;
                case 5:
                    ToastUtil.show(PostDetailActivity.this, "成功取消收藏",ToastUtil.SUCC);
                    postDetailEntity.setCollected(false);
                    Intent intent2 = new Intent();
                    intent2.setAction("update_boutique_collect");
                    intent2.putExtra("good", postDetailEntity.isCollected());
                    PostDetailActivity.this.sendBroadcast(intent2);
                    updateUI();
                    break;
                case 6:
                    ToastUtil.show(PostDetailActivity.this,"取消收藏失败",ToastUtil.ERROR);
                    break;
                case 7://评论成功
                    // Returns the input to comment mode, hides the keyboard, reloads details
                    // without the dialog and the comments from scratch, then sets the adapter's
                    // isOpen.
                    etCommentText.setText("");
                    etCommentText.setHint(getString(R.string.string_reply_load));
                    isSelectWho = false ;
                    ToastUtil.show(PostDetailActivity.this, "评论成功", ToastUtil.SUCC);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCommentText.getWindowToken(), 0);
                    loadDetailData(false);
                    loadCommentData(true);
                    adapter.isOpen = true ;
                    break;

                case 9://回复成功
                    // Same reset and reload as code 7, except that the adapter's isOpen is left
                    // unchanged.
                    etCommentText.setText("");
                    etCommentText.setHint(getString(R.string.string_reply_load));
                    isSelectWho = false ;
                    ToastUtil.show(PostDetailActivity.this, "回复成功", ToastUtil.SUCC);
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(etCommentText.getWindowToken(), 0);
                    loadDetailData(false);
                    loadCommentData(true);

                    break;

                case 8://评论失败
                    ToastUtil.show(PostDetailActivity.this, "评论失败", ToastUtil.ERROR);
                    break;
                case 10:
                    ToastUtil.show(PostDetailActivity.this, "回复失败", ToastUtil.ERROR);
                    break ;

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every handled view is gated on netManager reporting a network; without one, only a toast
        // appears.
        if(netManager.isOpenNetwork()){
            if (v.getId() == R.id.btnSubmitComment) {
                //评论与回复
                if (HandlerMessageCode.newInstance(this).isValidUser()) {
                    String comment = etCommentText.getText().toString();
                    if (comment == null || "".equals(comment)) {
                        ToastUtil.show(this, "还未输入内容", ToastUtil.ERROR);
                    } else {
                        if(!isSelectWho){
                            submitComment(comment);
                        }else{

                            submitReply(comment);
                        }
                    }
                }
            }  else if (v.getId() == R.id.etCommentText) {
                // With a token the field is made focusable, focused, and set to text input;
                // without one nothing is changed.
                String value = ShareDataUtil.newInstance(PostDetailActivity.this).getStringValue("token");
                if(value == null || "".equals(value)){
                    //禁止获取焦点
                }else{//开放获取焦点
                    Log.i("XU","点击了" );
                    etCommentText.setFocusable(true);
                    etCommentText.setFocusableInTouchMode(true);
                    etCommentText.requestFocus();
                    etCommentText.requestFocusFromTouch();
                    etCommentText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                HandlerMessageCode.newInstance(this).isValidUser();
            }else if (v.getId() == R.id.ivEmoji){
                // Both branches toggle the popup; the flag only picks the icon, icon_input while
                // the popup is open and icon_emoj once it is closed.
                if(isShowEmoji){
                    isShowEmoji = false;
                    emojiPopup.toggle();
                    ivEmoji.setBackgroundResource(R.drawable.icon_emoj);
                }else {
                    isShowEmoji = true;
                    emojiPopup.toggle();
                    ivEmoji.setBackgroundResource(R.drawable.icon_input);
                }


            } else if (v.getId() == R.id.layoutGotoGroupDetail) {
                // The group screen opens only when the press animation ends. Its counts are sent
                // as strings and the subscribed state as a boolean, all taken from belong_group as
                // of the last detail load.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent(PostDetailActivity.this, GroupDetail.class);
                        belong_group group = postDetailEntity.getBelong_group();
                        intent.putExtra("name", group.getTitle());
                        intent.putExtra("id", group.getGroupid());
                        intent.putExtra("followNumber", "" + group.getSubscribe_count());
                        intent.putExtra("descript", group.getDescription());
                        intent.putExtra("avatar", group.getAvatar());
                        intent.putExtra("isFollow", group.isSubscribed());
                        intent.putExtra("postNumber", "" + group.getPost_count());
                        intent.putExtra("bgimage", group.getBgimage());
                        ActivityUtil.goToNewActivityWithComplement(PostDetailActivity.this, intent);
                    }
                });
            } else if (v.getId() == R.id.ivGood) {

            }
        }else{
            ToastUtil.show(this,"当前无网络",ToastUtil.ERROR);
        }
    }

    /**
     * Posts an empty JSON object, {}, to the post's awesome endpoint with the stored token.
     * Success posts code 3, which flips the local like flag; failure logs the code and posts code
     * 4. When not logged in, it shows a toast and opens the login screen.
     */
    private void submitGood(boolean isAwesome) {
        if (ShareDataUtil.newInstance(this).isLogin()) {
            String token = ShareDataUtil.newInstance(this).getStringValue("token");
            JSONObject json = new JSONObject();
            XSYHttpPostJsonUtil.newInstance(this).postTypeAsynchronous(Constants.HOST + "post/" + postId + "/awesome", json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {

                @Override
                public void onSuccess(String json) {
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onFail(int code) {
                    Log.i("XU", "点赞失败 code=" + code);
                    handler.sendEmptyMessage(4);
                }
            });
        } else {
            Toast.makeText(this, "请先登录或注册", Toast.LENGTH_SHORT).show();
            ActivityUtil.goToNewActivity(this, LoginOrRegisterActivity.class);
        }

    }

    /**
     * Sends the text with floor fixed at 1 as the comment body. Success posts code 7, which resets
     * the input and reloads everything. Failure posts code 8, which only shows a toast, so the
     * typed text stays for another try.
     */
    private void submitComment(String comment) {
        if (ShareDataUtil.newInstance(this).isLogin()) {
            JSONObject json = new JSONObject();
            try {
                json.put("comment", comment);
                json.put("floor", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String token = ShareDataUtil.newInstance(this).getStringValue("token");
            XSYHttpPostJsonUtil.newInstance(this).postTypeAsynchronous(Constants.HOST + "post/" + postId + "/comment", json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {

                @Override
                public void onSuccess(String json) {
                    Log.i("XU", "json=" + json);
                    handler.sendEmptyMessage(7);

                }

                @Override
                public void onFail(int code) {
                    Log.i("XU", "code=" + code);
                    handler.sendEmptyMessage(8);
                }
            });

        } else {
            Toast.makeText(this, "请先登录或注册", Toast.LENGTH_SHORT).show();
            ActivityUtil.goToNewActivity(this, LoginOrRegisterActivity.class);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row at position 1 reacts: it pulses the input bar and returns the field to
        // plain comment mode, dropping any reply target.
        if (position == 1) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);
            layoutEdit.startAnimation(animation);
            etCommentText.setText("");
            etCommentText.setHint(getString(R.string.string_reply_load));
            isSelectWho = false ;
        }
    }

    // 下拉刷新的监听
    class RefreshListener implements SwipeMenuListView.IXListViewListener {

        /**
         * After a 2-second delay this resets paging and empties the adapter before asking for the
         * first page, so the list stays blank until the response arrives. The indicators are
         * stopped as soon as the request starts, not when it finishes.
         */
        @Override
        public void onRefresh() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    isLoadAll = false;
                    page = 0;
                    adapter.cleanList();
                    loadCommentData(false);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime("刚刚");
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            // After 2 seconds this only stops the indicators and stamps the refresh time; it sends
            // no request and leaves page unchanged.
            mHandler.postDelayed(new Runnable() {
                @Override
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
