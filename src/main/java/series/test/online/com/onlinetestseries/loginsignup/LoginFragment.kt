/*
 * Runs the first login screen. Creating the view posts an app-update check. Its reply fills
 * preLoginModel, which feeds the country spinner, shows or hides the activation rows, may show an
 * update dialog, and then asks for SMS permission. Continue validates the field and posts the
 * identifier with the selected country held in mCountry; the reply opens a password screen, an OTP
 * screen or an account-picker dialog. Facebook and Google callbacks post to their own endpoints
 * and end in handleLoginResponse, which stores the token and routes onward. The email field's tag
 * carries a user id picked in the dialog, and any edit clears it.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseLoginFragment
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.ClassroomActivationFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.adapter.CountryFlagArrayAdapter
import series.test.online.com.onlinetestseries.classroomtallentex.TallentexActivationFragment
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.model.loginsignupmodels.LoginModel
import series.test.online.com.onlinetestseries.model.loginsignupmodels.PreLoginModel
import series.test.online.com.onlinetestseries.model.loginsignupmodels.User
import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * The fragment is its own click, text, spinner and Volley listener, so the view holder and every
 * request can register it directly. It is passed as the error listener of each request built here,
 * so every network failure goes to onErrorResponse.
 */
class LoginFragment : BaseLoginFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Assigned in onAttach. Because it is lateinit, any use before attach throws instead of
     * returning null.
     */
    private lateinit var mActivity: FragmentActivity
    /**
     * Request code sent with the RECEIVE_SMS prompt and matched again in
     * onRequestPermissionsResult.
     */
    val MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 101
    private var isSocialLogin: Boolean = false
    /**
     * Each request kind is queued under its own tag in AppController's request queue.
     */
    protected val ID_LOGIN: String = "login"
    protected val ID_SIGN_UP_GOGGLE = "google_signup"
    protected val ID_SIGN_UP_FACEBOOK = "facebook_signup"
    protected val ID_CHECK_APP_UPDATES = "app_updates"
    /**
     * Both values are kept from the Facebook callback before the Facebook login request is posted.
     */
    private var facebookId: String? = null
    private var emailId: String? = null
    /**
     * Starts as an empty default model and is replaced by each app-update reply. Until a reply
     * with a country list arrives, validateFields and the sign-up button both stop with a toast.
     */
    var preLoginModel = PreLoginModel()
    /**
     * Read from the arguments in onCreate. It gates the update dialog in handAppUpdateResponse.
     */
    private var isFirstVisit: Boolean = false
    /**
     * When true, both activation rows stay hidden whatever the server flags say.
     */
    private var isFromActivationCode: Boolean = false
    /**
     * Set by the spinner. makeLoginAPIRequest also writes userId and maskingId into it, so this
     * one object carries both the country and the identifier into getParams and into the next
     * screen's arguments.
     */
    var mCountry: Country = Country()


    /**
     * Looks up every view once. The `view!!` calls mean a null view throws while the holder is
     * being built.
     */
    inner class LoginFragmentViewHolder(view: View?) : BaseMaterialFragment.BaseFragmentViewHolder(view) {
        val etEmailOrMob: EditText = view!!.findViewById(R.id.et_email_mob_no)
        val tvErrorMsgEmailMobInput: TextView = view!!.findViewById(R.id.tv_error_message_input_field)
        val spnCountry: Spinner = view!!.findViewById(R.id.spn_country_login)
        val tvContinue: TextView = view!!.findViewById(R.id.tv_continue_btn)
        val tvSignUp: TextView = view!!.findViewById(R.id.tv_signup)
        val ivFacebook: ImageView = view!!.findViewById(R.id.iv_facebook)
        val ivGoogle: ImageView = view!!.findViewById(R.id.iv_google)
        val llClassroomActivation: LinearLayout = view!!.findViewById(R.id.ll_classroom)
        val llTallentexActivation: LinearLayout = view!!.findViewById(R.id.ll_tallentex)
        val tvClassroomActivation: TextView = view!!.findViewById(R.id.tv_classroom_activation_text)
        val tvTallentexActivation: TextView = view!!.findViewById(R.id.tv_tallentex_activation_text)
        val tvClassroomClassRange: TextView = view!!.findViewById(R.id.tv_classroom_range)
        val deviderCcpTalentx: View = view!!.findViewById(R.id.devider_ccp_talentx)
        val fabChat: FloatingActionButton = view!!.findViewById(R.id.fab_chat)

        // The init block runs after the property initializers, so every view has been found before
        // any listener is attached.
        init {
            tvContinue.setOnClickListener(this@LoginFragment)
            tvSignUp.setOnClickListener(this@LoginFragment)
            ivFacebook.setOnClickListener(this@LoginFragment)
            ivGoogle.setOnClickListener(this@LoginFragment)
            fabChat.setOnClickListener(this@LoginFragment)
            llClassroomActivation.setOnClickListener(this@LoginFragment)
            llTallentexActivation.setOnClickListener(this@LoginFragment)
            etEmailOrMob.addTextChangedListener(this@LoginFragment)
        }
    }

    /**
     * Any change to the field hides the error and drops a user id chosen in the account dialog.
     * makeLoginAPIRequest then sends the typed text rather than a stored id.
     */
    override fun afterTextChanged(s: Editable?) {
        getFragmentViewHolder().tvErrorMsgEmailMobInput.visibility = View.GONE
        getFragmentViewHolder().etEmailOrMob.tag = null
    }

    /**
     * Left empty, so closing the Facebook dialog changes nothing here.
     */
    override fun fbDialogDismiss() {
    }

    /**
     * Left empty; a Facebook connection failure shows no message from this fragment.
     */
    override fun onFacebookConnectionFail(isVisible: Boolean, errorMessage: String?) {
    }

    /**
     * The `!!` on each argument means a null value from the Facebook callback throws before any
     * request is sent.
     */
    override fun onFacebookConnectionSuccess(userEmail: String?, id: String?, firstName: String?, lastName: String?, gender: String?) {
        facebookId = id
        emailId = userEmail
        if (mActivity != null && isAdded) {
            makefacebookLoginAPIRequest(emailId!!, id!!, firstName!!, lastName!!, gender!!)
        }
    }

    /**
     * Left empty; a Google connection failure shows no message from this fragment.
     */
    override fun onGooglePlusConnectionFail(isVisible: Boolean, errorMessage: String?) {
    }

    /**
     * Every argument is forced non-null, so a missing name or email throws here.
     */
    override fun onGooglePlusConnectionSuccess(emailId: String?, firstName: String?, lastName: String?) {
        makeGoogleLoginAPIRequest(emailId!!, firstName!!, lastName!!)
    }

    /**
     * Colours the status bar and reads two optional flags from the arguments. A missing key or
     * missing arguments leaves each flag false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting statusBarColor needs API 21 or newer, plus the system-bar background flag, to
        // take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
        val bundle = arguments
        if (bundle != null) {
            isFirstVisit = if (bundle.containsKey("first_time")) bundle.getBoolean("first_time") else false
            isFromActivationCode = if (bundle.containsKey("from_activation_code")) bundle.getBoolean("from_activation_code") else false
        }
    }

    override fun createFragmentViewHolder(view: View?): LoginFragmentViewHolder {
        return LoginFragmentViewHolder(view)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.layout_login_fragment
    }

    /**
     * The cast succeeds because createFragmentViewHolder always builds a LoginFragmentViewHolder.
     */
    override fun getFragmentViewHolder(): LoginFragmentViewHolder {
        return super.getFragmentViewHolder() as LoginFragmentViewHolder
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Keeps the host as a FragmentActivity for dialogs, navigation and requests. A host of any
     * other type throws ClassCastException here.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity as FragmentActivity
    }

    /**
     * Dispatches on the id of the tapped view. The ids match the views registered in the view
     * holder's init block.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.tv_continue_btn -> {
                // The keypad is hidden whether or not validation passes. A login request starts
                // only when both checks pass.
                if (validateFields())
                    makeLoginAPIRequest()
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
            }
            R.id.tv_signup -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                // The sign-up screen receives the country list and the terms link and text from
                // the update reply.
                val signUpFragment = SignUpFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("country_list", preLoginModel.countryList)
                bundle.putString("tc_url", preLoginModel.tcUrl)
                bundle.putString("tc_text", preLoginModel.tcText)
                signUpFragment.arguments = bundle
                CommonUtils.pushCustomEvent(mActivity, "signup_start", "Signup Start")
                // The event is logged before this check. Navigation happens only once a non-empty
                // country list has loaded; otherwise a toast is shown.
                if (preLoginModel.countryList != null && !preLoginModel.countryList.isEmpty())
                    addToBackStack(mActivity, signUpFragment)
                else
                    Toast.makeText(mActivity, "Please select country code", Toast.LENGTH_SHORT).show()
            }
            R.id.iv_facebook -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                // Marks a social login and then starts the base-class Facebook flow.
                isSocialLogin = true
                getFacebookAccessToken()
            }
            R.id.iv_google -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                isSocialLogin = true
                googleSignIn()
            }
            // The activation rows open their own screens on the back stack without any request
            // from here.
            R.id.ll_classroom -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                val classroomActivationFragment = ClassroomActivationFragment()
                addToBackStack(mActivity, classroomActivationFragment)
            }
            R.id.ll_tallentex -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                val tallentexActivationFragment = TallentexActivationFragment()
                addToBackStack(mActivity, tallentexActivationFragment)
            }
            // Starts support chat and logs the button press.
            R.id.fab_chat -> {
                CommonUtils.supportChatStart(mActivity)
                CommonUtils.pushCustomEvent(mActivity, "support_button_pressed", "Support Button Pressed")
            }
        }
    }

    /**
     * The checks run in order: first a loaded country list, then a non-empty field. For example,
     * with the list loaded and the field empty, the inline error shows and the method returns
     * false. Text made only of spaces passes here and is trimmed later in makeLoginAPIRequest.
     */
    private fun validateFields(): Boolean {
        if (preLoginModel.countryList == null || preLoginModel.countryList.isEmpty()) {
            Toast.makeText(mActivity, "Please select country code", Toast.LENGTH_SHORT).show()
            return false
        }
        if (TextUtils.isEmpty(getFragmentViewHolder().etEmailOrMob.text)) {
            getFragmentViewHolder().tvErrorMsgEmailMobInput.text = "Please enter mobile number or email Id"
            getFragmentViewHolder().tvErrorMsgEmailMobInput.visibility = View.VISIBLE
            return false
        }
        return true
    }

    /**
     * The update check runs each time the view holder is created, so a recreated view reloads the
     * country list and flags.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Login")
        setNavigationIcon(-1)
        makeCheckUpdatedVersionAPiCall()
    }


    /**
     * p2 indexes the same countryList that the spinner adapter was built from in
     * handAppUpdateResponse, so positions line up with entries.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        mCountry = preLoginModel.countryList.get(p2)

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, outState: Bundle?) {

    }

    /**
     * Clearing the field also fires afterTextChanged, which hides the error and drops the tag.
     * Returning to this screen therefore starts with an empty identifier.
     */
    override fun onResume() {
        super.onResume()
        getFragmentViewHolder().etEmailOrMob.setText("")
    }

    // Login request for normal login
    private fun makeLoginAPIRequest() {
        // The loading dialog is hidden in the success listener or in onErrorResponse.
        showLoadingDialog(mActivity, getString(R.string.loading))
        // A non-empty tag means an account was picked in the dialog. The real id goes out as
        // userId and the masked text as maskingId. Otherwise the typed text is used. For example,
        // " 9876543210 " becomes userId "9876543210" and maskingId "".
        if (getFragmentViewHolder().etEmailOrMob.tag != null && !TextUtils.isEmpty(getFragmentViewHolder().etEmailOrMob.tag.toString())) {
            mCountry.userId = getFragmentViewHolder().etEmailOrMob.tag.toString()
            mCountry.maskingId = getFragmentViewHolder().etEmailOrMob.text.toString().trim()
        } else {
            mCountry.userId = getFragmentViewHolder().etEmailOrMob.text.toString().trim()
            mCountry.maskingId = ""
        }

        // The success listener is inline, and the fragment itself handles errors.
        val postRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.NEW_LOGIN,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        hideLoadingDialog()
                        // A reply that fails validateObject shows the generic error string instead
                        // of being parsed.
                        if (ValidationUtils.validateObject(response)) {
                            val gson = Gson()
                            val loginModel = gson.fromJson(response, LoginModel::class.java)

                            // A status of "true" (any case) means success. defaultView "password"
                            // opens the password screen, and any other value opens the OTP screen.
                            // "multiple-account-exists" opens the account picker, and every other
                            // status shows the server's message.
                            if (loginModel != null && loginModel.status.equals("true", true)) {
                                CommonUtils.pushCustomEvent(mActivity, "login_start", "Login Start")
                                if (loginModel!!.defaultView.equals("password", true)) {
                                    val loginWithPasswordFragment = LoginWithPasswordFragment()
                                    val bundle = Bundle()
                                    // The keys are the KClass strings of LoginModel and Country.
                                    // The next screen must read them back with the same keys.
                                    bundle.putParcelable(LoginModel::class.toString(), loginModel)
                                    bundle.putParcelable(Country::class.toString(), mCountry)
                                    bundle.putParcelableArrayList("country_list", preLoginModel.countryList)
                                    bundle.putString("from", "login")
                                    loginWithPasswordFragment.arguments = bundle
                                    addToBackStack(mActivity, loginWithPasswordFragment)
                                } else {
                                    val loginWithOtpFragment = LoginWithOtpFragment()
                                    val bundle = Bundle()
                                    bundle.putParcelable(LoginModel::class.toString(), loginModel)
                                    bundle.putParcelable(Country::class.toString(), mCountry)
                                    bundle.putParcelableArrayList("country_list", preLoginModel.countryList)
                                    bundle.putString("from", "login")
                                    // All three values depend on the isMobile null check. When
                                    // isMobile is null, is_mobile, sender_id and prefix are all
                                    // sent as "".
                                    val isMobile: String = if (loginModel.isMobile != null) loginModel.isMobile else ""
                                    val sendoridId: String = if (loginModel.isMobile != null) loginModel.sourceString else ""
                                    val prefix: String = if (loginModel.isMobile != null) loginModel.compareString else ""
                                    bundle.putString("is_mobile", isMobile)
                                    bundle.putString("sender_id", sendoridId)
                                    bundle.putString("prefix", prefix)
                                    loginWithOtpFragment.arguments = bundle
                                    addToBackStack(mActivity, loginWithOtpFragment)
                                }
                            } else if (loginModel != null && loginModel.status.equals("multiple-account-exists", true)) {
                                // Lets the user pick one account. Picking one resends this request
                                // with the chosen id in the field's tag.
                                showRadioButtonsDialog(loginModel, "Select Account")
                            } else {
                                val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
                                volleyResponseErrorHandler.handleErrorMessage(loginModel!!.message)
                            }

                        } else {
                            val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
                            volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg))
                        }
                    }
                },
                this) {
            // Volley calls getParams when it builds the body, so the values are read from mCountry
            // at send time.
            override fun getParams(): MutableMap<String, String> {
                // maskingId is not among the posted values; only userId and the selected country's
                // codes and time zone are sent.
                val params = PostParameters.newSignIn(mCountry.userId, mCountry.mobileCode, mCountry.countryCode, mCountry.country, mCountry.timeZone)
                return params
            }
        }
        // A 90000 ms timeout with zero retries means a slow login is sent once and never posted
        // again by Volley.
        postRequest.setShouldCache(false)
        postRequest.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)
        AppController.getInstance().addToRequestQueue(postRequest, ID_LOGIN)
    }

    /**
     * Adds one radio button per userData entry, with the masked id as its text and the real id as
     * its tag. Checking a button fills the field and resends the login.
     */
    private fun showRadioButtonsDialog(loginModel: LoginModel, title: String) {
        val dialogView = mActivity.layoutInflater.inflate(R.layout.layout_dialog_multiple_login_id, null)
        val dialog = AlertDialog.Builder(mActivity).create()
        val rgReasons = dialogView.findViewById<View>(R.id.rg_reasons) as RadioGroup
        val tvTitle = dialogView.findViewById<View>(R.id.tv_title) as TextView
        val tvMessage = dialogView.findViewById<View>(R.id.tv_message) as TextView
        tvTitle.text = title
        tvMessage.text = loginModel.message


        for (i in 0 until loginModel.userData.size) {
            // Each button is inflated with no parent and then added to the group.
            val rbUser = layoutInflater.inflate(R.layout.item_radio_button_reasons, null) as RadioButton

            rgReasons.addView(rbUser)
            try {
                rbUser.text = (loginModel.userData[i] as User).maskedUserId
                rbUser.tag = (loginModel.userData[i] as User).userId
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        // i is the id of the newly checked button, looked up inside the dialog's own view.
        rgReasons.setOnCheckedChangeListener { radioGroup, i ->
            val rb = dialogView.findViewById<View>(i) as RadioButton
            // The text is set before the tag on purpose. setText fires afterTextChanged, which
            // nulls the tag, so reversing these two lines would lose the chosen id.
            getFragmentViewHolder().etEmailOrMob.setText(rb.text)
            getFragmentViewHolder().etEmailOrMob.tag = rb.tag.toString()
            // With the tag now set, makeLoginAPIRequest posts the real user id and keeps the
            // masked text as maskingId.
            makeLoginAPIRequest()
            dialog.cancel()
        }


        dialog.setView(dialogView)
        dialog.show()

    }

    /**
     * Runs only when RECEIVE_SMS is not granted. If Android reports that a rationale should be
     * shown, the app's settings page opens; otherwise the system prompt appears.
     */
    private fun requestSmsPermission() {
        // check permission is given
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            // request permission (see result in onRequestPermissionsResult() method)
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECEIVE_SMS)) {
                // Redirect to setting
                val localIntent = Intent()
                // This action string is the platform's application-details settings action. The
                // package URI points it at this app.
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", mActivity.packageName, null)
                startActivity(localIntent)
            } else {
                // The fragment's own requestPermissions is used, so the result is delivered to
                // this fragment's onRequestPermissionsResult.
                requestPermissions(
                        arrayOf(Manifest.permission.RECEIVE_SMS),
                        MY_PERMISSIONS_REQUEST_RECEIVE_SMS)
            }
        }
    }


    /**
     * Only request code 101 is matched; any other code passes through with no action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_RECEIVE_SMS -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0) {
                    val grantResult = grantResults[0]
                }

                return
            }
        }
    }

    /**
     * Posts the app's version name. On "success" it fills the screen and then asks for SMS
     * permission; on any other status it shows the server's msg if one is present. No cache or
     * retry settings are changed, so Volley's defaults apply.
     */
    protected fun makeCheckUpdatedVersionAPiCall() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val postRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.CHECK_APP_UPDATE,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        hideLoadingDialog()
                        // Logs the raw reply before any validation.
                        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                        if (ValidationUtils.validateObject(response)) {
                            try {
                                val gson = GsonBuilder().create()
                                // The model is replaced before its status is checked, so even a
                                // failed reply overwrites the previous country list and flags.
                                preLoginModel = gson.fromJson(response, PreLoginModel::class.java)
                                // This endpoint signals success with "success", while the login
                                // endpoint uses "true".
                                if (preLoginModel.status.equals("success", true)) {
                                    handAppUpdateResponse()
                                    // Permission is requested only after the spinner and rows are
                                    // set up from the new model.
                                    requestSmsPermission()
                                } else if (!TextUtils.isEmpty(preLoginModel.msg)) {
                                    AlertDialogHelper.showAlertDialog(mActivity, "" + preLoginModel.msg)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                            }
                        } else {
                            val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
                            volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg))
                        }
                    }
                },
                this) {
            override fun getParams(): MutableMap<String, String> {
                val params = PostParameters.setCheckAppUpdateParams(mActivity, CommonUtils.getVersionName(mActivity))
                return params
            }
        }

        AppController.getInstance().addToRequestQueue(postRequest, ID_CHECK_APP_UPDATES)
    }

    /**
     * Builds the spinner from the country list and pre-selects the device's country. It then shows
     * or hides the activation rows and divider and may show the update dialog.
     */
    private fun handAppUpdateResponse() {
        val loginFragmentViewHolder = getFragmentViewHolder()
        if (preLoginModel.countryList != null) {
            // The adapter holds the same list that onItemSelected indexes into.
            val mCountryFlagAdapter = CountryFlagArrayAdapter(context!!, R.layout.item_country_dropdown_view, preLoginModel.countryList)
            loginFragmentViewHolder.spnCountry.adapter = mCountryFlagAdapter
            loginFragmentViewHolder.spnCountry.onItemSelectedListener = this
            // The first entry whose countryCode matches the device's code (ignoring case) is
            // selected. With an empty device code or no match, the spinner keeps its default
            // position.
            val countryCode = CommonUtils.getCountryCode(mActivity)
            if (!TextUtils.isEmpty(countryCode)) {
                val size = preLoginModel.countryList.size
                for (i in 0 until size) {
                    val country = preLoginModel.countryList.get(i)
                    if (country.countryCode.equals(countryCode, true)) {
                        loginFragmentViewHolder.spnCountry.setSelection(i)
                        break
                    }
                }
            }
        }

        // A row shows only when the screen was not opened from an activation code and the server
        // flag is on. Its texts are rendered as HTML.
        if (!isFromActivationCode) {
            if (preLoginModel.showCcp) {
                loginFragmentViewHolder.llClassroomActivation.visibility = View.VISIBLE
                loginFragmentViewHolder.tvClassroomActivation.text = Html.fromHtml(preLoginModel.ccpNewText)
                loginFragmentViewHolder.tvClassroomClassRange.text = Html.fromHtml(preLoginModel.ccpSubText)
            } else
                loginFragmentViewHolder.llClassroomActivation.visibility = View.GONE
        } else
            loginFragmentViewHolder.llClassroomActivation.visibility = View.GONE

        if (!isFromActivationCode) {
            if (preLoginModel.showTallentex) {
                loginFragmentViewHolder.llTallentexActivation.visibility = View.VISIBLE
                loginFragmentViewHolder.tvTallentexActivation.text = Html.fromHtml(preLoginModel.getTallentexNewText())
            } else
                loginFragmentViewHolder.llTallentexActivation.visibility = View.GONE
        } else
            loginFragmentViewHolder.llTallentexActivation.visibility = View.GONE

        // The divider depends only on the two server flags.
        if (preLoginModel.showCcp || preLoginModel.showTallentex)
            loginFragmentViewHolder.deviderCcpTalentx.visibility = View.VISIBLE
        else
            loginFragmentViewHolder.deviderCcpTalentx.visibility = View.GONE


        // The update dialog appears only on a first visit when the reply reports an update.
        // isUpdateRequired is passed to the helper, and this button only dismisses the dialog.
        if (isFirstVisit) {
            if (preLoginModel.isUpdateAvailable)
                AlertDialogHelper.showAppUpdateDialog(mActivity, preLoginModel.appUpdateTitle, preLoginModel.appUpdateMessage, preLoginModel.isUpdateRequired,
                        DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
        }

    }

    /**
     * Posts the Google profile and hands a parseable reply to handleLoginResponse with type
     * "google".
     */
    private fun makeGoogleLoginAPIRequest(emailId: String, firstName: String, lastName: String) {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val postRequest = object : StringRequest(Request.Method.POST,
                WebServiceConstants.GET_GOOGLE_LOGIN_TOKEN, Response.Listener<String> { response ->
            hideLoadingDialog()
            // Text that is not JSON becomes null, so it shows the generic error instead of
            // throwing.
            val obj = try { JSONObject(response) } catch (e: JSONException) { null }
            if (obj != null && ValidationUtils.validateObject(response))
                handleLoginResponse(obj, response, "google")
            else {
                val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
                volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg))
            }
        }, this) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["email"] = emailId
                params["first_name"] = firstName
                params["last_name"] = lastName
                return params
            }
        }
        // Caching is turned off; timeouts and retries keep Volley's defaults because no retry
        // policy is set.
        postRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(postRequest, ID_SIGN_UP_GOGGLE)
    }

    /**
     * Posts the Facebook profile, including the Facebook id, and handles the reply as type
     * "facebook".
     */
    private fun makefacebookLoginAPIRequest(userEmailId: String, facebookId: String, firstName: String,
                                            lastName: String, gender: String) {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val postRequest = object : StringRequest(Request.Method.POST,
                WebServiceConstants.GET_FACEBOOK_LOGIN_TOKEN, Response.Listener<String> { response ->
            hideLoadingDialog()
            // As in the Google request, a reply that is not JSON falls through to the generic
            // error.
            val obj = try { JSONObject(response) } catch (e: JSONException) { null }
            if (obj != null && ValidationUtils.validateObject(response))
                handleLoginResponse(obj, response, "facebook")
            else {
                val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
                volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg))
            }
        }, this) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["email"] = userEmailId
                params["facebook_id"] = facebookId
                params["first_name"] = firstName
                params["last_name"] = lastName
                params["gender"] = gender
                return params
            }
        }
        postRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(postRequest, ID_SIGN_UP_FACEBOOK)
    }


    /**
     * Handles a raw reply as a "normal" login. The text is parsed into JSON before validateObject
     * runs.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
        val obj = JSONObject(response)
        if (ValidationUtils.validateObject(response))
            handleLoginResponse(obj, response, "normal")
        else {
            val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
            volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * this mehtod handle login api resposne
     * @param response
     */
    fun handleLoginResponse(jsonObj: JSONObject, response: String?, type: String) {
        if (jsonObj.optString("status") != null && jsonObj.optString("status").equals("success", true)) {
            OnlineTestPreferences.putString(mActivity, "authToken", jsonObj.optString("authToken"))
            OnlineTestPreferences.putString(mActivity, "username", jsonObj.optString("user_id"))
            if (type.equals("facebook", true))
                CommonUtils.pushCustomEventWithId(mActivity, "login_facebook_login", "Login Facebook Login", jsonObj.optString("user_id"))
            else if (type.equals("google", true))
                CommonUtils.pushCustomEventWithId(mActivity, "login_google_login", "Login Google Login", jsonObj.optString("user_id"))
            else
                CommonUtils.pushCustomEventWithId(mActivity, "login_start", "Login Start", jsonObj.optString("user_id"))
            val intent = Intent(mActivity, RefreshDeviceTokenService::class.java)
            mActivity.startService(intent)
            // optBoolean yields false for a missing or non-boolean value. Mobile verification is
            // checked first, so when both flags are true that screen wins.
            if (jsonObj.has("mobile_verification_required") && jsonObj.optBoolean("mobile_verification_required")) {
                val mobileVerificationFragment = MobileVerificationFragment()
                val bundle = Bundle()
                // The raw reply is passed along as text, so the next screen parses it again
                // itself.
                bundle.putString("response_otp_or_pwd", response)
                bundle.putString("msg", "Please enter mobile number")
                mobileVerificationFragment.arguments = bundle
                addToBackStack(mActivity, mobileVerificationFragment)
            } else if (jsonObj.has("other_details_required") && jsonObj.optBoolean("other_details_required")) {
                val basicInfoFragment = BasicInfoFragment()
                val bundle = Bundle()
                bundle.putString("info", response)
                basicInfoFragment.arguments = bundle
                addToBackStack(mActivity, basicInfoFragment)
            } else {
                // The activated flag is saved only on the direct path to the dashboard, not when
                // more details are still needed.
                OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true)
                CommonUtils.moveToDashboard(mActivity, true)
            }

        } else {
            val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
            volleyResponseErrorHandler.handleErrorMessage(jsonObj.optString("message"))
        }
    }


    /**
     * Serves as the error listener for all four requests: it hides the loading dialog and hands
     * the error to the shared handler.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        val volleyResponseErrorHandler = VolleyResponseErrorHandler(mActivity)
        volleyResponseErrorHandler.handleError(error)
        Log.e("Erroer", error.toString())
    }

    /**
     * Empty; only afterTextChanged reacts to edits.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Empty for the same reason; the error and tag are reset in afterTextChanged.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
