/*
 * Runs the OTP login screen. It reads the login model, the chosen country and the country list
 * from the arguments, shows the user id with an OTP field, and posts the typed OTP to the login
 * endpoint. If the screen is opened from the password screen, or the user taps Resend, it first
 * asks the server to send an OTP. That reply can turn on SMS auto-read by setting isMobile,
 * senderId and prefix. With auto-read on, a bottom dialog runs a 45-second countdown while
 * SmsReceiver waits; an arriving SMS is cut down to six digits using prefix, shown in the dialog,
 * and copied into the OTP field. The fields builder, rldialogMobile, isBuilderShowing and
 * countDownTimer are the shared state that links the dialog, the timer and the SMS handling.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.squareup.picasso.Picasso

import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.model.loginsignupmodels.LoginModel
import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService
import series.test.online.com.onlinetestseries.smshandler.SmsListener
import series.test.online.com.onlinetestseries.smshandler.SmsReceiver
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.FontUtils
import series.test.online.com.onlinetestseries.utils.OTTextView
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Serves as the click listener for four buttons, as the Volley success listener for the login
 * request, as the error listener for both requests, and as the SmsListener for the receiver
 * started in onCreate.
 */
class LoginWithOtpFragment : BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener, SmsListener {

    /**
     * This and the next three fields are set only in onCreate, and only when arguments exist.
     * initView reads mLoginModel and mCountry, so both arguments must be supplied or the lateinit
     * reads throw.
     */
    lateinit var mLoginModel: LoginModel
    lateinit var mCountry: Country
    /**
     * "pwd" means the user came from the password screen, and an OTP send request fires as soon as
     * the view holder is ready. "login" means the switch-to-password button pushes a new password
     * screen instead of popping back.
     */
    lateinit var mFrom: String
    lateinit var mCoountryList: ArrayList<Country>
    /**
     * Set in onAttach and used as the context for requests, toasts, preferences and the dialog;
     * most uses force it non-null.
     */
    var mActivity: FragmentActivity? = null
    /**
     * The countdown length: 45 × 1000 = 45000 ms, counted down one tick per second in
     * startCountDown.
     */
    private val resendTimeout = (45 * 1000).toLong()

    lateinit var smsReceiver: SmsReceiver
    /**
     * Root view of the inflated auto-read dialog. The timer callbacks and handleOtpResponse look
     * up the timer, OTP digit and message views through it, and skip their work while it is null.
     */
    private var rldialogMobile: RelativeLayout? = null
    /**
     * The auto-read dialog. It stays null until the first showMobileVerificationDialog call and is
     * then kept, so later code can choose between building a new dialog and only restarting the
     * countdown.
     */
    private var builder: Dialog? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Guards show() in showMobileVerificationDialog, so show() and the countdown start run only
     * while this is false. Every dismiss path sets it back to false.
     */
    private var isBuilderShowing: Boolean = false
    /**
     * Tag for the login request in the app's request queue; the next field is the tag for the
     * send-OTP request.
     */
    private var LOGIN_OTP_ID: String = "login_otp"
    private var SEND_OTP_FOR_LOGIN_ID: String = "send_otp_login"
    /**
     * Compared case-insensitively with "Yes" to decide whether the auto-read dialog appears. It
     * comes from the arguments or from the send-OTP reply, and is cleared on every successful
     * login route.
     */
    private var isMobile: String = ""
    private var senderId: String = ""
    /**
     * Text that appears just before the OTP in the SMS. It comes from the "prefix" argument or the
     * reply's compare_string, and handleOtpResponse locates the code by searching for it.
     */
    private var prefix: String = ""

