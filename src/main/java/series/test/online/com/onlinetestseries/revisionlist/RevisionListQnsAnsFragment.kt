/*
 * Shows one revision-list question at a time, fetches its full content from a server with Volley
 * POST requests, renders the text and options in WebViews, and checks the user's answer locally.
 * The 1-based currentQnsIndex picks the entry in subjectTopicDetailModels. Previous and next
 * change it, update the navigation cards and fetch again. onResponse parses the reply into
 * quesModel. The evaluate, error-report, bookmark and remove handlers all read that model, so they
 * depend on a successful load first. Picks collect in answerSet, either option numbers or typed
 * text, and evaluateQuestion compares them with the model's answer data. Successful remove and
 * bookmark calls are passed on to the host through PagerAdapterNotifyListener.
 */
package series.test.online.com.onlinetestseries.revisionlist

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import java.math.BigDecimal
import java.util.TreeSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.model.OtherLang
import series.test.online.com.onlinetestseries.parser.RevisionListTestParser
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Acts as the click listener for its own views and as both Volley listeners for the question
 * fetch. The error-report, remove and bookmark requests bring their own success lambdas but share
 * onErrorResponse.
 */
class RevisionListQnsAnsFragment :
    BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>,
    Response.ErrorListener {

    /**
     * Queue tag for the question fetch. addToBookmarkListApiCall also uses this tag, so both kinds
     * of request are queued under the same name.
     */
    val ID_REVISION_LIST_QNS_ANS = "revision_list_qns_ans"
    /**
     * Queue tag for the remove-from-revision-list request.
     */
    val ID_REMOVE_REVISION_LIST_QNS = "remove_revision_list_qns"

    /**
     * Supplied by setData. It must be set before the view holder is created, because
     * onFragmentViewHolderCreated reads it and a lateinit read before assignment throws.
     */
    lateinit var subjectTopicDetailModels: ArrayList<SubjectTopicDetailModel>
    /**
     * Assigned in onAttach. Used as the context for dialogs, request parameters and error
     * handling.
     */
    lateinit var mActivity: Activity

    /**
     * Last non-empty text typed into the numeric field. It is reset to "" on every question
     * render. Clearing the field does not reset it, but it does empty answerSet, so the evaluate
     * button still refuses to run.
     */
    var numericAnswer: String = ""

    /**
     * 1-based position of the shown question. The list element is always read at currentQnsIndex -
     * 1, so for example question 3 reads element 2.
     */
    var currentQnsIndex = 1
    /**
     * Lower bound for enabling the previous card. It stays 1.
     */
    var firstQues = 1
    /**
     * Upper bound for enabling the next card. It is set to the list size when the view holder is
     * created.
     */
    var lastQues = 1

    /**
     * subType values, compared ignoring case. Either one selects the typed-answer input instead of
     * option rows.
     */
    val NUMERICAL = "numerical"
    val INTEGER = "integer"

    /**
     * Taken from the first entry in setData and shown in the details line as the first part.
     */
    var packageName: String = ""
    /**
     * Taken from the first entry in setData. Falls back to a placeholder when that entry's value
     * is null.
     */
    var testName: String = ""

    /**
     * Model of the currently shown question, replaced on each successful fetch. The error-report
     * dialog and request, evaluation, bookmark and remove calls all read it. If one of them runs
     * before the first response, the lateinit access throws.
     */
    lateinit var quesModel: QuestionModel

    //error report
    private var imageUrlErrorReport: String? = null
    private var pageType: String? = null
    private var fromPage: String? = null
    private var titleDialogErrorReportong: String? = null
    private var messageErrorReport: String? = null
    /**
     * Queue tag for the error-report request.
     */
    private val ID_ERROR_REPORT_API = "error_report"
    /**
     * First label in the language spinner. Picking it, in any case, passes null as the language,
     * which renders the model's default content.
     */
    private val primeryLanguage = "English"

    private var showErrorReport: Int? = 0
    /**
     * Current picks. For option questions these are the option numbers as strings, and for typed
     * questions it is the single typed text. A TreeSet keeps them sorted, so its toString is the
     * same whatever order the user tapped in. For example, tapping 3 then 1 gives "[1, 3]". The
     * sort is by string, so "10" comes before "2".
     */
    var answerSet = TreeSet<String>()

    /**
     * Keeps the activity for later use. The !! throws if the platform passes null.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity!!
    }

    /**
     * Host callbacks. removeFromRevisionListNotify receives the 0-based list index, while
     * bookmarkNotify receives the 1-based currentQnsIndex.
     */
    interface PagerAdapterNotifyListener {
        fun removeFromRevisionListNotify(currentQns: Int)
        fun bookmarkNotify(currentQns: Int)
    }

    /**
     * Must be called before any remove or bookmark request succeeds, because their success
     * handlers read the lateinit listener.
     */
    fun setPagerListener(listener: PagerAdapterNotifyListener) {
        this.listener = listener
    }

    lateinit var listener: PagerAdapterNotifyListener

    override fun getFragmentLayout(): Int = R.layout.layout_revision_list_qns_ans


    /**
     * The holder's init block wires every navigation and menu view to this fragment's onClick.
     */
    override fun createFragmentViewHolder(view: View?): RevisionListQnsAnsFragmentViewHolder {
        return RevisionListQnsAnsFragmentViewHolder(view)
    }

    override fun getFragmentViewHolder(): RevisionListQnsAnsFragmentViewHolder {
        return super.getFragmentViewHolder() as RevisionListQnsAnsFragmentViewHolder
    }

    /**
     * Stores the list and copies the package and content names from the first entry. A null name
     * makes the !! throw, and the catch then sets both names to placeholders. With an empty list,
     * both names stay "".
     */
    fun setData(subjectTopicDetailModels: ArrayList<SubjectTopicDetailModel>) {
        this.subjectTopicDetailModels = subjectTopicDetailModels
        if (subjectTopicDetailModels.size > 0) {
            try {
                packageName = subjectTopicDetailModels.get(0).packageSortName!!
                testName = subjectTopicDetailModels.get(0).contentName!!
            } catch (e: Exception) {
                packageName = "package"
                testName = "testname"
            }
        }
    }

    /**
     * Nothing is restored, so on recreation currentQnsIndex and the picks start again from their
     * field defaults.
     */
    override fun onRestoreInstanceState(
        viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
        savedInstance: Bundle?
    ) {

    }

    override fun onSaveInstanceState(
        fragmentViewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
        outState: Bundle?
    ) {
        //intentionally empty
    }

    /**
     * With entries, shows the content area, fixes the bounds, hides the action menu and fetches
     * the current entry. Without entries, shows only the empty-state text. For example, with one
     * entry and index 1, the previous and next cards both end up disabled.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        if (subjectTopicDetailModels.size != 0) {
            fragmentViewHolder.rlParent.visibility = View.VISIBLE
            fragmentViewHolder.tvNoQns.visibility = View.GONE
            firstQues = 1
            lastQues = subjectTopicDetailModels.size
            // Previous is disabled here first. setEnableDisableNextPrevButton only recolours a
            // card when it changes from disabled to enabled, so starting past the first question
            // still gets the enabled colour.
            fragmentViewHolder.cvPrev.isEnabled = false
            fragmentViewHolder.cvPrev.setCardBackgroundColor(resources.getColor(R.color.disabled_green))
            fragmentViewHolder.rlFabParent.visibility = View.GONE
            fragmentViewHolder.fabPlus.visibility = View.GONE
            setEnableDisableNextPrevButton()
            // currentQnsIndex may already have been changed by setCurrentQuestion. A value outside
            // 1..size makes get throw.
            val groupId = subjectTopicDetailModels.get(currentQnsIndex - 1).groupId
            val quesId = subjectTopicDetailModels.get(currentQnsIndex - 1).quesId
            val enableErrorReport = subjectTopicDetailModels.get(currentQnsIndex - 1).enableErrorReport
            hitGetQuestionApi(groupId, quesId, enableErrorReport)
        } else {
            fragmentViewHolder.rlParent.visibility = View.GONE
            fragmentViewHolder.tvNoQns.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the question card and answer area while loading. onResponse shows them again only
     * after a successful parse, so a failed load leaves them hidden. Both Volley callbacks dismiss
     * the loading dialog.
     */
    fun hitGetQuestionApi(groupId: String, quesId: String, enableER: String) {
        showLoadingDialog(mActivity, "Loading...")
        fragmentViewHolder.cvQnsDetails.visibility = View.GONE
        fragmentViewHolder.svQnsAnsView.visibility = View.GONE

        // Passing the fragment as both listeners sends the reply to onResponse and any failure to
        // onErrorResponse.
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, WebServiceConstants.REVISION_LIST_QNS_ANS_API,
            this@RevisionListQnsAnsFragment, this@RevisionListQnsAnsFragment
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.makeRevisionListParams(
                    mActivity, groupId, quesId, enableER
                )
            }
        }

        // Caching is off, so returning to a question always fetches it again.
        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_REVISION_LIST_QNS_ANS)
    }

    /**
     * Parses the reply into quesModel, builds the language spinner from its translations, then
     * renders with "" as the language, which is treated the same as null. If validation fails, the
     * content stays hidden. Any exception while parsing or rendering shows the generic error
     * message.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
        if (ValidationUtils.validateObject(response)) {
            try {
                val responseObject = JSONObject(response)
                if (ValidationUtils.validateVolleyResponse(responseObject, mActivity!!)) {
                    val revisionParser = RevisionListTestParser()
                    quesModel = revisionParser.getParsedQuestionAns(responseObject)
                    setManageLanguageView()
                    setQuestionDataView(quesModel, "")
                    fragmentViewHolder.cvQnsDetails.visibility = View.VISIBLE
                    fragmentViewHolder.svQnsAnsView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
            }
        } else {
            val errorHandler = VolleyResponseErrorHandler(mActivity)
            errorHandler.handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * Shared failure path for all four requests. It dismisses the loading dialog and shows the
     * generic error text.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        val errorHandler = VolleyResponseErrorHandler(
            mActivity
        )
        errorHandler.handleErrorMessage(getString(R.string.error_msg))
    }

    /**
     * Builds the error-report dialog from quesModel. The heading is erHeading and the message is
     * the msg argument. The button reads "Unreport" when pageType equals "EUR" ignoring case, and
     * "Report" otherwise, including when pageType is empty. The header image loads only when
     * imageUrl is non-empty. Report sends the request before closing.
     */
    fun showDialog(activity: Activity?, msg: String, title: String) {
        val inflater: LayoutInflater = mActivity?.getLayoutInflater()!!
        @SuppressLint("InflateParams") val dialogLayout =
            inflater.inflate(R.layout.layout_dialog_error_report, null)
        val dialogBuilder = AlertDialog.Builder(this.activity)
        val alertDialog = dialogBuilder.create()
        val tvDismiss = dialogLayout.findViewById<TextView>(R.id.tv_dismiss)
        val tvReport = dialogLayout.findViewById<TextView>(R.id.tv_report)
        val tvMsg = dialogLayout.findViewById<TextView>(R.id.tv_msg)
        val tvTitle = dialogLayout.findViewById<TextView>(R.id.tv_title)
        val ivErrorReportTitle = dialogLayout.findViewById<ImageView>(R.id.iv_error_report_title)
        tvMsg.text = msg
        tvTitle.text = quesModel.erHeading
        if (!TextUtils.isEmpty(quesModel.pageType)) {
            if (quesModel.pageType.equals("EUR", ignoreCase = true)) {
                tvReport.text = "Unreport"
            } else {
                tvReport.text = "Report"
            }
        } else {
            tvReport.text = "Report"
        }
        if (!TextUtils.isEmpty(quesModel.imageUrl)) {
            Picasso.get().load(quesModel.imageUrl).into(ivErrorReportTitle)
        }
        tvReport.setOnClickListener { v ->
            hitErrorReportApi()
            alertDialog.dismiss()
        }
        tvDismiss.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(dialogLayout)
        alertDialog.show()
    }

    /**
     * Sends the current entry's paper, package, meta and question ids together with
     * quesModel.fromPage and pageType. On a "success" status, it updates the floating button image
     * and shows a centred toast. The toast text is ER_message when the returned pageType is "M",
     * and status_message otherwise.
     */
    private fun hitErrorReportApi() {

        showLoadingDialog(activity, "Loading...")
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, WebServiceConstants.TEST_ERROR_REPORT_API,
                Response.Listener<String?> { response ->
                    hideLoadingDialog()
                    // An empty body is ignored. The loading dialog has already been dismissed
                    // above.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            val jsonObject = JSONObject(response)
                            if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity!!)) {
                                val status = jsonObject.optString("status")
                                if (status.equals("success", ignoreCase = true)) {
                                    val image_url = jsonObject.optString("image_url")
                                    val ER_message = jsonObject.optString("ER_message")
                                    val pageType = jsonObject.optString("pageType")
                                    val ER_heading = jsonObject.optString("ER_heading")
                                    if (!TextUtils.isEmpty(image_url)) {
                                        Picasso.get().load(image_url)
                                            .into(fragmentViewHolder.fabErrorRepor)
                                    }
                                    if (!TextUtils.isEmpty(pageType) && pageType.equals(
                                            "M",
                                            ignoreCase = true
                                        )
                                    ) {
                                        val toast =
                                            Toast.makeText(activity, ER_message, Toast.LENGTH_LONG)
                                        toast.setGravity(Gravity.CENTER, 0, 0)
                                        toast.show()
                                    } else {
                                        val msg = jsonObject.optString("status_message")
                                        val toast =
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG)
                                        toast.setGravity(Gravity.CENTER, 0, 0)
                                        toast.show()
                                    }

                                    // Writes the returned values back into quesModel, so the next
                                    // error-report tap uses the new state. For example, a returned
                                    // "EUR" makes the dialog offer Unreport, and "m" makes the tap
                                    // show only the toast. Missing keys become "" through
                                    // optString.
                                    quesModel.imageUrl = image_url
                                    quesModel.erMsg = ER_message
                                    quesModel.pageType = pageType
                                    quesModel.erHeading = ER_heading
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }, this@RevisionListQnsAnsFragment) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    // Built from the entry at currentQnsIndex - 1 and the current quesModel, both
                    // read when Volley asks for the request body.
                    val params =
                        PostParameters.makeTestOverviewErrorReportParams(
                            mActivity,
                            subjectTopicDetailModels.get(
                                currentQnsIndex - 1
                            ).paperId,
                            subjectTopicDetailModels.get(
                                currentQnsIndex - 1
                            ).packageId,
                            subjectTopicDetailModels.get(
                                currentQnsIndex - 1
                            ).metaId,
                            subjectTopicDetailModels.get(
                                currentQnsIndex - 1
                            ).quesId,
                            quesModel.fromPage, quesModel.pageType
                        )
                    return params
                }
            }
        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_ERROR_REPORT_API)
    }

    /**
     * Shared by every option row built in inflateAnswerViewItems. Each row's id identifies the
     * option.
     */
    private val OnAnswerClickListener = View.OnClickListener { v -> setAnswerIndex(v) }


    override fun onClick(v: View) {
        when (v.id) {
            // Collapses the action menu before changing question. At the list ends the cards are
            // disabled, which keeps the index within 1..lastQues.
            R.id.cv_prev -> {
                fragmentViewHolder.fabPlus.visibility = View.GONE
                fragmentViewHolder.rlFabParent.setVisibility(View.GONE)
                prevClick()
            }

            R.id.cv_next -> {
                fragmentViewHolder.fabPlus.visibility = View.GONE
                fragmentViewHolder.rlFabParent.setVisibility(View.GONE)
                nextClick()
            }

            // Needs at least one pick, or non-empty typed text, before evaluating.
            R.id.fab_evaluate -> if (answerSet.size == 0) {
                Toast.makeText(activity, "First attempt question!", Toast.LENGTH_SHORT).show()
            } else {
                evaluateQuestion()
            }

            // Asks for confirmation before calling the remove request.
            R.id.fab_remove_revision_list, R.id.tv_remove_revision_list -> {
                fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                fragmentViewHolder.rlFabParent.setVisibility(View.GONE)
                showAlertConfirmDialog()
            }

            R.id.fab_add_bookmark_list, R.id.tv_add_bookmark_list -> {
                fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                fragmentViewHolder.rlFabParent.setVisibility(View.GONE)
                addNoteBookmarkListDialog()
            }

            R.id.fab_error_report, R.id.tv_error_report -> {
                fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                fragmentViewHolder.rlFabParent.visibility = View.GONE
                // When pageType equals "m" ignoring case, only the stored erMsg is shown as a
                // toast. Any other value, including empty, opens the report dialog.
                if (!TextUtils.isEmpty(quesModel.pageType) && quesModel.pageType.equals(
                        "m",
                        ignoreCase = true
                    )
                ) {
                    val toast = Toast.makeText(activity, quesModel.erMsg, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    showDialog(activity, quesModel.erMsg, "Report an error")
                }
            }

            // The plus button expands the menu. The menu background and the close button collapse
            // it again.
            R.id.fab_plus -> {
                fragmentViewHolder.fabPlus.visibility = View.GONE
                fragmentViewHolder.rlFabParent.visibility = View.VISIBLE
            }

            R.id.rl_parent_fabs, R.id.fab_close -> {
                fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                fragmentViewHolder.rlFabParent.visibility = View.GONE
            }

            // The solution HTML was stored in the tag by setQuestionDataView. A missing tag casts
            // null to String, which throws, so the popup gets a single space instead.
            R.id.solutionTextView -> {
                var solution: String
                solution = try {
                    v.getTag(R.id.soltuionVal) as String
                } catch (e: Exception) {
                    " "
                }
                showAlertDialog(solution, true)
            }
        }
    }

    /**
     * Non-cancellable confirmation. OK starts the remove request, and Cancel only closes the
     * dialog. It is reached from the menu and also from the Cancel button of the evaluate dialog.
     */
    private fun showAlertConfirmDialog() {
        val inflater: LayoutInflater = mActivity?.getLayoutInflater()!!
        @SuppressLint("InflateParams") val dialogLayout =
            inflater.inflate(R.layout.layout_dialog_remove_revision_list_confirm, null)
        val dialogBuilder = AlertDialog.Builder(activity)
        val alertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        val tvCancel = dialogLayout.findViewById<TextView>(R.id.tv_cancel)
        val tvOk = dialogLayout.findViewById<TextView>(R.id.tv_ok)
        val tvMsg = dialogLayout.findViewById<TextView>(R.id.tv_msg)
        val tvTitle = dialogLayout.findViewById<TextView>(R.id.tv_title)
        tvMsg.text = "Do you really want to remove from Revision List?"
        tvOk.setOnClickListener { v ->
            removeRevisionListApiCall()
            alertDialog.dismiss()
        }
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(dialogLayout)
        alertDialog.show()
    }

    /**
     * Posts quesModel.id with the type "revision". On a "success" status, it shows the returned
     * msg and reports currentQnsIndex - 1 to the host, so question 3 is reported as 2. Any other
     * status shows msg in an alert only when the key is present.
     */
    private fun removeRevisionListApiCall() {

        showLoadingDialog(mActivity, "Loading...")
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                WebServiceConstants.REMOVE_FROM_REVISION_OR_BOOKMARK_LIST_API,
                Response.Listener<String> { response ->
                    hideLoadingDialog()
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                    // A null or otherwise invalid body is treated like a failure and gets the
                    // generic error text.
                    if (ValidationUtils.validateObject(response)) {
                        try {
                            val responseObject = JSONObject(response)
                            if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
                                if (responseObject.has("status") && responseObject.optString("status")
                                        .equals(
                                            "success", ignoreCase = true
                                        )
                                ) {
                                    Toast.makeText(
                                        mActivity,
                                        responseObject.optString("msg"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    if (listener != null) {
                                        listener.removeFromRevisionListNotify(currentQnsIndex - 1)
                                    }
                                } else if (responseObject.has("msg")) {
                                    AlertDialogHelper.showAlertDialog(
                                        mActivity,
                                        "" + responseObject.optString("msg")
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        val errorHandler = VolleyResponseErrorHandler(
                            mActivity
                        )
                        errorHandler.handleErrorMessage(getString(R.string.error_msg))
                    }
                }, this@RevisionListQnsAnsFragment) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params =
                        PostParameters.removeQnsRevisionOrBookmarkListParams(
                            mActivity,
                            quesModel.id, "revision"
                        )
                    return params
                }
            }

        //Adding request to request queue
        stringRequest.setShouldCache(false)

        AppController.getInstance().addToRequestQueue(stringRequest, ID_REMOVE_REVISION_LIST_QNS)
    }

    /**
     * Tries the answer formats in order: grouped spAnswer, range, "or" alternatives, exact set
     * match, and numeric equality. The first match shows the result dialog, swaps the evaluate
     * button for the menu button, shows the solution link, and returns. No match, or any exception
     * such as a bad number or bad JSON, ends with the "Wrong Answer!" toast.
     */
    private fun evaluateQuestion() {
        try {
            if (!TextUtils.isEmpty(quesModel.spAnswer)) {
                val spAnswer = quesModel.spAnswer
                val answerArray = JSONArray(spAnswer)
                var i = 0
                var correctAnsCount = 0
                // a group counts as correct only when all its correct options and no wrong ones were picked
                while (i < answerArray.length()) {
                    // Each group element has "correct" and "total" comma lists of option numbers.
                    // For example, correct "1,3" with total "1,2,3": picks {1,3} give 1→1, 2
                    // skipped, 3→2, which equals the size of 2, so the group counts. Picks {1,2}
                    // give 1→1, then 2 is picked but wrong, which resets to 0 and stops, so the
                    // group does not count. Picks outside the group's total list are not looked
                    // at.
                    val qList = parseToList(answerArray.optJSONObject(i).optString("correct"))
                    val aList = parseToList(answerArray.optJSONObject(i).optString("total"))
                    var submittedCorrectCount = 0
                    for (j in aList.indices) {
                        if (qList.contains(aList[j]) && answerSet.contains(aList[j])) {
                            submittedCorrectCount = submittedCorrectCount + 1
                        } else {
                            if (answerSet.contains(aList[j])) {
                                submittedCorrectCount = 0
                                break
                            }
                        }
                    }
                    if (qList.size == submittedCorrectCount) {
                        correctAnsCount = correctAnsCount + 1
                    }
                    i++
                }
                // If every group is right, the answer is correct. If at least one is right, it is
                // partially correct. If none is right, including an empty array, it falls through
                // to the wrong toast. In that case the other answer formats are not tried. For
                // example, 2 right out of 3 groups is partially correct.
                if (correctAnsCount != 0 && correctAnsCount == answerArray.length()) {
                    showEvaluateDialog("Correct Answer")
                    fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                    fragmentViewHolder.fabEvaluate.visibility = View.GONE
                    solutionTextViewVisibility(View.VISIBLE)
                    return
                } else if (correctAnsCount != 0) {
                    showEvaluateDialog("Partial Correct Answer")
                    fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                    fragmentViewHolder.fabEvaluate.visibility = View.GONE
                    solutionTextViewVisibility(View.VISIBLE)
                    return
                }
            } else {
                if (!TextUtils.isEmpty(quesModel.answerType) && quesModel.answerType.equals(
                        "range",
                        ignoreCase = true
                    )
                ) {
                    // Only the part before the first ';' is used, read as "start:end" and
                    // inclusive at both ends. For example, "2.5:3.5;x" accepts a typed 3. A value
                    // outside the range goes on to the later checks, and a malformed range throws,
                    // which ends in the wrong toast.
                    val answer: String = quesModel.getAnswer()
                    val range = answer.split(";")[0].split(":")
                    val starting = range[0].toFloat()
                    val last = range[1].toFloat()
                    if (!TextUtils.isEmpty(numericAnswer)) {
                        val numAns = numericAnswer.toFloat()
                        if (starting <= numAns && numAns <= last) {
                            showEvaluateDialog("Correct Answer")
                            fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                            fragmentViewHolder.fabEvaluate.visibility = View.GONE
                            solutionTextViewVisibility(View.VISIBLE)
                            return
                        }
                    }
                }
                if (!TextUtils.isEmpty(quesModel.answerType) && quesModel.answerType.equals(
                        "or",
                        ignoreCase = true
                    )
                ) {
                    // Alternatives are separated by ':' and each is a comma list of option
                    // numbers. Each one goes into a sorted set and is compared with answerSet by
                    // string form. For example, "1,2:3" accepts picks {2,1} as "[1, 2]" or {3} as
                    // "[3]". Entries are not trimmed, so " 2" would not match "2".
                    val ss = quesModel.answer.split(":")
                    val al = TreeSet<String>()
                    for (m in ss.indices) {
                        al.clear()
                        val bb = ss[m].split(",")
                        for (n in bb.indices) {
                            al.add(bb[n])
                        }
                        if (answerSet.toString() == al.toString()) {
                            showEvaluateDialog("Correct Answer")
                            fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                            fragmentViewHolder.fabEvaluate.visibility = View.GONE
                            solutionTextViewVisibility(View.VISIBLE)
                            return
                        }
                    }
                }
                // Exact match against the model's own answer set. Both the size and the string
                // form must be equal.
                if (answerSet.size == quesModel.answerSet.size &&
                    answerSet.toString() == quesModel.answerSet.toString()
                ) {
                    showEvaluateDialog("Correct Answer")
                    fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                    fragmentViewHolder.fabEvaluate.visibility = View.GONE
                    solutionTextViewVisibility(View.VISIBLE)
                    return
                }
                // Compares as decimal numbers after removing trailing zeros. For example, "2.50"
                // and "2.5" both become "2.5", and "10" stays "10" through toPlainString. Text
                // that is not a number throws and ends in the wrong toast.
                if (!TextUtils.isEmpty(numericAnswer) &&
                    (BigDecimal(numericAnswer).stripTrailingZeros().toPlainString() ==
                            BigDecimal(
                                quesModel.getAnswer()
                            ).stripTrailingZeros().toPlainString())
                ) {
                    showEvaluateDialog("Correct Answer")
                    fragmentViewHolder.fabPlus.visibility = View.VISIBLE
                    fragmentViewHolder.fabEvaluate.visibility = View.GONE
                    solutionTextViewVisibility(View.VISIBLE)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Toast.makeText(activity, "Wrong Answer!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Splits on commas without trimming. An empty string gives a list holding one empty string.
     */
    private fun parseToList(optString: String): List<String> {
        return ArrayList(optString.split(","))
    }

    /**
     * View.VISIBLE equals 0, so passing VISIBLE shows the solution link and any other value hides
     * it. The link always stays hidden when the solution is null, empty or the literal text
     * "null".
     */
    fun solutionTextViewVisibility(visible: Int) {
        if (quesModel.solution != null && !TextUtils.isEmpty(quesModel.solution.toString()) && !quesModel.solution.toString()
                .equals("null", ignoreCase = true)
        ) {
            if (visible == 0) {
                fragmentViewHolder.tvSolution.visibility = View.VISIBLE
            } else {
                fragmentViewHolder.tvSolution.visibility = View.GONE
            }
        } else {
            fragmentViewHolder.tvSolution.visibility = View.GONE
        }
    }

    /**
     * Non-cancellable result dialog with three buttons. Close only dismisses it. Cancel opens the
     * remove confirmation. OK opens the bookmark note dialog. When bookmarkMsg is non-empty, OK
     * uses it as its label. When isBookmarkAdded is 1, OK is disabled and greyed out.
     */
    private fun showEvaluateDialog(correctAnsMsg: String) {
        val inflater = activity!!.layoutInflater
        @SuppressLint("InflateParams") val dialogLayout =
            inflater.inflate(R.layout.layout_dialog_revision_list_evaluate, null)
        val dialogBuilder = AlertDialog.Builder(mActivity)
        val alertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        val tvCancel = dialogLayout.findViewById<TextView>(R.id.tv_cancel)
        val tvCorrectAnsMsg = dialogLayout.findViewById<TextView>(R.id.tv_correct_ans_msg)
        val tvOk = dialogLayout.findViewById<TextView>(R.id.tv_ok)
        val tvClose = dialogLayout.findViewById<TextView>(R.id.tv_close)
        tvCorrectAnsMsg.text = correctAnsMsg
        if (!TextUtils.isEmpty(quesModel.bookmarkMsg)) {
            tvOk.text = quesModel.bookmarkMsg
        }
        val isBookmarkAdded: Int? = quesModel.isBookmarkAdded
        if (isBookmarkAdded != null && isBookmarkAdded == 1) {
            tvOk.isEnabled = false
            tvOk.setBackgroundResource(R.color.gray_background)
            tvOk.setTextColor(mActivity!!.resources.getColor(R.color.dark_gray))
        }
        tvClose.setOnClickListener { alertDialog.dismiss() }
        tvCancel.setOnClickListener { v ->
            showAlertConfirmDialog()
            alertDialog.dismiss()
        }
        tvOk.setOnClickListener { v ->
            addNoteBookmarkListDialog()
            alertDialog.dismiss()
        }
        alertDialog.setView(dialogLayout)
        alertDialog.show()
    }

    /**
     * If isBookmarkAdded is 1, only bookmarkMsg is shown as a toast. Otherwise a note dialog
     * opens, and Add closes it before sending the note, which may be empty, to the bookmark
     * request.
     */
    private fun addNoteBookmarkListDialog() {
        val isBookmarkAdded: Int? = quesModel.isBookmarkAdded
        if (isBookmarkAdded != null && isBookmarkAdded == 1) {
            Toast.makeText(mActivity, quesModel.bookmarkMsg, Toast.LENGTH_SHORT).show()
        } else {
            val inflater = activity!!.layoutInflater
            @SuppressLint("InflateParams") val dialogLayout =
                inflater.inflate(R.layout.layout_dialog_add_note_bookmark_list, null)
            val dialogBuilder = AlertDialog.Builder(
                mActivity
            )
            val alertDialog = dialogBuilder.create()
            alertDialog.setCancelable(false)
            val etNote = dialogLayout.findViewById<EditText>(R.id.et_note)
            val tvAddNote = dialogLayout.findViewById<TextView>(R.id.tv_add_note)
            val tvCancel = dialogLayout.findViewById<TextView>(R.id.tv_cancel)
            tvAddNote.setOnClickListener { view ->
                alertDialog.dismiss()
                addToBookmarkListApiCall(etNote.text.toString())
            }
            tvCancel.setOnClickListener { alertDialog.dismiss() }
            alertDialog.setView(dialogLayout)
            alertDialog.show()
        }
    }

    /**
     * Posts the entry's package and paper ids, quesModel.id, the note and the type "bookmark". On
     * a "success" status, it shows msg and reports the 1-based currentQnsIndex to the host. Any
     * other status shows msg in an alert when present.
     */
    private fun addToBookmarkListApiCall(note: String) {
        showLoadingDialog(mActivity, "Loading...")
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, WebServiceConstants.ADD_TO_BOOKMARK_LIST_API,
                Response.Listener<String> { response ->
                    hideLoadingDialog()
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                    if (ValidationUtils.validateObject(response)) {
                        try {
                            val responseObject = JSONObject(response)
                            if (ValidationUtils.validateVolleyResponse(
                                    responseObject,
                                    mActivity
                                )
                            ) {
                                if (responseObject.has("status") && responseObject.optString("status")
                                        .equals(
                                            "success", ignoreCase = true
                                        )
                                ) {
                                    Toast.makeText(
                                        mActivity,
                                        responseObject.optString("msg"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    if (listener != null) {
                                        listener.bookmarkNotify(currentQnsIndex)
                                    }
                                } else if (responseObject.has("msg")) {
                                    AlertDialogHelper.showAlertDialog(
                                        mActivity,
                                        "" + responseObject.optString("msg")
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        val errorHandler =
                            VolleyResponseErrorHandler(mActivity)
                        errorHandler.handleErrorMessage(getString(R.string.error_msg))
                    }
                }, this@RevisionListQnsAnsFragment) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    return PostParameters.makeAddToBookmarkListParams(
                        mActivity, subjectTopicDetailModels.get(currentQnsIndex - 1).packageId,
                        subjectTopicDetailModels.get(currentQnsIndex - 1).paperId, quesModel.id, note, "bookmark"
                    )
                }
            }

        //Adding request to request queue
        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_REVISION_LIST_QNS_ANS)
    }

    /**
     * Decrements before reading the list. It relies on the previous card being disabled at
     * firstQues to keep the index at 1 or above. For example, going from 2 to 1 fetches element 0
     * and disables previous.
     */
    private fun prevClick() {
        currentQnsIndex--
        setEnableDisableNextPrevButton()
        val groupId = subjectTopicDetailModels.get(currentQnsIndex - 1).groupId
        val quesId = subjectTopicDetailModels.get(currentQnsIndex - 1).quesId
        val enableErrorReport = subjectTopicDetailModels.get(currentQnsIndex - 1).enableErrorReport
        hitGetQuestionApi(groupId, quesId, enableErrorReport)
    }

    /**
     * Increments before reading the list. It relies on the next card being disabled at lastQues to
     * keep the index within the list size.
     */
    private fun nextClick() {
        currentQnsIndex++
        setEnableDisableNextPrevButton()

        val groupId = subjectTopicDetailModels.get(currentQnsIndex - 1).groupId
        val quesId = subjectTopicDetailModels.get(currentQnsIndex - 1).quesId
        val enableErrorReport = subjectTopicDetailModels.get(currentQnsIndex - 1).enableErrorReport

        hitGetQuestionApi(groupId, quesId, enableErrorReport)
    }

    /**
     * Disables a card at its bound. Away from the bound, it enables and recolours the card only if
     * it was disabled, so repeated calls do not recolour. With a single question, both cards are
     * disabled.
     */
    fun setEnableDisableNextPrevButton() {
        if (currentQnsIndex == firstQues) {
            fragmentViewHolder.cvPrev.isEnabled = false
            fragmentViewHolder.cvPrev.setCardBackgroundColor(resources.getColor(R.color.disabled_green))
        } else {
            if (!fragmentViewHolder.cvPrev.isEnabled) {
                fragmentViewHolder.cvPrev.isEnabled = true
                fragmentViewHolder.cvPrev.setCardBackgroundColor(resources.getColor(R.color.correct_answer_bg))
            }
        }
        if (currentQnsIndex == lastQues) {
            fragmentViewHolder.cvNext.isEnabled = false
            fragmentViewHolder.cvNext.setCardBackgroundColor(resources.getColor(R.color.disabled_green))
        } else {
            if (!fragmentViewHolder.cvNext.isEnabled) {
                fragmentViewHolder.cvNext.isEnabled = true
                fragmentViewHolder.cvNext.setCardBackgroundColor(resources.getColor(R.color.correct_answer_bg))
            }
        }
    }

    /**
     * Sets only the 1-based index and starts no fetch. Calling it before the view holder is
     * created makes the first fetch start at that entry.
     */
    fun setCurrentQuestion(index: Int) {
        currentQnsIndex = index
    }

    /**
     * Resets the per-question state on every render, including a language switch: typed text,
     * picks, solution views and the evaluate button. Language null, "" or "null" uses the default
     * fields. A key found in otherLangHashMap uses that translation's text and options. Any other
     * key leaves the question text empty and falls back to the default options.
     */
    fun setQuestionDataView(data: QuestionModel, language: String?) {
        if (data.showERReporting != null && data.showERReporting != 0) {
            fragmentViewHolder.rlFabErrorReport.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(data.imageUrl)) {
                Picasso.get().load(data.imageUrl).into(fragmentViewHolder.fabErrorRepor)
            }
        } else {
            fragmentViewHolder.rlFabErrorReport.visibility = View.GONE
        }

        numericAnswer = ""
        fragmentViewHolder.fabEvaluate.visibility = View.VISIBLE
        answerSet.clear()
        fragmentViewHolder.tvSolution.visibility = View.GONE
        fragmentViewHolder.ivSolution.visibility = View.GONE
        if (data.solution != null && !TextUtils.isEmpty(data.solution) && !data.solution.equals(
                "null",
                ignoreCase = true
            )
        ) {
            // The solution link's click handler reads this tag to fill the popup.
            fragmentViewHolder.tvSolution.setTag(R.id.soltuionVal, data.solution)
        }
        try {

            var quesTxt: String? = ""
            var opsTxt: String? = ""

            if (language == null || language.length == 0 || language.equals(
                    "null",
                    ignoreCase = true
                )
            ) {
                val groupAutoHeader: String? = data.groupAutoHeader
                val groupHeader: String? = data.groupHeader
                var groupContent: String? = data.groupContent
                // Null parts are joined as the text "null", so the header is left out only when
                // all three parts are empty strings. Otherwise "<br>" separates the header from
                // the question body.
                var complinedHeader: String? = groupAutoHeader + groupHeader + groupContent
                if (complinedHeader == "") {
                    quesTxt = "" + data.content
                } else {
                    complinedHeader = "$complinedHeader<br>"
                    quesTxt = complinedHeader + data.content
                }
            } else if (data.otherLangHashMap.containsKey(language)) {
                val langModel: OtherLang = data.otherLangHashMap[language]!!
                val groupAutoHeader: String? = langModel.groupAutoHeader
                val groupHeader: String? = langModel.groupHeader
                val groupContent: String? = langModel.groupContent

                var complinedHeader: String? = groupAutoHeader + groupHeader + groupContent
                if (complinedHeader == "") {
                    quesTxt = "" + langModel.content
                } else {
                    complinedHeader = "$complinedHeader<br>"
                    quesTxt = complinedHeader + langModel.content
                }

                opsTxt = langModel.options
            }

            // When isMco equals "yes", a red "(Multiple Correct Type)" note is appended to the
            // question HTML.
            if (data.isMco
                    .equals("yes", ignoreCase = true)
            ) {
                quesTxt += "<br><font color='#FF0000' size='2'>(Multiple Correct Type)</font>"
            }
            initWebView(quesTxt, fragmentViewHolder.llContainer)

            fragmentViewHolder.questionSerialnumber.text = "" + currentQnsIndex
            // The details line reads package name | the entry's content name | the server's
            // sequence id. For example: "pkg | Algebra | Q.No.:12".
            fragmentViewHolder.tvQnsDetail.text = packageName + " | " +
                    subjectTopicDetailModels.get(currentQnsIndex - 1).contentName + " | " + "Q.No.:" + data.sequenceId

            // "numerical" and "integer" questions get a text field. Other questions get option
            // rows, using the translation's options when non-empty and the default options
            // otherwise.
            if (data.subType.equals(NUMERICAL, ignoreCase = true) || data.subType.equals(
                    INTEGER,
                    ignoreCase = true
                )
            ) {
                inflateNumericalAnswer(data)
            } else {
                if (!TextUtils.isEmpty(opsTxt)) {
                    inflateAnswerViewItems(JSONArray(opsTxt))
                } else {
                    inflateAnswerViewItems(JSONArray(data.options))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The spinner list is "English" followed by the translation keys. The spinner appears only
     * when at least one translation exists. Each selection renders the question again, which also
     * clears any picks already made.
     */
    private fun setManageLanguageView() {
        try {

            var data: ArrayList<String?> = ArrayList<String?>()

            val m1: String? = primeryLanguage
            data.add(m1)
            data.addAll(quesModel.getOtherLangHashMap().keys)

            if (data.size > 1) {

                fragmentViewHolder.llLanguageContainer.visibility = View.VISIBLE
                var dataAdapter =
                    ArrayAdapter(mActivity, R.layout.language_spinner_item, data)

                dataAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
                )

                fragmentViewHolder.spnLanguage.adapter = dataAdapter
                fragmentViewHolder.spnLanguage.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val selectedLng = data.get(position)
                            val p = if ((selectedLng.equals(primeryLanguage, true))) {
                                null
                            } else selectedLng

                            setQuestionDataView(quesModel, p)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                            //nothing to do
                        }
                    }
            } else {

                fragmentViewHolder.llLanguageContainer.visibility = View.GONE
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * Replaces the answer area with one text field. Integer questions get a number keyboard and a
     * hint showing the expected digit count.
     */
    private fun inflateNumericalAnswer(data: QuestionModel) {
        fragmentViewHolder.llArswer.removeAllViews()
        val inflater = layoutInflater as LayoutInflater
        @SuppressLint("InflateParams") val resView = inflater.inflate(
            R.layout.layout_item_test_numerical_answer, null, false
        )
        val ll = resView as LinearLayout
        fragmentViewHolder.llArswer.addView(ll)
        val inputEt = ll.findViewById<EditText>(R.id.input_et)
        if (data.subType.equals(INTEGER, ignoreCase = true)) {
            inputEt.inputType = InputType.TYPE_CLASS_NUMBER
            inputEt.hint = "Enter " + data.getIntegerLength() + " digit(s) integer value"
        }
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit clears the picks, brings back the evaluate button, collapses the menu and
            // hides the solution. Non-empty text becomes the only pick and also the numericAnswer.
            override fun afterTextChanged(s: Editable) {
                answerSet.clear()
                fragmentViewHolder.fabEvaluate.visibility = View.VISIBLE
                fragmentViewHolder.fabPlus.visibility = View.GONE
                fragmentViewHolder.rlFabParent.visibility = View.GONE
                solutionTextViewVisibility(View.GONE)
                if (!TextUtils.isEmpty(s)) {
                    answerSet.add("" + s)
                    numericAnswer = "" + s
                }
            }
        })
    }

    /**
     * Builds one row per option in the JSON array, each loading its HTML into its own WebView
     * without caching. The row id is the 1-based option number, and the row tag is its
     * serial-number view, which setAnswerIndex uses for highlighting.
     */
    private fun inflateAnswerViewItems(optionsArray: JSONArray) {
        val fragmentViewHolder = fragmentViewHolder
        fragmentViewHolder.llArswer.removeAllViews()
        var i = 0
        while (i < optionsArray.length()) {
            val inflater = layoutInflater as LayoutInflater
            @SuppressLint("InflateParams") val resView = inflater.inflate(
                R.layout.layout_item_test_answer, null, false
            )
            val ll = resView as LinearLayout
            fragmentViewHolder.llArswer.addView(ll)
            val optionContainer = ll.findViewById<RelativeLayout>(R.id.optionContainerLayout)
            val tvAnsSerialNo = ll.findViewById<TextView>(R.id.answerSerialnumber)
            val answerWebView: WebView = ll.findViewById<WebView>(R.id.answerWebView)
            // Consuming long clicks keeps the WebView from starting its own long-press handling
            // over the option.
            answerWebView.setOnLongClickListener { true }

            val data1 = "" + optionsArray.optString(i)
            val data = Regex("\u00c3\u008f\u00e2\u20ac\u00a2").replace(data1, "\u00c3\u008f\u00e2\u20ac ")

            answerWebView.loadDataWithBaseURL(
                null,
                data,
                "text/html",
                "utf-8",
                null
            )

            var setting = answerWebView.getSettings()
            setting.cacheMode = WebSettings.LOAD_NO_CACHE
            answerWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
            tvAnsSerialNo.text = "" + (i + 1)
            // This id becomes the pick. For example, the third option is stored as "3" in
            // answerSet.
            ll.id = i + 1
            ll.tag = tvAnsSerialNo
            ll.setOnClickListener(OnAnswerClickListener)
            i++
        }
    }

    /**
     * Any tap brings back the evaluate button and hides the solution. When isMco is "no", every
     * row is cleared first, then the tapped option either becomes the only pick or, if it was
     * already picked, is removed and left unhighlighted. Any other isMco value toggles the tapped
     * option and keeps the others.
     */
    private fun setAnswerIndex(v: View) {
        fragmentViewHolder.fabEvaluate.visibility = View.VISIBLE
        fragmentViewHolder.fabPlus.visibility = View.GONE
        fragmentViewHolder.rlFabParent.visibility = View.GONE
        solutionTextViewVisibility(View.GONE)
        val id = "" + v.id
        val tv = v.tag as TextView
        //REMOVE BACKGROUND FROM ALL ANSWERS
        if (quesModel.isMco.equals("no", ignoreCase = true)) {
            val childCount = fragmentViewHolder.llArswer.childCount
            for (i in 0 until childCount) {
                val view = fragmentViewHolder.llArswer.getChildAt(i)
                view.setBackgroundColor(resources.getColor(R.color.White))
                val tv_ = view.findViewById<TextView>(R.id.answerSerialnumber)
                tv_.setBackgroundResource(R.drawable.no_answer_bg)
            }

            //add new selection
            if (!answerSet.contains(id)) {
                answerSet.clear()
                answerSet.add(id)
                v.setBackgroundResource(R.drawable.selected_answer_bg)
                tv.setBackgroundResource(R.drawable.serial_num_bg)
            } else {
                answerSet.remove(id)
            }
        } else {//MCO
            if (!answerSet.contains(id)) {
                answerSet.add(id)
                v.setBackgroundResource(R.drawable.selected_answer_bg)
                tv.setBackgroundResource(R.drawable.serial_num_bg)
            } else {
                answerSet.remove(id)
                v.setBackgroundColor(resources.getColor(R.color.White))
                tv.setBackgroundResource(R.drawable.no_answer_bg)
            }
        }
    }

    /**
     * Replaces the container's content with a fresh WebView showing the question HTML. Each U+03D5
     * character is replaced with U+03C6 first. The background is black with alpha 1 out of 255.
     * content must be non-null because of the !!.
     */
    private fun initWebView(content: String?, ll: LinearLayout?) {
        ll!!.removeAllViews()
        val inflaterOPtionView = layoutInflater
        val v = inflaterOPtionView.inflate(R.layout.webview_item, null, false)
        val wv: WebView = v.findViewById(R.id.mainQuestionTextView)
        var setting = wv.getSettings()
        setting.cacheMode = WebSettings.LOAD_NO_CACHE
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv.setOnLongClickListener { true }
        wv.setBackgroundColor(Color.argb(1, 0, 0, 0))
        wv.loadDataWithBaseURL(
            null, Regex("\u03d5").replace(content!!, "\u03c6"), "text/html",
            "utf-8", null
        )
        ll.addView(v)
    }

    /**
     * Shows a popup with an OK button. When isSolution is true, the message is loaded as HTML into
     * a WebView after a fixed character replacement. Otherwise it is shown as plain text.
     */
    fun showAlertDialog(message: String, isSolution: Boolean) {
        var builder: AlertDialog.Builder? = null

        val inflate: LayoutInflater = mActivity.layoutInflater
        @SuppressLint("InflateParams") val view = inflate.inflate(
            R.layout.layout_solution_desc_popup, null
        )
        builder = AlertDialog.Builder(mActivity as Context)
        builder.setView(view)
        val mSolutionDesctTextView =
            view.findViewById<TextView>(R.id.solutionDesctTextView)

        var mSolutionWebView = view.findViewById<WebView>(R.id.solutionWebView)
        mSolutionWebView.setOnLongClickListener { true }
        if (isSolution) {
            mSolutionDesctTextView.visibility = View.GONE
            mSolutionWebView.visibility = View.VISIBLE
            mSolutionWebView.loadDataWithBaseURL(
                null,
                Regex("\u00cf\u2022").replace(message, "\u00cf\u2020"),
                "text/html",
                "utf-8",
                null
            )
        } else {
            mSolutionDesctTextView.visibility = View.VISIBLE
            mSolutionWebView.visibility = View.GONE
            mSolutionDesctTextView.text = message
        }

        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()

        alert.show()


    }

    /**
     * Looks up the layout's views once and routes their clicks to the fragment's onClick. Option
     * rows and the numeric field are created later and not held here. ivSolution and ivMarksDots
     * refer to the same view id.
     */
    inner class RevisionListQnsAnsFragmentViewHolder(view: View?) :
        BaseMaterialFragment.BaseFragmentViewHolder(view) {

        var llContainer: LinearLayout = view!!.findViewById(R.id.webview_contaner)
        var llArswer: LinearLayout = view!!.findViewById(R.id.answersLl)
        var tvSolution: TextView = view!!.findViewById(R.id.solutionTextView)
        var ivSolution: ImageView = view!!.findViewById(R.id.solutionImageview)
        var tvQnsDetail: TextView = view!!.findViewById(R.id.tv_qns_details)
        var fabBookmarkList: FloatingActionButton = view!!.findViewById(R.id.fab_add_bookmark_list)
        var fabRevisionList: FloatingActionButton =
            view!!.findViewById(R.id.fab_remove_revision_list)
        var fabErrorRepor: FloatingActionButton = view!!.findViewById(R.id.fab_error_report)

        var fabClose: FloatingActionButton = view!!.findViewById(R.id.fab_close)
        var fabPlus: FloatingActionButton = view!!.findViewById(R.id.fab_plus)

        var tvBookmarkList: TextView = view!!.findViewById(R.id.tv_add_bookmark_list)
        var tvRevisionList: TextView = view!!.findViewById(R.id.tv_remove_revision_list)
        var tvErrorReport: TextView = view!!.findViewById(R.id.tv_error_report)

        var rlFabParent: RelativeLayout = view!!.findViewById(R.id.rl_parent_fabs)
        var rlFabBookmarkList: RelativeLayout = view!!.findViewById(R.id.rl_fab_add_bookmark_list)
        var rlFabRevisionList: RelativeLayout =
            view!!.findViewById(R.id.rl_fab_remove_revision_list)
        var rlFabErrorReport: RelativeLayout = view!!.findViewById(R.id.rl_fab_error_report)

        var llLanguageContainer: LinearLayout = view!!.findViewById(R.id.lng_container)
        var questionSerialnumber: TextView = view!!.findViewById(R.id.questionSerialnumber)
        var spnLanguage: Spinner = view!!.findViewById(R.id.language_spinner)
        var ivMarksDots: ImageView = view!!.findViewById(R.id.solutionImageview)

        var ivErrorReport: ImageView = view!!.findViewById(R.id.iv_error_report)
        var ivLanguage: ImageView = getViewById(R.id.iv_language) as ImageView
        var cvPrev: CardView = view!!.findViewById(R.id.cv_prev)
        var cvNext: CardView = view!!.findViewById(R.id.cv_next)
        var cvQnsDetails: CardView = view!!.findViewById(R.id.cv_qns_details)
        var svQnsAnsView: ScrollView = view!!.findViewById(R.id.sv_test_question_view)

        var fabEvaluate: FloatingActionButton = view!!.findViewById(R.id.fab_evaluate)

        var tvNoQns: TextView = view!!.findViewById(R.id.tv_no_qns)
        var rlParent: RelativeLayout = view!!.findViewById(R.id.rl_parent)

        /**
         * Registers the fragment for every menu, navigation, evaluate and solution view, so all of
         * those clicks arrive in onClick.
         */
        init {
            fabBookmarkList.setOnClickListener(this@RevisionListQnsAnsFragment)
            fabRevisionList.setOnClickListener(this@RevisionListQnsAnsFragment)
            fabErrorRepor.setOnClickListener(this@RevisionListQnsAnsFragment)

            tvBookmarkList.setOnClickListener(this@RevisionListQnsAnsFragment)
            tvRevisionList.setOnClickListener(this@RevisionListQnsAnsFragment)
            tvErrorReport.setOnClickListener(this@RevisionListQnsAnsFragment)

            fabClose.setOnClickListener(this@RevisionListQnsAnsFragment)
            fabPlus.setOnClickListener(this@RevisionListQnsAnsFragment)

            rlFabParent.setOnClickListener(this@RevisionListQnsAnsFragment)

            tvSolution.setOnClickListener(this@RevisionListQnsAnsFragment)

            cvPrev.setOnClickListener(this@RevisionListQnsAnsFragment)
            cvNext.setOnClickListener(this@RevisionListQnsAnsFragment)
            fabEvaluate.setOnClickListener(this@RevisionListQnsAnsFragment)

        }

        /**
         * Like the fragment's initWebView, but it takes non-null arguments and applies a different
         * fixed character replacement. setQuestionDataView calls the fragment's own initWebView,
         * not this one.
         */
        fun initWebView(content: String, ll: LinearLayout) {
            ll.removeAllViews()
            val inflaterOPtionView = layoutInflater
            val v = inflaterOPtionView.inflate(R.layout.webview_item, null, false)
            val wv: WebView = v.findViewById(R.id.mainQuestionTextView)
            var setting = wv.getSettings()
            setting.cacheMode = WebSettings.LOAD_NO_CACHE
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
            wv.setOnLongClickListener { true }
            wv.setBackgroundColor(Color.argb(1, 0, 0, 0))
            wv.loadDataWithBaseURL(
                null, Regex("\u00cf\u2022").replace(content, "\u00cf\u2020"), "text/html",
                "utf-8", null
            )
            ll.addView(v)
        }

    }


}
