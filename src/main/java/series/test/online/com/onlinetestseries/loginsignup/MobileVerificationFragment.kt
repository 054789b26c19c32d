/*
 * Runs phone-number verification in two modes, a sign-up mode and a non-sign-up mode, and offers
 * either an SMS one-time code or a missed-call check. onCreate reads the fragment arguments to
 * pick the mode and to seed the country, mobile number and credentials, and initView then sets
 * which cards are visible. Button taps go through onClick to Volley POST requests. The signup and
 * missed-call-number requests have their own listeners that reveal the next step, while both
 * verify requests share the fragment's onResponse, which stores the user id and moves on to
 * BasicInfoFragment or the dashboard. When the server says is_mobile is Yes, a bottom dialog waits
 * for the SMS, counts down 45 seconds and fills in the code through handleOtpResponse.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.adapter.CountryFlagArrayAdapter
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService
import series.test.online.com.onlinetestseries.smshandler.SmsListener
import series.test.online.com.onlinetestseries.smshandler.SmsReceiver
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.FontUtils
import series.test.online.com.onlinetestseries.utils.OTTextView
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class MobileVerificationFragment : BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>,
        AdapterView.OnItemSelectedListener, Response.ErrorListener, SmsListener {
    /**
     * Set in onAttach, which runs before onCreate, so every Toast, preference write and request
     * below can use it.
     */
    lateinit var mActivity: Activity
    /**
     * The country whose mobileCode goes into every request. It comes from the arguments in sign-up
     * mode and is an empty Country otherwise, and onItemSelected replaces it whenever the spinner
     * changes.
     */
    lateinit var mCountry: Country
    /**
     * True only when the arguments carry from=signup. It makes the number read-only, sends
     * is_resend=false on the first request, and adds the auth-token and analytics steps on
     * success.
     */
    var isFromSignUp = false
    /**
     * Created in onCreate and passed to CommonUtils.startSMSListener. It is unregistered from
     * LocalBroadcastManager when a code arrives and again in onDestroy.
     */
    lateinit var smsReceiver: SmsReceiver
    /**
     * Sign-up credentials taken from the arguments. mMob is overwritten from the mobile field
     * before each signup or missed-call-number request, so the later verify calls send that same
     * number.
     */
    var mEmail = ""
    var mMob = ""
    var mPwd = ""
    /**
     * Session id returned by the missed-call-number request and sent back unchanged with the
     * missed-call verify.
     */
    var sid = ""
    lateinit var countryFlagArrayAdapter: CountryFlagArrayAdapter
    /**
     * Tags attached to each request when it is added to the AppController queue, one per endpoint.
     */
    protected val ID_SIGN_UP = "signup"
    protected val ID_OTP_VERIFY = "otp_verify"
    protected val ID_GET_MISSED_CALL_NUM = "missed_call_number"
    protected val ID_MISSED_CALL_VERIFY = "missed_call_verify"
    /**
     * Filled only in non-sign-up mode. Its order matches the spinner positions, so onItemSelected
     * can index it directly.
     */
    var countryList: ArrayList<Country> = ArrayList<Country>()
    /**
     * Raw JSON from the arguments, present only in non-sign-up mode. It is parsed twice: once for
     * the country list and once in initView for a user_info mobile_number prefill.
     */
    private lateinit var responseOtpOrPwd: String
    /**
     * Server message shown in tvMobHeading by initView, and only when it is non-empty.
     */
    private var heading = ""
    /**
     * Inflated dialog content. The timer, the SMS parser and the resend button all look up views
     * inside it, and they do nothing while it is null.
     */
    private var rldialogMobile: RelativeLayout? = null
    private var builder: Dialog? = null
    /**
     * Prevents a second show() and a second countdown start. Every dismiss path clears it,
     * including the dismiss listener.
     */
    private var isBuilderShowing = false
    /**
     * Set true only after a missed-call number arrives, and cleared by the OTP buttons.
     * handleVerifyResponse uses it to choose which completion event to record.
     */
    private var isMissedCall = false
    /**
     * The value "Yes" (case-insensitive) opens the SMS wait dialog. All three of these values are
     * cleared after a successful verification.
     */
    private var isMobile = ""
    private var senderId = ""
    /**
     * Text that marks where the code starts inside the incoming SMS; handleOtpResponse searches
     * for it.
     */
    private var prefix = ""
    /**
     * Created lazily once in startCountDown and then reused. Each restart calls start() on the
     * same instance.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * 45000 ms with 1000 ms ticks: the dialog counts down from about 00:45 s before it offers a
     * resend.
     */
    private val resendTimeout = 45000L

    override fun createFragmentViewHolder(rootView: View?): BaseFragmentViewHolder {
        return MobileVerificationFragmentViewHolder(rootView!!)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_mobile_verification
    }

    /**
     * Casts the base holder so the fragment-specific view fields below can be reached.
     */
    override fun getFragmentViewHolder(): MobileVerificationFragmentViewHolder {
        return super.getFragmentViewHolder() as MobileVerificationFragmentViewHolder
    }

    /**
     * Only non-sign-up mode fills countryList, so the spinner gets an adapter only in that mode.
     * initView runs after the holder exists so that its visibility changes land on real views.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        if (countryList.size > 0) {
            setCountryAdapter(countryList)
        }
        initView()
    }

    /**
     * Nothing is saved here. On recreation the fields are rebuilt from the fragment arguments in
     * onCreate.
     */
    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Keeps the host activity for later calls; a null activity fails here at the !! assertion.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity!!

    }

    /**
     * Builds the flag adapter and then preselects the first country whose countryCode matches
     * CommonUtils.getCountryCode, ignoring case. The inner return leaves the whole method at the
     * first match. With no match, or an empty device code, the spinner keeps its default position.
     */
    private fun setCountryAdapter(countryList: ArrayList<Country>?) {
        if (countryList != null) {
            countryFlagArrayAdapter = CountryFlagArrayAdapter(context!!, R.layout.item_country_dropdown_view, countryList)
            getFragmentViewHolder().spnCountry.adapter = countryFlagArrayAdapter
            val countryCode = CommonUtils.getCountryCode(mActivity)
            if (!TextUtils.isEmpty(countryCode)) {
                run {
                    var i = 0
                    val size = countryList.size
                    while (i < size) {
                        val country: Country = countryList[i]
                        if (country.countryCode.equals(countryCode, true)) {
                            getFragmentViewHolder().spnCountry.setSelection(i)
                            return
                        }
                        i++
                    }
                }
            }
        }

    }

    /**
     * The country array arrives as a JSON string under country_wise_mobile_code. The TypeToken
     * keeps the generic element type so that Gson builds Country objects rather than maps. Invalid
     * outer JSON makes JSONObject throw.
     */
    private fun parseCountryList(data: String): ArrayList<Country> {
        val mainObject = JSONObject(data)
        val countryDataString = mainObject.optString("country_wise_mobile_code")
        val countryType = object : TypeToken<ArrayList<Country>>() {}.type
        val list: ArrayList<Country> = Gson().fromJson(countryDataString, countryType)
        return list
    }

    /**
     * Routes every clickable view registered in the view holder. Each branch hides the keyboard
     * before starting a request.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {

            // Needs a non-empty mobile number and a country with a mobileCode. Sign-up mode sends
            // is_resend=false and the other mode sends true, so the server can tell a first send
            // from a repeat.
            R.id.cv_request_otp -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                isMissedCall = false
                if (validateFields()) {
                    CommonUtils.hideKeypad(mActivity, getFragmentViewHolder().etMob)
                    if (TextUtils.isEmpty(mCountry.mobileCode)) {
                        val toast = Toast.makeText(mActivity, "Please select country", Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        return
                    }
                    if (isFromSignUp) {
                        makeSignupAPIRequest(false)
                    } else {
                        makeSignupAPIRequest(true)
                    }

                }
            }
            // makeOtpVerifyRequest checks the OTP field itself and stops before any request if it
            // is empty.
            R.id.cv_otp_verify_btn -> {
                isMissedCall = false
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                makeOtpVerifyRequest()
            }
            // Asks the server for a number to ring. isMissedCall becomes true only once that
            // response arrives.
            R.id.cv_give_missed_call -> {
                isMissedCall = false
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                if (validateFields()) {
                    getMissedCallNumberRequest()
                }
            }

            // isMissedCall is left as set here, so a number fetched earlier makes the completion
            // event the missed-call one.
            R.id.cv_missed_call_verify_btn -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                makeMissedCallVerify()
            }
            // Resend always sends is_resend=true and clears any partly typed code first.
            R.id.tv_forgot_pwd_or_resend -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                isMissedCall = false
                if (validateFields()) {
                    getFragmentViewHolder().etOtp.setText("")
                    makeSignupAPIRequest(true)
                }
            }
            // Both the number text and the call icon open the dialer with the shown number.
            R.id.tv_phone_number, R.id.iv_call -> ringNumber()

        }
    }

    /**
     * Checks only that the mobile field is non-empty; it does not check length or format.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etMob.text)) {
            Toast.makeText(mActivity, "Please enter mobile number", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Posts the stored mMob and sid to the missed-call verify endpoint, and the shared onResponse
     * then runs handleVerifyResponse. The country is captured when the request is built, while
     * mMob and sid are read whenever Volley asks for the params.
     */
    private fun makeMissedCallVerify() {
        val requestUrl = WebServiceConstants.MISSED_CALL_VERIFY_API
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val country = mCountry
        val request = object : StringRequest(Request.Method.POST, requestUrl, this@MobileVerificationFragment, this@MobileVerificationFragment) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["mobile"] = mMob
                params["mobile_code"] = country.mobileCode ?: ""
                params["SID"] = sid
                return params
            }
        }
        request.setShouldCache(false)
        // A 90000 ms timeout with 0 retries means a slow server produces one error after 90 s
        // instead of a repeated POST.
        request.setRetryPolicy(DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request, ID_MISSED_CALL_VERIFY)

    }

    /**
     * Stores the typed number in mMob and posts it with the country code. Its own listener sets
     * isMissedCall and records the sign-up event before handing the body to
     * handleGetMissedCallNumberResponse.
     */
    private fun getMissedCallNumberRequest() {
        val requestUrl = WebServiceConstants.GET_MISSED_CALL_PHONE_NUMBER_API
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        mMob = getFragmentViewHolder().etMob.text.toString().trim()
        val country = mCountry
        val request = object : StringRequest(Request.Method.POST, requestUrl, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (isFromSignUp) {
                    CommonUtils.pushCustomEvent(mActivity, "signup_miscall", "Signup With Miscall")
                }
                isMissedCall = true
                handleGetMissedCallNumberResponse(response)
            }
        }, this@MobileVerificationFragment) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["mobile"] = mMob
                params["mobile_code"] = country.mobileCode ?: ""
                return params
            }
        }
        request.setShouldCache(false)
        request.setRetryPolicy(DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request, ID_GET_MISSED_CALL_NUM)

    }

    /**
     * A status of "true" (any case) shows oneRingNumber, keeps the SID and switches the layout to
     * the missed-call verify card while hiding the OTP parts. Any other status shows the server
     * message, and a body that fails ValidationUtils shows the generic error.
     */
    private fun handleGetMissedCallNumberResponse(response: String?) {
        if (ValidationUtils.validateObject(response)) {
            val jsonObject = JSONObject(response)
            if (jsonObject.optString("status").equals("true", true)) {
                if (jsonObject.has("message")) {
                    Toast.makeText(mActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                    getFragmentViewHolder().tvMobHeading.text = jsonObject.optString("message")
                }
                getFragmentViewHolder().tvPhoneNumber.text = jsonObject.optString("oneRingNumber")
                sid = jsonObject.optString("SID")
                getFragmentViewHolder().llPhoneNumber.visibility = View.VISIBLE
                getFragmentViewHolder().cvMissedCallVerify.visibility = View.VISIBLE
                getFragmentViewHolder().cvRequestToMissedCall.visibility = View.GONE
                getFragmentViewHolder().cvOtpVerify.visibility = View.GONE
                getFragmentViewHolder().cvRequestOtp.visibility = View.VISIBLE
                getFragmentViewHolder().rlOtp.visibility = View.GONE
                getFragmentViewHolder().tvResendOtp.visibility = View.GONE

            } else {
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObject.optString("message"))

            }

        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))

        }

    }

    /**
     * Sends the trimmed OTP from the field together with mMob and the country code. mMob must
     * already hold the number from the signup request or from the sign-up arguments.
     */
    private fun makeOtpVerifyRequest() {
        val requestUrl = WebServiceConstants.NEW_OTP_VERIFY_API
        if (TextUtils.isEmpty(getFragmentViewHolder().etOtp.text)) {
            Toast.makeText(mActivity, "Please enter OTP", Toast.LENGTH_SHORT).show()
            getFragmentViewHolder().etOtp.error = "Please enter OTP"
            return
        }
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val country = mCountry
        val request = object : StringRequest(Request.Method.POST, requestUrl, this@MobileVerificationFragment, this@MobileVerificationFragment) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["mobile"] = mMob
                params["mobile_code"] = country.mobileCode ?: ""
                params["otp"] = getFragmentViewHolder().etOtp.text.toString().trim()
                return params
            }
        }
        request.setShouldCache(false)
        request.setRetryPolicy(DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request, ID_OTP_VERIFY)

    }

    /**
     * Posts email, password, mobile, country code and is_resend as "true" or "false". Outside
     * sign-up, email and password keep their empty defaults. The listener hides the loader and
     * passes the flag on to handleOtpRequest so it can choose the analytics event.
     */
    private fun makeSignupAPIRequest(isOtpResend: Boolean) {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        mMob = getFragmentViewHolder().etMob.text.toString().trim()
        val requestUrl = WebServiceConstants.GET_NEW_SIGNUP_API
        val country = mCountry
        val request = object : StringRequest(Request.Method.POST, requestUrl, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                handleOtpRequest(response, isOtpResend)
            }
        }, this@MobileVerificationFragment) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["email"] = mEmail
                params["mobile"] = mMob
                params["password"] = mPwd
                params["mobile_code"] = country.mobileCode ?: ""
                params["is_resend"] = isOtpResend.toString()
                return params
            }
        }
        request.setShouldCache(false)
        request.setRetryPolicy(DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request, ID_SIGN_UP)

    }

    /**
     * On status true, records the send or resend event, shows the server message, restarts the SMS
     * listener when is_mobile is present, and stores the sender and prefix before switching to the
     * OTP entry layout. With is_mobile Yes, the dialog is built when none exists or the old one is
     * hidden. When the dialog is already showing, only the countdown restarts.
     */
    private fun handleOtpRequest(response: String?, isOtpResend: Boolean) {
        if (ValidationUtils.validateObject(response)) {
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status").equals("true", true)) {
                if (isOtpResend) {
                    CommonUtils.pushCustomEvent(mActivity, "signup_resend_otp", "signup_resend_otp")
                } else {
                    CommonUtils.pushCustomEvent(mActivity, "signup_continue_otp", "Signup Continue With Otp")
                }
                if (jsonObject.has("message")) {
                    getFragmentViewHolder().tvMobHeading.text = jsonObject.optString("message")
                }
                if (jsonObject.has("is_mobile")) {
                    val listener: SmsListener = this
                    CommonUtils.startSMSListener(mActivity, listener, smsReceiver)
                    isMobile = jsonObject.optString("is_mobile")
                }
                if (jsonObject.has("source_string")) {
                    senderId = jsonObject.optString("source_string")
                }
                if (jsonObject.has("compare_string")) {
                    prefix = jsonObject.optString("compare_string")
                }
                getFragmentViewHolder().llPhoneNumber.visibility = View.GONE
                getFragmentViewHolder().cvMissedCallVerify.visibility = View.GONE
                getFragmentViewHolder().cvRequestToMissedCall.visibility = View.VISIBLE
                getFragmentViewHolder().cvOtpVerify.visibility = View.VISIBLE
                getFragmentViewHolder().cvRequestOtp.visibility = View.GONE
                getFragmentViewHolder().rlOtp.visibility = View.VISIBLE
                getFragmentViewHolder().tvResendOtp.visibility = View.VISIBLE
                if (isMobile.equals("Yes", true)) {
                    if (builder != null) {
                        if (!builder!!.isShowing) {
                            showMobileVerificationDialog()
                            return
                        }
                    }
                    if (builder == null) {
                        showMobileVerificationDialog()
                    } else {
                        startCountDown()
                    }
                }
            } else {
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObject.getString("message"))

            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))

        }
    }

    /**
     * Shared by the OTP verify and missed-call verify requests, which both pass the fragment as
     * their listener.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
        handleVerifyResponse(response)
    }

    /**
     * Error path for all four requests; it hides the loader so the screen does not stay blocked.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }


    /**
     * On status true, sign-up mode records the completion event, saves authToken and starts
     * RefreshDeviceTokenService, and every mode saves user_id as username. If
     * other_details_required is true, the whole response goes to BasicInfoFragment as "info".
     * Otherwise the user is marked activated and sent to the dashboard.
     */
    private fun handleVerifyResponse(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.getString("status").equals("true", true)) {
            if (isFromSignUp) {
                if (isMissedCall) {
                    CommonUtils.pushCustomEventWithId(mActivity, "signup_complete_misedcall", "Signup Complete with Mised Call", jsonObject.optString("user_id"))
                } else {
                    CommonUtils.pushCustomEventWithId(mActivity, "signup_complete_otp", "Signup Complete With Otp", jsonObject.optString("user_id"))
                }
                OnlineTestPreferences.putString(mActivity, "authToken", jsonObject.optString("authToken"))
                val intent = Intent(mActivity, RefreshDeviceTokenService::class.java)
                mActivity.startService(intent)
            }
            OnlineTestPreferences.putString(mActivity, "username", jsonObject.optString("user_id"))
            if (jsonObject.has("other_details_required") && jsonObject.optBoolean("other_details_required")) {
                isMobile = ""
                senderId = ""
                prefix = ""
                val fragment = BasicInfoFragment()
                val bundle = Bundle()
                bundle.putString("info", response)
                fragment.arguments = bundle
                replace(fragmentManager, R.id.fragment_container, fragment)
            } else {
                isMobile = ""
                senderId = ""
                prefix = ""
                OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true)
                CommonUtils.moveToDashboard(mActivity as FragmentActivity, true)
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObject.getString("message"))

        }
    }

    /**
     * The position indexes countryList directly, relying on the adapter having been built from
     * that same list.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        mCountry = countryList[p2]
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    /**
     * Colours the status bar on Lollipop and newer, then starts the SMS listener before any code
     * is requested. It reads the arguments for the chosen mode. On a fresh instance builder is
     * still null, so an is_mobile of Yes from the sign-up arguments opens the wait dialog straight
     * away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.dark_theme))
        }
        smsReceiver = SmsReceiver()
        CommonUtils.startSMSListener(mActivity, this, smsReceiver)
        if (arguments != null) {
            if (arguments!!.containsKey("from") && arguments!!.getString("from").equals("signup", true)) {
                isFromSignUp = true
                mCountry = arguments!!.getParcelable("country")
                mEmail = arguments!!.getString("email")
                mMob = arguments!!.getString("mob")
                mPwd = arguments!!.getString("pwd")
                heading = arguments!!.getString("msg")
                isMobile = arguments!!.getString("is_mobile")
                senderId = arguments!!.getString("sender_id")
                prefix = arguments!!.getString("prefix")
            } else {
                isFromSignUp = false
                responseOtpOrPwd = arguments!!.getString("response_otp_or_pwd")
                heading = arguments!!.getString("msg")
                // mCountry starts empty here, so the request buttons show "Please select country"
                // until the spinner sets a country with a mobileCode.
                countryList = parseCountryList(responseOtpOrPwd)
                mCountry = Country()
            }
        }
        if (isMobile.equals("Yes", true)) {
            if (builder != null) {
                if (!builder!!.isShowing) {
                    showMobileVerificationDialog()
                    return
                }
            }
            if (builder == null) {
                showMobileVerificationDialog()
            } else {
                startCountDown()
            }
        }

    }

    /**
     * Sign-up mode shows the flag and a fixed number with the OTP entry already open. The other
     * mode shows the country spinner, an editable number and only the request buttons.
     */
    private fun initView() {
        setTitle("Mobile Verification")
        if (isFromSignUp) {
            getFragmentViewHolder().ivFag.visibility = View.VISIBLE
            getFragmentViewHolder().spnCountry.visibility = View.GONE
            getFragmentViewHolder().etMob.isEnabled = false
            if (!TextUtils.isEmpty(mCountry.imgPath)) {
                Picasso.get().load(mCountry.imgPath).into(getFragmentViewHolder().ivFag)
            }
            // For example, a mobileCode of "91" is shown as "+91".
            getFragmentViewHolder().tvMobileCode.text = "+" + mCountry.mobileCode
            getFragmentViewHolder().etMob.setText(mMob)
            getFragmentViewHolder().cvRequestOtp.visibility = View.GONE
            getFragmentViewHolder().cvOtpVerify.visibility = View.VISIBLE
            getFragmentViewHolder().cvRequestToMissedCall.visibility = View.VISIBLE
            getFragmentViewHolder().cvMissedCallVerify.visibility = View.GONE
            getFragmentViewHolder().etMob.hint = " "
        } else {
            getFragmentViewHolder().ivFag.visibility = View.GONE
            getFragmentViewHolder().spnCountry.visibility = View.VISIBLE
            getFragmentViewHolder().etMob.isEnabled = true
            getFragmentViewHolder().cvRequestOtp.visibility = View.VISIBLE
            getFragmentViewHolder().cvOtpVerify.visibility = View.GONE
            getFragmentViewHolder().cvRequestToMissedCall.visibility = View.VISIBLE
            getFragmentViewHolder().cvMissedCallVerify.visibility = View.GONE
            getFragmentViewHolder().rlOtp.visibility = View.GONE
            getFragmentViewHolder().tvResendOtp.visibility = View.GONE
            getFragmentViewHolder().etMob.hint = "Enter Mobile Number"
            // optString turns a JSON null into the text "null", so that text is skipped along with
            // empty values before the number is prefilled.
            val jsonObject = JSONObject(responseOtpOrPwd).optJSONObject("user_info")
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("mobile_number")) && !jsonObject.optString("mobile_number").equals("null", true)) {
                getFragmentViewHolder().etMob.setText(jsonObject.optString("mobile_number"))
            }
        }
        getFragmentViewHolder().etOtp.hint = "OTP"
        // An input type of 1 is InputType.TYPE_CLASS_TEXT, so the shared field shows the code as
        // plain text instead of masking it the way a password would be.
        getFragmentViewHolder().etOtp.inputType = 1
        getFragmentViewHolder().ivEyeShow.visibility = View.GONE
        getFragmentViewHolder().tvResendOtp.text = "Resend OTP"
        getFragmentViewHolder().tvChange.visibility = View.GONE
        getFragmentViewHolder().llPhoneNumber.visibility = View.GONE
        if (!TextUtils.isEmpty(heading)) {
            getFragmentViewHolder().tvMobHeading.text = heading
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. The
     * catch covers a device with no dialer.
     */
    private fun ringNumber() {
        val number = getFragmentViewHolder().tvPhoneNumber.text.toString()
        if (ValidationUtils.validateObject(number)) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(mActivity, "There is no calling supported activity available.", Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

    /**
     * Unregisters the receiver first so a later SMS does not run the parser again, then fills in
     * the dialog only for a non-null code.
     */
    override fun onOTPReceived(otp: String?) {
        if (smsReceiver != null) {
            val instance = LocalBroadcastManager.getInstance(mActivity)
            instance.unregisterReceiver(smsReceiver)
            if (otp != null) {
                handleOtpResponse(otp)
            }

        }
    }

    override fun onOTPTimeOut() {
        Toast.makeText(mActivity, "OTP Time out", Toast.LENGTH_SHORT).show()

    }

    override fun onOTPReceivedError(error: String?) {
        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show()
    }


    /**
     * Unregisters the receiver, closes any open dialog and stops the SMS listener so that none of
     * them outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (smsReceiver != null) {
            if (mActivity != null) {
                val instance = LocalBroadcastManager.getInstance(mActivity)
                instance.unregisterReceiver(smsReceiver)
            }
        }
        if (builder != null) {
            builder!!.dismiss()
            isBuilderShowing = false
        }
        CommonUtils.stopSMSListner(this, smsReceiver)
    }

    /**
     * Builds the bottom wait dialog around rldialogMobile, which the timer and SMS parser use
     * later. The second setContentView replaces the first, so the inflated view is what appears on
     * screen. The dialog cannot be cancelled by back or an outside tap, so it closes only through
     * the close icon, the manual-entry button, the SMS handler or onDestroy.
     */
    fun showMobileVerificationDialog() {
        if (mActivity != null) {
            if (!mActivity.isFinishing) {
                rldialogMobile = LayoutInflater.from(mActivity).inflate(R.layout.layout_mobile_verification_dialog, null, false) as RelativeLayout
                val tvContent = rldialogMobile!!.findViewById<OTTextView>(R.id.content)
                val tvButtonAction = rldialogMobile!!.findViewById<OTTextView>(R.id.action_enter_manaully)
                val tvTimer = rldialogMobile!!.findViewById<OTTextView>(R.id.timer)
                val tvOops = rldialogMobile!!.findViewById<OTTextView>(R.id.tv_oops)
                val ivLoad = rldialogMobile!!.findViewById<ImageView>(R.id.iv_load)
                val ivClose = rldialogMobile!!.findViewById<ImageView>(R.id.iv_close)
                tvButtonAction.text = getString(R.string.enter_manually)
                startAnimation(ivLoad)
                FontUtils.applyFont(tvButtonAction, 1003)
                FontUtils.applyFont(tvOops, 1003)
                FontUtils.applyFont(tvTimer, 1002)
                FontUtils.applyFont(tvContent, 1001)
                builder = Dialog(mActivity, R.style.DialogSlideAnim)
                builder!!.setCancelable(false)
                builder!!.setCanceledOnTouchOutside(false)
                builder!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                builder!!.setContentView(R.layout.layout_mobile_verification_dialog)
                val lp = builder!!.window!!.getAttributes()
                // A ColorDrawable with colour 0 is fully transparent, so only the layout's own
                // background shows.
                builder!!.window!!.setBackgroundDrawable(ColorDrawable(0))
                lp.gravity = Gravity.BOTTOM
                // The mask clears only the FLAG_BLUR_BEHIND bit and leaves every other window flag
                // as it was.
                lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
                builder!!.window!!.setAttributes(lp)
                builder!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                tvOops.visibility = View.GONE
                rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.VISIBLE
                rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.VISIBLE
                builder!!.setContentView(rldialogMobile)
                // Showing and starting the countdown happen only when the dialog is not already
                // flagged as showing, which keeps one timer run per display.
                if (!isBuilderShowing) {
                    builder!!.show()
                    startCountDown()
                    isBuilderShowing = true
                }
                ivClose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        builder!!.dismiss()
                        isBuilderShowing = false
                        requestFocus(getFragmentViewHolder().etOtp)
                    }
                })

                // The button text chooses what happens. After the countdown ends it reads
                // resend_code, and a tap restores the waiting view and resends with
                // is_resend=true. On success, handleOtpRequest finds the dialog still showing and
                // restarts the countdown. Any other text closes the dialog and focuses the OTP
                // field for typing.
                tvButtonAction.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (tvButtonAction.text.toString().equals(getString(R.string.resend_code), true)) {
                            startAnimation(ivLoad)
                            tvButtonAction.text = getString(R.string.enter_manually)
                            tvContent.text = (getString(R.string.wating_automatic_sms) + " "
                                    + getFragmentViewHolder().etMob.text)
                            rldialogMobile!!.findViewById<TextView>(R.id.tv_oops).visibility = View.GONE
                            rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.VISIBLE
                            rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.VISIBLE
                            showLoadingDialog(builder!!.context, getString(R.string.please_wait))
                            if (validateFields()) {
                                if (TextUtils.isEmpty(mCountry.mobileCode)) {
                                    val toast = Toast.makeText(mActivity, "Please select country", Toast.LENGTH_LONG)
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                    return
                                }
                                makeSignupAPIRequest(true)

                            }
                        } else {
                            builder!!.dismiss()
                            isBuilderShowing = false
                            requestFocus(getFragmentViewHolder().etOtp)
                        }
                    }
                })
                // Cancelling here means a dialog shown again later starts its countdown from the
                // full 45 seconds.
                builder!!.setOnDismissListener { dialogInterface ->
                    isBuilderShowing = false
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                    }
                }

            }
        }
    }

    /**
     * Spins the view one full turn around its centre every 2000 ms, repeating until the view is
     * cleared.
     */
    private fun startAnimation(imageView: ImageView) {
        val rotateAnimation = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 2000
        rotateAnimation.repeatCount = RotateAnimation.INFINITE
        imageView.startAnimation(rotateAnimation)
    }


    /**
     * The timer instance is made once and restarted with start(). Each tick writes the whole
     * seconds left, zero-padded below ten: 9000 ms left gives "00:09 s" and 23000 ms gives "00:23
     * s".
     */
    private fun startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(resendTimeout, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (rldialogMobile != null) {
                        val secondsUntilFinished = (millisUntilFinished / 1000).toInt()
                        val secondsUntilStr = if (secondsUntilFinished < 10) "00:0" + secondsUntilFinished + " s" else "00:" + secondsUntilFinished + " s"
                        (rldialogMobile!!.findViewById<TextView>(R.id.timer)).text = secondsUntilStr
                    }
                }

                // When time runs out, the dialog switches to its failure state: the timer shows
                // 00:00, the button changes to resend_code, and the oops text appears while the
                // code boxes and the timer row are hidden.
                override fun onFinish() {

                    if (rldialogMobile != null) {
                        (rldialogMobile!!.findViewById<TextView>(R.id.timer)).text = "00:00 s"
                        (rldialogMobile!!.findViewById<TextView>(R.id.action_enter_manaully)).text = getString(R.string.resend_code)
                        (rldialogMobile!!.findViewById<TextView>(R.id.content)).text = getString(R.string.we_could_not_detect_otp)
                        (rldialogMobile!!.findViewById<TextView>(R.id.tv_oops)).visibility = View.VISIBLE
                        (rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp)).visibility = View.GONE
                        (rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer)).visibility = View.GONE
                        if (countDownTimer != null) {
                            countDownTimer!!.cancel()
                        }
                    }
                }
            }
        }
        // start() always runs from the full resendTimeout, so a resend resets the display even
        // while an earlier run is still counting.
        countDownTimer!!.start()
    }


    // Reads the six digits that follow the expected prefix in the SMS and fills them into the dialog.
    private fun handleOtpResponse(messageText: String?) {
        // The prefix is found without regard to case. The one character right after it is skipped,
        // and the next six are kept with non-digits removed. For prefix "OTP" and the message
        // "OTP:123456", the match is at 0 and moves to 3, so substring(4, 10) gives "123456". If
        // the prefix is missing, the window is the first six characters. A message too short for
        // the window throws an exception, which the catch absorbs.
        try {
            if (messageText != null && prefix != null) {
                prefix = prefix!!.trim()
                var prefixPosition = messageText.lowercase().indexOf(prefix!!.lowercase(), 0, false)
                if (prefixPosition >= 0) {
                    prefixPosition += prefix!!.length
                }
                val substring = messageText.substring(prefixPosition + 1, prefixPosition + 7).replace("[^0-9]".toRegex(), "")

                // Fewer than six digits left after stripping means nothing is filled in, and the
                // dialog stays open until the timer ends.
                if (rldialogMobile != null && substring.length >= 6) {
                    val tvOtp1 = rldialogMobile!!.findViewById<TextView>(R.id.otp1) as TextView
                    val tvOtp2 = rldialogMobile!!.findViewById<TextView>(R.id.otp2) as TextView
                    val tvOtp3 = rldialogMobile!!.findViewById<TextView>(R.id.otp3) as TextView
                    val tvOtp4 = rldialogMobile!!.findViewById<TextView>(R.id.otp4) as TextView
                    val tvOtp5 = rldialogMobile!!.findViewById<TextView>(R.id.otp5) as TextView
                    val tvOtp6 = rldialogMobile!!.findViewById<TextView>(R.id.otp6) as TextView

                    tvOtp1.text = substring[0].toString()
                    tvOtp2.text = substring[1].toString()
                    tvOtp3.text = substring[2].toString()
                    tvOtp4.text = substring[3].toString()
                    tvOtp5.text = substring[4].toString()
                    tvOtp6.text = substring[5].toString()
                    // After 600 ms the code is copied into the OTP field only if the dialog is
                    // still open, and the dialog is then dismissed. The user still has to tap
                    // verify.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (builder!!.isShowing) {
                                getFragmentViewHolder().etOtp.setText(substring)
                                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                            }
                            builder!!.dismiss()
                        }
                    }, 600)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }


    /**
     * Binds the layout's views once in its constructor and routes every clickable one to the
     * fragment's onClick, and the spinner to onItemSelected. The visibility changes in the
     * fragment assume these fields are already set.
     */
    inner class MobileVerificationFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {

        lateinit var ivFag: ImageView
        lateinit var iv_call: ImageView
        lateinit var spnCountry: Spinner
        lateinit var tvMobileCode: TextView
        lateinit var etMob: EditText
        lateinit var tvChange: TextView
        lateinit var etOtp: EditText
        lateinit var ivEyeShow: ImageView
        lateinit var tvResendOtp: TextView

        lateinit var llPhoneNumber: LinearLayout
        lateinit var tvPhoneNumber: TextView

        lateinit var rlOtp: RelativeLayout
        lateinit var tvMobHeading: TextView

        lateinit var cvRequestOtp: CardView
        lateinit var cvOtpVerify: CardView
        lateinit var cvRequestToMissedCall: CardView
        lateinit var cvMissedCallVerify: CardView

        init {
            ivFag = view.findViewById(R.id.iv_flag)
            iv_call = view.findViewById(R.id.iv_call)
            spnCountry = view.findViewById(R.id.spn_country_login)
            tvMobileCode = view.findViewById(R.id.tv_country_code)
            etMob = view.findViewById(R.id.et_mob)
            tvChange = view.findViewById(R.id.tv_change)
            etOtp = view.findViewById(R.id.et_password_or_otp)
            ivEyeShow = view.findViewById(R.id.iv_hide_show)
            tvResendOtp = view.findViewById(R.id.tv_forgot_pwd_or_resend)
            llPhoneNumber = view.findViewById(R.id.ll_phone_number)
            tvPhoneNumber = view.findViewById(R.id.tv_phone_number)
            rlOtp = view.findViewById(R.id.rl_otp)
            tvMobHeading = view.findViewById(R.id.tv_mob_num_heading)
            cvRequestOtp = view.findViewById(R.id.cv_request_otp)
            cvOtpVerify = view.findViewById(R.id.cv_otp_verify_btn)
            cvRequestToMissedCall = view.findViewById(R.id.cv_give_missed_call)
            cvMissedCallVerify = view.findViewById(R.id.cv_missed_call_verify_btn)
            cvRequestOtp.setOnClickListener(this@MobileVerificationFragment)
            tvResendOtp.setOnClickListener(this@MobileVerificationFragment)
            cvOtpVerify.setOnClickListener(this@MobileVerificationFragment)
            cvRequestToMissedCall.setOnClickListener(this@MobileVerificationFragment)
            cvMissedCallVerify.setOnClickListener(this@MobileVerificationFragment)
            tvPhoneNumber.setOnClickListener(this@MobileVerificationFragment)
            iv_call.setOnClickListener(this@MobileVerificationFragment)
            spnCountry.onItemSelectedListener = this@MobileVerificationFragment
        }

    }

}