    /**
     * Casts and stores the host activity, which must be a FragmentActivity.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = (activity as FragmentActivity?)!!
    }

    override fun createFragmentViewHolder(view: View?): BaseFragmentViewHolder {
        return LoginWithOtpFragmentViewHolder(view!!)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_login_with_otp
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    /**
     * Tints the status bar on Lollipop and later, starts SMS listening, then copies the arguments
     * into fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }

        // One receiver is made per fragment instance. onOTPReceived unregisters it after an OTP
        // arrives, the send-OTP reply starts listening again, and onDestroy unregisters it and
        // stops listening.
        smsReceiver = SmsReceiver()
        CommonUtils.startSMSListener(mActivity, this, smsReceiver)

        if (arguments != null) {
            // The keys are the KClass strings. onClick uses the same keys when passing these
            // values to LoginWithPasswordFragment, so both screens must agree on them.
            mLoginModel = arguments!!.getParcelable(LoginModel::class.toString())
            mCountry = arguments!!.getParcelable(Country::class.toString())
            mCoountryList = arguments!!.getParcelableArrayList("country_list")
            mFrom = arguments!!.getString("from")

            // These three optional strings keep their "" defaults when absent, so the later
            // case-insensitive comparisons never receive null.
            if (arguments!!.getString("is_mobile") != null) {
                isMobile = arguments!!.getString("is_mobile")
            }
            if (arguments!!.getString("sender_id") != null) {
                senderId = arguments!!.getString("sender_id")
            }
            if (arguments!!.getString("prefix") != null) {
                prefix = arguments!!.getString("prefix")
            }

        }
    }


    /**
     * Looks up the views of the shared login/password layout and sends clicks on change, login,
     * switch and resend to the fragment's onClick. The ids are generic, such as
     * tv_forgot_pwd_or_resend, so initView sets their OTP-specific text.
     */
    inner class LoginWithOtpFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {

        var ivFag: ImageView
        var tvMobNumHeading: TextView
        var tvMobileCode: TextView
        var etMob: EditText
        var tvChange: TextView
        var etOtp: EditText
        var ivEyeShow: ImageView
        var tvResendOtp: TextView
        var tvLogin: TextView
        var tvLoginWithPwd: TextView
        var cvLoginWithPwd: CardView

        init {
            ivFag = view.findViewById(R.id.iv_flag) as ImageView
            tvMobNumHeading = view.findViewById(R.id.tv_mob_num_heading) as TextView
            tvMobileCode = view.findViewById(R.id.tv_country_code) as TextView
            etMob = view.findViewById(R.id.et_mob) as EditText
            tvChange = view.findViewById(R.id.tv_change) as TextView
            etOtp = view.findViewById(R.id.et_password_or_otp) as EditText
            ivEyeShow = view.findViewById(R.id.iv_hide_show) as ImageView
            tvResendOtp = view.findViewById(R.id.tv_forgot_pwd_or_resend) as TextView
            tvLogin = view.findViewById(R.id.tv_login) as TextView
            tvLoginWithPwd = view.findViewById(R.id.tv_login_with_otp_or_pwd) as TextView
            cvLoginWithPwd = view.findViewById(R.id.cv_login_with_otp_or_pwd) as CardView


            tvChange.setOnClickListener(this@LoginWithOtpFragment)
            tvLogin.setOnClickListener(this@LoginWithOtpFragment)
            tvLoginWithPwd.setOnClickListener(this@LoginWithOtpFragment)
            tvResendOtp.setOnClickListener(this@LoginWithOtpFragment)
        }
    }

    override fun getFragmentViewHolder(): LoginWithOtpFragmentViewHolder {
        return super.getFragmentViewHolder() as LoginWithOtpFragmentViewHolder
    }

