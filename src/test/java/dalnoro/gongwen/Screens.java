package dalnoro.gongwen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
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
}
