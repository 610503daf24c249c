/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript and DOM storage
 * on, while a progress bar tracks the load. Back steps through the WebView's history before
 * closing, and the home button closes the screen at once.
 */
package dalnoro.gongwen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        // Before onCreate has set the view, back does nothing.
        if (webView != null) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ao);
        }

        String url = getIntent().getStringExtra("url");
        ProgressBar progressBar = findViewById(R.id.dg);
        webView = findViewById(R.id.df);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain client keeps followed links inside this WebView rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar reappears when a new load starts below 100 and hides at 100. Example:
                // progress 30 shows it at 30, and 100 hides it until the next load.
                if (newProgress < 100 &&
                        View.GONE == progressBar.getVisibility())
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.loadUrl(url);

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes directly, skipping the WebView history that back walks through.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
