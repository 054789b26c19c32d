/*
 * An AppCompatEditText that sets the medium condensed typeface from each of its constructors,
 * through FontUtils with style code 1002; isInEditMode skips this in layout editor previews.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An edit text in the app's condensed medium font.
 */
public class OTEditText extends androidx.appcompat.widget.AppCompatEditText {

    public OTEditText(Context context) {
        super(context);
        init();
    }

    public OTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            FontUtils.applyFont(this, 1002);
        }
    }
}
