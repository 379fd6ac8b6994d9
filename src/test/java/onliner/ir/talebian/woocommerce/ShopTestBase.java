/*
 * Gives every test a fresh server on its own port and General's login settings reset to defaults,
 * and stops the server afterwards. The helpers cover the common steps: register creates an account
 * over plain HTTP, start builds a resumed activity, started takes the next queued intent and
 * checks its class, and waitFor runs the main looper while a network reply is pending.
 */
package onliner.ir.talebian.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import onliner.ir.talebian.woocommerce.widget.sharedprefrence.Session;
import shopserver.ShopServer;

/** Starts the shop server stand-in on a free port, points the app at it and resets the settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which is read back through port(); the SMS
        // tests build their own server with true in place of false.
        server = new ShopServer(0, false);
        General.HOST_ADDRESS = "http://127.0.0.1:" + server.port() + "/";
        // Tests change these static fields, so each one is put back here before every test.
        General.registerType = "both";
        General.app_loginVerifyType = "password";
        General.app_registerNameField = false;
        General.force_login = false;
        General.TimerSmsInt = 0;
        General.TimerSmsBool = false;
        General.terms_conditions = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(Session.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Registers a user on a server as another device would. */
    protected static void register(ShopServer shop, String username, String password) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + shop.port() + "/").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // Values go into the form body without URL encoding, so callers must pass usernames
            // and passwords that need none.
            out.write(("action=Register&email=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        // Reading the body to its end completes the exchange before the test goes on.
        conn.getInputStream().readAllBytes();
    }

    protected static String toast() {
        // String.valueOf turns a missing toast into "null", so callers can use contains or
        // startsWith without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, checked for its class. */
    protected static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls see
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no activity started, " + expected.getSimpleName() + " expected");
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Replies come back on the main looper: run it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling runs whatever the network code has posted to the main looper. The condition
            // is checked after that and before the deadline, so a reply handled in the last round
            // still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(10);
        }
    }
}
