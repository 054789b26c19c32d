/*
 * Dialog that asks for a roll number and/or a form number, configured by a JSON object, and posts
 * them with a package id to the add-exam-roll-number endpoint. The constructor builds the views,
 * shows each input only when its key exists in the config, and wires the cancel and OK buttons. OK
 * runs a chain of emptiness checks and calls makeApiCall only when they pass. verificationResponse
 * then either notifies the listener through onContinue or shows the server's field errors. One
 * ProgressDialog instance is reused across requests.
 */
package series.test.online.com.onlinetestseries;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class EnterRollNUmberDialog extends Dialog {
    /**
     * Called when the user may move on: after a successful submit, or on cancel when neither field
     * is mandatory.
     */
    private onContinueClickListener onContinueClickListener;
    private Context context;
    private ProgressDialog progressDialog;
    private final String ADD_ROLL_NUMBER = "add_roll_number";
    private EditText mRollNumberEditText, mFormNumberEditText;
    private TextInputLayout mRollTextInputLayout, mFormTextInputLayout;
    /**
     * Both default to false and are set only from capture_mandatory, which optBoolean also reads
     * as false when it is absent.
     */
    private boolean isRollNoMandatory, isFormNoMandatory;
    private TextView errorTextView, rollNoErrorTextView, formNoErrorTextView;

    public EnterRollNUmberDialog(@NonNull Context context, onContinueClickListener onContinueClickListener, JSONObject jsonObject, final String packageId) {
        super(context);

        // Construction runs inside one try. getJSONObject throws when roll_number or form_number
        // is present but not an object; the exception is then printed and all setup after that
        // point, including the button listeners, is skipped.
        try {
            // Must come before setContentView, because window features cannot be requested after
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.onContinueClickListener = onContinueClickListener;
            setContentView(R.layout.enter_roll_number_dialog);
            this.context = context;

            TextView titleTextView = (TextView) findViewById(R.id.title_text);
            errorTextView = (TextView) findViewById(R.id.error_message_text);
            rollNoErrorTextView = (TextView) findViewById(R.id.roll_no_error_message);
            formNoErrorTextView = (TextView) findViewById(R.id.form_no_error_message);
            titleTextView.setText(jsonObject.optString("capture_details_text"));
            // INVISIBLE rather than GONE keeps the message's space reserved, so the layout does
            // not jump when an error appears.
            errorTextView.setVisibility(View.INVISIBLE);
            TextView cancelImageButton = (TextView) findViewById(R.id.roll_num_cancel);
            TextView okImageButton = (TextView) findViewById(R.id.roll_num_ok);
            mRollNumberEditText = (EditText) findViewById(R.id.roll_edit_text);
            mFormNumberEditText = (EditText) findViewById(R.id.form_no_edit_text);
            mRollTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_roll);
            mFormTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_form_no);

            // An input is shown only when its key exists, with the hint taken from that object's
            // "label".
            if (jsonObject.has("roll_number")) {
                mRollTextInputLayout.setHint(jsonObject.getJSONObject("roll_number").optString("label"));
                isRollNoMandatory = jsonObject.getJSONObject("roll_number").optBoolean("capture_mandatory");
                mRollTextInputLayout.setVisibility(View.VISIBLE);
            } else {
                mRollTextInputLayout.setVisibility(View.GONE);
            }

            if (jsonObject.has("form_number")) {
                mFormTextInputLayout.setHint(jsonObject.getJSONObject("form_number").optString("label"));
                isFormNoMandatory = jsonObject.getJSONObject("form_number").optBoolean("capture_mandatory");
                mFormTextInputLayout.setVisibility(View.VISIBLE);
            } else {
                mFormTextInputLayout.setVisibility(View.GONE);
            }

            cancelImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When either field is mandatory, cancel just dismisses without notifying.
                    // Otherwise cancel acts as a skip and calls onContinue, but this code does not
                    // dismiss the dialog in that case.
                    if (isRollNoMandatory || isFormNoMandatory) {
                        dismiss();
                    } else {
                        if (onContinueClickListener != null) {
                            onContinueClickListener.onContinue();
                        }
                    }


                }
            });

            okImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The first failing check marks its field and stops. For example, with both
                    // fields visible, neither mandatory and both empty, the third branch flags
                    // both. With only the roll field visible, not mandatory and empty, the fourth
                    // branch flags it, so a lone visible field is required anyway. With both
                    // fields hidden, no branch fires and empty values are submitted.
                    if (mRollNumberEditText.getText().toString().isEmpty() && isRollNoMandatory) {
                        mRollNumberEditText.setError("Please enter value");
                    } else if (mFormNumberEditText.getText().toString().isEmpty() && isFormNoMandatory) {
                        mFormNumberEditText.setError("Please enter value");
                    } else if (mRollTextInputLayout.getVisibility() == View.VISIBLE && mFormTextInputLayout.getVisibility() == View.VISIBLE && mRollNumberEditText.getText().toString().isEmpty() && mFormNumberEditText.getText().toString().isEmpty()) {
                        mRollNumberEditText.setError("Please enter value");
                        mFormNumberEditText.setError("Please enter value");
                    } else if (mRollTextInputLayout.getVisibility() == View.VISIBLE && mFormTextInputLayout.getVisibility() != View.VISIBLE && mRollNumberEditText.getText().toString().isEmpty()) {
                        mRollNumberEditText.setError("Please enter value");
                    } else if (mFormTextInputLayout.getVisibility() == View.VISIBLE && mRollTextInputLayout.getVisibility() != View.VISIBLE && mFormNumberEditText.getText().toString().isEmpty()) {
                        mFormNumberEditText.setError("Please enter value");
                    } else {
                        // Clears server messages from an earlier failed attempt before the new
                        // request.
                        errorTextView.setVisibility(View.INVISIBLE);
                        formNoErrorTextView.setVisibility(View.INVISIBLE);
                        rollNoErrorTextView.setVisibility(View.INVISIBLE);
                        makeApiCall(packageId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onContinueClickListener {
        void onContinue();
    }

    private void makeApiCall(final String packageId) {
        showLoadingDialog(context, context.getString(R.string.please_wait));
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.ADD_EXAM_ROLL_NUMBER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // verificationResponse hides the loading dialog itself, so success and
                        // parse paths both close it.
                        verificationResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                // Network failures show only a generic toast; field error texts from before stay
                // hidden.
                Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Reads the field text when Volley builds the body; a hidden field still sends its
                // text, which is empty unless something set it.
                return PostParameters.addExamRollNumber(context, mRollNumberEditText.getText().toString(), mFormNumberEditText.getText().toString(), packageId);
            }
        };

        mStringRequest.setShouldCache(false);
        //increase the time of request processing
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
        AppController.getInstance().addToRequestQueue(mStringRequest, ADD_ROLL_NUMBER);
    }


    private void verificationResponse(String response) {
        hideLoadingDialog();
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject dataObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(dataObject, context)) {


                    // This response uses the "message" key. On success the listener decides what
                    // happens next; the dialog is not dismissed here.
                    if (dataObject.optString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(context, dataObject.optString("message"), Toast.LENGTH_SHORT).show();
                        if (onContinueClickListener != null) {
                            errorTextView.setVisibility(View.INVISIBLE);
                            onContinueClickListener.onContinue();
                        }
                    } else if (dataObject.optString("status").equalsIgnoreCase("error")) {
                        // Each error text is shown only when its key is present and is rendered as
                        // HTML. Texts whose keys are absent stay as OK left them, hidden.
                        if (dataObject.has("roll_number_message")) {
                            rollNoErrorTextView.setText(Html.fromHtml(dataObject.optString("roll_number_message")));
                            rollNoErrorTextView.setVisibility(View.VISIBLE);
                        }
                        if (dataObject.has("form_number_message")) {
                            formNoErrorTextView.setText(Html.fromHtml(dataObject.optString("form_number_message")));
                            formNoErrorTextView.setVisibility(View.VISIBLE);
                        }
                        if (dataObject.has("message")) {
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setText(Html.fromHtml(dataObject.optString("message")));
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Creates the ProgressDialog only on first use, with that first context; later calls reuse it
     * and just replace the message.
     */
    public ProgressDialog showLoadingDialog(Context ctx, String title) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(title);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Does nothing when no request has been made yet, because the dialog is created lazily.
     */
    public void hideLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
