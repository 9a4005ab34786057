/*
 * Robolectric tests that drive the web page fragment through TestWebViewActivity and the
 * JavaScript bridge it registers as androidObject, calling the bridge the way the page would. The
 * picture call must start the photo viewer at the tapped picture. send must place an order with
 * the test server and pass it to PayTask, whose static status decides between a failure dialog and
 * a RESULT_OK return with pay set. A share that is abandoned by destroying the page must show no
 * dialog.
 */
package com.example.a9hifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.a9hifi.AppTest;
import com.example.a9hifi.R;
import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.activity.TestWebViewActivity;
import com.example.a9hifi.model.JlPicBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class WebViewFragmentTest extends AppTest {
    private static final String ORDER_URL = "http://pay.service.example/pay/order.ashx?";

    /**
     * setup() runs create, start, resume and visible, so the fragment is attached and its page
     * load requested before any test reads the WebView; uid "1" is the value the order test
     * expects in the query.
     */
    private TestWebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestWebViewActivity.class)
                .putExtra("url", server.base + "/web/pro.html")
                .putExtra("title", "商品")
                .putExtra("uid", "1");
        return Robolectric.buildActivity(TestWebViewActivity.class, intent).setup().get();
    }

    /** The object the page calls as androidObject. */
    private WebViewFragment.JsBridge bridge(Activity activity) {
        WebView webView = activity.findViewById(R.id.mezt_webview);
        // Robolectric's WebView shadow keeps every addJavascriptInterface object by name, so this
        // returns exactly what the fragment exposed to the page; the cast fails if it registered
        // another type.
        return (WebViewFragment.JsBridge) shadowOf(webView).getJavascriptInterface("androidObject");
    }

    @Test
    public void theImgBridgeOpensTheViewerAtTheTappedPicture() {
        TestWebViewActivity activity = open();
        assertEquals("商品", ((TextView) activity.findViewById(R.id.mezt_title)).getText().toString());
        assertEquals(server.base + "/web/pro.html",
                shadowOf((WebView) activity.findViewById(R.id.mezt_webview)).getLastLoadedUrl());

        // The list starts with a comma, yet the viewer gets only two pictures, so the empty first
        // entry is dropped; position must then point at b.png, the tapped one.
        bridge(activity).img("http://img.example/b.png", ",http://img.example/a.png,http://img.example/b.png");

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        List<JlPicBean> urls = (List<JlPicBean>) viewer.getSerializableExtra("urls");
        assertEquals(2, urls.size());
        assertEquals("http://img.example/b.png", urls.get(viewer.getIntExtra("position", -1)).img);
    }

    @Test
    public void aPageLeftBeforeItsPictureIsFetchedShowsNoShareDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestWebViewActivity.class)
                .putExtra("url", server.base + "/web/pro.html").putExtra("img", server.base + "/pic/pro.png");
        ActivityController<TestWebViewActivity> page = Robolectric.buildActivity(TestWebViewActivity.class, intent).setup();
        // AsyncTasks the share click starts now do their background work at once on the calling
        // thread, while their completion is still queued on the paused main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page.get().findViewById(R.id.share).performClick();
        // The page is torn down before the looper runs, so the queued completion reaches a
        // destroyed page; idling then runs it, and no dialog may appear.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void sendFetchesTheOrderAndAnUnpaidAnswerEndsInFailure() {
        TestWebViewActivity activity = open();
        bridge(activity).send(ORDER_URL, "1", "pro");
        // The order request and the payment finish asynchronously, so the dialog appears later;
        // await polls until it does.
        await(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(1, server.state.orders.size());
        assertTrue(server.state.orders.get(0).contains("&uid=1&type=pro&subject=二手胆机"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The PayTask stub answers "6001" unless set otherwise, so the order ends in the failure
        // message and the page stays open.
        assertEquals("支付失败", message.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidVipOrderReturnsPayToTheCaller() {
        TestWebViewActivity activity = open();
        PayTask.setResultStatus("9000");
        // The status is static and shared by every later test in the run, so finally restores
        // "6001" even when await fails.
        try {
            bridge(activity).send(ORDER_URL, "0", "vip");
            await(activity::isFinishing);
        } finally {
            PayTask.setResultStatus("6001");
        }
        // A paid vip order shows a toast, then finishes with RESULT_OK and pay=true for whoever
        // started the page.
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("pay", false));
    }
}
