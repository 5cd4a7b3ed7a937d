/*
 * Plays media in the video player screen against local HTTP servers. The cases are a static file
 * from the test server, an HLS playlist from a throwaway server, an item's own file when no URL is
 * given, and a preview whose address arrives while the screen is stopped. Most cases watch the
 * progress view and wait for the screen to finish when playback ends. The last test detaches the
 * progress view to check that its pulse stops while it is off the window. Private fields of the
 * player are read by reflection to see its state.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.fragment.ItemScreenTest;

public class VideoPlayerActivityTest extends ItemScreenTest {

    /**
     * Starts the player on a plain URL, taking it through create, start and resume with setup().
     */
    private static VideoPlayerActivity player(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.URL, url);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void aStaticFilePlaysAsProgressiveAndTheScreenClosesAtItsEnd() throws Exception {
        // The test expects a path under static/public to play as one progressive file, with the
        // screen finishing itself when the file ends.
        VideoPlayerActivity player = player(server.host() + "static/public/VID-1");
        assertTrue(visible(player, R.id.animated_progress));
        await("end of the file", player::isFinishing);
        assertFalse(visible(player, R.id.animated_progress));
    }

    @Test
    public void anotherAddressPlaysAsHlsForItsPlaylistsLength() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back with
        // getAddress().getPort() to build the URL.
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The playlist lists two segments of 2.0 and 1.5 seconds, 3.5 seconds in all, and ENDLIST
        // marks it as complete.
        byte[] playlist = ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nclip0.ts\n#EXTINF:1.5,\nclip1.ts\n"
                + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
        cdn.createContext("/hls/clip.m3u8", exchange -> {
            exchange.sendResponseHeaders(200, playlist.length);
            exchange.getResponseBody().write(playlist);
            exchange.close();
        });
        cdn.start();
        try {
            VideoPlayerActivity player = player("http://127.0.0.1:" + cdn.getAddress().getPort() + "/hls/clip.m3u8");
            assertTrue(visible(player, R.id.animated_progress));
            await("playing", () -> !visible(player, R.id.animated_progress));
            assertFalse(player.isFinishing());
            // Moving the main looper's clock by the playlist's 3.5 seconds carries playback to its
            // end. The screen is open before that and finishing after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertTrue(player.isFinishing());
        } finally {
            // Stops the throwaway server without delay, even after a failed assertion, which frees
            // its port.
            cdn.stop(0);
        }
    }

    @Test
    public void anItemWithoutAUrlPlaysItsFile() throws Exception {
        // With only ITEM_MODEL set, as Gson JSON of item ITM-101, the player takes the file to
        // play from the item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.ITEM_MODEL, new Gson().toJson(item("ITM-101")));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        await("end of the file", player::isFinishing);
    }

    @Test
    public void aPreviewAnsweredAfterTheUserLeftPlaysOnlyOnceTheyComeBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.PREVIEW_FILE_ID, "VID-1");
        // Built one lifecycle step at a time rather than with setup(), so the screen can be paused
        // and stopped before the preview's address returns.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
                .create().start().resume();
        // The user leaves before the preview's answer.
        controller.pause().stop();
        // A non-null url field means the answer has arrived. No player exists yet while the screen
        // is stopped; the restart below leads to playback.
        waitUntil("the preview's answer", () -> field(controller.get(), "url") != null);
        assertNull(field(controller.get(), "simpleExoPlayer"));

        controller.restart().start().resume();
        await("end of the file", controller.get()::isFinishing);
    }

    /**
     * Reads a private field of the player by name through reflection. A renamed field fails with
     * NoSuchFieldException.
     */
    private static Object field(VideoPlayerActivity player, String name) throws Exception {
        Field field = VideoPlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(player);
    }

    @Test
    public void theProgressPulsesOnlyWhileItIsInTheWindow() throws Exception {
        VideoPlayerActivity player = player(server.host() + "static/public/VID-1");
        View progress = player.findViewById(R.id.animated_progress);
        // The test first waits until the view is in a window, because the pulse is checked only
        // while the view is attached.
        await("the window", progress::isAttachedToWindow);
        ViewGroup frame = (ViewGroup) progress.getParent();
        frame.removeView(progress);
        // The scale is sampled once after removal and must stay exactly equal, with a delta of 0,
        // across 250 steps.
        float scale = progress.getScaleX();
        for (int i = 0; i < 250; i++) {
            step();
            assertEquals(scale, progress.getScaleX(), 0);
        }
        // Once the view is reattached, any change of scale counts as the pulse resuming.
        frame.addView(progress);
        await("a pulse", () -> progress.getScaleX() != scale);
    }
}
