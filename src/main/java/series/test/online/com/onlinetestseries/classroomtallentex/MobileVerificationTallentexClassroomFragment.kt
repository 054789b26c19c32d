/*
 * TALLENTEX activation, "Intermediate" answer (from = double_mobile): the student's registered
 * mobile alone is not enough, so a second, new mobile number is typed in here (with its country).
 * Send OTP posts both numbers to TALLENTEX_MULTIPLE_OTP_SEND_API (mobile_number = registered and
 * new number joined by a comma, the new one written "+<mobile code><number>"), and a success
 * answer (SendOtpMultiMobileModel: one MobileData per number) opens
 * OtpVerifyTallentexClassroomFragment with the same "from", where both OTPs are entered.
 */
package series.test.online.com.onlinetestseries.classroomtallentex

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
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

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.adapter.CountryFlagArrayAdapter
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class MobileVerificationTallentexClassroomFragment : BaseMaterialFragment(), View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener, AdapterView.OnItemSelectedListener {

    var mActivity: FragmentActivity? = null
    /**
     * "from" argument, passed on unchanged to the OTP screen.
     */
    private var from: String = ""
    /**
     * The student check answer from the arguments: message, registered mobile, dob, roll number
     * and the country list.
     */
    private var mStudentModel: TallentexStudentModel = TallentexStudentModel()
    private var countryList: ArrayList<Country> = ArrayList()
    /**
     * The country chosen in the spinner; its mobile code prefixes the new number and its flag is
     * shown on the OTP screen. Null while the list is empty.
     */
    private var mCountry: Country? = null

    private val ID_SEND_OTP_MULTI_MOBILE = "tallentex_send_otp_multi_mobile"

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
            val model: TallentexStudentModel? = arguments!!.getParcelable(TallentexStudentModel::class.toString())
            if (model != null) {
                mStudentModel = model
            }
            if (mStudentModel.countryList != null) {
                countryList = mStudentModel.countryList!!
            }
        }
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Verify Mobile Number")
        if (!TextUtils.isEmpty(mStudentModel.msg)) {
            getFragmentViewHolder().tvHeading.text = mStudentModel.msg
        }
        setCountryAdapter()
    }

    /**
     * Fills the country spinner and preselects the device's country (by ISO code, ignoring case);
     * without a match the first country stays selected.
     */
    private fun setCountryAdapter() {
        if (countryList.isEmpty()) {
            getFragmentViewHolder().spnCountry.visibility = View.GONE
            return
        }
        getFragmentViewHolder().spnCountry.adapter = CountryFlagArrayAdapter(mActivity!!, R.layout.item_country_dropdown_view, countryList)
        getFragmentViewHolder().spnCountry.onItemSelectedListener = this
        val countryCode = CommonUtils.getCountryCode(mActivity)
        var selection = 0
        for (i in countryList.indices) {
            if (countryList[i].countryCode.equals(countryCode, true)) {
                selection = i
                break
            }
        }
        getFragmentViewHolder().spnCountry.setSelection(selection)
        showCountry(countryList[selection])
    }

    private fun showCountry(country: Country) {
        mCountry = country
        getFragmentViewHolder().tvCountryCode.text = if (TextUtils.isEmpty(country.mobileCode)) "" else "+" + country.mobileCode
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        showCountry(countryList[position])
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_send_otp -> {
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                if (validateFields()) {
                    makeSendOtpRequest()
                }
            }
        }
    }

    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etMob.text.toString().trim())) {
            Toast.makeText(mActivity, "Please enter mobile number", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The new number as sent: "+<mobile code><number>" when a country with a code is chosen,
     * otherwise the number as typed.
     */
    private fun getNewMobileNumber(): String {
        val number = getFragmentViewHolder().etMob.text.toString().trim()
        val country = mCountry
        if (country != null && !TextUtils.isEmpty(country.mobileCode)) {
            return "+" + country.mobileCode + number
        }
        return number
    }

    private fun makeSendOtpRequest() {
        showLoadingDialog(mActivity, getString(R.string.please_wait))
        // Registered mobile first, new mobile second: the OTP screen verifies them in this order.
        val mobileNumbers = (mStudentModel.mobileNumber ?: "") + "," + getNewMobileNumber()
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.TALLENTEX_MULTIPLE_OTP_SEND_API, this, this) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.setTallentexSendOtpMultipleMobile(mActivity, mobileNumbers)
            }
        }
        request.setShouldCache(false)
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(request, ID_SEND_OTP_MULTI_MOBILE)
    }

    override fun onResponse(response: String?) {
        hideLoadingDialog()
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
        if (ValidationUtils.validateObject(response)) {
            val model = Gson().fromJson(response, SendOtpMultiMobileModel::class.java)
            if (model.status.equals("success", true) && model.mobile_data != null && model.mobile_data.size >= 2) {
                // dob, roll number and flag are not part of the answer; they travel with it to
                // the OTP screen, which posts dob and roll number with the OTPs.
                model.dob = mStudentModel.dob ?: ""
                model.rollNumber = mStudentModel.rollNumber ?: ""
                model.flagUrl = mCountry?.imgPath ?: ""
                val fragment = OtpVerifyTallentexClassroomFragment()
                val bundle = Bundle()
                bundle.putString("from", from)
                bundle.putParcelable(SendOtpMultiMobileModel::class.toString(), model)
                fragment.arguments = bundle
                addToBackStack(mActivity, fragment)
            } else {
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(model.msg_otp)
            }
        } else {
            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        VolleyResponseErrorHandler(mActivity).handleError(error)
    }

    override fun createFragmentViewHolder(view: View?): BaseFragmentViewHolder {
        return MobileVerificationTallentexClassroomViewHolder(view!!)
    }

    override fun getFragmentViewHolder(): MobileVerificationTallentexClassroomViewHolder {
        return super.getFragmentViewHolder() as MobileVerificationTallentexClassroomViewHolder
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_mobile_verification_tallentex_classroom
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

    inner class MobileVerificationTallentexClassroomViewHolder(view: View) : BaseFragmentViewHolder(view) {
        val tvHeading: TextView = view.findViewById(R.id.tv_mob_num_heading)
        val spnCountry: Spinner = view.findViewById(R.id.spn_country)
        val tvCountryCode: TextView = view.findViewById(R.id.tv_country_code)
        val etMob: EditText = view.findViewById(R.id.et_mob)
        val tvSendOtp: TextView = view.findViewById(R.id.tv_send_otp)

        init {
            tvSendOtp.setOnClickListener(this@MobileVerificationTallentexClassroomFragment)
        }
    }
}
