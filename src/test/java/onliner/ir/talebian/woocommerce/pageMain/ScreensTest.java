/*
 * Checks the login and sign-up screens without any reply from the server: which fields the
 * register type shows, what the fab and the sign-up link carry over, and each way of leaving each
 * screen. Its static helpers also serve both server tests in this package. openLogin starts login
 * with a caller name, openSignup goes through the link so that sign-up gets the intent login
 * built, and replied tells when a request has finished.
 */
package onliner.ir.talebian.woocommerce.pageMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;

import onliner.ir.talebian.woocommerce.General;
import onliner.ir.talebian.woocommerce.R;
import onliner.ir.talebian.woocommerce.ShopTestBase;

public class ScreensTest extends ShopTestBase {

    static ActivityLogin openLogin(String activityName) {
        // The name travels as the ActivityName extra, which decides where a successful login
        // leads.
        return start(ActivityLogin.class, new Intent(app(), ActivityLogin.class).putExtra("ActivityName", activityName));
    }

    /** Opens sign-up from the login screen through its link, as the user does. */
    static ActivitySignup openSignup(ActivityLogin login) {
        login.findViewById(R.id.btn_intent_singup).performClick();
        return start(ActivitySignup.class, started(login, ActivitySignup.class));
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The progress bar is hidden again once the server's reply is handled. */
    static boolean replied(android.app.Activity activity) {
        // The check is for INVISIBLE, not GONE; the screens hide the bar this way once a reply or
        // a local refusal has been handled.
        return activity.findViewById(R.id.progressbar_login).getVisibility() == View.INVISIBLE;
    }

    private static int visibility(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void usernameFieldFollowsRegisterType() {
        ActivityLogin login = openLogin("person");
        // With the default both, one field takes email or mobile and the email-only field is
        // removed.
        assertEquals(View.VISIBLE, visibility(login, R.id.lay_inputboth));
        assertEquals(View.GONE, visibility(login, R.id.lay_inputmail));

        General.registerType = "email";
        login = openLogin("person");
        assertEquals(View.GONE, visibility(login, R.id.lay_inputboth));
        assertEquals(View.VISIBLE, visibility(login, R.id.lay_inputmail));
        assertEquals(View.VISIBLE, visibility(login, R.id.lay_login_password));

        General.registerType = "mobile";
        General.app_loginVerifyType = "sms";
        login = openLogin("person");
        assertEquals(View.VISIBLE, visibility(login, R.id.lay_inputphone));
        // In SMS mode the password field and the forgotten-password button are INVISIBLE, so they
        // keep their space, while on sign-up the unused fields are GONE.
        assertEquals(View.INVISIBLE, visibility(login, R.id.lay_login_password));
        assertEquals(View.INVISIBLE, visibility(login, R.id.btn_forget_pass));
        ActivitySignup signup = openSignup(login);
        assertEquals(View.VISIBLE, visibility(signup, R.id.lay_inputphone));
        assertEquals(View.GONE, visibility(signup, R.id.lay_inputboth));
        assertEquals(View.GONE, visibility(signup, R.id.lay_signup_password));
    }

    @Test
    public void fabAndLinkCarryTypedUsernameAndPasswordToSignUp() {
        // Each opener is checked on a new login screen, since started consumes the intent and a
        // used screen has already started sign-up.
        for (int opener : new int[]{R.id.fab, R.id.btn_intent_singup}) {
            ActivityLogin login = openLogin("orders");
            type(login, R.id.inputboth_edit, "ali@example.com");
            type(login, R.id.input_login_password, "secret");
            login.findViewById(opener).performClick();
            Intent intent = started(login, ActivitySignup.class);
            // The caller name is passed on, so sign-up routes to the same place login would have.
            assertEquals("orders", intent.getStringExtra("ActivityName"));
            ActivitySignup signup = start(ActivitySignup.class, intent);
            assertEquals("ali@example.com", text(signup, R.id.inputboth));
            assertEquals("secret", text(signup, R.id.input_signup_password));
        }
    }

    @Test
    public void leavingTheScreens() {
        // sign-up: close arrow, fab, back and the sign-in link run the reveal close, then go back
        for (int way = 0; way < 4; way++) {
            ActivitySignup signup = openSignup(openLogin("person"));
            if (way == 0) signup.findViewById(R.id.toolbar_ic_arrow_back).performClick();
            if (way == 1) signup.findViewById(R.id.fab).performClick();
            if (way == 2) signup.onBackPressed();
            if (way == 3) signup.findViewById(R.id.btn_intent_singupp).performClick();
            // Closing is animated: nothing has finished until 600 ms of main looper time have run,
            // after which the card cv_add is hidden and the screen is finishing.
            assertFalse(signup.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.INVISIBLE, visibility(signup, R.id.cv_add));
            assertTrue(signup.isFinishing());
        }
        // login: close arrow, home and the back key go back
        ActivityLogin login = openLogin("person");
        login.findViewById(R.id.toolbar_ic_arrow_back).performClick();
        // Unlike sign-up, each way out of login finishes at once.
        assertTrue(login.isFinishing());
        login = openLogin("person");
        login.findViewById(R.id.toolbar_ic_home).performClick();
        assertTrue(login.isFinishing());
        login = openLogin("person");
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());

        // with force_login, sign-up's sign-in link opens the login screen with what was typed
        General.force_login = true;
        ActivitySignup signup = openSignup(openLogin("person"));
        type(signup, R.id.inputboth, "reza");
        signup.findViewById(R.id.btn_intent_singupp).performClick();
        Intent intent = started(signup, ActivityLogin.class);
        // The typed username travels under the extra mail, and sign-up finishes itself after
        // starting login.
        assertEquals("reza", intent.getStringExtra("mail"));
        assertEquals("person", intent.getStringExtra("ActivityName"));
        assertTrue(signup.isFinishing());
    }
}
