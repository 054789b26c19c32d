/*
 * Runs the forgot-password OTP step. It shows the account id, lets the user ask for a new OTP or
 * submit the typed one, and on success opens SetForgotPasswordFragment with the reset hash and
 * user id. When the arguments or the send response mark the account as mobile ("Yes"), a bottom
 * dialog waits for the SMS while a 45-second countdown runs. If the countdown ends, the dialog
 * switches to a retry state whose button sends the OTP again. SMS arrival comes through the
 * SmsListener callbacks, which parse six digits into the dialog and then into the OTP field. The
 * dialog, countdown and parser all work on the shared rldialogMobile and builder, and on the
 * isMobile and prefix strings that onCreate seeds and the send response overwrites.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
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
import android.view.ViewGroup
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

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.AuthFailureError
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
import series.test.online.com.onlinetestseries.smshandler.SmsListener
import series.test.online.com.onlinetestseries.smshandler.SmsReceiver
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.FontUtils
import series.test.online.com.onlinetestseries.utils.OTTextView
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Acts as the click listener for the verify and resend buttons, as the Volley error listener for
 * both requests, and as the SMS callback target.
 */
class OtpVerifyForgotPasswordFragment : BaseMaterialFragment(),
    View.OnClickListener, Response.Listener<String>, Response.ErrorListener,
    SmsListener {
    /**
     * The dialog most recently built by showMobileVerificationDialog. It is replaced on every
     * call, and the close, manual, dismiss and auto-fill paths all act on whichever instance is
     * current.
     */
    private var builder: Dialog? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set to true only after the dialog is shown and reset by every dismiss path, so a second
     * showMobileVerificationDialog call does not call show() again on top of an open dialog.
     */
    private var isBuilderShowing: Boolean = false
    var mActivity: FragmentActivity? = null
    /**
     * The inflated dialog layout. The countdown ticks, the timeout state and the OTP parser look
     * up their views in this layout, and each of them skips its work while it is still null.
     */
    private var rldialogMobile: RelativeLayout? = null
    /**
     * Supplies the user id, masking id, flag image and locale fields that go into both request
     * bodies. onCreate may replace it with the parcelable from the arguments.
     */
    var mCountry: Country? = Country()
    var msg: String = ""
    /**
     * Compared case-insensitively with "Yes" to decide whether the SMS dialog opens. A successful
     * verify clears it.
     */
    private var isMobile: String = ""
    private var senderId: String = ""
    private var prefix: String = ""
    /**
     * 45 000 ms, which with the one-second tick gives 45 onTick calls before onFinish.
     */
    private val resendTimeout: Long = 45 * 1000L
    lateinit var smsReceiver: SmsReceiver

    private var EMAIL_OTP_ID: String = "email_otp_id"
    /**
     * Tag passed with the verify request when it is added to the app's request queue.
     */
    private var VERIFY_OTP_ID: String = "verify_otp_forgot_pwd_id"
    /**
     * Tag passed with the send or resend request when it is added to the app's request queue.
     */
    private var OTP_FORGOT_PWD_ID: String = "otp_forgot_pwd_id"

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Forgot Password")
        initView()
        // For a mobile account the dialog is built when none exists or the current one is hidden.
        // If one is still showing, only the countdown is started again.
        if (isMobile.equals("Yes", true)) {
            if (builder != null && !builder!!.isShowing) {
                showMobileVerificationDialog()
            } else if (builder == null) {
                showMobileVerificationDialog()
            } else {
                startCountDown()
            }
        }
    }

    private fun initView() {
        // A masked id is preferred for display. The raw userId is shown only when the masked id is
        // empty. The displayed text is reused later in the dialog's waiting message.
        if (!TextUtils.isEmpty(mCountry!!.maskingId)) {
            getFragmentViewHolder().tvEmail.text = mCountry!!.maskingId
        } else {
            getFragmentViewHolder().tvEmail.text = mCountry!!.userId
        }
        getFragmentViewHolder().tvMobHeading.text = msg
        // The flag image is loaded only when a path is present, so an empty path leaves the
        // ImageView untouched.
        if (!TextUtils.isEmpty(mCountry!!.imgPath)) {
            Picasso.get().load(mCountry!!.imgPath).into(getFragmentViewHolder().ivFlag)
        }
        getFragmentViewHolder().etOtp.inputType = InputType.TYPE_CLASS_TEXT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Lollipop on, the window must draw the system bar background before it can tint the
        // status bar with the dark theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
        smsReceiver = SmsReceiver()
        // Starts listening for the SMS before the arguments are read, so the receiver is in place
        // by the time the dialog opens.
        CommonUtils.startSMSListener(activity, this, smsReceiver)
        if (arguments != null) {
            // The key is the Country KClass's toString() text, so the fragment that builds the
            // arguments must use the same expression.
            mCountry = arguments!!.getParcelable(Country::class.toString())
            msg = arguments!!.getString("msg")
            isMobile = arguments!!.getString("is_mobile")
            senderId = arguments!!.getString("sender_id")
            prefix = arguments!!.getString("prefix")
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Keeps the host activity for toasts, dialogs, keypad handling and the
        // LocalBroadcastManager lookups used later.
        mActivity = (activity as FragmentActivity?)!!
    }

    /**
     * Sends (or resends) the OTP. The body comes from mCountry, and the response may switch on the
     * mobile flow and update senderId and prefix. Network failures go to onErrorResponse because
     * the fragment is passed as the error listener.
     */
    private fun makeSendEmailOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val stringRequest = object : StringRequest(
            Request.Method.POST, WebServiceConstants.SEND_OTP_FORGOT_PWD,
            Response.Listener<String> { response ->
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonObj = JSONObject(response)
                    // The status field is compared case-insensitively with "true". Any other
                    // value, including a missing one, shows the server's message.
                    if (jsonObj.optString("status").equals("true", true)) {
                        if (jsonObj.has("message") && jsonObj.has("is_mobile")) {
                            // Here `this` is the fragment, because the lambda is built before the
                            // anonymous request object exists. The SMS listener restarts only when
                            // the response carries both message and is_mobile.
                            CommonUtils.startSMSListener(mActivity, this, smsReceiver)
                            isMobile = jsonObj.optString("is_mobile")
                        }
                        if (jsonObj.has("source_string")) {
                            senderId = jsonObj.optString("source_string")
                        }
                        if (jsonObj.has("compare_string")) {
                            prefix = jsonObj.optString("compare_string")
                        }
                        // The same three-way choice as on view creation. After a resend from the
                        // retry dialog, builder is non-null and showing, so only the countdown
                        // restarts from 45 seconds.
                        if (isMobile.equals("Yes", true)) {
                            if (builder != null && !builder!!.isShowing) {
                                showMobileVerificationDialog()
                            } else if (builder == null) {
                                showMobileVerificationDialog()
                            } else {
                                startCountDown()
                            }
                        }
                    } else {
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObj.optString("message"))
                    }
                } else {
                    // A response that fails ValidationUtils is reported with the generic error
                    // string instead of being parsed.
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                }
            }, this
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.sendOtpForgotPwdParams(
                    mCountry!!.userId, mCountry!!.mobileCode, mCountry!!.countryCode,
                    mCountry!!.country, mCountry!!.timeZone
                )
            }
        }
        stringRequest.setShouldCache(false)
        // 90-second socket timeout, zero retries and backoff multiplier 1, so a slow server
        // produces one error callback rather than a duplicate OTP send.
        stringRequest.retryPolicy = DefaultRetryPolicy(90000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(stringRequest, OTP_FORGOT_PWD_ID)
    }

    private fun validateFields(): Boolean {
        // Only emptiness is checked here. Length and content of the OTP are left for the server to
        // judge.
        if (TextUtils.isEmpty(getFragmentViewHolder().etOtp.text)) {
            Toast.makeText(mActivity, "Please enter OTP", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Only hides the loader. Both requests shown here handle success in their own lambdas.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
    }

    override fun onErrorResponse(error: VolleyError?) {
        // Handles transport failures for both requests: the loader is hidden first, then the error
        // handler reports the error.
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    override fun createFragmentViewHolder(view: View?): BaseMaterialFragment.BaseFragmentViewHolder {
        return OtpVerifyForgotPasswordFragmentViewHolder(view!!)
    }

    override fun getFragmentViewHolder(): OtpVerifyForgotPasswordFragmentViewHolder {
        return super.getFragmentViewHolder() as OtpVerifyForgotPasswordFragmentViewHolder
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Resend: the keypad is hidden and an analytics event is logged before the send
            // request goes out.
            R.id.tv_resend_otp -> {
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                CommonUtils.pushCustomEvent(
                    mActivity, "login_forgot_password_resend_otp",
                    "Login Forgot Password Resend Otp"
                )
                makeSendEmailOtpRequest()
            }
            // Verify: nothing happens beyond the toast from validateFields when the OTP field is
            // empty.
            R.id.tv_verify -> if (validateFields()) {
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                CommonUtils.pushCustomEvent(
                    mActivity, "login_forgot_password_otp_verified",
                    "Login Forgot Password Otp Verified"
                )
                makeVerifyEmailOtpRequest()
            }
        }
    }

    /**
     * Submits the typed OTP with the same country and locale data as the send request.
     */
    private fun makeVerifyEmailOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val stringRequest = object : StringRequest(
            Request.Method.POST, WebServiceConstants.VERIFY_FORGOT_PWD_OTP,
            Response.Listener<String> { response ->
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonObj = JSONObject(response)
                    if (jsonObj.optString("status").equals("true", true)) {
                        // A successful verify clears the mobile flags, so stale values do not
                        // drive the SMS flow if this fragment is shown again.
                        isMobile = ""
                        senderId = ""
                        prefix = ""
                        val fragment = SetForgotPasswordFragment()
                        val bundle = Bundle()
                        // SetForgotPasswordFragment receives the server's resethash and user_id
                        // under these exact keys. optString gives "" when a key is absent.
                        bundle.putString("resethash", jsonObj.optString("resethash"))
                        bundle.putString("user_id", jsonObj.optString("user_id"))
                        fragment.arguments = bundle
                        BaseMaterialFragment.addToBackStack(mActivity, fragment)
                    } else {
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObj.optString("message"))
                    }
                } else {
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                }
            }, this
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.verifyOtpForgotPwdParams(
                    mCountry!!.userId, getFragmentViewHolder().etOtp.text.toString(),
                    mCountry!!.mobileCode, mCountry!!.countryCode,
                    mCountry!!.country, mCountry!!.timeZone
                )
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.retryPolicy = DefaultRetryPolicy(90000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(stringRequest, VERIFY_OTP_ID)
    }

    override fun onOTPReceived(otp: String?) {
        if (smsReceiver != null) {
            // The receiver is unregistered before parsing, so later SMS broadcasts do not fill the
            // field a second time. A null OTP is dropped after the unregister.
            LocalBroadcastManager.getInstance(mActivity!!).unregisterReceiver(smsReceiver)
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
     * Tears down in a fixed order: unregister the broadcast receiver, dismiss the dialog (which
     * also cancels the countdown through its dismiss listener), then stop the SMS listener.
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

    fun showMobileVerificationDialog() {
        // The local copy shadows the field. If there is no activity or it is finishing, the method
        // returns without building a dialog.
        var mActivity: FragmentActivity? = mActivity
        if (mActivity != null && !mActivity.isFinishing()) {

            rldialogMobile = LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_mobile_verification_dialog, null, false)
                    as RelativeLayout
            val content = rldialogMobile!!.findViewById<OTTextView>(R.id.content)
            val btnEnterManually = rldialogMobile!!.findViewById<OTTextView>(R.id.action_enter_manaully)
            val timer = rldialogMobile!!.findViewById<OTTextView>(R.id.timer)
            val tvOops = rldialogMobile!!.findViewById<OTTextView>(R.id.tv_oops)
            val ivLoad = rldialogMobile!!.findViewById<ImageView>(R.id.iv_load)
            val ivClose = rldialogMobile!!.findViewById<ImageView>(R.id.iv_close)
            btnEnterManually.setText(R.string.enter_manually)
            startAnimation(ivLoad)

            FontUtils.applyFont(btnEnterManually, 1003)
            FontUtils.applyFont(tvOops, 1003)
            FontUtils.applyFont(timer, 1002)
            FontUtils.applyFont(content, 1001)
            // A new Dialog is created on each call and stored in the field, so later listeners act
            // on this newest instance.
            val builder = Dialog(mActivity!!, R.style.DialogSlideAnim)
            this.builder = builder
            // The dialog cannot be cancelled, so it closes only through the close icon, the
            // manual-entry button, auto-fill or onDestroy.
            builder.setCancelable(false)
            builder.setCanceledOnTouchOutside(false)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            builder.setContentView(R.layout.layout_mobile_verification_dialog)
            val window = builder.window!!
            val layoutParams = window.attributes
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog sits at the bottom at full width and wraps its height, over a transparent
            // window background.
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.flags = layoutParams.flags and -5
            window.attributes = layoutParams
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tvOops.visibility = View.GONE
            rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.VISIBLE
            rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.VISIBLE
            // Waiting state: the waiting message followed by the displayed account id, with the
            // OTP boxes and timer visible and the "oops" text hidden.
            content.text = getString(R.string.wating_automatic_sms) + " " + getFragmentViewHolder().tvEmail.getText()
            // Replaces the content set by id above with the inflated rldialogMobile. These are the
            // views the timer and the parser update.
            builder.setContentView(rldialogMobile)
            // Showing and starting the countdown are guarded by the flag, so a rebuilt dialog is
            // not shown twice and the timer does not start on a dialog that is already open.
            if (!isBuilderShowing) {
                builder.show()
                startCountDown()
                isBuilderShowing = true
            }

            ivClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Closing moves focus to the manual OTP field and asks for the soft keyboard.
                    this@OtpVerifyForgotPasswordFragment.builder!!.dismiss()
                    isBuilderShowing = false
                    requestFocus(getFragmentViewHolder().etOtp)
                }
            })
            btnEnterManually.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The button text is the mode switch. onFinish sets it to the resend label, so
                    // after a timeout a tap sends again; before that, a tap closes the dialog for
                    // manual entry.
                    if (btnEnterManually.getText().toString().equals(getString(R.string.resend_code), true)) {
                        startAnimation(ivLoad)
                        btnEnterManually.setText(getString(R.string.enter_manually))
                        content.setText(
                            getString(R.string.wating_automatic_sms) + " " + getFragmentViewHolder().tvEmail.getText()
                        )
                        rldialogMobile!!.findViewById<TextView>(R.id.tv_oops).visibility = View.GONE
                        rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility =
                            View.VISIBLE
                        rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility =
                            View.VISIBLE
                        // The loader is attached to the dialog's context so it appears above the
                        // bottom dialog.
                        showLoadingDialog(
                            this@OtpVerifyForgotPasswordFragment.builder!!.context,
                            getString(R.string.please_wait)
                        )
                        makeSendEmailOtpRequest()

                    } else {
                        this@OtpVerifyForgotPasswordFragment.builder!!.dismiss()
                        isBuilderShowing = false
                        requestFocus(getFragmentViewHolder().etOtp)
                    }
                }
            })
            // Every dismissal, whatever its source, clears the showing flag and cancels the
            // countdown, so onFinish cannot switch a hidden dialog into the retry state.
            builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    isBuilderShowing = false
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                    }
                }
            })
        }
    }

    /**
     * Spins the loading icon around its own centre, one full turn every 2 seconds, repeating until
     * the view is cleared.
     */
    private fun startAnimation(imageView: ImageView) {
        val animation = RotateAnimation(
            0.0f, 360.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.interpolator = LinearInterpolator()
        animation.duration = 2000L
        animation.repeatCount = Animation.INFINITE
        imageView.startAnimation(animation)
    }

    /**
     * The timer object is created once and reused. Each call starts it again from 45 seconds.
     */
    private fun startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(resendTimeout, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    if (rldialogMobile != null) {
                        // Whole seconds are truncated. For example, 9 400 ms left gives 9, shown
                        // as "00:09 s", and 44 900 ms gives "00:44 s".
                        val seconds = (millisUntilFinished / 1000).toInt()
                        val timerText = if (seconds < 10) "00:0$seconds s" else "00:$seconds s"
                        rldialogMobile!!.findViewById<TextView>(R.id.timer).text = timerText
                    }
                }

                // Switches the dialog to the retry state: the timer reads zero, the button shows
                // the resend label, the not-detected message and "oops" text appear, and the OTP
                // boxes and timer row are hidden.
                override fun onFinish() {
                    if (rldialogMobile != null) {
                        rldialogMobile!!.findViewById<TextView>(R.id.timer).text = "00:00 s"
                        rldialogMobile!!.findViewById<TextView>(R.id.action_enter_manaully).text =
                            getString(R.string.resend_code)
                        rldialogMobile!!.findViewById<TextView>(R.id.content).text =
                            getString(R.string.we_could_not_detect_otp)
                        rldialogMobile!!.findViewById<TextView>(R.id.tv_oops).visibility = View.VISIBLE
                        rldialogMobile!!.findViewById<LinearLayout>(R.id.ll_otp).visibility = View.GONE
                        rldialogMobile!!.findViewById<RelativeLayout>(R.id.rl_timer).visibility = View.GONE
                        if (countDownTimer != null) {
                            countDownTimer!!.cancel()
                        }
                    }
                }
            }
        }
        countDownTimer!!.start()
    }

    // Pulls the six digits that follow the sender prefix out of the SMS text
    // and shows them in the dialog before filling in the OTP field.
    private fun handleOtpResponse(messageText: String?) {
        try {
            if (messageText != null && prefix != null) {
                prefix = prefix.trim()
                // The prefix is matched case-insensitively, and otpStart lands just past its last
                // character.
                val prefixIndex = messageText.lowercase().indexOf(prefix.lowercase())
                if (prefixIndex < 0) {
                    return
                }
                val otpStart = prefixIndex + prefix.length
                // One character after the prefix (normally a space) is skipped and the next six
                // are taken. If the message is too short, the exception is caught below and
                // nothing is filled.
                val otpText = messageText.substring(otpStart + 1, otpStart + 7)
                // Non-digits are removed, so a window like "12 34a" leaves only four digits and
                // fails the six-digit check below.
                val finalOtpPinSting = Regex("[^0-9]").replace(otpText, "")
                if (rldialogMobile != null && finalOtpPinSting.length >= 6) {
                    val otp1 = rldialogMobile!!.findViewById<TextView>(R.id.otp1)
                    val otp2 = rldialogMobile!!.findViewById<TextView>(R.id.otp2)
                    val otp3 = rldialogMobile!!.findViewById<TextView>(R.id.otp3)
                    val otp4 = rldialogMobile!!.findViewById<TextView>(R.id.otp4)
                    val otp5 = rldialogMobile!!.findViewById<TextView>(R.id.otp5)
                    val otp6 = rldialogMobile!!.findViewById<TextView>(R.id.otp6)
                    otp1.text = finalOtpPinSting[0].toString()
                    otp2.text = finalOtpPinSting[1].toString()
                    otp3.text = finalOtpPinSting[2].toString()
                    otp4.text = finalOtpPinSting[3].toString()
                    otp5.text = finalOtpPinSting[4].toString()
                    otp6.text = finalOtpPinSting[5].toString()
                    // The digits stay visible for 600 ms. The field is filled only if the dialog
                    // is still showing then, but the dialog is dismissed either way.
                    Handler().postDelayed({
                        if (builder!!.isShowing) {
                            getFragmentViewHolder().etOtp.setText(finalOtpPinSting)
                            CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                        }
                        builder!!.dismiss()
                    }, 600L)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_otp_verify_forgot_password
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Nothing is restored here. The displayed values come back from the arguments read in
     * onCreate.
     */
    override fun onRestoreInstanceState(
        viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
        savedInstance: Bundle?
    ) {
    }

    override fun onSaveInstanceState(
        fragmentViewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
        outState: Bundle?
    ) {
    }

    /**
     * Binds the layout's views. Verify and resend clicks are routed to the fragment's onClick.
     */
    inner class OtpVerifyForgotPasswordFragmentViewHolder(view: View) :
        BaseMaterialFragment.BaseFragmentViewHolder(view) {
        var etOtp: EditText = view.findViewById(R.id.et_otp)
        var tvEmail: TextView = view.findViewById(R.id.tv_email_id)
        var tvResend: TextView = view.findViewById(R.id.tv_resend_otp)
        var tvVerify: TextView = view.findViewById(R.id.tv_verify)
        var ivFlag: ImageView = view.findViewById(R.id.iv_flag)
        /**
         * The heading shows the msg argument even though the view id refers to email.
         */
        var tvMobHeading: TextView = view.findViewById(R.id.tv_email_heading)

        init {
            tvVerify.setOnClickListener(this@OtpVerifyForgotPasswordFragment)
            tvResend.setOnClickListener(this@OtpVerifyForgotPasswordFragment)
        }
    }
}
