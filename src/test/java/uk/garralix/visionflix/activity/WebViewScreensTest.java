/*
 * Checks the two web view screens. The Vimeo screen takes an iframe string and loads it as HTML,
 * with its width and height set to the screen size in density-independent pixels. The web page
 * screen loads its URL, hides its progress wheel when the page finishes, and finishes itself when
 * started without a URL.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.fragment.ItemScreenTest;

public class WebViewScreensTest extends ItemScreenTest {

    @Test
    public void vimeoPlayerShowsTheIframeSizedToTheScreen() throws Exception {
        // The iframe is the test server's embedHtml metadata for VID-2, fetched through the same
        // API the app uses.
        String iframe = (String) ServiceGenerator.createService(ServiceAPI.class).getFileInfo("VID-2").execute()
                .body().getData().getMetadata().get("embedHtml");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VimeoWebViewActivity.class)
                .putExtra(VimeoWebViewActivity.VIMEO_IFRAME, iframe);
        VimeoWebViewActivity vimeo = Robolectric.buildActivity(VimeoWebViewActivity.class, intent).setup().get();

        DisplayMetrics screen = vimeo.getResources().getDisplayMetrics();
        ShadowWebView.LoadData page = shadowOf((WebView) vimeo.findViewById(R.id.webview_vimeo)).getLastLoadData();
        // Width and height are pixels divided by density, as floats. For example, 1080 pixels at
        // density 3.0 gives "360.0".
        assertEquals("<iframe src=\"" + server.host() + "static/public/VID-2\" width=\"" + screen.widthPixels / screen.density
                + "\" height=\"" + screen.heightPixels / screen.density + "\" frameborder=\"0\" allowfullscreen></iframe>", page.data);
        assertEquals("text/html", page.mimeType);

        // A value with spaces stays one attribute.
        intent.putExtra(VimeoWebViewActivity.VIMEO_IFRAME, "<iframe src=\"https://player.vimeo.com/video/7\" width=\"640\""
                + " height=\"360\" allow=\"autoplay; fullscreen\"></iframe>");
        // Only the end is compared, because the width and height before it now depend on the
        // screen. The quoted allow value must survive with its spaces.
        vimeo = Robolectric.buildActivity(VimeoWebViewActivity.class, intent).setup().get();
        page = shadowOf((WebView) vimeo.findViewById(R.id.webview_vimeo)).getLastLoadData();
        assertTrue(page.data.endsWith("\" allow=\"autoplay; fullscreen\"></iframe>"));
    }

    @Test
    public void webPageLoadsItsUrlAndWithoutOneTheScreenCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL, "https://streamapp.example/contact");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("https://streamapp.example/contact", shadowOf(view).getLastLoadedUrl());
        assertTrue(visible(web, R.id.progress_wheel));
        // The page-finished callback is invoked by hand on the screen's own client, which hides
        // the wheel.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://streamapp.example/contact");
        assertFalse(visible(web, R.id.progress_wheel));
        assertFalse(web.isFinishing());

        // Built with no URL extra, the screen finishes during setup.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
