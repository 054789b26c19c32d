/*
 * Collects an email address, POSTs it to the send-email-OTP endpoint and, when the server reports
 * success, opens OtpVerifyEmailCaptureFragment with that email and the server's message. onAttach
 * stores the host activity, onFragmentViewHolderCreated pre-fills the field from the "email"
 * argument, and the view holder routes the button tap to onClick. onClick checks the field, hides
 * the keypad and queues the request. The inline listener handles the reply, and transport failures
 * go to onErrorResponse. mActivity must be set by onAttach before any of this runs.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.os.Build
import android.os.Bundle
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

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Email verification fragment.
 */
class EmailIdGetVerificationFragment : BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Tag attached to the send-OTP request in the shared request queue.
     */
    private var EMAIL_OTP_ID = "email_otp_id"
    /**
     * Pre-fill value from the arguments; stays empty when none was passed.
     */
    private var email: String = ""
    /**
     * Assigned in onAttach; being lateinit, any read before attach throws.
     */
    private lateinit var mActivity: FragmentActivity

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Email Verification")

        if (arguments != null) {
            email = arguments!!.getString("email") ?: ""

        }
        initView()
    }

    private fun initView() {
        // Skips empty values and the literal text "null" in any letter case, such as "NULL", so a
        // serialised null never appears in the field.
        if (!TextUtils.isEmpty(email) && !email.equals("null", true)) {
            fragmentViewHolder.etEmailId.setText(email)
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Kept for toasts, the loading dialog, error handling and back-stack navigation.
        mActivity = (activity as FragmentActivity?)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor exists only from Lollipop, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for the colour to take effect.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
    }

    private fun makeSendEmailOtpRequest() {
        // Both the inline listener and onErrorResponse hide this dialog, so every outcome closes
        // it.
        showLoadingDialog(mActivity, getString(R.string.loading))

        val verifyMobileOtpRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.SEND_EMAIL_OTP, Response.Listener<String> { response ->
            hideLoadingDialog()

            // A response that fails this check is never parsed and falls to the generic error
            // below.
            if (ValidationUtils.validateObject(response)) {
                val responseObj = try {
                    JSONObject(response)
                } catch (e: JSONException) {
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                    return@Listener
                }

                // Only a response that passes validateVolleyResponse is acted on; otherwise this
                // listener does nothing more.
                if (ValidationUtils.validateVolleyResponse(responseObj, activity)) {
                    // Status is compared as text, ignoring case, so both "true" and "TRUE" count
                    // as success.
                    if (responseObj.optString("status").equals("true", true)) {

                        if (responseObj.has("message")) {
                            Toast.makeText(mActivity, responseObj.optString("message"), Toast.LENGTH_SHORT).show()
                        }

                        val fragment: OtpVerifyEmailCaptureFragment = OtpVerifyEmailCaptureFragment()
                        val bundle: Bundle = Bundle()
                        // The email is read from the field when the reply arrives, not taken from
                        // the original argument.
                        bundle.putString("email", fragmentViewHolder.etEmailId.text.toString())
                        bundle.putString("msg", responseObj.optString("message"))
                        fragment.arguments = bundle

                        // Pushed onto the back stack, so pressing back returns to this screen.
                        addToBackStack(mActivity, fragment)

                    } else {
                        //SHOW BACKEND ERROR MESSAGE
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(responseObj.optString("message"))
                    }
                }
            } else {
                // Shown when the raw response fails validateObject.
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
            }
        }, this) {
            // Volley calls this when it sends the request, so the body holds the field text at
            // that moment.
            override fun getParams(): MutableMap<String, String> {
                return PostParameters.sendEmailOtp(mActivity, fragmentViewHolder.etEmailId.text.toString())
            }
        }
        // Not cached, so every tap produces a fresh request.
        verifyMobileOtpRequest.setShouldCache(false)
        val socketTimeout = 90000// 90 seconds.You can change it
        // A 90000 ms timeout with 0 retries: the POST is sent once and waits up to 90 seconds.
        verifyMobileOtpRequest.setRetryPolicy(DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(verifyMobileOtpRequest, EMAIL_OTP_ID)
    }

    private fun validateFields(): Boolean {
        // Only emptiness is checked here; the address format is not.
        if (TextUtils.isEmpty(fragmentViewHolder.etEmailId.text)) {
            Toast.makeText(mActivity, "Please enter EmailId", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onResponse(response: String?) {
        hideLoadingDialog()
    }

    override fun onErrorResponse(error: VolleyError?) {
        // The dialog is closed first, then the failure is passed to the shared handler.
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_email_verification
    }

    override fun createFragmentViewHolder(view: View?): BaseFragmentViewHolder {
        return EmailVerificationFragmentViewHolder(view!!)
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Nothing is saved or restored; the pre-fill comes only from the arguments.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    override fun getFragmentViewHolder(): EmailVerificationFragmentViewHolder {
        // Narrows the base holder type so that etEmailId can be reached without casts.
        return super.getFragmentViewHolder() as EmailVerificationFragmentViewHolder
    }

    /**
     * Declared inner so it can register the outer fragment as the click listener.
     */
    inner class EmailVerificationFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {

        var etEmailId: EditText
        var sendOtp: TextView

        init {
            etEmailId = view.findViewById(R.id.et_email_id)
            sendOtp = view.findViewById(R.id.tv_otp_verify_btn)
            sendOtp.setOnClickListener(this@EmailIdGetVerificationFragment)
        }
    }

    override fun onClick(view: View?) {
        // Acts only on the send button and only after validation passes; the keypad is hidden
        // before the request is queued.
        if (view!!.id == R.id.tv_otp_verify_btn && validateFields()) {
            CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus())
            makeSendEmailOtpRequest()
        }
    }
}
