/*
 * Shows the email address awaiting verification and lets the user request a fresh one-time code by
 * email or submit the typed code; a successful verify moves to the dashboard. The email and
 * heading arrive as fragment arguments and are written into the view holder, whose init wires the
 * resend and verify views to this fragment's onClick. Each click builds a Volley POST with its own
 * success listener but shares this fragment as error listener. A loading dialog is shown before
 * queuing and hidden in whichever callback fires. The two requests are queued under distinct tags.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class OtpVerifyEmailCaptureFragment : BaseMaterialFragment(), View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener {
    /**
     * Set from the "email" argument and read both when the views are filled and when each request
     * builds its POST body.
     */
    lateinit var emailId: String
    /**
     * Captured in onAttach and used as context for dialogs, toasts, parameters and error handling;
     * the force-unwraps in onClick rely on it having been set.
     */
    var mActivity: FragmentActivity? = null
    /**
     * Queue tag for the resend request, kept distinct from VERIFY_OTP_ID so the two kinds of
     * request stay separable.
     */
    private var EMAIL_OTP_ID = "email_otp_id"
    private var VERIFY_OTP_ID = "verify_otp_id"
    /**
     * Heading text from the "msg" argument; stays empty when the fragment has no arguments.
     */
    var heading:String=""


    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Email Verification")
        // Both keys are force-unwrapped, so whenever arguments exist they must hold non-null
        // "email" and "msg" strings.
        if (arguments != null) {
            emailId = arguments!!.getString("email")!!
            heading = arguments!!.getString("msg")!!
        }
        // Must run after the arguments are read, because initView writes emailId and heading into
        // the views.
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar colour can only be set from API 21, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity  as FragmentActivity
    }

    private fun initView() {
        val tvEmail = getFragmentViewHolder().tvEmail
        tvEmail.text = emailId
        getFragmentViewHolder().tvHeading.text=heading
        // Plain text input class, so the code field accepts letters as well as digits.
        getFragmentViewHolder().etOtp.inputType = InputType.TYPE_CLASS_TEXT
    }

    private fun makeSendEmailOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        // Anonymous subclass so getParams can supply the form body; its success listener only
        // hides the dialog and passes the parsed JSON to the shared validator, with no navigation.
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.SEND_EMAIL_OTP,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        hideLoadingDialog()
                        // The body is parsed as JSON only when validateObject accepts it.
                        if (ValidationUtils.validateObject(response)) {
                            ValidationUtils.validateVolleyResponse(JSONObject(response), mActivity)
                        }
                    }
                },
                this) {
            override fun getParams(): MutableMap<String, String> {
               return PostParameters.sendEmailOtp(mActivity,emailId)
            }
        }
        request.setShouldCache(false)
        // 90 second timeout, zero retries and backoff multiplier 1, so a slow request is never
        // re-posted.
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)
        AppController.getInstance().addToRequestQueue(request, EMAIL_OTP_ID)
    }

    /**
     * Only checks that the field is non-empty; the length and format of the code are left to the
     * server.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etOtp.text)) {
            Toast.makeText(mActivity, "Please enter OTP", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onResponse(response: String?) {
        hideLoadingDialog()
        if (ValidationUtils.validateObject(response))
            ValidationUtils.validateVolleyResponse(JSONObject(response),mActivity)
    }

    /**
     * Error listener for both requests: hides the dialog opened before queuing and lets
     * VolleyResponseErrorHandler report the failure.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity as Activity).handleError(error)

    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    override fun createFragmentViewHolder(view: View): BaseMaterialFragment.BaseFragmentViewHolder {
        return OtpVerifyEmailCaptureFragmentViewHolder(view)
    }

    /**
     * The cast holds because createFragmentViewHolder always builds this holder type.
     */
    override fun getFragmentViewHolder(): OtpVerifyEmailCaptureFragmentViewHolder {
        return super.getFragmentViewHolder() as OtpVerifyEmailCaptureFragmentViewHolder
    }

    /**
     * Only the resend and verify views have this fragment set as their click listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_resend_otp -> {
                CommonUtils.hideKeypad(mActivity!!, mActivity!!.currentFocus)
                // The event is pushed before sending, so every resend tap is recorded whatever the
                // request's outcome.
                CommonUtils.pushCustomEvent(mActivity, "login_resend_otp", "Resend Otp For Login")
                makeSendEmailOtpRequest()
            }
            R.id.tv_verify -> {
                // When the field is empty, validateFields shows a toast and neither the keypad is
                // hidden nor a request sent.
                if (validateFields()) {
                    CommonUtils.hideKeypad(mActivity!!, mActivity!!.currentFocus)
                    makeVerifyEmailOtpRequest()
                }
            }
        }
    }

    private fun makeVerifyEmailOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.VERIFY_EMAIL_OTP,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        hideLoadingDialog()
                        if (ValidationUtils.validateObject(response)) {
                            val object1 = JSONObject(response)
                            // Navigation needs both the shared validator to pass and "status"
                            // equal to "true" ignoring case; any other status shows the server's
                            // "message".
                            if (ValidationUtils.validateVolleyResponse(object1, mActivity)) {
                                if (object1.optString("status").equals("true", true)) {
                                    CommonUtils.moveToDashboard(mActivity, false)
                                } else {
                                    VolleyResponseErrorHandler(mActivity as Activity).handleErrorMessage(object1.optString("message"))
                                }
                            }
                        } else {
                            // A body rejected by validateObject shows the generic error string.
                            VolleyResponseErrorHandler(mActivity as Activity).handleErrorMessage(getString(R.string.error_msg))
                        }
                    }
                },
                this) {
            override fun getParams(): MutableMap<String, String> {
                // The code text is read when Volley asks for the body, not at the moment of the
                // click.
                return PostParameters.verifyEmailOtpParams(mActivity,emailId,getFragmentViewHolder().etOtp.text.toString())
            }
        }
        request.setShouldCache(false)
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)
        AppController.getInstance().addToRequestQueue(request, VERIFY_OTP_ID)
    }

    /**
     * Inner class so it can pass the enclosing fragment as the click listener for the resend and
     * verify views.
     */
    inner class OtpVerifyEmailCaptureFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        var etOtp: EditText
        var tvEmail: TextView
        var tvResend: TextView
        var tvVerify: TextView
        var tvHeading:TextView
        init {
            etOtp = view.findViewById(R.id.et_otp)
            tvEmail = view.findViewById(R.id.tv_email_id)
            tvResend = view.findViewById(R.id.tv_resend_otp)
            tvVerify = view.findViewById(R.id.tv_verify)
            tvHeading=view.findViewById(R.id.tv_email_heading) as TextView
            tvVerify.setOnClickListener(this@OtpVerifyEmailCaptureFragment)
            tvResend.setOnClickListener(this@OtpVerifyEmailCaptureFragment)
        }
    }

    /**
     * Saves nothing itself; after recreation emailId and heading are read again from the
     * arguments.
     */
    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_email_otp_verification
    }

}
