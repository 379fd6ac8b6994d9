package onliner.ir.talebian.woocommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import onliner.ir.talebian.woocommerce.pageMain.ActivityLogin;
import onliner.ir.talebian.woocommerce.widget.sharedprefrence.Session;

/**
 * The launcher. Of the shop's main page it holds the toolbar, whose person icon leads to the
 * login screen; with force_login a visitor without a stored user is sent there at once.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Other screens reach the main page through this field; the test checks it holds this
        // instance.
        General.activityMain = this;
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The launcher has no screen to go back to.
        findViewById(R.id.toolbar_ic_arrow_back).setVisibility(View.GONE);
        findViewById(R.id.toolbar_ic_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin("person");
            }
        });
        // Session reads a missing key as "", never null, so an empty token means no user is
        // stored.
        if (General.force_login && new Session(this).getUserToken().isEmpty()) {
            // an unknown name: after login the login screen only closes, back to this page
            openLogin("MainActivity");
        }
    }

    private void openLogin(String activityName) {
        startActivity(new Intent(this, ActivityLogin.class).putExtra("ActivityName", activityName));
    }
}
