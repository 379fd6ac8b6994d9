/*
 * Drives the launcher under Robolectric and follows the intents that it and the screens it opens
 * queue, using ShopTestBase's start and started helpers. One test walks from the person icon to
 * login and on to sign-up, checking each toolbar title; the other checks force_login against the
 * stored token.
 */
package onliner.ir.talebian.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import onliner.ir.talebian.woocommerce.pageMain.ActivityLogin;
import onliner.ir.talebian.woocommerce.pageMain.ActivitySignup;

public class MainActivityTest extends ShopTestBase {

    @Test
    public void personIconLeadsToLoginAndSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main, General.activityMain);
        main.findViewById(R.id.toolbar_ic_person).performClick();
        Intent toLogin = started(main, ActivityLogin.class);
        assertEquals("person", toLogin.getStringExtra("ActivityName"));

        ActivityLogin login = start(ActivityLogin.class, toLogin);
        // The login title is a space followed by string_lang019; sign-up's title joins two
        // strings, each after a space.
        assertEquals(" " + login.getString(R.string.string_lang019),
                ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
        login.findViewById(R.id.btn_intent_singup).performClick();
        ActivitySignup signup = start(ActivitySignup.class, started(login, ActivitySignup.class));
        assertEquals(" " + signup.getString(R.string.string_lang016) + " " + signup.getString(R.string.string_lang361),
                ((TextView) signup.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void forcedLoginOpensLoginAtOnceWithoutAStoredUser() {
        General.force_login = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main, ActivityLogin.class);

        // Written with commit so the value is on disk before the next MainActivity reads it
        // through Session; a non-empty token means no login screen is started.
        prefs().edit().putString("userToken", "stored").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
