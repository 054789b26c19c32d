/*
 * Collects the account identifier and country for a forgot-password flow, posts a one-time-code
 * request, and hands the server's reply to OtpVerifyForgotPasswordFragment. Arguments set at
 * creation fill the country list and both identifiers, and each resume rebuilds the spinner and
 * refills the field. A send tap validates the field, decides which identifier to send, and queues
 * the request. A "true" status pushes the verification screen with mCountry carrying both
 * identifiers. A "multiple-account-exists" status opens a dialog whose choice overwrites userId
 * and maskingId and sends the request again.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.adapter.CountryFlagArrayAdapter
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.model.loginsignupmodels.User
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class OtpSendForgotPasswordFragment : BaseMaterialFragment(), View.OnClickListener,
        Response.Listener<String>,
        Response.ErrorListener, AdapterView.OnItemSelectedListener {

    /**
     * Tag under which the request is added to the app-wide request queue.
     */
    private var OTP_FORGOT_PWD_ID = "otp_forgot_pwd_id"
    lateinit var countryFlagArrayAdapter: CountryFlagArrayAdapter
    var mActivity: FragmentActivity? = null
    lateinit var mCoountryList: ArrayList<Country>
    /**
     * Supplies the codes and time zone for the request parameters and is replaced on every spinner
     * selection; on success it also carries both identifiers to the next screen.
     */
    var mCountry = Country()
    /**
     * The identifier actually sent to the server.
     */
    var userId = ""
    /**
     * The display form shown in the field; it is emptied once the user types a different
     * identifier.
     */
    var maskingId = ""

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = (activity as FragmentActivity?)!!
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Forgot Password")
        if (arguments != null) {
            // When arguments exist, all three keys must be present, because each !! throws on a
            // missing value.
            mCoountryList = arguments!!.getParcelableArrayList("country_list")!!
            userId = arguments!!.getString("email")!!
            maskingId = arguments!!.getString("masking_id")!!
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the verification screen rebuilds the adapter,
        // re-preselects the country and refills the field.
        initView()
    }

    private fun initView() {
        setCountryAdapter(mCoountryList)
        // The masked form is shown when present; onClick compares the field text with maskingId to
        // tell whether the user edited it.
        if (!TextUtils.isEmpty(maskingId)) {
            getFragmentViewHolder().etEmailId.setText(maskingId)
        } else {
            getFragmentViewHolder().etEmailId.setText(userId)
        }
    }

    inner class OtpSendForgotPasswordFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        var etEmailId: EditText = view.findViewById(R.id.et_email_id)
        var spnCountry: Spinner = view.findViewById(R.id.spn_country)
        var sendOtp: TextView = view.findViewById(R.id.tv_otp_verify_btn)

        init {
            // The fragment itself handles both events, so taps reach onClick and spinner choices
            // reach onItemSelected.
            sendOtp.setOnClickListener(this@OtpSendForgotPasswordFragment)
            spnCountry.onItemSelectedListener = this@OtpSendForgotPasswordFragment
        }
    }

    private fun makeSendEmailOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        // Success is handled by this inline listener, and the fragment is the error listener, so
        // the fragment's own onResponse is not reached by this request.
        val otpRequest = object : StringRequest(Method.POST, WebServiceConstants.SEND_OTP_FORGOT_PWD, object : Response.Listener<String> {
            override fun onResponse(responseOtpOrPwd: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(responseOtpOrPwd)) {
                    // JSONObject throws JSONException on a body that is not valid JSON; that is
                    // reported as a generic error.
                    val jsonResponse = try {
                        JSONObject(responseOtpOrPwd)
                    } catch (e: JSONException) {
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                        return
                    }
                    // Status is matched ignoring case, so "TRUE" and "true" both count as success.
                    if (jsonResponse.optString("status").equals("true", ignoreCase = true)) {
                        val msg = if (jsonResponse.has("message")) {
                            jsonResponse.optString("message")
                        } else {
                            ""
                        }

                        // Copying the identifiers onto mCountry lets the next screen receive them
                        // inside a single parcelable.
                        mCountry.maskingId = maskingId
                        mCountry.userId = userId

                        val isMobile = if (jsonResponse.has("is_mobile")) {
                            jsonResponse.optString("is_mobile")
                        } else {
                            ""
                        }

                        val senderId = if (jsonResponse.has("source_string")) {
                            jsonResponse.optString("source_string")
                        } else {
                            ""
                        }
                        val prefix = if (jsonResponse.has("compare_string")) {
                            jsonResponse.optString("compare_string")
                        } else {
                            ""
                        }

                        val otpVerifyForgotPwd = OtpVerifyForgotPasswordFragment()
                        val bundle = Bundle()
                        // The key is the text form of Country::class, so the receiving fragment
                        // has to read it under the same string.
                        bundle.putParcelable(Country::class.toString(), mCountry)
                        bundle.putString("msg", msg)
                        bundle.putString("is_mobile", isMobile)
                        bundle.putString("sender_id", senderId)
                        bundle.putString("prefix", prefix)
                        otpVerifyForgotPwd.arguments = bundle

                        addToBackStack(mActivity, otpVerifyForgotPwd)

                    } else if (jsonResponse.optString("status").equals("multiple-account-exists", ignoreCase = true)) {
                        // Re-parses the whole body and reads the account list from "user_data".
                        val list = parseUserIdList(responseOtpOrPwd)
                        val msg = jsonResponse.optString("message")
                        showRadioButtonsDialog(list, "Select Account", msg)
                    } else {
                        // Any other status shows the server's own message.
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonResponse.optString("message"))
                    }
                } else {
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                }
            }
        }, this@OtpSendForgotPasswordFragment) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Parameters are built when the request is sent, so they reflect the current
                // spinner choice and the userId set just before.
                return PostParameters.sendOtpForgotPwdParams(userId, mCountry.mobileCode, mCountry.countryCode, mCountry.country, mCountry.timeZone)
            }
        }

        otpRequest.setShouldCache(false)
        // Allows 90 seconds, with zero retries and a backoff multiplier of 1, so the code request
        // goes out once.
        otpRequest.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)

        AppController.getInstance().addToRequestQueue(otpRequest, OTP_FORGOT_PWD_ID)
    }

    @Throws(JSONException::class)
    private fun parseUserIdList(responseOtpOrPwd: String?): ArrayList<User> {
        // Throws JSONException on a body that is not valid JSON; optString gives the array under
        // "user_data" as text for Gson to read into User objects.
        val jsonObject = JSONObject(responseOtpOrPwd)
        val type = object : TypeToken<ArrayList<User>>() {}.type
        val list: ArrayList<User> = Gson().fromJson(jsonObject.optString("user_data"), type)
        return list
    }

    private fun showRadioButtonsDialog(mUserIdList: ArrayList<User>, title: String, message: String) {
        val dialogView: View = mActivity!!.layoutInflater.inflate(R.layout.layout_dialog_multiple_login_id, null)
        val alertDialog = AlertDialog.Builder(mActivity).create()
        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.rg_reasons)
        val tvDialogName = dialogView.findViewById<TextView>(R.id.tv_title)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        tvDialogName.text = title
        tvMessage.text = message
        var radioButton: RadioButton
        for (i in mUserIdList.indices) {
            // One button per account: the text shows the masked id and the tag holds the real id.
            radioButton = layoutInflater.inflate(R.layout.item_radio_button_reasons, null) as RadioButton
            radioGroup.addView(radioButton)
            try {
                radioButton.text = mUserIdList.get(i).maskedUserId
                radioButton.tag = mUserIdList.get(i).userId
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        // Choosing a button acts at once, with no confirm step: it writes both identifiers,
        // resends the request and closes the dialog.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            radioButton = dialogView.findViewById(checkedId)
            fragmentViewHolder.etEmailId.setText(radioButton.text)
            fragmentViewHolder.etEmailId.tag = radioButton.tag.toString()
            userId = radioButton.tag.toString()
            maskingId = radioButton.text.toString()
            makeSendEmailOtpRequest()
            alertDialog.cancel()
        }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    private fun validateFields(): Boolean {
        // Only emptiness is checked; the text's format is left to the server.
        if (TextUtils.isEmpty(fragmentViewHolder.etEmailId.text)) {
            Toast.makeText(mActivity, "Please enter EmailId", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
        // The position indexes mCoountryList directly, which holds because setCountryAdapter
        // builds the adapter on that same list.
        mCountry = mCoountryList.get(position)
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    /**
     * Only hides the loading dialog; the send request uses its own inline listener.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
    }

    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        // Network and HTTP failures of the send request end here.
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    override fun createFragmentViewHolder(view: View?): BaseFragmentViewHolder {
        return OtpSendForgotPasswordFragmentViewHolder(view!!)
    }

    private fun setCountryAdapter(countryList: ArrayList<Country>?) {
        if (countryList != null) {
            countryFlagArrayAdapter = CountryFlagArrayAdapter(context!!, R.layout.item_country_dropdown_view, countryList)
            fragmentViewHolder.spnCountry.adapter = countryFlagArrayAdapter

            // Preselects the country whose code matches the device's. For example, a device code
            // "IN" selects the first entry whose code equals "in" ignoring case, and the return
            // stops at that first match.
            val countryCode = CommonUtils.getCountryCode(mActivity)
            if (!TextUtils.isEmpty(countryCode)) {

                for (i in 0 until countryList.size) {
                    val country = countryList.get(i)
                    if (country.getCountryCode().equals(countryCode, ignoreCase = true)) {
                        // Selecting the entry makes the spinner call onItemSelected, which updates
                        // mCountry.
                        fragmentViewHolder.spnCountry.setSelection(i)
                        return
                    }
                }
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_email_id_get_forgot_password
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    override fun getFragmentViewHolder(): OtpSendForgotPasswordFragmentViewHolder {
        return super.getFragmentViewHolder() as OtpSendForgotPasswordFragmentViewHolder
    }

    /**
     * State is neither saved nor restored; the field is refilled from userId and maskingId on
     * resume.
     */
    override fun onRestoreInstanceState(p0: BaseFragmentViewHolder?, p1: Bundle?) {

    }

    override fun onSaveInstanceState(p0: BaseFragmentViewHolder?, p1: Bundle?) {

    }

    override fun onClick(view: View?) {
        if (view!!.getId() == R.id.tv_otp_verify_btn) {
            if (validateFields()) {
                //Send OTP Verification
                CommonUtils.hideKeypad(mActivity!!, mActivity!!.currentFocus)
                // Logs an analytics event before the request is sent.
                CommonUtils.pushCustomEvent(mActivity, "login_forgot_password_otp", "Login Forgot Password Otp")
                val typedId = fragmentViewHolder.etEmailId.text.toString()
                if (typedId != maskingId) {
                    userId = typedId
                    maskingId = ""
                }
                makeSendEmailOtpRequest()
            }
        }
    }

}