    /**
     * The send-OTP request is only queued here and answers later, so initView fills the views from
     * the arguments first. The reply may then overwrite the heading and the auto-read settings.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        if (!TextUtils.isEmpty(mFrom)) {
            if (mFrom.equals("pwd", true)) {
                makeRequestToSendOtpForLogin()
            }
        }

        initView()
        // Three cases when auto-read is on. If no dialog exists yet, a new one is shown. If one
        // exists but is hidden, a fresh one is built and shown, and the method returns. If one is
        // already showing, only the countdown restarts.
        if (isMobile.equals("Yes", true)) {
            if (builder != null) {
                if (!builder!!.isShowing) {
                    showMobileVerificationDialog()
                    return
                }
            }
            if (builder == null)
                showMobileVerificationDialog()
            else
                startCountDown()
        }
    }

    /**
     * Shows a loading dialog and posts the user's country details to the send-OTP endpoint.
     * Success is handled by the inline listener below; failures go to this fragment's
     * onErrorResponse.
     */
    private fun makeRequestToSendOtpForLogin() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.SEND_OTP_FOR_LOGIN, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonObj: JSONObject = JSONObject(response)
                    // The status value is compared as the string "true", ignoring case. The
                    // auto-read fields are read only when the reply also has a message; otherwise
                    // a successful reply changes nothing.
                    if (jsonObj.optString("status").equals("true", true)) {

                        if (jsonObj.has("message")) {
                            getFragmentViewHolder().tvMobNumHeading.setText(jsonObj.optString("message"))

                            if (jsonObj.has("is_mobile")) {
                                // Listening starts again on every reply that carries is_mobile,
                                // because onOTPReceived unregisters the receiver after each
                                // received OTP.
                                CommonUtils.startSMSListener(mActivity, this@LoginWithOtpFragment, smsReceiver)
                                isMobile = jsonObj.optString("is_mobile")
                            }
                            if (jsonObj.has("source_string")) {
                                senderId = jsonObj.optString("source_string")
                            }
                            if (jsonObj.has("compare_string")) {
                                prefix = jsonObj.optString("compare_string")
                            }

                            // Repeats the three-way dialog choice from
                            // onFragmentViewHolderCreated, using the auto-read flag the server
                            // just sent.
                            if (isMobile.equals("Yes", true)) {
                                if (builder != null) {
                                    if (!builder!!.isShowing) {
                                        showMobileVerificationDialog()
                                        return
                                    }
                                }
                                if (builder == null)
                                    showMobileVerificationDialog()
                                else
                                    startCountDown()
                            }
                        }
                    } else {
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObj.optString("message"))
                    }
                } else {
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                }
            }
        }, this@LoginWithOtpFragment) {
            // Volley calls this when it sends the request, so the values come from mCountry at
            // that time.
            override fun getParams(): MutableMap<String, String> {
                return PostParameters.sendOtpForLoginParams(mCountry.userId,
                        mCountry.mobileCode, mCountry.countryCode, mCountry.country, mCountry.timeZone)
            }
        }
        request.setShouldCache(false)
        // 90-second timeout, zero retries and a backoff multiplier of 1, so each tap makes exactly
        // one attempt.
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)
        AppController.getInstance().addToRequestQueue(request, SEND_OTP_FOR_LOGIN_ID)
    }


    /**
     * Turns the shared layout into its OTP form. The password link shows only when
     * showPasswordLink is "yes" (any case), the country code and eye icon are hidden, and the
     * resend label is set.
     */
    private fun initView() {

        setTitle("Login with OTP")
        if (mLoginModel.showPasswordLink.equals("yes", true)) {
            getFragmentViewHolder().cvLoginWithPwd.visibility = View.VISIBLE
        } else {
            getFragmentViewHolder().cvLoginWithPwd.visibility = View.GONE
        }
        if (mLoginModel.otpMessage != null) {
            getFragmentViewHolder().tvMobNumHeading.text = mLoginModel.otpMessage
        }
        getFragmentViewHolder().tvLoginWithPwd.text = "Login with your Password"
        getFragmentViewHolder().tvMobNumHeading.visibility = View.VISIBLE
        getFragmentViewHolder().tvMobileCode.visibility = View.GONE
        getFragmentViewHolder().etOtp.hint = "OTP"
        getFragmentViewHolder().ivEyeShow.visibility = View.GONE
        getFragmentViewHolder().tvResendOtp.text = "Resend"
        // Shows the masked id when the country model has one, otherwise the raw userId. Requests
        // always send userId.
        if (!TextUtils.isEmpty(mCountry.maskingId)) {
            getFragmentViewHolder().etMob.setText(mCountry.maskingId)
        } else {
            getFragmentViewHolder().etMob.setText(mCountry.userId)
        }

        // Plain text input, so the OTP field accepts any characters; validateFields checks only
        // that it is not empty.
        getFragmentViewHolder().etOtp.inputType = InputType.TYPE_CLASS_TEXT

        if (!TextUtils.isEmpty(mCountry.imgPath)) {
            Picasso.get().load(mCountry.imgPath).into(getFragmentViewHolder().ivFag)
        }

    }

    /**
     * Each branch hides the keyboard first, using the activity's current focus.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.tv_change -> {
                CommonUtils.hideKeypad(mActivity!!, mActivity!!.getCurrentFocus())
                CommonUtils.TakeUserToLogin(mActivity)
                CommonUtils.pushCustomEvent(mActivity, "login_userid_change", "Login User Id Change")
            }
            R.id.tv_forgot_pwd_or_resend -> {
                CommonUtils.hideKeypad(mActivity!!, mActivity!!.getCurrentFocus())
                makeRequestToSendOtpForLogin()
            }
            R.id.tv_login -> {
                CommonUtils.hideKeypad(mActivity!!, mActivity!!.getCurrentFocus())
                if (validateFields())
                    makeLoginWithOtpRequest()
            }
            R.id.tv_login_with_otp_or_pwd -> {
                CommonUtils.hideKeypad(mActivity!!, mActivity!!.getCurrentFocus())
                // When this screen came from the main login flow, a password screen is pushed with
                // from = "otp" and the same arguments. Otherwise this screen was opened from the
                // password screen, so popping the back stack returns to it.
                if (mFrom.equals("login", true)) {
                    var fragment = LoginWithPasswordFragment()
                    var bundle = Bundle()
                    bundle.putParcelable(LoginModel::class.toString(), mLoginModel)
                    bundle.putParcelable(Country::class.toString(), mCountry)
                    bundle.putParcelableArrayList("country_list", mCoountryList)
                    bundle.putString("from", "otp")
                    fragment.arguments = bundle
                    BaseMaterialFragment.addToBackStack(mActivity, fragment)
                } else {
                    BaseMaterialFragment.popBackStack(fragmentManager)

                }
            }
        }
    }

    /**
     * Posts the typed OTP with the country details. Both success and failure return to this
     * fragment's onResponse and onErrorResponse.
     */
    private fun makeLoginWithOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.LOGIN_VIA_OTP, this, this) {
            override fun getParams(): MutableMap<String, String> {
                // The OTP is read from the field when Volley builds the body, not when the request
                // is queued.
                return PostParameters.loginOtpParams(mCountry.userId,
                        getFragmentViewHolder().etOtp.text.toString(),
                        mCountry.mobileCode, mCountry.countryCode, mCountry.country, mCountry.timeZone)
            }
        }
        request.setShouldCache(false)
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)
        AppController.getInstance().addToRequestQueue(request, LOGIN_OTP_ID)
    }


    /**
     * Handles only the login reply, because the send-OTP request has its own inline success
     * listener.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
        if (ValidationUtils.validateObject(response)) {
            var jsonObj: JSONObject = JSONObject(response)
            if (jsonObj.getString("status").equals("true", true)) {
                // The token and user id are stored before routing, so the next screens already see
                // the session.
                OnlineTestPreferences.putString(mActivity, "authToken", jsonObj.optString("authToken"))
                OnlineTestPreferences.putString(mActivity, "username", jsonObj.optString("user_id"))
                Toast.makeText(mActivity, jsonObj.optString("message"), Toast.LENGTH_SHORT).show()

                var intent = Intent(mActivity, RefreshDeviceTokenService::class.java)
                mActivity!!.startService(intent)
                CommonUtils.pushCustomEvent(mActivity, "login_complete_otp", "Login Complete With Otp")

                // At most one route is taken, checked in this order: mobile verification, then
                // other details, then the dashboard. The first two pass the raw reply JSON on to
                // the next fragment.
                if (jsonObj.has("mobile_verification_required") && jsonObj.optBoolean("mobile_verification_required")) {
                    isMobile = ""
                    senderId = ""
                    prefix = ""
                    var fragment = MobileVerificationFragment()
                    var bundle = Bundle()
                    bundle.putString("response_otp_or_pwd", response)
                    bundle.putString("msg", "Please enter mobile number")
                    fragment.arguments = bundle
                    BaseMaterialFragment.replace(fragmentManager, R.id.fragment_container, fragment)

                } else if (jsonObj.has("other_details_required") && jsonObj.optBoolean("other_details_required")) {
                    isMobile = ""
                    senderId = ""
                    prefix = ""
                    var fragment = BasicInfoFragment()
                    var bundle = Bundle()
                    bundle.putString("info", response)
                    fragment.arguments = bundle
                    BaseMaterialFragment.replace(fragmentManager, R.id.fragment_container, fragment)

                } else {
                    // The user is marked activated only on the dashboard route.
                    OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true)
                    isMobile = ""
                    senderId = ""
                    prefix = ""
                    CommonUtils.moveToDashboard(mActivity, true)
                }
            } else {
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObj.getString("message"))
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * Shared by both requests: it closes the loading dialog and passes the Volley error to the
     * common handler.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    /**
     * The only check is that the OTP field is not empty; its length and content are not checked.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etOtp.text)) {
            Toast.makeText(mActivity, "Please enter otp", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The receiver is unregistered first, so later SMS broadcasts are not delivered until the
     * send-OTP reply starts listening again.
     */
    override fun onOTPReceived(otp: String?) {
        if (smsReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity!!).unregisterReceiver(smsReceiver)
            if (otp != null) {
                handleOtpResponse(otp)
            }
        }
    }

    /**
     * Reports the listener's timeout as a toast; the dialog countdown is separate and unaffected.
     */
    override fun onOTPTimeOut() {
        Toast.makeText(mActivity, "OTP Time out", Toast.LENGTH_SHORT).show()
    }

    override fun onOTPReceivedError(error: String?) {
        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Unregisters the receiver, closes any dialog (which cancels the timer through its dismiss
     * listener), then stops SMS listening.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (smsReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity!!).unregisterReceiver(smsReceiver)
        }
        if (builder != null) {
            builder!!.dismiss()
            isBuilderShowing = false
        }
        CommonUtils.stopSMSListner(this, smsReceiver)
    }

    /**
     * Builds a new bottom-aligned dialog each time it is called, and only while the activity is
     * not finishing. The dialog is not cancelable, so it closes only through the close button, the
     * enter-manually button, an auto-filled OTP or onDestroy.
     */
    fun showMobileVerificationDialog() {
        if (mActivity != null) {
            if (!mActivity!!.isFinishing) {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_mobile_verification_dialog, null, false)
                rldialogMobile = view as RelativeLayout

                val content = rldialogMobile!!.findViewById<OTTextView>(R.id.content)
                val btnEnterManually = rldialogMobile!!.findViewById<OTTextView>(R.id.action_enter_manaully)
                val timerText = rldialogMobile!!.findViewById<OTTextView>(R.id.timer)
                val tvOops = rldialogMobile!!.findViewById<OTTextView>(R.id.tv_oops)
                val ivLoad = rldialogMobile!!.findViewById<ImageView>(R.id.iv_load)
                val ivClose = rldialogMobile!!.findViewById<ImageView>(R.id.iv_close)

                btnEnterManually.setText(R.string.enter_manually)

                startAnimation(ivLoad)

                // Applies FontUtils styles to the four texts using the numeric codes as given.
                FontUtils.applyFont(btnEnterManually, 1003)
                FontUtils.applyFont(tvOops, 1003)
                FontUtils.applyFont(timerText, 1002)
                FontUtils.applyFont(content, 1001)

                // Replaces any earlier builder reference. The dismiss listener and button handlers
                // below are attached to this new instance.
                builder = Dialog(mActivity!!, R.style.DialogSlideAnim)

                builder!!.setCancelable(false)
                builder!!.setCanceledOnTouchOutside(false)
                builder!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                builder!!.setContentView(R.layout.layout_mobile_verification_dialog)
                val window = builder!!.window
                val wlp = window!!.attributes
                builder!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                wlp.gravity = Gravity.BOTTOM
                // Clears FLAG_BLUR_BEHIND by ANDing the flags with its bitwise inverse, leaving
                // all other flags unchanged.
                wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
                window.attributes = wlp
                builder!!.window!!.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT)

                tvOops.visibility = View.GONE
                rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.VISIBLE
                rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.VISIBLE

                // The message shows the same id that initView placed in etMob.
                content.text = getString(R.string.wating_automatic_sms) + " " + getFragmentViewHolder().etMob.text

                // The dialog's final content is the inflated rldialogMobile, which is why the
                // timer and OTP code look up their views through that field.
                builder!!.setContentView(rldialogMobile)
                // The countdown starts only when show() actually runs here.
                if (!isBuilderShowing) {
                    builder!!.show()
                    startCountDown()
                    isBuilderShowing = true
                }
                // Closing the dialog moves focus to the OTP field and forces the soft keyboard
                // open.
                ivClose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        builder!!.dismiss()
                        isBuilderShowing = false
                        requestFocus(getFragmentViewHolder().etOtp)
                    }
                })
                btnEnterManually.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The button has two roles, chosen by its label. After the timer finishes
                        // its label is resend_code, and a tap restores the waiting view and sends
                        // a new OTP request. Any other label closes the dialog for manual entry.
                        if (btnEnterManually.text.toString().equals(getString(R.string.resend_code), true)) {

                            startAnimation(ivLoad)
                            btnEnterManually.text = getString(R.string.enter_manually)

                            content.text = getString(R.string.wating_automatic_sms) + " " + getFragmentViewHolder().etMob.text
                            rldialogMobile!!.findViewById<TextView>(R.id.tv_oops).visibility = View.GONE
                            rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.VISIBLE
                            rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.VISIBLE

                            showLoadingDialog(builder!!.context, getString(R.string.please_wait))
                            makeRequestToSendOtpForLogin()

                        } else {
                            builder!!.dismiss()
                            isBuilderShowing = false
                            requestFocus(getFragmentViewHolder().etOtp)
                        }
                    }
                })
                // Every dismiss, whatever the cause, clears the flag and cancels the countdown.
                builder!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        isBuilderShowing = false
                        if (countDownTimer != null) {
                            countDownTimer!!.cancel()
                        }
                    }
                })
            }
        }
    }

    /**
     * Spins the loader around its own centre, 0 to 360 degrees, at a steady rate of one turn per
     * 2000 ms, repeating without end.
     */
    private fun startAnimation(ivLoad: ImageView) {
        val rotate = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.interpolator = LinearInterpolator()
        rotate.duration = 2000
        rotate.repeatCount = Animation.INFINITE
        ivLoad.startAnimation(rotate)
    }

    /**
     * The timer object is created once and reused; start() restarts it from the full 45 seconds on
     * each call.
     */
    private fun startCountDown() {

        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(resendTimeout, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (rldialogMobile != null) {
                        // The remaining milliseconds become whole seconds, e.g. 9400 becomes 9,
                        // shown as "00:09 s", and 44000 is shown as "00:44 s". Because the count
                        // never exceeds 45 seconds, the "00:" minutes part is always correct.
                        val s_millis = (millisUntilFinished / 1000).toInt()
                        var time = ""
                        if (s_millis < 10) {
                            time = "00:0$s_millis s"
                        } else {
                            time = "00:$s_millis s"
                        }
                        rldialogMobile!!.findViewById<TextView>(R.id.timer).text = time
                    }
                }

                // When time runs out, the dialog changes to a "could not detect" state: the OTP
                // boxes and timer are hidden, the oops text is shown, and the button becomes
                // resend_code.
                override fun onFinish() {
                    if (rldialogMobile != null) {
                        rldialogMobile!!.findViewById<TextView>(R.id.timer).text = "00:00 s"
                        rldialogMobile!!.findViewById<TextView>(R.id.action_enter_manaully).text = getString(R.string.resend_code)
                        rldialogMobile!!.findViewById<TextView>(R.id.content).text = getString(R.string.we_could_not_detect_otp)
                        rldialogMobile!!.findViewById<TextView>(R.id.tv_oops).visibility = View.VISIBLE
                        rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.GONE
                        rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.GONE

                        if (countDownTimer != null)
                            countDownTimer!!.cancel()
                    }
                }
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Pulls the six-character window that begins one character after prefix, keeps only its
     * digits, and fills the six dialog boxes only when six digits remain. Example: prefix "CODE"
     * and SMS "CODE 482913 is your OTP" give index 0, substring(5, 11) = "482913". Any exception,
     * such as a message too short for the window, is caught and printed, and no boxes are filled.
     */
    private fun handleOtpResponse(messageText: String?) {
        try {
            prefix = prefix.trim().toString()
            if (messageText != null && prefix != null) {
                val smsStartIndex = messageText.lowercase().indexOf(prefix.lowercase(), 0)
                if (smsStartIndex < 0) return

                val replaced = messageText.substring(smsStartIndex + prefix.length + 1, smsStartIndex + prefix.length + 7)
                val finalOtpPinSting = replaced.replace("""[^0-9]""".toRegex(), "")
                if (rldialogMobile != null) {
                    if (finalOtpPinSting.length >= 6) {
                        val otp1 = rldialogMobile!!.findViewById<TextView>(R.id.otp1)
                        val otp2 = rldialogMobile!!.findViewById<TextView>(R.id.otp2)
                        val otp3 = rldialogMobile!!.findViewById<TextView>(R.id.otp3)
                        val otp4 = rldialogMobile!!.findViewById<TextView>(R.id.otp4)
                        val otp5 = rldialogMobile!!.findViewById<TextView>(R.id.otp5)
                        val otp6 = rldialogMobile!!.findViewById<TextView>(R.id.otp6)

                        otp1.text = finalOtpPinSting.get(0).toString()
                        otp2.text = finalOtpPinSting.get(1).toString()
                        otp3.text = finalOtpPinSting.get(2).toString()
                        otp4.text = finalOtpPinSting.get(3).toString()
                        otp5.text = finalOtpPinSting.get(4).toString()
                        otp6.text = finalOtpPinSting.get(5).toString()

                        // Waits 600 ms so the digits stay visible, then copies the OTP into the
                        // field if the dialog is still showing, and dismisses the dialog either
                        // way.
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                if (builder!!.isShowing) {
                                    getFragmentViewHolder().etOtp.setText(finalOtpPinSting)
                                    CommonUtils.hideKeypad(mActivity!!, mActivity!!.getCurrentFocus())
                                }
                                builder!!.dismiss()
                            }
                        }, 600)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forces the soft keyboard open only when the view actually accepted focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus())
            mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Hides the overflow menu for this screen.
     */
    override fun isShowOverFlowMenu(): Boolean {
        return false
    }
}
