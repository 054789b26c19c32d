/*
 * Collects a date of birth and a TALLENTEX form number, checks them against a student-exist
 * endpoint, and routes the user based on the reply. onClick handles the four views wired in
 * onFragmentViewHolderCreated: the date field, submit, continue and resend. The fragment is itself
 * the Volley listener for the exist request. handleResponse stores the reply in mJsonObject and
 * its return_data in returnDataObject, which the continue and resend buttons later read, so these
 * hold the initial empty objects until a reply has been handled. A "success" reply replaces this
 * fragment with MobileConfirmationFragment straight away, while resend uses its own listeners and
 * leads to the login screen.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.signup.MobileConfirmationFragment;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Acts as click listener and as the response and error listener of the student-exist request.
 */
public class TallentexActivationFragment extends BaseMaterialFragment implements View.OnClickListener ,Response.Listener<String>,Response.ErrorListener {
    private FragmentActivity mActivity;
    /**
     * Queue tag for the student-exist request sent from validateFields.
     */
    protected final String ID_SUBMIT_DETAILS="submit_class_room_details";
    /**
     * Queue tag for the resend request.
     */
    protected final String ID_RESEND_EMAIL="resend_email";
    private JSONObject detailsSubmitObj=new JSONObject();
    /**
     * Last reply of the exist request; the continue button reads its country list.
     */
    private JSONObject mJsonObject=new JSONObject();
    /**
     * Formats the picked date as day/month/year with two-digit day and month, e.g. 5 March 2001
     * becomes "05/03/2001", and this text is what gets sent as the date of birth.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
            Locale.getDefault());
    /**
     * Keeps the last picked date, so the picker reopens on it; before any pick it starts at the
     * current date.
     */
    private Calendar mCalendar = Calendar.getInstance();
    LayoutInflater inflater;
    /**
     * return_data from the last success or mixed reply, forwarded to the next screen or to the
     * resend call; it stays an empty object if the server sent none.
     */
    JSONObject returnDataObject=new JSONObject();
    /**
     * Bundle key under which return_data is passed to MobileConfirmationFragment.
     */
    public static final String EXTRA_RETURN_DATA_kEY="return_data_tallentex";
    public TallentexActivationFragment(){
        setTitle("Submit TALLENTEX Details");
        setSubTitle("Login directly if already received account credentials");
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, otherwise this cast throws.
        mActivity = (FragmentActivity) activity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dob_view:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                showDatePicker();
                break;
            case R.id.btn_continue_cardview:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                 // This fragment is popped before the confirmation screen is pushed, so Back from
                 // there does not return here.
                 popBackStack(getFragmentManager());
                MobileConfirmationFragment mobileConfirmationFragment = new MobileConfirmationFragment();
                Bundle extras = new Bundle();
                // The country list is added only when the stored reply has a non-empty
                // country_wise_mobile_code array.
                if (mJsonObject.has("country_wise_mobile_code") && mJsonObject.optJSONArray("country_wise_mobile_code")!=null && mJsonObject.optJSONArray("country_wise_mobile_code").length()>0) {
                    extras.putString("countries",mJsonObject.optJSONArray("country_wise_mobile_code").toString());
                }
                extras.putString(EXTRA_RETURN_DATA_kEY, returnDataObject.toString());
                mobileConfirmationFragment.setArguments(extras);
                addToBackStack(mActivity, mobileConfirmationFragment);
                break;

            case R.id.btn_resend_card_view:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                makeResendApiCall(returnDataObject.toString());
                break;

            case R.id.btn_update_details:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                // Validation runs first; the request is only sent when both fields are filled.
                validateFields();
                break;
        }
    }
    private void showDatePicker() {
        // The picker opens on the date held in mCalendar.
        final int year = mCalendar.get(Calendar.YEAR);
        final int month = mCalendar.get(Calendar.MONTH);
        final int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they are stored
                        // without adjustment.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, month);
                        mCalendar.set(Calendar.DAY_OF_MONTH, day);
                        // The formatted date goes into the clickable date view, which
                        // validateFields later reads.
                        TextView mTextView = (TextView) getFragmentViewHolder().dobTextView;
                        mTextView.setText(sdf.format(mCalendar.getTime()));
                    }
                }, year, month, day);
        datePickerDialog.show();
    }


    @Override
    public BaseMaterialFragment.BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        // Supplies the holder that getFragmentViewHolder later casts back to TallentexViewHolder.
        return new TallentexViewHolder(rootView);
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder holder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder holder, Bundle outState) {

    }

    /**
     * Looks up and keeps the views of the activation layout; the fragment reads them through
     * getFragmentViewHolder.
     */
    public class TallentexViewHolder extends BaseMaterialFragment.BaseFragmentViewHolder{
        private TextView dobTextView;
        private TextView clickContinueText;
        private TextView clickResendText;
        private TextView tvAlreadyExist;
        private EditText applicationFormEditText;
        private Button btn_update_details;
        private LinearLayout mMixedStatusLayout;
        private CardView resendBtn, continueBtn;
        private TextInputLayout inputLayoutName;
        public TallentexViewHolder(View rootView) {
            super(rootView);
            dobTextView = (TextView) getViewById(R.id.dob_view);
            clickContinueText = (TextView) getViewById(R.id.click_continue_text);
            clickResendText = (TextView) getViewById(R.id.click_resend_text);
            tvAlreadyExist=(TextView) getViewById(R.id.tv_already_exist);
            applicationFormEditText = (EditText) getViewById(R.id.application_form);
            btn_update_details = (Button) getViewById(R.id.btn_update_details);
            mMixedStatusLayout = (LinearLayout) getViewById(R.id.mixed_status_layout);
            resendBtn = (CardView) getViewById(R.id.btn_resend_card_view);
            continueBtn = (CardView) getViewById(R.id.btn_continue_cardview);
            inputLayoutName = (TextInputLayout) getViewById(R.id.input_layout_name);
            // The hint is set in code, overriding any hint the layout declares.
            inputLayoutName.setHint("TALLENTEX FORM NO.");
        }
    }
    @Override
    public int getFragmentLayout() {
        return R.layout.classroom_student_activation;
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, Bundle instanceState) {
        TallentexViewHolder viewHolder = (TallentexViewHolder) holder;
        // All four clicks arrive in onClick, which picks the action by view id.
        viewHolder.btn_update_details.setOnClickListener(this);
        viewHolder.dobTextView.setOnClickListener(this);
        viewHolder.continueBtn.setOnClickListener(this);
        viewHolder.resendBtn.setOnClickListener(this);
        super.onFragmentViewHolderCreated(holder, instanceState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
    }

    @Override
    public TallentexViewHolder getFragmentViewHolder() {
        // Valid because createFragmentViewHolder always returns a TallentexViewHolder.
        return (TallentexViewHolder) super.getFragmentViewHolder();
    }
    @Override
    public void onDetach() {
        // The keypad is hidden before super.onDetach, while getActivity still returns the host.
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        super.onDetach();
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    /**
     * The date is checked before the form number, so only the first missing field is reported per
     * tap.
     */
    private void validateFields() {
        try {
            if (getFragmentViewHolder().dobTextView.getText().toString().isEmpty())
                Toast.makeText(mActivity, "Please select your date of birth", Toast.LENGTH_LONG).show();
            else if (getFragmentViewHolder().applicationFormEditText.getText().toString().equals(""))
                Toast.makeText(mActivity, "Please enter application form no.", Toast.LENGTH_LONG).show();
            else {
                doStudentExistApiRequest(getFragmentViewHolder().applicationFormEditText.getText().toString(),getFragmentViewHolder().dobTextView.getText().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the form number and date as POST fields; this fragment handles both the reply and the
     * error.
     */
    private void doStudentExistApiRequest(final String formNumber,final String dob) {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.TALLENTEX_STUDENT_EXIST_API, this, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return PostParameters.classroomCheckExistStudent(mActivity,formNumber,dob);
            }
        };
        request.setShouldCache(false);
        // A 90-second timeout with zero retries, so a slow server is not hit with a second submit.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, ID_SUBMIT_DETAILS);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        VolleyResponseErrorHandler responseErrorHandler = new VolleyResponseErrorHandler(mActivity);
        responseErrorHandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // A blank body and unparsable JSON both lead to the same generic error message.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                    handleResponse(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                VolleyResponseErrorHandler volleyResponseErrorHandler = new VolleyResponseErrorHandler(mActivity);
                volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            VolleyResponseErrorHandler volleyResponseErrorHandler = new VolleyResponseErrorHandler(mActivity);
            volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg));
        }
    }
    /**
     * Routes the reply by its status: success moves on, error shows an alert, and mixed reveals
     * the panel with continue and resend options.
     */
    private void handleResponse(final JSONObject jsonObject) {
        mJsonObject = jsonObject;
        // Hidden first, so a mixed panel from an earlier reply disappears when a new status comes
        // back.
        getFragmentViewHolder().mMixedStatusLayout.setVisibility(View.GONE);
        if (jsonObject.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mActivity, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
            // When return_data is missing it falls back to an empty object, so toString gives "{}"
            // rather than failing on null.
            returnDataObject = jsonObject.optJSONObject("return_data");
            if (returnDataObject == null) {
                returnDataObject = new JSONObject();
            }
            popBackStack(getFragmentManager());
            MobileConfirmationFragment mobileConfirmationFragment = new MobileConfirmationFragment();
            Bundle extras = new Bundle();
            extras.putString(EXTRA_RETURN_DATA_kEY,returnDataObject.toString());
            // Same non-empty check as in the continue handler before the countries are forwarded.
            if (jsonObject.has("country_wise_mobile_code") && jsonObject.optJSONArray("country_wise_mobile_code")!=null && jsonObject.optJSONArray("country_wise_mobile_code").length()>0) {
                extras.putString("countries", jsonObject.optJSONArray("country_wise_mobile_code").toString());
            }
            mobileConfirmationFragment.setArguments(extras);
            addToBackStack(mActivity, mobileConfirmationFragment);
        } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(mActivity, "" + jsonObject.optString("msg"));
        } else if (jsonObject.optString("status").equalsIgnoreCase("mixed")) {
            // Mixed shows the panel and fills its texts from msg, continue_text and resend_text;
            // the buttons in it then use the stored return_data.
            getFragmentViewHolder().mMixedStatusLayout.setVisibility(View.VISIBLE);
            returnDataObject = jsonObject.optJSONObject("return_data");
            if (returnDataObject == null) {
                returnDataObject = new JSONObject();
            }
            getFragmentViewHolder().tvAlreadyExist.setText(jsonObject.optString("msg"));
            getFragmentViewHolder().clickContinueText.setText(jsonObject.optString("continue_text"));
            getFragmentViewHolder().clickResendText.setText(jsonObject.optString("resend_text"));
        }
    }

    /**
     * Posts the stored return_data string to the resend endpoint, with its own listeners instead
     * of the fragment's.
     */
    private void makeResendApiCall(final String returnedData) {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.TALLENTEX_RESEND_EMAIL_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                if (ValidationUtils.validateObject(response)) {
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                            if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                // Confirming the success alert takes the user to the login screen.
                                AlertDialogHelper.showSingleActionAlertDialog(mActivity, "" + jsonObject.optString("msg"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonUtils.TakeUserToLogin(mActivity);
                                    }
                                });
                            } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
                                AlertDialogHelper.showAlertDialog(mActivity, "" + jsonObject.optString("msg"));
                            }

                        }
                    } catch (JSONException e) {
                        // A parse failure here is only printed, and nothing is shown to the user.
                        e.printStackTrace();
                    }
                } else {
                    VolleyResponseErrorHandler volleyResponseErrorHandler = new VolleyResponseErrorHandler(mActivity);
                    volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                VolleyResponseErrorHandler responseErrorHandler = new VolleyResponseErrorHandler(mActivity);
                responseErrorHandler.handleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return PostParameters.classroomResendEmail(mActivity, returnedData);
            }
        };
        // Queued with the default retry policy, unlike the exist request.
        AppController.getInstance().addToRequestQueue(request, ID_RESEND_EMAIL);
    }
}
