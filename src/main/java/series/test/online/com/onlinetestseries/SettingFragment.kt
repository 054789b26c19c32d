/*
 * Builds and runs the settings screen: once the view holder is created it restores the WhatsApp
 * and SMS switches from preferences, shows or hides the WhatsApp card and prints the app version.
 * Card taps go to `onClick`, which opens other screens, logs out, starts support contact or shows
 * the rate-us dialog. Switch flips go to `onCheckedChanged`, which POSTs the new choice with
 * Volley and, on a successful reply, saves the switch state back to preferences. On a network
 * error or an unparseable reply the switch is flipped back, so the screen keeps matching the last
 * saved state.
 */
package series.test.online.com.onlinetestseries

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.facebook.login.LoginManager

import org.json.JSONObject

import series.test.online.com.onlinetestseries.signup.ChangePasswordFragment
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.UpdateRateStatusService
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class SettingFragment : BaseMaterialFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in `onAttach` and used by nearly every handler; reading it before attach throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var mActivity:Activity
    /**
     * Volley request tag; both subscription requests are queued under this same tag.
     */
    val WHATSAPP_ID:String = "whatsapp_id"
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The cast makes a null `activity` fail here, at attach time, rather than later in a
        // handler.
        mActivity=activity as Activity
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle(getString(R.string.item_setting))
        // Setting `isChecked` from code fires `onCheckedChanged`, but the switch isn't pressed, so
        // no request goes out.
        fragmentViewHolder.svWhatsapp.isChecked = OnlineTestPreferences.getBoolean(activity,"whatsapp_subs",false)
        fragmentViewHolder.svSms.isChecked=OnlineTestPreferences.getBoolean(activity,"sms_subs",false)
        // The WhatsApp card stays hidden unless the `whatsapp_subs_enable` flag has been stored as
        // true; the flag defaults to false.
        if (OnlineTestPreferences.getBoolean(activity,"whatsapp_subs_enable",false)){
            fragmentViewHolder.cvWhatsapp.visibility = View.VISIBLE
        }else{
            fragmentViewHolder.cvWhatsapp.visibility = View.GONE
        }
       try {
           // Reads the installed package's `versionName`; if the package lookup fails, the trace
           // is printed and the version label keeps its layout text.
           val pInfo = context!!.packageManager.getPackageInfo(mActivity.packageName, 0)
           val version = pInfo.versionName
           fragmentViewHolder.tvVersion.text="App Version : $version";

       } catch (e: PackageManager.NameNotFoundException) {
           e.printStackTrace()
       }
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }


    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onClick(v: View?) {
        // `v!!` throws on a null view; ids with no branch below are ignored.
        when (v!!.id) {
            R.id.cv_change_pwd ->{
                var fragment = ChangePasswordFragment()
                CommonUtils.addFragment(fragment,mActivity as FragmentActivity)
            }
            R.id.cv_logout ->{
                // Facebook logout runs only when the SDK returns a manager; the analytics event
                // and the move to login run either way.
                if(LoginManager.getInstance()!=null)
                    LoginManager.getInstance().logOut()
                CommonUtils.pushCustomEvent(mActivity,"student_logout","Student Logout")
                CommonUtils.TakeUserToLogin(mActivity as FragmentActivity)

            }
            R.id.cv_chat -> {
                CommonUtils.supportChatStart(mActivity)
            }
            R.id.cv_email ->{
                var emailaddress=arrayOf("support@helpdesk.example")
                CommonUtils.shareToGMail(context,emailaddress,"Support")
            }
            R.id.cv_call -> {
                val phoneNumber = "+91-000-0000000"
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                try {
                    // `ACTION_DIAL` only opens the dialer with the number filled in; if no app can
                    // handle it, the exception becomes a toast instead of a crash.
                    context!!.startActivity(callIntent)
                } catch (e: Exception) {
                    Toast.makeText(context, "There is no calling supported activity available.", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.cv_rate_us -> {
                // Opens the rate dialog 600 ms after the tap, through a `Handler` on the current
                // thread's looper.
                Handler().postDelayed({
                    showRateUdDialog()
                }, 600)
            }
            R.id.cv_terms_condition -> {
                val frag = TermsAndConditionFragment()
                var arg = Bundle()
                // The terms URL is read from preferences under `terms_condition` and handed to the
                // next fragment as `tc_url`.
                arg.putString("tc_url", OnlineTestPreferences.getString(mActivity, "terms_condition"))
                frag.arguments = arg
                addToBackStack(mActivity as FragmentActivity,frag)
            }
        }
    }

    /**
     * Shows a bottom-anchored, non-cancelable rating dialog whose three buttons each dismiss it
     * and tell `UpdateRateStatusService` the choice.
     */
    fun showRateUdDialog(){
        val rateDialog = LayoutInflater.from(mActivity).inflate(R.layout.layout_rate_us_dialog,null,false) as RelativeLayout
        val title =  rateDialog.findViewById<TextView>(R.id.title)
        val subTitle = rateDialog.findViewById<TextView>(R.id.sub_title)
        val rateNow = rateDialog.findViewById<TextView>(R.id.rate_now)
        val maybeLater = rateDialog.findViewById<TextView>(R.id.maybe_later)
        val dontAsk = rateDialog.findViewById<TextView>(R.id.dont_ask)
        val builder = Dialog(mActivity, R.style.DialogSlideAnim)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The later `setContentView(rateDialog)` replaces this content, so the inflated rate
        // layout is what is shown.
        builder.setContentView(R.layout.layout_upload_documents_dialog)
        val window = builder.window
        val wlp = window!!.attributes
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wlp.gravity = Gravity.BOTTOM
        // Clears only the blur bit; for example flags `0b0110` with blur `0b0100` become `0b0010`,
        // and every other flag stays as it was.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window!!.attributes = wlp
        builder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // With both calls the dialog can't be closed by an outside tap or by Back; only one of the
        // three buttons closes it.
        builder.setCanceledOnTouchOutside(false)
        builder.setCancelable(false)
        builder.setContentView(rateDialog)
        builder.show()

        // Server-provided texts replace the layout defaults only when stored and non-empty.
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity,"rate_title")))
            title.text = OnlineTestPreferences.getString(mActivity,"rate_title")

        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity,"rate_sub_title")))
            subTitle.text = OnlineTestPreferences.getString(mActivity,"rate_sub_title")

        rateNow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Opens the store listing, then dismisses the dialog and records `reviewed=yes`
                // with the service.
                CommonUtils.openPlayStore(mActivity)
                builder.dismiss()
                val intent = Intent(mActivity, UpdateRateStatusService::class.java)
                intent.putExtra("reviewed","yes")
                mActivity.startService(intent)
            }
        })

        maybeLater.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                builder.dismiss()
                val intent = Intent(mActivity, UpdateRateStatusService::class.java)
                // `no` marks a postponed rating, unlike `never` below.
                intent.putExtra("reviewed","no")
                mActivity.startService(intent)
            }
        })


        dontAsk.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                builder.dismiss()
                val intent = Intent(mActivity, UpdateRateStatusService::class.java)
                intent.putExtra("reviewed","never")
                mActivity.startService(intent)
            }
        })
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView!!.id){
            R.id.sv_whatsapp ->{
                // `isPressed` is true only for a user's touch, so the programmatic changes in
                // `onFragmentViewHolderCreated` and the rollbacks in the error paths don't start
                // another request.
                if (buttonView.isPressed){
                    if (isChecked)
                        hitWhatsappSubscriptionApi("OPT_OUT")
                    else
                        hitWhatsappSubscriptionApi("OPT_IN")
                }
            }
            R.id.sv_sms ->{
                if (buttonView.isPressed){
                    if (isChecked)
                        // The SMS API takes `"1"` when the switch is now on and `"0"` when it is
                        // off.
                        hitSmsSubscriptionApi("1")
                    else
                        hitSmsSubscriptionApi("0")
                }
            }
        }
    }

    /**
     * Shows the loading dialog, POSTs the WhatsApp opt value built by `PostParameters`, and saves
     * or rolls back the switch depending on the reply.
     */
    private fun hitWhatsappSubscriptionApi(optInOut: String) {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.WHATSAPP_SUBSCRIPTION_API,
            Response.Listener { response ->
                hideLoadingDialog()
                try {
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                    var jsonObject = JSONObject(response)
                    // If `validateVolleyResponse` rejects the JSON, nothing further happens here:
                    // no toast, no save and no rollback.
                    if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                        if (jsonObject.has("status") && jsonObject.optString("status").equals("success",true)){
                            Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_LONG).show()
                            // Saves the switch's current position, which is already the new one
                            // because the user flipped it before the request.
                            OnlineTestPreferences.putBoolean(mActivity,"whatsapp_subs",fragmentViewHolder.svWhatsapp.isChecked)
                        }else{
                            Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reached when the body isn't valid JSON or any step above throws; flipping
                    // the switch restores the position from before the tap.
                    fragmentViewHolder.svWhatsapp.isChecked = !fragmentViewHolder.svWhatsapp.isChecked
                    Toast.makeText(activity, getString(R.string.error_msg), Toast.LENGTH_LONG).show()
                }
            }, Response.ErrorListener { error ->
            hideLoadingDialog()
            // The error path flips the switch back without a toast.
            fragmentViewHolder.svWhatsapp.isChecked = !fragmentViewHolder.svWhatsapp.isChecked
        })
        {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley calls this when it builds the POST body, using the `optInOut` value
                // captured when the request was created.
                return PostParameters.setWhatsappSubscriptionParams(activity,optInOut)
            }
        }
        request.setShouldCache(false)
        // The first attempt waits 90 s; with backoff multiplier 1, Volley doubles the timeout on
        // each of up to five retries (90 s, 180 s, 360 s …), so the loading dialog can stay up for
        // a long time.
        request.retryPolicy = DefaultRetryPolicy(90000, 5, 1f)
        // Requests go through the app-wide queue owned by `AppController`.
        AppController.getInstance().addToRequestQueue(request, WHATSAPP_ID)
    }


    /**
     * Same flow as the WhatsApp call, but for SMS: it sends `isSubscribe` and saves or rolls back
     * `svSms`.
     */
    private fun hitSmsSubscriptionApi(isSubscribe: String) {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.SMS_SUBSCRIPTION_API,
            Response.Listener { response ->
                hideLoadingDialog()
                try {
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                    var jsonObject = JSONObject(response)
                    if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                        if (jsonObject.has("status") && jsonObject.optString("status").equals("success",true)){
                            Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_LONG).show()
                            // Saves the switch position the user chose only after a success
                            // status.
                            OnlineTestPreferences.putBoolean(mActivity,"sms_subs",fragmentViewHolder.svSms.isChecked)
                        }else{
                            Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reached on a parse failure or any exception above; the switch flips back to
                    // its position before the tap.
                    fragmentViewHolder.svSms.isChecked = !fragmentViewHolder.svSms.isChecked
                    Toast.makeText(activity, getString(R.string.error_msg), Toast.LENGTH_LONG).show()
                }
            }, Response.ErrorListener { error ->
            hideLoadingDialog()
            // A network failure only restores the switch; no message is shown.
            fragmentViewHolder.svSms.isChecked = !fragmentViewHolder.svSms.isChecked
        })
        {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.setSmsSubscriptionParams(activity,isSubscribe)
            }
        }
        // Caching is turned off so every flip reaches the server.
        request.setShouldCache(false)
        request.retryPolicy = DefaultRetryPolicy(90000, 5, 1f)
        // This request is tagged with `WHATSAPP_ID` as well.
        AppController.getInstance().addToRequestQueue(request, WHATSAPP_ID)
    }

    override fun createFragmentViewHolder(view: View?): SettingFragmentViewHolder {
        // Called by the base fragment with the inflated `fragment_setting` view; a null view
        // throws here.
        return SettingFragmentViewHolder(view!!)
    }

    override fun getFragmentViewHolder(): SettingFragmentViewHolder {
        // Narrows the base holder type so the fields below can be used without a cast at each call
        // site.
        return super.getFragmentViewHolder() as SettingFragmentViewHolder
    }
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_setting
    }

    /**
     * `inner` so the `init` block can register the enclosing fragment as the listener for the
     * cards and switches.
     */
    inner class SettingFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        val cvChangePwd = view.findViewById<CardView>(R.id.cv_change_pwd)
        val cvTermsCondition = view.findViewById<CardView>(R.id.cv_terms_condition)
        val cvLogout = view.findViewById<CardView>(R.id.cv_logout)
        val svWhatsapp = view.findViewById<Switch>(R.id.sv_whatsapp)
        val svSms = view.findViewById<Switch>(R.id.sv_sms)
        val cvChat = view.findViewById<CardView>(R.id.cv_chat)
        /**
         * This card is only shown or hidden; no click listener is set on it, and `onClick` has no
         * branch for it.
         */
        val cvWhatsapp = view.findViewById<CardView>(R.id.cv_whatsapp)
        val cvEmail = view.findViewById<CardView>(R.id.cv_email)
        val cvCall = view.findViewById<CardView>(R.id.cv_call)
        val cvRateUs = view.findViewById<CardView>(R.id.cv_rate_us)
        val tvVersion = view.findViewById<TextView>(R.id.tv_version)

        /**
         * Listeners are registered when the holder is built, which is before
         * `onFragmentViewHolderCreated` restores the switch states.
         */
        init {
            cvChangePwd.setOnClickListener(this@SettingFragment)
            cvTermsCondition.setOnClickListener(this@SettingFragment)
            cvLogout.setOnClickListener(this@SettingFragment)
            cvChat.setOnClickListener(this@SettingFragment)
            cvEmail.setOnClickListener(this@SettingFragment)
            cvCall.setOnClickListener(this@SettingFragment)
            cvRateUs.setOnClickListener(this@SettingFragment)
            svWhatsapp.setOnCheckedChangeListener(this@SettingFragment)
            svSms.setOnCheckedChangeListener(this@SettingFragment)
        }
    }

}
