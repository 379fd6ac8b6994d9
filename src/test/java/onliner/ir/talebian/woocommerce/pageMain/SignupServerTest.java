/*
 * Runs the sign-up screen against the local shop server. The cases are a new account, a sign-up
 * refused for a taken name, a missing name or an unreachable server, SMS sign-up leading to
 * verification, the terms links, the limit on SMS sends and the states spinner. Sign-up is mostly
 * reached through openSignup from a login screen, because a successful sign-up is expected to
 * close that login screen too. useSmsServer switches General to a mobile-only, SMS-verified setup
 * on a second server, which each test stops in finally.
 */
package onliner.ir.talebian.woocommerce.pageMain;

import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.openLogin;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.openSignup;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.replied;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.text;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import onliner.ir.talebian.woocommerce.General;
import onliner.ir.talebian.woocommerce.R;
import onliner.ir.talebian.woocommerce.ShopTestBase;
import onliner.ir.talebian.woocommerce.pageAddToCard.ActivityInformation;
import onliner.ir.talebian.woocommerce.pageLoginAndSignup.ActivityRulels;
import onliner.ir.talebian.woocommerce.pageLoginAndSignup.ActivityVerifyLogin;
import onliner.ir.talebian.woocommerce.pageProfile.ActivityProfilePager;
import shopserver.ShopServer;

public class SignupServerTest extends ShopTestBase {

    /**
     * The toast text expected when a fifth SMS send is refused before the wait runs out.
     */
    private static final String WAIT_FOR_SMS = "لطفا تا اتمام زمان مجدد برای ارسال پیامک صبر کنید";

    private static void signUp(ActivitySignup signup, String username, String password) {
        // Uses the same choice of field as LoginServerTest.logIn: the phone field when it is
        // shown, otherwise the combined field.
        type(signup, signup.findViewById(R.id.inputphone).isShown() ? R.id.inputphone : R.id.inputboth, username);
        if (password != null) type(signup, R.id.input_signup_password, password);
        signup.findViewById(R.id.btn_login).performClick();
    }

    private void useSmsServer(ShopServer sms) {
        General.HOST_ADDRESS = "http://127.0.0.1:" + sms.port() + "/";
        General.registerType = "mobile";
        General.app_loginVerifyType = "sms";
    }

    @Test
    public void newUserSignsUpThenLogsIn() throws Exception {
        ActivityLogin login = openLogin("person");
        ActivitySignup signup = openSignup(login);
        signUp(signup, "sara@example.com", "secret");
        waitFor(signup::isFinishing);
        // The login screen that opened sign-up finishes as well.
        assertTrue(login.isFinishing());
        Intent intent = started(signup, ActivityProfilePager.class);
        assertEquals("FragmentPanelKarbari", intent.getStringExtra("currentFragment"));
        assertEquals("sara@example.com", prefs().getString("userEmail", null));
        assertEquals(32, prefs().getString("userToken", "").length());

        // Logging in again with the new account shows that the server kept it; pageAddToCard leads
        // to ActivityInformation.
        ActivityLogin again = openLogin("pageAddToCard");
        LoginServerTest.logIn(again, "sara@example.com", "secret");
        waitFor(again::isFinishing);
        started(again, ActivityInformation.class);
    }

