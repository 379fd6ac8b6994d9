package onliner.ir.talebian.woocommerce.pageAddToCard;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the shop's checkout's address form, which the login and sign-up screens open; its own content is
 * not part of this project yet.
 */
public class ActivityAddAddressListFields extends AppCompatActivity {
}
