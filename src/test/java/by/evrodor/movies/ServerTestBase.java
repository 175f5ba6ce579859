/*
 * Base for the Robolectric tests that talk to the catalogue server. Before each test it obtains
 * the server and clears its request log, and it sets ANDROID_ID to a unique device name. The
 * server stores history by that device name. After each test it clears ExoPlayer's decoder cache
 * and removes the offline proxy settings. The static helpers drive the main looper and read the
 * activities that the app started.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import catalogserver.CatalogServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the catalogue server, gives the device an ANDROID_ID and waits for the app's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** Each test is a new device, so the history that the server keeps starts empty. */
    protected final String device = "device-" + System.nanoTime();
    /**
     * Tests read its request log and the history stored per device.
     */
    protected CatalogServer server;

    @Before
    public void startServer() throws Exception {
        server = CatalogServer.start();
        // Clearing the log makes assertions count only this test's requests.
        server.requests.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
    }

    @After
    public void clearDecoders() {
        MediaCodecUtil.clearDecoderInfoCache();
        // Removing the proxy here keeps a test that failed while offline from breaking the next
        // one.
        offline(false);
    }

    /** Sends HTTP through a closed port on this machine, as if the device had no connection. */
    protected static void offline(boolean offline) {
        // An empty http.nonProxyHosts makes even localhost go through the proxy, so the local
        // server becomes unreachable too.
        for (String[] property : new String[][]{{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", "9"}, {"http.nonProxyHosts", ""}}) {
            if (offline) System.setProperty(property[0], property[1]);
            else System.clearProperty(property[0]);
        }
    }

    /** Idles the main looper in small steps until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit, so a condition that never holds fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor advances Robolectric's clock by 10 ms and runs due tasks. The short sleep
            // lets background threads, such as network calls, progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity, or something it started, opened the error screen last. */
    protected static void assertErrorScreenOpened(Activity from) {
        // The application's shadow is used, so a start from any context counts. The intent is
        // consumed.
        assertEquals(ErrorActivity.class.getName(),
                shadowOf(from.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes that intent, so a second call sees the start before it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
