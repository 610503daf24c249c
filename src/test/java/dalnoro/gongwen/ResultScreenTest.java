/*
 * Robolectric tests of ResultActivity, reached the way a user reaches it: either by a quick-key
 * button on SearchActivity, or by writing the two search settings and submitting a query in the e2
 * SearchView. In both cases the intent that SearchActivity records is then built into
 * ResultActivity. rows reads the list back by binding every adapter position into a fresh holder
 * and joining the texts of its views with '|', so assertions compare plain strings. The tests
 * cover keyword matching, tab filtering, the fallback row with its snackbar and web search, the
 * favourite item backed by FavoriteKeyStore, screenshots and up.
 */
package dalnoro.gongwen;

import static dalnoro.gongwen.Screens.choose;
import static dalnoro.gongwen.Screens.clickAndGetStarted;
import static dalnoro.gongwen.Screens.idle;
import static dalnoro.gongwen.Screens.menu;
import static dalnoro.gongwen.Screens.snackbarText;
import static dalnoro.gongwen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * The controller is kept beside the activity so a test can pause and resume the search screen,
     * which makes it read its quick keys again.
     */
    private ActivityController<SearchActivity> searchController;
    private SearchActivity search;

    @Before
    public void startApp() {
        searchController = Screens.launch();
        search = searchController.get();
    }

    /** Submits a query on the search tab, with the settings set to the type and matching mode. */
    private ResultActivity result(String query, int type, boolean completeMatch) {
        // The list preference holds its value as a string, hence String.valueOf. commit writes
        // before returning, so the submit that follows reads the new settings.
        PreferenceManager.getDefaultSharedPreferences(search).edit()
                .putBoolean("completeMatch_switch", completeMatch)
                .putString("defaultSearchContent_list", String.valueOf(type)).commit();
        ((SearchView) search.findViewById(R.id.e2)).setQuery(query, true);
        // setQuery with true submits, and SearchActivity records a start of ResultActivity, which
        // Screens.start then builds.
        return Screens.start(ResultActivity.class, shadowOf(search).getNextStartedActivity()).get();
    }

    /** The text of each row of the list, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(ResultActivity activity) {
        // Every position is bound into its own view-type-0 holder, so rows past the visible area
        // are read too and nothing depends on layout.
        RecyclerView list = activity.findViewById(R.id.db);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            StringBuilder text = new StringBuilder();
            // Ids that a row layout lacks are skipped; a row with one of these views yields
            // "text|", and a row with two yields "first|second|".
            for (int id : new int[]{R.id.el, R.id.em, R.id.en, R.id.eo, R.id.ep}) {
                TextView view = holder.itemView.findViewById(id);
                if (view != null) {
                    text.append(view.getText()).append('|');
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Substring match over all rows, for rows that carry more text than the part asserted.
     */
    private static boolean anyRowHas(List<String> rows, String text) {
        for (String row : rows) {
            if (row.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positions count from 0; the tests use positions 0 to 2.
     */
    private static int selectedTab(ResultActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.d8)).getSelectedTabPosition();
    }

    private static void selectTab(ResultActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.d8)).getTabAt(index).select();
        // Drains the looper so whatever the tab change posts, such as a snackbar, has run before
        // the list is read.
        idle();
    }

    @Test
    public void quickKeyShowsItsTabFirstAndATabSwitchFiltersThatTab() {
        // button5 opens on tab 1 and no snackbar shows; tab 2 then holds only the single fallback
        // row with the c7 snackbar, and tab 0 lists its own rows.
        Intent intent = clickAndGetStarted(search, R.id.button5);
        ResultActivity activity = Screens.start(ResultActivity.class, intent).get();
        assertEquals(1, selectedTab(activity));
        List<String> rows = rows(activity);
        assertTrue(anyRowHas(rows, "▪ 勇于担当、敢于作为|"));
        assertTrue(anyRowHas(rows, "▪ 以钉钉子精神抓落实|"));
        assertNull(snackbarText(activity));

        selectTab(activity, 2);
        assertEquals(1, rows(activity).size());
        assertEquals(activity.getString(R.string.c7), snackbarText(activity));
        selectTab(activity, 0);
        assertTrue(anyRowHas(rows(activity), "忠诚干净担当"));
    }

    @Test
    public void everyKeywordMustMatch() {
        // With two keywords a row must hold both: the rows with only one of them must be absent.
        List<String> rows = rows(result("担当 落实", 1, false));
        assertTrue(anyRowHas(rows, "以钉钉子精神抓落实"));
        assertTrue(anyRowHas(rows, "严作风、强担当、促落实"));
        assertFalse(anyRowHas(rows, "勇于担当、敢于作为"));
        assertFalse(anyRowHas(rows, "狠抓工作落实"));
    }

    @Test
    public void groupsMatchOnItemTagsAloneAndKeepOnlyTheirMatchingItems() {
        // Type 0 groups match on their tags alone, and only the items of a group that match are
        // listed, so an item of the same group without a match stays out.
        List<String> rows = rows(result("度 排比", 0, false));
        assertTrue(rows.contains("2018-01-12|提升站位的高度、拓展工作的广度、加大推进的力度，推动全县经济发展迈上新台阶。\n|"));
        assertFalse(anyRowHas(rows, "项目化推进"));

        // A word found in an item's text but in no tag matches nothing, giving the single fallback
        // row and c7.
        ResultActivity textOnly = result("站位", 0, false);
        assertEquals(1, rows(textOnly).size());
        assertEquals(search.getString(R.string.c7), snackbarText(textOnly));
    }

    @Test
    public void completeModeNeedsAnEqualTagAndPartialModeATagInsideTheKeyword() {
        // In partial mode a tag lying inside the keyword matches, so '力度' finds items tagged '力'
        // as well as '力度'.
        List<String> partial = rows(result("力度", 0, false));
        assertTrue(anyRowHas(partial, "凝聚力、执行力和战斗力"));
        assertTrue(anyRowHas(partial, "加大推进的力度"));

        // In complete mode the tag must equal the keyword: '力度' finds nothing and shows c8, while
        // '力' finds its items but not the one that only fits '力度'.
        ResultActivity complete = result("力度", 0, true);
        assertEquals(1, rows(complete).size());
        assertEquals(search.getString(R.string.c8), snackbarText(complete));

        List<String> exact = rows(result("力", 0, true));
        assertTrue(anyRowHas(exact, "凝聚力、执行力和战斗力"));
        assertFalse(anyRowHas(exact, "加大推进的力度"));
    }

    @Test
    public void phrasesAlsoMatchTheirTextAndSourcedSentencesTheirSource() {
        // Type 1 also searches the phrase text, and '站位' must give exactly this one row.
        assertEquals(List.of("▪ 提高政治站位|"), rows(result("站位", 1, false)));

        // Type 2 also searches the source, so each of the five rows must name a source ending in
        // '致辞》'.
        List<String> rows = rows(result("致辞", 2, false));
        assertEquals(5, rows.size());
        for (String row : rows) {
            assertTrue(row, row.contains("致辞》"));
        }
    }

    @Test
    public void noMatchShowsOneFallbackEntryAndOffersAWebSearch() {
        // No match still lists one fallback row and shows c7, whose action leads to the web
        // search.
        ResultActivity activity = result("无此内容", 1, false);
        assertEquals(1, rows(activity).size());
        assertEquals(activity.getString(R.string.c7), snackbarText(activity));

        Screens.clickSnackbarAction(activity);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The address is the search page with the query percent-encoded as its wd parameter.
        assertEquals("https://www.baidu.com/s?wd=%E6%97%A0%E6%AD%A4%E5%86%85%E5%AE%B9", web.getStringExtra("url"));
    }

    @Test
    public void scrollingStoppedAtTheEndOfRealResultsOffersAWebSearch() {
        ResultActivity activity = result("批复", 2, false);
        RecyclerView list = activity.findViewById(R.id.db);
        // A drag that comes to rest before the finger lifts, so that no fling follows.
        long time = SystemClock.uptimeMillis();
        // The finger moves from y 250 to y 50 in 100 ms, then holds still for 900 ms before
        // lifting, so the tracked speed is zero and the scroll stops without a fling; the screen
        // must answer with the bt snackbar.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals(activity.getString(R.string.bt), snackbarText(activity));

        Screens.clickSnackbarAction(activity);
        // The same search address as the no-match case, carrying this query.
        assertEquals("https://www.baidu.com/s?wd=%E6%89%B9%E5%A4%8D",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void favoriteSavesTheQueryAsAQuickKeyOfTheTabAndTogglesBack() {
        ResultActivity activity = result("担当 落实", 1, false);
        // The favourite item starts with the cg title, since the query isn't saved.
        MenuItem favorite = menu(activity).findItem(R.id.f3);
        assertEquals(activity.getString(R.string.cg), favorite.getTitle());

        // The first choice saves: the title turns to cf, c6 shows, and the store holds one key for
        // this query and type 1.
        choose(activity, R.id.f3);
        assertEquals(activity.getString(R.string.cf), favorite.getTitle());
        assertEquals(activity.getString(R.string.c6), snackbarText(activity));
        assertEquals(1, FavoriteKeyStore.queryKey("担当 落实", 1).getCount());

        // The second choice removes it again, with c2 and the cg title.
        choose(activity, R.id.f3);
        assertEquals(activity.getString(R.string.c2), toast());
        assertEquals(activity.getString(R.string.cg), favorite.getTitle());
        assertEquals(0, FavoriteKeyStore.queryKey("担当 落实", 1).getCount());
        // The snackbar's undo now finds nothing to remove.
        Screens.clickSnackbarAction(activity);
        assertEquals(activity.getString(R.string.c_), toast());

        // Saved again under type 1 only, so the title follows the selected tab: cg on tab 0 and cf
        // on tab 1.
        choose(activity, R.id.f3);
        selectTab(activity, 0);
        assertEquals(activity.getString(R.string.cg), favorite.getTitle());
        selectTab(activity, 1);
        assertEquals(activity.getString(R.string.cf), favorite.getTitle());
    }

    @Test
    public void undoRemovesTheSavedKeyAgain() {
        // Undo right after saving shows c9 and leaves no key in the store.
        ResultActivity activity = result("担当 落实", 1, false);
        choose(activity, R.id.f3);
        Screens.clickSnackbarAction(activity);
        assertEquals(activity.getString(R.string.c9), toast());
        assertEquals(0, FavoriteKeyStore.queryKey("担当 落实", 1).getCount());
    }

    @Test
    public void favoriteIsRefusedWithoutRealResults() {
        // The fallback row isn't a real result, so saving is refused with c4 and nothing is
        // stored.
        ResultActivity activity = result("无此内容", 1, false);
        choose(activity, R.id.f3);
        assertEquals(activity.getString(R.string.c4), toast());
        assertEquals(0, FavoriteKeyStore.queryKey("无此内容", 1).getCount());
    }

    @Test
    public void aFifthKeyOfATypeDropsTheOldestUnstuckOne() {
        // Sticks the button5 key first. The type-1 keys then read, in order, '担当', '创新', '实干',
        // '词组'; saving a fifth drops '创新', the oldest that isn't stuck, and the rest move up with
        // the new key last.
        search.findViewById(R.id.button5).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ew));

        // Paused around the save so that resume makes the search screen read its keys again.
        searchController.pause();
        choose(result("创新 发展", 1, false), R.id.f3);
        searchController.resume();
        idle();
        String[] keys = {"担当", "实干", "词组", "创新 发展"};
        int[] ids = {R.id.button5, R.id.button6, R.id.button7, R.id.button8};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], ((Button) search.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAScreenshotOfTheResults() throws Exception {
        ResultActivity activity = result("担当", 1, false);
        PrintStream out = System.out;
        // System.out is swapped for a fresh stream; afterwards a print and checkError show whether
        // the share code closed standard output.
        PrintStream fresh = new PrintStream(new ByteArrayOutputStream());
        System.setOut(fresh);
        try {
            Screens.checkScreenshotShare(activity, R.id.f2);
            fresh.print('x');
            assertFalse("standard output was closed", fresh.checkError());
        } finally {
            System.setOut(out);
        }

        // A window smaller than the display, as in split-screen, is still captured.
        Display display = ShadowDisplay.getDefaultDisplay();
        // The display is made 200 pixels taller, so the window no longer fills it; a chooser must
        // still start.
        shadowOf(display).setHeight(display.getHeight() + 200);
        choose(activity, R.id.f2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void upFinishesTheScreen() {
        ResultActivity activity = result("担当", 1, false);
        // Delivers the home item as the toolbar's up button would.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
