package uk.garralix.visionflix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.host.Host;
import uk.garralix.server.BackendServer;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

/**
 * Runs the app under Robolectric against the backend replacement, started once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    /** The lines the app's HTTP client logged in this test: each request line, and each answer. */
    protected static final List<String> httpLog = new CopyOnWriteArrayList<>();
    /** Held here, as the log manager keeps its loggers only weakly and would drop the handler with it. */
    private static final Logger HTTP = Logger.getLogger(OkHttpClient.class.getName());
    private static final Handler HTTP_LOG = new Handler() {
        @Override
        public void publish(LogRecord record) {
            httpLog.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private static int accounts;

    @Before
    public void startBackend() throws Exception {
        server = Host.prepare();
        // SharedPreferencesUtil keeps the preferences of the first test's application for good:
        // point it at this test's, as a process has one application (a new install each test).
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("NODINO", Context.MODE_PRIVATE);
        Field field = SharedPreferencesUtil.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        field.set(null, preferences);
        field = SharedPreferencesUtil.class.getDeclaredField("editor");
        field.setAccessible(true);
        field.set(null, preferences.edit());
        Main.reBuildSelfUser();
        // FileProvider keeps the folders of the first application it served: forget them.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        httpLog.clear();
        HTTP.addHandler(HTTP_LOG);
    }

    /** Runs the main looper and answers from the server until the condition holds, for at most a minute. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper over the next 20 ms of the app's time, frames included. */
    protected static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * waitUntil, moving the app's time on in steps. With the choreographer paused, a screen whose
     * progress view spins for ever draws a frame only as time moves, where a plain idle never ends.
     */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, () -> {
            step();
            return condition.call();
        });
    }

    /** Points the app's requests at a closed port, so each fails as with no network; false points them back. */
    protected static void offline(boolean offline) throws Exception {
        String host = server.host();
        if (offline) {
            try (ServerSocket closed = new ServerSocket(0)) {
                host = "http://127.0.0.1:" + closed.getLocalPort() + "/user-service/";
            }
        }
        Field field = ServiceGenerator.class.getDeclaredField("builder");
        field.setAccessible(true);
        ((Retrofit.Builder) field.get(null)).baseUrl(host);
    }

    @After
    public void online() throws Exception {
        offline(false);
        HTTP.removeHandler(HTTP_LOG);
    }

    /** Steps the main looper until the app has no request in flight and their answers have run. */
    protected static void settle() throws Exception {
        Field field = ServiceGenerator.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient.Builder) field.get(null)).build().dispatcher();
        await("the answers", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        step();
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A new account on the server, registered by email; returns its email. */
    protected static String register(String password) throws Exception {
        String email = "user" + (++accounts) + "." + System.nanoTime() + "@mail.example";
        ServiceGenerator.createService(ServiceAPI.class).registerWithEmail(new RegisterDTO()
                .setEmail(email).setPassword(password).setFirstName("Sara").setLastName("Karimi")).execute();
        return email;
    }

    /** Logs in through the app's API and stores the session as the login screens do. */
    protected static void signIn(String email, String password) throws Exception {
        ServiceResponse<String> response = ServiceGenerator.createService(ServiceAPI.class)
                .login(email, password, null).execute().body();
        SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + response.getData());
        SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication().getString(R.string.shared_preferences_session_id),
                "shoptoken=" + response.getData());
        Main.reBuildSelfUser();
    }

    /** A signed-in new account; returns its email. */
    protected static String signedIn() throws Exception {
        String email = register("secret1");
        signIn(email, "secret1");
        return email;
    }

    /** The texts of the visible text views under the view. */
    protected static List<String> texts(View view) {
        return Host.visibleTexts(view, new ArrayList<String>());
    }

    protected static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    protected static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
