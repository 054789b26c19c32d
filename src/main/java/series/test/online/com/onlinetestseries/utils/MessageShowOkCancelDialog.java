/*
 * A custom-layout Dialog set up entirely in its constructor. The constructor drops the window
 * title and makes the window background transparent so the layout's own background shows. It then
 * fills the title and message and wires both buttons. The caller only needs to call show(), and
 * the listener may be null.
 */
package series.test.online.com.onlinetestseries.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import series.test.online.com.onlinetestseries.R;

/**
 * Title and message with Cancel and OK. OK closes the dialog and calls the listener; Cancel only
 * closes it.
 */
public class MessageShowOkCancelDialog extends Dialog {

    /**
     * May be null; OK then just closes the dialog, like Cancel.
     */
    private DialogClickListener mDialogClickListener;

    public MessageShowOkCancelDialog(@NonNull Context context, DialogClickListener dialogClickListener, String message, String title) {
        super(context);
        // requestWindowFeature has to come before setContentView, since window features can't be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.message_show_ok_cancel_dialog);
        mDialogClickListener = dialogClickListener;
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        TextView tvMessage = (TextView) findViewById(R.id.tv_dialog_message);
        // A null or empty title hides the title view rather than leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        // Server messages may carry simple HTML markup.
        tvMessage.setText(Html.fromHtml(message == null ? "" : message));
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onOkClick runs, so the listener is called with
                // the dialog already closing.
                dismiss();
                if (mDialogClickListener != null) {
                    mDialogClickListener.onOkClick();
                }
            }
        });
    }

    /**
     * Called when OK is pressed.
     */
    public interface DialogClickListener {
        void onOkClick();
    }
}
