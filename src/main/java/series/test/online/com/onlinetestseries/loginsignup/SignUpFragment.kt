/*
 * Drives a sign-up form that takes a mobile number, email, password and country, posts them to the
 * sign-up service and routes the reply. onCreate reads the country list and the terms text and URL
 * from the fragment arguments. The view holder binds the views and registers the fragment itself
 * as click listener and text watcher, and onFragmentViewHolderCreated fills the country spinner
 * and the terms labels. Continue runs the local check and then makeSignupAPIRequest, whose Volley
 * reply arrives in onResponse or onErrorResponse. handleResponse then shows a field error, a
 * general error, or opens MobileVerificationFragment with the entered values.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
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
import series.test.online.com.onlinetestseries.TermsAndConditionFragment
import series.test.online.com.onlinetestseries.adapter.CountryFlagArrayAdapter
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Acts as its own Volley listener, click listener and text watcher, so one instance of each
 * callback serves every view and request registered below.
 */
class SignUpFragment : BaseMaterialFragment(), Response.Listener<String>, Response.ErrorListener, View.OnClickListener, TextWatcher {

    lateinit var mCountryList: ArrayList<Country>
    lateinit var countryFlagArrayAdapter: CountryFlagArrayAdapter
    /**
     * Spinner index captured in makeSignupAPIRequest just before the request is sent.
     * handleResponse reuses it to pick the country passed on, so a spinner change while the
     * request runs does not alter which country is forwarded.
     */
    var selectedCountryPos: Int = 0
    /**
     * Both are lateinit and set only in onCreate when arguments exist; reading either before that
     * throws an uninitialized-property exception.
     */
    lateinit var tcText: String
    lateinit var tcUrl: String

