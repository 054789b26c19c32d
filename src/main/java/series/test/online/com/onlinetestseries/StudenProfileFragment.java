/*
 * Shows the logged-in student's profile as five collapsible sections and sends edits back to the
 * server. Once the view holder exists, a profile-data POST is queued. Its JSON "info" object is
 * handed to five builders that inflate label and input rows into the section containers and
 * preselect spinners from the saved values. Spinner callbacks write chosen values into
 * profileUpdateObjForBE as they happen, while text fields are read only at submit time. The submit
 * button runs validateFields, whose checks stop at the first failure; only a fully valid form
 * reaches makeUpdateProfileAPI. Both requests share one pair of Volley listeners, and setData
 * tells the replies apart by whether an "update_error" key is present.
 */
package series.test.online.com.onlinetestseries;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.adapter.EducationSpinnerAdapter;
import series.test.online.com.onlinetestseries.adapter.ExamAppearingForAdapter;
import series.test.online.com.onlinetestseries.adapter.MultiAdapter;
import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.model.ExamAppearingFor;
import series.test.online.com.onlinetestseries.model.Fields;
import series.test.online.com.onlinetestseries.model.education.Education;
import series.test.online.com.onlinetestseries.model.education.EducationValue;
import series.test.online.com.onlinetestseries.model.education.Exam;
import series.test.online.com.onlinetestseries.model.education.ExamList;
import series.test.online.com.onlinetestseries.orders.UploadDocumentsFragment;
import series.test.online.com.onlinetestseries.signup.EmailConfirmationFragment;
import series.test.online.com.onlinetestseries.signup.MobileConfirmationFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.CustomSpinnerAdapter;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * The fragment is its own listener for both Volley requests, for the section headers and buttons,
 * and for most spinners. onItemSelected tells the spinners apart by the Integer tag each one
 * carries, so every spinner routed here needs a tag from the constants below.
 */
