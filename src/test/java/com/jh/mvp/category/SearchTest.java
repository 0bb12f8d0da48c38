/*
 * Drives the store's search screen against the test server in a Robolectric runtime. Every test
 * reaches it through openSearch, which starts the main screen, taps the search button and opens
 * the started intent once the hot keywords are shown. After that, search types into the box and
 * presses its button. Results are read back either as shown texts or as a row count that leaves
 * out list headers and footers.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search from the story store: hot keywords, results, no result, the refused empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * The intent is checked before it is opened, so a tap that started some other screen fails
     * here and not in a later wait.
     */
    private static Activity openSearch() {
        BBStoryMainActivity main = Screen.startMain();
        main.findViewById(R.id.story_store_search).performClick();
        Intent intent = Screen.next(main);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = Screen.open(intent);
        // The server's hot keywords.
        Screen.waitForText(search, "dragon");
        return search;
    }

    /**
     * Takes the first EditText and the first Button of the box's tree, depth first. The text is
     * set before the click so that the button reads the new keyword.
     */
    private static void search(Activity search, String text) {
        View box = search.findViewById(R.id.search2);
        find(box, EditText.class).setText(text);
        find(box, Button.class).performClick();
    }

    @Test
    public void findsAStoryByAWordOfItsTitle() {
        final Activity search = openSearch();
        search(search, "rabbit");
        Screen.waitForText(search, "The Moon Rabbit");
        List<String> shown = Screen.texts(search.findViewById(R.id.list_search_result2));
        assertTrue(shown.contains("Audio stories/Bedtime"));
        assertFalse(shown.contains("Little Dragon Goes to Sleep"));
        assertEquals(View.GONE, search.findViewById(R.id.hot_key2).getVisibility());
    }

    @Test
    public void aWordThatNoStoryHasSaysSoUntilASearchFindsStories() {
        Activity search = openSearch();
        search(search, "zebra");
        Screen.waitForText(search, "没有找到相关故事");

        search(search, "rabbit");
        Screen.waitForText(search, "The Moon Rabbit");
        // The check comes after the second search has shown results, so the first search's message
        // must not stay visible beside them.
        assertFalse(Screen.shows(search, "没有找到相关故事"));
    }

    @Test
    public void aSearchTypedBeforeTheLastOneIsAnsweredShowsItsOwnResults() {
        // Both searches are sent before either is waited on. The wait passes only once the rabbit
        // results are shown.
        Activity search = openSearch();
        search(search, "zebra");
        search(search, "rabbit");
        Screen.waitForText(search, "The Moon Rabbit");
    }

    @Test
    public void emptyKeywordIsRefused() {
        Activity search = openSearch();
        // Spaces alone count as an empty keyword: the empty-key toast appears, the keyword panel
        // stays visible and no result rows are added.
        search(search, "   ");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_key),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.hot_key2).getVisibility());
        assertEquals(0, results(search));
    }

    @Test
    public void hotKeywordSearchesItAndClearingTheBoxReturnsToTheKeywords() {
        Activity search = openSearch();
        // Screen.tap climbs from the keyword's text to the nearest clickable view or list row, so
        // the cell's layout does not matter.
        Screen.tap(search, "duck");
        Screen.waitForText(search, "Counting Ducks");
        assertEquals("duck", find(search.findViewById(R.id.search2), EditText.class).getText().toString());
        assertTrue(Screen.shows(search, "Counting Ducks, part two"));

        // The clear button of the box drops the results and shows the hot keywords again.
        find(search.findViewById(R.id.search2), ImageView.class).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.hot_key2).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.list_search_result2).getVisibility());
        assertEquals(0, results(search));
    }

    /**
     * With, say, 3 adapter items of which one is a header and one a footer, this gives 1.
     */
    private static int results(Activity search) {
        ListView list = ((RefreshableListView) search.findViewById(R.id.list_search_result2)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Returns the view itself if it has the type, otherwise the first match among its children in
     * order, otherwise null. Unlike Screen.find, it ignores visibility.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
