/*
 * Collects a student's date of birth and roll number, checks that both are filled in, and POSTs
 * them to a student-exists web service as a Volley string request. The fragment is itself the
 * click, response and error listener. The view holder wires the clicks, Continue runs validation
 * and then the request, and onResponse parses the JSON into TallentexStudentModel. A success
 * status opens OTP verification flagged single_mobile, an Intermediate status opens mobile
 * verification flagged double_mobile, and any other status shows the server message. The date
 * picker and the shown date share one Calendar, so reopening the picker starts at the last chosen
 * date.
 */
package series.test.online.com.onlinetestseries.classroomtallentex

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class TallentexActivationFragment : BaseMaterialFragment() , View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Set in onAttach and used by the toasts, dialogs and resource lookups below; its !! uses
     * assume the fragment is already attached.
     */
    var mActivity: Activity? = null
    override fun onAttach(mActivity: Activity?) {
        super.onAttach(mActivity)
        this.mActivity = mActivity
    }

    /**
     * The base class builds the holder through this method, and getFragmentViewHolder casts back
     * to the same type, so the two must agree.
     */
    public override fun createFragmentViewHolder(view: View): BaseFragmentViewHolder {
        return TallentexActivationFragmentViewHolder(view)
    }

    override fun getFragmentViewHolder(): TallentexActivationFragmentViewHolder {
        return super.getFragmentViewHolder() as TallentexActivationFragmentViewHolder
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_tallentex_activation
    }

    /**
     * Nothing is restored, and mCalendar is a fresh instance after recreation, so the picker then
     * starts from today again.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar colouring needs API 21; the flag lets the window draw the bar background so
        // that statusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_theme)
        }
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // initView reads the holder, so it can only run after the base class has created it.
        initView()
    }

    /**
     * Shared by showDatePicker and its callback; it starts at today and afterwards holds the last
     * picked date.
     */
    private val mCalendar: Calendar = Calendar.getInstance()
    /**
     * Produces the date text sent to the server, for example 5 March 2001 becomes 05/03/2001.
     */
    private val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    private fun initView() {
        setTitle("TALLENTEX Details")
        val label = "Already recieved an OnlineTestSeries credentials via Email/SMS? Login."
        val spannableString = SpannableString(label)
        // The span starts six characters from the end and stops before the last one, so it colours
        // "Login" but not the final full stop.
        spannableString.setSpan(ForegroundColorSpan(mActivity!!.resources.getColor(R.color.login_bg_color)), spannableString.length - 6, spannableString.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        getFragmentViewHolder().tvAlreadyLogin.text = spannableString
    }
    override fun onClick(view: View) {
        // Ids other than the three listed are ignored.
        when (view.id) {
            R.id.tv_dob -> {
                // tvDob is a TextView, so the picker is the only way to fill it; the keyboard is
                // hidden first so it does not cover the dialog.
                CommonUtils.hideKeypad(mActivity, mActivity!!.currentFocus)
                showDatePicker()
            }
            R.id.tv_continue_btn -> {
                // When a field is empty no request is sent, because isValidFields has already
                // shown a toast.
                if (isValidFields()) {
                    tallentexStudentExistAPiCall()
                }
            }
            R.id.tv_already_login -> {
                CommonUtils.TakeUserToLogin(activity)
            }
        }
    }

    /**
     * Checks the date before the roll number, so only the first missing field is reported; a roll
     * number of only spaces still passes, since isEmpty checks length alone.
     */
    private fun isValidFields(): Boolean {
        when {
            TextUtils.isEmpty(getFragmentViewHolder().tvDob.getText()) -> {
                Toast.makeText(mActivity, "Please select Date Of Birth", Toast.LENGTH_SHORT).show()
                return false
            }
            TextUtils.isEmpty(getFragmentViewHolder().etRollNumber.getText()) -> {
                Toast.makeText(mActivity, "Please enter Roll Number", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    protected val ID_TALLENTEX_STUDENT_EXIST = "tallentex_student_exist"
    protected fun tallentexStudentExistAPiCall() {
        // The dialog is hidden in both onResponse and onErrorResponse, so every outcome of the
        // request closes it.
        showLoadingDialog(activity,getString(R.string.loading))
        val liveQuizListReq = object : StringRequest(Request.Method.POST, WebServiceConstants.TALLENTEX_STUDENT_EXIST_API,this,this) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.setTallentexStudentExists(activity,getFragmentViewHolder().tvDob.text.toString(),getFragmentViewHolder().etRollNumber.text.toString())
            }
        }
        AppController.getInstance().addToRequestQueue(liveQuizListReq, ID_TALLENTEX_STUDENT_EXIST)
    }

    override fun onResponse(response: String?) {
        hideLoadingDialog()
        if (!isAdded || activity == null) return
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
        // Only a response that passes validateObject is parsed; otherwise the generic error_msg
        // string is shown.
        if (ValidationUtils.validateObject(response)) {
            val mGenericResponseModel = Gson().fromJson(response, TallentexStudentModel::class.java)

            // The comparison ignores case, so "SUCCESS" also takes the single-mobile path.
            if(mGenericResponseModel.status.equals("success",true)) {
                val mBaseMobile = OtpVerifyTallentexClassroomFragment()
                val bundle = Bundle()
                // The key is the text of TallentexStudentModel::class, so the receiving fragment
                // must build the key the same way to read the model.
                bundle.putParcelable(TallentexStudentModel::class.toString(), mGenericResponseModel)
                // The "from" value tells the next screen which flow opened it.
                bundle.putString("from","single_mobile")
                mBaseMobile.arguments = bundle
                addToBackStack(activity, mBaseMobile)
            }else if(mGenericResponseModel.status.equals("Intermediate",true)){
                val mBaseMobile = MobileVerificationTallentexClassroomFragment()
                val bundle = Bundle()
                bundle.putString("from","double_mobile")
                bundle.putParcelable(TallentexStudentModel::class.toString(), mGenericResponseModel)
                mBaseMobile.arguments = bundle
                addToBackStack(activity, mBaseMobile)
            }else {
                // Any status other than success or Intermediate shows the server's msg through the
                // shared error handler.
                VolleyResponseErrorHandler(activity as Activity).handleErrorMessage(mGenericResponseModel.msg)
            }

        } else {
            VolleyResponseErrorHandler(activity as Activity).handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * Covers network and HTTP failures: the dialog closes first, then the handler shows the error.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        if (!isAdded || activity == null) return
        VolleyResponseErrorHandler(activity as Activity).handleError(error)
    }

    private fun showDatePicker() {
        // The picker opens at mCalendar's date, which is today the first time and the last chosen
        // date after that.
        val year = mCalendar.get(Calendar.YEAR)
        val month = mCalendar.get(Calendar.MONTH)
        val day = mCalendar.get(Calendar.DAY_OF_MONTH)

        //date picker dialog
        val picker = DatePickerDialog(mActivity, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                mCalendar.set(Calendar.YEAR, year)
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; sdf
                // then shows it one-based, so 2 is displayed as 03.
                mCalendar.set(Calendar.MONTH, monthOfYear)
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Filling tvDob here is what lets the first check in isValidFields pass.
                getFragmentViewHolder().tvDob.text = sdf.format(mCalendar.time)
            }
        }, year, month, day)
        picker.show()
    }

    /**
     * An inner class, so it can register the outer fragment as click listener; etRollNumber gets
     * no listener because it is typed into.
     */
    inner class TallentexActivationFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        val tvDob:TextView
        val etRollNumber : EditText
        val tvCountinue:TextView
        val tvAlreadyLogin:TextView
        init {
            tvDob=view.findViewById(R.id.tv_dob)
            etRollNumber=view.findViewById(R.id.et_tallentex_rollnumber)
            tvCountinue=view.findViewById(R.id.tv_continue_btn)
            tvAlreadyLogin=view.findViewById(R.id.tv_already_login)

            tvDob.setOnClickListener(this@TallentexActivationFragment)
            tvCountinue.setOnClickListener(this@TallentexActivationFragment)
            tvAlreadyLogin.setOnClickListener(this@TallentexActivationFragment)
        }
    }
}
