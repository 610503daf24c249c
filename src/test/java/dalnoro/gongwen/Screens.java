package dalnoro.gongwen;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: the app's screens as a person reaches them, and what they show. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SearchActivity as the launcher starts it. */
    static ActivityController<SearchActivity> launch() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        idle();
        return controller;
    }

    /** Clicks a view and returns the activity that the click started. */
    static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the given intent names, as the system would. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String snackbarText(Activity activity) {
        idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void clickSnackbarAction(Activity activity) {
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    /** The options menu as the action bar holds it. */
    static Menu menu(Activity activity) {
        idle();
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static void choose(Activity activity, int menuItem) {
        menu(activity).performIdentifierAction(menuItem, 0);
        idle();
    }

    /**
     * Chooses the share item twice: with no app that takes images nothing starts; with one, a
     * chooser starts for a PNG of the screen under the app's external files directory.
     */
    static void checkScreenshotShare(Activity activity, int menuItem) throws Exception {
        choose(activity, menuItem);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName app = new ComponentName("share.example", "share.example.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        choose(activity, menuItem);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.ci), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(activity.getExternalFilesDir(null), png.getParentFile());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }
}
