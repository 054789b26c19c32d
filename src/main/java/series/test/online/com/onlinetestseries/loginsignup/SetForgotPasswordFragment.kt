/*
 * Collects a new password and its confirmation, checks both on the device, then POSTs them
 * together with the reset hash and user id read from the fragment arguments. A tap on the proceed
 * button goes through onClick to submitForm, which runs validatePassword and then
 * validateConfirmPassword, and only then calls makeChangePasswordRequest. Volley reports back to
 * this same object through onResponse or onErrorResponse. Both callbacks hide the loading dialog,
 * then either show the server's message and send the user to login, or show an error. The
 * mActivity field set in onAttach is used in every step, so the fragment must be attached before
 * any click or callback arrives.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONException
import org.json.JSONObject
import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Implements the click listener and both Volley listeners itself, so it can pass this as the
 * listener and as the error listener of its request.
 */
class SetForgotPasswordFragment : BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Assigned in onAttach and read by the click, request and response paths; the casts made there
     * throw if it is still null.
     */
    private var mActivity: FragmentActivity? = null
    private var validationMessage: String? = null
    /**
     * Binds the form views once, when the holder is created, so the validators and getParams can
     * read the fields directly.
     */
    inner class SetForgotPasswordFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        var newPassowrdEditText: EditText
        var confirmPasswordEditText: EditText
       val inputLayoutConfirmPassword: TextInputLayout
       val inputLayoutPassword: TextInputLayout
        var btn_proceed:Button
        private var toolbar: DrawShadowFrameLayout? = null
        val toolbar_2: DrawShadowFrameLayout?
            get() = toolbar

        fun setToolbar(toolbar: DrawShadowFrameLayout?) {
            this.toolbar = toolbar
        }


        /**
         * Each cast throws if the view found under that id has a different type.
         */
        init {
            newPassowrdEditText=getViewById(R.id.newPasswordEditText) as EditText
            confirmPasswordEditText=getViewById(R.id.changeConfirmEditText) as EditText
            inputLayoutConfirmPassword=getViewById(R.id.input_layout_change_confirm_password) as TextInputLayout
            inputLayoutPassword=getViewById(R.id.input_layout_new_password) as TextInputLayout
            btn_proceed = getViewById(R.id.btn_change_password) as Button
        }
    }

    /**
     * Tag under which the request is added to the shared AppController queue.
     */
    protected val ID_CHANGE_PASSWORD = "change_password"
    /**
     * Empty until arguments supply them; sent unchanged with the new password in getParams.
     */
    private var reset_hash:String=""
    private var user_id:String=""
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_set_forgot_password
    }

    override fun createFragmentViewHolder(view: View): BaseFragmentViewHolder {
        return SetForgotPasswordFragmentViewHolder(view)
    }

    /**
     * Wires the proceed button and copies the reset hash and user id from the arguments under the
     * keys resethash and user_id.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        (viewHolder as SetForgotPasswordFragmentViewHolder).btn_proceed.setOnClickListener(this)
        setTitle("Set Password")
        if (arguments!= null){
            reset_hash=arguments!!.getString("resethash")
            user_id=arguments!!.getString("user_id")
        }
    }

    /**
     * Tints the status bar on Lollipop and later; activity!! requires the fragment to be attached
     * when onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }

    }
    /**
     * Only the proceed button is handled: it hides the keypad, records an analytics event, then
     * validates and submits.
     */
    override fun onClick(v: View) {
        val viewHolder = fragmentViewHolder
        when (v.id) {
            R.id.btn_change_password -> {
                CommonUtils.hideKeypad(mActivity as Context, mActivity!!.currentFocus)
                CommonUtils.pushCustomEvent(mActivity,"student_change_password", "Student Change Password")
                submitForm()
            }
        }
    }

    /**
     * Shows the dialog before queueing; onResponse and onErrorResponse are the only places that
     * hide it.
     */
    private fun makeChangePasswordRequest() {
        showLoadingDialog(mActivity as Context, getString(R.string.please_wait))
        val strRequest = object : StringRequest(Request.Method.POST,
                WebServiceConstants.SET_PAASWORD_API, this@SetForgotPasswordFragment, this@SetForgotPasswordFragment) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Reads the fields when Volley asks for the body, so it sends the text as typed,
                // untrimmed.
                return PostParameters.setPasswordParams(fragmentViewHolder.newPassowrdEditText.text.toString(),fragmentViewHolder.confirmPasswordEditText.text.toString(),reset_hash, user_id)
            }
        }
        strRequest.setShouldCache(false)
        // Timeout of 90000 ms with zero retries, so the POST is sent at most once and the backoff
        // multiplier has no effect.
        strRequest.retryPolicy = DefaultRetryPolicy(90000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(strRequest, ID_CHANGE_PASSWORD)
    }

    override fun onErrorResponse(volleyError: VolleyError) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity as Activity).handleError(volleyError)
    }

    /**
     * A body that fails validateObject gets the generic error message. A body that is not valid
     * JSON is only logged, and the user gets no message.
     */
    override fun onResponse(response: String) {
        hideLoadingDialog()
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
            try {
                val jsonObject = JSONObject(response)
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity as Context)) {
                    handleResponse(jsonObject)
                }
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }

        } else {
            VolleyResponseErrorHandler(mActivity as Activity).handleErrorMessage(getString(R.string.error_msg))
        }
    }
    /**
     * Status is compared ignoring case. For "true", shows the optional message key and goes to
     * login. For "error", shows the msg key. Any other status does nothing.
     */
    private fun handleResponse(jsonObject: JSONObject) {
        if (jsonObject.optString("status").equals("true",true)){
            if (jsonObject.has("message")){
                Toast.makeText(mActivity as Context,jsonObject.optString("message"),Toast.LENGTH_LONG).show()
            }
            CommonUtils.TakeUserToLogin(mActivity)
        }else if (jsonObject.optString("status").equals("error",true)){
            VolleyResponseErrorHandler(mActivity as Activity).handleErrorMessage(""+jsonObject.optString("msg"))
        }
    }
    /**
     * Runs the checks in order and stops at the first failure, so at most one field shows an error
     * at a time.
     */
    private fun submitForm() {
        if (!validatePassword()) {
            return
        }

        if (!validateConfirmPassword()) {
            return
        }

        makeChangePasswordRequest()
    }

    /**
     * Caches the activity for later casts; passing anything other than a FragmentActivity throws
     * here.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity=activity as FragmentActivity?;

    }

    /**
     * Nothing is saved or restored beyond what the views keep themselves.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder, savedInstance: Bundle) {
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder, outState: Bundle) {

    }

    /**
     * Narrows the base holder so callers can reach the form fields without casting.
     */
    override fun getFragmentViewHolder(): SetForgotPasswordFragmentViewHolder {
        return super.getFragmentViewHolder() as SetForgotPasswordFragmentViewHolder
    }
    /**
     * Trimming with it <= ' ' drops spaces and control characters at both ends. For example, "
     * abc12 " trims to "abc12", length 5, which gives the length error. Passing clears the error
     * state.
     */
    private fun validatePassword(): Boolean {
        val viewHolder = fragmentViewHolder
        if (viewHolder.newPassowrdEditText.text.toString().trim { it <= ' ' }.length == 0) {
            viewHolder.inputLayoutPassword.error = getString(R.string.err_msg_password)
            requestFocus(viewHolder.newPassowrdEditText)
            return false
        } else if (viewHolder.newPassowrdEditText.text.toString().trim { it <= ' ' }.length < 6) {

            viewHolder.inputLayoutPassword.error = getString(R.string.err_msg_password_length)
            requestFocus(viewHolder.newPassowrdEditText)
            return false
        } else {
            viewHolder.inputLayoutPassword.isErrorEnabled = false
        }

        return true
    }

    /**
     * The match is exact and case sensitive, so "Secret1" and " secret1" are not accepted as the
     * same.
     */
    private fun validateConfirmPassword(): Boolean {
        val viewHolder = fragmentViewHolder
        if (viewHolder.confirmPasswordEditText.text.toString().trim { it <= ' ' }.length == 0) {
            viewHolder.inputLayoutConfirmPassword.error = getString(R.string.err_msg_confirm)
            requestFocus(viewHolder.confirmPasswordEditText)
            return false
        } else if (viewHolder.confirmPasswordEditText.text.toString() != viewHolder.newPassowrdEditText.text.toString()) {
            viewHolder.inputLayoutConfirmPassword.error = getString(R.string.err_msg_confirm_no_match)
            requestFocus(viewHolder.confirmPasswordEditText)
            return false
        } else {
            viewHolder.inputLayoutConfirmPassword.isErrorEnabled = false
        }

        return true
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }
    /**
     * Hides the keypad before calling super, while activity is still available.
     */
    override fun onDetach() {
        CommonUtils.hideKeypad(activity as Context, activity!!.currentFocus)
        super.onDetach()
    }


   /**
    * Tells the base fragment not to show the overflow menu on this screen.
    */
   protected override fun isShowOverFlowMenu(): Boolean {
       return false
    }
}
