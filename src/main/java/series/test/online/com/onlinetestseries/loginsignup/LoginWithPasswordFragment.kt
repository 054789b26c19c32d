/*
 * Password sign-in screen for an account whose identifier and country arrive in the fragment
 * arguments. onFragmentViewHolderCreated reads a LoginModel, a Country, the country list and a
 * "from" marker into lateinit fields, then initView adapts the layout for password entry. Taps
 * reach onClick, where Login validates the field and queues a Volley POST whose results come back
 * to onResponse or onErrorResponse on this same fragment. A successful reply stores the auth token
 * and user id, then routes to mobile verification, basic info or the dashboard; other taps open
 * the OTP, forgot-password or change-identifier flows.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.model.loginsignupmodels.LoginModel
import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class LoginWithPasswordFragment : BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Keeps the overflow menu off this screen.
     */
    override fun isShowOverFlowMenu(): Boolean = false

    private lateinit var mActivity: FragmentActivity
    /**
     * Request tag passed with every password-login request added to the shared Volley queue.
     */
    private var LOGIN_PASSWORD_ID: String = "login_pwd"
    /**
     * Tracks whether etPwd shows plain text; it starts false, matching the masked field, and only
     * the eye icon branch in onClick flips it.
     */
    private var isPasswordVisible: Boolean = false
    lateinit var mCountry: Country
    lateinit var mFrom: String
    lateinit var mLoginModel: LoginModel
    /**
     * Not used on this screen; it is only forwarded to the OTP and forgot-password fragments so
     * they can offer the same countries.
     */
    lateinit var mCoountryList: java.util.ArrayList<Country>
    /**
     * Caches the host as a FragmentActivity; callbacks, toasts, preferences and navigation all go
     * through mActivity, so they assume this ran first.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity as FragmentActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }

    }

    /**
     * Builds the holder that looks up views and wires their clicks; getFragmentViewHolder casts
     * the base holder back to this type for typed access.
     */
    override fun createFragmentViewHolder(view: View?): BaseFragmentViewHolder {
        return LoginWithPasswordFragmentViewHolder(view!!)

    }

    override fun getFragmentViewHolder(): LoginWithPasswordFragmentViewHolder {
        return super.getFragmentViewHolder() as LoginWithPasswordFragmentViewHolder
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // initView reads mLoginModel and mCountry unconditionally, so these arguments must be
        // present or the lateinit access fails.
        if (arguments != null) {
            // Keys are the KClass strings of the model types, the same keys onClick uses when it
            // hands these objects to LoginWithOtpFragment.
            mLoginModel = arguments!!.getParcelable(LoginModel::class.toString()) as LoginModel
            mCountry = arguments!!.getParcelable(Country::class.toString()) as Country
            mCoountryList = arguments!!.getParcelableArrayList("country_list")
            mFrom = arguments!!.getString("from")
        }
        initView()
    }

    private fun initView() {

        setTitle("Login");
        // The OTP link card shows only when showOtpLink equals "yes", ignoring case; any other
        // value hides it.
        if (mLoginModel.showOtpLink.equals("yes", true)) {
            fragmentViewHolder.cvLoginWithOtp.visibility = View.VISIBLE
        } else
            fragmentViewHolder.cvLoginWithOtp.visibility = View.GONE
        // The layout serves both OTP and password entry, so its shared views get password wording
        // here and the mobile-code widgets are hidden.
        fragmentViewHolder.tvLoginWithOtp.text = "Login using an OTP"
        fragmentViewHolder.tvMobNumHeading.visibility=View.GONE
        fragmentViewHolder.tvMobileCode.visibility=View.GONE


        fragmentViewHolder.etPwd.hint = "Password"
        fragmentViewHolder.ivEyeShow.visibility = View.VISIBLE
        fragmentViewHolder.tvForgotPwd.text = "Forgot Password?"

        // A non-empty masking id is shown in preference to the raw user id, which still goes to
        // the server in getParams.
        if (!TextUtils.isEmpty(mCountry.maskingId)) {
            fragmentViewHolder.etMob.setText(mCountry.maskingId)
        } else {
            fragmentViewHolder.etMob.setText(mCountry.userId)

        }
        if (!TextUtils.isEmpty(mCountry.imgPath))
            Picasso.get().load(mCountry.imgPath).into(fragmentViewHolder.ivFag)

    }

    override fun onResponse(response: String?) {
        hideLoadingDialog()
        // The body is parsed before validateObject is consulted, so the JSON fields below come
        // from this object.
        val mLoginResponse = try { JSONObject(response) } catch (e: JSONException) { null }
        if (mLoginResponse != null && ValidationUtils.validateObject(response)) {
            // The two negations cancel, so this branch runs when status is "true" in any letter
            // case.
            if (!mLoginResponse.getString("status").equals("true", true).not()) {
                // The token and user id are saved before any routing, so they are stored even when
                // verification or extra details are still required.
                OnlineTestPreferences.putString(mActivity, "authToken", mLoginResponse.optString("authToken"))
                OnlineTestPreferences.putString(mActivity, "username", mLoginResponse.optString("user_id"))
                Toast.makeText(mActivity, mLoginResponse.optString("message"), Toast.LENGTH_SHORT).show()
                mActivity.startService(Intent(mActivity, RefreshDeviceTokenService::class.java))

                CommonUtils.pushCustomEvent(mActivity, "login_complete_password", "Login Complete With Password")


                // Mobile verification is checked first; a reply with both flags true goes to
                // MobileVerificationFragment, and only a reply with neither marks the user
                // activated.
                if (mLoginResponse.has("mobile_verification_required") && mLoginResponse.optBoolean("mobile_verification_required")) {
                    var fragment = MobileVerificationFragment()
                    var bundle = Bundle()
                    // The raw response string is handed on, leaving the next fragment to read what
                    // it needs from it.
                    bundle.putString("response_otp_or_pwd", response)
                    bundle.putString("msg", "Please enter mobile number")
                    fragment.arguments = bundle
                    BaseMaterialFragment.replace(fragmentManager, R.id.fragment_container, fragment)
                } else if (mLoginResponse.has("other_details_required") && mLoginResponse.optBoolean("other_details_required")) {
                    var fragment = BasicInfoFragment()
                    var bundle = Bundle()
                    bundle.putString("info", response)
                    fragment.arguments = bundle
                    BaseMaterialFragment.replace(fragmentManager, R.id.fragment_container, fragment)
                } else {
                    OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true)
                    CommonUtils.moveToDashboard(mActivity, true)
                }
            } else {
                // A status other than "true" shows the server's own message.
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(mLoginResponse.getString("message"))
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * Transport and HTTP failures end up here; the loading dialog opened in
     * makeLoginWithPwdRequest is dismissed before the error is handled.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    override fun onClick(v: View?) {
        // All views in the holder share this listener, so the id decides the action.
        when (v!!.id) {
            R.id.tv_login -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                if (validateFields()) {
                    makeLoginWithPwdRequest()
                }
            }
            R.id.tv_login_with_otp_or_pwd -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                // Reached from the login flow, it pushes the OTP screen with from set to "pwd".
                // Arriving any other way, it pops the back stack to return to the screen
                // underneath.
                if (mFrom.equals("login", true)) {
                    var mFragment = LoginWithOtpFragment()
                    var bundle = Bundle()
                    bundle.putParcelable(LoginModel::class.toString(), mLoginModel)
                    bundle.putParcelable(Country::class.toString(), mCountry)
                    bundle.putParcelableArrayList("country_list", mCoountryList)
                    bundle.putString("from", "pwd")
                    mFragment.arguments = bundle
                    BaseMaterialFragment.addToBackStack(mActivity, mFragment)
                } else {
                    BaseMaterialFragment.popBackStack(fragmentManager)
                }
            }
            R.id.tv_change -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                // Sends the user back to pick a different identifier and logs the change as an
                // analytics event.
                CommonUtils.TakeUserToLogin(mActivity)
                CommonUtils.pushCustomEvent(mActivity, "login_userid_change", "Login User Id Change")
            }
            R.id.iv_hide_show -> {
                if (!isPasswordVisible) {
                    fragmentViewHolder.etPwd.transformationMethod = SingleLineTransformationMethod.getInstance()
                    // The cursor goes to the end of the trimmed text. For example, "abc  " has
                    // length 5 but the cursor lands at 3, before the trailing spaces.
                    fragmentViewHolder.etPwd.setSelection(fragmentViewHolder.etPwd.text.toString().trim { it <= ' ' }.length)
                    fragmentViewHolder.ivEyeShow.setImageResource(R.drawable.material_login_showpassword_active)
                    isPasswordVisible = true
                } else {
                    fragmentViewHolder.etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    fragmentViewHolder.etPwd.setSelection(fragmentViewHolder.etPwd.text.toString().trim { it <= ' ' }.length)
                    fragmentViewHolder.ivEyeShow.setImageResource(R.drawable.material_login_showpassword_unactive)
                    isPasswordVisible = false
                }
            }
            // Opens password recovery, passing the user id under "email" along with the masking id
            // and country list.
            R.id.tv_forgot_pwd_or_resend -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                var fragment = OtpSendForgotPasswordFragment()
                var bundle = Bundle()
                bundle.putParcelableArrayList("country_list", mCoountryList)
                bundle.putString("email", mCountry.userId)
                bundle.putString("masking_id", mCountry.maskingId)
                CommonUtils.pushCustomEvent(mActivity, "login_forgot_password_link", "Login Forgot Password Link")
                fragment.arguments = bundle
                BaseMaterialFragment.addToBackStack(mActivity, fragment)

            }
        }
    }

    /**
     * The fragment is both success and error listener, so the reply returns through onResponse or
     * onErrorResponse, which close the dialog shown here.
     */
    private fun makeLoginWithPwdRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        var loginViaPasswordRequest: StringRequest = object : StringRequest(Method.POST, WebServiceConstants.LOGIN_VIA_PASSWORD, this@LoginWithPasswordFragment, this@LoginWithPasswordFragment) {
            // Volley calls getParams when it builds the body, so the password is read from etPwd
            // at send time; the other fields come from mCountry.
            override fun getParams(): MutableMap<String, String> {
                return PostParameters.loginPwdParams(mCountry.userId, fragmentViewHolder.etPwd.text.toString(), mCountry.mobileCode, mCountry.countryCode, mCountry.country, mCountry.timeZone)
            }
        }
        loginViaPasswordRequest.setShouldCache(false)
        // 90-second timeout, zero retries and backoff 1: a slow login is not resent automatically.
        loginViaPasswordRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f));
        AppController.getInstance().addToRequestQueue(loginViaPasswordRequest, LOGIN_PASSWORD_ID)
    }

    /**
     * Only emptiness is checked; a password of spaces passes and is sent as typed.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(fragmentViewHolder.etPwd.text)) {
            Toast.makeText(mActivity, "Please enter password", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Nothing is restored here; a recreated fragment rebuilds its fields from arguments in
     * onFragmentViewHolderCreated.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun getFragmentLayout(): Int {
        // Inflates the layout with the "or_otp" and "or_pwd" view ids; initView adjusts its labels
        // for password mode.
        return R.layout.fragment_login_with_otp
    }

    /**
     * Inner class, so it can register the enclosing fragment as the click listener for each
     * interactive view.
     */
    inner class LoginWithPasswordFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        var cvLoginWithOtp: CardView
        var ivFag: ImageView
        var tvMobileCode: TextView
        var tvChange: TextView
        var etMob: EditText
        var etPwd: EditText
        var ivEyeShow: ImageView
        var tvForgotPwd: TextView
        var tvLoginWithOtp: TextView
        var tvLogin: TextView
        var tvMobNumHeading: TextView

        init {
            tvMobNumHeading=view.findViewById(R.id.tv_mob_num_heading)
            cvLoginWithOtp = view.findViewById(R.id.cv_login_with_otp_or_pwd)
            ivFag = view.findViewById(R.id.iv_flag)
            tvMobileCode = view.findViewById(R.id.tv_country_code)
            etMob = view.findViewById(R.id.et_mob)
            tvChange = view.findViewById(R.id.tv_change)
            etPwd = view.findViewById(R.id.et_password_or_otp)
            ivEyeShow = view.findViewById(R.id.iv_hide_show)
            tvForgotPwd = view.findViewById(R.id.tv_forgot_pwd_or_resend)
            tvLogin = view.findViewById(R.id.tv_login)
            tvLoginWithOtp = view.findViewById(R.id.tv_login_with_otp_or_pwd)
            tvChange.setOnClickListener(this@LoginWithPasswordFragment)
            tvLogin.setOnClickListener(this@LoginWithPasswordFragment)
            tvLoginWithOtp.setOnClickListener(this@LoginWithPasswordFragment)
            ivEyeShow.setOnClickListener(this@LoginWithPasswordFragment)
            tvForgotPwd.setOnClickListener(this@LoginWithPasswordFragment)
        }
    }
}
