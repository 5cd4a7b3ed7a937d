/*
 * Stand-in for the Android host that launches the app: starts the backend replacement on
 * 127.0.0.1, points the app at it, launches SplashActivity under Robolectric and follows the
 * activities it starts, running the main looper, until the first screen the user would see is up.
 * Then it prints that screen's visible texts and saves a PNG of it under target/.
 */
package uk.garralix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uk.garralix.server.BackendServer;
import uk.garralix.visionflix.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    private static BackendServer server;

    /**
     * The backend replacement, started once, with the app's hosts pointed at it; and the Facebook
     * SDK's init provider, which Android creates from the manifest before the app runs and
     * Robolectric leaves out.
     */
    public static BackendServer prepare() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("visionflix.host", server.host());
            System.setProperty("visionflix.avmHost", server.avmHost());
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "uk.garralix.visionflix.FacebookInitProvider");
        return server;
    }

    public static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void start() throws Exception {
        prepare();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The screen is up once no activity has been started for three seconds of the app's time.
        for (int quiet = 0; quiet < 30; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(screen, new ArrayList<String>())) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
