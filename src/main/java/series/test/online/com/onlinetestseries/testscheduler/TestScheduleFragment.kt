/*
 * Shows a package's scheduled tests in a list and lets the user reschedule one test, view its
 * syllabus, or revert the whole schedule. The parent supplies the package through
 * setDataResponseFromParent and a listener through setListner, and the adapter reports row taps
 * through onSchedulClick and onViewSyllabusClick. Rescheduling goes through a calendar-permission
 * check, then a calendar dialog bounded by the test's enable_on and valid_for times, then a POST;
 * on success that POST also adds an entry to the device calendar. The reschedule and revert POSTs
 * go to the same endpoint, and on success both notify the parent through
 * messageFromChildFragmentToParent.
 */
package series.test.online.com.onlinetestseries.testscheduler

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OTTextView
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.utils.calendar.CalendarCustomView
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Serves as the adapter's item callback, so row taps arrive in onSchedulClick and
 * onViewSyllabusClick.
 */
class TestScheduleFragment : BaseMaterialFragment(), TestScheduleAdapter.RecyclerItemCallback
{
    // Assigned in onAttach and used as the context for loading dialogs, error handling, request
    // parameters and the calendar push.
    lateinit var mActivity: FragmentActivity
    // Must be set through setListner before any request succeeds, because the success branches
    // read this lateinit field.
    private lateinit var mListner: OnFragmentInteractionListener
    // Must be set through setDataResponseFromParent before the view holder is built. It supplies
    // the schedule list, the package name for the calendar entry, the package id for the revert
    // request and the flag that shows the revert prompt.
    lateinit var  packageData : TestSchedulPackage
    // Holds the row last tapped, so that a permission result arriving later can open the dialog
    // for that same schedule.
    private lateinit var scheduleData: ScheduleData


    // Both the update request and the revert request go on the queue under this one tag.
    private var UPDATE_TEST_SCHEDULE_LIST_ID = "test_schedule_list_id"

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host must be a FragmentActivity, because any other activity type fails this cast.
        mActivity = activity as FragmentActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_test_schedule

    // Nothing is restored here and nothing is saved below, so packageData and the listener exist
    // only as long as the parent keeps setting them.
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    override fun createFragmentViewHolder(view: View): TestScheduleFragment.TestScheduleFragmentViewHolder {
        return TestScheduleFragmentViewHolder(view)
    }

    override fun getFragmentViewHolder(): TestScheduleFragment.TestScheduleFragmentViewHolder {
        return super.getFragmentViewHolder() as TestScheduleFragment.TestScheduleFragmentViewHolder
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstance: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstance)
        val fragmentViewHolder = getFragmentViewHolder()

        // Binds the list with a vertical layout manager and gives the adapter the package's
        // schedules, with this fragment as the adapter's callback.
        if(packageData!= null) {
            (viewHolder as TestScheduleFragment.TestScheduleFragmentViewHolder).testScheduleRecycleView
                    .setLayoutManager(LinearLayoutManager(mActivity as Context ) )
            if (packageData.getScheduleData() != null) {
                viewHolder.testScheduleRecycleView.adapter  = TestScheduleAdapter(
                        packageData.getScheduleData(),mActivity as Context,this)
            }
        }

