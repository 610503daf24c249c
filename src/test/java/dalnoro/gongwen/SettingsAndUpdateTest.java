/*
 * Robolectric tests of the settings screen reached from SearchActivity's menu, and of the version
 * check. The check loads a page into the hidden dd WebView, both at startup and from the f1 menu
 * item. versionPageLoads plays that page by handing the chrome client a title and the web client
 * the page's end. A higher version in the title must offer the download, the same version must
 * stay quiet at startup or say so from the menu, and a title without a version counts as a
 * failure.
 */
package dalnoro.gongwen;

import static dalnoro.gongwen.Screens.choose;
import static dalnoro.gongwen.Screens.idle;
import static dalnoro.gongwen.Screens.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.support.v4.app.NavUtils;
import android.webkit.WebView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpdateTest {

    private SearchActivity search;

    @Before
    public void startApp() {
        search = Screens.launch().get();
    }

    /** Hands the hidden WebView what the version page would: its title, then its end. */
    private void versionPageLoads(String title) {
        // The version page must already be loading; the title goes in before onPageFinished, so it
        // is known when the check runs.
        WebView webView = search.findViewById(R.id.dd);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://news.example/version", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(webView, title);
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        idle();
    }

    /**
     * Checks the total number of toasts shown in the test, then that each given message is among
     * them; the order isn't checked.
     */
    private void assertToasted(int... messages) {
        assertEquals(messages.length, ShadowToast.shownToastCount());
        for (int message : messages) {
            assertTrue(ShadowToast.showedToast(search.getString(message)));
        }
    }

    /**
     * The download must open as a view intent whose data is the download address.
     */
    private void assertOpensDownload() {
        Intent download = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://downloads.example/app", download.getDataString());
    }

    @Test
    public void settingsListFollowsTheChoiceAndChangesTheNextSearch() {
        choose(search, R.id.f0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Screens.start(SettingsActivity.class, intent).get();
        // The summary starts as the ad text of the default entry.
        ListPreference list = (ListPreference) settings.findPreference("defaultSearchContent_list");
        assertEquals(settings.getString(R.string.ad), list.getSummary());

        // What the list's dialog does when an entry is picked.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, "2")) {
            list.setValue("2");
        }
        // The change listener sets the summary to the chosen entry, and the next free-text search
        // carries type 2.
        assertEquals(settings.getString(R.string.ac), list.getSummary());
        ((SearchView) search.findViewById(R.id.e2)).setQuery("收尾句", true);
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void settingsUpReturnsToTheSearchScreen() {
        SettingsActivity settings = Screens.start(SettingsActivity.class,
                new Intent(search, SettingsActivity.class)).get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Up goes to the manifest's parent, which lies below in the task.
        assertTrue(settings.isFinishing());
        assertEquals(SearchActivity.class.getName(), NavUtils.getParentActivityName(settings));
    }

    @Test
    public void startupCheckOffersANewerVersion() {
        // 'gongwen2.0' is above the installed 1.0, so the startup check offers bu with an action
        // that opens the download.
        versionPageLoads("gongwen2.0");
        assertEquals(search.getString(R.string.bu), snackbarText(search));
        Screens.clickSnackbarAction(search);
        assertOpensDownload();
    }

    @Test
    public void startupCheckStaysQuietOnTheSameVersion() {
        // At startup the same version shows neither snackbar nor toast.
        versionPageLoads("gongwen1.0");
        assertNull(snackbarText(search));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void menuCheckReportsANewerVersionAndOpensTheDownload() {
        choose(search, R.id.f1);
        versionPageLoads("gongwen2.0");
        // From the menu exactly two toasts show, ca and cb, and the download opens without a
        // snackbar.
        assertToasted(R.string.ca, R.string.cb);
        assertOpensDownload();
    }

    @Test
    public void menuCheckReportsTheSameVersionOrAFailure() {
        choose(search, R.id.f1);
        versionPageLoads("gongwen1.0");
        // The same version gives ca and cd.
        assertToasted(R.string.ca, R.string.cd);

        choose(search, R.id.f1);
        // A title with no version, as a failed page has, gives cc and starts nothing.
        versionPageLoads("网页无法打开");
        assertEquals(search.getString(R.string.cc), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAScreenshotOfTheSearchScreen() throws Exception {
        // The same two-step share check as the result screen, here through the ez item.
        Screens.checkScreenshotShare(search, R.id.ez);
    }
}
