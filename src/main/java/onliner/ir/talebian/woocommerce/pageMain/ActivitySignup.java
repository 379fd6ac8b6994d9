/*
 * Registers a new user: the screen collects a username from one of three fields chosen by
 * General.registerType, a password and, when configured, a name, then posts them as a form to
 * General.HOST_ADDRESS through the RegisterUsers task. The submit handler validates the input and
 * checks loginStatus, which stays false while a request is running. RegisterUser applies the SMS
 * send limit and starts the task, and I/O failures loop back through RegisterUser up to the retry
 * limit. A successful reply either opens the verification screen or saves the user in Session and
 * routes by the caller name read in onCreate. Entry uses a shared-element transition followed by a
 * circular reveal, and every way out runs the reveal-close animation.
 */
package onliner.ir.talebian.woocommerce.pageMain;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import onliner.ir.talebian.woocommerce.General;
import onliner.ir.talebian.woocommerce.MainActivity;
import onliner.ir.talebian.woocommerce.R;
import onliner.ir.talebian.woocommerce.fonts.TypeFaceUtil;
import onliner.ir.talebian.woocommerce.pageAddToCard.ActivityAddAddressListFields;
import onliner.ir.talebian.woocommerce.pageLoginAndSignup.ActivityRulels;
import onliner.ir.talebian.woocommerce.pageLoginAndSignup.ActivityVerifyLogin;
import onliner.ir.talebian.woocommerce.pageProfile.ActivityProfilePager;
import onliner.ir.talebian.woocommerce.widget.sharedprefrence.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySignup extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView text_view_error;
    private TextView toolbarTitle;
    private Session session;
    private RelativeLayout btnSignup;
    private LinearLayout btnIntentSignUp;
    /**
     * Filled only by the state spinner listener. It is empty while the prompt row at position 0 is
     * selected, and otherwise holds the English state name at the same index.
     */
    private String stateValueOk = "";

    private FloatingActionButton fab;
    private CardView cv;
    private CardView cvAdd;
    private EditText inputUsername, inputPassword, inputName;
    private EditText inputboth;
    private EditText inputmail;
    private EditText inputphone;
    private LinearLayout nameLayout;
    /**
     * Submit gate, true when a new request may start. RegisterUser clears it before starting a
     * task, and the task's completion paths set it back. A tap while it is false shows
     * string_lang108 instead of sending again.
     */
    private boolean loginStatus = true;
    private String username;
    private String password;
    private String name;
    private ProgressBar progressbar_login;
    private LinearLayout layout_btn_login;
    LinearLayout layout_spinner, input_text_layout;
    private boolean statusNews;
    private LinearLayout layout_signup_repassword;
    private EditText input_signup_repassword;
    private String repassword;
    private LinearLayout lay_signup_password;
    private LinearLayout lay_inputphone;
    private LinearLayout lay_inputmail;
    private LinearLayout lay_inputboth;
    private TextView sharayet_register;
    /**
     * Prefill values from the "mail" and "pass" extras. The + "" turns a missing extra into the
     * text "null", which the checks before prefilling reject.
     */
    private String mailString = "";
    private String passString = "";
    /**
     * Caller name that picks the destination after a successful registration. It stays empty when
     * neither extra gives a usable value, and an empty value sends the routing switch to its
     * default case.
     */
    private String nameActivity = "";
    /**
     * Counts attempts that end in I/O errors. It starts at 1 and is only ever incremented, and a
     * failure retries while it is below 4. Failures at counts 1, 2 and 3 retry, and the failure at
     * 4 stops, so this screen makes at most four attempts that fail with I/O errors.
     */
    public int retryCount = 1;
    /**
     * Set by doInBackground when a failed attempt should be repeated. onPostExecute checks it to
     * choose between resending and showing the outcome.
     */
    public boolean retryCall = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applying fonts
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/IRANsanslight.ttf");

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets the language from General.setLocalLan as the default locale and the resource
        // configuration before setContentView, so the inflated layout and later getString calls
        // resolve in that language. Any failure leaves the device locale in place.
        try {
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

            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {

        }

        setContentView(R.layout.activity_signup);


        try {

            // When the intent has no extras, getExtras() returns null and the call throws. Both
            // strings then keep their empty defaults.
            mailString = getIntent().getExtras().getString("mail") + "";
            passString = getIntent().getExtras().getString("pass") + "";

        } catch (Exception exx) {


        }

        // Publishes this instance in a static field of General.
        General.activitySignup = ActivitySignup.this;

        // Both "nameActivity" and "ActivityName" are accepted. "ActivityName" is read second, so
        // it wins when both are present. Values of one character or less are ignored, and so is
        // an "ActivityName" of "null", which the login screen forwards when it had none.
        try {
            String callerName = getIntent().getExtras().getString("nameActivity") + "";
            if (callerName.length() > 1) {
                nameActivity = callerName;
            }
        } catch (Exception e) {

        }
        try {
            String callerName = getIntent().getExtras().getString("ActivityName") + "";
            if (callerName.length() > 1 && callerName.equals("null") == false) {
                nameActivity = callerName;
            }
        } catch (Exception e) {

        }


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        spinner = (Spinner) findViewById(R.id.spinner);

        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new Session(ActivitySignup.this);


        // ShowEnterAnimation only registers a transition listener. Its callbacks run after
        // onCreate returns, and by then initView has assigned the cvAdd and btnIntentSignUp fields
        // they use.
        ShowEnterAnimation();
        initView();

        try {
            // Session stores colors as hex digits without the '#'. An unparsable or missing value
            // throws, the catch skips the rest of the block, and the layout's own colors stay.
            mToolbar.setBackgroundColor(Color.parseColor("#" + session.getNavigationBg()));
            General.changeStatusBarColor("#" + session.getNavigationBg(), this.getWindow());
            General.setNavigationColor("#" + session.getNavigationBg(), this.getWindow());
        } catch (Exception e) {

        }


        try {
            toolbarTitle.setTextColor(Color.parseColor("#" + session.geticonsColor()));
        } catch (Exception e) {

        }


        try {

            // The back arrow shows the clear icon instead and closes the screen through the reveal
            // animation, the same way the fab and the back key do.
            ImageView toolbar_ic_arrow_back = (ImageView) mToolbar.findViewById(R.id.toolbar_ic_arrow_back);
            toolbar_ic_arrow_back.setImageResource(R.drawable.ic_clear);
            ImageViewCompat.setImageTintList(toolbar_ic_arrow_back, ColorStateList.valueOf(Color.parseColor("#" + session.geticonsColor())));

            toolbar_ic_arrow_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        animateRevealClose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception err) {
            err.printStackTrace();

        }


        try {

            //  set color of icon home
            ImageView toolbar_ic_home = (ImageView) mToolbar.findViewById(R.id.toolbar_ic_home);
            // The home icon is hidden, but it is still tinted so its color matches if it is shown
            // later.
            toolbar_ic_home.setVisibility(View.INVISIBLE);

            ImageViewCompat.setImageTintList(toolbar_ic_home, ColorStateList.valueOf(Color.parseColor("#" + session.geticonsColor())));

        } catch (Exception er) {
            er.printStackTrace();
        }


        try {

            //  set color of icon user
            ImageView toolbar_ic_person = (ImageView) mToolbar.findViewById(R.id.toolbar_ic_person);
            ImageViewCompat.setImageTintList(toolbar_ic_person, ColorStateList.valueOf(Color.parseColor("#" + session.geticonsColor())));

        } catch (Exception e) {

        }


        toolbarTitle.setText(" " + getString(R.string.string_lang016) + " " + getString(R.string.string_lang361));


        layout_btn_login = (LinearLayout) findViewById(R.id.layout_btn_login);
        progressbar_login = (ProgressBar) findViewById(R.id.progressbar_login);
        layout_signup_repassword = (LinearLayout) findViewById(R.id.layout_signup_repassword);
        input_signup_repassword = (EditText) findViewById(R.id.input_signup_repassword);
        // Start state: the submit button is shown and the progress bar hidden. The RegisterUsers
        // constructor swaps them, and the end of the task swaps them back.
        layout_btn_login.setVisibility(View.VISIBLE);
        progressbar_login.setVisibility(View.INVISIBLE);

        text_view_error = (TextView) findViewById(R.id.text_view_error);

        sharayet_register = (TextView) findViewById(R.id.sharayet_register);




        lay_inputboth = (LinearLayout) findViewById(R.id.lay_inputboth);
        lay_inputmail = (LinearLayout) findViewById(R.id.lay_inputmail);
        lay_inputphone = (LinearLayout) findViewById(R.id.lay_inputphone);
        lay_signup_password = (LinearLayout) findViewById(R.id.lay_signup_password);


        inputboth = (EditText) findViewById(R.id.inputboth);
        inputmail = (EditText) findViewById(R.id.inputmail);
        inputphone = (EditText) findViewById(R.id.inputphone);


        inputPassword = (EditText) findViewById(R.id.input_signup_password);
        inputName = (EditText) findViewById(R.id.input_signup_name);
        nameLayout = (LinearLayout) findViewById(R.id.input_signup_name_layout);


        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/IRANsanslight.ttf");
        inputPassword.setTypeface(tf);
        inputName.setTypeface(tf);


        try {

            // Chooses which username field is shown and bound to inputUsername, which the submit
            // handler reads. "both", or any value containing "Choose", uses the combined field,
            // "email" uses the mail field and "mobile" uses the phone field.
            if (General.registerType.equals("both") || General.registerType.contains("Choose")) {
                lay_inputboth.setVisibility(View.VISIBLE);
                inputUsername = inputboth;
            } else if (General.registerType.equals("email")) {
                lay_inputboth.setVisibility(View.GONE);
                lay_inputmail.setVisibility(View.VISIBLE);
                inputUsername = inputmail;

            } else if (General.registerType.equals("mobile")) {
                lay_inputphone.setVisibility(View.VISIBLE);
                lay_inputboth.setVisibility(View.GONE);
                inputUsername = inputphone;
                // With SMS verification no password is asked for. The field is hidden and given
                // fixed text, so the empty-password check in the submit handler passes and the
                // request still carries a password.
                if (General.app_loginVerifyType.contains("sms")) {
                    inputPassword.setVisibility(View.INVISIBLE);
                    lay_signup_password.setVisibility(View.GONE);
                    inputPassword.setText("123456789");

                } else if (General.app_loginVerifyType.contains("password")) {
                    inputPassword.setVisibility(View.VISIBLE);
                    lay_signup_password.setVisibility(View.VISIBLE);


                }
            }


            // The username prefill rejects any text that contains "null" anywhere, while the
            // password prefill below rejects only exactly "null". Both need more than one
            // character.
            if (mailString != null && mailString.length() > 1 && mailString.contains("null") == false) {
                inputUsername.setText(mailString);
            }

            if (passString != null && passString.length() > 1 && passString.equals("null") == false) {
                inputPassword.setText(passString);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // INVISIBLE keeps the space of the name row in the layout. The same flag decides whether
        // the submit handler requires a name and whether the request sends one.
        if (General.app_registerNameField==false){
            nameLayout.setVisibility(View.INVISIBLE);
        }else {
            nameLayout.setVisibility(View.VISIBLE);

        }






        // The state spinner and the repeat-password row are always hidden on this screen.
        spinner.setVisibility(View.GONE);
        layout_signup_repassword.setVisibility(View.GONE);



        sharayet_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms link only when it is longer than two characters, so an empty or
                // very short stored value does nothing.
                String direct = session.getapp_termsLink();
                if (direct.length() > 2) {
                    General.startBrowserr(ActivitySignup.this, direct);

                }
            }
        });


        btnSignup = (RelativeLayout) findViewById(R.id.btn_login);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation stops at the first failure, in this order: empty username, empty
                // password, a space in the username, the loginStatus gate, then the name when one
                // is required. Each failure marks and focuses the field concerned.
                username = inputUsername.getText().toString();
                password = inputPassword.getText().toString();

                try {
                    name = inputName.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }




                text_view_error.setText("");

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

                        if (loginStatus == true) {

                                if (General.app_registerNameField==false) {
                                    RegisterUser();
                                }else {
                                    if (name.isEmpty()) {
                                        inputName.setError(General.context.getString(R.string.string_lang283));
                                        inputName.requestFocus();
                                    }else {
                                        RegisterUser();
                                    }

                                }

                            // The typed username is stored whenever the gate is open, even when a
                            // missing name stops the request.
                            session.setUserMAilPhone(username);

                        } else {
                            text_view_error.setText(getString(R.string.string_lang108));
                        }
                    } catch (Exception e) {
                    }
                }


            }
        });



        TextView login_text_2 = (TextView) findViewById(R.id.signup_text2);
        login_text_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second link under the form opens the rules screen.
                Intent intent = new Intent(ActivitySignup.this, ActivityRulels.class);
                startActivity(intent);
            }
        });

       ImageView toolbar_ic_person =(ImageView)findViewById(R.id.toolbar_ic_person);
       toolbar_ic_person.setVisibility(View.GONE);

    }


    /**
     * Runs for each attempt, both from the submit button and from retries in onPostExecute. For
     * SMS-verified mobile signup it counts calls in General.TimerSmsInt. On the fourth counted
     * call the count reaches 4, the request is still sent, and TimerSmsBool is set; while that
     * flag is true, later calls send nothing and show the wait toast. Other modes just close the
     * gate and start a new task.
     */
    public void RegisterUser() {
        if (General.app_loginVerifyType.contains("sms") && General.registerType.equals("mobile")) {
            General.TimerSmsInt = General.TimerSmsInt + 1;
            if (General.TimerSmsBool == true) {
                Toast.makeText(this, "لطفا تا اتمام زمان مجدد برای ارسال پیامک صبر کنید", Toast.LENGTH_LONG).show();
                // Nothing is sent, so an automatic resend leaves the form usable again.
                layout_btn_login.setVisibility(View.VISIBLE);
                progressbar_login.setVisibility(View.INVISIBLE);

            } else {
                loginStatus = false;

                General.TimerSms();
                if (General.TimerSmsInt > 3) {
                    General.TimerSmsBool = true;
                }
                new RegisterUsers(username, password).execute();
            }
        } else {
            loginStatus = false;
            new RegisterUsers(username, password).execute();
        }
    }

    Spinner spinner;
    private ArrayList<String> SpinnerStateFA = new ArrayList<>();
    private ArrayList<String> SpinnerStateEN = new ArrayList<>();

    String stateValue = "";
    String optionsValue = "";
    private int cityPosition = 0;
    private int statePosition = 0;
    private int stateOptions = 0;

    /**
     * Fills the state spinner from the JSON array in session.getStates(). Two parallel lists share
     * indexes: Persian names for display and English names for stateValueOk, each with a prompt
     * row at index 0. For [{"fa":"X","EN":"Tehran"}] the lists become [prompt, X] and [Selected
     * State..., Tehran], and picking row 1 sets stateValueOk to Tehran.
     */
    public void renderSpinner(String State) {


        try {
            JSONArray jsonArray = new JSONArray(session.getStates());
            // Cleared so that repeated calls rebuild the lists instead of appending duplicates.
            SpinnerStateFA.clear();
            SpinnerStateEN.clear();

            SpinnerStateFA.add(getString(R.string.string_lang373));
            SpinnerStateEN.add("Selected State...");


            // Each element needs both the "fa" and the "EN" key. A missing key throws and leaves
            // the lists with the rows added so far, and the adapter still shows those rows.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject c = jsonArray.getJSONObject(i);

                String faName = c.getString("fa");
                String enName = c.getString("EN");

                SpinnerStateFA.add(faName);
                SpinnerStateEN.add(enName);


            }
            try {
                stateValue = SpinnerStateFA.get(0) + "";
                statePosition = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.row_item_spinner_add_to_card, SpinnerStateFA);

        spinnerArrayAdapter.setDropDownViewResource(R.layout.row_item_spinner_add_to_card);
        spinner.setAdapter(spinnerArrayAdapter);

        // Preselects a row by matching State against the displayed Persian names. A value of two
        // characters or fewer is ignored.
        if (State != null) {
            try {
                if (State.length() > 2) {
                    int spinnerPosition = spinnerArrayAdapter.getPosition(State);
                    spinner.setSelection(spinnerPosition);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (position == 0) {
                    stateValueOk = "";
                } else {


                    stateValueOk = SpinnerStateEN.get(position) + "";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });


    }


    /**
     * Runs one registration request. The constructor runs on the calling thread and swaps the
     * button for the progress bar. doInBackground posts the form and stores the body in result,
     * and onPostExecute either resends through RegisterUser or handles the reply. Each attempt
     * uses a new instance, so result starts as null.
     */
    public class RegisterUsers extends AsyncTask<Object, Object, Object> {

        private String email;
        private String password;
        private String deviceId;
        private String addressET;
        private String phoneET;
        private String familyET;
        private String nameVET;
        private String result;
        private String phoneSabet;
        /**
         * Stays false unless the data object of the reply carries a "verify" boolean.
         */
        boolean verify;
        private String linkcon = General.HOST_ADDRESS;

        RegisterUsers(String mail, String pass) {
            // Persian digits in the username and password are turned into ASCII digits before
            // sending.
            email = getPersianNumbers(mail);
            password = getPersianNumbers(pass);
            layout_btn_login.setVisibility(View.INVISIBLE);
            progressbar_login.setVisibility(View.VISIBLE);

        }


        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Cleared at the start of each attempt, so a flag left by an earlier failure
                // cannot trigger another resend.
                retryCall = false;
                URL url;

                url = new URL(linkcon + "");

                URLConnection httpURLConnection;

                OutputStreamWriter bufferedWriter;
                InputStream IS;
                BufferedReader bufferedReader;
                StringBuilder stringBuilder;

                // Because setDoOutput(true) makes the connection write a body, the HTTP request is
                // sent as a POST.
                httpURLConnection = url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("User-agent", "Talebian");
                httpURLConnection.setConnectTimeout(12 * 1000);



                    // The body is application/x-www-form-urlencoded, with each key and value
                    // URL-encoded as UTF-8, for example action=Register&osa_lang=...&email=...
                    String data = URLEncoder.encode("action", "utf8") + "=" + URLEncoder.encode("Register", "utf8");


                    data += "&" + URLEncoder.encode("osa_lang", "utf8") + "=" + URLEncoder.encode(General.setLocalLang() + "", "utf8");

                    data += "&" + URLEncoder.encode("email", "utf8") + "=" + URLEncoder.encode(email + "", "utf8");
                    data += "&" + URLEncoder.encode("password", "utf8") + "=" + URLEncoder.encode(password + "", "utf8");
                    // The googleID field is filled from the user email stored in the session.
                    data += "&" + URLEncoder.encode("googleID", "utf8") + "=" + URLEncoder.encode(session.getUserEmail() + "", "utf8");
                    data += "&" + URLEncoder.encode("master_vendor_id", "utf8") + "=" + URLEncoder.encode(General.master_vendor_id + "", "utf8");
                    data += "&" + URLEncoder.encode("client_type", "utf8") + "=" + URLEncoder.encode("android", "utf8");
                    data += "&" + URLEncoder.encode("digits_request_type", "utf8") + "=" + URLEncoder.encode("register", "utf8");

                    String vendor_town = session.getUserCity() + "";

                    // vendor_town is sent empty when vendor grouping is off, or when the stored
                    // city contains "none" or "null".
                    if (vendor_town.contains("none") || vendor_town.contains("null") || General.vendor_grouping == false) {
                        vendor_town = "";
                    }
                    data += "&" + URLEncoder.encode("vendor_town", "utf8") + "=" + URLEncoder.encode(vendor_town + "", "utf8");
                    data += "&" + URLEncoder.encode("userToken", "utf8") + "=" + URLEncoder.encode(session.getUserToken(), "utf8");
                    if (General.app_registerNameField) {
                        data += "&" + URLEncoder.encode("name", "utf8") + "=" + URLEncoder.encode(name, "utf8");
                    }


                bufferedWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                bufferedWriter.write(data);
                bufferedWriter.flush();

                IS = httpURLConnection.getInputStream();

                // The body is decoded as UTF-8 with an 8-char buffer.
                bufferedReader = new BufferedReader(new InputStreamReader(IS, "UTF-8"), 8);

                stringBuilder = new StringBuilder();

                String line;
                // readLine drops line breaks, so a body spread over several lines is joined into
                // one string before parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }


                IS.close();
                // onPostExecute reads this field, not its argument.
                result = "" + String.valueOf(stringBuilder);

                return stringBuilder.toString();


            } catch (IOException e) {
                // I/O failures only mark a retry while retryCount is below 4. Once the limit is
                // hit, retryCall stays false and onPostExecute sees a null result, which shows
                // the connection toast.
                try {
                    loginStatus = true;
                    if (retryCount < 4) {
                        retryCount = retryCount + 1;
                        retryCall = true;
                    }
                } catch (Exception eex) {

                }
                e.printStackTrace();
            } catch (Exception e) {
                try {
                    loginStatus = true;
                    layout_btn_login.setVisibility(View.VISIBLE);
                    progressbar_login.setVisibility(View.INVISIBLE);
                } catch (Exception ef8) {
                }
                e.printStackTrace();
            }

            // Reached only after an exception. result keeps its earlier value, which is null on
            // the first attempt.
            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A false retryCall means this attempt is final. The button is restored first, and
            // then the reply decides what follows.
            if (retryCall == false) {

                try {
                    loginStatus = true;
                    layout_btn_login.setVisibility(View.VISIBLE);
                    progressbar_login.setVisibility(View.INVISIBLE);
                } catch (Exception ef8) {
                }

                try {

                    if (result == null) {
                        loginStatus = true;
                        Toast.makeText(ActivitySignup.this, General.context.getString(R.string.string_lang315), Toast.LENGTH_LONG).show();

                    } else {


                        // Everything before the first "status": marker is dropped and the object
                        // is rebuilt around it. For abc{"status":true,"data":{...}} the split
                        // gives "abc{" and "true,"data":{...}}", so result becomes
                        // {"status":true,"data":{...}}.
                        String delims = "\"status\":";
                        String[] tokens = result.split(delims, 2);

                        // If the marker is missing, tokens has only one element and this throws.
                        // The catch leaves result unchanged, and the JSON parse below then
                        // decides.
                        try {
                            result = "{\"status\":" + tokens[1];

                        } catch (Exception e) {

                        }


                        JSONObject jsonObjectMain = new JSONObject(result);
                        // org.json's getBoolean accepts a JSON boolean or the strings "true" and
                        // "false". Any other value throws into the outer catch.
                        boolean resultWp = jsonObjectMain.getBoolean("status");

                        if (resultWp == false) {


                            // A false status must carry error.message. Its text is shown under the
                            // form.
                            JSONObject error = jsonObjectMain.getJSONObject("error");
                            String errorDescription = error.getString("message");

                            text_view_error.setText(errorDescription);
                            layout_btn_login.setVisibility(View.VISIBLE);
                            progressbar_login.setVisibility(View.INVISIBLE);
                            loginStatus = true;


                        } else {

                            JSONObject jsonObjectMainData = jsonObjectMain.getJSONObject("data");
                            jsonObjectMainData.getString("message");
                            try {
                                // A missing or non-boolean "verify" leaves the field at false.
                                verify = jsonObjectMainData.getBoolean("verify");
                            } catch (Exception es) {

                            }


                            // A true verify means the account needs confirmation. The session
                            // status is set to NO, the verification screen opens with the typed
                            // username and the token from data.user, and this screen stays open.
                            if (verify == true) {
                                JSONObject user = jsonObjectMainData.getJSONObject("user");
                                session.setStatusVerify("NO");
                                Intent intent = new Intent(ActivitySignup.this, ActivityVerifyLogin.class);
                                intent.putExtra("MOBILE", username + "");
                                intent.putExtra("TOKEN", user.getString("userToken"));
                                // The "ActivityName" extra may be null, also when this screen
                                // was opened without extras.
                                intent.putExtra("ActivityName", getIntent().getStringExtra("ActivityName"));
                                startActivity(intent);

                            } else {

                                // Without verification the account is ready. The name, token and
                                // username are all read from data.user before any is saved, so a
                                // missing key throws into the outer catch and nothing is stored.
                                JSONObject user = jsonObjectMainData.getJSONObject("user");

                                String first_name = user.getString("name");
                                String userToken = user.getString("userToken");
                                String userEmail = user.getString("username");

                                session.setUserName(first_name + "");
                                session.setUserToken(userToken + "");
                                session.setUserEmail(userEmail + "");
                                loginStatus = true;

                                // The caller's name as read in onCreate. None takes the default.
                                // Each case opens its target and closes both the login screen and
                                // this one. General.activityLogin must be set, or the finish call
                                // throws before this screen closes.
                                switch (nameActivity) {
                                    // "person", "panel", "profile" and "setting" all open the
                                    // profile pager on FragmentPanelKarbari.
                                    case "person":
                                        Intent intent = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent.putExtra("currentFragment", "FragmentPanelKarbari");
                                        startActivity(intent);
                                        General.activityLogin.finish();
                                        finish();

                                        return;
                                    // "blog" and "single" only close the login screen and this
                                    // one, returning the user to the screen below them.
                                    case "blog":
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "panel":
                                        Intent intent_panel = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_panel.putExtra("currentFragment", "FragmentPanelKarbari");
                                        startActivity(intent_panel);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "profile":
                                        Intent intent_profile = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_profile.putExtra("currentFragment", "FragmentPanelKarbari");
                                        startActivity(intent_profile);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "single":
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "setting":
                                        Intent intent_setting = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_setting.putExtra("currentFragment", "FragmentPanelKarbari");
                                        startActivity(intent_setting);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    // "notif" opens the profile pager on FragmentEtelaeye.
                                    case "notif":
                                        Intent intent_notif = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_notif.putExtra("currentFragment", "FragmentEtelaeye");
                                        startActivity(intent_notif);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "pageAddToCard":
                                        // "pageAddToCard" opens the billing address fields with
                                        // PAGE_STATUS 0.
                                        Intent intent1 = new Intent(getApplicationContext(), ActivityAddAddressListFields.class);
                                        intent1.putExtra("PAGE_STATUS", 0);
                                        intent1.putExtra("TYPE", "billing");
                                        startActivity(intent1);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "ascng":
                                        // continues below to reload and open the main page
                                        break;
                                    case "orders":

                                        Intent intent_orders = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_orders.putExtra("currentFragment", "ActivityTrackingOrders");
                                        startActivity(intent_orders);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "favorite":
                                        Intent intent_favorite = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_favorite.putExtra("currentFragment", "FragmentFave");
                                        startActivity(intent_favorite);
                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                    case "lastView":
                                        Intent intent_lastView = new Intent(getApplicationContext(), ActivityProfilePager.class);
                                        intent_lastView.putExtra("currentFragment", "FragmentLastView");
                                        startActivity(intent_lastView);
                                        General.activityLogin.finish();
                                        finish();
                                        return;

                                    default:


                                        General.activityLogin.finish();
                                        finish();
                                        return;
                                }


                                // Only "ascng" reaches this point. The flags make the main screen
                                // fetch its data again, with the cached index JSON cleared.
                                try {

                                    General.GetDataFromServerAgain = true;
                                    General.indexJson = "";


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Opens the main screen, then closes the login screen and this
                                    // one. If any step throws, the button is shown again and this
                                    // screen stays open, even though MainActivity may already have
                                    // started.
                                    Intent intent_main = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent_main);
                                    General.GetDataFromServerAgain = true;
                                    General.ResumeMain = true;
                                    General.activityLogin.finish();
                                    finish();

                                } catch (Exception e) {
                                    layout_btn_login.setVisibility(View.VISIBLE);
                                    progressbar_login.setVisibility(View.INVISIBLE);
                                }


                            }
                        }
                    }
                } catch (Exception e) {

                    // Any parse failure or missing key reopens the gate and restores the button,
                    // with no message shown.
                    try {
                        layout_btn_login.setVisibility(View.VISIBLE);
                        progressbar_login.setVisibility(View.INVISIBLE);
                        loginStatus = true;
                    } catch (Exception ef8) {
                    }
                    e.printStackTrace();
                }
            } else {
                // RegisterUser clears loginStatus when it sends again.
                RegisterUser();
            }

        }
    }

    /**
     * Every finish on this activity, including the ones in the task and in the listeners, goes
     * through this override and plays the exit slide.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    /**
     * Every startActivity on this activity gets the enter slide, including those started from the
     * task.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    // replaces Persian digits with ASCII digits
    public String getPersianNumbers(String string) {
        // Each replace is a separate pass, so "۱۲۳" becomes "123". Besides the Persian digits zero
        // to nine, the Arabic-Indic one is also mapped.
        string = string.replace("۰", "0");
        string = string.replace("١", "1");
        string = string.replace("۱", "1");
        string = string.replace("۲", "2");
        string = string.replace("۳", "3");
        string = string.replace("۴", "4");
        string = string.replace("۵", "5");
        string = string.replace("۶", "6");
        string = string.replace("۷", "7");
        string = string.replace("۸", "8");
        string = string.replace("۹", "9");
        return string;
    }

    /**
     * Binds the reveal card, the fab and the switch link, tints the header, footer and card border
     * with the navigation color, and wires the fab and the link. A failed color parse, or a
     * background that is not a GradientDrawable, only stops its own try block.
     */
    private void initView() {
        cv = (CardView) findViewById(R.id.cv);
        cvAdd = (CardView) findViewById(R.id.cv_add);
        btnIntentSignUp = (LinearLayout) findViewById(R.id.btn_intent_singupp);
        fab = (FloatingActionButton) findViewById(R.id.fab);


        LinearLayout cardview = (LinearLayout) findViewById(R.id.card_login_new);
        LinearLayout login_action_title = (LinearLayout) findViewById(R.id.login_action_title);

        LinearLayout login_bottom = (LinearLayout) findViewById(R.id.login_bottom);


        try {
            login_action_title.setBackgroundColor(Color.parseColor("#" + session.getNavigationBg()));
            login_bottom.setBackgroundColor(Color.parseColor("#" + session.getNavigationBg()));

            GradientDrawable shapeCardView = (GradientDrawable) cardview.getBackground();
            shapeCardView.setStroke(1, Color.parseColor("#" + session.getNavigationBg()));


        } catch (Exception e) {
            e.printStackTrace();
        }


        final TextView login_text_2 = (TextView) findViewById(R.id.login_text_2);
        login_text_2.setText(" " + getString(R.string.string_lang016) + " " + getString(R.string.string_lang361));

        try {
            // Shakes the card title for 1000 ms when the screen opens.
            YoYo.with(Techniques.Shake)
                    .duration(1000)

                    .playOn(login_text_2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            GradientDrawable shapeCardView = (GradientDrawable) login_text_2.getBackground();
            shapeCardView.setStroke(1, Color.parseColor("#" + session.getNavigationBg()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateRevealClose();
            }
        });


        btnIntentSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With force_login off, the link just closes this screen back to the one below.
                // With it on, a new login screen opens with the typed username, password and
                // caller name, and this screen finishes.
                if (General.force_login == false) {
                    animateRevealClose();
                } else {
                    Intent intent = new Intent(ActivitySignup.this, ActivityLogin.class);
                    intent.putExtra("mail", inputUsername.getText() + "");
                    intent.putExtra("pass", inputPassword.getText() + "");
                    intent.putExtra("ActivityName", nameActivity);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * Only on Lollipop and later: the card and the switch link are hidden while the shared fab
     * element moves in, and the circular reveal starts when that transition ends.
     */
    private void ShowEnterAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.fabtransition);
            getWindow().setSharedElementEnterTransition(transition);
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                    cvAdd.setVisibility(View.GONE);
                    btnIntentSignUp.setVisibility(View.GONE);

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // Removed after the first end so that the reveal runs only once.
                    transition.removeListener(this);
                    animateRevealShow();
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
    }

    public void animateRevealShow() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The circle is centered at the top middle of the card and grows from half the fab
            // width to the card height. For a card 600 px high and a fab 112 px wide, the radius
            // grows from 56 to 600 px in 500 ms.
            Animator mAnimator = ViewAnimationUtils.createCircularReveal(cvAdd, cvAdd.getWidth() / 2, 0, fab.getWidth() / 2, cvAdd.getHeight());
            mAnimator.setDuration(500);
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The card and the switch link become visible only when the reveal starts,
                    // undoing the hiding done at the start of the transition.
                    cvAdd.setVisibility(View.VISIBLE);
                    btnIntentSignUp.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);

                }
            });
            mAnimator.start();
        }
    }


    /**
     * Shrinks the card from its height down to half the fab width. When the animation ends, it
     * hides the card, resets the fab icon and calls the superclass back handler directly, because
     * this class's onBackPressed would start the animation again instead of closing. Before
     * Lollipop no animator is created, so the method does nothing.
     */
    public void animateRevealClose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator mAnimator = ViewAnimationUtils.createCircularReveal(cvAdd, cvAdd.getWidth() / 2, 0, cvAdd.getHeight(), fab.getWidth() / 2);
            mAnimator.setDuration(500);
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cvAdd.setVisibility(View.INVISIBLE);
                    super.onAnimationEnd(animation);
                    fab.setImageResource(R.drawable.plus);
                    ActivitySignup.super.onBackPressed();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            mAnimator.start();
        }
    }

    /**
     * Back goes through the reveal close, and the screen closes only when that animation ends.
     */
    @Override
    public void onBackPressed() {

        animateRevealClose();
    }
}
