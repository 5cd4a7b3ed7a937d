/*
 * Shows an HTML snippet passed in the intent inside a WebView, with its width and height rewritten
 * to the screen size in dp. play reads the snippet, replaces the values after the width= and
 * height= tokens using getScreenSize, rejoins the pieces and loads them. onCreate and onResume
 * both call play. onPause and onDestroy call loadData with null arguments inside a try that
 * ignores failures.
 */
package uk.garralix.visionflix.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

import uk.garralix.visionflix.R;

public class VimeoWebViewActivity extends BaseActivity {
    private WebView webviewVimeo;

    public final static String VIMEO_IFRAME = "VIMEO_IFRAME";

    @Override
    protected void registerWidgets() {
        webviewVimeo = findViewById(R.id.webview_vimeo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_web_view);

        // Set before play loads the page, so scripts in the snippet run on the first load.
        webviewVimeo.getSettings().setJavaScriptEnabled(true);

        play();
    }


    private void play() {
        // Without the extra nothing is loaded, and the WebView keeps whatever it last showed.
        if (getIntent() != null && getIntent().getStringExtra(VIMEO_IFRAME) != null) {
            String html = getIntent().getStringExtra(VIMEO_IFRAME);
            // Splitting on double quotes puts each attribute value in the element after its
            // "width=" or "height=" token. For example, width="640" becomes "width=" followed by
            // "640". Rejoining the pieces puts the quotes back, so a value with spaces stays whole.
            String[] splitVimeoiFrame = html.split("\"");
            for (int i = 0; i < splitVimeoiFrame.length; i++) {
                if (splitVimeoiFrame[i].trim().equals("height=")) {
                    // Values are dp floats with a fraction: a 1080 x 1920 px screen at density 3.0
                    // gives width "360.0" and height "640.0".
                    splitVimeoiFrame[i + 1] = String.valueOf(getScreenSize().get("height"));
                }
                if (splitVimeoiFrame[i].trim().equals("width=")) {
                    splitVimeoiFrame[i + 1] = String.valueOf(getScreenSize().get("width"));
                }
            }
            html = "";
            for (int i = 0; i < splitVimeoiFrame.length; i++) {
                html = html + (i == 0 ? "" : "\"") + splitVimeoiFrame[i];
            }

            webviewVimeo.getSettings().setLoadWithOverviewMode(true);
            webviewVimeo.getSettings();
            webviewVimeo.setOnTouchListener(new View.OnTouchListener() {

                // Consuming move events stops dragging from scrolling the WebView; taps and other
                // actions still reach the page.
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            webviewVimeo.setBackgroundColor(Color.TRANSPARENT);
            webviewVimeo.loadData(html, "text/html", "UTF-8");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the page that onPause replaced.
        play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            webviewVimeo.loadData(null, null, null);
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            webviewVimeo.loadData(null, null, null);
        } catch (Exception e) {
            /* ignore */
        }
    }

    @SuppressLint("NewApi")
    private HashMap<String, Float> getScreenSize() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;

            float dpHeight = outMetrics.heightPixels / density;
            float dpWidth = outMetrics.widthPixels / density;

            HashMap<String, Float> hashMap = new HashMap<>();
            hashMap.put("width", dpWidth);
            hashMap.put("height", dpHeight);

            return hashMap;
        } catch (Exception e) {
            return null;
        }
    }
}
