/*
 * Robolectric tests of SearchActivity itself. Bottom navigation adds each tab's fragment once and
 * then hides and shows it, and recreation restores the fragments. Quick-key buttons start
 * ResultActivity with key, type and completeMatch extras, and a long-press popup sticks, unsticks
 * or removes a key. Free-text search takes its mode and type from the settings, and the first back
 * press only warns. Each test launches the screen fresh and keeps its controller to recreate,
 * pause and resume it.
 */
package dalnoro.gongwen;

import static dalnoro.gongwen.Screens.clickAndGetStarted;
import static dalnoro.gongwen.Screens.idle;
import static dalnoro.gongwen.Screens.launch;
import static dalnoro.gongwen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void startApp() {
        controller = launch();
        activity = controller.get();
    }

    /**
     * Returns the first fragment in the manager that is an instance of type, or null when none has
     * been added.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Robolectric shows no popup, so the chosen item goes straight to the listener of the latest
     * popup, the one this long press built.
     */
    private void longPressAndChoose(int button, int menuItem) {
        activity.findViewById(button).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    @Test
    public void bottomNavigationAddsEachTabOnceThenHidesAndShowsIt() {
        // On its first click the eu tab's fragment is added, and the search fragment is hidden
        // rather than removed.
        activity.findViewById(R.id.eu).performClick();
        idle();
        Fragment links = fragment(LinksFragment.class);
        assertTrue(links.isAdded() && links.isVisible());
        assertTrue(fragment(SearchFragment.class).isHidden());

        activity.findViewById(R.id.ev).performClick();
        idle();
        assertTrue(fragment(AboutFragment.class).isVisible());
        assertTrue(links.isHidden());

        activity.findViewById(R.id.et).performClick();
        idle();
        assertTrue(fragment(SearchFragment.class).isVisible());
        // Three clicks over three tabs leave exactly three fragments, so going back to a tab
        // reuses the fragment it already has.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void recreatedScreenKeepsItsTabAndOneFragmentEach() {
        activity.findViewById(R.id.eu).performClick();
        idle();
        // Recreation restores only the two fragments that existed, with the links fragment still
        // shown.
        activity = controller.recreate().get();
        idle();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(fragment(LinksFragment.class).isVisible());

        activity.findViewById(R.id.et).performClick();
        idle();
        assertTrue(fragment(SearchFragment.class).isVisible());
        assertTrue(fragment(LinksFragment.class).isHidden());
    }

    @Test
    public void quickKeyStartsResultWithItsTextTypeAndMatchMode() {
        // button6 holds a type-1 key in partial mode, button12 a type-2 key in complete mode, and
        // button3 a type-0 key.
        Intent intent = clickAndGetStarted(activity, R.id.button6);
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("创新", intent.getStringExtra("key"));
        // The defaults -1, true and false are the opposite of the expected values, so a missing
        // extra fails the check.
        assertEquals(1, intent.getIntExtra("type", -1));
        assertFalse(intent.getBooleanExtra("completeMatch", true));

        intent = clickAndGetStarted(activity, R.id.button12);
        assertEquals("其他", intent.getStringExtra("key"));
        assertEquals(2, intent.getIntExtra("type", -1));
        assertTrue(intent.getBooleanExtra("completeMatch", false));

        assertEquals(0, clickAndGetStarted(activity, R.id.button3).getIntExtra("type", -1));
    }

    @Test
    public void stickIsRefusedPastThreeStuckKeysOfAType() {
        // Buttons 1 to 4 hold keys of one type: three sticks succeed with c9, and a fourth is
        // refused with c_.
        for (int button : new int[]{R.id.button1, R.id.button2, R.id.button3}) {
            longPressAndChoose(button, R.id.ew);
            assertEquals(activity.getString(R.string.c9), toast());
        }
        longPressAndChoose(R.id.button4, R.id.ew);
        assertEquals(activity.getString(R.string.c_), toast());
        // Another type keeps its own count.
        longPressAndChoose(R.id.button5, R.id.ew);
        assertEquals(activity.getString(R.string.c9), toast());
    }

    @Test
    public void stuckKeyOffersUnstickWhichFreesItsPlace() {
        // Once stuck, the key's popup hides ew and shows ex; unsticking shows c3 and brings ew
        // back.
        longPressAndChoose(R.id.button9, R.id.ew);
        activity.findViewById(R.id.button9).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.ew).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.ex).isVisible());

        longPressAndChoose(R.id.button9, R.id.ex);
        assertEquals(activity.getString(R.string.c3), toast());
        activity.findViewById(R.id.button9).performLongClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.ew).isVisible());
    }

    @Test
    public void removedKeyHidesAtOnceAndStaysHidden() {
        Button removed = activity.findViewById(R.id.button7);
        // ey removes the key: its button turns invisible at once and stays so after a switch away
        // and back.
        longPressAndChoose(R.id.button7, R.id.ey);
        assertEquals(View.INVISIBLE, removed.getVisibility());

        activity.findViewById(R.id.eu).performClick();
        activity.findViewById(R.id.et).performClick();
        idle();
        assertEquals(View.INVISIBLE, removed.getVisibility());

        // Read again on resume, the three keys left fill the first three slots of their row.
        controller.pause().resume();
        idle();
        // '词组' moved up from button8 into button7, leaving button8 empty and invisible.
        assertEquals("词组", removed.getText().toString());
        assertEquals(View.INVISIBLE, activity.<View>findViewById(R.id.button8).getVisibility());
    }

    @Test
    public void freeTextSearchTakesModeAndTypeFromTheSettings() {
        SearchView searchView = activity.findViewById(R.id.e2);
        // With the settings untouched, the search is partial and of type 0.
        searchView.setQuery("担当 落实", true);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("担当 落实", intent.getStringExtra("key"));
        assertFalse(intent.getBooleanExtra("completeMatch", true));
        assertEquals(0, intent.getIntExtra("type", -1));

        // With both settings written, the next search must carry complete mode and type 2.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("completeMatch_switch", true).putString("defaultSearchContent_list", "2").commit();
        searchView.setQuery("收尾句", true);
        idle();
        intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("completeMatch", false));
        assertEquals(2, intent.getIntExtra("type", -1));
    }

    @Test
    public void firstBackPressOnlyWarns() {
        // The first press must warn with c5 and leave the screen open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.c5), toast());
        assertFalse(activity.isFinishing());
    }
}
