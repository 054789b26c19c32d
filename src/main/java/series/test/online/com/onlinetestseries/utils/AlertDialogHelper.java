/*
 * Static helpers that build and show androidx AlertDialogs with fixed button labels. Every method
 * returns without showing anything when the context is null. Each call builds from a fresh
 * Builder, so no state is shared between calls. The title is added only when non-empty, except in
 * the update dialog, which always passes its title through.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's plain alert dialogs.
 */
public class AlertDialogHelper {

    public static void showAlertDialog(Context context, String message) {
        // Delegates with a null title, which the three-argument form skips.
        showAlertDialog(context, null, message);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // With no context, callers get no dialog and no error.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog; nothing is reported back.
                        dialog.dismiss();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * One OK button that runs the given listener; the dialog can't be cancelled around it.
     */
    public static void showSingleActionAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        // Because the dialog can't be cancelled, back and outside taps do nothing, so OK, and with
        // it the listener, is the only way out.
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", listener).show();
    }

    /**
     * OK runs the listener, Cancel closes the dialog.
     */
    public static void showActionConfirmationAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        // The listener receives the dialog and the positive-button code; Cancel reports nothing
        // back.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * "Update" opens the app's store page. When the update is not required, "Later" runs the
     * given listener; a required update leaves no way around the dialog.
     */
    public static void showAppUpdateDialog(final Context context, String title, String message, boolean updateRequired, DialogInterface.OnClickListener laterListener) {
        if (context == null) {
            return;
        }
        // setCancelable(!updateRequired): with updateRequired true this is false, back and outside
        // taps are ignored, and since no Later button is added, Update is the only button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(!updateRequired)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: URI names the app by its own package name, so a store app
                        // opens this app's page.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no installed app handles market links, the failure is logged
                            // instead of crashing the click.
                            OnlineTestLog.e("No store app: " + e.getMessage());
                        }
                    }
                });
        if (!updateRequired) {
            // Later is added only for optional updates; with a null laterListener the button just
            // closes the dialog.
            builder.setNegativeButton("Later", laterListener);
        }
        builder.show();
    }
}
