/*
 * Shows one comment with its nested replies in a pull-to-refresh swipe list, and lets the user
 * reply to the comment or to a chosen replier. The comment comes from the intent and feeds
 * ReplyAdapter, which reports taps through onSubViewItemEvent and delete requests through
 * onSubItemClickToDelete. Tapping a reply stores its index in position. submitReply reads that
 * index to add a recipient, sends the post, then resets the input. handler turns the post result
 * into toasts and, on success, calls loadData, which fetches the comment again and rebuilds the
 * adapter.
 */
package com.zalvevel.gathering;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalvevel.gathering.adapter.ReplyAdapter;
import com.zalvevel.gathering.adapter.ReplyListAdapter;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.entity.CommentEntity;
import com.zalvevel.gathering.entity.replies;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.networkrequest.XSYHttpPostJsonUtil;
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

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：话题回复
 */
public class ReplyActivity extends BaseActivityWithSystemBarColor implements View.OnClickListener {

    /**
     * 确定发布
     */
    Button btnSubmitComment;
    /**
     * 评论的输入
     */
    EmojiEditText etCommentText;
    /**
     * 选择表情
     */
    ImageButton ivEmoji, ibtnDelete;
    /**
     * 输入评论的布局
     */
    LinearLayout layoutEdit;
    /**
     * 评论内容的布局
     */
    SwipeMenuListView listView;
    /**
     * loadData replaces this instance when a refreshed comment has replies; the delete handlers
     * act on whichever instance is current.
     */
    ReplyAdapter adapter;
    /**
     * 评论的内容
     */
    CommentEntity entity;
    /**
     * 用户Id
     */
    String userid;
    /**
     * 是否显示表情
     */
    boolean isShowEmoji = false;