public class StudenProfileFragment extends BaseMaterialFragment implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Request code for the place-autocomplete screen; onActivityResult acts only on results that
     * carry this code.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Queue tag for the profile-data request; the update request below uses a different tag, but
     * both replies reach the same onResponse.
     */
    private static final String ID_PROFILE_DATA_API = "profile_data";
    private static final String ID_UPDATE_PROFILE_DATA_API = "update_profile";
    private FragmentActivity mActivity;
    LayoutInflater inflater;
    Context context;
    /**
     * Fields are kept for views that later code reads again, such as the listeners,
     * validateFields, makeUpdateProfileAPI or the place lookup; rows that are only added once stay
     * local to their builder.
     */
    TextView address1TextView, dobValueTextView, districtTextView;
    EditText address1ValueView, address2ValueView, distrcitValueView;
    EditText cityValueView;
    private EditText phonenumberEdtText2, stdCodeEdtText2;
    Spinner spnState;
    EditText pinocdeValueView, stdCodeEdtText, mobileNumber2EdtText;
    private TextView userNameValueView, sessionTextView, yearQualifiactionTextView, ntseRollTextView, stateTextView, applicationTextView, joiningTextView, preparingTextView, preparingForSpinner;
    private EditText yearQualifiactionValueView, ntseRollValueView, applicationValueView, phonenumber1EdtText, addharcardValueView;
    private Spinner educationBoardSpinner, joiningYearValueSpinnerView, educationMediumSpinner, educationSpinner, sessionSpinner, exAllenSpinner, scholarSpinner, fatherOccSpinner, motherOccSpinner, genderSpinner, categorySpinner;
    Spinner countryValueView;
    private CustomSpinnerAdapter mSessionSpinnerAdapter;
    private EditText fatherNameValueView, motherNameValueView;
    private TextView emailValueView, mobileNumberValueView, firstNameTextView;
    private EditText firstNameValueView, lastNameValueView;
    /**
     * Each array holds the display strings of one spinner in adapter order, so a spinner position
     * is also an index into its array. onItemSelected and validateFields depend on that match.
     */
    private String[] eduBoardSpinnerArray, eduMediumSpinnerArray, sessionSpinnerArray, exAllenSpinnerArray, statesArray, countrySpinnerArray, scholarSpinnerArray, fatherOccSpinnerArray, motherOccSpinnerArray, genderSpinnerArray, categorySpinnerArray, bloodGrpSpinnerArray, joiningYearSpinnerArray, preNurtureSpinnerArray, xiSpinnerArray, xiiSpinnerArray, bloodGrpKeysSpinnerArray;
    String selectNoneString = "";
    /**
     * Either flag being true is enough for validateFields to accept the "preparing for" choice;
     * both are cleared whenever no exam is marked.
     */
    private boolean isPreparingSelected, isPreparingMultiSelected;
    private View mobileNumberEditView;
    private Education education;
    private Geocoder mGeocoder;
    private ExamList examList;
    private Spinner bloodGrpSpinner;
    /**
     * The profile's "domain" section, kept so that onItemSelected can re-mark the saved exams on
     * the first education callback.
     */
    JSONObject domainJSONObj;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The same JSONObject instance as the "state" entry of the communication section, so a value
     * written here is also what the country listener matches when it reselects a state.
     */
    JSONObject stateJsonObj;
    private boolean fromPlaceApi;
    /**
     * Position 0 of these spinners is treated as "nothing chosen": validateFields rejects the form
     * while the board, the country and others are still at 0.
     */
    private int selectedStatePos = 0, selectedEduBoardPos = 0, selectedJoiningYearPos;
    /**
     * Collects the update payload. Spinner callbacks and the builders' preselection loops put keys
     * here over time, and makeUpdateProfileAPI adds the text fields before the request is sent.
     * Later puts for the same key replace earlier ones.
     */
    private JSONObject profileUpdateObjForBE = new JSONObject();
    /**
     * xUnderGoingPos is set as a side effect of getHashMapFromList to the index of the "X
     * Undergoing" entry in the last list that contains it. The session-list choice compares
     * education positions against it.
     */
    private int selectedEduMediumPos = 0, selectededEducationPos = 0, selectededPreparingPos = 0, selectededSessionPos = 0, selectededExALlenPos = 0, selectededScholarPos = 0, selectededfatherOccPos = 0, selectededMotherOccPos = 0, selectededgenderPos = 0, selectededCategoryPos = 0, selectededbloodGrpPos = 0, xUnderGoingPos = 0, selectedCountryPos = 0;
    /**
     * Holds the last parsed reply. Each response replaces it, including the update reply.
     * Listeners read "info", "ntse_lowest_class", "ex_allen_lowest_class" and
     * "country_wise_mobile_code" from it.
     */
    private JSONObject mResponseObject;
    private boolean isFromDashboardUpgrade;
    /**
     * Starts true; the location-search row is added to the communication section only while it is
     * true.
     */
    private boolean isAutoCompletePlaceSuccess = true;
    /**
     * Spinner tags that pick a branch in onItemSelected. The seventeen values are all distinct,
     * which a new tag must also be. The session spinner switches between the last three tags
     * depending on which session list it currently shows.
     */
    private final static int DOMAIN_SPINNER = 4, SCHOLAR_SPINNER = 0, EDUCATION_SPINNER = 1, EDU_MEDIUM_SPINNER = 2, EDU_BAORD_SPINNER = 3, EX_ALLEN_SPINNER = 6, ALLEN_JOINING_YEAR_SPINNER = 16, COUNTRY_SPINNER = 9, STATE_SPINNER = 10, FATHER_OCC_SPINNER = 11, MOTHER_OCC_SPINNER = 13, GENDER_SPINNER = 12, CATEGORY_SPINNER = 15, BLOOD_GROUP = 14, PRE_NURTURE_SESSION_SPINNER = 50, XI_SESSION_SPINNER = 51, XII_SESSION_SPINNER = 52;
    /**
     * False until the first education callback has run. That first callback keeps the exams saved
     * on the server; each later one clears the "preparing for" choice.
     */
    private boolean isFirstTimeFlag;
    /**
     * Set by the education builder so that the next education callback keeps the saved session
     * position instead of resetting it to 1.
     */
    private boolean isDefaultSessionSet;
    /**
     * The education positions that pick the PRMO branch: a position above 7 that isn't 13 takes
     * the first branch, and 1 to 7 or exactly 13 takes the second. For example, 10 takes the first
     * branch and 13 takes the second.
     */
    private final Integer PRMO_SHOW_UPPER_LIMIT = 13;
    private final Integer PRMO_SHOW_BELOW_UPPER_LIMIT = 7;
    /**
     * Parsed from "capture_details" when the exam-appearing section loads. validateFields walks it
     * in the same order as the RecyclerView rows.
     */
    ArrayList<ExamAppearingFor> examAppearingList = new ArrayList<>();

    public StudenProfileFragment() {
        // The title is set in the constructor so that it exists before any lifecycle callback.
        setTitle("Profile");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every dynamic row is inflated with this inflater and a null parent; each row then gets
        // its layout params from the section container when addView is called.
        inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = getActivity();
        // The geocoder uses the device's default locale, so the names it returns for places, for
        // example country names, follow that locale.
        mGeocoder = new Geocoder(getActivity(), Locale.getDefault());
    }

    /**
     * Gets reference to the viewHolder.
     *
     * @return Fragment`s viewHolder.
     */

    @Override
    public StudenProfileFragmentViewHolder getFragmentViewHolder() {
        return (StudenProfileFragmentViewHolder) super.getFragmentViewHolder();
    }


    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        // The base class is called first so that the view holder exists before any listener is
        // attached to its views.
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);

        // Resetting the flag here makes the first education callback after this load restore the
        // server's exam selection rather than clear it.
        isFirstTimeFlag = false;
        StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
        // All of these views share the fragment's onClick, which tells them apart by view id.
        viewholder.bottomBtnLL.setOnClickListener(this);
        viewholder.personalInfoRL.setOnClickListener(this);
        viewholder.basicBottomInfoRL.setOnClickListener(this);
        viewholder.educationInfoRL.setOnClickListener(this);
        viewholder.basicInfoRL.setOnClickListener(this);
        viewholder.examAppearingForInfoRL.setOnClickListener(this);
        viewholder.btnUploadDoc.setOnClickListener(this);
        viewholder.fabChat.setOnClickListener(this);

        // The request starts as soon as the views exist; the sections stay empty until onResponse
        // runs the builders.
        callProfileDataAPI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity. mActivity is used as the context
        // for dialogs, toasts, preferences and requests.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mActivity stays null from this point until the next onAttach.
        mActivity = null;
    }

    private void callProfileDataAPI() {
        // The loading dialog is hidden again by onResponse or onErrorResponse, whichever arrives.
        showLoadingDialog(mActivity, "Loading...");
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.GET_PROFILE_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the parameters reflect
                // the state at send time, not at the time the request was created.
                return PostParameters.setDashboardParams(mActivity);
            }
        };
        request.setShouldCache(false);
        // A 90-second timeout with 0 retries means a single attempt; a timeout goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, ID_PROFILE_DATA_API);
    }

    @Override
    public StudenProfileFragmentViewHolder createFragmentViewHolder(View view) {
        return new StudenProfileFragmentViewHolder(view);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failure hides the dialog, but the alert appears only when there is no connection;
        // server errors and timeouts while online produce no message.
        hideLoadingDialog();
        if (!CommonUtils.isConnectionAvailable(mActivity)) {
            CommonUtils.createErrorMessageAlertDialog(mActivity);
        }
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // The full response is logged before parsing, so a reply that isn't valid JSON still
        // appears in the log.
        OnlineTestLog.d(String.format(" Response handled: (%s)", response.toString()));
        try {
            // The parsed object is kept for the listeners before setData runs; a JSONException
            // here leaves the previous mResponseObject in place and builds nothing.
            mResponseObject = new JSONObject(response.toString());
            setData(mResponseObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a parsed reply. The "status" must be "success" (checked case-insensitively);
     * otherwise a status dialog is shown. A success that carries "update_error" is the update
     * reply; without that key it is the profile data, and the section builders run. Any exception
     * thrown inside ends in the generic toast.
     */
    private void setData(JSONObject dataObj) {
        try {
            final StudenProfileFragmentViewHolder viewholder = (StudenProfileFragmentViewHolder) getFragmentViewHolder();
            // The whole routing is skipped when ValidationUtils rejects the response; what it
            // shows in that case is up to that helper.
            if (ValidationUtils.validateVolleyResponse(dataObj, getActivity())) {
                if (dataObj != null && dataObj.length() > 0) {
                    String status = dataObj.optString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // The upload banner appears only when "is_doc_required" is present and
                        // true, and its text is the server's "doc_required_message".
                        if (dataObj.has("is_doc_required") && dataObj.optBoolean("is_doc_required")) {
                            viewholder.btnUploadDoc.setVisibility(View.VISIBLE);
                            viewholder.btnUploadDoc.setText(dataObj.optString("doc_required_message"));
                        } else {
                            viewholder.btnUploadDoc.setVisibility(View.GONE);
                        }

                        // Only the update reply carries "update_error", so its presence alone
                        // selects this branch, whatever its value.
                        if (dataObj.has("update_error")) {
                            if (!dataObj.optBoolean("update_error")) {
                                Toast.makeText(mActivity, "Profile details updated successfully. You are now on Dashboard.", Toast.LENGTH_SHORT).show();
                                // The flag stored under "show_partial_popup_first_time" mirrors
                                // isFromDashboardUpgrade, which the caller sets through
                                // setFromDashboardUpgrade before this reply arrives.
                                if (isFromDashboardUpgrade) {
                                    OnlineTestPreferences.putBoolean(mActivity, "show_partial_popup_first_time", true);
                                } else {
                                    OnlineTestPreferences.putBoolean(mActivity, "show_partial_popup_first_time", false);
                                }
                                // The move to the dashboard happens before the analytics event is
                                // pushed; both use mActivity.
                                CommonUtils.moveToDashboard(mActivity, false);
                                CommonUtils.pushCustomEventWithId(mActivity, "student_my_profile_updated", "Student My Profile Updated", OnlineTestPreferences.getString(mActivity, "username"));
                            } else {
                                // A failed update shows the server's "msg" when it has one,
                                // otherwise a generic toast, and the form stays open for another
                                // try.
                                if (dataObj.has("msg")) {
                                    Toast.makeText(mActivity, dataObj.getString("msg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mActivity, "There is some problem, Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            JSONObject profileJsonObj = dataObj.optJSONObject("info");
                            try {
                                if (profileJsonObj != null && profileJsonObj.length() > 0) {
                                    // The builders run in this order, each appending to its own
                                    // container. makeExamApperingForLayout catches everything
                                    // itself. A NullPointerException from a missing section in the
                                    // other builders escapes to the outer catch, shows the generic
                                    // toast and skips the builders after it.
                                    makeExamApperingForLayout(profileJsonObj.optJSONObject("Exam Appearing For?"));
                                    makeBasicInfoLayout(profileJsonObj.optJSONObject("Basic Information"));
                                    // The education builder throws JSONException, which the inner
                                    // catch absorbs; the two builders after it are then skipped as
                                    // well.
                                    makeEducationInfoLayout(profileJsonObj.optJSONObject("Education Information"));
                                    makePersonalInfoLayout(profileJsonObj.optJSONObject("Personal Information"));
                                    makeBasicBottomInfoLayout(profileJsonObj.optJSONObject("Communication Details"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A non-success status is shown as a dialog with an empty message and the
                        // status text as the first argument.
                        CommonUtils.showStatusMessageDialog(dataObj.optString("status"), "", mActivity, true);
                    }
                } else {
                    CommonUtils.showStatusMessageDialog(dataObj.optString("status"), "", mActivity, true);
                }
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "There is some problem, Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the exam-appearing section. When "status" is true, the "capture_details" array becomes
     * the adapter data for the RecyclerView; otherwise the list is hidden and the server's "msg"
     * is shown instead. Any failure, including a null argument, is only logged.
     */
    private void makeExamApperingForLayout(JSONObject examApperingForJson) {
        try {
            StudenProfileFragmentViewHolder viewHolder = getFragmentViewHolder();
            // getBoolean throws when "status" is missing, which lands in the catch and leaves both
            // views as they were.
            if (examApperingForJson.getBoolean("status")) {
                viewHolder.rvExamAppearing.setVisibility(View.VISIBLE);
                viewHolder.tvExamAppearing.setVisibility(View.GONE);
                Gson gson = new Gson();
                String jsonOutput = examApperingForJson.getJSONArray("capture_details").toString();
                Type listType = new TypeToken<List<ExamAppearingFor>>() {
                }.getType();
                // Gson builds a new list that replaces the field, so validateFields sees the
                // entries in the same order as the adapter rows.
                examAppearingList = gson.fromJson(jsonOutput, listType);
                Log.e("ExamAppearingFor", examAppearingList.toString());
                // Fixed size is declared because the rows are set once per load and never added or
                // removed afterwards.
                viewHolder.rvExamAppearing.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                viewHolder.rvExamAppearing.setLayoutManager(layoutManager);
                RecyclerView.Adapter mExamAppearingForAdapter = new ExamAppearingForAdapter(examAppearingList, inflater, context);
                viewHolder.rvExamAppearing.setAdapter(mExamAppearingForAdapter);
            } else {
                viewHolder.rvExamAppearing.setVisibility(View.GONE);
                viewHolder.tvExamAppearing.setVisibility(View.VISIBLE);
                viewHolder.tvExamAppearing.setText(examApperingForJson.getString("msg"));
            }
        } catch (Exception ex) {
            Log.e("Exam Appearing For", ex.toString());
        }
    }

    /**
     * Adds the read-only user id and the email rows. The email row's edit button opens the email
     * confirmation screen, because the address isn't changed in this form. A missing "user_id" or
     * "email" object throws a NullPointerException that reaches setData's catch.
     */
    private void makeBasicInfoLayout(JSONObject basicInfoValueObj) {
        try {
            StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
            JSONObject userIdJsonObj = basicInfoValueObj.optJSONObject("user_id");

            TextView userTV = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
            // The label is set only when "new_label" exists; otherwise the inflated label keeps
            // whatever text the layout gives it.
            if (userIdJsonObj.has("new_label")) {
                userTV.setText(userIdJsonObj.optString("new_label"));
            }

            userNameValueView = (TextView) inflater.inflate(R.layout.layout_profile_text_with_bg, null);
            userNameValueView.setText(userIdJsonObj.optString("value"));
            // getString throws JSONException when "is_editable" is missing, which is caught below
            // before either row is added.
            enableDisableField(userNameValueView, userIdJsonObj.getString("is_editable"));

            TextView emailTV = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
            emailTV.setText(basicInfoValueObj.optJSONObject("email").optString("label"));
            View editEmailLL = inflater.inflate(R.layout.layout_profile_text_with_bg_and_edit, null);
            emailValueView = (TextView) editEmailLL.findViewById(R.id.profileTextView);
            emailValueView.setText(basicInfoValueObj.optJSONObject("email").optString("value"));
            enableDisableField(emailValueView, basicInfoValueObj.optJSONObject("email").getString("is_editable"));
            Button emailEditBtn = (Button) editEmailLL.findViewById(R.id.edit_btn);
            emailEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new confirmation fragment is created on every tap and pushed onto the back
                    // stack, so returning goes back to this profile.
                    EmailConfirmationFragment emailConfirmationFragment = new EmailConfirmationFragment();
                    BaseMaterialFragment.addToBackStack(mActivity, emailConfirmationFragment);
                }
            });

            // Rows are added only after all four exist, so a failure earlier in the method leaves
            // the section without partial rows.
            viewholder.basicInfoValueLL.addView(userTV);
            viewholder.basicInfoValueLL.addView(userNameValueView);

            viewholder.basicInfoValueLL.addView(emailTV);
            viewholder.basicInfoValueLL.addView(editEmailLL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A field is enabled only when the flag, trimmed and compared case-insensitively, equals
     * "yes"; anything else disables it. Enabled fields are set unselected and disabled ones
     * selected. For example, " YES " enables the field and "no" disables it.
     */
    private void enableDisableField(TextView it, String isEnabled) {
        if (isEnabled.trim().equalsIgnoreCase("yes")) {
            it.setEnabled(true);
            it.setSelected(false);
        } else {
            it.setEnabled(false);
            it.setSelected(true);
        }
    }

    /**
     * Same rule as enableDisableField, with clickability also switched; an empty or null flag
     * counts as not editable instead of failing.
     */
    private void spinnerEnableDisable(Spinner it, String isEnabled) {
        if (!TextUtils.isEmpty(isEnabled) && isEnabled.trim().equalsIgnoreCase("yes")) {
            it.setEnabled(true);
            it.setClickable(true);
            it.setSelected(false);
        } else {
            it.setEnabled(false);
            it.setClickable(false);
            it.setSelected(true);
        }
    }

    /**
     * Builds the communication section: addresses, city, district, pincode, country and state
     * spinners, the main mobile number with its edit button, an alternate mobile number and two
     * STD-code phone pairs. The rows are added in a fixed visual order at the end. The country
     * listener and the place lookup later change the state spinner's contents.
     */
    private void makeBasicBottomInfoLayout(final JSONObject basicInfoBottomValueObj) {
        StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
        address1TextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("address").optString("label"), mActivity, address1TextView);
        address1ValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);

        // A value counts as present only when it is non-empty and isn't the literal text "null"
        // (compared case-insensitively); otherwise a hint is shown. The same test is used for each
        // text field below.
        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("address").optString("value")) && !basicInfoBottomValueObj.optJSONObject("address").optString("value").equalsIgnoreCase("null")) {
            address1ValueView.setText(basicInfoBottomValueObj.optJSONObject("address").optString("value"));
        } else {
            address1ValueView.setHint("Enter your address");
        }

        enableDisableField(address1ValueView, basicInfoBottomValueObj.optJSONObject("address").optString("is_editable"));

        TextView address2TextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);

        if (basicInfoBottomValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("address_second").optString("label"), mActivity, address2TextView);
        }

        address2ValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);

        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("address_second").optString("value")) && !basicInfoBottomValueObj.optJSONObject("address_second").optString("value").equalsIgnoreCase("null")) {
            address2ValueView.setText(basicInfoBottomValueObj.optJSONObject("address_second").optString("value"));
        } else {
            address2ValueView.setHint("Enter your second address");
        }
        enableDisableField(address2ValueView, basicInfoBottomValueObj.optJSONObject("address_second").optString("is_editable"));


        TextView cityTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (basicInfoBottomValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("city").optString("label"), mActivity, cityTextView);
        }
        cityValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);

        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("city").optString("value")) && !basicInfoBottomValueObj.optJSONObject("city").optString("value").equalsIgnoreCase("null")) {
            cityValueView.setText(basicInfoBottomValueObj.optJSONObject("city").optString("value"));
        } else {
            cityValueView.setHint("Enter your city");
        }

        enableDisableField(cityValueView, basicInfoBottomValueObj.optJSONObject("city").optString("is_editable"));

        // The district row is shown only when a saved district exists. The place lookup can show
        // it later, and validateFields checks the district only while it is visible.
        districtTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("district").optString("label"), mActivity, districtTextView);
        distrcitValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("district").optString("value")) && !basicInfoBottomValueObj.optJSONObject("district").optString("value").equalsIgnoreCase("null")) {
            distrcitValueView.setText(basicInfoBottomValueObj.optJSONObject("district").optString("value"));

            districtTextView.setVisibility(View.VISIBLE);
            distrcitValueView.setVisibility(View.VISIBLE);
        } else {
            distrcitValueView.setHint("Enter your district");
            districtTextView.setVisibility(View.GONE);
            distrcitValueView.setVisibility(View.GONE);
        }
        enableDisableField(distrcitValueView, basicInfoBottomValueObj.optJSONObject("district").optString("is_editable"));

        TextView pincodeTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("pincode").optString("label"), mActivity, pincodeTextView);
        pinocdeValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);

        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("pincode").optString("value")) && !basicInfoBottomValueObj.optJSONObject("pincode").optString("value").equalsIgnoreCase("null")) {
            pinocdeValueView.setText(basicInfoBottomValueObj.optJSONObject("pincode").optString("value"));
        } else {
            pinocdeValueView.setHint("Enter your pincode");
        }
        enableDisableField(pinocdeValueView, basicInfoBottomValueObj.optJSONObject("pincode").optString("is_editable"));

        stateTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("state").optString("label"), mActivity, stateTextView);
        spnState = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);

        // Tracks the chosen state by its display text; a position outside statesArray throws
        // inside the try and is only printed.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedStatePos = i;
                try {
                    profileUpdateObjForBE.put("state", statesArray[i].toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextView countryTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (basicInfoBottomValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("country").optString("label"), mActivity, countryTextView);
        }
        countryValueView = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        // The country list comes from the "country" object through getHashMapFromList, which can
        // also move xUnderGoingPos if this list contains an "X Undergoing" key.
        countrySpinnerArray = getHashMapFromList(basicInfoBottomValueObj.optJSONObject("country"));
        CustomSpinnerAdapter countrySpinnerAdapter = new CustomSpinnerAdapter(countrySpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        countryValueView.setAdapter(countrySpinnerAdapter);

        // The saved country is matched by display text, case-insensitively. With no match the
        // position stays at its previous value, 0 on first load, which validateFields reports as
        // no country chosen.
        if (countrySpinnerArray != null && (countrySpinnerArray).length > 0) {
            for (int i = 0; i < countrySpinnerArray.length; i++) {

                if (countrySpinnerArray[i].equalsIgnoreCase(basicInfoBottomValueObj.optJSONObject("country").optString("value"))) {
                    selectedCountryPos = i;
                    break;
                }
            }
            countryValueView.setTag(COUNTRY_SPINNER);
            countryValueView.setSelection(selectedCountryPos);
            // Runs both for the initial selection and for each later change. It rebuilds the state
            // list for the selected country from the saved response, resets the state position to
            // 0 and then reselects the profile's saved state if the new list contains it. For
            // example, switching to a country whose list lacks the saved state leaves the state
            // spinner at 0.
            countryValueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedCountryPos = position;
                    try {

                        selectedStatePos = 0;
                        profileUpdateObjForBE.put("country", countrySpinnerArray[position].toString());
                        JSONObject profileJsonObj = mResponseObject.optJSONObject("info");
                        JSONObject basicInfoBottomObj = profileJsonObj.optJSONObject("Communication Details");
                        // State groups are looked up by the country's display text, because
                        // getSelectedItem returns the string shown in the spinner.
                        statesArray = getDynamicValueArrayForStates(basicInfoBottomObj.optJSONObject("state"), countryValueView.getSelectedItem().toString());
                        CustomSpinnerAdapter stateSpinnerAdapter = new CustomSpinnerAdapter(statesArray, R.layout.list_item_custom_spinner, mActivity);

                        spnState.setAdapter(stateSpinnerAdapter);

                        if (statesArray != null && (statesArray).length > 0) {
                            for (int i = 0; i < statesArray.length; i++) {
                                if (statesArray[i].equalsIgnoreCase(basicInfoBottomValueObj.optJSONObject("state").optString("value"))) {
                                    selectedStatePos = i;

                                    try {
                                        // The saved state is written to the payload as soon as it
                                        // matches, so an unchanged state is still sent.
                                        profileUpdateObjForBE.put("state", basicInfoBottomValueObj.optJSONObject("state").optString("value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                        spnState.setTag(STATE_SPINNER);
                        spnState.setSelection(selectedStatePos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The state row is made visible after a country change whenever the country
                    // list is non-empty, even if the new state list is empty.
                    if (countrySpinnerArray != null && (countrySpinnerArray).length > 0) {
                        spnState.setVisibility(View.VISIBLE);
                        stateTextView.setVisibility(View.VISIBLE);
                    }
                    fromPlaceApi = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinnerEnableDisable(countryValueView, basicInfoBottomValueObj.optJSONObject("country").optString("is_editable"));
        }

        stateJsonObj = basicInfoBottomValueObj.optJSONObject("state");
        // The initial state list uses whichever country setSelection just applied, so it matches
        // the preselected country before the listener first runs.
        statesArray = getDynamicValueArrayForStates(basicInfoBottomValueObj.optJSONObject("state"), countryValueView.getSelectedItem().toString());
        CustomSpinnerAdapter stateSpinnerAdapter = new CustomSpinnerAdapter(statesArray, R.layout.list_item_custom_spinner, mActivity);
        spnState.setAdapter(stateSpinnerAdapter);

        if (statesArray != null && (statesArray).length > 0) {
            for (int i = 0; i < statesArray.length; i++) {
                if (statesArray[i].equalsIgnoreCase(basicInfoBottomValueObj.optJSONObject("state").optString("value"))) {
                    selectedStatePos = i;
                    try {
                        profileUpdateObjForBE.put("state", basicInfoBottomValueObj.optJSONObject("state").optString("value"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // The state spinner gets no setSelection here; the country listener applies
        // selectedStatePos when it runs.
        spnState.setTag(STATE_SPINNER);

        spinnerEnableDisable(spnState, basicInfoBottomValueObj.optJSONObject("state").optString("is_editable"));

        TextView mobileTV = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(basicInfoBottomValueObj.optJSONObject("mobile_number").optString("label"), mActivity, mobileTV);
        mobileNumberEditView = inflater.inflate(R.layout.layout_profile_text_with_bg_and_edit, null);
        mobileNumberValueView = (TextView) mobileNumberEditView.findViewById(R.id.profileTextView);

        mobileNumberValueView.setText(basicInfoBottomValueObj.optJSONObject("mobile_number").optString("value"));
        enableDisableField(mobileNumberValueView, basicInfoBottomValueObj.optJSONObject("mobile_number").optString("is_editable"));
        Button mobileEditBtn = (Button) mobileNumberEditView.findViewById(R.id.edit_btn);
        // The mobile number isn't edited inline. The edit button opens MobileConfirmationFragment
        // with the update flag and, when the response has a non-empty "country_wise_mobile_code"
        // array, that array passed as a JSON string.
        mobileEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileConfirmationFragment mobileConfirmationFragment = new MobileConfirmationFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean(Constants.KEY_UPDATE_MOBILE, true);

                if (mResponseObject.has("country_wise_mobile_code")
                        && mResponseObject.optJSONArray("country_wise_mobile_code") != null
                        && mResponseObject.optJSONArray("country_wise_mobile_code").length() > 0) {

                    bundle.putString("countries", mResponseObject.optJSONArray("country_wise_mobile_code").toString());
                }
                mobileConfirmationFragment.setArguments(bundle);
                BaseMaterialFragment.addToBackStack(mActivity, mobileConfirmationFragment);

            }
        });

        final TextView mobileNumberTextView2 = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        mobileNumberTextView2.setText(basicInfoBottomValueObj.optJSONObject("mobile_number2").optString("label"));
        mobileNumber2EdtText = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        // The alternate mobile number is capped at 10 characters; validateFields also rejects it
        // when it has 1 to 9 characters.
        mobileNumber2EdtText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("mobile_number2").optString("value")) && !basicInfoBottomValueObj.optJSONObject("mobile_number2").optString("value").equalsIgnoreCase("null")) {
            final String mobileNumber2TextView = basicInfoBottomValueObj.optJSONObject("mobile_number2").optString("value");
            mobileNumber2EdtText.setText(mobileNumber2TextView);
        } else {
            mobileNumber2EdtText.setHint("Mobile Number");
        }

        enableDisableField(mobileNumber2EdtText, basicInfoBottomValueObj.optJSONObject("mobile_number2").optString("is_editable"));

        final TextView mobleNumberTV3 = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        mobleNumberTV3.setText(basicInfoBottomValueObj.optJSONObject("phone_number").optString("label"));

        LinearLayout mobileNumberLayout = (LinearLayout) inflater.inflate(R.layout.layout_profile_mobile, null, false);

        stdCodeEdtText = (EditText) mobileNumberLayout.findViewById(R.id.stdCodeMobEdiText);
        phonenumber1EdtText = (EditText) mobileNumberLayout.findViewById(R.id.mobilenUmberEditText);
        // A stored phone number has the form "std-number". For "0141-2345678" the STD field gets
        // "0141" and the number field gets "2345678". A value without a hyphen goes entirely into
        // the number field, and the STD field only shows its hint.
        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("phone_number").optString("value")) && !basicInfoBottomValueObj.optJSONObject("phone_number").optString("value").equalsIgnoreCase("null") && basicInfoBottomValueObj.optJSONObject("phone_number").optString("value").length() > 0) {
            final String mobileNumber1TextView = basicInfoBottomValueObj.optJSONObject("phone_number").optString("value");
            if (mobileNumber1TextView.contains("-") && mobileNumber1TextView.length() > 1) {
                // An empty part before the hyphen, as in "-2345678", leaves the STD field empty
                // and still fills the number field with the part after the hyphen.
                if (mobileNumber1TextView.split("-")[0].length() > 0) {
                    stdCodeEdtText.setText(mobileNumber1TextView.split("-")[0]);
                }

                if (mobileNumber1TextView.length() > 1) {
                    phonenumber1EdtText.setText(mobileNumber1TextView.split("-")[1]);
                }
            } else {
                stdCodeEdtText.setHint("STD Code");
                phonenumber1EdtText.setText(mobileNumber1TextView);
            }
        } else {
            stdCodeEdtText.setHint("STD Code");
            phonenumber1EdtText.setHint("Phone Number");
        }

        enableDisableField(phonenumber1EdtText, basicInfoBottomValueObj.optJSONObject("phone_number").optString("is_editable"));
        enableDisableField(stdCodeEdtText, basicInfoBottomValueObj.optJSONObject("phone_number").optString("is_editable"));

        final TextView mobleNumberTV2 = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        mobleNumberTV2.setText(basicInfoBottomValueObj.optJSONObject("phone_number2").optString("label"));
        LinearLayout mobileNumberLayout2 = (LinearLayout) inflater.inflate(R.layout.layout_profile_mobile, null, false);
        stdCodeEdtText2 = (EditText) mobileNumberLayout2.findViewById(R.id.stdCodeMobEdiText);
        phonenumberEdtText2 = (EditText) mobileNumberLayout2.findViewById(R.id.mobilenUmberEditText);
        // The second phone pair uses the same split rule as the first; makeUpdateProfileAPI joins
        // the two parts again with a hyphen.
        if (!TextUtils.isEmpty(basicInfoBottomValueObj.optJSONObject("phone_number2").optString("value")) && !basicInfoBottomValueObj.optJSONObject("phone_number2").optString("value").equalsIgnoreCase("null") && basicInfoBottomValueObj.optJSONObject("phone_number2").optString("value").length() > 0) {

            final String mobileNumber2TextView = basicInfoBottomValueObj.optJSONObject("phone_number2").optString("value");
            if (mobileNumber2TextView.contains("-") && mobileNumber2TextView.length() > 1) {
                if (mobileNumber2TextView.split("-")[0].length() > 0) {
                    stdCodeEdtText2.setText(mobileNumber2TextView.split("-")[0]);
                }
                phonenumberEdtText2.setText(mobileNumber2TextView.split("-")[1]);
            } else {
                stdCodeEdtText2.setHint("STD Code");
                phonenumberEdtText2.setText(mobileNumber2TextView);
            }

        } else {
            stdCodeEdtText2.setHint("STD Code");
            phonenumberEdtText2.setHint("Phone Number");
        }

        enableDisableField(phonenumberEdtText2, basicInfoBottomValueObj.optJSONObject("phone_number2").optString("is_editable"));
        enableDisableField(stdCodeEdtText2, basicInfoBottomValueObj.optJSONObject("phone_number2").optString("is_editable"));

        // The order of these addView calls is the on-screen order of the section: phones first,
        // then addresses, the optional location search, city, district, pincode, country and
        // state.
        viewholder.basicInfoBottomValueLL.addView(mobileTV);
        viewholder.basicInfoBottomValueLL.addView(mobileNumberEditView);


        viewholder.basicInfoBottomValueLL.addView(mobileNumberTextView2);
        viewholder.basicInfoBottomValueLL.addView(mobileNumber2EdtText);

        viewholder.basicInfoBottomValueLL.addView(mobleNumberTV3);
        viewholder.basicInfoBottomValueLL.addView(mobileNumberLayout);

        viewholder.basicInfoBottomValueLL.addView(mobleNumberTV2);
        viewholder.basicInfoBottomValueLL.addView(mobileNumberLayout2);

        viewholder.basicInfoBottomValueLL.addView(address1TextView);
        viewholder.basicInfoBottomValueLL.addView(address1ValueView);
        viewholder.basicInfoBottomValueLL.addView(address2TextView);
        viewholder.basicInfoBottomValueLL.addView(address2ValueView);
        // The location-search row sits between the address lines and the city. Tapping it opens
        // the autocomplete screen, and the chosen place fills city, district, pincode, country and
        // state.
        if (isAutoCompletePlaceSuccess) {
            LinearLayout locationSearchLayout = (LinearLayout) inflater.inflate(R.layout.layout_profile_text_loc_search, null, false);
            viewholder.basicInfoBottomValueLL.addView(locationSearchLayout);
            locationSearchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The result of this intent comes back to onActivityResult under
                        // PLACE_AUTOCOMPLETE_REQUEST_CODE; if Play Services is missing or needs
                        // repair, only a stack trace is printed.
                        Intent intent =
                                new PlaceAutocomplete.IntentBuilder(2)
                                        .build(mActivity);
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        viewholder.basicInfoBottomValueLL.addView(cityTextView);
        viewholder.basicInfoBottomValueLL.addView(cityValueView);

        viewholder.basicInfoBottomValueLL.addView(districtTextView);
        viewholder.basicInfoBottomValueLL.addView(distrcitValueView);

        viewholder.basicInfoBottomValueLL.addView(pincodeTextView);
        viewholder.basicInfoBottomValueLL.addView(pinocdeValueView);

        viewholder.basicInfoBottomValueLL.addView(countryTextView);
        viewholder.basicInfoBottomValueLL.addView(countryValueView);
        viewholder.basicInfoBottomValueLL.addView(stateTextView);
        viewholder.basicInfoBottomValueLL.addView(spnState);
    }

    /**
     * Builds the education section. Board, medium, education and the yes/no spinners are
     * preselected from the saved values, the saved exams are marked, one of three session lists is
     * chosen from the education position, and dependent rows are shown or hidden. Each matched
     * saved value is also put into profileUpdateObjForBE, so unchanged choices are still sent on
     * submit.
     */
    private void makeEducationInfoLayout(JSONObject educationInfoValueObj) throws JSONException {
        StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
        TextView eduBoardTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("edu_board").optString("label"), mActivity, eduBoardTextView);
        educationBoardSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        eduBoardSpinnerArray = getHashMapFromList(educationInfoValueObj.optJSONObject("edu_board"));
        CustomSpinnerAdapter eduBoardAdapter = new CustomSpinnerAdapter(eduBoardSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        educationBoardSpinner.setAdapter(eduBoardAdapter);
        // The saved board is matched by display text; with no match, position 0 remains and
        // validateFields later asks for a board.
        if (eduBoardSpinnerArray != null && (eduBoardSpinnerArray).length > 0) {
            for (int i = 0; i < eduBoardSpinnerArray.length; i++) {
                if (eduBoardSpinnerArray[i].equalsIgnoreCase(educationInfoValueObj.optJSONObject("edu_board").optString("value"))) {
                    selectedEduBoardPos = i;
                    profileUpdateObjForBE.put("edu_board", educationInfoValueObj.optJSONObject("edu_board").optString("value"));
                    break;
                }
            }
        }
        educationBoardSpinner.setTag(EDU_BAORD_SPINNER);
        educationBoardSpinner.setSelection(selectedEduBoardPos);
        educationBoardSpinner.setOnItemSelectedListener(this);
        spinnerEnableDisable(educationBoardSpinner, educationInfoValueObj.optJSONObject("edu_board").optString("is_editable"));

        TextView eduMediumTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("edu_medium").optString("label"), mActivity, eduMediumTextView);
        educationMediumSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        eduMediumSpinnerArray = getHashMapFromList(educationInfoValueObj.optJSONObject("edu_medium"));
        CustomSpinnerAdapter eduMediumAdapter = new CustomSpinnerAdapter(eduMediumSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        educationMediumSpinner.setAdapter(eduMediumAdapter);
        if (eduMediumSpinnerArray != null && (eduMediumSpinnerArray).length > 0) {
            for (int i = 0; i < eduMediumSpinnerArray.length; i++) {
                if (eduMediumSpinnerArray[i].equalsIgnoreCase(educationInfoValueObj.optJSONObject("edu_medium").optString("value"))) {
                    selectedEduMediumPos = i;
                    profileUpdateObjForBE.put("edu_medium", educationInfoValueObj.optJSONObject("edu_medium").optString("value"));
                    break;
                }
            }
        }
        educationMediumSpinner.setTag(EDU_MEDIUM_SPINNER);
        educationMediumSpinner.setOnItemSelectedListener(this);
        educationMediumSpinner.setSelection(selectedEduMediumPos);
        spinnerEnableDisable(educationMediumSpinner, educationInfoValueObj.optJSONObject("edu_medium").optString("is_editable"));

        TextView educationTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (educationInfoValueObj != null) {
            // Education is parsed into model objects instead of a string array, because each of
            // its entries carries its own exam lists.
            education = new Education(educationInfoValueObj.optJSONObject("education"));
        }
        if (education != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(education.getLabel(), mActivity, educationTextView);
        }

        educationSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);

        // The returned array isn't used; the call is made so that xUnderGoingPos reflects the
        // education list before the session choice below.
        getHashMapFromList(educationInfoValueObj.optJSONObject("education"));

        EducationSpinnerAdapter mEducationAdapter = new EducationSpinnerAdapter(education.getValues(), R.layout.list_item_custom_spinner, mActivity);
        educationSpinner.setAdapter(mEducationAdapter);
        // Education entries are matched on their key, not their display text. A match also counts
        // as a "preparing for" choice through isPreparingSelected.
        if (education != null && education.getValues() != null && education.getValues().size() > 0) {
            for (int i = 0; i < education.getValues().size(); i++) {
                if (education.getValues().get(i).getKey().equalsIgnoreCase(education.getValue())) {
                    selectededEducationPos = i;
                    profileUpdateObjForBE.put("education", education.getValue());
                    isPreparingSelected = true;
                    break;
                }
            }
        }
        educationSpinner.setTag(EDUCATION_SPINNER);
        educationSpinner.setSelection(selectededEducationPos);
        educationSpinner.setOnItemSelectedListener(this);
        spinnerEnableDisable(educationSpinner, education.getIsEditable());

        preparingTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (educationInfoValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("domain").optString("label"), mActivity, preparingTextView);
        }


        // The exams offered depend on the selected education entry. An exam is marked when its key
        // occurs anywhere inside the saved comma-separated domain string, because the test is a
        // substring check, not a split.
        if (education != null && education.getValues() != null && education.getValues().size() > 0 && selectededEducationPos < education.getValues().size()) {
            examList = education.getValues().get(selectededEducationPos).getExamList();
            if (examList != null) {
                domainJSONObj = educationInfoValueObj.optJSONObject("domain");
                if (examList.getExam() != null) {
                    for (int i = 0; i < examList.getExam().size(); i++) {
                        Exam exam = examList.getExam().get(i);
                        if (exam != null && educationInfoValueObj.optJSONObject("domain").optString("value").contains(exam.getKey())) {
                            exam.setSelected(true);
                            isPreparingMultiSelected = true;
                        }
                    }
                }

                if (examList.getRelevantExam() != null) {
                    for (int i = 0; i < examList.getRelevantExam().size(); i++) {
                        Exam exam = examList.getRelevantExam().get(i);
                        if (exam != null && educationInfoValueObj.optJSONObject("domain").optString("value").contains(exam.getKey())) {
                            exam.setSelected(true);
                            isPreparingMultiSelected = true;
                        }
                    }
                }
            }

            // The raw domain string is stored first; when an exam list exists it is replaced below
            // by the keys of the marked exams.
            profileUpdateObjForBE.put("domain", educationInfoValueObj.optJSONObject("domain").optString("value"));
        }
        preparingForSpinner = (TextView) inflater.inflate(R.layout.layout_profile_prepare_for_textview, null);

        // Joins the marked exams, main list first and then relevant exams, into a display string
        // and a key string. With exams "A" (key 3) and "B" (key 7) marked, the label reads "A,B"
        // and the payload domain becomes "3,7". With none marked, both flags are cleared and the
        // placeholder text is shown.
        if (examList != null) {
            try {
                StringBuilder value = new StringBuilder();
                StringBuilder key = new StringBuilder();
                boolean isAlreadyhaveString = false;
                if (examList.getExam() != null) {
                    for (int i = 0; i < examList.getExam().size(); i++) {
                        if (examList.getExam().get(i).isSelected()) {
                            if (isAlreadyhaveString) {
                                value.append(",");
                                key.append(",");
                            }
                            value.append(examList.getExam().get(i).getValue());
                            key.append(examList.getExam().get(i).getKey());
                            isAlreadyhaveString = true;
                        }
                    }
                }

                if (examList.getRelevantExam() != null) {
                    for (int i = 0; i < examList.getRelevantExam().size(); i++) {
                        if (examList.getRelevantExam().get(i).isSelected()) {
                            if (isAlreadyhaveString) {
                                value.append(",");
                                key.append(",");
                            }
                            value.append(examList.getRelevantExam().get(i).getValue());
                            key.append(examList.getRelevantExam().get(i).getKey());
                            isAlreadyhaveString = true;
                        }
                    }
                }

                if (value.toString().isEmpty()) {
                    isPreparingMultiSelected = false;
                    isPreparingSelected = false;
                    preparingForSpinner.setText(getString(R.string.prepare_for));
                } else {
                    isPreparingMultiSelected = true;
                    preparingForSpinner.setText(value);
                }

                profileUpdateObjForBE.put("domain", key.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This view looks like a spinner but is a TextView; a tap opens the multi-select dialog
        // instead of a dropdown.
        preparingForSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPrepareForDialog();
            }
        });
        sessionTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        sessionTextView.setText(educationInfoValueObj.optJSONObject("attempting_session").optString("label"));
        sessionSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        // The three session lists come from arrays under "attempting_session"; a missing key
        // leaves that list null.
        preNurtureSpinnerArray = getStringArrayFromJsonObject(educationInfoValueObj.optJSONObject("attempting_session"), "pre_nurture");
        xiSpinnerArray = getStringArrayFromJsonObject(educationInfoValueObj.optJSONObject("attempting_session"), "XI_Undergoing");
        xiiSpinnerArray = getStringArrayFromJsonObject(educationInfoValueObj.optJSONObject("attempting_session"), "XII_Undergoing");

        // The first session list is chosen by a fixed education position: 1 to 10 gives
        // pre_nurture, 11 gives XI_Undergoing, and 0 or 12 and above give XII_Undergoing. The
        // block at the end of the method may replace this choice based on xUnderGoingPos.
        if (selectededEducationPos >= 1 && selectededEducationPos <= 10) {
            // Setting the flag makes the education callback that follows the build keep this saved
            // session position instead of resetting it to 1.
            isDefaultSessionSet = true;
            selectededSessionPos = getSelectedPosition(preNurtureSpinnerArray, educationInfoValueObj);
            setSessionAdapter(preNurtureSpinnerArray, selectededSessionPos, PRE_NURTURE_SESSION_SPINNER);
        } else if (selectededEducationPos == 11) {
            isDefaultSessionSet = true;
            selectededSessionPos = getSelectedPosition(xiSpinnerArray, educationInfoValueObj);
            setSessionAdapter(xiSpinnerArray, selectededSessionPos, XI_SESSION_SPINNER);
        } else {
            isDefaultSessionSet = true;
            selectededSessionPos = getSelectedPosition(xiiSpinnerArray, educationInfoValueObj);
            setSessionAdapter(xiiSpinnerArray, selectededSessionPos, XII_SESSION_SPINNER);
        }

        spinnerEnableDisable(sessionSpinner, educationInfoValueObj.optJSONObject("attempting_session").optString("is_editable"));

        TextView exAllenText = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (educationInfoValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("ex_allen_student").optString("label"), mActivity, exAllenText);
        }
        exAllenSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        exAllenSpinnerArray = getHashMapFromList(educationInfoValueObj.optJSONObject("ex_allen_student"));
        CustomSpinnerAdapter exallenSpinnerAdapter = new CustomSpinnerAdapter(exAllenSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        exAllenSpinner.setAdapter(exallenSpinnerAdapter);
        if (exAllenSpinnerArray != null && (exAllenSpinnerArray).length > 0) {
            for (int i = 0; i < exAllenSpinnerArray.length; i++) {
                if (exAllenSpinnerArray[i].equalsIgnoreCase(educationInfoValueObj.optJSONObject("ex_allen_student").optString("value"))) {
                    // The ex_allen_student value is put into the payload as stored, while
                    // onItemSelected lowercases it when the user changes it.
                    profileUpdateObjForBE.put("ex_allen_student", educationInfoValueObj.optJSONObject("ex_allen_student").optString("value"));
                    selectededExALlenPos = i;
                    break;
                }
            }
        }
        exAllenSpinner.setTag(EX_ALLEN_SPINNER);
        exAllenSpinner.setOnItemSelectedListener(this);
        exAllenSpinner.setSelection(selectededExALlenPos);
        spinnerEnableDisable(exAllenSpinner, educationInfoValueObj.optJSONObject("ex_allen_student").optString("is_editable"));

        TextView scholarText = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (educationInfoValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("ntse_scholar").optString("label"), mActivity, scholarText);
        }
        scholarSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        scholarSpinnerArray = getHashMapFromList(educationInfoValueObj.optJSONObject("ntse_scholar"));
        CustomSpinnerAdapter scholonSpinnerAdapter = new CustomSpinnerAdapter(scholarSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        scholarSpinner.setAdapter(scholonSpinnerAdapter);
        if (scholarSpinnerArray != null && (scholarSpinnerArray).length > 0) {
            for (int i = 0; i < scholarSpinnerArray.length; i++) {
                if (scholarSpinnerArray[i].equalsIgnoreCase(educationInfoValueObj.optJSONObject("ntse_scholar").optString("value"))) {
                    selectededScholarPos = i;
                    profileUpdateObjForBE.put("ntse_scholar", educationInfoValueObj.optJSONObject("ntse_scholar").optString("value"));
                    break;
                }

            }
        }
        // The scholar position decides below whether the NTSE year and roll number rows are shown.
        scholarSpinner.setSelection(selectededScholarPos);
        scholarSpinner.setTag(SCHOLAR_SPINNER);
        scholarSpinner.setOnItemSelectedListener(this);
        spinnerEnableDisable(scholarSpinner, educationInfoValueObj.optJSONObject("ntse_scholar").optString("is_editable"));

        yearQualifiactionTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("ntse_qualification_year").optString("label"), mActivity, yearQualifiactionTextView);
        yearQualifiactionValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        // The text is set without the "null" check used elsewhere, so a stored literal "null"
        // appears as text.
        yearQualifiactionValueView.setText("" + educationInfoValueObj.optJSONObject("ntse_qualification_year").optString("value"));

        ntseRollTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (educationInfoValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("ntse_roll_number").optString("label"), mActivity, ntseRollTextView);
        }
        ntseRollValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        ntseRollValueView.setText("" + educationInfoValueObj.optJSONObject("ntse_roll_number").optString("value"));

        applicationTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("ex_allen_student_app_number").optString("label"), mActivity, applicationTextView);
        applicationValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        applicationValueView.setText("" + educationInfoValueObj.optJSONObject("ex_allen_student_app_number").optString("value"));

        enableDisableField(applicationValueView, educationInfoValueObj.optJSONObject("ex_allen_student_app_number").optString("is_editable"));

        joiningTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        if (educationInfoValueObj != null) {
            CommonUtils.setMandateFieldsTextProfilePreText(educationInfoValueObj.optJSONObject("ex_allen_student_joining_year").optString("label"), mActivity, joiningTextView);
        }
        joiningYearValueSpinnerView = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        // The 20-slot array is replaced straight away by the resource array, so the list length is
        // whatever R.array.ex_allen_array holds.
        joiningYearSpinnerArray = new String[20];
        joiningYearSpinnerArray = mActivity.getResources().getStringArray(R.array.ex_allen_array);
        CustomSpinnerAdapter joiningYearAdapter = new CustomSpinnerAdapter(joiningYearSpinnerArray, R.layout.list_item_custom_spinner, mActivity);

        joiningYearValueSpinnerView.setAdapter(joiningYearAdapter);
        if (joiningYearSpinnerArray != null && (joiningYearSpinnerArray).length > 0) {
            for (int i = 0; i < joiningYearSpinnerArray.length; i++) {
                if (joiningYearSpinnerArray[i].equalsIgnoreCase(educationInfoValueObj.optJSONObject("ex_allen_student_joining_year").optString("value"))) {
                    selectedJoiningYearPos = i;
                    profileUpdateObjForBE.put("ex_allen_student_joining_year", educationInfoValueObj.optJSONObject("ex_allen_student_joining_year").optString("value"));
                    break;
                }
            }
        }
        joiningYearValueSpinnerView.setTag(ALLEN_JOINING_YEAR_SPINNER);
        joiningYearValueSpinnerView.setOnItemSelectedListener(this);
        joiningYearValueSpinnerView.setSelection(selectedJoiningYearPos);

        spinnerEnableDisable(joiningYearValueSpinnerView, educationInfoValueObj.optJSONObject("ex_allen_student_joining_year").optString("is_editable"));

        // Position 1 of the scholar spinner shows the NTSE qualification year and roll number
        // rows; every other position hides them. onItemSelected applies the same rule on later
        // changes.
        if (selectededScholarPos == 1) {
            yearQualifiactionTextView.setVisibility(View.VISIBLE);
            yearQualifiactionValueView.setVisibility(View.VISIBLE);
            ntseRollTextView.setVisibility(View.VISIBLE);
            ntseRollValueView.setVisibility(View.VISIBLE);
        } else {
            yearQualifiactionTextView.setVisibility(View.GONE);
            yearQualifiactionValueView.setVisibility(View.GONE);
            ntseRollTextView.setVisibility(View.GONE);
            ntseRollValueView.setVisibility(View.GONE);
        }

        // Position 1 of the ex_allen_student spinner shows the joining year and application number
        // rows; other positions hide them, and validateFields checks those rows only while they
        // are visible.
        if (selectededExALlenPos == 1) {
            joiningTextView.setVisibility(View.VISIBLE);
            joiningYearValueSpinnerView.setVisibility(View.VISIBLE);
            applicationTextView.setVisibility(View.VISIBLE);
            applicationValueView.setVisibility(View.VISIBLE);
        } else {
            applicationTextView.setVisibility(View.GONE);
            applicationValueView.setVisibility(View.GONE);
            joiningTextView.setVisibility(View.GONE);
            joiningYearValueSpinnerView.setVisibility(View.GONE);
        }

        // The session list is picked again relative to xUnderGoingPos. With xUnderGoingPos at 10:
        // education 11 shows the XI list, 12 shows the XII list, and 10 or below shows
        // pre-nurture.
        if (selectededEducationPos > xUnderGoingPos) {
            preparingTextView.setVisibility(View.VISIBLE);

            if (selectededEducationPos == xUnderGoingPos + 1) {
                setSessionAdapter(xiSpinnerArray, selectededSessionPos, XI_SESSION_SPINNER);

            } else {
                setSessionAdapter(xiiSpinnerArray, selectededSessionPos, XII_SESSION_SPINNER);

                sessionSpinner.setVisibility(View.VISIBLE);
                sessionTextView.setVisibility(View.VISIBLE);
            }
        } else {
            sessionSpinner.setVisibility(View.VISIBLE);
            sessionTextView.setVisibility(View.VISIBLE);
            setSessionAdapter(preNurtureSpinnerArray, selectededSessionPos, PRE_NURTURE_SESSION_SPINNER);
        }

        // Rows are added in this fixed order; the visibility set above decides which of them
        // actually take up space.
        viewholder.educationValuesLL.addView(eduBoardTextView);
        viewholder.educationValuesLL.addView(educationBoardSpinner);

        viewholder.educationValuesLL.addView(eduMediumTextView);
        viewholder.educationValuesLL.addView(educationMediumSpinner);

        viewholder.educationValuesLL.addView(educationTextView);
        viewholder.educationValuesLL.addView(educationSpinner);

        viewholder.educationValuesLL.addView(preparingTextView);
        viewholder.educationValuesLL.addView(preparingForSpinner);

        viewholder.educationValuesLL.addView(sessionTextView);

        viewholder.educationValuesLL.addView(sessionSpinner);

        viewholder.educationValuesLL.addView(exAllenText);
        viewholder.educationValuesLL.addView(exAllenSpinner);

        viewholder.educationValuesLL.addView(applicationTextView);
        viewholder.educationValuesLL.addView(applicationValueView);

        viewholder.educationValuesLL.addView(joiningTextView);
        viewholder.educationValuesLL.addView(joiningYearValueSpinnerView);

        viewholder.educationValuesLL.addView(scholarText);
        viewholder.educationValuesLL.addView(scholarSpinner);

        viewholder.educationValuesLL.addView(yearQualifiactionTextView);

        viewholder.educationValuesLL.addView(yearQualifiactionValueView);

        viewholder.educationValuesLL.addView(ntseRollTextView);
        viewholder.educationValuesLL.addView(ntseRollValueView);
    }

    /**
     * Returns the index of the saved session in the given list, or 0 when the list is null, empty
     * or has no match. A match also records "attempting_session" in the payload, so an unchanged
     * session is still sent.
     */
    private int getSelectedPosition(String[] preNurtureSpinnerArray, JSONObject educationInfoValueObj) {
        int pos = 0;
        if (preNurtureSpinnerArray != null && (preNurtureSpinnerArray).length > 0) {
            for (int i = 0; i < preNurtureSpinnerArray.length; i++) {
                if (preNurtureSpinnerArray[i].equalsIgnoreCase(educationInfoValueObj.optJSONObject("attempting_session").optString("value"))) {
                    pos = i;
                    try {
                        profileUpdateObjForBE.put("attempting_session", educationInfoValueObj.optJSONObject("attempting_session").optString("value"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Copies a JSON array of strings into a Java array. A missing key or a value that isn't an
     * array throws JSONException, which is caught, and null is returned. For example,
     * ["2024","2025"] gives a two-element array.
     */
    private String[] getStringArrayFromJsonObject(JSONObject object, String key) {
        String value[] = null;
        try {
            final JSONArray jsonArray = object.getJSONArray(key.trim());
            value = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                value[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Builds the personal section: name fields, occupation, gender and category spinners, a
     * date-of-birth field filled from a date picker, a blood-group spinner whose keys are sent,
     * and a 12-digit aadhar_no field. Only the blood group's preselection writes into the payload;
     * the other spinners write when their listener fires.
     */
    private void makePersonalInfoLayout(JSONObject personalInfoValueObj) {
        StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
        firstNameTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("real_fname").optString("label"), mActivity, firstNameTextView);
        firstNameValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);

        if (!TextUtils.isEmpty(personalInfoValueObj.optJSONObject("real_fname").optString("value")) && !personalInfoValueObj.optJSONObject("real_fname").optString("value").equalsIgnoreCase("null")) {
            firstNameValueView.setText(personalInfoValueObj.optJSONObject("real_fname").optString("value"));
        } else {
            firstNameValueView.setHint("Enter your first name");
        }
        enableDisableField(firstNameValueView, personalInfoValueObj.optJSONObject("real_fname").optString("is_editable"));

        TextView lastNameTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("real_lname").optString("label"), mActivity, lastNameTextView);
        lastNameValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        if (!TextUtils.isEmpty(personalInfoValueObj.optJSONObject("real_lname").optString("value")) && !personalInfoValueObj.optJSONObject("real_lname").optString("value").equalsIgnoreCase("null")) {
            lastNameValueView.setText(personalInfoValueObj.optJSONObject("real_lname").optString("value"));

        } else {
            lastNameValueView.setHint("Enter your last name");
        }
        enableDisableField(lastNameValueView, personalInfoValueObj.optJSONObject("real_lname").optString("is_editable"));

        TextView fatherNameTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("father_fname").optString("label"), mActivity, fatherNameTextView);
        fatherNameValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        if (!TextUtils.isEmpty(personalInfoValueObj.optJSONObject("father_fname").optString("value")) && !personalInfoValueObj.optJSONObject("father_fname").optString("value").equalsIgnoreCase("null")) {
            fatherNameValueView.setText(personalInfoValueObj.optJSONObject("father_fname").optString("value"));
        } else {
            fatherNameValueView.setHint("Enter your father's name");
        }
        enableDisableField(fatherNameValueView, personalInfoValueObj.optJSONObject("father_fname").optString("is_editable"));

        TextView motherNameTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("mother_name").optString("label"), mActivity, motherNameTextView);
        motherNameValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        if (!TextUtils.isEmpty(personalInfoValueObj.optJSONObject("mother_name").optString("value")) && !personalInfoValueObj.optJSONObject("mother_name").optString("value").equalsIgnoreCase("null")) {
            motherNameValueView.setText(personalInfoValueObj.optJSONObject("mother_name").optString("value"));
        } else {
            motherNameValueView.setHint("Enter your mother's name");
        }
        enableDisableField(motherNameValueView, personalInfoValueObj.optJSONObject("mother_name").optString("is_editable"));

        TextView fatherOccTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("father_occupation").optString("label"), mActivity, fatherOccTextView);
        fatherOccSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        fatherOccSpinnerArray = getHashMapFromList(personalInfoValueObj.optJSONObject("father_occupation"));
        CustomSpinnerAdapter fatherOccAdapter = new CustomSpinnerAdapter(fatherOccSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        fatherOccSpinner.setAdapter(fatherOccAdapter);
        if (fatherOccSpinnerArray != null && (fatherOccSpinnerArray).length > 0) {
            for (int i = 0; i < fatherOccSpinnerArray.length; i++) {
                // This match records only the position; the value reaches profileUpdateObjForBE
                // only through onItemSelected.
                if (fatherOccSpinnerArray[i].equalsIgnoreCase(personalInfoValueObj.optJSONObject("father_occupation").optString("value"))) {
                    selectededfatherOccPos = i;
                    break;
                }
            }
        }
        fatherOccSpinner.setTag(FATHER_OCC_SPINNER);
        fatherOccSpinner.setOnItemSelectedListener(this);
        fatherOccSpinner.setSelection(selectededfatherOccPos);
        spinnerEnableDisable(fatherOccSpinner, personalInfoValueObj.optJSONObject("father_occupation").optString("is_editable"));


        TextView motherOccTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("mother_accupation").optString("label"), mActivity, motherOccTextView);
        motherOccSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        motherOccSpinnerArray = getHashMapFromList(personalInfoValueObj.optJSONObject("mother_accupation"));
        CustomSpinnerAdapter motherOccAdapter = new CustomSpinnerAdapter(motherOccSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        motherOccSpinner.setAdapter(motherOccAdapter);
        if (motherOccSpinnerArray != null && (motherOccSpinnerArray).length > 0) {
            for (int i = 0; i < motherOccSpinnerArray.length; i++) {
                if (motherOccSpinnerArray[i].equalsIgnoreCase(personalInfoValueObj.optJSONObject("mother_accupation").optString("value"))) {
                    selectededMotherOccPos = i;
                    break;
                }
            }
        }
        motherOccSpinner.setTag(MOTHER_OCC_SPINNER);
        motherOccSpinner.setOnItemSelectedListener(this);
        motherOccSpinner.setSelection(selectededMotherOccPos);
        spinnerEnableDisable(motherOccSpinner, personalInfoValueObj.optJSONObject("mother_accupation").optString("is_editable"));

        TextView genderTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("gender").optString("label"), mActivity, genderTextView);
        genderSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        genderSpinnerArray = getHashMapFromList(personalInfoValueObj.optJSONObject("gender"));
        CustomSpinnerAdapter genderSpinnerAdapter = new CustomSpinnerAdapter(genderSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        genderSpinner.setAdapter(genderSpinnerAdapter);
        if (genderSpinnerArray != null && (genderSpinnerArray).length > 0) {
            for (int i = 0; i < genderSpinnerArray.length; i++) {

                // Gender is matched with contains instead of equality, so the first display text
                // that contains the saved value is selected.
                if (genderSpinnerArray[i].contains(personalInfoValueObj.optJSONObject("gender").optString("value"))) {
                    selectededgenderPos = i;
                    break;
                }
            }
        }
        genderSpinner.setTag(GENDER_SPINNER);
        genderSpinner.setOnItemSelectedListener(this);
        genderSpinner.setSelection(selectededgenderPos);
        spinnerEnableDisable(genderSpinner, personalInfoValueObj.optJSONObject("gender").optString("is_editable"));

        TextView categoryTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("category").optString("label"), mActivity, categoryTextView);
        categorySpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        categorySpinnerArray = getHashMapFromList(personalInfoValueObj.optJSONObject("category"));
        CustomSpinnerAdapter categorySpinnerAdapter = new CustomSpinnerAdapter(categorySpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        categorySpinner.setAdapter(categorySpinnerAdapter);
        if (categorySpinnerArray != null && (categorySpinnerArray).length > 0) {
            for (int i = 0; i < categorySpinnerArray.length; i++) {
                if (categorySpinnerArray[i].equalsIgnoreCase(personalInfoValueObj.optJSONObject("category").optString("value"))) {
                    selectededCategoryPos = i;
                    break;
                }
            }
        }
        categorySpinner.setTag(CATEGORY_SPINNER);
        categorySpinner.setOnItemSelectedListener(this);
        categorySpinner.setSelection(selectededCategoryPos);
        spinnerEnableDisable(categorySpinner, personalInfoValueObj.optJSONObject("category").optString("is_editable"));

        TextView dobTextView = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        CommonUtils.setMandateFieldsTextProfilePreText(personalInfoValueObj.optJSONObject("birthdate").optString("label"), mActivity, dobTextView);
        dobValueTextView = (TextView) inflater.inflate(R.layout.layout_profile_text_with_bg, null);


        // The birthdate can't be typed; the click listener opens the date picker, and
        // updateDisplay writes the chosen date back.
        dobValueTextView.setFocusable(false);

        if (!TextUtils.isEmpty(personalInfoValueObj.optJSONObject("birthdate").optString("value")) && !personalInfoValueObj.optJSONObject("birthdate").optString("value").equalsIgnoreCase("null")) {
            dobValueTextView.setText(personalInfoValueObj.optJSONObject("birthdate").optString("value"));
        } else {
            dobValueTextView.setHint("YYYY-MM-DD");
        }


        dobValueTextView.setOnClickListener(dobTextClickListener);

        enableDisableField(dobValueTextView, personalInfoValueObj.optJSONObject("birthdate").optString("is_editable"));

        // The picker starts at today's date, not at the saved birthdate, and later keeps the last
        // date picked.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        TextView bloodTV = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        bloodTV.setText(personalInfoValueObj.optJSONObject("blood_group").optString("label"));
        bloodGrpSpinner = (Spinner) inflater.inflate(R.layout.layout_profile_spinner, null);
        // Display texts and keys are built separately from the same "values" array, so position i
        // of the spinner must be entry i of that array for the keys to line up.
        bloodGrpSpinnerArray = getHashMapFromList(personalInfoValueObj.optJSONObject("blood_group"));


        LinkedHashMap<String, String> bloodGroupMap = new LinkedHashMap<>();


        JSONArray bloodValuesArray = personalInfoValueObj.optJSONObject("blood_group").optJSONArray("values");
        for (int i = 0; i < bloodValuesArray.length(); i++) {
            JSONObject jsonObject = bloodValuesArray.optJSONObject(i);
            bloodGroupMap.put(jsonObject.optString("key"), jsonObject.optString("value"));
        }
        // the spinner shows the values, the keys are what gets sent to the server
        bloodGrpKeysSpinnerArray = bloodGroupMap.keySet().toArray(new String[bloodGroupMap.size()]);
        CustomSpinnerAdapter bloodSpinnerAdapter = new CustomSpinnerAdapter(bloodGrpSpinnerArray, R.layout.list_item_custom_spinner, mActivity);
        bloodGrpSpinner.setAdapter(bloodSpinnerAdapter);
        // The saved blood group is matched against keys, while the spinner shows the display
        // values.
        if (bloodGrpKeysSpinnerArray != null && (bloodGrpKeysSpinnerArray).length > 0) {
            for (int i = 0; i < bloodGrpKeysSpinnerArray.length; i++) {

                if (bloodGrpKeysSpinnerArray[i].equalsIgnoreCase(personalInfoValueObj.optJSONObject("blood_group").optString("value"))) {
                    try {
                        // add key in json to make profile update
                        profileUpdateObjForBE.put("blood_group", bloodGrpKeysSpinnerArray[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    selectededbloodGrpPos = i;
                    break;
                }
            }
        }

        bloodGrpSpinner.setTag(BLOOD_GROUP);
        bloodGrpSpinner.setOnItemSelectedListener(this);
        bloodGrpSpinner.setSelection(selectededbloodGrpPos);
        spinnerEnableDisable(bloodGrpSpinner, personalInfoValueObj.optJSONObject("blood_group").optString("is_editable"));


        TextView addharcardTV = (TextView) inflater.inflate(R.layout.layout_profile_textview, null);
        addharcardTV.setText(personalInfoValueObj.optJSONObject("aadhar_no").optString("label"));
        addharcardValueView = (EditText) inflater.inflate(R.layout.layout_profile_edittext, null);
        // A numeric keyboard and a 12-character cap; validateFields rejects 1 to 11 digits, and an
        // empty value passes.
        addharcardValueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        addharcardValueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        if (!TextUtils.isEmpty(personalInfoValueObj.optJSONObject("aadhar_no").optString("value")) && !personalInfoValueObj.optJSONObject("aadhar_no").optString("value").equalsIgnoreCase("null")) {
            addharcardValueView.setText(personalInfoValueObj.optJSONObject("aadhar_no").optString("value"));
        } else {
            addharcardValueView.setHint("Enter your aadhar no");
        }
        enableDisableField(addharcardValueView, personalInfoValueObj.optJSONObject("aadhar_no").optString("is_editable"));

        viewholder.personalValuesLL.addView(firstNameTextView);
        viewholder.personalValuesLL.addView(firstNameValueView);
        viewholder.personalValuesLL.addView(lastNameTextView);
        viewholder.personalValuesLL.addView(lastNameValueView);
        viewholder.personalValuesLL.addView(fatherNameTextView);
        viewholder.personalValuesLL.addView(fatherNameValueView);
        viewholder.personalValuesLL.addView(motherNameTextView);
        viewholder.personalValuesLL.addView(motherNameValueView);
        viewholder.personalValuesLL.addView(fatherOccTextView);
        viewholder.personalValuesLL.addView(fatherOccSpinner);
        viewholder.personalValuesLL.addView(motherOccTextView);
        viewholder.personalValuesLL.addView(motherOccSpinner);
        viewholder.personalValuesLL.addView(genderTextView);
        viewholder.personalValuesLL.addView(genderSpinner);
        viewholder.personalValuesLL.addView(categoryTextView);
        viewholder.personalValuesLL.addView(categorySpinner);
        viewholder.personalValuesLL.addView(dobTextView);
        viewholder.personalValuesLL.addView(dobValueTextView);


        viewholder.personalValuesLL.addView(bloodTV);
        viewholder.personalValuesLL.addView(bloodGrpSpinner);
        viewholder.personalValuesLL.addView(addharcardTV);
        viewholder.personalValuesLL.addView(addharcardValueView);
    }

    /**
     * Handles the upload banner, the submit button, the five section headers and the chat button.
     * Headers work as an accordion: opening one section hides the other four and resets their
     * icons to the expand drawable, while tapping an open header just closes it.
     */
    @Override
    public void onClick(View v) {
        StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
        if (v.getId() == R.id.upload_doc_notification) {
            UploadDocumentsFragment uploadDocumentsFragment = new UploadDocumentsFragment();
            BaseMaterialFragment.addToBackStack(mActivity, uploadDocumentsFragment);
        } else if (v.getId() == R.id.bottomBtnLL) {
            // Submitting only validates here; the update request is sent from validateFields when
            // every check passes.
            validateFields();
        } else if (v.getId() == R.id.personalInfoRL) {
            if (viewholder.personalValuesLL.getVisibility() == View.VISIBLE) {
                viewholder.personalValuesLL.setVisibility(View.GONE);
                viewholder.personalImageView.setImageResource(R.drawable.expand_profile);
            } else {
                // Only the personal section gets a LayoutTransition, so only its children animate
                // when it is opened.
                viewholder.personalValuesLL.setLayoutTransition(new LayoutTransition());
                viewholder.personalValuesLL.setVisibility(View.VISIBLE);
                viewholder.personalImageView.setImageResource(R.drawable.collapse_profile);
                viewholder.educationImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicBottomImageview.setImageResource(R.drawable.expand_profile);
                viewholder.examAppearingForInfoImageView.setImageResource(R.drawable.expand_profile);
                viewholder.basicInfoImageview.setImageResource(R.drawable.expand_profile);
                viewholder.educationValuesLL.setVisibility(View.GONE);
                viewholder.basicInfoBottomValueLL.setVisibility(View.GONE);
                viewholder.basicInfoValueLL.setVisibility(View.GONE);
                viewholder.examAppearingForValueLL.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.basicInfoRL) {
            if (viewholder.basicInfoValueLL.getVisibility() == View.VISIBLE) {
                viewholder.basicInfoValueLL.setVisibility(View.GONE);
                viewholder.basicInfoImageview.setImageResource(R.drawable.expand_profile);
            } else {
                viewholder.basicInfoValueLL.setVisibility(View.VISIBLE);
                viewholder.personalValuesLL.setVisibility(View.GONE);
                viewholder.educationValuesLL.setVisibility(View.GONE);
                viewholder.basicInfoBottomValueLL.setVisibility(View.GONE);
                viewholder.examAppearingForValueLL.setVisibility(View.GONE);
                viewholder.personalImageView.setImageResource(R.drawable.expand_profile);
                viewholder.educationImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicBottomImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicInfoImageview.setImageResource(R.drawable.collapse_profile);
                viewholder.examAppearingForInfoImageView.setImageResource(R.drawable.expand_profile);
            }
        } else if (v.getId() == R.id.educationInfoRL) {
            if (viewholder.educationValuesLL.getVisibility() == View.VISIBLE) {
                viewholder.educationValuesLL.setVisibility(View.GONE);
                viewholder.educationImageview.setImageResource(R.drawable.expand_profile);
            } else {
                viewholder.educationValuesLL.setVisibility(View.VISIBLE);
                viewholder.personalValuesLL.setVisibility(View.GONE);
                viewholder.basicInfoBottomValueLL.setVisibility(View.GONE);
                viewholder.basicInfoValueLL.setVisibility(View.GONE);
                viewholder.examAppearingForValueLL.setVisibility(View.GONE);
                viewholder.personalImageView.setImageResource(R.drawable.expand_profile);
                viewholder.educationImageview.setImageResource(R.drawable.collapse_profile);
                viewholder.basicBottomImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicInfoImageview.setImageResource(R.drawable.expand_profile);
                viewholder.examAppearingForInfoImageView.setImageResource(R.drawable.expand_profile);
            }
        } else if (v.getId() == R.id.basicBottomInfoRL) {
            if (viewholder.basicInfoBottomValueLL.getVisibility() == View.VISIBLE) {
                viewholder.basicInfoBottomValueLL.setVisibility(View.GONE);
                viewholder.basicBottomImageview.setImageResource(R.drawable.expand_profile);
            } else {
                viewholder.basicInfoBottomValueLL.setVisibility(View.VISIBLE);
                viewholder.personalValuesLL.setVisibility(View.GONE);
                viewholder.educationValuesLL.setVisibility(View.GONE);
                viewholder.basicInfoValueLL.setVisibility(View.GONE);
                viewholder.examAppearingForValueLL.setVisibility(View.GONE);
                viewholder.personalImageView.setImageResource(R.drawable.expand_profile);
                viewholder.educationImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicBottomImageview.setImageResource(R.drawable.collapse_profile);
                viewholder.basicInfoImageview.setImageResource(R.drawable.expand_profile);
                viewholder.examAppearingForInfoImageView.setImageResource(R.drawable.expand_profile);
            }
        } else if (v.getId() == R.id.examAppearingForInfoRL) {
            if (viewholder.examAppearingForValueLL.getVisibility() == View.VISIBLE) {
                viewholder.examAppearingForValueLL.setVisibility(View.GONE);
                viewholder.examAppearingForInfoImageView.setImageResource(R.drawable.expand_profile);
            } else {
                viewholder.examAppearingForValueLL.setVisibility(View.VISIBLE);
                viewholder.personalValuesLL.setVisibility(View.GONE);
                viewholder.educationValuesLL.setVisibility(View.GONE);
                viewholder.basicInfoValueLL.setVisibility(View.GONE);
                viewholder.basicInfoBottomValueLL.setVisibility(View.GONE);
                viewholder.personalImageView.setImageResource(R.drawable.expand_profile);
                viewholder.educationImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicBottomImageview.setImageResource(R.drawable.expand_profile);
                viewholder.basicInfoImageview.setImageResource(R.drawable.expand_profile);
                viewholder.examAppearingForInfoImageView.setImageResource(R.drawable.collapse_profile);
            }
        } else if (v.getId() == R.id.fab_chat) {
            // The analytics event is pushed before the support chat starts.
            CommonUtils.pushCustomEvent(mActivity, "support_button_pressed", "Support Button Pressed");
            CommonUtils.supportChatStart(mActivity);
        }
    }

    /**
     * Dispatches spinner changes by tag. Most branches record the position and write the selected
     * value into profileUpdateObjForBE. The education branch also resets exams, enables or
     * disables dependent spinners, swaps the session list and rebuilds the "preparing for" text. A
     * position outside an array throws ArrayIndexOutOfBoundsException, which these JSONException
     * catches don't handle.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (((Integer) parent.getTag()) == EDUCATION_SPINNER) {

            // Every exam of the newly selected education starts unmarked; the first callback after
            // a load marks the saved ones again below.
            selectededEducationPos = position;
            if (education.getValues() != null && selectededEducationPos < education.getValues().size() && education.getValues().get(selectededEducationPos) != null) {
                examList = education.getValues().get(selectededEducationPos).getExamList();
                if (examList != null) {
                    if (examList.getExam() != null) {
                        for (Exam exam :
                                examList.getExam()) {

                            exam.setSelected(false);

                        }
                    }
                    if (examList.getRelevantExam() != null) {
                        for (Exam exam :
                                examList.getRelevantExam()) {

                            exam.setSelected(false);

                        }
                    }
                }
            }
            try {
                profileUpdateObjForBE.put("education", education.getValues().get(position).getKey());

                // Spinners are disabled for classes below the server's minimum. With
                // "ntse_lowest_class" at 9, education position 5 disables the scholar spinner,
                // while 9 or above enables it. Without that key the spinner is always enabled.
                if (mResponseObject.has("ntse_lowest_class") && position < mResponseObject.getInt("ntse_lowest_class")) {
                    spinnerEnableDisable(scholarSpinner, "no");
                } else {
                    spinnerEnableDisable(scholarSpinner, "yes");
                }

                if (mResponseObject.has("ex_allen_lowest_class") && position < mResponseObject.getInt("ex_allen_lowest_class")) {
                    spinnerEnableDisable(exAllenSpinner, "no");
                } else {
                    spinnerEnableDisable(exAllenSpinner, "yes");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The session list follows the same thresholds as in the education builder. After the
            // first callback has used isDefaultSessionSet, each new education choice starts the
            // session at position 1.
            if (selectededEducationPos > xUnderGoingPos) {
                preparingTextView.setVisibility(View.VISIBLE);
                if (selectededEducationPos == xUnderGoingPos + 1) {

                    if (isDefaultSessionSet) {
                        isDefaultSessionSet = false;
                    } else {
                        selectededSessionPos = 1;
                    }
                    setSessionAdapter(xiSpinnerArray, selectededSessionPos, XI_SESSION_SPINNER);

                } else {
                    if (isDefaultSessionSet) {
                        isDefaultSessionSet = false;
                    } else {
                        selectededSessionPos = 1;
                    }
                    setSessionAdapter(xiiSpinnerArray, selectededSessionPos, XII_SESSION_SPINNER);

                    sessionSpinner.setVisibility(View.VISIBLE);
                    sessionTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (isDefaultSessionSet) {
                    isDefaultSessionSet = false;
                } else {
                    selectededSessionPos = 1;
                }
                sessionSpinner.setVisibility(View.VISIBLE);
                sessionTextView.setVisibility(View.VISIBLE);
                setSessionAdapter(preNurtureSpinnerArray, selectededSessionPos, PRE_NURTURE_SESSION_SPINNER);
            }

            // After the first load, changing education clears the "preparing for" choice, so the
            // user has to pick exams again for the new class.
            if (isFirstTimeFlag) {
                isPreparingSelected = false;
                isPreparingMultiSelected = false;
                preparingForSpinner.setText(getString(R.string.prepare_for));
            }

            getFragmentViewHolder();

            /*For making PRMO selection */
            if (position > 0) {
                if (PRMO_SHOW_UPPER_LIMIT != position
                        && PRMO_SHOW_BELOW_UPPER_LIMIT < position) {
                    selectededPreparingPos = 0;
                    if (isFirstTimeFlag) {
                        selectededPreparingPos = 0;
                        preparingForSpinner.setText(getString(R.string.prepare_for));

                    } else {
                        if (examList != null) {
                            if (examList.getExam() != null) {
                                for (int i = 0; i < examList.getExam().size(); i++) {
                                    Exam exam = examList.getExam().get(i);
                                    if (exam != null && domainJSONObj.optString("value").contains(exam.getKey())) {
                                        exam.setSelected(true);
                                    }
                                }
                            }

                            if (examList.getRelevantExam() != null) {
                                for (int i = 0; i < examList.getRelevantExam().size(); i++) {
                                    Exam exam = examList.getRelevantExam().get(i);
                                    if (exam != null && domainJSONObj.optString("value").contains(exam.getKey())) {
                                        exam.setSelected(true);
                                    }
                                }
                            }
                        } else {
                            selectededPreparingPos = 0;
                            preparingForSpinner.setText(getString(R.string.prepare_for));
                        }
                    }
                } else {
                    selectededPreparingPos = 0;
                    if (isFirstTimeFlag) {
                        selectededPreparingPos = 0;
                        preparingForSpinner.setText(getString(R.string.prepare_for));
                    } else {
                        if (examList != null) {
                            if (examList.getExam() != null) {
                                for (int i = 0; i < examList.getExam().size(); i++) {
                                    Exam exam = examList.getExam().get(i);
                                    if (exam != null && domainJSONObj.optString("value").contains(exam.getKey())) {
                                        exam.setSelected(true);
                                    }
                                }
                            }

                            if (examList.getRelevantExam() != null) {
                                for (int i = 0; i < examList.getRelevantExam().size(); i++) {
                                    Exam exam = examList.getRelevantExam().get(i);
                                    if (exam != null && domainJSONObj.optString("value").contains(exam.getKey())) {
                                        exam.setSelected(true);
                                    }
                                }
                            }

                        } else {
                            selectededPreparingPos = 0;
                            preparingForSpinner.setText(getString(R.string.prepare_for));
                        }
                    }
                }
            }

            // From here on, education changes count as user changes, not as the initial restore.
            isFirstTimeFlag = true;


            // Same joining rule as in the education builder: marked main exams, then marked
            // relevant exams, separated by commas, with the keys sent as "domain".
            if (examList != null) {
                try {
                    StringBuilder value = new StringBuilder();
                    StringBuilder key = new StringBuilder();
                    boolean isAlreadyhaveString = false;
                    if (examList.getExam() != null) {
                        for (int i = 0; i < examList.getExam().size(); i++) {
                            if (examList.getExam().get(i).isSelected()) {
                                if (isAlreadyhaveString) {
                                    value.append(",");
                                    key.append(",");
                                }
                                value.append(examList.getExam().get(i).getValue());
                                key.append(examList.getExam().get(i).getKey());
                                isAlreadyhaveString = true;
                            }
                        }
                    }

                    if (examList.getRelevantExam() != null) {
                        for (int i = 0; i < examList.getRelevantExam().size(); i++) {
                            if (examList.getRelevantExam().get(i).isSelected()) {
                                if (isAlreadyhaveString) {
                                    value.append(",");
                                    key.append(",");
                                }
                                value.append(examList.getRelevantExam().get(i).getValue());
                                key.append(examList.getRelevantExam().get(i).getKey());
                                isAlreadyhaveString = true;
                            }
                        }
                    }

                    if (value.toString().isEmpty()) {
                        isPreparingMultiSelected = false;
                        isPreparingSelected = false;
                        preparingForSpinner.setText(getString(R.string.prepare_for));

                    } else {
                        isPreparingMultiSelected = true;
                        preparingForSpinner.setText(value);
                    }
                    profileUpdateObjForBE.put("domain", key.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (((Integer) parent.getTag()) == EDU_BAORD_SPINNER) {
            selectedEduBoardPos = position;
            try {
                profileUpdateObjForBE.put("edu_board", eduBoardSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == EDU_MEDIUM_SPINNER) {
            selectedEduMediumPos = position;
            try {
                // Medium, ex_allen_student and ntse_scholar are sent in lower case, while the
                // other spinners send their text as displayed.
                profileUpdateObjForBE.put("edu_medium", eduMediumSpinnerArray[position].toString().toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == DOMAIN_SPINNER) {
            try {
                // Position 0 counts as no choice. Main exams and then relevant exams form one list
                // indexed by the spinner position.
                if (position > 0) {
                    isPreparingSelected = true;
                } else {
                    isPreparingSelected = false;
                }
                if (examList != null) {
                    ArrayList<Exam> exams = new ArrayList<>();
                    if (examList.getExam() != null) {
                        exams.addAll(examList.getExam());
                    }
                    if (examList.getRelevantExam() != null) {
                        exams.addAll(examList.getRelevantExam());
                    }

                    if (position < examList.getExam().size())
                        profileUpdateObjForBE.put("domain", exams.get(position).getKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == PRE_NURTURE_SESSION_SPINNER) {
            // The three session tags write the same "attempting_session" key, each reading from
            // the list the spinner currently shows.
            selectededSessionPos = position;
            try {
                profileUpdateObjForBE.put("attempting_session", preNurtureSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == XI_SESSION_SPINNER) {
            selectededSessionPos = position;
            try {
                profileUpdateObjForBE.put("attempting_session", xiSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == XII_SESSION_SPINNER) {
            selectededSessionPos = position;
            try {
                profileUpdateObjForBE.put("attempting_session", xiiSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == EX_ALLEN_SPINNER) {
            selectededExALlenPos = position;
            try {
                profileUpdateObjForBE.put("ex_allen_student", exAllenSpinnerArray[position].toString().toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (selectededExALlenPos == 1) {
                joiningTextView.setVisibility(View.VISIBLE);
                joiningYearValueSpinnerView.setVisibility(View.VISIBLE);
                applicationTextView.setVisibility(View.VISIBLE);
                applicationValueView.setVisibility(View.VISIBLE);

            } else {
                applicationTextView.setVisibility(View.GONE);
                applicationValueView.setVisibility(View.GONE);
                joiningTextView.setVisibility(View.GONE);
                joiningYearValueSpinnerView.setVisibility(View.GONE);

            }

        } else if (((Integer) parent.getTag()) == ALLEN_JOINING_YEAR_SPINNER) {
            selectedJoiningYearPos = position;
            try {
                profileUpdateObjForBE.put("ex_allen_student_joining_year", joiningYearSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == SCHOLAR_SPINNER) {
            selectededScholarPos = position;
            try {
                profileUpdateObjForBE.put("ntse_scholar", scholarSpinnerArray[position].toString().toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (selectededScholarPos == 1) {
                yearQualifiactionTextView.setVisibility(View.VISIBLE);
                yearQualifiactionValueView.setVisibility(View.VISIBLE);
                ntseRollTextView.setVisibility(View.VISIBLE);
                ntseRollValueView.setVisibility(View.VISIBLE);

            } else {
                yearQualifiactionTextView.setVisibility(View.GONE);
                yearQualifiactionValueView.setVisibility(View.GONE);
                ntseRollTextView.setVisibility(View.GONE);
                ntseRollValueView.setVisibility(View.GONE);

            }
        } else if (((Integer) parent.getTag()) == FATHER_OCC_SPINNER) {
            selectededfatherOccPos = position;
            try {
                profileUpdateObjForBE.put("father_occupation", fatherOccSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == MOTHER_OCC_SPINNER) {
            selectededMotherOccPos = position;
            try {
                profileUpdateObjForBE.put("mother_accupation", motherOccSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == GENDER_SPINNER) {
            selectededgenderPos = position;
            try {


                // Gender values are objects in the response, and the value under the first key of
                // the entry at the chosen position is sent, not the display text.
                JSONArray arrValues = mResponseObject.optJSONObject("info").optJSONObject("Personal Information").optJSONObject("gender").optJSONArray("values");
                profileUpdateObjForBE.put("gender", arrValues.getJSONObject(position).getString(arrValues.getJSONObject(position).keys().next()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == CATEGORY_SPINNER) {
            selectededCategoryPos = position;
            try {
                profileUpdateObjForBE.put("category", categorySpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (((Integer) parent.getTag()) == BLOOD_GROUP) {
            selectededbloodGrpPos = position;
            try {
                //add keys to profile object instead of value
                profileUpdateObjForBE.put("blood_group", bloodGrpKeysSpinnerArray[position].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the session spinner's list in place. Changing the tag switches which array
     * onItemSelected reads, and setSelection applies the requested position to the new list.
     */
    private void setSessionAdapter(String[] array, int position, int tag) {
        mSessionSpinnerAdapter = new CustomSpinnerAdapter(array, R.layout.list_item_custom_spinner, mActivity);
        sessionSpinner.setAdapter(mSessionSpinnerAdapter);
        sessionSpinner.setTag(tag);
        sessionSpinner.setOnItemSelectedListener(this);
        sessionSpinner.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Nothing is restored here; the sections are rebuilt from a new profile request once the view
     * holder is created again.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {

    }

    /**
     * Looks up the fixed views of material_fragment_profile once: the five section containers,
     * their header rows and icons, the exam list, the upload banner, the submit button and the
     * chat button.
     */
    public static class StudenProfileFragmentViewHolder extends BaseFragmentViewHolder {
        private RecyclerView rvExamAppearing;
        private final LinearLayout basicInfoValueLL, basicInfoBottomValueLL, examAppearingForValueLL, educationValuesLL, personalValuesLL;
        private LinearLayout bottomBtnLL;
        private final ImageView basicInfoImageview, educationImageview, personalImageView, basicBottomImageview, examAppearingForInfoImageView;
        private final RelativeLayout basicInfoRL, educationInfoRL, personalInfoRL, basicBottomInfoRL, examAppearingForInfoRL;
        private TextView tvExamAppearing, btnUploadDoc;
        private FloatingActionButton fabChat;

        public StudenProfileFragmentViewHolder(View view) {
            super(view);
            rvExamAppearing = (RecyclerView) getViewById(R.id.rvExamAppearing);
            tvExamAppearing = (TextView) getViewById(R.id.tvExamAppearing);
            basicInfoValueLL = (LinearLayout) getViewById(R.id.basicValueLL);
            basicInfoBottomValueLL = (LinearLayout) getViewById(R.id.basicBottomValueLL);
            examAppearingForValueLL = (LinearLayout) getViewById(R.id.examAppearingForValueLL);
            educationValuesLL = (LinearLayout) getViewById(R.id.educationValueLL);
            personalValuesLL = (LinearLayout) getViewById(R.id.personalValueLL);
            bottomBtnLL = (LinearLayout) getViewById(R.id.bottomBtnLL);
            basicInfoImageview = (ImageView) getViewById(R.id.basicInfoImageView);
            educationImageview = (ImageView) getViewById(R.id.educationImageView);
            personalImageView = (ImageView) getViewById(R.id.personalInfoImageView);
            basicBottomImageview = (ImageView) getViewById(R.id.bottomBasicInfoImageView);
            examAppearingForInfoImageView = (ImageView) getViewById(R.id.examAppearingForInfoImageView);
            basicInfoRL = (RelativeLayout) getViewById(R.id.basicInfoRL);
            educationInfoRL = (RelativeLayout) getViewById(R.id.educationInfoRL);
            personalInfoRL = (RelativeLayout) getViewById(R.id.personalInfoRL);
            basicBottomInfoRL = (RelativeLayout) getViewById(R.id.basicBottomInfoRL);
            examAppearingForInfoRL = (RelativeLayout) getViewById(R.id.examAppearingForInfoRL);
            btnUploadDoc = (TextView) getViewById(R.id.upload_doc_notification);
            fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_fragment_profile;
    }

    /**
     * Opens the date picker through onCreateDialog using DATE_DIALOG_ID.
     */
    View.OnClickListener dobTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCreateDialog(DATE_DIALOG_ID);
        }
    };
    private static final int DATE_DIALOG_ID = 0;


    /**
     * Read by setData after a successful update to decide the stored popup flag, so it has to be
     * set before the update reply arrives.
     */
    public void setFromDashboardUpgrade(boolean isFromDashboardUpgrade) {
        this.isFromDashboardUpgrade = isFromDashboardUpgrade;
    }


    /**
     * Checks the exam-appearing inputs first and then the form fields in a fixed order, each
     * failure showing a toast and stopping. The exam inputs whose field isn't marked as stored are
     * collected as "packageId:variable:value" items and passed on to the update request.
     */
    private void validateFields() {
        final StudenProfileFragmentViewHolder viewholder = getFragmentViewHolder();
        boolean isValid = true;
        String delim = "";
        StringBuilder examDetailsBR = new StringBuilder();
        try {
            // Each exam's row view is taken by adapter position, and each input inside it by an id
            // equal to the field index. This only lines up while every row is laid out as a direct
            // child of the RecyclerView. A null row or input throws, and the catch below then
            // marks the form invalid.
            for (int rvPostion = 0; rvPostion < examAppearingList.size(); rvPostion++) {
                View childView = viewholder.rvExamAppearing.getChildAt(rvPostion);

                ArrayList<Fields> fields = examAppearingList.get(rvPostion).getFields();
                for (int fieldPosition = 0; fieldPosition < fields.size(); fieldPosition++) {
                    EditText captureValueET = childView.findViewById(fieldPosition);
                    String capValue = captureValueET.getText().toString();
                    // An empty mandatory input and a non-empty input that fails the field's
                    // pattern both stop checking that exam; the break leaves only the inner loop,
                    // so the fields of later exams are still checked.
                    if (fields.get(fieldPosition).isCapture_mandatory() && capValue.isEmpty()) {
                        Toast.makeText(context, fields.get(fieldPosition).getCapture_details_text(), Toast.LENGTH_LONG).show();
                        captureValueET.requestFocus();
                        isValid = false;
                        break;
                    } else if (!capValue.isEmpty() && !CommonUtils.isValidData(fields.get(fieldPosition).getPattern(), capValue)) {
                        Toast.makeText(context, fields.get(fieldPosition).getAlert_msg(), Toast.LENGTH_LONG).show();
                        captureValueET.requestFocus();
                        isValid = false;
                        break;
                    } else if (!fields.get(fieldPosition).isIs_stored()) {
                        // For package 12, variable "roll" and value "456", the item is
                        // "12:roll:456". Items are joined with commas, and stored fields are left
                        // out.
                        examDetailsBR.append(delim).append(examAppearingList.get(rvPostion).getPackage_id()).append(":")
                                .append(fields.get(fieldPosition).getVariable_name()).append(":").append(capValue);
                        delim = ",";
                    }
                }
            }
            Log.e("ExamData", String.valueOf(examDetailsBR));
        } catch (Exception ex) {
            ex.printStackTrace();
            isValid = false;
            Toast.makeText(mActivity, "There is some problem, Please try again later", Toast.LENGTH_SHORT).show();
        }

        if (isValid) {
            // Allowed pincode lengths per country name, several lengths separated by commas. The
            // check asks whether the typed length, as text, occurs in this string: a 7-character
            // pincode passes "6,7,8", and a 5-character one fails "6".
            HashMap<String, String> countryUniqueDigit = new HashMap<>();
            countryUniqueDigit.put("Bangladesh", "4");
            countryUniqueDigit.put("Sri Lanka", "5");
            countryUniqueDigit.put("Oman", "3");
            countryUniqueDigit.put("Saudi Arabia", "5");
            countryUniqueDigit.put("United Arab Emirates", "5");
            countryUniqueDigit.put("Nepal", "5");
            countryUniqueDigit.put("Qatar", "5");
            countryUniqueDigit.put("Ethiopia", "4");
            countryUniqueDigit.put("United States", "5");
            countryUniqueDigit.put("United Kingdom", "6,7,8");
            countryUniqueDigit.put("Bahrain", "3,4");
            countryUniqueDigit.put("India", "6");
            countryUniqueDigit.put("Singapore", "6");

            // Only the first failing check in this chain shows a message; the update is sent only
            // when every earlier branch is skipped.
            if (selectedEduBoardPos == 0) {
                Toast.makeText(mActivity, "Please select your education board", Toast.LENGTH_LONG).show();
            } else if (selectedEduMediumPos == 0) {
                Toast.makeText(mActivity, "Please select your education medium ", Toast.LENGTH_LONG).show();
            } else if (selectededEducationPos == 0) {
                Toast.makeText(mActivity, "Please select your education", Toast.LENGTH_LONG).show();
            } else if (!isPreparingSelected && !isPreparingMultiSelected) {
                Toast.makeText(mActivity, "Select what you are preparing for?", Toast.LENGTH_LONG).show();
            } else if (selectededExALlenPos == 0) {
                Toast.makeText(mActivity, "Please select Ex-Northbrook detail.", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(applicationValueView.getText().toString()) && selectededExALlenPos == 1 && applicationValueView.getVisibility() == View.VISIBLE) {
                Toast.makeText(mActivity, "Please fill your application number", Toast.LENGTH_LONG).show();
                applicationValueView.setError("Please fill your application number");
            } else if (!CommonUtils.isValidNumeric(applicationValueView.getText().toString()) && selectededExALlenPos == 1 && applicationValueView.getVisibility() == View.VISIBLE) {
                Toast.makeText(mActivity, "Please fill valid numeric Application Form No.", Toast.LENGTH_LONG).show();
                applicationValueView.setError("Please fill valid numeric Application Form No.");
            } else if (selectedJoiningYearPos == 0 && joiningYearValueSpinnerView.getVisibility() == View.VISIBLE && selectededExALlenPos == 1) {
                Toast.makeText(mActivity, "Please fill your joining year", Toast.LENGTH_LONG).show();
            } else if (selectededScholarPos == 0) {
                Toast.makeText(mActivity, "Please select are you NTSE scholar", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(yearQualifiactionValueView.getText().toString()) && yearQualifiactionValueView.getVisibility() == View.VISIBLE && selectededScholarPos == 1) {
                Toast.makeText(mActivity, "Please fill your year of qualification", Toast.LENGTH_LONG).show();
                yearQualifiactionValueView.setError("Please fill your year of qualification");
            } else if ((!CommonUtils.isValidNumeric(yearQualifiactionValueView.getText().toString()) || String.valueOf(yearQualifiactionValueView.getText()).length() != 4) && yearQualifiactionValueView.getVisibility() == View.VISIBLE && selectededScholarPos == 1) {
                Toast.makeText(mActivity, "Please fill a valid qualification year", Toast.LENGTH_LONG).show();
                yearQualifiactionValueView.setError("Please fill a valid qualification year");
            } else if (TextUtils.isEmpty(ntseRollValueView.getText().toString()) && ntseRollValueView.getVisibility() == View.VISIBLE && selectededScholarPos == 1) {
                Toast.makeText(mActivity, "Please fill your NTSE Roll No.", Toast.LENGTH_LONG).show();
                ntseRollValueView.setError("Please fill your NTSE Roll No.");
            } else if (TextUtils.isEmpty(firstNameValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please fill your first name", Toast.LENGTH_LONG).show();
                firstNameValueView.setError("Please fill your first name");
            } else if (firstNameValueView.getText().length() < 2) {
                Toast.makeText(mActivity, "Single character is not allowed", Toast.LENGTH_LONG).show();
                firstNameValueView.setError("Single character is not allowed");
            } else if (!CommonUtils.isValidName(String.valueOf(firstNameValueView.getText()))) {
                Toast.makeText(mActivity, "First name must have only alphabets, space, dot", Toast.LENGTH_LONG).show();
                firstNameValueView.setError("First name must have only alphabets, space, dot");
            } else if (TextUtils.isEmpty(lastNameValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please enter last name", Toast.LENGTH_LONG).show();
                lastNameValueView.setError("Please enter last name");
            } else if (lastNameValueView.getText().length() < 2) {
                Toast.makeText(mActivity, "Single character is not allowed", Toast.LENGTH_LONG).show();
                lastNameValueView.setError("Single character is not allowed");
            } else if (!CommonUtils.isValidName(String.valueOf(lastNameValueView.getText()))) {
                Toast.makeText(mActivity, "Last name must have only alphabets, space, dot", Toast.LENGTH_LONG).show();
                lastNameValueView.setError("Last name must have only alphabets, space, dot");
            } else if (TextUtils.isEmpty(fatherNameValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please enter father's name", Toast.LENGTH_LONG).show();
                fatherNameValueView.setError("Please enter father's name");
            } else if (fatherNameValueView.getText().length() < 2) {
                Toast.makeText(mActivity, "Single character is not allowed", Toast.LENGTH_LONG).show();
                fatherNameValueView.setError("Single character is not allowed");
            } else if (!CommonUtils.isValidName(fatherNameValueView.getText().toString())) {
                Toast.makeText(mActivity, "Father's name must have only alphabets, space, dot", Toast.LENGTH_LONG).show();
                fatherNameValueView.setError("Father's name must have only alphabets, space, dot");
            } else if (TextUtils.isEmpty(motherNameValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please enter mother's name", Toast.LENGTH_LONG).show();
                motherNameValueView.setError("Please enter mother's name");
            } else if (motherNameValueView.getText().length() < 2) {
                Toast.makeText(mActivity, "Single character is not allowed", Toast.LENGTH_LONG).show();
                motherNameValueView.setError("Single character is not allowed");
            } else if (!CommonUtils.isValidName(motherNameValueView.getText().toString())) {
                Toast.makeText(mActivity, "Mother's name must have only alphabets, space, dot", Toast.LENGTH_LONG).show();
                motherNameValueView.setError("Mother's name must have only alphabets, space, dot");
            } else if (selectededfatherOccPos == 0) {
                Toast.makeText(mActivity, "Please select your Father's occupation", Toast.LENGTH_LONG).show();
            } else if (selectededMotherOccPos == 0) {
                Toast.makeText(mActivity, "Please select your mother's occupation", Toast.LENGTH_LONG).show();
            } else if (selectededgenderPos == 0) {
                Toast.makeText(mActivity, "Please select your gender ", Toast.LENGTH_LONG).show();
            } else if (selectededCategoryPos == 0) {
                Toast.makeText(mActivity, "Please select your category", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(dobValueTextView.getText().toString())) {
                Toast.makeText(mActivity, "Please fill your date of birth", Toast.LENGTH_LONG).show();
            } else if ((addharcardValueView.getText().toString().length() > 0 && addharcardValueView.getText().toString().length() < 12)) {
                Toast.makeText(mActivity, "Please fill valid 12-digit Aadhar No.", Toast.LENGTH_LONG).show();
            } else if (mobileNumber2EdtText.getText().toString().length() > 0 && mobileNumber2EdtText.getText().toString().length() < 10) {
                Toast.makeText(mActivity, "Please fill valid 10-digit Alternate Mobile No.", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(address1ValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please fill address line 1", Toast.LENGTH_LONG).show();
                address1ValueView.setError("Please fill address line 1");
            } else if (!CommonUtils.isValidAddress(address1ValueView.getText().toString())) {
                Toast.makeText(mActivity, "Some special symbols not allowed in address", Toast.LENGTH_LONG).show();
                address1ValueView.setError("Some special symbols not allowed in address");
            } else if (TextUtils.isEmpty(address2ValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please fill address line 2", Toast.LENGTH_LONG).show();
                address2ValueView.setError("Please fill address line 2");
            } else if (!CommonUtils.isValidAddress(address2ValueView.getText().toString())) {
                Toast.makeText(mActivity, "Some special symbols not allowed in address", Toast.LENGTH_LONG).show();
                address2ValueView.setError("Some special symbols not allowed in address");
            } else if (TextUtils.isEmpty(cityValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please fill your City", Toast.LENGTH_LONG).show();
                cityValueView.setError("Please fill your City");
            } else if (!CommonUtils.isValidCity(cityValueView.getText().toString())) {
                Toast.makeText(mActivity, "City must have only alphabets,space,hyphen", Toast.LENGTH_LONG).show();
                cityValueView.setError("City must have only alphabets,space,hyphen");
            } else if (TextUtils.isEmpty(distrcitValueView.getText().toString()) && distrcitValueView.getVisibility() == View.VISIBLE) {
                Toast.makeText(mActivity, "Please fill your District", Toast.LENGTH_LONG).show();
                distrcitValueView.setError("Please fill your District");
            } else if (!CommonUtils.isValidCity(distrcitValueView.getText().toString()) && distrcitValueView.getVisibility() == View.VISIBLE) {
                Toast.makeText(mActivity, "District must have only alphabets,space", Toast.LENGTH_LONG).show();
                distrcitValueView.setError("District must have only alphabets,space");
            } else if (TextUtils.isEmpty(pinocdeValueView.getText().toString())) {
                Toast.makeText(mActivity, "Please fill your pin code", Toast.LENGTH_LONG).show();
                pinocdeValueView.setError("Please fill your pin code");
            } else if (selectedCountryPos == 0) {
                Toast.makeText(mActivity, "Please select your country", Toast.LENGTH_LONG).show();
            } else if (countryUniqueDigit.containsKey(countrySpinnerArray[selectedCountryPos]) && !(countryUniqueDigit.get(countrySpinnerArray[selectedCountryPos])).contains(pinocdeValueView.getText().length() + "")) {
                Toast.makeText(mActivity, "Please fill valid " + countryUniqueDigit.get(countrySpinnerArray[selectedCountryPos]) + " -digit Pincode", Toast.LENGTH_LONG).show();
                pinocdeValueView.setError("Please fill valid " + countryUniqueDigit.get(countrySpinnerArray[selectedCountryPos]) + " -digit Pincode");
            } else if (spnState.getVisibility() == View.VISIBLE && selectedCountryPos > 0 && selectedStatePos == 0) {
                if (viewholder.basicInfoBottomValueLL.getVisibility() == View.GONE) {
                    spnState.performClick();
                }
                Toast.makeText(mActivity, "Please select the state", Toast.LENGTH_LONG).show();
            } else {
                makeUpdateProfileAPI(String.valueOf(examDetailsBR));
            }
        }
    }

    /**
     * Adds the text fields to profileUpdateObjForBE next to the spinner values collected earlier,
     * then posts it. A JSONException while adding fields is only printed, and the request is still
     * sent with whatever was put.
     */
    private void makeUpdateProfileAPI(final String examDetails) {
        try {
            profileUpdateObjForBE.put("exam_appearing_detail", examDetails);
            profileUpdateObjForBE.put("user_id", userNameValueView.getText());
            profileUpdateObjForBE.put("email", emailValueView.getText().toString());
            profileUpdateObjForBE.put("ntse_qualification_year", yearQualifiactionValueView.getText().toString());
            profileUpdateObjForBE.put("ntse_roll_number", ntseRollValueView.getText().toString());
            profileUpdateObjForBE.put("real_fname", firstNameValueView.getText().toString());
            profileUpdateObjForBE.put("real_lname", lastNameValueView.getText().toString());
            profileUpdateObjForBE.put("father_fname", fatherNameValueView.getText().toString());
            profileUpdateObjForBE.put("mother_name", motherNameValueView.getText().toString());
            profileUpdateObjForBE.put("ex_allen_student_app_number", applicationValueView.getText().toString());
            profileUpdateObjForBE.put("mobile_number", mobileNumberValueView.getText().toString());
            profileUpdateObjForBE.put("pincode", pinocdeValueView.getText().toString());
            profileUpdateObjForBE.put("mobile_number2", mobileNumber2EdtText.getText().toString());

            // The STD code and the number are joined as "std-number" only when both are non-empty;
            // otherwise only the number is sent. "0141" and "2345678" become "0141-2345678".
            if (stdCodeEdtText.getText().toString().length() > 0 && phonenumber1EdtText.getText().toString().length() > 0) {
                profileUpdateObjForBE.put("phone_number", stdCodeEdtText.getText().toString() + "-" + phonenumber1EdtText.getText().toString());
            } else {
                profileUpdateObjForBE.put("phone_number", phonenumber1EdtText.getText().toString());
            }

            if (stdCodeEdtText2.getText().toString().length() > 0 && phonenumberEdtText2.getText().toString().length() > 0) {
                profileUpdateObjForBE.put("phone_number2", stdCodeEdtText2.getText().toString() + "-" + phonenumberEdtText2.getText().toString());
            } else {
                profileUpdateObjForBE.put("phone_number2", phonenumberEdtText2.getText().toString());
            }

            profileUpdateObjForBE.put("address", address1ValueView.getText().toString());
            profileUpdateObjForBE.put("address_second", address2ValueView.getText().toString());
            profileUpdateObjForBE.put("city", cityValueView.getText().toString());
            profileUpdateObjForBE.put("district", distrcitValueView.getText().toString());
            profileUpdateObjForBE.put("aadhar_no", addharcardValueView.getText().toString());
            profileUpdateObjForBE.put("birthdate", dobValueTextView.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives in the same onResponse as the profile data and is recognised there by
        // its "update_error" key.
        showLoadingDialog(mActivity, "Loading...");
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.MAKE_PROFILE_UPDATE_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The parameters are built from the payload object when Volley asks for them, not
                // when the request is created.
                Map<String, String> paramsObj = PostParameters.makeUpdateProfileParams(mActivity, profileUpdateObjForBE);
                return paramsObj;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, ID_UPDATE_PROFILE_DATA_API);
    }

    /**
     * Returns a spinner's display values from the helper's map. As a side effect, xUnderGoingPos
     * is set to the index of the first key equal to "X Undergoing" (ignoring case); when no key
     * matches, the field keeps its earlier value.
     */
    private String[] getHashMapFromList(final JSONObject hashMapCreateJson) {
        List<String> keyList = new ArrayList<String>(CommonUtils.getDynamicValueArrayList(hashMapCreateJson).keySet());
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).equalsIgnoreCase("X Undergoing")) {
                xUnderGoingPos = i;
                break;
            }
        }
        return CommonUtils.getDynamicValueArrayList(hashMapCreateJson).values().toArray(new String[CommonUtils.getDynamicValueArrayList(hashMapCreateJson).size()]);
    }

    /**
     * Finds the entries in "values" whose "key" equals the country text (ignoring case) and
     * collects their nested key/value pairs in order. If several entries match, repeated keys keep
     * their first position but take the later value. With no match, or when an exception stops the
     * loop, the pairs collected so far are returned, which may be none.
     */
    private String[] getDynamicValueArrayForStates(JSONObject jsonObject, String countryKey) {
        LinkedHashMap keyValueArray = new LinkedHashMap();

        JSONArray jsonArray = jsonObject.optJSONArray("values");
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject getCountryJson = jsonArray.getJSONObject(i);
                    if (getCountryJson.getString("key").equalsIgnoreCase(countryKey)) {
                        JSONArray getTempArr = jsonArray.optJSONObject(i).optJSONArray("value");
                        for (int j = 0; j < getTempArr.length(); j++) {
                            JSONObject jsonArrayObj = getTempArr.optJSONObject(j);
                            keyValueArray.put(jsonArrayObj.optString("key"), jsonArrayObj.optString("value"));
                        }
                    }
                }


            } catch (Exception e) {
            }

        }
        // Only the display values are returned, so the state payload carries display text, not
        // keys.
        return (String[]) keyValueArray.values().toArray(new String[keyValueArray.size()]);
    }


    /**
     * Builds the birthdate as YYYY-MM-DD with the 0-based month plus 1 and zero padding. Picking
     * 7 March 2005 gives "2005-03-07".
     */
    private void updateDisplay() {
        dobValueTextView.setText(
                String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth + 1, mDay));
    }

    /**
     * Only DATE_DIALOG_ID is handled. The picker opens on mYear, mMonth and mDay, which start at
     * today and then hold the last date picked.
     */
    protected void onCreateDialog(int id) {

        switch (id) {


            case DATE_DIALOG_ID:
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, mDateSetListener, mYear, mMonth, mDay);
                datePickerDialog.show();
                break;
        }
    }

    /**
     * mMonth is 0-based like Calendar and DatePicker; updateDisplay adds 1 when formatting.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Stores the picked date and refreshes the birthdate text right away.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Acts only on the autocomplete request code. A successful pick hands the place's coordinates
     * to the geocoder; an error result only fetches its status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(mActivity, data);
                getCityNameByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(mActivity, data);
            }
        }

    }


    /**
     * Reverse-geocodes one result and overwrites pincode, city and district, clearing each first
     * so that no old value survives a missing part. It then selects the matching country and
     * rebuilds and selects the state. Geocoder.getFromLocation blocks the calling thread, and any
     * exception is only printed.
     */
    private void getCityNameByCoordinates(double lat, double lon) {
        try {
            fromPlaceApi = true;
            List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                pinocdeValueView.setText("");
                if (address.getPostalCode() != null) {
                    pinocdeValueView.setText(address.getPostalCode());
                }

                cityValueView.setText("");
                if (address.getLocality() != null) {
                    cityValueView.setText(address.getLocality());
                }

                distrcitValueView.setText("");
                if (address.getSubAdminArea() != null) {
                    distrcitValueView.setText(address.getSubAdminArea());
                }

                // For India the district row is shown even when the district came back empty; for
                // other countries it is shown only when a district was found.
                if (address.getCountryName().equalsIgnoreCase("india")) {
                    distrcitValueView.setVisibility(View.VISIBLE);
                    districtTextView.setVisibility(View.VISIBLE);
                } else {

                    if (!TextUtils.isEmpty(address.getSubAdminArea())) {
                        distrcitValueView.setVisibility(View.VISIBLE);
                        districtTextView.setVisibility(View.VISIBLE);
                    } else {
                        distrcitValueView.setVisibility(View.GONE);
                        districtTextView.setVisibility(View.GONE);
                    }
                }

                // Selecting the country fires the country listener, which rebuilds the state list
                // and reselects the state using the value stored in stateJsonObj below.
                if (address.getCountryName() != null) {
                    for (int i = 0; i < countrySpinnerArray.length; i++) {
                        if (countrySpinnerArray[i].equalsIgnoreCase(address.getCountryName())) {
                            countryValueView.setSelection(i);
                            break;
                        }
                    }
                }

                if (address.getAdminArea() != null) {
                    // The state list is rebuilt from the geocoder's country name, which has to
                    // match the key text in the state data.
                    statesArray = getDynamicValueArrayForStates(stateJsonObj, address.getCountryName());
                    spnState.setAdapter(new CustomSpinnerAdapter(statesArray, R.layout.list_item_custom_spinner, mActivity));
                    // The country listener reselects this state if it runs afterwards.
                    stateJsonObj.put("value", address.getAdminArea());

                    // There is no break, so if the same name appears more than once the last match
                    // stays selected.
                    for (int i = 0; i < statesArray.length; i++) {

                        if (statesArray[i].equalsIgnoreCase(address.getAdminArea())) {
                            spnState.setSelection(i);
                        }
                    }

                    spnState.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a dialog for picking several exams. It edits copies of the current exam list, so
     * choices are discarded unless OK is tapped. OK copies the selected flags back into examList
     * and rebuilds the label and the payload "domain".
     */
    public void showSelectPrepareForDialog() {

        // Main exams are copied with their key, value, selected and main flags; relevant exams
        // already in the copy list are skipped.
        final ArrayList<Exam> copyList = new ArrayList<>();
        if (examList != null) {
            if (examList.getExam() != null) {
                for (Exam exam : examList.getExam()) {
                    Exam temp = new Exam();
                    temp.setKey(exam.getKey());
                    temp.setValue(exam.getValue());
                    temp.setSelected(exam.isSelected());
                    temp.setMainExam(exam.isMainExam());
                    copyList.add(temp);
                }
            }

            if (examList.getRelevantExam() != null) {
                for (Exam examRel : examList.getRelevantExam()) {
                    // contains and indexOf here depend on Exam's equality method to match copies
                    // with originals.
                    if (!copyList.contains(examRel)) {
                        Exam temp = new Exam();
                        temp.setKey(examRel.getKey());
                        temp.setValue(examRel.getValue());
                        temp.setSelected(examRel.isSelected());
                        temp.setMainExam(examRel.isMainExam());
                        copyList.add(examRel);
                    }
                }
            }
        }
        if (!copyList.isEmpty()) {
            RelativeLayout layout_dialog = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_prepare_for_dialog, null, false);
            RecyclerView rec = layout_dialog.findViewById(R.id.rec);
            TextView tvMore = layout_dialog.findViewById(R.id.tv_show_more);
            TextView tvOK = layout_dialog.findViewById(R.id.tv_ok);

            // The dialog can't be cancelled by back press or outside touch, so OK is the only way
            // to close it.
            final Dialog builder = new Dialog(getContext(), R.style.Dialog);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            Window window = builder.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wlp.gravity = Gravity.CENTER;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(wlp);
            builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            builder.setContentView(layout_dialog);
            builder.show();
            final MultiAdapter multiAdapter = new MultiAdapter(mActivity, copyList);

            // Extra exams appear from the start when any non-main exam is already selected. With 3
            // main exams, 2 relevant exams and none of them selected, the copy list has 5 entries,
            // not 3, so the "more" link is shown.
            boolean canShowMore = false;
            for (Exam exam : copyList) {
                if (!exam.isMainExam() && exam.isSelected()) {
                    canShowMore = true;
                }
            }
            multiAdapter.setCanShowMore(canShowMore);
            tvMore.setVisibility((copyList.size() != examList.getExam().size() && !canShowMore) ? View.VISIBLE : View.GONE);
            rec.setAdapter(multiAdapter);
            rec.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            // Tapping "more" reveals the extra exams once and then hides the link.
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    multiAdapter.setCanShowMore(true);
                    multiAdapter.notifyDataSetChanged();
                    tvMore.setVisibility(View.GONE);
                }
            });
            // Each original exam takes the selected state of its copy; an exam without a copy is
            // unmarked.
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (examList != null) {
                        if (examList.getExam() != null) {
                            for (Exam exam : examList.getExam()) {
                                if (copyList.contains(exam) && copyList.get(copyList.indexOf(exam)).isSelected()) {
                                    exam.setSelected(true);
                                } else {
                                    exam.setSelected(false);
                                }
                            }
                        }

                        if (examList.getRelevantExam() != null) {
                            for (Exam exam : examList.getRelevantExam()) {
                                if (copyList.contains(exam) && copyList.get(copyList.indexOf(exam)).isSelected()) {
                                    exam.setSelected(true);
                                } else {
                                    exam.setSelected(false);
                                }
                            }
                        }
                    }

                    // Rebuilds the label and the payload "domain" from the updated flags, joining
                    // selected main exams first and then relevant ones, each separated by a comma.
                    try {
                        StringBuilder value = new StringBuilder();
                        StringBuilder key = new StringBuilder();
                        boolean isAlreadyhaveString = false;
                        if (examList.getExam() != null) {
                            for (int i = 0; i < examList.getExam().size(); i++) {
                                if (examList.getExam().get(i).isSelected()) {
                                    if (isAlreadyhaveString) {
                                        value.append(",");
                                        key.append(",");
                                    }
                                    value.append(examList.getExam().get(i).getValue());
                                    key.append(examList.getExam().get(i).getKey());
                                    isAlreadyhaveString = true;
                                }
                            }
                        }

                        if (examList.getRelevantExam() != null) {
                            for (int i = 0; i < examList.getRelevantExam().size(); i++) {
                                if (examList.getRelevantExam().get(i).isSelected()) {
                                    if (isAlreadyhaveString) {
                                        value.append(",");
                                        key.append(",");
                                    }
                                    value.append(examList.getRelevantExam().get(i).getValue());
                                    key.append(examList.getRelevantExam().get(i).getKey());
                                    isAlreadyhaveString = true;
                                }
                            }
                        }

                        if (value.toString().isEmpty()) {
                            isPreparingMultiSelected = false;
                            isPreparingSelected = false;
                            preparingForSpinner.setText(getString(R.string.prepare_for));

                        } else {
                            isPreparingMultiSelected = true;
                            preparingForSpinner.setText(value);

                        }

                        profileUpdateObjForBE.put("domain", key.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed even when rebuilding the label fails, since that
                    // failure is caught just above.
                    builder.dismiss();
                }
            });
        }
    }
}
