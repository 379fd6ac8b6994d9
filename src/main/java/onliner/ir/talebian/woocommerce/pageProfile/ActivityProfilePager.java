package onliner.ir.talebian.woocommerce.pageProfile;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the shop's user panel, which the login and sign-up screens open; its own content is
 * not part of this project yet.
 */
public class ActivityProfilePager extends AppCompatActivity {
}
