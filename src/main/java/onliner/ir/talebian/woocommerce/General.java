package onliner.ir.talebian.woocommerce;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app-wide holder: the shop's settings, the open screens and the texts that the screens share.
 */
public class General extends Application {

    /**
     * Set in onCreate to the application context, so it outlives every screen. It is null until
     * the Application object has been created.
     */
    public static Context context;
    /**
     * In the shown code only activityMain is filled; MainActivity stores itself there in onCreate.
     */
    public static Activity activityLogin, activitySignup, activityMain;

    /** The shop server's address; the stub server of stubs/ listens here by default. */
    public static String HOST_ADDRESS = "http://127.0.0.1:8080/";
    public static String master_vendor_id = "";
    public static boolean vendor_grouping = false;

    /** both, a value containing Choose, email or mobile. */
    public static String registerType = "both";
    /** password or sms. */
    public static String app_loginVerifyType = "password";
    public static boolean app_registerNameField = false;
    public static boolean force_login = false;

    /**
     * TimerSmsInt and TimerSmsBool are zeroed together by smsWaitOver, SMS_WAIT_MILLIS (120000 ms)
     * after the latest TimerSms call.
     */
    public static int TimerSmsInt = 0;
    public static boolean TimerSmsBool = false;
    /** How long the SMS sends stay counted after the last one. */
    public static final long SMS_WAIT_MILLIS = 2 * 60 * 1000;
    /**
     * Bound to the main looper, so smsWaitOver runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable smsWaitOver = new Runnable() {
        @Override
        public void run() {
            TimerSmsInt = 0;
            TimerSmsBool = false;
        }
    };

    public static boolean GetDataFromServerAgain = false;
    public static boolean ResumeMain = false;
    public static String indexJson = "";
    /**
     * It stays -1 until a login sets it; the login test expects 0 afterwards.
     */
    public static int woo_ballance = -1;

    public static String privacy_policy = "", terms_conditions = "", shopping_guide = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /** The app's language code. */
    public static String setLocalLan() {
        return "fa";
    }

    public static String setLocalLang() {
        return setLocalLan();
    }

    /**
     * Below Lollipop nothing changes. Color.parseColor throws IllegalArgumentException on text it
     * cannot read, e.g. a Session colour passed without its leading "#".
     */
    public static void changeStatusBarColor(String color, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setNavigationColor(String color, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.parseColor(color));
        }
    }

    public static void startBrowserr(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Starts the SMS wait anew; when it runs out, sending is open again. */
    public static void TimerSms() {
        // Removing first keeps at most one reset pending, so every call restarts the full wait and
        // an earlier call cannot cut it short.
        handler.removeCallbacks(smsWaitOver);
        handler.postDelayed(smsWaitOver, SMS_WAIT_MILLIS);
    }
}
