/*
 * An AppCompatTextView that sets the medium condensed typeface from each of its constructors,
 * through FontUtils with style code 1002; isInEditMode skips this in layout editor previews.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view in the app's condensed medium font.
 */
public class OTTextView extends androidx.appcompat.widget.AppCompatTextView {

    public OTTextView(Context context) {
        super(context);
        init();
    }

    public OTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OTTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            FontUtils.applyFont(this, 1002);
        }
    }
}
