/*
 * A FrameLayout subclass that adds no behaviour of its own; its three constructors pass straight
 * to FrameLayout, so it can be created in code or inflated from XML, with or without a default
 * style attribute.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The frame that holds a screen's toolbar.
 */
public class DrawShadowFrameLayout extends android.widget.FrameLayout {

    public DrawShadowFrameLayout(Context context) {
        super(context);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
