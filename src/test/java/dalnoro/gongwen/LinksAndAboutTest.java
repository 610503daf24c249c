/*
 * Robolectric tests that drive SearchActivity's bottom navigation and the screens it opens. Link
 * clicks start WebViewActivity with a url extra, and the web page shows progress and handles back
 * and up. The contact entries copy an account or start another app, the about entry shows the
 * version, and ArticlesActivity swaps its layouts. Each test starts from a fresh SearchActivity
 * that startApp builds with Screens.launch. Robolectric only records the intents a click asks for,
 * so openLink builds the started activity itself through Screens.start.
 */
package dalnoro.gongwen;

import static dalnoro.gongwen.Screens.clickAndGetStarted;
import static dalnoro.gongwen.Screens.idle;
import static dalnoro.gongwen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LinksAndAboutTest {

    /**
     * The screen from startApp; every test clicks through it and reads the intents it records.
     */
    private SearchActivity search;

    @Before
    public void startApp() {
        // launch runs the whole setup and drains the main looper, so the screen is resumed and
        // idle before any click.
        search = Screens.launch().get();
    }

    /**
     * Clicks a bottom navigation item, then drains the main looper so the fragment change it posts
     * has run before the test looks up views in that tab.
     */
    private void openTab(int item) {
        search.findViewById(item).performClick();
        idle();
    }

    /**
     * Opens the eu tab and clicks the link, then builds WebViewActivity from the intent the click
     * recorded.
     */
    private WebViewActivity openLink(int link) {
        openTab(R.id.eu);
        return Screens.start(WebViewActivity.class, clickAndGetStarted(search, link)).get();
    }

    @Test
    public void eachLinkOpensItsAddressInTheWebView() {
        openTab(R.id.eu);
        // The two arrays pair by index: links[i] must start WebViewActivity with urls[i] as its
        // url extra.
        int[] links = {R.id.dw, R.id.dx, R.id.dy, R.id.dz, R.id.e0};
        String[] urls = {"http://jhsjk.people.cn/", "http://mp.weixin.qq.com/s/jepjTXnP_txL-NPI1QcX-g",
                "http://mp.weixin.qq.com/s/DHazZ0hMppx6xQ5keXuUDQ", "http://mp.weixin.qq.com/s/PV7JfRnH2YY5CbN7hJuFUA",
                "http://mp.weixin.qq.com/s/MdJVayX6yBOrbV_-Jx3OEQ"};
        // Declared outside the loop so the intent of the last link, with urls[4], is the one
        // started below.
        Intent intent = null;
        for (int i = 0; i < links.length; i++) {
            intent = clickAndGetStarted(search, links[i]);
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
        // Starting the activity loads the extra into the df WebView, and the shadow keeps it as
        // the last loaded url.
        WebViewActivity page = Screens.start(WebViewActivity.class, intent).get();
        WebView webView = page.findViewById(R.id.df);
        assertEquals(urls[4], shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void progressBarShowsUntilThePageIsLoaded() {
        WebViewActivity page = openLink(R.id.dx);
        WebView webView = page.findViewById(R.id.df);
        ProgressBar progress = page.findViewById(R.id.dg);
        // Progress 100 must hide the bar; a later 40 must show it again holding 40, so both
        // directions are checked in this order.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
    }

    @Test
    public void backGoesBackInThePageThenFinishes() {
        WebViewActivity page = openLink(R.id.dy);
        WebView webView = page.findViewById(R.id.df);
        // The page was followed by one more, as Robolectric's WebView records history.
        ShadowWebView shadow = shadowOf(webView);
        // Two history entries let the WebView go back once. The first press must call goBack and
        // keep the page; the second finds nothing to go back to and finishes.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://mp.weixin.qq.com/s/next");
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void upFinishesThePage() {
        WebViewActivity page = openLink(R.id.dz);
        // Delivers the home item as the toolbar's up button would.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void contactCopiesTheAccountWithoutWeChat() {
        openTab(R.id.eu);
        // No package for the other app is installed here, so only the toast and the copied account
        // are expected and no activity may start.
        search.findViewById(R.id.e1).performClick();
        assertEquals(search.getString(R.string.ce), toast());
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void contactOpensWeChatWhenItIsInstalled() {
        // Registering a PackageInfo under that package name makes the package manager report the
        // app as installed, which switches the contact entry to starting it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(search.getPackageManager()).installPackage(weChat);
        openTab(R.id.ev);
        search.findViewById(R.id.du).performClick();
        assertEquals(search.getString(R.string.ce), toast());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
        // The flag is tested by mask, since other flag bits may be set as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aboutShowsTheVersionName() {
        openTab(R.id.ev);
        // The label text is followed by the version name of the test build.
        assertEquals("当前版本：1.0", ((TextView) search.findViewById(R.id.dv)).getText().toString());
    }

    @Test
    public void articlesScreenSwitchesLayoutsAndWarnsOnBack() {
        // Built straight from an explicit intent; it must open with e9 selected and the d8 view
        // present.
        ArticlesActivity articles = Screens.start(ArticlesActivity.class,
                new Intent(search, ArticlesActivity.class)).get();
        BottomNavigationView navigation = articles.findViewById(R.id.cm);
        assertNotNull(articles.findViewById(R.id.d8));
        assertEquals(R.id.e9, navigation.getSelectedItemId());

        // Selecting e8 by code has to run the navigation listener, which swaps the layout: df
        // appears and d8 is gone.
        navigation.setSelectedItemId(R.id.e8);
        assertNotNull(articles.findViewById(R.id.df));
        assertNull(articles.findViewById(R.id.d8));

        // Only the first press is tested; it must warn with a toast.
        articles.onBackPressed();
        assertEquals(articles.getString(R.string.click_again_to_exit), toast());
    }
}
