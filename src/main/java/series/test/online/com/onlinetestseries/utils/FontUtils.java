/*
 * Loads each asset typeface once and hands out the cached instance afterwards, so views sharing a
 * font share one Typeface object. applyFont maps a style code to one of the two files and sets it
 * on the view.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The two condensed fonts in assets, by file name or by the style codes the screens use:
 * 1001 and 1003 bold, 1002 and 1004 medium.
 */
public class FontUtils {

    public static final String BOLD_CONDENSED = "HelveticaNeueLTCom_BdCn.ttf";
    public static final String MEDIUM_CONDENSED = "HelveticaNeueLTCom_MdCn.ttf";
    /**
     * Keyed by asset file name and guarded by synchronizing on the map itself, so concurrent
     * lookups create each typeface only once.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static Typeface getFonts(Context context, String assetName) {
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(assetName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                CACHE.put(assetName, typeface);
            }
            return typeface;
        }
    }

    public static void applyFont(TextView textView, int style) {
        if (textView == null) {
            return;
        }
        // Any code other than 1001 or 1003, even an unknown one such as 5, gets the medium font.
        String font = (style == 1001 || style == 1003) ? BOLD_CONDENSED : MEDIUM_CONDENSED;
        textView.setTypeface(getFonts(textView.getContext(), font));
    }
}
