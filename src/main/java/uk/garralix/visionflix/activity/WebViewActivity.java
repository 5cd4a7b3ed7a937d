/*
 * Shows a web page in a WebView, taking its address from the launching intent's "URL" extra, and
 * hides a progress wheel once the page finishes loading. The work is split over hooks that
 * override BaseActivity: registerWidgets finds and prepares the views, getExtra reads the address,
 * setListeners attaches the page-finished callback, and loadOnline starts loading. If no address
 * arrived, loadOnline closes the activity. Back presses step through the WebView's own history
 * before leaving the screen.
 */
package uk.garralix.visionflix.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.ProgressWheel;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra key; a caller puts the page address under this key and getExtra reads it back.
     */
    public static final String URL = "URL";

    private String url;

    private WebView webView;
    private ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void registerWidgets() {
        this.webView = findViewById(R.id.web_view);
        this.progressWheel = findViewById(R.id.progress_wheel);

        // Clearing the history here means canGoBack starts out false, so the first back press
        // closes the activity instead of returning to an earlier page.
        this.webView.clearCache(true);
        this.webView.clearHistory();

        this.webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void getExtra() {
        super.getExtra();

        if (getIntent().getStringExtra(URL) != null) {
            this.url = getIntent().getStringExtra(URL);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressWheel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void loadOnline() {
        super.loadOnline();

        // The url stays null when the intent had no URL extra, and the activity then closes
        // instead of showing an empty page.
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
        else {
            finish();
        }
    }
}
