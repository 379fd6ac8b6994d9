package onliner.ir.talebian.woocommerce.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypeFaceUtil {

    /**
     * Puts the asset font in place of one of Typeface's default faces (SERIF, SANS_SERIF,
     * MONOSPACE, DEFAULT), so every view that uses that face shows the asset font.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            // A name that is not a Typeface field throws NoSuchFieldException. Like a missing
            // asset, it is only printed, and the fonts stay as they were.
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            // Lets the static field be written even though it is not meant for outside writes.
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
