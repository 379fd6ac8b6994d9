/*
 * Runs the login screen against the local shop server and checks what a login, a refused login and
 * a password reset do: what lands in the session file, which screen opens next with which extras,
 * and which errors and toasts appear. Accounts are first made through register, as another device
 * would. The SMS cases start a second server with SMS verification on, point General.HOST_ADDRESS
 * at it and stop it in finally, so a failed assertion leaves no server running.
 */
package onliner.ir.talebian.woocommerce.pageMain;

import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.openLogin;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.replied;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.text;
import static onliner.ir.talebian.woocommerce.pageMain.ScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class LoginServerTest extends ShopTestBase {

    static void logIn(ActivityLogin login, String username, String password) {
        // The phone field is used when it is shown, which happens in mobile registration;
        // otherwise the combined field is used. A null password types nothing, for SMS login where
        // the password field is hidden.
        type(login, login.findViewById(R.id.inputphone_edit).isShown() ? R.id.inputphone_edit : R.id.inputboth_edit, username);
        if (password != null) type(login, R.id.input_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInStoresTheSessionAndRoutesByActivityName() throws Exception {
        register(server, "ali@example.com", "secret");
        // Set to -1 so that the later check proves the login itself wrote 0.
        General.woo_ballance = -1;
        ActivityLogin login = openLogin("person");
        logIn(login, "ali@example.com", "secret");
        waitFor(login::isFinishing);
        Intent intent = started(login, ActivityProfilePager.class);
        assertEquals("FragmentPanelKarbari", intent.getStringExtra("currentFragment"));
        assertEquals("ali@example.com", prefs().getString("userName", null));
        assertEquals("ali@example.com", prefs().getString("userEmail", null));
        // The token's value comes from the server; only its length of 32 is fixed.
        assertEquals(32, prefs().getString("userToken", "").length());
        assertEquals(0, General.woo_ballance);

        // With pageAddToCard as the caller, a second login leads to ActivityInformation and stores
        // the billing address type.
        login = openLogin("pageAddToCard");
        logIn(login, "ali@example.com", "secret");
        waitFor(login::isFinishing);
        started(login, ActivityInformation.class);
        assertEquals("billing", prefs().getString("typeAddress", null));
    }

    @Test
    public void screenOpenedWithoutActivityName() throws Exception {
        // no extras: both ways to sign-up open it, and a login still saves the session and closes
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The fab and the sign-up link both start sign-up. started consumes each intent, so the
        // second pass of the loop sees only the second start.
        for (int opener : new int[]{R.id.fab, R.id.btn_intent_singup}) {
            login.findViewById(opener).performClick();
            started(login, ActivitySignup.class);
        }
        register(server, "ali@example.com", "secret");
        logIn(login, "ali@example.com", "secret");
        waitFor(login::isFinishing);
        // Without a caller name, no next screen is checked here, only that the token was saved.
        assertEquals(32, prefs().getString("userToken", "").length());

        // the caller named under nameActivity routes the same way
        ActivityLogin named = start(ActivityLogin.class, new Intent(app(), ActivityLogin.class).putExtra("nameActivity", "orders"));
        logIn(named, "ali@example.com", "secret");
        waitFor(named::isFinishing);
        // The caller name orders maps to the ActivityTrackingOrders fragment of the profile pager.
        assertEquals("ActivityTrackingOrders", started(named, ActivityProfilePager.class).getStringExtra("currentFragment"));
    }

    @Test
    public void refusedLogins() throws Exception {
        ActivityLogin login = openLogin("person");
        EditText username = login.findViewById(R.id.inputboth_edit);
        EditText password = login.findViewById(R.id.input_login_password);
        logIn(login, "", "secret");
        // Each local check puts the error on the field at fault and sends nothing, so these three
        // run without waiting: an empty username, an empty password, then a username containing a
        // space.
        assertEquals(" * ", username.getError().toString());
        logIn(login, "ali", "");
        assertEquals(" * ", password.getError().toString());
        logIn(login, "ali reza", "secret");
        assertEquals("نباید از فاصله (space) استفاده شود", username.getError().toString());

        // wrong details: the server's message with the hint; a second tap meanwhile is refused
        register(server, "ali@example.com", "secret");
        logIn(login, "ali@example.com", "wrong");
        // Before any reply is handled, the error line already shows string_lang108.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.string_lang108), text(login, R.id.text_view_error));
        waitFor(() -> replied(login));
        // replied alone is not enough, so the error text is awaited separately until it begins
        // with the server's message.
        waitFor(() -> text(login, R.id.text_view_error).startsWith("اطلاعات اشتباه"));
        assertTrue(text(login, R.id.text_view_error).endsWith("\n" + login.getString(R.string.string_lang362)));
        assertEquals(null, prefs().getString("userToken", null));

        // a mobile user while SMS verification is on goes to the verify screen
        ShopServer sms = new ShopServer(0, true);
        try {
            General.HOST_ADDRESS = "http://127.0.0.1:" + sms.port() + "/";
            register(sms, "09121234567", "123456789");
            General.registerType = "mobile";
            General.app_loginVerifyType = "sms";
            ActivityLogin mobileLogin = openLogin("person");
            // With a null password in SMS mode, the verify screen receives the mobile number and a
            // 32-character token instead of a completed login.
            logIn(mobileLogin, "09121234567", null);
            waitFor(() -> replied(mobileLogin));
            Intent intent = started(mobileLogin, ActivityVerifyLogin.class);
            assertEquals("09121234567", intent.getStringExtra("MOBILE"));
            assertEquals(32, intent.getStringExtra("TOKEN").length());
        } finally {
            sms.stop();
        }
    }

    @Test
    public void forgotPassword() throws Exception {
        ActivityLogin login = openLogin("person");
        login.findViewById(R.id.btn_forget_pass).performClick();
        // An empty username field gives only a toast and sends no request.
        assertEquals(login.getString(R.string.string_lang310), toast());

        type(login, R.id.inputboth_edit, "nobody@example.com");
        login.findViewById(R.id.btn_forget_pass).performClick();
        waitFor(() -> !text(login, R.id.text_view_error).isEmpty());
        // An unknown user is reported in the error line rather than as a toast.
        assertEquals("کاربری با این نام کاربری پیدا نشد", text(login, R.id.text_view_error));

        register(server, "ali@example.com", "secret");
        type(login, R.id.inputboth_edit, "ali@example.com");
        login.findViewById(R.id.btn_forget_pass).performClick();
        waitFor(() -> toast().contains("ali@example.com"));
        assertEquals("پیوند بازیابی رمز عبور برای ali@example.com فرستاده شد", toast());

        ShopServer sms = new ShopServer(0, true);
        try {
            General.HOST_ADDRESS = "http://127.0.0.1:" + sms.port() + "/";
            register(sms, "09121234567", "123456789");
            type(login, R.id.inputboth_edit, "09121234567");
            login.findViewById(R.id.btn_forget_pass).performClick();
            // For a mobile user on the SMS server, the reply brings a toast and a start of the
            // verify screen in FORGET mode; both are awaited before the intent is read.
            waitFor(() -> replied(login) && toast().startsWith("کد بازیابی"));
            Intent intent = started(login, ActivityVerifyLogin.class);
            assertEquals("FORGET", intent.getStringExtra("STATUS"));
            assertEquals("09121234567", intent.getStringExtra("MOBILE"));
        } finally {
            sms.stop();
        }
    }

    @Test
    public void staticContentsReachTheRulesScreen() throws Exception {
        openLogin("person");
        // Opening the login screen loads the static contents from the server into General's three
        // text fields; the wait ends when the terms arrive.
        waitFor(() -> !General.terms_conditions.isEmpty());
        assertEquals("اطلاعات شما نزد فروشگاه محفوظ است.", General.privacy_policy);
        assertEquals("کالا را به سبد خرید بیفزایید و سفارش را ثبت کنید.", General.shopping_guide);
        ActivityRulels rules = Robolectric.buildActivity(ActivityRulels.class).setup().get();
        // The rules screen's content frame holds its ScrollView, whose only child is the TextView
        // with the terms.
        ScrollView scroll = (ScrollView) ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("خرید از فروشگاه به معنی پذیرش این قوانین است.", ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
