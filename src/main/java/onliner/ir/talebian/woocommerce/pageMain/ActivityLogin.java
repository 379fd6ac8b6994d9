/*
 * Shows a sign-in screen for the store app and, on submit, posts the entered login and password to
 * General.HOST_ADDRESS with Volley. On success it stores the returned user in Session and opens a
 * screen chosen from the nameActivity launch extra. onCreate reads the launch extras into static
 * fields, colors the toolbar and card from Session, picks which username field to show from
 * General.registerType, and starts a static-contents request whose array reply fills General's
 * policy texts. The login button goes through SignIn, which limits repeated SMS sends and then
 * calls SignInS. The forgot-password link goes through ForgetPasS to the ForgetPass request. The
 * static active flag gates onBackPressed, so code that leaves the screen sets it to true first,
 * and loginStatus stops a second login while one is pending.
 */
package onliner.ir.talebian.woocommerce.pageMain;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onliner.ir.talebian.woocommerce.General;
import onliner.ir.talebian.woocommerce.MainActivity;
import onliner.ir.talebian.woocommerce.R;
import onliner.ir.talebian.woocommerce.fonts.TypeFaceUtil;
import onliner.ir.talebian.woocommerce.pageAddToCard.ActivityInformation;
import onliner.ir.talebian.woocommerce.pageLoginAndSignup.ActivityVerifyLogin;
import onliner.ir.talebian.woocommerce.pageProfile.ActivityProfilePager;
import onliner.ir.talebian.woocommerce.widget.TLSSocketFactory;
import onliner.ir.talebian.woocommerce.widget.sharedprefrence.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields below are static, so their values are shared by every instance of this activity
 * and outlive it. SignInS reads the static nameActivity, and the forgot-password path reads the
 * static username.
 */
@SuppressWarnings("deprecation")

public class ActivityLogin extends AppCompatActivity {

    /**
     * inputUsername is not looked up by id. onCreate points it at one of inputboth, inputmail or
     * inputphone, depending on General.registerType, and the login and forgot-password handlers
     * read the login only through it.
     */
    private EditText inputUsername, inputmail, inputphone, inputboth, inputPassword;
    private RelativeLayout btnLogin;
    private LinearLayout lay_login_password, btnIntentSignUp, btnForgetPass, layout_btn_login;
    private FloatingActionButton fab;
    private  ProgressBar progressbar_login;
    private TextView text_view_error, toolbarTitle, text1;
    private Toolbar mToolbar;
    /**
     * Both are refilled from the text fields on each login tap. SignIn then rewrites them with
     * Latin digits before they are sent.
     */
    public static String username, password;
    private RelativeLayout lay_inputmail, lay_inputphone, lay_inputboth;
    /**
     * Gate for onBackPressed: the override only leaves the screen when this is true, and it resets
     * the flag after doing so. Callers set it to true just before they call onBackPressed.
     */
    static boolean active = false;
    private Session session;
    private CardView cv;
    /**
     * Prefill values taken from the "mail" and "pass" launch extras. onCreate copies them into the
     * fields only when they pass its length and "null" checks.
     */
    public static String mailString = "", passString = "";
    /**
     * Name of the screen that launched the login. After a successful login, SignInS maps it to a
     * destination, and it is forwarded to the sign-up and verification screens.
     */
    public static String nameActivity = "";
    /**
     * loginStatus is true when no login request is in flight. SignIn clears it, and the response
     * and error handlers of SignInS set it again, so a tap in between only shows an error text.
     */
    private boolean loginStatus = true, showPassStatus = true;


    /**
     * These are kept as fields, not locals, so the failure branch of SignInS can still read a
     * userToken that an earlier reply left in loginUser.
     */
    JSONObject loginData, loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/IRANsanslight.ttf");

        try {
            // A failure to lock the screen to portrait is only logged, and the rest of setup goes
            // on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The language code comes from General.setLocalLan() and becomes the process default
            // locale. Any exception in this block is swallowed, so a bad code leaves the resources
            // in their current language.
            String languageToLoad = General.setLocalLan();
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                    getBaseContext().createConfigurationContext(config);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The deprecated locale field and updateConfiguration set the language on the base
            // context's resources. The newer setLocale call above does not, on its own, change the
            // resources of this activity.
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
        }

