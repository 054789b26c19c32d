/*
 * Sets the cart menu title from the stored count: 3 gives "Cart (3)", 0 or below plain "Cart".
 */
package series.test.online.com.onlinetestseries.utils;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import series.test.online.com.onlinetestseries.R;

public class UiUtils {

    /**
     * Shows the stored cart count on the toolbar's cart item.
     */
    public static void updateCartMenuItem(FragmentActivity activity, Menu menu) {
        // menu itself must not be null; a missing cart item or a null activity leaves the title
        // unchanged.
        MenuItem cartItem = menu.findItem(R.id.cart_menu);
        if (activity == null || cartItem == null) {
            return;
        }
        int count = OnlineTestPreferences.getCartCount(activity);
        cartItem.setTitle(count > 0 ? "Cart (" + count + ")" : "Cart");
    }
}
