/*
 * Tests the launcher and the user centre against the local server. launch checks that the
 * package's launch intent targets MainActivity and starts it; text and num read labels and
 * counters; shownTexts collects visible text for printing; opened clicks a view and describes the
 * activity it started, with its extras sorted by key. The tests cover the logged-out screen, a
 * logged-in member's counters and the target of every entry, and how results from the login and
 * list pages update the screen.
 */
package com.example.a9hifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.a9hifi.activity.member.MemberJLList;
import com.example.a9hifi.fragment.FourthFragment;
import com.example.a9hifi.model.BannerBean;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.JlPicBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.ImageText;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.core.UserManager;
import lib.app.common.cache.CacheStore;

/**
 * The launcher and the user centre. startsIntoTheUserCentre is also the README's start command: it
 * prints what the screen shows and, under native graphics, saves target/screenshots/user_centre.png.
 */
public class MainActivityTest extends AppTest {

    @Before
    public void clearCache() {
        // CacheStore is static and outlives each test, so a banner list left by an earlier test
        // would end startsIntoTheUserCentre's wait at once.
        CacheStore.cache.clear();
    }

    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starting from the manifest's launch intent shows that MainActivity is the launcher, not
        // only that it can be started.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup creates, starts, resumes and shows the activity, so its views are laid out and can
        // take clicks.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String num(Activity activity, int id) {
        // Reads the counter rather than the text, which also holds the label after a line break.
        return ((ImageText) activity.findViewById(id)).getNum();
    }

    private static void shownTexts(View view, List<String> texts) {
        // Hidden views and everything below them are skipped; isShown also checks the ancestors.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks, such as the one between an ImageText's count and its label, become
            // spaces so each text prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first, so texts come out in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void startsIntoTheUserCentre() throws Exception {
        MainActivity activity = launch();
        // The banner list lands in the cache once the server's answer has been handled, which
        // marks the page as loaded.
        await(() -> CacheStore.get("bannerList") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FourthFragment);
        assertEquals("(未登录)请点击登录", text(activity, R.id.user_name));
        List<BannerBean> banners = (List<BannerBean>) CacheStore.get("bannerList");
        // Two of the cached banners must have type 9.
        assertEquals(2, banners.stream().filter(b -> b.type == 9).count());

        List<String> texts = new ArrayList<>();
        shownTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + String.join(" | ", texts));
        // The screen is drawn to a bitmap and saved only under native graphics; in other modes
        // only the texts are printed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the directory the tests run in.
            File out = new File("target/screenshots/user_centre.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        }

        // While logged out, the picture counter opens the login page instead of a list.
        activity.findViewById(R.id.pic_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper lets work posted by the click finish before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // null means the click started no activity, as the ggimg1 check expects.
        if (intent == null) return null;
        StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName());
        if (intent.getExtras() != null) {
            // Sorting the extras by key fixes their order in the description, for example bg,
            // token, uid, url.
            for (String key : new TreeSet<>(intent.getExtras().keySet())) s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return s.toString();
    }

    @Test
    public void loggedInItShowsTheCountsAndOpensEachEntry() {
        User me = server.state.users.get(1);
        // Giving the server's second user a token lets the saved copy count as logged in.
        me.token = "token2";
        // The Gson round trip saves a separate copy, so UserManager does not hold the server's own
        // object.
        UserManager.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(me), User.class));
        MainActivity activity = launch();
        // The picture counter turning to 1 marks the member's data as loaded.
        await(() -> "1".equals(num(activity, R.id.pic_view)));
        assertEquals("老王", text(activity, R.id.user_name));
        // One joined string checks six counters at once; the fabu_view counter reads 1/20.
        assertEquals("0 1 1 0 1/20 0", String.join(" ", num(activity, R.id.video_view), num(activity, R.id.pingxi_view),
                num(activity, R.id.xiajia_view), num(activity, R.id.wenda_view), num(activity, R.id.fabu_view), num(activity, R.id.jl_sc_view)));
        assertEquals("老王音响店", text(activity, R.id.shop_name));
        assertTrue(activity.findViewById(R.id.shop1).isShown());
        // The product image loads asynchronously and must be in place before its click is checked
        // below.
        await(() -> ((ImageView) activity.findViewById(R.id.pro_img)).getDrawable() != null);

        // Templates for expected descriptions: list pages fill in tid and title, web pages fill in
        // bg and the page path with its query.
        String list = " tid=%d title=%s token=token2 uid=2";
        String web = ".activity.TestWebViewActivity bg=%d token=token2 uid=2 url=" + server.base + "/web/%s";
        assertEquals(".activity.GoldActivity", opened(activity, R.id.gold_btn));
        // Four favourite entries open the same page and differ only by type 1 to 4.
        assertEquals(".activity.member.CollectActivity type=1", opened(activity, R.id.jl_sc_view));
        assertEquals(".activity.member.CollectActivity type=2", opened(activity, R.id.pro_sc_view));
        assertEquals(".activity.member.CollectActivity type=3", opened(activity, R.id.yixiang_view));
        assertEquals(".activity.member.CollectActivity type=4", opened(activity, R.id.visti_view));
        assertEquals(".activity.member.MemberJLList" + String.format(list, 1, "图片"), opened(activity, R.id.pic_view));
        assertEquals(".activity.member.MemberJLList" + String.format(list, 2, "视频"), opened(activity, R.id.video_view));
        assertEquals(".activity.member.MemberJLList" + String.format(list, 3, "评析"), opened(activity, R.id.pingxi_view));
        assertEquals(".activity.member.MemberJLList" + String.format(list, 4, "问答"), opened(activity, R.id.wenda_view));
        // Listed and delisted products open the same page, with tid 1 and 0.
        assertEquals(".activity.member.MemberProList" + String.format(list, 1, "已上架的商品"), opened(activity, R.id.fabu_view));
        assertEquals(".activity.member.MemberProList" + String.format(list, 0, "已下架的商品"), opened(activity, R.id.xiajia_view));
        assertEquals(".activity.member.MemberSettingActivity", opened(activity, R.id.member_settting));
        assertNull("a shop's own ad slot opens nothing", opened(activity, R.id.ggimg1));
        // This ad's URL has no uid, while the vip, top and product pages carry uid=2.
        assertEquals(String.format(web, 3, "ad3.html?t=3"), opened(activity, R.id.ggimg3));
        assertEquals(String.format(web, 2, "vip.html?t=2&uid=2"), opened(activity, R.id.vip_ad));
        assertEquals(String.format(web, 2, "top.html?t=2&uid=2"), opened(activity, R.id.top_ad));
        assertEquals(String.format(web, 2, "pro.html?t=1&uid=2"), opened(activity, R.id.pro_img));

        // While logged in, tapping the user view opens a viewer for the avatar instead of the
        // login page.
        activity.findViewById(R.id.user_img_text).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        // The viewer opens at position 0 of a list whose first image is the member's avatar.
        assertEquals(0, photos.getIntExtra("position", -1));
        assertEquals(server.base + "/pic/avatar2.png", ((List<JlPicBean>) photos.getSerializableExtra("urls")).get(0).img);
        activity.findViewById(R.id.tip1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping tip1 adds a fragment tagged tip.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tip"));
    }

    @Test
    public void aLoginResultBindsTheMemberAndAListResultItsCount() {
        MainActivity activity = launch();
        activity.findViewById(R.id.user_img_text).performClick();
        // Reusing the started intent lets receiveResult match the result to the request that
        // produced it.
        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("阿声");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("sound1");
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
        // Robolectric does not pass results between activities on its own, so the login page's
        // result is handed to the main page directly.
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("阿声", text(activity, R.id.user_name));
        // A count of 1 means this user has one picture post on the server before the list is
        // opened.
        assertEquals("1", num(activity, R.id.pic_view));

        JlListBean post = new JlListBean();
        post.jid = 9;
        post.uid = 1;
        post.jtype = 1;
        // A new picture post for uid 1 raises that user's count to 2 once the list page reloads
        // from the server.
        server.state.posts.add(post);
        activity.findViewById(R.id.pic_view).performClick();
        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        MemberJLList page = Robolectric.buildActivity(MemberJLList.class, listIntent).setup().get();
        // The list page sets its result only after loading from the server, so the test waits for
        // it.
        await(() -> shadowOf(page).getResultIntent() != null);
        shadowOf(activity).receiveResult(listIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The returned result updates the counter without the main page reloading.
        assertEquals("2", num(activity, R.id.pic_view));
    }
}
