/*
 * Turns a failed Volley request into a localized message and shows it in a red snackbar at the
 * bottom of the activity's content view. handleError picks a string resource from the error's
 * runtime class and passes it to the one-argument handleErrorMessage, which always uses the long
 * duration. The two-argument overload lets the caller choose the duration. Every public method
 * does nothing while the activity given at construction is null.
 */
package series.test.online.com.onlinetestseries.webservices;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import series.test.online.com.onlinetestseries.R;

public class VolleyResponseErrorHandler {

    private Activity mActivity;

    public VolleyResponseErrorHandler(Activity activity) {
        this.mActivity = activity;
    }

    public void handleError(VolleyError error) {
        if (mActivity == null) return;
        // Checks run top to bottom, and the first match wins. NoConnectionError extends
        // NetworkError in Volley, so it is caught here first, though both map to the same string.
        // A null error or a plain VolleyError matches no branch and shows nothing.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            handleErrorMessage(mActivity.getString(R.string.internet_connection_error));
        } else if (error instanceof AuthFailureError) {
            handleErrorMessage(mActivity.getString(R.string.internet_connection_error));
        } else if (error instanceof ServerError) {
            handleErrorMessage(mActivity.getString(R.string.error_msg));
        } else if (error instanceof NetworkError) {
            handleErrorMessage(mActivity.getString(R.string.internet_connection_error));
        } else if (error instanceof ParseError) {
            handleErrorMessage(mActivity.getString(R.string.unexpected_error));
        }
    }

    public void handleErrorMessage(String errorMessageString) {
        if (mActivity == null) return;
        Snackbar snackbar = Snackbar
                .make(mActivity.findViewById(android.R.id.content), errorMessageString, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // The cast needs the snackbar view's layout parameters to be FrameLayout ones. That
        // depends on the parent Snackbar finds from the activity's content view.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        sbView.setLayoutParams(lp);
        sbView.setBackgroundColor(Color.RED);
        snackbar.show();
    }

    /**
     * Works like the one-argument version, but length goes straight to Snackbar.make, so it takes
     * a Snackbar duration constant or a time in milliseconds.
     */
    public void handleErrorMessage(String errorMessageString, int length) {
        if (mActivity == null) return;
        Snackbar snackbar = Snackbar
                .make(mActivity.findViewById(android.R.id.content), errorMessageString, length);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        sbView.setLayoutParams(lp);
        sbView.setBackgroundColor(Color.RED);
        snackbar.show();
    }
}
