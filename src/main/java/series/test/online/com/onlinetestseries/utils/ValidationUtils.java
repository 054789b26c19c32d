package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Checks made on server answers before a screen reads them.
 */
public class ValidationUtils {

    /**
     * True for a non-empty body that is not the literal "null".
     */
    public static boolean validateObject(String value) {
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value.trim());
    }

    /**
     * True when the parsed answer holds something to read. An empty or missing answer shows the
     * generic error; the screens handle each status themselves.
     */
    public static boolean validateVolleyResponse(JSONObject response, Context context) {
        if (response != null && response.length() > 0) {
            return true;
        }
        if (context != null) {
            AlertDialogHelper.showAlertDialog(context, context.getString(series.test.online.com.onlinetestseries.R.string.error_msg));
        }
        return false;
    }
}
