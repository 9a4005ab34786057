/*
 * Shows a web page inside a fragment and links it to native features. The page's script calls the
 * bridge registered as "androidObject" to open a photo viewer or to start a purchase, and a share
 * button sends the page to WeChat. A purchase fetches order text over HTTP, runs the Alipay
 * PayTask on a worker thread, and posts the result map to payHandler, which reports to the host's
 * PayCallback. Sharing first downloads and compresses the thumbnail on a background task, then
 * shows a bottom dialog whose two buttons send the same webpage message to a chat or to the
 * timeline. Arguments must be set through newInstance, because initView reads them and starts
 * loading the page.
 */
package com.example.a9hifi.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.example.a9hifi.R;
import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.model.JlPicBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.PayCallback;
import app.core.PayResult;
import app.common.ImageUtils;
import app.web.PayWebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class WebViewFragment extends BaseFragment {
    private TextView titleView;
    private LinearLayout topBar;
    private WebView webView;
    private String loadUrl;
    private LinearLayout shareLayout;
    private ImageView backButton;
    private Dialog shareDialog;
    /**
     * Set only when the attaching context implements PayCallback, and cleared in onDetach, so it
     * is null whenever no such host is attached.
     */
    private PayCallback callback;
    /**
     * Type passed to the last send call; payHandler checks it for "vip" to choose the success
     * text.
     */
    private String contentType;
    /**
     * Written by ThumbnailTask on a worker thread and read when a share is sent; it stays null if
     * the download returned nothing.
     */
    private byte[] thumbData;
    private String title;
    private String imageUrl;
    /**
     * The "url" argument, used both as the page loaded and as the link shared.
     */
    private String pageUrl;
    private String userId;
    private String tag;
    private String extra;
    private boolean paid = false;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;

    private int scene;

    // Message code for an Alipay result posted to payHandler
    private static final int FLAG_ONE = 1;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLAG_ONE) {
                // msg.obj is the Map returned by payV2, which PayResult parses into its status
                // fields.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.parseResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    paid = true;
                    // Any type containing "vip" gets the first text, for example "vip1"; a type
                    // such as "cd" gets the second.
                    if(contentType.indexOf("vip")!=-1){
                        callback.onPaySuccess("开通成功");
                    }else{
                        callback.onPaySuccess("购买成功");
                    }
                } else {
                        // Every other status value gets the same failure dialog.
                        showMessage(getContext(), "支付失败");
                }
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host does not have to implement PayCallback; if it doesn't, callback stays null.
        if (context instanceof PayCallback) {
            callback = (PayCallback) context;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (callback != null) {
            callback = null;
        }
    }


    class JsBridge {


        @JavascriptInterface
        public void img(String current, String images) {

            // images is a comma-separated list; empty pieces, such as the middle one in
            // "a.jpg,,b.jpg", are skipped by the check below.
            String[] imgList = images.split(",");

            List<JlPicBean> data = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < imgList.length; i++) {
                if (!TextUtils.isEmpty(imgList[i])) {
                    JlPicBean bean = new JlPicBean();
                    bean.img = imgList[i];
                    data.add(bean);

                    // position counts only the kept entries: for "a,,b" with current "b" it is 1.
                    // If current matches nothing the viewer opens at 0, and with duplicates the
                    // last match wins.
                    if (imgList[i].equals(current)) {
                        position = data.size() - 1;
                    }
                }
            }
            PhotoViewActivity.start(getContext(), position, data);

        }

        /**
         * 购买
         */
        @JavascriptInterface
        public void send(String preurl, String id, String type) {
            contentType = type;
            // Parameters are appended to preurl as given, so preurl must already end in "?" or
            // "&"; for example "pay?" with id "7", type "vip" and userId "42" gives
            // "pay?uid=42&type=vip&oid=7".
            String url = preurl+"uid="+userId+"&type="+contentType+"&oid="+id;
            OkHttpUtils.get().url(url)
                    .build().execute(new StringCallback(){

                @Override
                public void onError(Call call, Exception e, int id) {
                    showMessage(getContext(), "支付失败");
                }

                @Override
                public void onResponse(String orderInfo, int id) {
                    // payV2 blocks until the payment screen finishes, so it runs on a separate
                    // thread and the result returns through payHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = FLAG_ONE;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            });

        }
    }

    private static void showMessage(Context context, String message) {
        showDialogMessage(context, message);
    }


    /**
     * Parameters and result are unused: the work fills thumbData off the UI thread, and
     * onPostExecute, on the UI thread, opens the share dialog.
     */
    private class ThumbnailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            thumbData = ImageUtils.downloadBytes(imageUrl);
            if (thumbData != null) {
                // Only a non-null download is compressed, so a failed download leaves thumbData
                // null and the message is sent without a thumbnail.
                thumbData = ImageUtils.compressByteArray(thumbData, 50.0F);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return; // the page was left before the picture came
            showShareDialog();
        }
    }


    @SuppressLint("JavascriptInterface")
    public void setupWebView() {
        WebSettings settings = webView.getSettings();
        // Script must be enabled for the page to reach the bridge added below.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(loadUrl);
        // "androidObject" is the global name the page's script uses to reach JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "androidObject");
        webView.setWebViewClient(new PayWebViewClient(getContext()));
    }


    @Override
    public void initView(View view) {
        super.initView(view);
        titleView = view.findViewById(R.id.mezt_title);
        topBar = view.findViewById(R.id.top);
        webView = view.findViewById(R.id.mezt_webview);

        backButton = view.findViewById(R.id.l_Backgg);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        shareLayout = view.findViewById(R.id.share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadThumbNail();
            }
        });

        // This must run after the views above are found, because it sets the title, the share
        // button's visibility and loads the page.
        loadArguments();

        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    public void loadArguments() {
        Bundle bud = getArguments();
        // getArguments() is null unless arguments were set, as newInstance does, and this line
        // would then throw.
        pageUrl = bud.getString("url");
        title = bud.getString("name");
        userId = bud.getString("uid");
        titleView.setText(title);
        imageUrl = bud.getString("img","");
        // getString with a default returns "" both when the key is missing and when it maps to
        // null, so the share button stays hidden in either case.
        if(!TextUtils.isEmpty(imageUrl)){
            shareLayout.setVisibility(View.VISIBLE);
        }
        loadUrl = pageUrl;
        bud.getInt("bg", 1);
        setupWebView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_web_view;
    }

    /**
     * The Bundle keys here must match those read in loadArguments.
     */
    public static WebViewFragment newInstance(String title, String url, String uid,String img) {
        Bundle arg = new Bundle();
        arg.putString("url", url);
        arg.putString("name", title);
        arg.putString("uid", uid);
        arg.putString("img", img);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arg);
        return fragment;
    }


    private void loadThumbNail(){
        if (!TextUtils.isEmpty(imageUrl)) {
            // The thread-pool executor lets the download run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }




    /**
     * Dialog for WXShare
     */
    private void showShareDialog() {
        // A new dialog is built on every share tap; the share methods dismiss whichever one is
        // showing.
        shareDialog = new Dialog(getActivity(), R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.layout_wx_share, null);
        shareDialog.setContentView(view);
        // setContentView has already run, so the setup methods can find the share buttons in the
        // dialog.
        setupShareToSession();
        setupShareToTimeLine();
        Window window = shareDialog.getWindow();
        // Bottom gravity with full width and wrapped height makes the dialog a strip along the
        // bottom of the screen.
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.popwindow_anim);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        shareDialog.show();
    }

    private void setupShareToSession() {

        shareDialog.findViewById(R.id.share_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToSession();
            }
        });
    }

    private void setupShareToTimeLine() {

        shareDialog.findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTimeline();
            }
        });
    }

    private void shareToSession() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = "看音响，听音响，上Sonora音响!";
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time makes each request's transaction string distinct.
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        //如果只是应用分享到聊天界面，这里设置为WXSceneSession 应用分享到朋友圈，设置为WXSceneTimeline
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        // The dialog closes as soon as the request is handed over, whatever the result.
        shareDialog.dismiss();
    }

    /**
     * Identical to shareToSession except for the scene.
     */
    private void shareToTimeline() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = "看音响，听音响，上Sonora音响!";
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        //如果只是应用分享到聊天界面，这里设置为WXSceneSession 应用分享到朋友圈，设置为WXSceneTimeline
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
        shareDialog.dismiss();
    }

    private static void showDialogMessage(Context context, String message) {
        showAlertDialog(context, message, null);
    }



    /**
     * A null dismissListener, as showDialogMessage passes, adds no listener; the null button
     * listener means the button only closes the dialog.
     */
    private static void showAlertDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null);
        if (dismissListener != null)
            alertDialog.setOnDismissListener(dismissListener);
        alertDialog.show();
    }
}
