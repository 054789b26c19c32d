/*
 * Collects a new user's first and last name, class, exam goals and an optional attempting session,
 * then posts them to the basic-info sign-up endpoint. The JSON string passed in the "info"
 * argument drives the screen. initView fills the hints, the prefilled names and the spinner
 * adapters from it, and onItemSelected parses it again to pre-tick exams. Spinner choices and the
 * prepare-for dialog write into the shared paramsMap, while examList holds the exams of the class
 * chosen last. The continue button runs validateFields and calls signUpAPiCall only when it
 * passes.
 */
package series.test.online.com.onlinetestseries.loginsignup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.adapter.EducationSpinnerAdapter
import series.test.online.com.onlinetestseries.adapter.MultiAdapter
import series.test.online.com.onlinetestseries.model.education.Education
import series.test.online.com.onlinetestseries.model.education.EducationValue
import series.test.online.com.onlinetestseries.model.education.Exam
import series.test.online.com.onlinetestseries.model.education.ExamList
import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.CustomSpinnerAdapter
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Acts as its own click listener for the continue card and the preparing-for label, and as the
 * selection listener for both spinners; the spinnerTag tag set on each spinner tells
 * onItemSelected which one fired.
 */
class BasicInfoFragment : BaseMaterialFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Index chosen in the class spinner; 0 is the prompt entry, so validateFields rejects it.
     */
    private var selectededEducationPos: Int = 0
    /**
     * Reset to 0 whenever the class changes; set to the chosen position by a spinner tagged
     * "domain".
     */
    private var selectededPreparingPos: Int = 0
    /**
     * Parsed from info.education in initView; its values back the class spinner, so a spinner
     * position indexes values directly.
     */
    private var education: Education? = null
    /**
     * Exam list of the class selected last; replaced in onItemSelected and read and updated by the
     * prepare-for dialog.
     */
    private var examList: ExamList? = null

    private lateinit var mActivity: FragmentActivity
    /**
     * Raw JSON from the "info" argument, or empty when there are no arguments; parsed again on
     * each class selection.
     */
    lateinit var response: String

    /**
     * Class spinner positions at or above this value show the attempting-session spinner.
     */
    private val X_UndergoingPos = 10
    /**
     * Class spinner positions from 1 to 7, plus position 13, take the else branch of the
     * pre-selection check in onItemSelected.
     */
    private val ATTEMPTING_SESSION_SHOWN_FOR = 12
    private val PRMO_SHOW_UPPER_LIMIT = 13
    private val PRMO_SHOW_BELOW_UPPER_LIMIT = 7
    private var SIGN_UP_INFO_ID = "signup_info_id"
    /**
     * Keys "education", "domain" and "attempting_session" build up here as the user chooses, and
     * the map goes to PostParameters when the request body is built.
     */
    private var paramsMap: HashMap<String, String> = HashMap()
    /**
     * Filled in initView from parallel_attempting_session_arr; the attempting-session adapter and
     * the "attempting_session" selection both index into it.
     */
    private var attemptingSessionArray: Array<String?> = arrayOfNulls(0)


    var prmoValue = "PRMO"
    var prmoKey = "prmo"

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_basic_info
    }

    override fun createFragmentViewHolder(view: View?): BasicInfoFragmentViewHolder {
        return BasicInfoFragmentViewHolder(view!!)
    }

    /**
     * On Lollipop and above, lets the window draw the status bar background and tints it with the
     * dark theme colour.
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
     * Keeps the host activity as a FragmentActivity, because the adapters, dialogs, preferences
     * and Volley callbacks all need it after attach.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        this.mActivity = (activity as FragmentActivity?)!!
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Reads the "info" argument before initView, because initView returns early when response is
     * empty and leaves the views unset.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Basic Info")
        response = if (arguments != null) arguments!!.getString("info")!! else ""
        initView()
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    /**
     * Builds the screen from the JSON in response: labels become the name hints, user_info
     * prefills the names, and the adapters for both spinners are created. The method ends by
     * passing the domain label to CommonUtils for the preparing-for view.
     */
    private fun initView() {
        if (TextUtils.isEmpty(response)) {
            return
        }
        val jsonObject = JSONObject(response)
        val infoObject = jsonObject.optJSONObject("info")
        // Both hints come from info.real_fname.label and info.real_lname.label.
        getFragmentViewHolder().etFname.hint = infoObject?.optJSONObject("real_fname")?.optString("label")
        getFragmentViewHolder().etLname.hint = infoObject?.optJSONObject("real_lname")?.optString("label")

        val userInfo = jsonObject.optJSONObject("user_info")
        // optString gives an empty string for a missing key and the text "null" for a JSON null,
        // so both are skipped and the field keeps its hint.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.optString("real_fname")) && !userInfo.optString("real_fname").equals("null", ignoreCase = true)) {
            getFragmentViewHolder().etFname.setText(userInfo.optString("real_fname"))
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.optString("real_lname")) && !userInfo.optString("real_lname").equals("null", ignoreCase = true)) {
            getFragmentViewHolder().etLname.setText(userInfo.optString("real_lname"))
        }
        //education
        if (jsonObject.has("parallel_attempting_session_arr")) {
            val jsonAttemptingSessionArr = jsonObject.optJSONArray("parallel_attempting_session_arr")
            if (jsonAttemptingSessionArr != null) {
                // Copies the JSON array into a plain string array of the same length; each element
                // comes from getString, so later selections read a non-null entry.
                attemptingSessionArray = arrayOfNulls(jsonAttemptingSessionArr.length())
                var i = 0
                val length = jsonAttemptingSessionArr.length()
                while (i < length) {
                    attemptingSessionArray[i] = jsonAttemptingSessionArr.getString(i)
                    i++
                }
            }
        }

        val attemptingSessionSpinnerAdapter = CustomSpinnerAdapter(attemptingSessionArray, R.layout.list_item_custom_spinner, mActivity)
        getFragmentViewHolder().spnAttemptingSession.adapter = attemptingSessionSpinnerAdapter
        // Stays hidden until a class at position 12 or higher is picked.
        getFragmentViewHolder().spnAttemptingSession.visibility = View.GONE
        getFragmentViewHolder().spnAttemptingSession.onItemSelectedListener = this
        // Tags let onItemSelected route each spinner's events; "attempting_session" stores the
        // chosen string in paramsMap.
        getFragmentViewHolder().spnAttemptingSession.setTag(R.id.spinnerTag, "attempting_session")

        if (infoObject != null) {
            val educationJsonObject = infoObject.optJSONObject("education")
            education = Education(educationJsonObject)
        }

        // education may be null here when info is absent, so the adapter receives a null list.
        val spinnerEducationAdapter = EducationSpinnerAdapter(education?.values, R.layout.list_item_custom_spinner, mActivity)
        getFragmentViewHolder().spnClass.adapter = spinnerEducationAdapter
        if (education != null && education?.values != null) {
            if (education?.values!!.size > 0) {
                // The first entry's display value is replaced with the education label, so
                // position 0 reads as a prompt rather than a real class.
                val value: EducationValue = education!!.values[0]
                value.setValue(education!!.label)
            }
        }
        getFragmentViewHolder().spnClass.onItemSelectedListener = this
        getFragmentViewHolder().spnClass.setTag(R.id.spinnerTag, "education")

        if (infoObject != null) {
            val domain = infoObject.optJSONObject("domain")
            CommonUtils.setMandateFieldsTextProfilePreText(domain.optString("label"), mActivity, getFragmentViewHolder().preparingFor)
        }
    }

    /**
     * Shows a loading dialog and queues a POST to the basic-info sign-up API under the
     * SIGN_UP_INFO_ID tag. Both listeners hide the dialog before doing anything else.
     */
    protected fun signUpAPiCall() {

        showLoadingDialog(mActivity, getString(R.string.loading))
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.BASIC_INFO_SIGNUP_API, Response.Listener<String> { response ->
            hideLoadingDialog()
            val msg = String.format(" Response handled: (%s)", "" + response)
            OnlineTestLog.d(msg)
            // Only a response that passes validateObject is parsed; otherwise the generic error
            // message is shown.
            if (ValidationUtils.validateObject(response)) {
                val responseObj = JSONObject(response)
                // Success needs status "true", compared without case. It marks the user as
                // activated in preferences, moves to the dashboard and starts
                // RefreshDeviceTokenService.
                if (responseObj.optString("status").equals("true", ignoreCase = true)) {
                    OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true)
                    CommonUtils.moveToDashboard(mActivity, true)
                    val intent = Intent(mActivity, RefreshDeviceTokenService::class.java)
                    mActivity.startService(intent)
                } else {
                    // On any other status, the server's message field goes to
                    // VolleyResponseErrorHandler.
                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(responseObj.optString("message"))
                }

            } else {
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
            }

        }, Response.ErrorListener { error: VolleyError ->
            hideLoadingDialog()
            VolleyResponseErrorHandler(mActivity).handleError(error)
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.basicInfoSignUPParams(mActivity, paramsMap, getFragmentViewHolder().etFname.text.toString(), getFragmentViewHolder().etLname.text.toString())
            }
        }
        AppController.getInstance().addToRequestQueue(stringRequest, SIGN_UP_INFO_ID)
    }

    /**
     * Dispatches on the spinner's tag; a spinner without one is ignored. A class change clears the
     * earlier domain and session choices, pre-ticks exams, records the education key and shows or
     * hides the session spinner. A domain or session choice only writes its key into paramsMap.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedTag = parent!!.getTag(R.id.spinnerTag) as String? ?: return
        if (selectedTag == "education") {

            selectededEducationPos = position
            // Sets domain and attempting_session to empty strings rather than removing them, so
            // validateFields still fails on the blank domain until the user picks exams again.
            selectededPreparingPos = 0
            paramsMap["domain"] = ""
            paramsMap["attempting_session"] = ""

            // Reads the class's examList only when the position lies within education.values. The
            // label is cleared and every exam in both lists is unticked before any pre-selection.
            if (education?.values != null && selectededEducationPos < education?.values?.size!! && education?.values?.get(selectededEducationPos) != null) {
                examList = education?.values?.get(selectededEducationPos)?.examList
                getFragmentViewHolder().preparingFor.text = ""
                getFragmentViewHolder().preparingFor.hint = getString(R.string.prepare_for)
                if (examList != null) {
                    if (examList?.exam != null) {
                        for (exam in examList!!.exam) {
                            exam.isSelected = false
                        }
                    }
                    if (examList?.relevantExam != null) {
                        for (exam in examList!!.relevantExam) {
                            exam.isSelected = false
                        }
                    }
                }
            }

            // Parsed again from response on every class change; info.value is the string searched
            // for exam keys.
            val infoObject = JSONObject(response).optJSONObject("info")
            // Position 0 is the prompt entry, so nothing below runs for it. Session visibility and
            // the education key then stay as they were.
            if (position > 0) {
                // True for positions 8 to 12 and for 14 and above; false for 1 to 7 and for 13.
                // Either branch ticks each exam whose key occurs anywhere in info.value as a
                // substring.
                if (PRMO_SHOW_UPPER_LIMIT != position && PRMO_SHOW_BELOW_UPPER_LIMIT < position) {
                    if (examList != null) {
                        if (examList?.exam != null) {
                            for (i in examList!!.exam.indices) {
                                val exam: Exam? = examList!!.exam[i]
                                if (exam != null) {
                                    if (infoObject.optString("value").contains(exam.key)) {
                                        exam.isSelected = true
                                    }
                                }
                            }
                        }

                        if (examList?.relevantExam != null) {
                            for (i in examList!!.relevantExam.indices) {
                                val exam: Exam? = examList!!.relevantExam[i]
                                if (exam != null) {
                                    if (infoObject.optString("value").contains(exam.key)) {
                                        exam.isSelected = true
                                    }
                                }
                            }
                        }
                    } else {
                        selectededPreparingPos = 0
                        getFragmentViewHolder().preparingFor.text = ""
                        getFragmentViewHolder().preparingFor.hint = getString(R.string.prepare_for)
                    }

                } else {
                    if (examList != null) {
                        if (examList?.exam != null) {
                            for (i in examList!!.exam.indices) {
                                val exam: Exam? = examList!!.exam[i]
                                if (exam != null) {
                                    if (infoObject.optString("value").contains(exam.key)) {
                                        exam.isSelected = true
                                    }
                                }
                            }
                        }
                        if (examList?.relevantExam != null) {
                            for (i in examList!!.relevantExam.indices) {
                                val exam: Exam? = examList!!.relevantExam[i]
                                if (exam != null) {
                                    if (infoObject.optString("value").contains(exam.key)) {
                                        exam.isSelected = true
                                    }
                                }
                            }
                        }
                    } else {
                        selectededPreparingPos = 0
                        getFragmentViewHolder().preparingFor.text = ""
                        getFragmentViewHolder().preparingFor.hint = getString(R.string.prepare_for)
                    }

                }
                // Stores the chosen class's key under "education" after the same bounds check used
                // above.
                if (education?.values != null && selectededEducationPos < education?.values?.size!! && education?.values?.get(selectededEducationPos) != null) {
                    paramsMap["education"] = education!!.values[selectededEducationPos].key
                }
                // For example, position 12 with a three-entry session array shows the spinner and
                // selects its first entry, then returns before the hide below. Position 11, or an
                // empty array, reaches the hide instead.
                if (ATTEMPTING_SESSION_SHOWN_FOR <= selectededEducationPos) {
                    if (attemptingSessionArray.isNotEmpty()) {
                        getFragmentViewHolder().spnAttemptingSession.visibility = View.VISIBLE
                        getFragmentViewHolder().spnAttemptingSession.setSelection(0)
                        paramsMap["attempting_session"] = attemptingSessionArray[0]!!
                        return
                    }
                }
                getFragmentViewHolder().spnAttemptingSession.visibility = View.GONE
            }

        } else if (selectedTag == "domain") {
            if (position > 0) {
                selectededPreparingPos = position
                if (examList != null) {
                    // The merged list puts main exams first and relevant exams after them. Because
                    // position must be below the main exam count, the key taken always belongs to
                    // a main exam.
                    val fullExamList = ArrayList<Exam>()
                    fullExamList.addAll(examList!!.exam)
                    if (examList?.relevantExam != null) {
                        fullExamList.addAll(examList!!.relevantExam)
                    }
                    if (position < examList!!.exam.size) {
                        val exam = fullExamList[position]
                        paramsMap["domain"] = exam.key
                    }
                }
            }

        } else if (selectedTag == "attempting_session") {
            // Stores the selected session string; the entries come from getString, so the non-null
            // assertion holds.
            paramsMap["attempting_session"] = attemptingSessionArray[position]!!
        }
    }

    override fun getFragmentViewHolder(): BasicInfoFragmentViewHolder {
        return super.getFragmentViewHolder() as BasicInfoFragmentViewHolder
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Continue hides the keyboard and posts only after validation passes; tapping the
     * preparing-for label opens the exam chooser.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cv_continue -> {
                CommonUtils.hideKeypad(mActivity, mActivity.currentFocus)
                if (validateFields()) {
                    signUpAPiCall()
                }
            }
            R.id.preparing_for -> showSelectPrepareForDialog()
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: first name, last name, a
     * class other than the prompt, then a domain key that is present and not blank. For example,
     * choosing a class but never confirming any exams leaves domain as "", so the last check
     * fails.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(getFragmentViewHolder().etFname.text)) {
            Toast.makeText(mActivity, "Please enter first name", Toast.LENGTH_LONG).show()
            return false
        }
        if (TextUtils.isEmpty(getFragmentViewHolder().etLname.text)) {
            Toast.makeText(mActivity, "Please enter last name", Toast.LENGTH_LONG).show()
            return false
        }
        if (selectededEducationPos == 0) {
            Toast.makeText(mActivity, "Please select your class", Toast.LENGTH_LONG).show()
            return false
        }

        if (!paramsMap.containsKey("domain")) {
            Toast.makeText(mActivity, "Please select what you are preparing for?", Toast.LENGTH_LONG).show()
            return false
        }

        val domain = paramsMap["domain"]
        if (domain!!.trim().isEmpty()) {
            Toast.makeText(mActivity, "Please select what you are preparing for?", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Opens a dialog listing the current class's exams for multiple choice. Main exams are copied
     * into fresh Exam objects, so ticking in the dialog changes only the copies until OK. OK
     * writes the ticks back and sets the label and the domain key. The method returns without a
     * dialog when there are no exams.
     */
    fun showSelectPrepareForDialog() {
        val exams = ArrayList<Exam>()
        if (examList != null) {
            for (exam in examList?.exam!!) {
                val e = Exam()
                e.key = exam.key
                e.value = exam.value
                e.isSelected = exam.isSelected
                e.isMainExam = exam.isMainExam
                exams.add(e)
            }
            if (examList?.relevantExam != null) {
                for (exam in examList?.relevantExam!!) {
                    // Relevant exams are added only if the list does not already contain them,
                    // going by Exam's equality.
                    if (!exams.contains(exam)) {
                        val e = Exam()
                        e.key = exam.key
                        e.value = exam.value
                        e.isSelected = exam.isSelected
                        e.isMainExam = exam.isMainExam
                        exams.add(exam)
                    }
                }
            }
        }

        // Past this check, examList is non-null, because a null list leaves exams empty.
        if (exams.isEmpty()) {
            return
        }

        val borderView = LayoutInflater.from(context).inflate(R.layout.layout_prepare_for_dialog, null, false) as RelativeLayout
        val recyclerView = borderView.findViewById<RecyclerView>(R.id.rec)
        val tvShowMore = borderView.findViewById<TextView>(R.id.tv_show_more)
        val tvOk = borderView.findViewById<TextView>(R.id.tv_ok)

        val dialog: Dialog
        // A dialog that cannot be cancelled by back or an outside touch, with a transparent
        // background, centred, without background blur, and full width.
        dialog = Dialog(context!!, R.style.Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lp = dialog.window!!.attributes
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.gravity = Gravity.CENTER
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        dialog.window!!.attributes = lp
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(borderView)
        dialog.show()

        val adapter = MultiAdapter(mActivity, exams)
        var showMore = false
        for (exam in exams) {
            // If any non-main exam is already ticked, the adapter shows everything from the start,
            // so that selection stays visible.
            if (!exam.isMainExam && exam.isSelected) {
                showMore = true
            }
        }
        adapter.setCanShowMore(showMore)
        // For example, with five main and three relevant exams and no relevant one ticked, the
        // list holds eight against five, so "show more" appears.
        if (exams.size != examList!!.exam.size && !showMore) {
            tvShowMore.visibility = View.VISIBLE
        } else {
            tvShowMore.visibility = View.GONE
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        // reveal the relevant exams as well
        tvShowMore.setOnClickListener {
            adapter.setCanShowMore(true)
            adapter.notifyDataSetChanged()
            tvShowMore.visibility = View.GONE
        }
        // Copies each dialog tick back onto the matching exam in examList by equality; an exam not
        // found in the list is unticked.
        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (examList != null) {
                    for (exam in examList?.exam!!) {
                        if (exams.contains(exam) && exams[exams.indexOf(exam)].isSelected!!) {
                            exam.isSelected = true
                        } else {
                            exam.isSelected = false
                        }
                    }
                    if (examList?.relevantExam != null) {
                        for (exam in examList?.relevantExam!!) {
                            if (exams.contains(exam) && exams[exams.indexOf(exam)].isSelected!!) {
                                exam.isSelected = true
                            } else {
                                exam.isSelected = false
                            }
                        }
                    }
                }

                try {
                    val strValue = StringBuilder()
                    val strKey = StringBuilder()
                    var isAdded = false
                    // Builds comma-joined names and keys from the ticked exams, main exams first.
                    // For example, ticking main A (key a) and relevant C (key c) shows "A,C" and
                    // sets domain to "a,c".
                    for (i in examList?.exam!!.indices) {
                        if (examList?.exam!![i].isSelected!!) {
                            if (isAdded) {
                                strValue.append(",")
                                strKey.append(",")
                            }
                            strValue.append(examList?.exam!![i].value)
                            strKey.append(examList?.exam!![i].key)
                            isAdded = true
                        }
                    }
                    if (examList?.relevantExam!=null) {
                        for (i in examList?.relevantExam!!.indices) {
                            if (examList?.relevantExam!![i].isSelected!!) {
                                if (isAdded) {
                                    strValue.append(",")
                                    strKey.append(",")
                                }
                                strValue.append(examList?.relevantExam!![i].value)
                                strKey.append(examList?.relevantExam!![i].key)
                                isAdded = true
                            }
                        }
                    }
                    // With nothing ticked, the label shows its hint again and domain becomes "",
                    // which validateFields rejects.
                    if (strValue.toString().isEmpty()) {
                        getFragmentViewHolder().preparingFor.text = ""
                        getFragmentViewHolder().preparingFor.hint = getString(R.string.prepare_for)
                    } else {
                        getFragmentViewHolder().preparingFor.text = strValue
                    }
                    paramsMap["domain"] = strKey.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Dismisses the dialog after the write-back even if building the strings threw,
                // since the exception is caught above.
                dialog.dismiss()
            }
        })
    }

    /**
     * Looks up the screen's views once and wires the continue card and the preparing-for label to
     * the fragment's onClick.
     */
    inner class BasicInfoFragmentViewHolder(view: View) : BaseMaterialFragment.BaseFragmentViewHolder(view) {
        var etFname: EditText
        var etLname: EditText
        var spnClass: Spinner
        var cvSubmit: CardView
        var spnAttemptingSession: Spinner
        var preparingFor: TextView

        init {
            etFname = view.findViewById<View>(R.id.et_fname) as EditText
            etLname = view.findViewById<View>(R.id.et_lname) as EditText
            spnClass = view.findViewById<View>(R.id.spn_your_class) as Spinner
            cvSubmit = view.findViewById<View>(R.id.cv_continue) as CardView
            spnAttemptingSession = view.findViewById<View>(R.id.spn_attempting_session) as Spinner
            preparingFor = view.findViewById(R.id.preparing_for)
            cvSubmit.setOnClickListener(this@BasicInfoFragment)
            preparingFor.setOnClickListener(this@BasicInfoFragment)

        }
    }
}