        // "Yes" sends the revert request for every schedule in the package. The prompt is not
        // hidden here, so its visibility stays as onResume last set it.
        fragmentViewHolder.tvYes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resetTestScheduleAPiCall()
            }
        })

        // "No" keeps the current schedule and hides the revert prompt
        fragmentViewHolder.tvNo?.setOnClickListener {
            fragmentViewHolder.cvRevertTestSchedule?.visibility = View.GONE
        }

    }

    override fun onResume() {
        super.onResume()

        if(packageData != null) {
            // Re-checked on every resume, so the revert prompt appears only while the package
            // reports that it has scheduled tests.
            if (packageData.getHaving_schedule_test()) {
                getFragmentViewHolder().cvRevertTestSchedule?.visibility = View.VISIBLE
            } else
                getFragmentViewHolder().cvRevertTestSchedule?.visibility = View.GONE
        }
    }

    // Builds and shows a dialog that lists the syllabus for each subject. A null syllabus object
    // returns before any view is inflated.
    private fun viewSyllabus(syllabusJsonObj: JSONObject?,heading: String?, pattern: String?, testname: String?){

        if (syllabusJsonObj == null){
            return
        }
        val keys = syllabusJsonObj!!.keys()
        val builder = AlertDialog.Builder(activity
                ?: throw NullPointerException())
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.layout_dialog_view_syllabus, null)
        val viewSyllabusContainer = dialogView.findViewById<LinearLayout>(R.id.ll_view_syllabus_container)
        val _closeImgView = dialogView.findViewById<ImageView>(R.id.iv_syllabus_close)
        val testNameTxt = dialogView.findViewById<TextView>(R.id.tv_test_name_heading)
        val patternTxt = dialogView.findViewById<TextView>(R.id.tv_pattern)
        val testNameTxt2 = dialogView.findViewById<TextView>(R.id.tv_test_name_heading2)
        // With an empty heading the title becomes "Syllabus of <testname>" and both bullet lines
        // are hidden. With a heading of "Pattern" the title becomes "Pattern of <testname>",
        // followed by a bulleted pattern line (only when pattern is non-empty) and a bulleted
        // "Syllabus" line.
        if(TextUtils.isEmpty(heading)){
            testNameTxt.text = "Syllabus of "+testname
            patternTxt.visibility = View.GONE
            testNameTxt2.visibility = View.GONE
        }else {
            testNameTxt.text = heading + " of " + testname
            if (TextUtils.isEmpty(pattern)) {
                patternTxt.visibility = View.GONE
            } else {
                patternTxt.visibility = View.VISIBLE
                patternTxt.text = Html.fromHtml("\u2022 " + pattern)
            }
            testNameTxt2.visibility = View.VISIBLE
            testNameTxt2.text = "\u2022 Syllabus"
        }
        // Adds one row for each JSON key. For example, {"Physics":{"syllabus":"<b>Optics</b>"}}
        // gives a row titled Physics whose text is the HTML-rendered syllabus string of that
        // nested object.
        while (keys.hasNext()) {
            val key = keys.next()

            val viewSyllabus = layoutInflater.inflate(R.layout.item_view_syllabus, null)
            val subjectTxt = viewSyllabus.findViewById<TextView>(R.id.tv_heading_subject)
            val syllabusTxt = viewSyllabus.findViewById<TextView>(R.id.tv_syllabus)
            subjectTxt.text = key
            syllabusTxt.text = Html.fromHtml(syllabusJsonObj!!.optJSONObject(key).optString("syllabus"))
            viewSyllabusContainer.addView(viewSyllabus)
        }
        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.show()

        // pop-up close

        _closeImgView.setOnClickListener { alertDialog.cancel() }

    }

    // Stores the package that the list, the revert request and the calendar push all read from.
    fun setDataResponseFromParent(packageData : TestSchedulPackage){
        this.packageData = packageData
    }

    fun setListner(listner: OnFragmentInteractionListener)
    {

        this.mListner= listner
    }

    // Stores the schedule before the permission check. If permission has to be requested,
    // onRequestPermissionsResult reopens the dialog from this field.
    override fun onSchedulClick(schedule: ScheduleData)
    {
        this.scheduleData = schedule

        if (CommonUtils.checkCalPermission(getActivity(), this))
            showCalDialog(getContext(),schedule,packageData!!.scheduleData)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray)
    {

        // Only request code 124 is handled here. One denied entry is enough to block the dialog:
        // [GRANTED, DENIED] gives denidcount 1 and a toast. An empty grantResults array gives 0,
        // so the dialog opens.
        if (requestCode == 124) {
            var denidcount = 0
            for (i in grantResults) {
                if (i == PackageManager.PERMISSION_DENIED)
                    denidcount++
            }
            if (denidcount > 0)
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show()
            else
                showCalDialog(getContext(),scheduleData!!,packageData!!.scheduleData)
        }

    }

    // Passes the tapped schedule's syllabus JSON, pattern heading, pattern and content name to
    // viewSyllabus.
    override fun onViewSyllabusClick(schedule: ScheduleData) {
        val syllabusJsonObj = schedule.paper_syllabus
        val heading = schedule.test_pattern_heading
        val pattern = schedule.test_pattern
        val testname = schedule.content_name
        viewSyllabus(syllabusJsonObj, heading, pattern, testname)
    }

   // Posts the newly chosen date for one schedule, along with whether a reminder is wanted.
   protected fun updateTestScheduleAPiCall(scheduleData: ScheduleData, date : String,isReminder : Boolean) {
        // An empty date returns before the loading dialog appears, so no request is sent.
        if (TextUtils.isEmpty(date)){
            return
        }
        showLoadingDialog(mActivity, getString(R.string.loading))
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.UPDATE_TEST_SCHEDULE, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                // The loading dialog is hidden before any validation, so it closes on every
                // response path.
                hideLoadingDialog()
                OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                if (ValidationUtils.validateObject(response)) {
                    val response = JSONObject(response)
                    if (ValidationUtils.validateVolleyResponse(response, getActivity())) {
                        // The status check ignores case, so "SUCCESS" also counts as success.
                        if (response.optString("status").equals("success", true)) {

                            Toast.makeText(context, response.optString("msg"), Toast.LENGTH_LONG).show()

                            // The calendar entry is created only after the server accepts the
                            // change, using the same date that was sent and the package name.
                            CalenderUtils.pushAppointmentsToCalender(mActivity, date, scheduleData, packageData.getPackage_name(),true);

                            if(mListner!= null){
                                mListner.messageFromChildFragmentToParent()
                            }


                        } else {
                            // A non-success status shows the server's own msg text.
                            VolleyResponseErrorHandler(mActivity).handleErrorMessage(response.optString("msg"))
                        }
                    }
                } else {
                    // A response that fails validateObject gets the generic error string instead.
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))

                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {

                hideLoadingDialog()
                // Network and HTTP failures also hide the loading dialog first, then pass the
                // VolleyError to the shared handler.
                VolleyResponseErrorHandler(mActivity).handleError(error)
            }
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                // The form body is built when Volley asks for it, from the schedule, the date and
                // the reminder flag captured by this call.
                return PostParameters.updateTestScheduleParams(
                        mActivity,
                        scheduleData,
                        date,
                        isReminder
                )
            }
        }


        AppController.getInstance().addToRequestQueue(stringRequest, UPDATE_TEST_SCHEDULE_LIST_ID)
    }

    // Sends one revert request for the whole package. It makes no calendar change and relies on
    // the parent to refresh after success.
    protected fun resetTestScheduleAPiCall() {
        // A package with no schedules returns early, so no request is made.
        if(packageData.getScheduleData().isEmpty()){
            return
        }
        showLoadingDialog(mActivity, getString(R.string.loading))
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.UPDATE_TEST_SCHEDULE, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                if (ValidationUtils.validateObject(response)) {
                    val response = JSONObject(response)
                    if (ValidationUtils.validateVolleyResponse(response, getActivity())) {

                        if (response.optString("status").equals("success", true)) {

                            Toast.makeText(context, response.optString("msg"), Toast.LENGTH_LONG).show()

                            if(mListner!= null){
                                mListner.messageFromChildFragmentToParent()
                            }

                        } else {
                            VolleyResponseErrorHandler(mActivity).handleErrorMessage(response.optString("msg"))
                        }
                    }
                } else {
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))

                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {

                hideLoadingDialog()
                VolleyResponseErrorHandler(mActivity).handleError(error)
            }
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {

                // Sends every schedule in the package together with the package id and the fixed
                // value "yes".
                return PostParameters.resetReminderTestScheduleParams(
                        mActivity,
                        packageData.getScheduleData(),
                        packageData.getPackage_id(),
                        "yes"
                )
            }
        }


        AppController.getInstance().addToRequestQueue(stringRequest, UPDATE_TEST_SCHEDULE_LIST_ID)

    }

    // Opens the date-picking dialog for one schedule. It returns silently when there is no context
    // or the activity is finishing.
    fun showCalDialog(
            context: Context?,
            data: ScheduleData,
            dates: java.util.ArrayList<ScheduleData>)
    {

        if (context == null) {
            return
        }

        if (context is Activity) {
            if (context.isFinishing) {
                // The Activity is about to be destroyed.
                return
            }
        }
        val mLayoutInflater = LayoutInflater.from(context )


        val alertDialogView =      mLayoutInflater.inflate(R.layout.dialog_custom_cal,null,false)


        val customCal = alertDialogView.findViewById<CalendarCustomView>(R.id.custom_calendar)
        val cancelBtn = alertDialogView.findViewById<TextView>(R.id.cancel)
        val okBtn = alertDialogView.findViewById<TextView>(R.id.ok)
        val checkRemindBox = alertDialogView.findViewById<CheckBox>(R.id.checkbox)

        // Both enable_on and valid_for must match this pattern, with hours on a 24-hour clock.
        // Parsing uses the device's default locale.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
        var date : Date?=null
        var maxDate : Date?=null
        try{
            // valid_for is parsed only after enable_on parses, because the inner try runs only
            // when the outer parse succeeds.
            date = formatter.parse(data.enable_on)
            try{
                maxDate = formatter.parse(data.valid_for)
            }catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        catch (e: ParseException) {
            e.printStackTrace()
        }

        // The calendar bounds are set only when an upper bound exists. A missing lower bound
        // reaches setMinMaxDate as null.
        if (maxDate!=null)
        {
            customCal.setMinMaxDate(date, maxDate)
        }

        // The calendar receives the chosen schedule together with the package's full schedule
        // list.
        customCal.setEvents(data, dates)


        // maxDate is only assigned when both enable_on and valid_for parse, so a schedule whose
        // dates fail to parse reaches this line with a null maxDate and shows no dialog; when valid_for is
        // already in the past, the calendar is configured but no dialog is shown.
        if (maxDate == null || maxDate.time < Calendar.getInstance().timeInMillis) return

        var toShowDailog = Dialog(context, R.style.DialogCustomTheme)
        toShowDailog.setContentView(alertDialogView)
        var window: Window = toShowDailog.window?:throw NullPointerException()
        // Defines the height and Width of a popup
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Outside taps and back do not close the dialog, so only Cancel or OK close it.
        toShowDailog.setCancelable(false)
        toShowDailog.setCanceledOnTouchOutside(false)


        cancelBtn.setOnClickListener { toShowDailog.dismiss() }

        okBtn.setOnClickListener {

            // The dialog closes even when getSelectedDate returns an empty string. In that case
            // updateTestScheduleAPiCall returns without sending anything.
            updateTestScheduleAPiCall(data, customCal.getSelectedDate(), checkRemindBox.isChecked)
            toShowDailog.dismiss()
        }

        toShowDailog.show()

    }



    // Looks up the list, the revert prompt and its buttons once. All of them except the list are
    // nullable and are accessed with safe calls.
    inner class TestScheduleFragmentViewHolder(v : View): BaseFragmentViewHolder(v) {

        var testScheduleRecycleView: RecyclerView = v.findViewById(R.id.testScheduleRecycleView)
        var cvRevertTestSchedule  : RelativeLayout? = v.findViewById(R.id.cv_revert_test_schedule)
        var tvTestAvailable  : OTTextView? = v.findViewById(R.id.tv_test_available)
        var tvYes  : OTTextView? = v.findViewById(R.id.tv_yes)
        var tvNo  : OTTextView? = v.findViewById(R.id.tv_no)
    }

    // Implemented by the parent, which is told after a reschedule or revert succeeds.
    interface OnFragmentInteractionListener
    {
        fun messageFromChildFragmentToParent()
    }


}
