/*
 * Checks that the app's launcher intent resolves to SearchActivity, starts that activity through
 * Robolectric, and confirms the twelve quick-key buttons show the expected default labels and are
 * visible.
 */
package dalnoro.gongwen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the launcher intent starts SearchActivity on the search tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsSearchTabWithTheTwelveDefaultQuickKeys() {
        // If the manifest gives this package no launcher activity, this is null and the next line
        // throws instead of failing an assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dalnoro.gongwen");
        assertEquals(SearchActivity.class.getName(), launch.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        // Runs tasks posted to the main looper during setup, so labels or visibility set by posted
        // work are in place before checking.
        shadowOf(Looper.getMainLooper()).idle();

        // Parallel with the ids array: index i pairs a label with a button, so button4 must read
        // 主持词.
        String[] keys = {"度", "化", "力", "主持词", "担当", "创新", "实干", "词组", "起始句", "收尾句", "过渡句", "其他"};
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(keys[i], button.getText().toString());
            assertEquals(View.VISIBLE, button.getVisibility());
        }
    }
}
