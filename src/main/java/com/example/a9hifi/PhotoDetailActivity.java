/*
 * Shows one posted entry, either a picture set or a video, with its text, favorite count, hit
 * count and comment thread, and lets the reader favorite it, comment, reply and share it to
 * WeChat. The launch intent supplies a list position, a page type and a JlListBean. getLayoutId
 * fixes the type; initViews then inflates the matching stub, raises the hit count and fires
 * loadDetail and loadMessages, whose HTTP callbacks fill the views and both write the shared
 * messageData field. Comments go through a lazily built popup whose MessageContent calls back into
 * showInputPopup, and the share button downloads a thumbnail on a background task before the share
 * dialog opens.
 */
package com.example.a9hifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.activity.MessageDetailActivity;
import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.activity.UserJLListActivity;
import com.example.a9hifi.adapter.MessageContentAdapter;
import com.example.a9hifi.adapter.jlImgAdapter2;
import com.example.a9hifi.exoplayer.FullPlayActivity;
import com.example.a9hifi.fragment.messageListFragment;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.JlPicBean;
import com.example.a9hifi.model.JlVideoBean;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.MessageData;
import com.example.a9hifi.model.ReplayBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.CloseView;
import com.example.a9hifi.view.MessageContent;
import com.example.a9hifi.view.UserImageText;
import com.example.a9hifi.view.VideoPlayView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.AppContext;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import lib.shared.app.manager.HitRecorder;
import app.common.ToastUtils;
import app.core.UserManager;
import app.common.ImageUtils;
import app.common.ScreenUtils;
import common.lib.app.player.PlayerManager;
import lib.shared.app.widget.CommentPopupWindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Besides loading its own comments, the page also accepts MessageData pushed by
 * messageListFragment through onMessageLoaded.
 */
public class PhotoDetailActivity extends BaseActivity implements messageListFragment.FragmentInteraction {

    /**
     * Key under which PlayerManager holds the player; setVideo and release both use it, so the two
     * calls must keep the same string.
     */
    public static final String VIDEO_TYPE = "video" ;
    private CloseView closeView;
    private UserImageText userView;
    private JlListBean listBean;
    /**
     * Index of the entry in the launching list; it is sent with the hit record and given to
     * closeView when a favorite is removed.
     */
    private int position;
    private LinearLayout shareLayout;
    private TextView dateView, titleView, contentView, copyrightView, scSumView,hitsView;
    private ImageView collectImage;
    private TextView commentCountView, messageCountView;
    private RecyclerView photoListView,messageListView;
    private VideoPlayView videoPlayView;
    private jlImgAdapter2 picAdapter;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageView placeholderImage;
    private ImageView previewImage;
    private PlayerControlView controlView;
    private int jlId;
    private FragmentManager fragmentManager;
    private List<MessageBean> messages = new ArrayList<>();
    private LinearLayout messageContentLayout,commentLayout;
    /**
     * Last parsed response from either loadDetail or loadMessages, so whichever callback finishes
     * last wins; the favorite handler changes its scsum in place.
     */
    private MessageData messageData;
    private User currentUser;
    private MessageContent messageInput;
    private CommentPopupWindow inputPopup;//输入界面
    private RefreshLayout refreshLayout;
    private MessageContentAdapter messageAdapter;
    private LinearLayout collectLayout;
    /**
     * Set to 1 while the popup is being opened, and to whatever value MessageContent reports when
     * it is done; 0 triggers the local list update in showInputPopup.
     */
    private int inputMode = 0;//输入模式
    /**
     * Sent as the hit parameter on both the detail and the message request; the shown code never
     * changes it.
     */
    private int hitFlag = 1;
    /**
     * Index in messages of the comment being replied to; it stays -1 until a comment or its reply
     * area is tapped, and onActivityResult and showInputPopup read it.
     */
    private int replyIndex = -1;
    private boolean loaded = true;
    private int pageType = 1;//1 图文，2 视频
    /**
     * Favorite state; loadDetail sets it true when sc is 1, and the favorite button flips it only
     * after a successful toggle response.
     */
    private boolean collected = false;
    /**
     * Images shown by picAdapter and passed to PhotoViewActivity; seeded from the intent's bean,
     * then extended by loadDetail without duplicates.
     */
    private List<JlPicBean> picList = new ArrayList<>();
    /**
     * True until the first successful message load builds the adapter; after that, reloads only
     * notify the existing adapter.
     */
    private boolean refreshMessages = true;
    /**
     * Draft text saved when the popup closes and restored when it reopens; cleared once a post
     * completes.
     */
    private String replyText = "", coverImage;
    private Dialog shareDialog;
    private IWXAPI wxApi;
    private NestedScrollView scrollView;
    /**
     * Compressed cover bytes filled by ThumbnailTask and attached to both share requests; null
     * when the download returned nothing.
     */
    private byte[] thumbData;
    /**
     * Local copy of a reply being typed. It is built when a comment is chosen, inserted into that
     * comment's replies once the post completes, and dropped when the popup is dismissed.
     */
    private ReplayBean pendingReply;

