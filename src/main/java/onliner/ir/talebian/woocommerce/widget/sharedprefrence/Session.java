/*
 * Reads and writes string values in the private SharedPreferences file named by PREF_NAME, which
 * the tests also open directly under that name. Text getters return an empty string for a missing
 * key, and colour getters return a resource colour. Setters save with apply, so the in-memory
 * value changes at once while the write reaches disk in the background.
 */
package onliner.ir.talebian.woocommerce.widget.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import onliner.ir.talebian.woocommerce.R;

/**
 * The stored shop settings and the signed-in user. Colours are hex without the "#".
 */
public class Session {

    public static final String PREF_NAME = "session";

    private final Context context;
    private final SharedPreferences pref;

    public Session(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return pref.getString(key, "");
    }

    private void set(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private String getColor(String key, int defaultColor) {
        // When the key is missing, the resource colour is masked to its low 24 bits, which drops
        // alpha, and written as six upper-case hex digits: 0xFF3F51B5 becomes "3F51B5".
        return pref.getString(key, String.format("%06X", 0xFFFFFF & ContextCompat.getColor(context, defaultColor)));
    }

    public String getNavigationBg() {
        return getColor("navigationBg", R.color.colorPrimary);
    }

    public String geticonsColor() {
        return getColor("iconsColor", R.color.colorIcons);
    }

    public String getStatusBarBg() {
        return getColor("statusBarBg", R.color.colorPrimaryDark);
    }

    public String getUserCity() {
        return get("userCity");
    }

    public String getUserToken() {
        return get("userToken");
    }

    public String getUserEmail() {
        return get("userEmail");
    }

    public String getapp_termsLink() {
        return get("app_termsLink");
    }

    /** The states as JSON: [{"fa": .., "EN": ..}, ..]. */
    public String getStates() {
        return get("states");
    }

    public void setUserMAilPhone(String value) {
        set("userMailPhone", value);
    }

    public void setUserProfile(String value) {
        set("userProfile", value);
    }

    public void setUserName(String value) {
        set("userName", value);
    }

    /**
     * The launcher's force_login check treats an empty token as meaning there is no stored user.
     */
    public void setUserToken(String value) {
        set("userToken", value);
    }

    public void setUserEmail(String value) {
        set("userEmail", value);
    }

    public void setTypeAddress(String value) {
        set("typeAddress", value);
    }

    public void setStatusVerify(String value) {
        set("statusVerify", value);
    }
}
