/*
 * Robolectric test that takes one EmptyView through loading, empty, error and content, in that
 * order. After each state it checks which of the animation, picture and text are shown, and
 * whether the view passed to setHideViews is hidden or back.
 */
package com.example.a9hifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmptyViewTest extends AppTest {

    /**
     * Shared check for the empty and error states: the drawable's Robolectric shadow must report
     * the given resource id, and the animation must be gone and stopped.
     */
    private void assertShows(EmptyView view, int image, String text) {
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, view.image.getVisibility());
        assertEquals(image, shadowOf(view.image.getDrawable()).getCreatedFromResId());
        assertEquals(text, view.titleText.getText().toString());
        assertEquals(View.GONE, view.animationView.getVisibility());
        assertFalse(view.animationView.isAnimating());
    }

    @Test
    public void loadingEmptyErrorAndContentStates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyView view = new EmptyView(activity);
        View content = new View(activity);
        view.setHideViews(content);
        activity.setContentView(view);
        // Waits for the animation's composition to load, so showLoading has something to play and
        // isAnimating can be checked.
        await(() -> view.animationView.getComposition() != null);

        view.showLoading();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, view.animationView.getVisibility());
        assertTrue(view.animationView.isAnimating());
        assertEquals(View.GONE, view.image.getVisibility());
        assertEquals(View.GONE, view.titleText.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // false means nothing to show: the empty picture and text appear, and the content stays
        // hidden.
        view.showResult(false);
        assertShows(view, R.drawable.bg_img_searcha, "暂无内容");
        assertEquals(View.GONE, content.getVisibility());

        view.showError();
        assertShows(view, R.drawable.icon_empty_no_data, "加载失败，请稍后再试");

        // true hides the EmptyView itself and shows the content again.
        view.showResult(true);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