    /**
     * Set in onAttach and used for hiding the keypad, the loading dialog, error handling and
     * navigation.
     */
    var mActivity: FragmentActivity? = null
    /**
     * Tag under which the sign-up request is added to the AppController request queue.
     */
    protected val ID_SIGN_UP = "signup"
    /**
     * Tracks whether the password is shown as plain text; only the iv_hide_show click toggles it.
     */
    private var isPasswordVisible = false

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_sign_up
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("SignUp")
        if (arguments != null) {
            // The keys country_list, tc_url and tc_text must match the ones the caller put into
            // the arguments bundle.
            mCountryList = arguments!!.getParcelableArrayList("country_list")
            tcUrl = arguments!!.getString("tc_url")
            tcText = arguments!!.getString("tc_text")
        }
        // Window.statusBarColor exists from API 21, hence the version check. The
        // draw-system-bar-backgrounds flag must be set for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
    }

    /**
     * This override and the restore below add no state of their own, so the password visibility
     * flag is not carried across recreation by this fragment.
     */
    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Keeps the host as a FragmentActivity; a host of any other type makes this cast throw.
        mActivity = activity as FragmentActivity?
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Looks up every form view once from the inflated layout. The non-null assertions on view mean
     * a null view throws while the holder is being constructed.
     */
    inner class SignUpFragmentViewHolder(view: View?) : BaseFragmentViewHolder(view) {

        val etEmail = view!!.findViewById<EditText>(R.id.et_email_id)
        val etMob = view!!.findViewById<EditText>(R.id.et_mob_no)
        val etPassword = view!!.findViewById<EditText>(R.id.et_password)
        val spnCountry = view!!.findViewById<Spinner>(R.id.spn_country_login)

        val tvContinue = view!!.findViewById<TextView>(R.id.tv_continue)
        val tvErrMob = view!!.findViewById<TextView>(R.id.tv_err_msg_mob)
        val tvErrEmail = view!!.findViewById<TextView>(R.id.tv_err_msg_email)
        val tvErrPwd = view!!.findViewById<TextView>(R.id.tv_err_msg_pwd)
        val ivHideShow = view!!.findViewById<ImageView>(R.id.iv_hide_show)
        val tvTermsCondition1 = view!!.findViewById<TextView>(R.id.tv_tc1)
        val tvTermsCondition2 = view!!.findViewById<TextView>(R.id.tv_tc2)
        val tvTermsCondition3 = view!!.findViewById<TextView>(R.id.tv_tc3)
        val tvAlreadyHaveAccuont = view!!.findViewById<TextView>(R.id.tv_already_have_account)

        /**
         * Only the continue label, the sign-in label, the eye icon and the middle terms label
         * react to taps. All three text fields share the one watcher that clears errors.
         */
        init {
            tvContinue.setOnClickListener(this@SignUpFragment)
            tvAlreadyHaveAccuont.setOnClickListener(this@SignUpFragment)
            ivHideShow.setOnClickListener(this@SignUpFragment)
            tvTermsCondition2.setOnClickListener(this@SignUpFragment)

            etEmail.addTextChangedListener(this@SignUpFragment)
            etMob.addTextChangedListener(this@SignUpFragment)
            etPassword.addTextChangedListener(this@SignUpFragment)
        }
    }

    override fun createFragmentViewHolder(view: View?): SignUpFragmentViewHolder {
        return SignUpFragmentViewHolder(view)
    }

    override fun getFragmentViewHolder(): SignUpFragmentViewHolder {
        // Narrowing cast so callers reach the sign-up views; it holds because
        // createFragmentViewHolder returns a SignUpFragmentViewHolder.
        return super.getFragmentViewHolder() as SignUpFragmentViewHolder
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        if (mCountryList != null) {
            countryFlagArrayAdapter = CountryFlagArrayAdapter(context!!, R.layout.item_country_dropdown_view, mCountryList)
            fragmentViewHolder.spnCountry.adapter = countryFlagArrayAdapter

            // Preselects the entry whose countryCode equals the device code, ignoring case. For
            // example, code ab with AB at index 3 selects index 3. With an empty code or no match,
            // the spinner keeps its default position.
            val countryCode = CommonUtils.getCountryCode(mActivity)
            if (!TextUtils.isEmpty(countryCode)) {
                for (i in 0 until mCountryList.size) {
                    if (mCountryList.get(i).countryCode.equals(countryCode, true)) {
                        getFragmentViewHolder().spnCountry.setSelection(i)
                        // The first match wins, so duplicate codes select the lowest index.
                        break
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(tcText)) {
            // The terms text holds up to three parts separated by '#'
            val texts = tcText.split("#")
            // With text A#B#C the three labels get A, B and C. With A#B only the first two change
            // and the third keeps its layout text. tv_tc2 is the tappable part that opens the
            // terms page.
            getFragmentViewHolder().tvTermsCondition1.text = texts[0]
            if (texts.size > 1) {
                getFragmentViewHolder().tvTermsCondition2.text = texts[1]
            }
            if (texts.size > 2) {
                getFragmentViewHolder().tvTermsCondition3.text = texts[2]
            }
        }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_continue -> {
                // mActivity must be attached here because of the non-null assertion on it.
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                // isEmptyParams returns true only when mobile and password are both non-empty, so
                // only then does a request go out. False marks this as a first send, not an OTP
                // resend.
                if (isEmptyParams()) {
                    makeSignupAPIRequest(false)
                }
            }

            R.id.tv_already_have_account -> {
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                // Returns to the previous screen on the back stack instead of opening a new one.
                popBackStack(fragmentManager)
            }

            R.id.iv_hide_show -> {
                if (!isPasswordVisible) {
                    getFragmentViewHolder().etPassword.transformationMethod = SingleLineTransformationMethod.getInstance()
                    // Swapping the transformation method moves the cursor, so it is placed again
                    // at the length of the trimmed text.
                    getFragmentViewHolder().etPassword.setSelection(getFragmentViewHolder().etPassword.text.toString().trim { it <= ' ' }.length)
                    getFragmentViewHolder().ivHideShow.setImageResource(R.drawable.material_login_showpassword_active)
                    isPasswordVisible = true
                } else {
                    getFragmentViewHolder().etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                    getFragmentViewHolder().etPassword.setSelection(getFragmentViewHolder().etPassword.text.toString().trim { it <= ' ' }.length)
                    getFragmentViewHolder().ivHideShow.setImageResource(R.drawable.material_login_showpassword_unactive)
                    isPasswordVisible = false
                }
            }

            R.id.tv_tc2 -> {
                val fragment = TermsAndConditionFragment()
                val bundle = Bundle()
                // Only tc_url is forwarded. The terms screen is pushed onto the back stack so that
                // back returns to this form.
                bundle.putString("tc_url", tcUrl)
                fragment.setArguments(bundle)
                addToBackStack(mActivity, fragment)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Any edit in any of the three fields hides all three error labels, not just the one for that
     * field.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        getFragmentViewHolder().tvErrMob.visibility = View.GONE
        getFragmentViewHolder().tvErrEmail.visibility = View.GONE
        getFragmentViewHolder().tvErrPwd.visibility = View.GONE
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Checks mobile first, then password, and stops at the first empty one, so at most one error
     * label appears per tap. The email is not checked here. Returns true when the form may be
     * sent.
     */
    fun isEmptyParams(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etMob.text)) {
            getFragmentViewHolder().tvErrMob.visibility = View.VISIBLE
            getFragmentViewHolder().tvErrMob.text = "Please enter mobile number"
            return false
        }

        if (TextUtils.isEmpty(getFragmentViewHolder().etPassword.text)) {
            getFragmentViewHolder().tvErrPwd.visibility = View.VISIBLE
            getFragmentViewHolder().tvErrPwd.text = "Please enter password"
            return false
        }
        return true
    }

    override fun onResponse(response: String?) {
        // The loading dialog shown by makeSignupAPIRequest is closed first on every reply, before
        // any parsing.
        hideLoadingDialog()
        OnlineTestLog.d(String.format(" Response handled: (%s)", response.toString()))
        // A response that fails validateObject gets the generic error message. A body that is not
        // JSON, or one whose handling throws, is logged by the catch below and gets the same message.
        if (ValidationUtils.validateObject(response)) {
            try {
                handleResponse(JSONObject(response))
            } catch (exception: Exception) {
                exception.printStackTrace()
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
        }
    }

    private fun handleResponse(jsonObject: JSONObject?) {
        if (jsonObject == null) return
        // The status, compared ignoring case, picks the outcome. Mobile and country problems go to
        // the mobile label, email problems to the email label, and a password problem to the
        // password label. failure goes to the general error handler and true goes to the next
        // screen. Any other status leaves the screen unchanged, with the dialog already closed.
        if (jsonObject.optString("status").equals("invalid-mobile", true) || jsonObject.optString("status").equals("invalid-country", true)
                        || jsonObject.optString("status").equals("mobile-exists", true)) {
            getFragmentViewHolder().tvErrMob.visibility = View.VISIBLE
            getFragmentViewHolder().tvErrMob.text = jsonObject.optString("message")
        } else if (jsonObject.optString("status").equals("invalid-email", true) || jsonObject.optString("status").equals("Email-exists", true)) {
            getFragmentViewHolder().tvErrEmail.visibility = View.VISIBLE
            getFragmentViewHolder().tvErrEmail.text = jsonObject.optString("message")
        } else if (jsonObject.optString("status").equals("invalid-password", true)) {
            getFragmentViewHolder().tvErrPwd.visibility = View.VISIBLE
            getFragmentViewHolder().tvErrPwd.text = jsonObject.optString("message")
        } else if (jsonObject.optString("status").equals("failure", true)) {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObject.optString("message"))
        } else if (jsonObject.optString("status").equals("true", true)) {
            // Passes on the country chosen at request time, the entered mobile, email and
            // password, the server message, and the source tag signup.
            val fragment = MobileVerificationFragment()
            val bundle = Bundle()
            bundle.putParcelable("country", mCountryList.get(selectedCountryPos))
            bundle.putString("mob", getFragmentViewHolder().etMob.text.toString())
            bundle.putString("email", getFragmentViewHolder().etEmail.text.toString())
            bundle.putString("pwd", getFragmentViewHolder().etPassword.text.toString())
            bundle.putString("msg", jsonObject.optString("message"))
            bundle.putString("from", "signup")
            // is_mobile, source_string and compare_string are optional in the reply. When a key is
            // absent, an empty string is stored under is_mobile, sender_id or prefix instead.
            val isMobile = if (jsonObject.has("is_mobile")) jsonObject.optString("is_mobile") else ""
            val mSenderId = if (jsonObject.has("source_string")) jsonObject.optString("source_string") else ""
            val mPrefix = if (jsonObject.has("compare_string")) jsonObject.optString("compare_string") else ""
            bundle.putString("is_mobile", isMobile)
            bundle.putString("sender_id", mSenderId)
            bundle.putString("prefix", mPrefix)
            fragment.setArguments(bundle)
            // The analytics event is pushed before navigation, once per successful reply.
            CommonUtils.pushCustomEvent(mActivity, "signup_complete_password", "Signup Complete With Password")
            addToBackStack(mActivity, fragment)
        }
    }

    override fun onPopBackStack(): Boolean {
        return false
    }

    override fun onErrorResponse(error: VolleyError?) {
        // Network and server errors also close the dialog and hand the Volley error to
        // VolleyResponseErrorHandler.
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    /**
     * isOtpResend is sent as the string true or false; the only call here passes false.
     */
    private fun makeSignupAPIRequest(isOtpResend: Boolean) {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val url = WebServiceConstants.GET_NEW_SIGNUP_API
        // Reads the spinner position now and stores it so handleResponse forwards the same
        // country. With no items the spinner reports -1, and the get below throws.
        selectedCountryPos = getFragmentViewHolder().spnCountry.selectedItemPosition
        val country = mCountryList.get(selectedCountryPos)
        val jsonObjReq = object : StringRequest(Request.Method.POST, url, this, this) {
            // getParams runs when Volley builds the request body, so field values are read at send
            // time. country_code falls back to an empty string when the country has none.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["mobile"] = getFragmentViewHolder().etMob.text.toString()
                params["email"] = getFragmentViewHolder().etEmail.text.toString()
                params["password"] = getFragmentViewHolder().etPassword.text.toString()
                params["country_code"] = country.countryCode ?: ""
                params["is_otp_resend"] = isOtpResend.toString()
                return params
            }
        }
        // Sign-up posts are never served from the Volley cache.
        jsonObjReq.setShouldCache(false)
        // A 90000 ms timeout with zero retries, so a slow server is awaited for up to 90 seconds
        // and the post is never sent twice. The backoff multiplier has no effect without retries.
        jsonObjReq.setRetryPolicy(DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT.toFloat()))
        AppController.getInstance().addToRequestQueue(jsonObjReq, ID_SIGN_UP)
    }


}
