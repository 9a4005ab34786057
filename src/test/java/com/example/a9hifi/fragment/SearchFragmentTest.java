/*
 * Drives the search screen: server labels in a grid, a suggestion table while typing, and a
 * history of searched keywords stored in the app database under type 1. Each test starts with the
 * database singleton and the fragment's last input time cleared. Every way of searching starts
 * SearchResultActivity with a keyword extra. history() reads the stored titles back in dao order,
 * which the tests expect to be newest first.
 */
package com.example.a9hifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.R;
import com.example.a9hifi.activity.SearchActivity;
import com.example.a9hifi.activity.SearchResultActivity;
import com.example.a9hifi.db.AppDataBase;
import com.example.a9hifi.model.SearchBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SearchFragmentTest extends AppTest {

    @Before
    public void freshDatabase() {
        // Both fields are static. Nulling the instance makes getInstance build a new one, and
        // zeroing lastInputTime resets the typing timer for the next test.
        AppDataBase.instance = null;
        SearchFragment.lastInputTime = 0;
    }

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private List<String> history() {
        List<String> titles = new ArrayList<>();
        for (SearchBean bean : AppDataBase.getInstance().searchDao().getByType(1)) titles.add(bean.stitle);
        return titles;
    }

    private String openedKeyword(SearchActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("keyword");
    }

    @Test
    public void theLabelsComeFromTheServerAndOpenASearch() {
        SearchActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridView1);
        await(() -> grid.getAdapter() != null);

        // Three labels load. Tapping the one at index 1 opens a search and records that label as
        // the only history entry.
        assertEquals(3, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("胆机", ((TextView) second).getText().toString());
        grid.performItemClick(second, 1, 1);
        assertEquals("胆机", openedKeyword(activity));
        assertEquals(List.of("胆机"), history());
    }

    @Test
    public void typingShowsTheSuggestionTable() {
        SearchActivity activity = open();
        // Moving the clock one second past the zeroed last input time means the typed change is
        // not held back as a quick one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((EditText) activity.findViewById(R.id.search_text)).setText("胆");
        RecyclerView table = activity.findViewById(R.id.search_list);
        await(() -> table.getAdapter() != null);

        // Typing hides the history panel and shows the suggestion panel with two matches; tapping
        // the second opens a search for its full title.
        assertEquals(View.GONE, activity.findViewById(R.id.search_ly1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_ly2).getVisibility());
        assertEquals(2, table.getAdapter().getItemCount());
        table.measure(0, 0);
        table.layout(0, 0, 480, 800);
        table.getChildAt(1).performClick();
        assertEquals("胆机与书架箱的搭配", openedKeyword(activity));
    }

    @Test
    public void theLastOfQuickChangesIsTakenOnceTheTypingPauses() {
        SearchActivity activity = open();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EditText input = activity.findViewById(R.id.search_text);
        input.setText("胆");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_ly2).getVisibility());
        // Clearing the text right after typing makes two quick changes. After 300 ms of
        // main-looper time the screen settles on the last, empty text, which shows the history
        // panel again.
        input.setText("");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_ly1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_ly2).getVisibility());
    }

    @Test
    public void aSearchKeepsItsKeywordOnceAtTheTopOfTheHistory() {
        // The two keywords are inserted oldest first, so the chip at index 1 holds the older
        // keyword, which is the one tapped below.
        for (String title : new String[]{"胆机", "功放"}) {
            SearchBean bean = new SearchBean();
            bean.stitle = title;
            bean.type = 1;
            AppDataBase.getInstance().searchDao().insert(bean);
        }
        SearchActivity activity = open();
        RecyclerView chips = activity.findViewById(R.id.search_recycler);
        assertEquals(2, chips.getAdapter().getItemCount());
        chips.measure(0, 0);
        chips.layout(0, 0, 480, 800);

        // Tapping a chip moves its keyword to the top of the history rather than adding a second
        // copy.
        chips.getChildAt(1).performClick();
        assertEquals("胆机", openedKeyword(activity));
        assertEquals(List.of("胆机", "功放"), history());

        ((EditText) activity.findViewById(R.id.search_text)).setText("功放");
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals("功放", openedKeyword(activity));
        assertEquals(List.of("功放", "胆机"), history());
        ((EditText) activity.findViewById(R.id.search_text)).setText("功放");
        // Searching the same keyword again leaves both the history and the chip count unchanged,
        // so each keyword appears only once.
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(List.of("功放", "胆机"), history());
        assertEquals(2, chips.getAdapter().getItemCount());
    }
}
