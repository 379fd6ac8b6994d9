package onliner.ir.talebian.woocommerce.pageLoginAndSignup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the shop's SMS code check, which the login and sign-up screens open; its own content is
 * not part of this project yet.
 */
public class ActivityVerifyLogin extends AppCompatActivity {
}