    /**
     * Opens the page for a result with request code 400, so the caller can react when it closes;
     * the context must be an Activity, or the cast throws ClassCastException.
     */
    public static void start(Context context, int position, JlListBean listBean, int type) {
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putExtra("data", listBean);
        ((Activity) context).startActivityForResult(intent, 400);
    }

    /**
     * Handles three request codes. 100 and 200 are logins, after which the cached user is read
     * again; 200, which comes from the favorite button, also reloads the comments; 300 carries new
     * replies under newData, which are appended to the comment at replyIndex and redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == 100||requestCode == 200){
                currentUser = UserManager.getInstance().getUser();
            }
            if (requestCode == 200) {
                loadMessages();
            } else if (requestCode == 300) {
                if (data == null) {
                    return;
                }
                //返回的回复信息
                List<ReplayBean> replayList = (List<ReplayBean>) data.getSerializableExtra("newData");
                if (replayList != null) {
                    messages.get(replyIndex).replay.addAll(replayList);
                    //刷新回复列表
                    messageAdapter.notifyItemChanged(replyIndex);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A type extra of 2 selects the video page; any other value, or no extra, selects the picture
     * page. initViews branches on pageType, so it depends on the value set here.
     */
    @Override
    public int getLayoutId() {
        Intent intent = getIntent();
        if (intent != null) {
            pageType = intent.getIntExtra("type", 1) == 2
                    ? 2
                    : 1;
        }

        return R.layout.activity_photo_detail;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Registers with the WeChat SDK so the later sendReq calls from the share dialog go
        // through this API object.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        fragmentManager = getSupportFragmentManager();
        scrollView = findViewById(R.id.scrollView);
        shareLayout = findViewById(R.id.share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // coverImage is set below from the first picture or the video cover; when neither
                // was set, a fixed default image is used for the thumbnail.
                if (TextUtils.isEmpty(coverImage)) {
                    coverImage = "http://www.site.example/images/share.png";
                }
                // The thumbnail download runs on the shared thread pool, and the share dialog
                // opens only when it ends, in onPostExecute.
                new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                loadMessages();
                refresh.finishRefresh();
            }
        });
        // pageType is only ever assigned 1 or 2, so these count views and the jump-to-comments
        // button are bound for both page types.
        if (pageType == 1 || pageType == 2) {
            commentCountView = findViewById(R.id.plSum);
            commentLayout = (LinearLayout) findViewById(R.id.pl_lay);
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls the outer NestedScrollView to the comment list's vertical offset
                    // over one second.
                    int scrollTo = (int) messageListView.getY();
                    scrollView.smoothScrollTo(0,scrollTo,1000);
                }
            });
            scSumView = findViewById(R.id.scSum);
            hitsView =findViewById(R.id.jl_hits);
        }
        if (pageType == 1) {
            // The picture page inflates the image-list stub and leaves the video stub uninflated,
            // and the video branch does the reverse.
            ViewStub viewStub = findViewById(R.id.view_stub2);
            viewStub.inflate();
        } else if (pageType == 2) {
            ViewStub viewStub = findViewById(R.id.view_stub1);
            ViewGroup.LayoutParams layoutParams = viewStub.getLayoutParams();
            int width = ScreenUtils.getScreenWidth();
            layoutParams.width = width;
            //按 1280x610 的比例计算高度
            layoutParams.height = Math.round(610 / ((float) 1280 / width));
            viewStub.inflate();
        }
        messageListView = findViewById(R.id.message_content_list);
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView and
        // does not scroll on its own.
        messageListView.setNestedScrollingEnabled(false);
        messageListView.setLayoutManager(new LinearLayoutManager(this));
        currentUser = UserManager.getInstance().getUser();
        messageContentLayout = (LinearLayout) findViewById(R.id.message_content);
        // The bottom bar opens a new top-level comment, or the login screen when no user is signed
        // in.
        messageContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComment();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            listBean = (JlListBean) intent.getSerializableExtra("data");
            if (listBean != null) {
                jlId = listBean.jid;
                //增加点击数
                listBean.hit++;
                HitRecorder.getInstance()
                        .record(position, listBean.hit, listBean.jid);
                closeView = findViewById(R.id.close_view);
                //加载
                loadDetail();
                loadMessages();

                //用户
                userView = (UserImageText) findViewById(R.id.user_img_text);
                userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentUser==null){
                            openUserListOrVipHint(false);
                            return;
                        }
                        // vip is expected as text such as vip3; removing vip leaves 3, and levels
                        // below 2 only get the hint toast. A value that is not a number after the
                        // removal throws NumberFormatException.
                        if (Integer.parseInt(currentUser.vip.replace("vip", ""))
                                < 2) {
                            openUserListOrVipHint(false);
                        } else {
                            //会员等级够了，打开列表
                            openUserListOrVipHint(true);
                        }
                    }
                });
                dateView = (TextView) findViewById(R.id.update_date);
                titleView = (TextView) findViewById(R.id.jl_title);
                copyrightView = (TextView) findViewById(R.id.copy_right);
                messageCountView = (TextView) findViewById(R.id.message_count);


                //发布者信息
                userView.setUserInfo(listBean.headImg, listBean.member_name, listBean.vip, listBean.sj > 0);
                dateView.setText("WEB:WWW.SITE.EXAMPLE");
                //标题
                titleView.setText(listBean.jtitle);
                //版权
                copyrightView.setText("本内容由用户[" + listBean.member_name + "]发布，如有侵权行为，请联系ExampleAudio官方客服，进行处理删除！");
                //收藏
                collectImage = (ImageView) findViewById(R.id.sc_img);
                collectLayout = findViewById(R.id.sc_ly);
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentUser == null) {
                            Intent intent = new Intent(PhotoDetailActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 200);
                            return;
                        }
                        // Chooses add or del from the current state. When removing, closeView gets
                        // the list position before the request is sent, whatever the response
                        // turns out to be.
                        String type = "add";
                        if (collected) {
                            type = "del";
                            //需要移除收藏
                            closeView.setPosition(position);
                        }
                        String url = "http://api.site.example/member_opt.ashx?action=sc&type="
                                + type
                                + "&jid="
                                + jlId + "&uid=" + currentUser.uid;
                        OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastUtils.show(18,"收藏失败",Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onResponse(String strResult, int id) {
                                        // Success is detected by the body containing 成功. Only then
                                        // are the state, the icon and the local count flipped, so
                                        // a failed response leaves all three as they were.
                                        if(strResult.indexOf("成功")!=-1){
                                            String message;
                                            if (collected) {
                                                //取消收藏操作
                                                collected = false;
                                                // messageData is null until one of the loads has
                                                // parsed, and in that case the count is left
                                                // untouched.
                                                if (messageData != null) {
                                                    messageData.scsum--;
                                                    scSumView.setText(String.valueOf(messageData.scsum));
                                                }
                                                collectImage.setImageResource(R.drawable.user_66_shoucang);
                                                message = "取消收藏成功";
                                            } else {
                                                //收藏操作
                                                collected = true;
                                                if (messageData != null) {
                                                    messageData.scsum++;
                                                    scSumView.setText(String.valueOf(messageData.scsum));
                                                }
                                                collectImage.setImageResource(R.drawable.user_66_shoucang_2);
                                                message = "收藏成功";
                                            }

                                            ToastUtils.show(18,message,Toast.LENGTH_SHORT);
                                        }else {
                                            ToastUtils.show(18,"收藏失败",Toast.LENGTH_SHORT);
                                        }

                                    }
                                });

                    }
                });

                contentView = (TextView) findViewById(R.id.jl_content);
                hitsView.setText(String.valueOf(listBean.hit));

                //文字和封面
                if (pageType == 1) {
                    // Without pictures the method returns here, so coverImage stays empty and the
                    // image list gets no adapter.
                    List<JlPicBean> jpicList = listBean.jpic;
                    if (jpicList == null
                            || jpicList.size() <= 0) {
                        return;
                    }
                    coverImage = listBean.jpic.get(0).img;


                    // The pictures are copied into picList, so the merges done later by loadDetail
                    // add to picList and not to the bean's own list.
                    picList.addAll(listBean.jpic);
                    //图片列表
                    picAdapter = new jlImgAdapter2(picList, this);
                    photoListView = (RecyclerView) findViewById(R.id.photo_list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.getContext());
                    photoListView.setLayoutManager(layoutManager);
                    picAdapter.setOnItemClickListener(new jlImgAdapter2.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A tap that only closes an open comment popup does not also open the
                            // image viewer.
                            if (dismissPopup()) {
                                return;
                            }
                            PhotoViewActivity.start(PhotoDetailActivity.this, position, picList);
                        }
                    });
                    photoListView.setAdapter(picAdapter);
                    photoListView.setNestedScrollingEnabled(false);
                } else if (pageType == 2) {
                    List<JlVideoBean> jvideo = listBean.jvideo;
                    if (jvideo == null || jvideo.isEmpty()) {
                        return;
                    }
                    // Only the first video is used. Its cover becomes the share thumbnail, and its
                    // width and height go to both the inline and the full-screen player.
                    final JlVideoBean video = jvideo.get(0);
                    coverImage = video.img;


                    videoPlayView = (VideoPlayView) findViewById(R.id.play_view);
                    videoPlayView.setVideo(VIDEO_TYPE, listBean.jvideo.get(0).video,
                            video.width,
                            video.height);
                    videoPlayView.setmFullPlay(new VideoPlayView.FullPlayListener() {
                        @Override
                        public void onFullPlay() {
                            // Full-screen playback starts a separate activity that receives the
                            // same url and size as the inline player.
                            Intent intent = new Intent(PhotoDetailActivity.this, FullPlayActivity.class);
                            intent.putExtra("url", video.video);
                            intent.putExtra("width", video.width);
                            intent.putExtra("height", video.height);
                            startActivity(intent);

                        }
                    });
                }
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player registered under VIDEO_TYPE; picture pages make the call as well.
        PlayerManager.release(VIDEO_TYPE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoPlayView is only set on video pages that have a video, so picture pages skip this
        // step here and in onResume.
        if (videoPlayView != null) {
            videoPlayView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayView != null) {
            videoPlayView.resume();
        }
    }

    /**
     * Requests the full entry with the user id (0 when signed out) and the hit flag. Network
     * errors are ignored, and so is a body that lacks the text result. A parse exception leaves
     * messageData holding its previous value. On success it sets the favorite count and the body
     * text, merges new pictures, and marks the entry favorited when sc is 1.
     */
    private void loadDetail() {
        int userId = currentUser
                != null
                ? currentUser.uid
                : 0;
        String url = "http://api.site.example/apk/get_data.ashx?action=jlcontent&id=" + jlId
                + "&uid=" + userId + "&hit=" + hitFlag;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call,
                                  Exception e, int id
                    ) {
                    }

                    @Override
                    public void onResponse(String strResult, int id) {
                        if (strResult.indexOf("result") != -1) {
                            try {

                                messageData = new Gson().fromJson(strResult,
                                        MessageData.class);

                            } catch (Exception e) {
                            }
                            if (messageData != null
                                    && messageData.result != null) {
                                scSumView.setText(String.valueOf(messageData.scsum));
                                //文字的
                                if (messageData.result.jlList!=null&&messageData.result.jlList.size()>0) {
                                    JlListBean match = messageData.result.jlList.get(0);
                                    String jcontent = match.jcontent;
                                    // An empty body falls back to the empty_content string, so the
                                    // text view never stays blank.
                                    if (TextUtils.isEmpty(jcontent)) {
                                        jcontent = getString(R.string.empty_content);
                                    }
                                    contentView.setText(jcontent);

                                    if (pageType == 1) {
                                        //图片的，只添加还没有的图片
                                        if (match.jpic.size() > 0) {
                                            for (JlPicBean data : match.jpic) {
                                                boolean isExists = false;
                                                for (JlPicBean pic : picList) {
                                                    if (pic.img.equals(data.img)) {
                                                        isExists = true;
                                                        break;
                                                    }
                                                }
                                                if (!isExists) {
                                                    picList.add(data);
                                                }
                                            }
                                            picAdapter.notifyDataSetChanged();
                                        }

                                    }
                                }
                                //已收藏
                                if (messageData.sc == 1) {
                                    collectImage.setImageResource(R.drawable.user_66_shoucang_2);
                                    collected = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the comment list for the entry. The first successful response builds the adapter and
     * its listeners; later ones replace the contents of messages in place and notify, so the
     * adapter keeps the same list object. A response without messageList updates only the comment
     * count and returns before hideLoading.
     */
    private void loadMessages() {
        int userId = currentUser
                != null
                ? currentUser.uid
                : 0;
        String url = "http://api.site.example/apk/get_data.ashx?action=jlmessage&id=" + jlId
                + "&uid=" + userId + "&hit=" + hitFlag;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call,
                                  Exception e, int id
                    ) {
                    }

                    @Override
                    public void onResponse(String strResult, int id) {
                        if (strResult.indexOf("result") != -1) {
                            try {

                                messageData = new Gson().fromJson(strResult,
                                        MessageData.class);

                            } catch (Exception e) {
                            }
                            if (messageData != null
                                    && messageData.result != null) {
                                commentCountView.setText(messageData.plsum);
                                if (messageData.result.messageList== null) {
                                    return;
                                }
                                // The contents are swapped in place rather than replacing the
                                // list, because the adapter and onMessageLoaded both work on this
                                // same list.
                                if(messages.size()>0){
                                    messages.clear();
                                }
                                messages.addAll(messageData.result.messageList);
                                if(refreshMessages) {
                                    messageAdapter = new MessageContentAdapter(messages);
                                    messageAdapter.setListener(new MessageContentAdapter.MessageActionListener() {
                                        @Override
                                        public void onContentClick(int position) {
                                            if (dismissPopup()) {
                                                return;
                                            }
                                            // replyIndex is set before openComment so that later
                                            // results know which comment is targeted. openComment
                                            // clears the hint and sets a top-level target through
                                            // showInputPopup, so the reply hint and the reply
                                            // target are set only after it.
                                            replyIndex = position;
                                            openComment();
                                            // When no user is signed in, openComment has already
                                            // started the login screen, and no reply is prepared.
                                            if(currentUser==null){
                                                return;
                                            }
                                         MessageBean  selectedData = messages.get(position);
                                            if (selectedData == null) {
                                                return;
                                            }
                                            messageInput.setHint("回复 " + selectedData.member_name + "：" + selectedData.content);
                                            messageInput.setReplyInfo(currentUser.token, messages.get(replyIndex)
                                                    .message_id, messages.get(replyIndex).member_id, "replaymessage");
                                            // The local reply is shown with a fixed date text and
                                            // state 0; it is inserted only when MessageContent
                                            // reports the post finished.
                                            pendingReply = new ReplayBean();
                                            pendingReply.repaly_mark = "回复 " + messages.get(position).member_name;
                                            pendingReply.repaly_name = currentUser.uName;
                                            pendingReply.repaly_uid = String.valueOf(currentUser.uid);
                                            pendingReply.replay_img = currentUser.headerImg;
                                            pendingReply.replay_date = "刚刚";
                                            pendingReply.replay_state = 0;
                                        }

                                        // Tapping the reply area of a comment with no replies
                                        // opens the input as a reply to that comment; if the
                                        // comment already has replies, MessageDetailActivity opens
                                        // for the whole thread instead.
                                        @Override
                                        public void onReplyClick(int index) {
                                            if (currentUser==null) {
                                                //需要登录
                                                Intent  intent =new Intent(PhotoDetailActivity.this,LoginActivity.class);
                                                startActivityForResult(intent,100);
                                                return;
                                            }
                                            if (dismissPopup()) {
                                                return;
                                            }
                                            replyIndex = index;
                                            if (messages.get(index).replay.size() == 0) {
                                                openComment();
                                                if(currentUser!=null){
                                                    messageInput.setReplyInfo(currentUser.token, messages.get(replyIndex).message_id, messages.get(replyIndex).member_id, "replaymessage");
                                                }
                                                messageInput.setHint("回复 " + messages.get(index).member_name +"："+ messages.get(index).content);

                                                if(currentUser!=null){
                                                    pendingReply = new ReplayBean();
                                                    pendingReply.repaly_mark = "回复 " + messages.get(index).member_name;
                                                    pendingReply.repaly_name = currentUser.uName;
                                                    pendingReply.repaly_uid = String.valueOf(currentUser.uid);
                                                    pendingReply.replay_img = currentUser.headerImg;
                                                    pendingReply.replay_date = "刚刚";
                                                    pendingReply.replay_state = 0;
                                                }
                                                return;
                                            }
                                            // The current title text is passed along with the
                                            // comment and its index.
                                            MessageDetailActivity.startWithBean(PhotoDetailActivity.this, messages.get(index), index, null, titleView.getText().toString());
                                        }
                                    });
                                    messageListView.setAdapter(messageAdapter);
                                    refreshMessages = false;
                                }else {
                                    messageAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Pauses any playing video, then sends signed-out users to login with request code 100;
     * otherwise it opens the input popup in mode 1.
     */
    private void openComment() {
        if (videoPlayView != null) {
            videoPlayView.pause();
        }
        if (currentUser==null) {
            Intent intent=new Intent(PhotoDetailActivity.this,LoginActivity.class);
            startActivityForResult(intent, 100);
        } else {
            showInputPopup(1);
        }
    }

    /**
     * Opens the poster's entry list with their id, name and avatar, or shows the VIP hint toast.
     */
    private void openUserListOrVipHint(boolean openList) {
        if (openList) {
            UserJLListActivity.start(this, listBean.uid,
                    1,
                    listBean.member_name,
                    listBean.headImg
            );
        } else {
            ToastUtils.show(18,
                    "需要VIP会员等级1以上，才可以查看相关信息",Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns true when it closed a popup that was showing, so click handlers can stop there and
     * one tap only closes the input.
     */
    private boolean dismissPopup() {
        if (inputPopup != null && inputPopup.isShowing()) {
            inputPopup.dismiss();
            return true;
        }
        return false;
    }


    /**
     * 显示留言输入框，或在输入完成后更新留言列表
     */
    private void showInputPopup(int panelVisible) {

        // Called with 1 to open the input, and by MessageContent through setPanelVisible with
        // other values when it is done. Opening builds the popup only once and reuses it, aims it
        // at a new top-level message on this entry, restores the draft and shows the keyboard.
        // With 0 and a signed-in user, the posted text is added locally: as a reply when one was
        // prepared, otherwise as a new comment at the top.
        inputMode = panelVisible;
        if (inputMode == 1) {
            if (inputPopup == null) {
                LinearLayout popupLayout = new MessageContent(this);
                // The tag lets the same MessageContent be found again inside the popup's content
                // view a few lines below.
                popupLayout.setTag("message");
                inputPopup = new CommentPopupWindow(this, popupLayout);
                inputPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                // The input-needed mode together with adjust-resize keeps the popup usable while
                // the soft keyboard is shown.
                inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                messageInput = (MessageContent) inputPopup.getContentView().findViewWithTag("message");
                //设置弹窗消失监听
                inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing keeps the typed draft and drops any prepared reply, so
                        // reopening from the bottom bar posts a new comment.
                        replyText = messageInput.getText();
                        pendingReply = null;
                    }
                });
                //添加留言事件处理
                messageInput.setMessageListener(new MessageContent.MessageListener() {
                    @Override
                    public void setPanelVisible(int panelVisible) {
                        showInputPopup(panelVisible);
                    }

                    @Override
                    public void setLoadingState(int loading, String resultMessage) {
                        // A loading value of 0 means the post finished, and the popup closes half
                        // a second later; any other value only shows resultMessage.
                        if (loading == 0) {
                            titleView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    inputPopup.dismiss();
                                }
                            },500);

                        } else {
                            //错误等操作
                            showToast(resultMessage);
                        }

                    }

                    @Override
                    public void showMessage(String message) {
                        ToastUtils.show(18,message,Toast.LENGTH_LONG);
                    }
                });
            }
            if (messageInput == null) {
                return;
            }
            // Every opening aims the input at a new message on this entry; the reply handlers
            // override that afterwards with setReplyInfo.
            messageInput.setPostInfo(currentUser.token, "addmessage",
                    String.valueOf(jlId));
            messageInput.setText(replyText);
            messageInput.requestFocus();
            // Clears the hint left by an earlier reply; the reply handlers set theirs after this
            // call returns.
            messageInput.setHint(null);
            final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputPopup.showAtLocation(messageContentLayout, Gravity.BOTTOM,0,0);
            // Toggles the soft keyboard open as the popup appears at the bottom of the screen.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        } else {
            if (inputMode == 0 && currentUser != null) {
                if (pendingReply != null) {
                    pendingReply.replay_content = messageInput.getLastText();
                    // The reply goes to the front of that comment's replies, and only that row is
                    // redrawn.
                    messages.get(replyIndex).replay.add(0, pendingReply);
                    //刷新回复列表
                    messageAdapter.notifyItemChanged(replyIndex);
                    pendingReply = null;
                } else {
                    MessageBean newMessage = new MessageBean();
                    newMessage.member_name = currentUser.uName;
                    newMessage.replay = new ArrayList<>();
                    newMessage.addTime = "刚刚";
                    newMessage.content = messageInput.getLastText();
                    newMessage.headImg = currentUser.headerImg;
                    newMessage.jl_id = String.valueOf(jlId);
                    // message_id comes from the input view, so replies later made to this local
                    // entry send that id.
                    newMessage.message_id = messageInput.getNewMessageId();
                    newMessage.message_state = 0;
                    newMessage.member_id = String.valueOf(currentUser.uid);
                    messages.add(0, newMessage);
                    //刷新列表
                    messageAdapter.notifyItemInserted(0);
                }
            }
            // The draft is cleared on every non-opening call, whether or not a user is signed in.
            replyText = "";
        }

    }

    /**
     * Callback from messageListFragment: replaces both counts and the comment list with the pushed
     * data and redraws every row. Null data is ignored.
     */
    @Override
    public void onMessageLoaded(MessageData data) {
        if (data == null) {
            return;
        }
        commentCountView.setText(data.plsum);
        scSumView.setText(String.valueOf(data.scsum));
        messages.clear();
        messages.addAll(data.result.messageList);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        // A new dialog is built on each share; each button sends its request and then dismisses
        // the dialog.
        shareDialog = new Dialog(this, R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.layout_wx_share, null);
        shareDialog.setContentView(view);
        shareDialog.findViewById(R.id.share_session)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToSession();
                    }
                });
        shareDialog.findViewById(R.id.share_timeline)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToTimeline();
                    }
                });
        Window window = shareDialog.getWindow();
        // The dialog is anchored to the bottom of the screen, spans the full width and is as tall
        // as its content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwindow_anim);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.show();
    }

    /**
     * 分享到会话
     */
    private void shareToSession() {
        // Sends a link to this entry's share page to a WeChat chat. The title and description are
        // whatever the title and content views show right now, and the thumbnail is the downloaded
        // cover. The timestamp makes each transaction name distinct.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl =
                "http://www.site.example/share/share.aspx?id=" + jlId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = titleView.getText().toString();
        msg.description = contentView.getText().toString();
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        shareDialog.dismiss();
    }

    /**
     * 分享到朋友圈
     */
    private void shareToTimeline() {
        // Builds the same request as shareToSession but sends it to the timeline scene.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl =
                "http://www.site.example/share/share.aspx?id=" + jlId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = titleView.getText().toString();
        msg.description = contentView.getText().toString();
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
        shareDialog.dismiss();
    }

    /**
     * Downloads coverImage off the main thread, compresses the bytes through ImageUtils with
     * 50.0F, stores them in thumbData and then opens the share dialog on the main thread.
     */
    public class ThumbnailTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            thumbData = ImageUtils.downloadBytes(coverImage);
            if (thumbData != null) {
                // Compression runs only when the download returned bytes; otherwise thumbData
                // stays null and the shares go without a thumbnail.
                thumbData = ImageUtils.compressByteArray(thumbData, 50.0F);
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isFinishing() || isDestroyed()) return; // the page was left before the cover came
            //显示弹窗
            showShareDialog();
        }
    }
}
