/*
 * Runs the main screen: three tab fragments share one container and are switched by a bottom
 * navigation bar, while a WebView loads a version page and compares its title with the installed
 * version name. initFragments builds or recovers the tabs but adds only the first. switchFragment
 * hides the old tab and adds the new one on first use, tagging it with its index so a recreated
 * activity can find it again. The WebView's chrome client stores the page title in pageTitle, and
 * the page-finished handler reads it to decide whether to offer the download link. The options
 * menu opens settings, repeats the version check or shares a screenshot.
 */
package dalnoro.gongwen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SearchActivity extends AppCompatActivity {

    /**
     * Tab fragments indexed 0 to 2, matching both the navigation items and the transaction tags.
     */
    private Fragment[] fragments;

    private WebView webView;
    /**
     * Time of the last back press that showed the exit prompt; the starting value 0 makes the
     * first press always prompt.
     */
    private long lastBackPressTime = 0;
    private int currentTab = 0;
    /**
     * True only for the check started in onCreate; the menu's check sets it to false for good,
     * which switches results from a snackbar to toasts.
     */
    private boolean initialLoad = true;
    /**
     * Latest title received by the WebView; null until a title arrives.
     */
    private String pageTitle;

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    private boolean hasVersionChanged(Context context) {
        // Example: versionName 1.2 gives "gongwen1.2", so a title of "gongwen1.3" counts as
        // changed, while a null or empty title never does.
        String currentVersion = "gongwen" + getAppVersion(context);

        if (pageTitle != null && !pageTitle.isEmpty() && !currentVersion.equals(pageTitle)) return true;
        else return false;
    }

    private boolean isTitleValid() {
        String subString = "gongwen";
        // Only titles containing this text are treated as a version page before the version is
        // compared.
        if (pageTitle != null && !pageTitle.isEmpty() && pageTitle.contains(subString)) return true;
        else return false;
    }

    private void openDownloadLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/app"));
        startActivity(intent);
    }

    private void initFragments() {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        SearchFragment searchFragment = new SearchFragment();
        LinksFragment linksFragment = new LinksFragment();
        AboutFragment aboutFragment = new AboutFragment();
        fragments = new Fragment[]{searchFragment, linksFragment, aboutFragment};

        currentTab = 0;
        // A recreated screen keeps the fragments restored from its saved state, and the shown one
        // stays the current tab.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (restored != null) {
                fragments[i] = restored;
                if (!restored.isHidden()) currentTab = i;
            }
        }
        // Only the first tab is added here; the others wait for switchFragment. After recreation
        // it is already added, so it isn't added twice.
        if (!fragments[0].isAdded())
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dc, searchFragment, "0")
                    .show(searchFragment)
                    .commit();
    }

    public void switchFragment(int lastIndex, int index) {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction
                .hide(fragments[lastIndex]);

        // Tabs are added lazily, tagged with their index, which is the tag initFragments looks up
        // after recreation.
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.dc, fragments[index], String.valueOf(index));
        }

        transaction
                .show(fragments[index])
                .commit();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            OutputStreamWriter writer = new OutputStreamWriter(System.out);
            try {
                writer.flush();
            } catch (IOException e) {
            }

            // Selecting the tab already shown skips the transaction but still returns true so the
            // item stays selected; unknown ids return false.
            switch (item.getItemId()) {
                case R.id.et:
                    if (currentTab != 0) {
                        switchFragment(currentTab, 0);
                        currentTab = 0;
                    }
                    return true;
                case R.id.eu:
                    if (currentTab != 1) {
                        switchFragment(currentTab, 1);
                        currentTab = 1;
                    }
                    return true;
                case R.id.ev:
                    if (currentTab != 2) {
                        switchFragment(currentTab, 2);
                        currentTab = 2;
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. Example: a press at 5000 ms prompts and records 5000;
        // another at 6500 ms (1500 apart) clears the WebView cache and ends the process, while one
        // at 7500 ms prompts again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.c5, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            webView.clearCache(true);
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        initFragments();

        BottomNavigationView navigation = findViewById(R.id.de);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        webView = findViewById(R.id.dd);
        // No cache, so each load fetches the version page afresh instead of reusing an old title.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Saved for onPageFinished, which reads this field instead of the view's title.
                pageTitle = title;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The startup check stays quiet unless a different version is seen, and then it
                // offers the download through a snackbar action.
                if (initialLoad) {

                    if (isTitleValid() && hasVersionChanged(view.getContext()))
                        Snackbar.make(findViewById(R.id.dc),
                                R.string.bu, Snackbar.LENGTH_LONG)
                                .setAction(R.string.bs, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDownloadLink();
                                    }
                                }).show();
                } else {

                    // The manual check always answers. A version page shows ca, followed by cb and
                    // the download page if the versions differ, or by cd if they match; any other
                    // title shows cc.
                    if (isTitleValid()) {
                        Toast.makeText(view.getContext(), R.string.ca, Toast.LENGTH_SHORT).show();
                        if (hasVersionChanged(view.getContext())) {
                            Toast.makeText(view.getContext(), R.string.cb, Toast.LENGTH_SHORT).show();
                            openDownloadLink();
                        } else {
                            Toast.makeText(view.getContext(), R.string.cd, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(view.getContext(), R.string.cc, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        webView.loadUrl("http://news.example/version");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.c, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.f0:
                startActivity(new Intent(SearchActivity.this, SettingsActivity.class));
                return true;
            case R.id.f1:
                initialLoad = false;
                webView.loadUrl("http://news.example/version");
                return true;
            case R.id.ez:
                String path = ScreenshotUtil.saveScreenshot(SearchActivity.this);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The screenshot's file is passed by file URI as the stream extra.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.ci));
                // The chooser starts only if some app resolves the underlying send intent;
                // otherwise the item is still consumed, with no message.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooserIntent);
                }
                return true;
        }

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        return super.onOptionsItemSelected(item);
    }
}
