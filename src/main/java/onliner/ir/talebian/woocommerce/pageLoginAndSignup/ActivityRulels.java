/*
 * Shows General.terms_conditions as scrolling text; the field must be filled before this screen
 * opens, since it is read once at creation and later changes are not shown.
 */
package onliner.ir.talebian.woocommerce.pageLoginAndSignup;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import onliner.ir.talebian.woocommerce.General;

/** Shows the shop's terms and conditions, as the server sent them. */
public class ActivityRulels extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // These are raw pixels, not dp, on every side.
        text.setPadding(32, 32, 32, 32);
        text.setText(General.terms_conditions);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
