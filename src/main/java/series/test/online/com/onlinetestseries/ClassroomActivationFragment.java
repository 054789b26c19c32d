/*
 * Collects a date of birth and an application form number, posts them to the classroom
 * student-exist endpoint, and routes the user according to the reply's status. onClick sends the
 * date field to showDatePicker and the update button to validateFields, which leads to
 * doStudentExistApiRequest. The fragment itself is the Volley listener for that request:
 * onResponse parses the JSON and hands it to handleResponse. On "success" handleResponse replaces
 * this screen with MobileConfirmationFragment; on "mixed" it reveals a layout whose resend and
 * continue buttons act on the stored data. returnDataObject is the state these paths share:
 * handleResponse sets it from return_data, and the resend call and continue button read it.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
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

public class ClassroomActivationFragment extends BaseMaterialFragment implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {


    LayoutInflater inflater;
    /**
     * Tags passed to addToRequestQueue, so each kind of request is queued under its own name.
     */
    protected final String ID_SUBMIT_DETAILS = "submit_class_room_details";
    protected final String ID_RESEND_EMAIL = "resend_email";
    private JSONObject detailsSubmitObj = new JSONObject();
    private FragmentActivity mActivity;
    /**
     * Formats the picked date for display and submission; for example, 5 March 2001 becomes
     * "05/03/2001", and that text is what validateFields checks and sends as dob.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Starts at the current date and keeps the last picked date, so the picker reopens on it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Starts as an empty object, so resend or continue pressed before any "mixed" reply passes the
     * string "{}".
     */
    JSONObject returnDataObject = new JSONObject();
    /**
     * Bundle key under which the return_data JSON string is handed to MobileConfirmationFragment.
     */
    public static final String EXTRA_RETURN_DATA_kEY = "return_data";


    public ClassroomActivationFragment() {
        setTitle("Submit Classroom Details");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity, otherwise it throws
        // ClassCastException. mActivity is then the context for every dialog, toast and request in
        // this class.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Each branch hides the soft keyboard first, so it does not cover the picker, dialogs or
        // the next screen.
        switch (v.getId()) {
            case R.id.dob_view:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                showDatePicker();
                break;
            case R.id.btn_update_details:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                validateFields();
                break;
            case R.id.btn_resend_card_view:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                makeResendApiCall(returnDataObject.toString());
                break;
            case R.id.btn_continue_cardview:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                // Pops before pushing MobileConfirmationFragment, in the same order handleResponse
                // uses for the success case.
                popBackStack(getFragmentManager());
                MobileConfirmationFragment fragment = new MobileConfirmationFragment();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_RETURN_DATA_kEY, returnDataObject.toString());
                // The countries extra is added only when country_wise_mobile_code is a non-empty
                // JSON array; otherwise the key is absent from the bundle.
                if(returnDataObject.has("country_wise_mobile_code") && returnDataObject.optJSONArray("country_wise_mobile_code")!= null && returnDataObject.optJSONArray("country_wise_mobile_code").length()>0){
                    bundle.putString("countries", returnDataObject.optJSONArray("country_wise_mobile_code").toString());
                }
                fragment.setArguments(bundle);
                addToBackStack(mActivity, fragment);
                break;
        }
    }

    /**
     * Seeds the dialog from mCalendar, so it opens on today or on the previously chosen date.
     */
    private void showDatePicker() {
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePickerDialog reports a zero-based month, the same convention as
                // Calendar.MONTH, so it is stored as is; picking March gives month 2.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // This is the only place in the shown code that fills the date field, so its text
                // is always in the sdf format.
                getFragmentViewHolder().dobTextView.setText(sdf.format(mCalendar.getTime()));
            }
        }, year, month, day);
        datePickerDialog.show();
    }





    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        return new ClassRoomDetailsViewHolder(rootView);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
        ClassRoomDetailsViewHolder viewHolder = (ClassRoomDetailsViewHolder) fragmentViewHolder;
        // Registers this fragment for the four views whose ids onClick switches on; a view left
        // out here would never reach onClick.
        viewHolder.btn_update_details.setOnClickListener(this);
        viewHolder.dobTextView.setOnClickListener(this);
        viewHolder.continueBtn.setOnClickListener(this);
        viewHolder.resendBtn.setOnClickListener(this);
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
    }


    /**
     * Nothing is restored here or saved below, so this code does not carry the picked date or
     * returnDataObject over a recreation.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Colours the host activity's status bar on API 21 and above; older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
            }

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.classroom_student_activation;
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }


    @Override
    public ClassRoomDetailsViewHolder getFragmentViewHolder() {
        // The cast holds because createFragmentViewHolder always builds a
        // ClassRoomDetailsViewHolder.
        return (ClassRoomDetailsViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onDetach() {
        // Hides the keyboard before super.onDetach, while getActivity still returns the host.
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        super.onDetach();
    }







    /**
     * The fields are private, but the outer fragment reads them directly, which Java allows for an
     * inner class.
     */
    public class ClassRoomDetailsViewHolder extends BaseFragmentViewHolder {
        private TextView dobTextView;
        private EditText applicationFormEditText;
        private Button btn_update_details;
        private LinearLayout mMixedStatusLayout;
        private CardView resendBtn, continueBtn;
        private TextView tvAlreadyExist;

        public ClassRoomDetailsViewHolder(View rootView) {
            super(rootView);
            dobTextView = (TextView) getViewById(R.id.dob_view);
            tvAlreadyExist = (TextView) getViewById(R.id.tv_already_exist);
            applicationFormEditText = (EditText) getViewById(R.id.application_form);
            btn_update_details = (Button) getViewById(R.id.btn_update_details);
            mMixedStatusLayout = (LinearLayout) getViewById(R.id.mixed_status_layout);
            resendBtn = (CardView) getViewById(R.id.btn_resend_card_view);
            continueBtn = (CardView) getViewById(R.id.btn_continue_cardview);
        }
    }


    /**
     * Checks the date first, then the form number, and shows a toast for the first empty one only.
     * The request is sent only when both are non-empty. Text is not trimmed, so a form number of
     * spaces passes. Any exception is printed and swallowed.
     */
    private void validateFields() {
        try {
            if (getFragmentViewHolder().dobTextView.getText().toString().isEmpty()) {
                Toast.makeText(mActivity, "Please select your date of birth", Toast.LENGTH_LONG).show();
            }  else if (getFragmentViewHolder().applicationFormEditText.getText().toString().equals("")) {
                Toast.makeText(mActivity, "Please enter application form no.", Toast.LENGTH_LONG).show();
            }else{
                doStudentExistApiRequest(getFragmentViewHolder().applicationFormEditText.getText().toString(), getFragmentViewHolder().dobTextView.getText().toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    private void doStudentExistApiRequest(final String formNumber, final String dob) {

        // Both onResponse and onErrorResponse hide this dialog, so every outcome of the request
        // closes it.
        showLoadingDialog(mActivity, getString(R.string.please_wait));


        // Passing this fragment as both listeners routes only this request into onResponse and
        // onErrorResponse; the resend call uses its own listeners.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.CLASSROOM_STUDENT_EXIST_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body; formNumber and dob are
                // captured as finals at call time.
                return PostParameters.classroomCheckExistStudent(mActivity, formNumber, dob);
            }
        };

        mStringRequest.setShouldCache(false);
        //increase the time of request processing
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
        AppController.getInstance().addToRequestQueue(mStringRequest, ID_SUBMIT_DETAILS);
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        new VolleyResponseErrorHandler(mActivity).handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();

        // A JSONException from malformed text is only printed; the loading dialog is already
        // hidden and the user sees no message.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject dataObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(dataObject, mActivity)) {
    handleResponse(dataObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
        }
    }


    private void handleResponse(JSONObject responseObject) {
        // Hides the mixed layout first, so a previous "mixed" result does not stay visible when
        // the new status differs.
        getFragmentViewHolder().mMixedStatusLayout.setVisibility(View.GONE);
        // Status is compared ignoring case, and optString gives "" when it is missing, so an
        // unknown or absent status changes nothing beyond hiding the mixed layout.
        if (responseObject.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mActivity, responseObject.optString("msg"), Toast.LENGTH_LONG).show();
            // optJSONObject returns null when return_data is missing, so an empty object is kept
            // instead.
            returnDataObject = responseObject.optJSONObject("return_data");
            if (returnDataObject == null) {
                returnDataObject = new JSONObject();
            }
            popBackStack(getFragmentManager());
            MobileConfirmationFragment fragment = new MobileConfirmationFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_RETURN_DATA_kEY, returnDataObject.toString());
            if(returnDataObject.has("country_wise_mobile_code") && returnDataObject.optJSONArray("country_wise_mobile_code")!= null && returnDataObject.optJSONArray("country_wise_mobile_code").length()>0){
                bundle.putString("countries", returnDataObject.optJSONArray("country_wise_mobile_code").toString());
            }
            fragment.setArguments(bundle);
            addToBackStack(mActivity, fragment);
        } else if (responseObject.optString("status").equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(mActivity, "" + responseObject.optString("msg"));
        }else if(responseObject.optString("status").equalsIgnoreCase("mixed")){
            getFragmentViewHolder().mMixedStatusLayout.setVisibility(View.VISIBLE);
            returnDataObject = responseObject.optJSONObject("return_data");
            if (returnDataObject == null) {
                returnDataObject = new JSONObject();
            }
            getFragmentViewHolder().tvAlreadyExist.setText(responseObject.optString("msg"));
        }
    }


    /**
     * Posts the stored return_data string and handles the reply with its own listeners, so it
     * never reaches handleResponse. On "success" the dialog's button takes the user to login.
     * Unlike doStudentExistApiRequest, it keeps Volley's default retry policy and cache flag.
     */
    private void makeResendApiCall(final String returnedData){
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.CLASSROOM_RESEND_EMAIL_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                if (ValidationUtils.validateObject(response)) {
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                    try {
                        JSONObject dataObject = new JSONObject(response);
                        if (ValidationUtils.validateVolleyResponse(dataObject, mActivity)) {
                            if (dataObject.optString("status").equalsIgnoreCase("success")) {
                                AlertDialogHelper.showSingleActionAlertDialog(mActivity, "" + dataObject.optString("msg"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonUtils.TakeUserToLogin(mActivity);
                                    }
                                });
                            } else if (dataObject.optString("status").equalsIgnoreCase("error")) {
                                AlertDialogHelper.showAlertDialog(mActivity, "" + dataObject.optString("msg"));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                new VolleyResponseErrorHandler(mActivity).handleError(error);
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.classroomResendEmail(mActivity, returnedData);
            }

        };

        AppController.getInstance().addToRequestQueue(mStringRequest, ID_RESEND_EMAIL);

    }

}