        // The layout must be in place before any findViewById call below. Otherwise the lookups
        // return null.
        setContentView(R.layout.activity_login);
        // Publishes this instance through a static field in General, so code outside this class
        // can reach the live login screen.
        General.activityLogin = this;
        try {
            // Prepending "" turns a missing extra, or a launch without extras, into the text
            // "null". That is why the prefill checks further down reject any value that contains
            // "null".
            mailString = "" + getIntent().getStringExtra("mail");
            passString = "" + getIntent().getStringExtra("pass");
            // Callers use either of two extra keys for the launching screen: "nameActivity" is
            // tried first, then "ActivityName". If both are missing, nameActivity stays null.
            nameActivity = getIntent().getStringExtra("nameActivity");
            if(nameActivity == null) {
                nameActivity = getIntent().getStringExtra("ActivityName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // The Session must exist before initView, because initView reads the navigation color from
        // it to tint the card.
        session = new Session(getApplicationContext());
        initView();

        try {
            // Session holds colors as hex digits without the "#". If the stored value cannot be
            // parsed, parseColor throws, the catch swallows it, and the toolbar and bars keep
            // their layout colors.
            mToolbar.setBackgroundColor(Color.parseColor("#" + session.getNavigationBg()));
            General.changeStatusBarColor("#" + session.getNavigationBg(), getWindow());
            General.setNavigationColor("#" + session.getNavigationBg(), getWindow());

        } catch (Exception e) {
        }
        try {
            toolbarTitle.setTextColor(Color.parseColor("#" + session.geticonsColor()));
        } catch (Exception e) {

        }

        try {
            // Sent in the background. Its reply only fills static texts in General and does not
            // touch this screen's views.
            staticContentsFromServer();
        } catch (Exception e) {
        }
        try {
            ImageView toolbar_ic_arrow_back = (ImageView) mToolbar.findViewById(R.id.toolbar_ic_arrow_back);
            // The toolbar back arrow is replaced with a clear icon, tinted with the session icon
            // color.
            toolbar_ic_arrow_back.setImageResource(R.drawable.ic_clear);
            ImageViewCompat.setImageTintList(toolbar_ic_arrow_back, ColorStateList.valueOf(Color.parseColor("#" + session.geticonsColor())));
            toolbar_ic_arrow_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When General.force_login is set, closing the login ends this activity
                        // and the main activity, then stops the whole process with System.exit(0),
                        // so the app cannot be used without logging in.
                        if (General.force_login) {
                            finish();
                            General.activityMain.finish();
                            System.exit(0);
                        } else {
                            // active must be set first. Otherwise the onBackPressed override
                            // ignores the call and the screen stays open.
                            active = true;
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ImageView ic_home = (ImageView) mToolbar.findViewById(R.id.toolbar_ic_home);
            ImageViewCompat.setImageTintList(ic_home, ColorStateList.valueOf(Color.parseColor("#" + session.geticonsColor())));
            ic_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same rule as the close icon: under force_login the home icon ends the
                        // app instead of going back.
                        if (General.force_login) {
                            finish();
                            General.activityMain.finish();
                            System.exit(0);
                        } else {
                            active = true;
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ImageView ic_person = (ImageView) mToolbar.findViewById(R.id.toolbar_ic_person);
            ImageViewCompat.setImageTintList(ic_person, ColorStateList.valueOf(Color.parseColor("#" + session.geticonsColor())));

        } catch (Exception e) {

        }

        // The leading space is part of the title text.
        toolbarTitle.setText(" " + getString(R.string.string_lang019));
        layout_btn_login = (LinearLayout) findViewById(R.id.layout_btn_login);
        lay_login_password = (LinearLayout) findViewById(R.id.lay_login_password);
        btnForgetPass = (LinearLayout) findViewById(R.id.btn_forget_pass);

        progressbar_login = (ProgressBar) findViewById(R.id.progressbar_login);
        // The spinner starts hidden and the button shown. The two are swapped while a request runs
        // and swapped back in the response and error handlers.
        progressbar_login.setVisibility(View.INVISIBLE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Indeterminate tint lists exist only from Lollipop, so older devices keep the
                // default spinner color.
                progressbar_login.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getStatusBarBg())));
            }
        } catch (Exception e) {

        }
        layout_btn_login.setVisibility(View.VISIBLE);

        text_view_error = (TextView) findViewById(R.id.text_view_error);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/IRANsanslight.ttf");

        lay_inputboth = (RelativeLayout) findViewById(R.id.lay_inputboth);
        lay_inputmail = (RelativeLayout) findViewById(R.id.lay_inputmail);
        lay_inputphone = (RelativeLayout) findViewById(R.id.lay_inputphone);

        inputboth = (EditText) findViewById(R.id.inputboth_edit);
        inputmail = (EditText) findViewById(R.id.inputmail_edit);
        inputphone = (EditText) findViewById(R.id.inputphone_edit);
        inputPassword = (EditText) findViewById(R.id.input_login_password);
        inputPassword.setTypeface(type);

        // setListener must run after initView, because it sets a listener on fab, and fab is
        // looked up in initView.
        setListener();

        try {
            // Chooses the username field. "both", or any value containing "Choose", shows the
            // combined field; "email" shows the mail field; "mobile" shows the phone field. If the
            // type is "mobile" and the verify type contains "sms", the password row is hidden and
            // filled with a fixed value. That keeps the non-empty password check in the login
            // click from blocking an SMS login.
            if (General.registerType.equals("both") || General.registerType.contains("Choose")) {
                lay_inputboth.setVisibility(View.VISIBLE);
                inputUsername = inputboth;
            } else if (General.registerType.equals("email")) {
                inputUsername = inputmail;
                lay_inputboth.setVisibility(View.GONE);
                lay_inputmail.setVisibility(View.VISIBLE);
            } else if (General.registerType.equals("mobile")) {
                inputUsername = inputphone;
                lay_inputphone.setVisibility(View.VISIBLE);
                lay_inputboth.setVisibility(View.GONE);
                if (General.app_loginVerifyType.contains("sms")) {
                    // SMS login hides the password field; a dummy value keeps it from being empty
                    inputPassword.setVisibility(View.INVISIBLE);
                    lay_login_password.setVisibility(View.INVISIBLE);
                    btnForgetPass.setVisibility(View.INVISIBLE);
                    inputPassword.setText("123456789");
                } else if (General.app_loginVerifyType.contains("password")) {
                    inputPassword.setVisibility(View.VISIBLE);
                    lay_login_password.setVisibility(View.VISIBLE);
                    btnForgetPass.setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Prefill needs more than one character and no "null" text. For example, a launch without
        // a "mail" extra gives "null" and is skipped, and a one-character value is skipped as
        // well.
        if (mailString.length() > 1 && !mailString.contains("null")) {
            inputUsername.setText(mailString);
        }
        if (passString.length() > 1 && !passString.contains("null")) {
            inputPassword.setText(passString);
        }

        btnLogin = (RelativeLayout) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                /*
                 * login to server
                 * */
                try {
                    // Appending to "" turns the Editable into a plain String. An empty field gives
                    // "", which the checks below catch.
                    username = inputUsername.getText() + "";
                    password = inputPassword.getText() + "";
                    text_view_error.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Setting active here lets a later onBackPressed, such as the one after a
                    // successful login, leave the screen.
                    active = true;
                    // Checks run in order and stop at the first failure: empty login, then empty
                    // password, then a login containing a space. For " a b" with a password, only
                    // the space error is shown.
                    if (username.isEmpty()) {
                        inputUsername.setError(" * ");
                        inputUsername.requestFocus();
                    } else if (password.isEmpty()) {
                        inputPassword.setError(" * ");
                        inputPassword.requestFocus();
                    } else if (username.contains(" ")) {
                        inputUsername.setError("نباید از فاصله (space) استفاده شود");
                        inputUsername.requestFocus();
                    } else {
                        try {
                            inputUsername.setError(null);
                            inputPassword.setError(null);
                            // If an earlier login is still waiting for its reply, loginStatus is
                            // false, and the tap only shows the string_lang108 message.
                            if (loginStatus) {
                                // Converts Persian digits to ASCII before sending. For example, a
                                // phone typed as "۰۹۱۲" becomes "0912".
                                username = getPersianNumbers(username);
                                try {
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    if (inputManager != null) {
                                        // The soft keyboard is hidden before the request, so the
                                        // spinner and any error text are not covered.
                                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SignIn(); // with true loginStatus
                            } else {
                                text_view_error.setText(getString(R.string.string_lang108));
                            }
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password request reuses the static username, so it is refreshed from
                // the login field here. An empty field shows a toast and sends nothing.
                username = inputUsername.getText() + "";
                if (username.length() < 1) {
                    Toast.makeText(getApplicationContext(), General.context.getString(R.string.string_lang310), Toast.LENGTH_SHORT).show();
                } else {
                    // Click listeners already run on the UI thread, so runOnUiThread runs
                    // ForgetPasS at once, not later.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ForgetPasS();

                        }
                    });

                }
            }
        });

        // Link to Sign Up Screen
        btnIntentSignUp = (LinearLayout) findViewById(R.id.btn_intent_singup);

        btnIntentSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                active = true;
                // Opens sign-up and passes along the text typed so far. "mail" and "pass" let the
                // sign-up screen prefill its fields, and both name extras carry the launching
                // screen onward.
                Intent intent = new Intent(ActivityLogin.this, ActivitySignup.class);
                ActivityOptions options = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setExitTransition(null);
                    getWindow().setEnterTransition(null);

                    // From Lollipop on, the fab is the shared element of the transition. The
                    // window's own enter and exit transitions are cleared just before, so only the
                    // shared fab animates.
                    options = ActivityOptions.makeSceneTransitionAnimation(ActivityLogin.this, fab, fab.getTransitionName());

                    intent.putExtra("mail", "" + inputUsername.getText());
                    intent.putExtra("pass", "" + inputPassword.getText());
                    intent.putExtra("nameActivity", nameActivity);
                    // "" + a missing key, or a launch without extras, forwards the text "null".
                    intent.putExtra("ActivityName", "" + getIntent().getStringExtra("ActivityName"));
                    startActivity(intent, options.toBundle());
                } else {
                    intent.putExtra("mail", "" + inputUsername.getText());
                    intent.putExtra("pass", "" + inputPassword.getText());
                    intent.putExtra("nameActivity", nameActivity);
                    intent.putExtra("ActivityName", "" + getIntent().getStringExtra("ActivityName"));

                    startActivity(intent);
                }

            }

        });

        text1 = (TextView) findViewById(R.id.login_text_1);
        text1.setText(getString(R.string.string_lang398));
        ImageView toolbar_ic_person = (ImageView) findViewById(R.id.toolbar_ic_person);
        toolbar_ic_person.setVisibility(View.GONE);
    }

    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Volley form of the forgot-password request. The response handler restores the button, parses
     * the JSON status, and on success may open verification with STATUS "FORGET". On failure it
     * shows the server's error text.
     */
    private void ForgetPass(final String email) {

        StringRequest strReq = new StringRequest(Request.Method.POST, General.HOST_ADDRESS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The button and spinner are restored before parsing, so a parse failure below
                    // does not leave the spinner running.
                    layout_btn_login.setVisibility(View.VISIBLE);
                    progressbar_login.setVisibility(View.INVISIBLE);
                } catch (Exception e) {

                }
                if (response != null) {
                    try {
                        JSONObject jObj = null;
                        try {
                            // drop anything the server printed before the JSON body
                            response = "{\"status\":"+response.split("\"status\":",2)[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: the reply "Notice: x{\"status\":true,\"data\":{...}}" becomes
                        // "{\"status\":true,\"data\":{...}}". If there is no "status" key,
                        // indexing [1] throws, the catch logs it, and the reply is parsed
                        // unchanged.
                        jObj = new JSONObject(response);
                        boolean isOk = jObj.getBoolean("status");
                        if (isOk) {
                            JSONObject messageData = jObj.getJSONObject("data");
                            String messageStr = messageData.getString("message");
                            try {
                                // If "verify" or "user" is missing, getBoolean or getJSONObject
                                // throws into this catch. No verification screen opens, but the
                                // toast below still shows the message.
                                boolean verify = messageData.getBoolean("verify");
                                JSONObject user=messageData.getJSONObject("user");
                                if (verify) {
                                    Intent intent = new Intent(ActivityLogin.this,ActivityVerifyLogin.class);
                                    intent.putExtra("MOBILE",user.getString("username"));
                                    intent.putExtra("TOKEN",user.getString("userToken"));
                                    intent.putExtra("STATUS","FORGET");
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This toast runs on every success, with or without verification.
                            Toast.makeText(getApplicationContext(), messageStr, Toast.LENGTH_SHORT).show();
                        } else {
                            // On a false status, the "error.message" text goes into the error
                            // view. A reply that is not JSON, or lacks these keys, is dropped
                            // silently by the outer catch.
                            JSONObject messageError = jObj.getJSONObject("error");
                            String messageStr = messageError.getString("message");
                            text_view_error.setText(messageStr);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    layout_btn_login.setVisibility(View.VISIBLE);
                    progressbar_login.setVisibility(View.INVISIBLE);
                } catch (Exception e) {

                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Session session = new Session(getApplicationContext());
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("osa_lang", "" + General.setLocalLang());
                params.put("action", "forgetPass");
                params.put("email", "" + email);
                params.put("client_type", "android");
                // The stored city is sent only when vendor grouping is on and the value is usable.
                // Example: with no city stored, "" + null gives "null", which contains "null", so
                // an empty vendor_town is sent.
                String vendor_town = "" + session.getUserCity();
                if (vendor_town.contains("none") || vendor_town.contains("null") || !General.vendor_grouping) {
                    vendor_town = "";
                }
                params.put("vendor_town", "" + vendor_town);
                params.put("digits_request_type", "forgot");
                params.put("master_vendor_id", "" + General.master_vendor_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // These headers replace Volley's defaults for this request. The body stays
                // form-encoded, matching the Content-Type set here.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                headers.put("User-agent","StoreClient");
                return headers;
            }
        };
        RequestQueue queue = null;
        // On Android 4.1 to 4.4 (API 16 to 19), the queue uses a HurlStack built on the app's
        // TLSSocketFactory. Newer versions use Volley's default stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack hurlStack = null;
            try {
                // This Google Play services call updates the device's security provider when
                // needed. If Play services can be repaired, a system notification is shown; if
                // they are unavailable, the error is ignored and the request still goes out.
                ProviderInstaller.installIfNeeded(General.context);
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date, disabled, etc.
                // Prompt the user to install/update/enable Google Play services.
                GooglePlayServicesUtil
                        .showErrorNotification(e.getConnectionStatusCode(), General.context);
            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider security provider.

            }
            try {
                // If building the socket factory throws either checked exception, a plain
                // HurlStack is used instead, so the request is still sent.
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                hurlStack = new HurlStack();

            }
            // Each call builds a new RequestQueue on General.context instead of reusing one.
            queue = Volley.newRequestQueue(General.context, hurlStack);
        } else {
            queue = Volley.newRequestQueue(General.context);
        }

        // 25 s first timeout and up to 5 retries. With Volley's default backoff multiplier of 1,
        // each retry doubles the timeout (25 s, 50 s, 100 s and so on), so a dead server can keep
        // the spinner up for a long time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is turned off, so each reply comes fresh from the server.
        strReq.setShouldCache(false);

        queue.add(strReq);
    }

    /**
     * Entry point of the login button. Both branches swap the button for the spinner, convert
     * digits, store the login in Session, clear loginStatus, and call SignInS. The SMS-on-mobile
     * branch also counts attempts and can refuse to send.
     */
    public void SignIn() {
        if (General.app_loginVerifyType.contains("sms") && General.registerType.equals("mobile")) {
            // The attempt is counted before the block check, so refused taps also raise
            // General.TimerSmsInt.
            General.TimerSmsInt +=1;
            // While General.TimerSmsBool is true, an SMS login shows a "please wait" toast and
            // returns without sending. loginStatus stays true, so the button can be tapped again.
            if (General.TimerSmsBool) {
                Toast.makeText(this,"لطفا تا اتمام زمان مجدد برای ارسال پیامک صبر کنید",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                layout_btn_login.setVisibility(View.INVISIBLE);
                progressbar_login.setVisibility(View.VISIBLE);
                username = getPersianNumbers(username);
                password = getPersianNumbers(password);
                // The converted login is saved to Session before the request, whatever the
                // outcome.
                session.setUserMAilPhone(username);
                // Cleared here and set back by the SignInS handlers. Until then, a tap on the
                // login button shows an error instead of sending.
                loginStatus = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            General.TimerSms();
            // Example: if TimerSmsInt was 0 before the first tap, the fourth tap raises it to 4,
            // which is greater than 3. That sets the flag, and later SMS taps are refused while it
            // stays true.
            if (General.TimerSmsInt>3) {
                General.TimerSmsBool = true;
            }
            SignInS(username, password);
        } else {
            try {
                layout_btn_login.setVisibility(View.INVISIBLE);
                progressbar_login.setVisibility(View.VISIBLE);
                username = getPersianNumbers(username);
                password = getPersianNumbers(password);
                session.setUserMAilPhone(username);
                loginStatus = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            SignInS(username, password);
        }

    }

    /**
     * Forgot-password counterpart of SignIn. In the SMS-on-mobile case it honors the same
     * TimerSmsBool block and threshold, but it does not raise TimerSmsInt itself. It sends the
     * static username as read by the click handler.
     */
    public void ForgetPasS() {
        if (General.app_loginVerifyType.contains("sms") && General.registerType.equals("mobile")) {
            if (General.TimerSmsBool) {
                Toast.makeText(this,"لطفا تا اتمام زمان مجدد برای ارسال پیامک صبر کنید",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                layout_btn_login.setVisibility(View.INVISIBLE);
                progressbar_login.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            General.TimerSms();
            if (General.TimerSmsInt>3) {
                General.TimerSmsBool = true;
            }
            // username is sent as the "email" parameter, whether it holds an address or a phone
            // number.
            ForgetPass(username);
        } else {
            try {
                layout_btn_login.setVisibility(View.INVISIBLE);
                progressbar_login.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ForgetPass(username);
        }
    }

    /**
     * Sends the doLogin request. A successful reply stores the user and navigates by nameActivity.
     * A failed one either opens SMS verification, when the error sets goVerify, or shows the error
     * text. Parse failures and network errors restore the button and loginStatus.
     */
    private void SignInS(final String email, final String password) {

        StringRequest strReq = new StringRequest(Request.Method.POST, General.HOST_ADDRESS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // loginStatus and the button are reset before parsing, so any exception
                    // further down still leaves the screen ready for another try.
                    loginStatus = true;
                    layout_btn_login.setVisibility(View.VISIBLE);
                    progressbar_login.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginStatus = true;
                if (response != null) {
                    try {
                        JSONObject jObj = null;
                        try {
                            // drop anything the server printed before the JSON body
                            response = "{\"status\":"+response.split("\"status\":",2)[1];
                        } catch (Exception e) {
                        }
                        // The reply is trimmed to start at the "status" key, as in ForgetPass. If
                        // it does not parse, the outer catch restores the button and nothing is
                        // stored.
                        jObj = new JSONObject(response);
                        boolean isOk = jObj.getBoolean("status");
                        try {
                            // loginData and loginUser are read before the status check, so a
                            // failed reply that includes data.user also updates them. When the
                            // keys are missing, the earlier values stay.
                            loginData = jObj.getJSONObject("data");
                            loginUser = loginData.getJSONObject("user");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isOk) {

                            // Reading "message" makes a success reply without it throw into the
                            // outer catch, before any session value is stored.
                            String messageStr = loginData.getString("message");
                            loginStatus = true;
                            layout_btn_login.setVisibility(View.VISIBLE);
                            progressbar_login.setVisibility(View.INVISIBLE);
                            try {
                                // Set on every successful login, before the branch-specific
                                // navigation, and set again inside several branches.
                                General.GetDataFromServerAgain = true;
                                General.indexJson = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String urlProfile = loginUser.getString("OSA_avatar");
                                // The avatar URL is saved even if it is empty. A missing key is
                                // logged and login goes on.
                                session.setUserProfile("" + urlProfile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The balance is -1 when the key is absent or not a number.
                                // Example: "woo_ballance": "abc" makes getInt throw, so the catch
                                // sets -1.
                                if (loginUser.has("woo_ballance")) {
                                    General.woo_ballance = loginUser.getInt("woo_ballance");
                                } else {
                                    General.woo_ballance = -1;
                                }
                            } catch (Exception e) {
                                General.woo_ballance = -1;
                                e.printStackTrace();
                            }
                            int num = -1;
                            // The caller's name as read in onCreate. A name that is not listed,
                            // or none ("null"), leaves num at -1, which takes the default branch.
                            String nameActivity = "" + ActivityLogin.nameActivity;
                            // Maps the caller name to a branch number. For example, "orders" gives
                            // 2 and "drawer" gives 13.
                            switch (nameActivity) {
                                case "pageAddToCard":
                                    num = 0;
                                    break;
                                case "favorite":
                                    num = 1;
                                    break;
                                case "orders":
                                    num = 2;
                                    break;
                                case "person":
                                    num = 3;
                                    break;
                                case "profile":
                                    num = 4;
                                    break;
                                case "setting":
                                    num = 5;
                                    break;
                                case "panel":
                                    num = 6;
                                    break;
                                case "lastView":
                                    num = 7;
                                    break;
                                case "notif":
                                    num = 8;
                                    break;
                                case "main":
                                    num = 9;
                                    break;
                                case "ascng":
                                    num = 10;
                                    break;
                                case "blog":
                                    num = 11;
                                    break;
                                case "single":
                                    num = 12;
                                    break;
                                case "drawer":
                                    num = 13;
                                    break;
                            }

                            // Every branch stores the user's name, userToken and username in
                            // Session. Case 9 is the exception: it stores them only for a
                            // "RESETPASS" status. A missing key in loginUser throws into the outer
                            // catch after any setters that already ran.
                            switch (num) {

                                // Coming from the cart: the address type is set to "billing",
                                // ActivityInformation opens, and the login screen closes behind
                                // it.
                                case 0: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    session.setTypeAddress("billing");
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityInformation.class);
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                // Coming from favorites: MainActivity is started with
                                // General.ResumeMain and GetDataFromServerAgain set.
                                case 1: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    try {
                                        General.GetDataFromServerAgain = true;
                                        General.indexJson = "";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, MainActivity.class);
                                    General.GetDataFromServerAgain = true;
                                    General.ResumeMain = true;
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                // Opens the profile pager on the fragment named
                                // "ActivityTrackingOrders".
                                case 2: {

                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "ActivityTrackingOrders");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                // Cases 3 to 6 ("person", "profile", "setting", "panel") all open
                                // the profile pager on "FragmentPanelKarbari".
                                case 3: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "FragmentPanelKarbari");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                case 4: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "FragmentPanelKarbari");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                case 5: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "FragmentPanelKarbari");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                case 6: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "FragmentPanelKarbari");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                // Case 7 opens "FragmentLastView" and case 8 opens
                                // "FragmentEtelaeye", both in the profile pager.
                                case 7: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "FragmentLastView");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                case 8: {
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, ActivityProfilePager.class);
                                    intent.putExtra("currentFragment", "FragmentEtelaeye");
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                case 9: {
                                    String phoneStatus = getIntent().getStringExtra("STATUS");
                                    // The STATUS extra is compared without a null check. A launch
                                    // that lacks it throws into the outer catch, which restores
                                    // the button, and no navigation happens.
                                    if (phoneStatus.equals("RESETPASS")) {
                                        session.setUserName("" + loginUser.getString("name"));
                                        session.setUserToken("" + loginUser.getString("userToken"));
                                        session.setUserEmail("" + loginUser.getString("username"));
                                    }
                                    try {
                                        General.GetDataFromServerAgain = true;
                                        General.indexJson = "";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, MainActivity.class);
                                    // CLEAR_TOP removes activities above an existing MainActivity
                                    // in the task, and the EXIT extra is passed for MainActivity
                                    // to read.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("EXIT", true);
                                    General.GetDataFromServerAgain = true;
                                    General.ResumeMain = true;
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                }
                                // Case 10 ("ascng") goes to MainActivity like case 1, without
                                // CLEAR_TOP or the EXIT extra.
                                case 10:
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    try {
                                        General.GetDataFromServerAgain = true;
                                        General.indexJson = "";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, MainActivity.class);
                                    General.GetDataFromServerAgain = true;
                                    General.ResumeMain = true;
                                    startActivity(intent);
                                    active = true;
                                    onBackPressed();
                                    break;
                                // Cases 11, 12, 13 and the unmatched -1 only store the user and go
                                // back to the previous screen, without starting a new activity.
                                case 11:
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    active = true;
                                    onBackPressed();
                                    break;
                                case 12:
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    active = true;
                                    onBackPressed();
                                    break;
                                default:
                                    session.setUserName("" + loginUser.getString("name"));
                                    session.setUserToken("" + loginUser.getString("userToken"));
                                    session.setUserEmail("" + loginUser.getString("username"));
                                    active = true;
                                    onBackPressed();
                                    break;
                            }
                            // Runs after the switch for every branch. active is set again, because
                            // the onBackPressed inside the branch has already reset it.
                            active = true;
                            onBackPressed();
                        } else {
                            // Failure branch: "error.message" is required. If it is missing, the
                            // outer catch restores the button without showing a message.
                            JSONObject messageError = jObj.getJSONObject("error");
                            String messageStr = messageError.getString("message");
                            try {
                                // The heading text shakes for 1.5 s to signal the failed login.
                                YoYo.with(Techniques.Shake)
                                        .duration(1500)
                                        .playOn(text1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // goVerify is false unless the error object holds a boolean true under
                            // that key.
                            boolean goVerify = false;
                            try {
                                goVerify = messageError.getBoolean("goVerify");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Opens SMS verification with the typed login, a token and the caller
                            // name. The button was already restored at the top of this handler.
                            if (goVerify) {
                                Intent intent = new Intent(ActivityLogin.this,ActivityVerifyLogin.class);
                                intent.putExtra("MOBILE",""+username);
                                // The token comes from loginUser as left by this reply or an
                                // earlier one. If neither set it, the call throws into the outer
                                // catch.
                                intent.putExtra("TOKEN", "" + loginUser.getString("userToken"));
                                intent.putExtra("ActivityName",nameActivity);
                                startActivity(intent);
                            } else {
                                // Either of two fixed phrases in the server message adds the
                                // string_lang362 hint on a new line.
                                if (messageStr.contains("اطلاعات اشتباه") || messageStr.contains("wrrong")) {
                                    messageStr = messageStr + "\n" + getString(R.string.string_lang362);
                                }
                                text_view_error.setText(messageStr);
                                layout_btn_login.setVisibility(View.VISIBLE);
                                progressbar_login.setVisibility(View.INVISIBLE);
                                loginStatus = true;
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or key error ends here. The button and loginStatus are reset,
                        // and no message is shown.
                        try {
                            loginStatus = true;
                            layout_btn_login.setVisibility(View.VISIBLE);
                            progressbar_login.setVisibility(View.INVISIBLE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network failure or timeout after all retries, the button comes back and no
                // error text is set.
                try {
                    loginStatus = true;
                    layout_btn_login.setVisibility(View.VISIBLE);
                    progressbar_login.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Session session = new Session(getApplicationContext());
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("action", "doLogin");
                params.put("email", "" + email);
                params.put("osa_lang", "" + General.setLocalLang());
                params.put("password", "" + password);
                // googleID is taken from the email stored in Session, which may be empty or "null"
                // text before a first login.
                params.put("googleID", "" + session.getUserEmail());
                params.put("master_vendor_id", "" + General.master_vendor_id);
                params.put("digits_request_type", "login");
                String vendor_town = "" + session.getUserCity();
                if (vendor_town.contains("none") || vendor_town.contains("null") || !General.vendor_grouping) {
                    vendor_town = "";
                }
                params.put("vendor_town", "" + vendor_town);
                params.put("client_type", "android");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                headers.put("User-agent","StoreClient");
                return headers;
            }
        };
        RequestQueue queue = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack hurlStack = null;
            try {
                ProviderInstaller.installIfNeeded(General.context);
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date, disabled, etc.
                // Prompt the user to install/update/enable Google Play services.
                GooglePlayServicesUtil
                        .showErrorNotification(e.getConnectionStatusCode(), General.context);
            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider security provider.

            }
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                hurlStack = new HurlStack();

            }
            queue = Volley.newRequestQueue(General.context, hurlStack);
        } else {
            queue = Volley.newRequestQueue(General.context);
        }

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        strReq.setShouldCache(false);

        queue.add(strReq);
    }

    /**
     * The back key goes through the same force_login rule as the toolbar icons. Other keys get no
     * handling here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (General.force_login) {
                    finish();
                    General.activityMain.finish();
                    System.exit(0);
                } else {
                    active = true;
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false reports the key as not consumed.
        return false;
    }

    /**
     * The active gate makes stray or repeated calls do nothing. A call leaves the screen only
     * after code has set active, and the flag is cleared again right after.
     */
    @Override
    public void onBackPressed() {
        if (active) {
            super.onBackPressed();
            active = false;
        }
    }

    /**
     * Standalone forgot-password request on an AsyncTask with URLConnection. It sends the same
     * fields as the Volley ForgetPass method and handles the reply the same way.
     */
    public class ForgetPass extends AsyncTask {

        private String email, result;
        private String linkcon = General.HOST_ADDRESS;

        /**
         * The constructor touches views, so the task must be created on the UI thread. The button
         * stays hidden until onPostExecute.
         */
        ForgetPass(String email) {
            this.email = email;
            layout_btn_login.setVisibility(View.INVISIBLE);
            progressbar_login.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            try {
                String link = linkcon;

                // Each key and value goes through URLEncoder, so spaces, "&" and non-ASCII letters
                // in the login cannot break the form.
                String data = URLEncoder.encode("action", "utf8") + "=" + URLEncoder.encode("forgetPass", "utf8");
                data += "&" + URLEncoder.encode("client_type", "utf8") + "=" + URLEncoder.encode("android", "utf8");
                data += "&" + URLEncoder.encode("osa_lang", "utf8") + "=" + URLEncoder.encode("" + General.setLocalLang(), "utf8");
                data += "&" + URLEncoder.encode("email", "utf8") + "=" + URLEncoder.encode("" + email, "utf8");
                data += "&" + URLEncoder.encode("digits_request_type", "utf8") + "=" + URLEncoder.encode("forgot", "utf8");
                data += "&" + URLEncoder.encode("master_vendor_id", "utf8") + "=" + URLEncoder.encode("" + General.master_vendor_id, "utf8");
                // Same vendor_town rule as the Volley requests: it is empty unless grouping is on
                // and the stored city has neither "none" nor "null" in it.
                String vendor_town = "" + session.getUserCity();
                if (vendor_town.contains("none") || vendor_town.contains("null") || !General.vendor_grouping) {
                    vendor_town = "";
                }
                data += "&" + URLEncoder.encode("vendor_town", "utf8") + "=" + URLEncoder.encode("" + vendor_town, "utf8");
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("User-agent","StoreClient");
                // Connecting may take up to 12 s before it fails.
                conn.setConnectTimeout(12000);

                // Writing to the output stream sends the POST body. setDoOutput(true) above is
                // what makes this a POST.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();

                // The reply is decoded as UTF-8 and the lines are joined without newlines.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // onPostExecute reads this field, not its parameter. A failed request leaves it
                // null, so only the button is restored.
                result = "" + sb;

                reader.close();

                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. It restores the button first, then parses the stored reply with
         * the same status trim and JSON rules as the Volley forgot-password handler.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                layout_btn_login.setVisibility(View.VISIBLE);
                progressbar_login.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
            // With no reply, nothing is parsed and no message appears.
            if (this.result != null) {
                try {
                    JSONObject jObj = null;
                    try {
                        // drop anything the server printed before the JSON body
                        this.result = "{\"status\":"+this.result.split("\"status\":",2)[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jObj = new JSONObject(this.result);
                    boolean isOk = jObj.getBoolean("status");
                    if (isOk) {
                        JSONObject messageData = jObj.getJSONObject("data");
                        String messageStr = messageData.getString("message");
                        try {
                            boolean verify = messageData.getBoolean("verify");
                            JSONObject user=messageData.getJSONObject("user");
                            if (verify) {
                                Intent intent = new Intent(ActivityLogin.this,ActivityVerifyLogin.class);
                                intent.putExtra("MOBILE",user.getString("username"));
                                intent.putExtra("TOKEN",user.getString("userToken"));
                                intent.putExtra("STATUS","FORGET");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), messageStr, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject messageError = jObj.getJSONObject("error");
                        String messageStr = messageError.getString("message");
                        text_view_error.setText(messageStr);
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Replaces Extended Arabic-Indic digits U+06F0 to U+06F9 with ASCII digits, plus the
     * Arabic-Indic one U+0661. Other characters are kept. Example: "۰۹۱۲" becomes "0912".
     */
    public String getPersianNumbers(String persianNumericStr) {
        persianNumericStr = persianNumericStr.replace("\u06f0", "0");
        // Both U+0661 and, further down, U+06F1 are turned into "1".
        persianNumericStr = persianNumericStr.replace("\u0661", "1");
        persianNumericStr = persianNumericStr.replace("\u06f2", "2");
        persianNumericStr = persianNumericStr.replace("\u06f3", "3");
        persianNumericStr = persianNumericStr.replace("\u06f4", "4");
        persianNumericStr = persianNumericStr.replace("\u06f5", "5");
        persianNumericStr = persianNumericStr.replace("\u06f6", "6");
        persianNumericStr = persianNumericStr.replace("\u06f7", "7");
        persianNumericStr = persianNumericStr.replace("\u06f8", "8");
        persianNumericStr = persianNumericStr.replace("\u06f9", "9");
        persianNumericStr = persianNumericStr.replace("\u06f1", "1");
        return persianNumericStr;
    }

    /**
     * Looks up the card view and fab, and colors the card's top and bottom bars and its border
     * with the session navigation color. It also sets and shakes the second heading line. It needs
     * session set and the layout inflated.
     */
    private void initView() {
        // ------------ card view -----------------
        cv = (CardView) findViewById(R.id.cv);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        final LinearLayout card_login_new = (LinearLayout) findViewById(R.id.card_login_new);
        final LinearLayout card_login_top = (LinearLayout) findViewById(R.id.login_action_title);
        final LinearLayout card_login_bottom = (LinearLayout) findViewById(R.id.login_bottom);
        try {
            // A bad stored color, or a background that is not a GradientDrawable, throws and is
            // logged. The card then keeps its layout look.
            card_login_top.setBackgroundColor(Color.parseColor("#" + session.getNavigationBg()));
            card_login_bottom.setBackgroundColor(Color.parseColor("#" + session.getNavigationBg()));
            // The background is changed in place, with a 1-pixel stroke in the navigation color.
            GradientDrawable drawable = (GradientDrawable) card_login_new.getBackground();
            // Stroke width and color
            drawable.setStroke(1, Color.parseColor("#" + session.getNavigationBg()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView text2 = (TextView) findViewById(R.id.login_text_2);
        text2.setText(" " + getString(R.string.string_lang015) + " " + getString(R.string.string_lang361));
        try {
            // The second heading shakes for 1 s when the screen is built.
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(text2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            GradientDrawable drawable = (GradientDrawable) text2.getBackground();
            // Stroke width and color
            drawable.setStroke(1, Color.parseColor("#" + new Session(General.context).getNavigationBg()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fab opens sign-up the same way as the sign-up link, with the same extras and the same
     * shared-element transition.
     */
    private void setListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                active = true;
                Intent intent = new Intent(ActivityLogin.this, ActivitySignup.class);
                ActivityOptions options = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setExitTransition(null);
                    getWindow().setEnterTransition(null);

                    options = ActivityOptions.makeSceneTransitionAnimation(ActivityLogin.this, fab, fab.getTransitionName());

                    intent.putExtra("mail", "" + inputUsername.getText());
                    intent.putExtra("pass", "" + inputPassword.getText());
                    intent.putExtra("nameActivity", nameActivity);
                    intent.putExtra("ActivityName", "" + getIntent().getStringExtra("ActivityName"));
                    startActivity(intent, options.toBundle());
                } else {
                    intent.putExtra("mail", "" + inputUsername.getText());
                    intent.putExtra("pass", "" + inputPassword.getText());
                    intent.putExtra("nameActivity", nameActivity);
                    intent.putExtra("ActivityName", "" + getIntent().getStringExtra("ActivityName"));

                    startActivity(intent);
                }
            }
        });
    }
    private void logUser(String screenName, String activityName) {
    }

    protected void overridePendingTransitionEnter() {
    }

    protected void overridePendingTransitionExit() {
    }

    /**
     * The fab is hidden while the activity restarts. onResume, which follows onRestart, shows it
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        fab.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for static contents and expects a JSON array. Entries 0, 1 and 2 become
     * General.privacy_policy, terms_conditions and shopping_guide. Failures leave them as they
     * were.
     */
    private void staticContentsFromServer() {

        StringRequest strReq = new StringRequest(Request.Method.POST, General.HOST_ADDRESS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String res = response.toString();
                if (res != null) {
                    try {
                        // Fewer than three entries throw at the first missing index. For example,
                        // ["p","t"] sets the first two texts and leaves shopping_guide unchanged.
                        final JSONArray jsonArray = new JSONArray(res);
                        General.privacy_policy = jsonArray.getString(0);
                        General.terms_conditions = jsonArray.getString(1);
                        General.shopping_guide = jsonArray.getString(2);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Session session = new Session(getApplicationContext());
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("action", "staticContents");

                params.put("master_vendor_id", "" + General.master_vendor_id);
                // Sends the userToken stored in Session, which is empty or "null" text before a
                // login.
                params.put("userToken", "" + session.getUserToken());
                params.put("osa_lang", "" + General.setLocalLang());
                params.put("client_type", "android");
                return params;
            }
        };

        RequestQueue queue = null;
        // Same API 16 to 19 socket factory choice as the login request, but without the Play
        // services provider update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack hurlStack = null;
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                hurlStack = new HurlStack();

            }
            queue = Volley.newRequestQueue(General.context, hurlStack);
        } else {
            queue = Volley.newRequestQueue(General.context);
        }
        // 24 s first timeout and up to 3 retries, fewer than the login and forgot-password
        // requests.
        int socketTimeout = 24000;
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        strReq.setShouldCache(false);

        queue.add(strReq);
    }
}
