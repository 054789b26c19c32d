/*
 * TALLENTEX activation, OTP step. With from = single_mobile (student check answered "success")
 * the OTP sent to the registered mobile is entered and posted to TALLENTEX_SINGLE_OTP_VERIFY_API
 * with that mobile, dob and roll number (all from TallentexStudentModel). With from =
 * double_mobile (after MobileVerificationTallentexClassroomFragment) one OTP per number of
 * SendOtpMultiMobileModel.mobile_data is entered and both are posted to
 * TALLENTEX_MULTI_OTP_VERIFY_API (first number as mobile_number/otp, second as
 * mobile_number_new/otp_new). Resend asks TALLENTEX_MULTIPLE_OTP_SEND_API again for the same
 * number(s). A verified student gets the server's message and, like the other activation paths,
 * goes on to login (or back to the dashboard when already logged in).
 */
package series.test.online.com.onlinetestseries.classroomtallentex

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class OtpVerifyTallentexClassroomFragment : BaseMaterialFragment(), View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener {

    var mActivity: FragmentActivity? = null
    /**
     * "single_mobile" or "double_mobile"; decides which model is read and which verify request
     * is sent.
     */
    private var from: String = ""
    /**
     * single_mobile: the student check answer (message, registered mobile, dob, roll number).
     */
    private var mStudentModel: TallentexStudentModel? = null
    /**
     * double_mobile: the "send OTP to all" answer (the two numbers), with dob, roll number and the
     * new number's flag added by the mobile screen. A resend replaces it.
     */
    private var mMultiMobileModel: SendOtpMultiMobileModel? = null

    private val ID_VERIFY_OTP = "tallentex_verify_otp"
    private val ID_RESEND_OTP = "tallentex_resend_otp"

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity as FragmentActivity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
        if (arguments != null) {
            from = arguments!!.getString("from", "")
            mStudentModel = arguments!!.getParcelable(TallentexStudentModel::class.toString())
            mMultiMobileModel = arguments!!.getParcelable(SendOtpMultiMobileModel::class.toString())
        }
    }

    private fun isDoubleMobile(): Boolean {
        return from.equals("double_mobile", true) && mMultiMobileModel != null
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Verify OTP")
        initView()
    }

    private fun initView() {
        val holder = getFragmentViewHolder()
        if (isDoubleMobile()) {
            val model = mMultiMobileModel!!
            holder.tvHeading.text = model.msg_otp
            holder.tvFirstMobile.text = getMobileLabel(model.mobile_data[0])
            holder.tvSecondMobile.text = getMobileLabel(model.mobile_data[1])
            holder.llSecondMobile.visibility = View.VISIBLE
            // The flag of the country chosen for the new (second) number.
            if (!TextUtils.isEmpty(model.flagUrl)) {
                Picasso.get().load(model.flagUrl).into(holder.ivFlag)
            }
        } else {
            if (mStudentModel != null && !TextUtils.isEmpty(mStudentModel!!.msg)) {
                holder.tvHeading.text = mStudentModel!!.msg
            }
            holder.tvFirstMobile.text = "Enter the OTP sent to your registered mobile number"
            holder.llSecondMobile.visibility = View.GONE
        }
    }

    /**
     * The server's line for the number, or the number itself when it sent none.
     */
    private fun getMobileLabel(mobileData: MobileData): String {
        if (!TextUtils.isEmpty(mobileData.msg)) {
            return mobileData.msg!!
        }
        return "Enter the OTP sent to " + mobileData.mobileNumber
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_verify -> {
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                if (validateFields()) {
                    makeVerifyOtpRequest()
                }
            }
            R.id.tv_resend_otp -> {
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                makeResendOtpRequest()
            }
        }
    }

    /**
     * Only emptiness is checked; the server judges the OTPs.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etOtp.text.toString().trim())) {
            Toast.makeText(mActivity, "Please enter OTP", Toast.LENGTH_SHORT).show()
            getFragmentViewHolder().etOtp.error = "Please enter OTP"
            return false
        }
        if (isDoubleMobile() && TextUtils.isEmpty(getFragmentViewHolder().etOtpSecond.text.toString().trim())) {
            Toast.makeText(mActivity, "Please enter OTP", Toast.LENGTH_SHORT).show()
            getFragmentViewHolder().etOtpSecond.error = "Please enter OTP"
            return false
        }
        return true
    }

    private fun makeVerifyOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val otp = getFragmentViewHolder().etOtp.text.toString().trim()
        val otpSecond = getFragmentViewHolder().etOtpSecond.text.toString().trim()
        val url = if (isDoubleMobile()) WebServiceConstants.TALLENTEX_MULTI_OTP_VERIFY_API else WebServiceConstants.TALLENTEX_SINGLE_OTP_VERIFY_API
        val request = object : StringRequest(Request.Method.POST, url, this, this) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                if (isDoubleMobile()) {
                    val model = mMultiMobileModel!!
                    return PostParameters.setTallentexMultiMobVerify(mActivity, otp, model.mobile_data[0].mobileNumber,
                            otpSecond, model.mobile_data[1].mobileNumber, model.dob, model.rollNumber)
                }
                val model = mStudentModel ?: TallentexStudentModel()
                return PostParameters.setTallentexSingleMobVerify(mActivity, otp, model.mobileNumber ?: "",
                        model.dob ?: "", model.rollNumber ?: "")
            }
        }
        request.setShouldCache(false)
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(request, ID_VERIFY_OTP)
    }

    /**
     * Sends the OTP again to the same number(s): the registered mobile, or both numbers of the
     * double_mobile case in their order.
     */
    private fun makeResendOtpRequest() {
        val mobileNumbers: String
        if (isDoubleMobile()) {
            mobileNumbers = mMultiMobileModel!!.mobile_data.joinToString(",") { it.mobileNumber ?: "" }
        } else {
            mobileNumbers = mStudentModel?.mobileNumber ?: ""
        }
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.TALLENTEX_MULTIPLE_OTP_SEND_API,
                Response.Listener<String> { response ->
                    hideLoadingDialog()
                    handleResendResponse(response)
                }, this) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.setTallentexSendOtpMultipleMobile(mActivity, mobileNumbers)
            }
        }
        request.setShouldCache(false)
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(request, ID_RESEND_OTP)
    }

    private fun handleResendResponse(response: String?) {
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
        if (!ValidationUtils.validateObject(response)) {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
            return
        }
        val model = Gson().fromJson(response, SendOtpMultiMobileModel::class.java)
        if (model.status.equals("success", true)) {
            Toast.makeText(mActivity, model.msg_otp, Toast.LENGTH_LONG).show()
            getFragmentViewHolder().etOtp.setText("")
            getFragmentViewHolder().etOtpSecond.setText("")
            if (isDoubleMobile() && model.mobile_data != null && model.mobile_data.size >= 2) {
                // The new answer keeps what the mobile screen added to the old one.
                model.dob = mMultiMobileModel!!.dob
                model.rollNumber = mMultiMobileModel!!.rollNumber
                model.flagUrl = mMultiMobileModel!!.flagUrl
                mMultiMobileModel = model
                arguments?.putParcelable(SendOtpMultiMobileModel::class.toString(), model)
                initView()
            } else {
                getFragmentViewHolder().tvHeading.text = model.msg_otp
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(model.msg_otp)
        }
    }

    /**
     * Answer of either verify request: status success / error and msg.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
            try {
                val jsonObject = JSONObject(response)
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                    handleVerifyResponse(jsonObject)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * Success ends the activation as the other activation paths do: the server's message, then
     * login for a student who is not logged in, or the dashboard for one who is.
     */
    private fun handleVerifyResponse(jsonObject: JSONObject) {
        if (jsonObject.optString("status").equals("success", true)) {
            AlertDialogHelper.showSingleActionAlertDialog(mActivity, "" + jsonObject.optString("msg"), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    if (TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "authToken"))) {
                        CommonUtils.TakeUserToLogin(mActivity)
                    } else {
                        CommonUtils.moveToDashboard(mActivity, false)
                    }
                }
            })
        } else {
            AlertDialogHelper.showAlertDialog(mActivity, "" + jsonObject.optString("msg"))
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    override fun createFragmentViewHolder(view: View?): BaseFragmentViewHolder {
        return OtpVerifyTallentexClassroomViewHolder(view!!)
    }

    override fun getFragmentViewHolder(): OtpVerifyTallentexClassroomViewHolder {
        return super.getFragmentViewHolder() as OtpVerifyTallentexClassroomViewHolder
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_otp_verify_tallentex_classroom
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Nothing is restored; the screen is rebuilt from its arguments.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    inner class OtpVerifyTallentexClassroomViewHolder(view: View) : BaseFragmentViewHolder(view) {
        val tvHeading: TextView = view.findViewById(R.id.tv_heading_msg)
        val tvFirstMobile: TextView = view.findViewById(R.id.tv_first_mobile)
        val etOtp: EditText = view.findViewById(R.id.et_otp)
        val llSecondMobile: LinearLayout = view.findViewById(R.id.ll_second_mobile)
        val ivFlag: ImageView = view.findViewById(R.id.iv_flag)
        val tvSecondMobile: TextView = view.findViewById(R.id.tv_second_mobile)
        val etOtpSecond: EditText = view.findViewById(R.id.et_otp_second)
        val tvResendOtp: TextView = view.findViewById(R.id.tv_resend_otp)
        val tvVerify: TextView = view.findViewById(R.id.tv_verify)

        init {
            tvVerify.setOnClickListener(this@OtpVerifyTallentexClassroomFragment)
            tvResendOtp.setOnClickListener(this@OtpVerifyTallentexClassroomFragment)
        }
    }
}
