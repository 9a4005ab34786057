/*
 * Exercises the list screen that holds one JllistFragment per tab. It is opened with a type extra
 * that picks the starting tab and loads posts kept in the test server state. Helpers open the
 * screen, wait for a tab's fragment to hold a given number of posts, let pending layout run before
 * fetching a view holder, and describe the next started activity as its class name plus its url
 * and keyword extras. The tests check which activity a tapped row or banner page launches, that a
 * post opened for a result shows its new hit count on return, and that a refresh reloads only the
 * visible tab.
 */
package com.example.a9hifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.MainActivity;
import com.example.a9hifi.PhotoDetailActivity;
import com.example.a9hifi.common.JLAdvert;
import com.example.a9hifi.common.JLPingxi;
import com.example.a9hifi.fragment.JllistFragment;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.JlPicBean;
import com.example.a9hifi.view.CustomRefreshHeader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import lib.app.common.cache.CacheStore;
import lib.shared.app.manager.HitRecorder;

public class JLListActivityTest extends AppTest {

    /**
     * The banner cache and the hit recorder are static and would otherwise carry over between
     * tests. Clearing both keeps banner contents and hit counts independent of test order.
     */
    @Before
    public void clearRecords() {
        CacheStore.cache.clear();
        HitRecorder.instance = null;
    }

    private ActivityController<JLListActivity> open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JLListActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(JLListActivity.class, intent).setup();
    }

    /**
     * tab is the fragment index, not the type extra. Type 3 lands on tab 2 and type 1 on tab 1 in
     * the tests below.
     */
    private static JllistFragment loaded(JLListActivity activity, int tab, int count) {
        JllistFragment fragment = activity.fragments.get(tab);
        await(() -> fragment.posts.size() == count);
        return fragment;
    }

    /** The row as the screen lays it out. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Idling the main looper for 100 ms first lets queued layout and adapter work run.
        // Otherwise the holder for a position can still be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String started(JLListActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A missing extra is appended as the text null. So an expected string ends in null when
        // there is no keyword, and has null before the keyword when there is no url.
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("url") + intent.getStringExtra("keyword");
    }

    @Test
    public void reviewsOpenOnTheirTabWithTheirPostsAndTheBannerLinksOut() {
        // The main screen is opened first only to get bannerList into the shared cache, which the
        // wait confirms before the list screen is opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> CacheStore.get("bannerList") != null);
        JLListActivity activity = open(3).get();

        // Type 3 selects index 2 in both the pager and the tab strip, and sets level 3 on the
        // title and background drawables.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
        assertEquals(3, activity.titleImage.getDrawable().getLevel());
        assertEquals(3, activity.bgImage.getDrawable().getLevel());
        JLPingxi review = (JLPingxi) row(loaded(activity, 2, 1).listView, 0);
        assertEquals("解码器评测", review.titleText.getText().toString());
        assertEquals("75", review.hitsText.getText().toString());
        assertEquals(3, review.typeImage.getDrawable().getLevel());
        review.itemView.performClick();
        assertEquals(".activity.TestWebViewActivity http://api.audio-portal.example/pingxi_detail.aspx?id=3null", started(activity));

        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The holder is looked up
        // by the banner's current item, so the tap lands on the page being shown.
        RecyclerView pages = (RecyclerView) activity.banner.getViewPager2().getChildAt(0);
        row(pages, activity.banner.getCurrentItem()).itemView.performClick();
        assertEquals(".activity.TestWebViewActivity " + server.base + "/web/b1.htmlnull", started(activity));
        // The next banner page links to a search rather than a web page, so it opens the result
        // screen with only a keyword and a null url.
        activity.banner.setCurrentItem(activity.banner.getCurrentItem() + 1, false);
        row(pages, activity.banner.getCurrentItem()).itemView.performClick();
        assertEquals(".activity.SearchResultActivity null功放", started(activity));
    }

    /**
     * The h800dp qualifier sets the screen height used when the rows below are laid out.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void aRowOpensItsPostAndShowsTheNewHitCountWhenTheListReturns() {
        ActivityController<JLListActivity> list = open(1);
        JllistFragment pictures = loaded(list.get(), 1, 3);
        // Row 0 of the pictures tab is an advert that opens its web page. The post row after it
        // instead opens the photo detail screen for a result, carrying the post and type 1.
        JLAdvert advert = (JLAdvert) row(pictures.listView, 0);
        assertEquals("新品唱机限时优惠", advert.titleText.getText().toString());
        advert.itemView.performClick();
        assertEquals(".activity.TestWebViewActivity " + server.base + "/web/ad6.htmlnull", started(list.get()));

        JLPingxi post = (JLPingxi) row(pictures.listView, 1);
        post.itemView.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list.get()).getNextStartedActivityForResult();
        assertEquals(PhotoDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(5, ((JlListBean) detail.intent.getSerializableExtra("data")).jid);
        assertEquals(1, detail.intent.getIntExtra("type", 0));

        // Pausing the list, building the detail screen from the same intent, and then resuming
        // mimics leaving and coming back. The same holder must then show 34 hits.
        list.pause();
        Robolectric.buildActivity(PhotoDetailActivity.class, detail.intent).setup();
        list.resume();
        assertEquals("34", post.hitsText.getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void postsWithoutPicturesAreListed() {
        // Two extra picture-tab posts are added. The first has no picture list at all; the second
        // has an empty list and a web address. Five posts then load, three from the fixture plus
        // these two. The one with a web address is laid out as an advert at row 0, and the other
        // as a normal post at row 1.
        for (int i = 0; i < 2; i++) {
            JlListBean post = new JlListBean();
            post.jid = 20 + i;
            post.jtype = 1;
            post.jtitle = "无图" + i;
            if (i == 1) {
                post.jwebdata = server.base + "/web/ad7.html";
                post.jpic = new ArrayList<>();
            }
            server.state.posts.add(post);
        }
        JllistFragment pictures = loaded(open(1).get(), 1, 5);
        assertEquals("无图1", ((JLAdvert) row(pictures.listView, 0)).titleText.getText().toString());
        assertEquals("无图0", ((JLPingxi) row(pictures.listView, 1)).titleText.getText().toString());
    }

    @Test
    public void refreshReloadsOnlyTheSelectedTab() {
        JLListActivity activity = open(3).get();
        JllistFragment reviews = loaded(activity, 2, 1);
        JllistFragment pictures = loaded(activity, 1, 3);
        // One post of type 1 and one of type 3 are added after both tabs have loaded, so a reload
        // of either tab would show up as a higher count.
        for (int type : new int[]{1, 3}) {
            JlListBean post = new JlListBean();
            post.jid = 10 + type;
            post.jtype = type;
            post.jpic = new ArrayList<>();
            post.jpic.add(new JlPicBean());
            server.state.posts.add(post);
        }

        CustomRefreshHeader header = (CustomRefreshHeader) activity.refreshLayout.getRefreshHeader();
        // The refresh animation must exist before autoRefresh, because the assertions below
        // compare the header image against it.
        await(() -> header.refreshAnimation != null);
        activity.refreshLayout.autoRefresh();
        // Two seconds of main-looper time let the refresh run. Only the selected reviews tab grows
        // to two posts; the pictures tab stays at three even though the server now holds four for
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> reviews.posts.size() == 2);
        assertEquals(3, pictures.posts.size());
        // the header showed the refreshing frames, and stopped them when the refresh finished
        assertSame(header.refreshAnimation, header.headerImage.getDrawable());
        assertFalse(header.refreshAnimation.isRunning());
    }
}