    @Test
    public void screenOpenedWithoutActivityName() throws Exception {
        openLogin("person");
        // Opened directly with only a caller name, so no typed password is carried over and the
        // field stays empty.
        ActivitySignup signup = start(ActivitySignup.class, new Intent(app(), ActivitySignup.class).putExtra("ActivityName", "person"));
        assertEquals("", text(signup, R.id.input_signup_password));

        // the caller named under nameActivity routes the same way; with no extras both screens close
        signup = start(ActivitySignup.class, new Intent(app(), ActivitySignup.class).putExtra("nameActivity", "orders"));
        signUp(signup, "sara@example.com", "secret");
        waitFor(signup::isFinishing);
        assertEquals("ActivityTrackingOrders", started(signup, ActivityProfilePager.class).getStringExtra("currentFragment"));

        ActivityLogin login = openLogin("person");
        // Even with no extras, sign-up closes the login screen opened just before it.
        signup = Robolectric.buildActivity(ActivitySignup.class).setup().get();
        signUp(signup, "reza@example.com", "secret");
        waitFor(signup::isFinishing);
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedSignUps() throws Exception {
        register(server, "ali@example.com", "x");
        ActivitySignup signup = openSignup(openLogin("person"));
        signUp(signup, "ali@example.com", "secret");
        // The error line is filled only after the reply, so both conditions are awaited.
        waitFor(() -> replied(signup) && !text(signup, R.id.text_view_error).isEmpty());
        assertEquals("این نام کاربری قبلا ثبت شده است", text(signup, R.id.text_view_error));
        assertFalse(signup.isFinishing());

        General.app_registerNameField = true;
        ActivitySignup named = openSignup(openLogin("person"));
        assertEquals(View.VISIBLE, named.findViewById(R.id.input_signup_name_layout).getVisibility());
        signUp(named, "reza@example.com", "secret");
        // With the name field on and left empty, the error is set locally and nothing is sent, so
        // the bar is already hidden without any waiting.
        assertEquals(named.getString(R.string.string_lang283), ((EditText) named.findViewById(R.id.input_signup_name)).getError().toString());
        assertTrue(replied(named));

        // an unreachable server: the first send and three more, then the toast
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so every connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        General.HOST_ADDRESS = "http://127.0.0.1:" + closedPort + "/";
        General.app_registerNameField = false;
        ActivitySignup offline = openSignup(openLogin("person"));
        signUp(offline, "reza@example.com", "secret");
        waitFor(() -> offline.getString(R.string.string_lang315).equals(toast()));
        // retryCount counts every send including the first, so 4 means three retries before the
        // string_lang315 toast.
        assertEquals(4, offline.retryCount);
        assertTrue(replied(offline));
    }

    @Test
    public void smsVerifiedMobileSignUpOpensVerification() throws Exception {
        ShopServer sms = new ShopServer(0, true);
        try {
            useSmsServer(sms);
            ActivitySignup signup = openSignup(openLogin("person"));
            signUp(signup, "09121234567", null);
            // peekNextStartedActivity looks without consuming, so started can still take the
            // intent afterwards.
            waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
            Intent intent = started(signup, ActivityVerifyLogin.class);
            assertEquals("09121234567", intent.getStringExtra("MOBILE"));
            assertEquals("person", intent.getStringExtra("ActivityName"));
            // Before verification, sign-up has stored NO under statusVerify.
            assertEquals("NO", prefs().getString("statusVerify", null));
        } finally {
            sms.stop();
        }
    }

    @Test
    public void termsLinks() {
        ActivitySignup signup = openSignup(openLogin("person"));
        prefs().edit().putString("app_termsLink", "ab").commit();
        // A two-character link starts nothing, while a full https link on the same button starts a
        // browser view of it.
        signup.findViewById(R.id.sharayet_register).performClick();
        assertEquals(null, shadowOf(signup).getNextStartedActivity());
        prefs().edit().putString("app_termsLink", "https://shop.example/terms").commit();
        signup.findViewById(R.id.sharayet_register).performClick();
        Intent browser = shadowOf(signup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/terms", browser.getDataString());

        signup.findViewById(R.id.signup_text2).performClick();
        // The second text opens the rules screen inside the app instead of a browser.
        started(signup, ActivityRulels.class);
    }

    @Test
    public void smsSendsWaitForTheTimerAfterFour() throws Exception {
        ShopServer sms = new ShopServer(0, true);
        try {
            useSmsServer(sms);
            register(sms, "09121234567", "123456789");
            ActivityLogin login = openLogin("person");
            type(login, R.id.inputphone_edit, "09121234567");
            // Each of the four sends on the same login screen starts the verify screen. The count
            // behind the limit lives in General, so sign-up shares it.
            for (int send = 1; send <= 4; send++) {
                login.findViewById(R.id.btn_login).performClick();
                waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
                started(login, ActivityVerifyLogin.class);
            }
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(WAIT_FOR_SMS, toast());
            // The fifth send shows the toast at once, without a request, and starts nothing.
            assertEquals(null, shadowOf(login).getNextStartedActivity());

            // General.TimerSms posts its reset on the main looper; idling for SMS_WAIT_MILLIS runs
            // it and clears the count, so the sign-up below may send again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(General.SMS_WAIT_MILLIS));
            assertEquals(0, General.TimerSmsInt);
            ActivitySignup signup = openSignup(login);
            signUp(signup, "09351234567", null);
            waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
            started(signup, ActivityVerifyLogin.class);
        } finally {
            sms.stop();
        }
    }

    @Test
    public void statesSpinnerKeepsTheEnglishName() throws Exception {
        prefs().edit().putString("states", "[{\"fa\":\"تهران\",\"EN\":\"Tehran\"},{\"fa\":\"فارس\",\"EN\":\"Fars\"}]").commit();
        ActivitySignup signup = openSignup(openLogin("person"));
        // Selects by the Persian name; with the prompt at position 0, the second state sits at 2.
        signup.renderSpinner("فارس");
        Spinner spinner = signup.findViewById(R.id.spinner);
        // The two states from the stored JSON plus the string_lang373 prompt make 3 items.
        assertEquals(3, spinner.getCount());
        assertEquals(signup.getString(R.string.string_lang373), spinner.getItemAtPosition(0));
        assertEquals(2, spinner.getSelectedItemPosition());

        // The listener is called directly with position 1, the first state, and the private
        // stateValueOk is then read by reflection. It holds the EN name, and choosing the prompt
        // at 0 clears it to an empty string.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        Field picked = ActivitySignup.class.getDeclaredField("stateValueOk");
        picked.setAccessible(true);
        assertEquals("Tehran", picked.get(signup));
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        assertEquals("", picked.get(signup));
    }

    @Test
    public void publicCallsNoScreenMakes() throws Exception {
        // A dotted domain with subdomains passes; a domain without a dot and an address containing
        // a space both fail.
        assertTrue(ActivityLogin.isEmailValid("ali.reza@shop.example.com"));
        assertFalse(ActivityLogin.isEmailValid("ali@shop"));
        assertFalse(ActivityLogin.isEmailValid("ali reza@shop.com"));

        ActivityLogin login = openLogin("person");
        // ForgetPass can be built on a login screen and executed directly with a username, giving
        // the same error line and toast as the button.
        login.new ForgetPass("nobody@example.com").execute();
        waitFor(() -> !text(login, R.id.text_view_error).isEmpty());
        assertEquals("کاربری با این نام کاربری پیدا نشد", text(login, R.id.text_view_error));

        register(server, "ali@example.com", "x");
        login.new ForgetPass("ali@example.com").execute();
        waitFor(() -> toast().contains("ali@example.com"));
        assertEquals("پیوند بازیابی رمز عبور برای ali@example.com فرستاده شد", toast());
    }
}