    TextView ivComment;
    /**
     * 类描述：下拉刷新 上拉加载的监听
     */
    class RefreshListener implements SwipeMenuListView.IXListViewListener {
        @Override
        public void onRefresh() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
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
                    Log.i("XU", "onLoadMore");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime("刚刚");

                }
            }, 2000);
        }
    }

    /**
     * Plain handler on the main looper, used only to post the delayed refresh runnables.
     */
    private Handler mHandler = new Handler();
    String posterId;
    String postId;
    String reply;
    ViewGroup rootView;
    EmojiPopup emojiPopup;
    ImageView ivAvatar;
    ImageLoader imageLoader;
    /**
     * -1 means the reply targets the comment itself. Any other value indexes entity.getReplies()
     * and picks the reply whose author becomes the recipient.
     */
    int position;
    boolean isSelectWho = false;

    //获取接口传过来的值
    PostDetailActivity.OnSubViewItemEvent onSubViewItemEvent = new PostDetailActivity.OnSubViewItemEvent() {

        // Called by the adapter when a comment (index -1) or one of its replies is tapped. It
        // takes the tapped comment as entity, clears typed text and sets the hint. For example,
        // index -1 on floor 3 gives the reply string plus "3楼:", while index 2 uses the nickname
        // of the third reply's author.
        @Override
        public void click(CommentEntity commentEntity, int index) {
            isSelectWho = true;
            position = index;
            entity = commentEntity;
            etCommentText.setText("");
            if (index == -1) {
                etCommentText.setHint(getString(R.string.string_reply) + entity.getFloor() + "楼:");
            } else {
                etCommentText.setHint(getString(R.string.string_reply) + entity.getReplies().get(index).getReplier().getNick_name() + ":");
            }


            //为了出现键盘动效
            Animation anim = AnimationUtils.loadAnimation(ReplyActivity.this, R.anim.alpha_scale);
            // The scale animation on the input row is followed by an explicit request to show the
            // soft keyboard for the comment field.
            layoutEdit.startAnimation(anim);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etCommentText, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // rootView and etCommentText are looked up before initEmoji, because the popup builder
        // needs both the root view and the target edit text.
        rootView = (ViewGroup) findViewById(R.id.rootView);
        etCommentText = (EmojiEditText) findViewById(R.id.etCommentText);
        initEmoji();
        // The comment arrives serialized in the intent; the adapter below is built from this copy
        // until loadData swaps in a fresh one.
        entity = (CommentEntity) getIntent().getSerializableExtra("data");
        posterId = getIntent().getStringExtra("posterId");
        userid = ShareDataUtil.newInstance(this).getStringValue("userid");
        postId = getIntent().getStringExtra("postId");
        reply = getIntent().getStringExtra("reply");
        // Defaults to -1, so without the extra the first submission targets the comment itself.
        position = getIntent().getIntExtra("posiiton", -1);
        listView = (SwipeMenuListView) findViewById(R.id.commentListView);
        listView.setListViewFooterTextViewColor(getResources().getColor(
                R.color.white));
        listView.setListViewHeaderTextViewColor(getResources().getColor(
                R.color.black));
        listView.setListViewHeaderTimeTextViewColor(getResources().getColor(
                R.color.gray));
        listView.setXListViewListener(new RefreshListener());
        ivEmoji = (ImageButton) findViewById(R.id.ivEmoji);
        ivEmoji.setOnClickListener(this);
        layoutEdit = (LinearLayout) findViewById(R.id.layoutEdit);
        // A hint passed in the intent replaces the layout's hint until a reply target is picked.
        if (reply != null) {
            etCommentText.setHint(reply);
        }
        btnSubmitComment = (Button) findViewById(R.id.btnSubmitComment);
        btnSubmitComment.setOnClickListener(this);
        // The adapter gets both listeners, so taps and delete requests in the list call back into
        // this activity.
        adapter = new ReplyAdapter(ReplyActivity.this, 1, entity, posterId, postId, onSubViewItemEvent, onSubItemClickToDelete);
        listView.setAdapter(adapter);

    }

    private void initEmoji() {
        // Only the keyboard-close listener changes anything: it dismisses the popup when the soft
        // keyboard hides. The other listeners only log or do nothing.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClicked(View v) {

                        Log.d("MainActivity", "Clicked on Backspace");
                    }
                }).setOnEmojiClickedListener(new OnEmojiClickedListener() {

                    @Override
                    public void onEmojiClicked(Emoji emoji) {
                    }
                }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                    }
                }).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {

                    @Override
                    public void onKeyboardOpen(final int keyBoardHeight) {
                        Log.d("MainActivity", "Opened soft keyboard");
                    }
                }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {

                    @Override
                    public void onEmojiPopupDismiss() {
                    }
                }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        emojiPopup.dismiss();
                    }
                }).build(etCommentText);
    }


    /**
     * 类描述：加载数据
     */
    private void loadData() {
        // Fetches the current state of the comment by its id with a GET and parses it into a new
        // CommentEntity; request failures are only logged.
        finalHttp.get(Constants.HOST + "post/comment/" + entity.getCommentid(), new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("XU", "error=" + errorNo);
            }

            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("XU", "获取评论id下的回复=" + t);
                super.onSuccess(t);
                // A null body or the text of an empty JSON array counts as no data and leaves the
                // list as it is.
                if (t == null || "[]".equals(t.toString())) {
                } else {
                    try {
                        JSONObject json = new JSONObject(t.toString());
                        CommentEntity model = new CommentEntity();
                        model.setCommentid(json.getString("commentid"));
                        model.setComment(json.getString("comment"));
                        model.setComment_time(json.getString("comment_time"));
                        // comment_time is read twice, once as text and once as a number. A
                        // non-numeric value makes getLong throw, and the whole parse ends in the
                        // catch below.
                        model.setCommet_time_long(json.getLong("comment_time"));
                        model.setFloor(json.getString("floor"));
                        // 评论者
                        JSONObject jsonObject = json.getJSONObject("commenter");
                        model.getCommenter().setAvatar(jsonObject.getString("avatar"));
                        model.getCommenter().setCommenterid(jsonObject.getString("commenterid"));
                        model.getCommenter().setNick_name(jsonObject.getString("nick_name"));
                        // 评论的回复(嵌套回复)
                        String strReplies = json.getString("replies");
                        model.getReplies().clear();
                        if (strReplies == null || "null".equals(strReplies)) {

                        } else {
                            JSONArray arrayReply = new JSONArray(strReplies);
                            replies replyModel = null;
                            for (int j = 0; j < arrayReply.length(); j++) {
                                JSONObject reply = arrayReply.getJSONObject(j);
                                replyModel = new replies();
                                replyModel.setReplyid(reply.getString("replyid"));
                                replyModel.setReply(reply.getString("reply"));
                                replyModel.setReply_time(reply.getString("reply_time"));
                                replyModel.setReply_time_long(reply.getLong("reply_time"));
                                // 被回复者
                                String strRecipient = reply.getString("recipient");
                                // A null recipient leaves the reply's recipient fields at the
                                // entity's defaults.
                                if (strRecipient == null || "null".equals(strRecipient)) {

                                } else {
                                    JSONObject r = new JSONObject(strRecipient);
                                    replyModel.getRecipient().setAvatar(r.getString("avatar"));
                                    replyModel.getRecipient().setNick_name(r.getString("nick_name"));
                                    replyModel.getRecipient().setRecipientid(r.getString("recipientid"));

                                }
                                // 回复者
                                jsonObject = reply.getJSONObject("replier");
                                replyModel.getReplier().setAvatar(jsonObject.getString("avatar"));
                                replyModel.getReplier().setNick_name(jsonObject.getString("nick_name"));
                                replyModel.getReplier().setReplierid(jsonObject.getString("replierid"));
                                model.getReplies().add(replyModel);
                            }

                        }
                        Log.i("XU", "解析出来的数据=" + model.toString());
                        // The list is rebuilt only when the fetched comment has at least one
                        // reply; with zero replies the old adapter and its rows stay. After a
                        // rebuild the list scrolls to the last row, e.g. 5 rows scroll to index 4.
                        if (model.getReplies() != null && model.getReplies().size() > 0) {
                            listView.setAdapter(adapter = new ReplyAdapter(ReplyActivity.this, 1, model, posterId, postId, onSubViewItemEvent, onSubItemClickToDelete));
                            listView.smoothScrollToPosition(adapter.getCount() - 1);
                        }

                    } catch (Exception e) {
                        Log.i("XU", "异常==" + e.toString());
                    }

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The connectivity check wraps both buttons, so when offline the emoji toggle also only
        // shows the network toast.
        if (netManager.isOpenNetwork()) {
            if (v.getId() == R.id.btnSubmitComment) {
                String strContent = etCommentText.getText().toString();
                // Only a fully empty string is rejected; whitespace-only text is submitted.
                if (strContent == null || "".equals(strContent)) {
                    ToastUtil.show(this, "还未输入内容", ToastUtil.ERROR);
                } else {
                    submitReply(strContent);
                }
            } else if (v.getId() == R.id.ivEmoji) {
                // isShowEmoji tracks whether this button last opened or closed the popup, and
                // chooses the button's icon to match.
                if (isShowEmoji) {
                    isShowEmoji = false;
                    emojiPopup.toggle();
                    ivEmoji.setBackgroundResource(R.drawable.icon_input);
                } else {
                    isShowEmoji = true;
                    emojiPopup.toggle();
                    ivEmoji.setBackgroundResource(R.drawable.icon_emoj);
                }

            }
        } else {
            ToastUtil.show(this, "请检查网络状态", ToastUtil.ERROR);
        }
    }


    /**
     * 类描述：提交数据
     */
    private void submitReply(String data) {
        // With no comment entity nothing is sent and the input is left untouched.
        if (entity == null) {

        } else {

            JSONObject json = new JSONObject();
            try {
                json.put("reply", data);
                // When a reply was picked, its author's id goes into recipientid; e.g. position 0
                // uses the first reply's replier id. With -1 only the text is sent.
                if (position != -1) {
                    json.put("recipientid", entity.getReplies().get(position).getReplier().getReplierid());
                }

            } catch (Exception e) {

            }
            // The saved login token goes to the post helper with the request.
            String token = ShareDataUtil.newInstance(ReplyActivity.this).getStringValue("token");
            XSYHttpPostJsonUtil.newInstance(this).postTypeAsynchronous(Constants.HOST + "post/comment/"
                    + entity.getCommentid() + "/reply", json.toString(), token, new XSYHttpPostJsonUtil.PostCallBack() {
                @Override
                public void onSuccess(String json) {
                    Log.i("XU", "回复回复成功=" + json);
                    // 9 and 10 are the success and failure codes that handler below expects.
                    handler.sendEmptyMessage(9);

                }

                @Override
                public void onFail(int statusCode) {
                    Log.i("XU", "回复回复失败=" + statusCode);
                    handler.sendEmptyMessage(10);
                }


            });
            // The input is cleared and the target reset right after the asynchronous post is
            // issued, not after its result, so the typed text is gone even if the reply fails.
            etCommentText.setText("");
            etCommentText.setHint(getString(R.string.string_writedown_once));
            position = -1;
            isSelectWho = false;
        }
    }

    /**
     * Main-thread handler for submit results. On success it hides the keyboard and reloads the
     * comment so the new reply shows; on failure it only shows a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    ToastUtil.show(ReplyActivity.this, "回复成功", ToastUtil.SUCC);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCommentText.getWindowToken(), 0);
                    loadData();
                    break;
                case 10:
                    ToastUtil.show(ReplyActivity.this, "回复失败", ToastUtil.ERROR);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 删除回复或评论
     */
    PostDetailActivity.OnSubItemClickToDelete onSubItemClickToDelete = new PostDetailActivity.OnSubItemClickToDelete() {
        // Deletes one reply: sets the token header on finalHttp and sends DELETE to the url
        // supplied by the adapter. On success it removes the reply from the current adapter's sub
        // list and refreshes that list.
        @Override
        public void delete(final replies reply, String url) {
            finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(ReplyActivity.this).getStringValue("token"));
            finalHttp.delete(url, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("XU", "1111删除失败" + errorNo);
                    ToastUtil.show(ReplyActivity.this, getString(R.string.string_delete_fail), ToastUtil.ERROR);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    ToastUtil.show(ReplyActivity.this, getString(R.string.string_delete_success), ToastUtil.SUCC);
                    Log.i("XU", "删除成功" + t.toString());
                    adapter.getSubList().getReplies().remove(reply);
                    adapter.notifySetDataChangeForSubListView();
                    // When the response text contains del_my_post_success, the whole screen closes
                    // after the local update.
                    if (t == null || !t.toString().contains("del_my_post_success")) {
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        public void delete(replies entity, String url, ReplyListAdapter adapter) {
            delete(entity, url);
        }


        /**
         * 删除评论
         */
        @Override
        public void delete(final CommentEntity entity, String url){
            finalHttp.addHeader("X-SIMPLE-TOKEN", ShareDataUtil.newInstance(ReplyActivity.this).getStringValue("token"));
            finalHttp.delete(url, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("XU", "删除失败" + errorNo + "  url=" + url);
                    ToastUtil.show(ReplyActivity.this, getString(R.string.string_delete_fail), ToastUtil.ERROR);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    ToastUtil.show(ReplyActivity.this, getString(R.string.string_delete_success), ToastUtil.SUCC);
                    Log.i("XU", "删除成功" + t.toString());
                    if (entity != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (t == null || !t.toString().contains("del_my_post_success")) {
                    } else {
                        finish();
                    }

                }
            });
        }

    };

}
