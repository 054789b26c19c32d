package series.test.online.com.onlinetestseries.utils.fabmenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round action button the screens place over their content (the chat button).
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
