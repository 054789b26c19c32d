/*
 * Shows bookmarked questions one at a time. The fragment reads a JSON array of subject/topic
 * entries from its arguments, parses it with Gson into subTopicModels, and fetches the question at
 * the 1-based currentQnsIndex from the server. onResponse parses the reply into quesModel and
 * renders the question, its options, the solution link and the correct answer, in the base
 * language or in one picked from a spinner. Floating action buttons remove the bookmark, edit its
 * note or report an error, and prev/next cards move currentQnsIndex between firstQues and
 * lastQues. quesModel is lateinit and set only by a successful load, so every action handler
 * depends on a question having been shown first.
 */
package series.test.online.com.onlinetestseries.bookmarklist

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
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

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso

import java.util.TreeSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.parser.RevisionListTestParser
import series.test.online.com.onlinetestseries.revisionlist.QuestionModel
import series.test.online.com.onlinetestseries.revisionlist.SubjectTopicDetailModel
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * The fragment is its own Volley success and error listener for question loads and for the remove
 * and note requests. It is also the click listener for every button the view holder wires, so a
 * single onClick dispatches on the view id.
 */
class BookmarkListQnsAnsFragment : BaseMaterialFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Tag sent with each question-detail request added to AppController's queue.
     */
    val ID_BOOKMARK_LIST_QNS_ANS = "bookmark_list_qns_ans"
    /**
     * Tag for the request that removes a question from the bookmark list. It is reused from the
     * revision-list flow.
     */
    val ID_REMOVE_REVISION_LIST_QNS = "remove_revision_list_qns"

    lateinit var mActivity: Activity
    lateinit var quesModel: QuestionModel
    lateinit var subTopicModels: ArrayList<SubjectTopicDetailModel>

    /**
     * Tag for the request that saves an edited bookmark note.
     */
    var ID_UPDATE_BOOKMARK_LIST_NOTE = "update_bookmark_note"

    /**
     * 1-based position of the shown question in subTopicModels. Every list read subtracts one, so
     * index 3 reads subTopicModels[2].
     */
    var currentQnsIndex: Int = 1
    /**
     * Lower bound for navigation. It stays at 1.
     */
    var firstQues: Int = 1
    /**
     * Upper bound for navigation. It equals the list size after parsing and is reset after each
     * removal, so 5 entries give a range of 1..5.
     */
    var lastQues: Int = 1

    /**
     * subType values, compared ignoring case, that switch the answer area from option rows to a
     * single text input.
     */
    val NUMERICAL = "numerical"
    val INTEGER = "integer"
    /**
     * Taken from the first list entry. packageName begins the detail line above each question.
     */
    var packageName = ""
    var testName = ""

    private val ID_ERROR_REPORT_API = "error_report"
    /**
     * Spinner label for the base language. Selecting it passes a null language so the question's
     * own fields are rendered.
     */
    private val primeryLanguage = "English"

    lateinit var listener : PagerAdapterNotifyListener

    /**
     * Choices currently selected: option numbers as strings such as "1" and "2", or the typed
     * numeric value. TreeSet keeps them unique and sorted, and setQuestionDataView clears it on
     * every render.
     */
    var answerSet = TreeSet<String>()

    /**
     * Routes a tap on an option row to setAnswerIndex, which reads the row's id and tag.
     */
    private val OnAnswerClickListener = View.OnClickListener { view ->
        setAnswerIndex(view)
    }

    fun setPagerListener(listener: PagerAdapterNotifyListener) {
        this.listener = listener
    }

    /**
     * Keeps the Activity for inflating dialogs and as the context for toasts and requests.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity
    }

    /**
     * The base class supplies the inflated root. A null view throws here.
     */
    override fun createFragmentViewHolder(view: View?): RevisionListQnsAnsFragmentViewHolder {
        return RevisionListQnsAnsFragmentViewHolder(view!!)
    }

    /**
     * Narrows the base holder to this fragment's holder type so its view fields can be reached.
     */
    override fun getFragmentViewHolder(): RevisionListQnsAnsFragmentViewHolder {
        return super.getFragmentViewHolder() as RevisionListQnsAnsFragmentViewHolder
    }

    /**
     * Starts a question load. The card and scroll view are hidden until onResponse shows them
     * again, so the previous question is not visible while the new one loads. Both listener
     * arguments are this fragment, so the reply arrives in onResponse or onErrorResponse. Caching
     * is off, so every navigation goes to the server.
     */
    fun hitGetQuestionApi(groupId: String, quesId: String, enableER: String) {
        showLoadingDialog(mActivity, "Loading...")

        getFragmentViewHolder().cvQnsDetails.visibility = View.GONE
        getFragmentViewHolder().svQnsAnsView.visibility = View.GONE

        val request = QuestionDetailRequest(
                this,
                groupId,
                quesId,
                enableER,
                1,
                WebServiceConstants.BOOKMARK_LIST_QNS_ANS_API,
                this,
                this)

        request.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(request, ID_BOOKMARK_LIST_QNS_ANS)
    }

    /**
     * Sets up the screen once the view holder exists. It parses the "subject_topic" argument,
     * shows the no-questions text for an empty list, sets the titles from the first entry, puts
     * the buttons in their starting state and loads the question at currentQnsIndex. That index is
     * 1 unless setCurrentQuestion ran earlier.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstance)

        if (arguments != null) {
            val bundle = arguments!!
            val subjectTopicArr = bundle.getString("subject_topic")
            // The argument is a JSON array in string form. A string that does not parse makes the
            // JSONArray constructor throw.
            parseJson(JSONArray(subjectTopicArr))
        }

        // An empty list returns here, before any indexed read, so the subTopicModels[0] lookups
        // below only run when at least one entry exists.
        if (subTopicModels.size == 0) {
            getFragmentViewHolder().rlParent.visibility = View.GONE
            getFragmentViewHolder().tvNoQns.visibility = View.VISIBLE
            return
        }else{
            getFragmentViewHolder().rlParent.visibility = View.VISIBLE
            getFragmentViewHolder().tvNoQns.visibility = View.GONE
        }

        setTitle(CommonUtils.capitalize(subTopicModels[0].topic))
        setSubTitle(CommonUtils.capitalize(subTopicModels[0].subject))

        // Example: 4 parsed entries give firstQues 1 and lastQues 4.
        firstQues = 1
        lastQues = subTopicModels.size

        // setEnableDisableNextPrevButton recolours a card only when it switches that card from
        // disabled to enabled, so the disabled look of the prev card is set directly here.
        getFragmentViewHolder().cvPrev.isEnabled = false
        getFragmentViewHolder().cvPrev.setCardBackgroundColor(resources.getColor(R.color.disabled_green))

        // Collapses the FAB menu so only the plus button shows.
        getFragmentViewHolder().rlFabParent.visibility = View.GONE

        if (subTopicModels.size > 0) {
            // The !! makes a first entry without these fields throw.
            packageName = subTopicModels[0].packageSortName!!
            testName = subTopicModels[0].contentName!!
        }

        // Runs before the load so the cards already match the bounds. With a single entry both
        // prev and next end up disabled.
        setEnableDisableNextPrevButton()
        hitGetQuestionApi(
                subTopicModels[currentQnsIndex - 1].groupId!!,
                subTopicModels[currentQnsIndex - 1].quesId!!,
                subTopicModels[currentQnsIndex - 1].enableErrorReport!!)
    }

    /**
     * Replaces subTopicModels with a new list. Each array element is turned back into a JSON
     * string and mapped by Gson to SubjectTopicDetailModel, keeping the array order. An empty
     * array gives an empty list.
     */
    private fun parseJson(jsonArr: JSONArray) {
        val gson = GsonBuilder().create()
        subTopicModels = ArrayList<SubjectTopicDetailModel>()
        var i = 0
        val size = jsonArr.length()
        while (i <= size - 1) {
            val subTopicModel = gson.fromJson(jsonArr.get(i).toString(), SubjectTopicDetailModel::class.java)
            subTopicModels.add(subTopicModel)
            i++
        }
    }

    /**
     * Only stores the index. It neither reloads nor updates the buttons, so it affects the first
     * question only when called before the view holder is created.
     */
    fun setCurrentQuestion(index: Int) {
        this.currentQnsIndex = index
    }

    /**
     * Builds the error-report dialog from quesModel: its heading, its optional image, and a button
     * labelled "Unreport" when pageType equals "EUR" ignoring case and "Report" otherwise. The
     * button posts the report and closes the dialog, while dismiss only closes it.
     */
    fun showDialog(activity: Activity?, msg: String, title: String) {

        val inflater = mActivity.layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_dialog_error_report, null)

        val newAlert = AlertDialog.Builder(this.activity)
        val alert = newAlert.create()

        val tvDismiss = alertLayout.findViewById<TextView>(R.id.tv_dismiss)
        val tvReport = alertLayout.findViewById<TextView>(R.id.tv_report)
        val tvMsg = alertLayout.findViewById<TextView>(R.id.tv_msg)
        val tvTitle = alertLayout.findViewById<TextView>(R.id.tv_title)
        val ivErrorReportTitle = alertLayout.findViewById<ImageView>(R.id.iv_error_report_title)

        tvMsg.text = msg
        tvTitle.text = quesModel.erHeading

        // A null or empty pageType falls back to the "Report" label.
        if (TextUtils.isEmpty(quesModel.pageType)) {
            tvReport.text = "Report"
        } else {
            if (quesModel.pageType!!.equals("EUR", ignoreCase = true)) {
                tvReport.text = "Unreport"
            } else {
                tvReport.text = "Report"
            }
        }

        // The image loads only when the URL is non-empty, so the layout's default image stays
        // otherwise.
        if (!TextUtils.isEmpty(quesModel.imageUrl)) {
            Picasso.get().load(quesModel.imageUrl).into(ivErrorReportTitle)
        }

        // The request is queued before dismissal. The dismissal does not wait for the reply.
        tvReport.setOnClickListener {
            hitErrorReportApi()
            alert.dismiss()
        }

        tvDismiss.setOnClickListener { alert.dismiss() }

        alert.setView(alertLayout)

        alert.show()
    }

    /**
     * Posts an error report for the current entry, sending its paper, package, meta and question
     * ids along with quesModel's fromPage and pageType. On success the returned image, message,
     * pageType and heading are written back into quesModel. The next tap on error report therefore
     * uses the server's new state. For example, a returned pageType of "m" makes that next tap
     * show only a toast. Network errors go to onErrorResponse through the trailing this.
     */
    private fun hitErrorReportApi() {
        showLoadingDialog(activity, "Loading...")
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.TEST_ERROR_REPORT_API, Response.Listener<String> { response ->

            hideLoadingDialog()

            // An empty body ends the handler silently. The loading dialog is already hidden.
            if (TextUtils.isEmpty(response)) {
                return@Listener
            }

            try {
                val responseJson = JSONObject(response)
                if (ValidationUtils.validateVolleyResponse(responseJson, mActivity)) {
                    // The reply is acted on only when ValidationUtils accepts it and status equals
                    // "success" ignoring case. Any other reply changes nothing.
                    if (responseJson.optString("status").equals("success", ignoreCase = true)) {
                        val imageUrl = responseJson.optString("image_url")
                        val erMsg = responseJson.optString("ER_message")
                        val pageType = responseJson.optString("pageType")
                        val erHeading = responseJson.optString("ER_heading")

                        // Swaps the error-report FAB icon for the one the server returned.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            Picasso.get().load(imageUrl).into(getFragmentViewHolder().fabErrorRepor)
                        }

                        // For pageType "m" the toast shows ER_message. Otherwise it shows
                        // status_message.
                        if (!TextUtils.isEmpty(pageType) && pageType.equals("m", ignoreCase = true)) {
                            val toast = Toast.makeText(activity, erMsg, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        } else {
                            val toast = Toast.makeText(activity, responseJson.optString("status_message"), Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }

                        // optString yields "" for missing keys, so absent fields overwrite the
                        // stored values with empty strings rather than leaving them unchanged.
                        quesModel.imageUrl = imageUrl
                        quesModel.erMsg = erMsg
                        quesModel.pageType = pageType
                        quesModel.erHeading = erHeading
                    }
                }
            } catch (e: JSONException) {
                // A malformed body is only logged. quesModel stays as it was.
                e.printStackTrace()
            }

        }, this) {

            // Volley calls getParams when it builds the POST body. The entry is read at that
            // moment through currentQnsIndex.
            override fun getParams(): Map<String, String> {
                val params = PostParameters.makeTestOverviewErrorReportParams(
                        mActivity,
                        subTopicModels[currentQnsIndex - 1].paperId,
                        subTopicModels[currentQnsIndex - 1].packageId,
                        subTopicModels[currentQnsIndex - 1].metaId,
                        subTopicModels[currentQnsIndex - 1].quesId,
                        quesModel.fromPage,
                        quesModel.pageType)
                return params
            }
        }

        request.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(request, ID_ERROR_REPORT_API)
    }

    /**
     * Every action in the FAB menu first collapses the menu by showing the plus button and hiding
     * the menu. Prev and next hide the plus button too, and setQuestionDataView restores it once
     * the next question renders.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fab_remove_bookmark_list, R.id.tv_remove_bookmark_list -> {

                getFragmentViewHolder().fabPlus.visibility = View.VISIBLE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
                showAlertConfirmDialog()
            }
            R.id.fab_edit_bookmark_note, R.id.tv_edit_bookmark_note -> {
                getFragmentViewHolder().fabPlus.visibility = View.VISIBLE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
                editNoteBookmarkListDialog()
            }
            R.id.fab_error_report, R.id.tv_error_report -> {
                getFragmentViewHolder().fabPlus.visibility = View.VISIBLE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
                // For pageType "m" the stored message is shown as a toast and no dialog opens. Any
                // other pageType, including an empty one, opens the report dialog.
                if (!TextUtils.isEmpty(quesModel.pageType) && quesModel.pageType!!.equals("m", ignoreCase = true)) {
                    val toast = Toast.makeText(activity, quesModel.erMsg, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    showDialog(activity, quesModel.erMsg, "Report an error")
                }
            }
            R.id.fab_close -> {
                getFragmentViewHolder().fabPlus.visibility = View.VISIBLE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
            }
            // The plus button opens the menu and hides itself. The menu's own backdrop, close FAB
            // or any action closes it again.
            R.id.fab_plus -> {
                getFragmentViewHolder().fabPlus.visibility = View.GONE
                getFragmentViewHolder().rlFabParent.visibility = View.VISIBLE
            }
            R.id.rl_parent_fabs -> {
                getFragmentViewHolder().fabPlus.visibility = View.VISIBLE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
            }
            R.id.cv_prev -> {
                getFragmentViewHolder().fabPlus.visibility = View.GONE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
                prevClick()
            }
            R.id.cv_next -> {
                getFragmentViewHolder().fabPlus.visibility = View.GONE
                getFragmentViewHolder().rlFabParent.visibility = View.GONE
                nextClick()
            }
            R.id.solutionTextView -> {
                // The tag holds the solution HTML set by setQuestionDataView. The text view is
                // left invisible when there is no solution, so a click here comes with a tag.
                val solutionStr = v.getTag(R.id.soltuionVal) as String
                showAlertDialog(solutionStr, true)
            }
        }
    }

    /**
     * Asks before removing. The dialog cannot be cancelled, so only OK, which starts the removal,
     * or cancel closes it.
     */
    private fun showAlertConfirmDialog() {

        val inflater = mActivity.layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_dialog_remove_revision_list_confirm, null)

        val newAlert = AlertDialog.Builder(activity)
        val alert = newAlert.create()

        alert.setCancelable(false)

        val tvCancel = alertLayout.findViewById<TextView>(R.id.tv_cancel)
        val tvOk = alertLayout.findViewById<TextView>(R.id.tv_ok)
        val tvMsg = alertLayout.findViewById<TextView>(R.id.tv_msg)
        val tvTitle = alertLayout.findViewById<TextView>(R.id.tv_title)

        tvMsg.text = "Do you really want to remove from Bookmark List?"

        tvOk.setOnClickListener {
            removeBookmarkListApiCall()
            alert.dismiss()
        }

        tvCancel.setOnClickListener { alert.dismiss() }

        alert.setView(alertLayout)
        alert.show()
    }

    /**
     * Removes the shown question from the bookmark list on the server. On success it drops the
     * entry locally and picks which question to load next. Example with 5 entries: at index 5 the
     * list shrinks to 4, the first branch moves the index to 4 and loads that entry. At index 2
     * the third branch loads the entry that slid into position 2. At index 1 the second branch
     * loads the new first entry. Removing the only entry fails the first three tests, so the
     * no-questions text appears.
     */
    private fun removeBookmarkListApiCall() {
        showLoadingDialog(mActivity, "Loading...")

        val request = object : StringRequest(Request.Method.POST,
                WebServiceConstants.REMOVE_FROM_REVISION_OR_BOOKMARK_LIST_API, Response.Listener<String> { response ->

            hideLoadingDialog()

            var logMessage = String.format(" Response handled: (%s)", "" + response)
            OnlineTestLog.d(logMessage)

            // A null or otherwise rejected response shows the generic error message.
            if (ValidationUtils.validateObject(response)) {
                try {
                    val rootJson = JSONObject(response)

                    if (ValidationUtils.validateVolleyResponse(rootJson, mActivity)) {
                        if (rootJson.has("status") && rootJson.optString("status").equals("success", ignoreCase = true)) {
                            Toast.makeText(mActivity, rootJson.optString("msg"), Toast.LENGTH_SHORT).show()

                            // The entry is removed before the index changes, so currentQnsIndex -
                            // 1 still points at the question that was removed.
                            subTopicModels.removeAt(currentQnsIndex - 1)
                            lastQues = subTopicModels.size
                            // This branch matches only when the removed entry was the last one and
                            // it was not the only one. In that case the index steps back.
                            if (subTopicModels.size == currentQnsIndex - 1 && currentQnsIndex > 1) {
                                currentQnsIndex--
                                hitGetQuestionApi(
                                        subTopicModels[currentQnsIndex - 1].groupId!!,
                                        subTopicModels[currentQnsIndex - 1].quesId!!,
                                        subTopicModels[currentQnsIndex - 1].enableErrorReport!!)
                            } else if (subTopicModels.size > 0 && currentQnsIndex == 1) {
                                hitGetQuestionApi(
                                        subTopicModels[currentQnsIndex - 1].groupId!!,
                                        subTopicModels[currentQnsIndex - 1].quesId!!,
                                        subTopicModels[currentQnsIndex - 1].enableErrorReport!!)
                            } else if (currentQnsIndex > 1) {
                                hitGetQuestionApi(
                                        subTopicModels[currentQnsIndex - 1].groupId!!,
                                        subTopicModels[currentQnsIndex - 1].quesId!!,
                                        subTopicModels[currentQnsIndex - 1].enableErrorReport!!)
                            } else if (subTopicModels.size == 0) {
                                getFragmentViewHolder().rlParent.visibility = View.GONE
                                getFragmentViewHolder().tvNoQns.visibility = View.VISIBLE
                            }
                            // Runs after the index adjustment so the cards reflect the new bounds.
                            // Example: after 5 entries become 4 at index 4, next is disabled.
                            setEnableDisableNextPrevButton()
                        } else if (rootJson.has("msg")){
                            AlertDialogHelper.showAlertDialog(mActivity, "" + rootJson.optString("msg"))
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                VolleyResponseErrorHandler(mActivity)
                        .handleErrorMessage(getString(R.string.error_msg))
            }

        }, this@BookmarkListQnsAnsFragment) {

            // Sends quesModel.id with the list type "bookmark".
            override fun getParams(): Map<String, String> {
                val params = PostParameters.removeQnsRevisionOrBookmarkListParams(
                        mActivity,
                        quesModel.id,
                        "bookmark")
                return params
            }
        }
        request.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(request, ID_REMOVE_REVISION_LIST_QNS)
    }


    /**
     * Opens a note editor prefilled with the current comment. The cursor is placed at the end of
     * the text, and an empty or null comment starts with a blank field.
     */
    private fun editNoteBookmarkListDialog() {

        val inflater = activity!!.layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_dialog_add_note_bookmark_list, null)

        val newAlert = AlertDialog.Builder(mActivity)
        val alert = newAlert.create()

        alert.setCancelable(false)

        val tvTitle = alertLayout.findViewById<TextView>(R.id.tv_title)
        val etNote = alertLayout.findViewById<EditText>(R.id.et_note)
        val tvAddNote = alertLayout.findViewById<TextView>(R.id.tv_add_note)
        val tvCancel = alertLayout.findViewById<TextView>(R.id.tv_cancel)

        tvTitle.text = "Edit a note!"
        tvAddNote.text = "Save Note"

        if (!TextUtils.isEmpty(quesModel.comment)) {
            etNote.setText(quesModel.comment)
            etNote.setSelection(etNote.text.length)
        } else {
            etNote.setText("")
        }

        // The dialog closes, the request is queued, and quesModel.comment takes the new text
        // straight away, whatever the server replies. Reopening the editor therefore shows the
        // edited note.
        tvAddNote.setOnClickListener(View.OnClickListener {
            alert.dismiss()
            updateNoteBookmarkListApiCall(etNote.text.toString())
            quesModel.comment = etNote.text.toString()
        })

        tvCancel.setOnClickListener { alert.dismiss() }

        alert.setView(alertLayout)
        alert.show()
    }

    /**
     * Hit Save or Edit Note API call
     * @param note : note text sent with the api call
     */
    private fun updateNoteBookmarkListApiCall(note: String) {
        // Sends the note through UpdateBookmarkNoteRequest. A success status shows the server's
        // msg as a toast, and a failure with a msg shows it in an alert. Transport errors go to
        // onErrorResponse.
        showLoadingDialog(mActivity, "Loading...")

        val request = UpdateBookmarkNoteRequest(this,
                note,
                Request.Method.POST,
                WebServiceConstants.UPDATE_TO_BOOKMARK_LIST_API,
                Response.Listener<String> { response ->

                    hideLoadingDialog()

                    // Logs the raw response at debug level, including a null one, through the "" +
                    // concatenation.
                    var logMessage = String.format(" Response handled: (%s)", "" + response)
                    OnlineTestLog.d(logMessage)

                    if (ValidationUtils.validateObject(response)) {
                        try {
                            val rootJson = JSONObject(response)

                            if (ValidationUtils.validateVolleyResponse(rootJson, mActivity)) {
                                if (rootJson.has("status") && rootJson.optString("status").equals("success", ignoreCase = true)) {
                                    Toast.makeText(mActivity, rootJson.optString("msg"), Toast.LENGTH_SHORT).show()
                                } else if (rootJson.has("msg")){
                                    AlertDialogHelper.showAlertDialog(mActivity, "" + rootJson.optString("msg"))
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    } else {
                        VolleyResponseErrorHandler(mActivity)
                                .handleErrorMessage(getString(R.string.error_msg))
                    }

                }, this@BookmarkListQnsAnsFragment)

        request.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(request,ID_UPDATE_BOOKMARK_LIST_NOTE)
    }

    /**
     * Has no bound check of its own. It relies on the prev card being disabled at firstQues, since
     * index 0 would read position -1.
     */
    private fun prevClick() {
        currentQnsIndex--
        setEnableDisableNextPrevButton()
        hitGetQuestionApi(
                subTopicModels[currentQnsIndex - 1].groupId!!,
                subTopicModels[currentQnsIndex - 1].quesId!!,
                subTopicModels[currentQnsIndex - 1].enableErrorReport!!)
    }

    /**
     * Relies on the next card being disabled at lastQues, so the index never passes the list size.
     */
    private fun nextClick() {
        currentQnsIndex++
        setEnableDisableNextPrevButton()
        hitGetQuestionApi(
                subTopicModels[currentQnsIndex - 1].groupId!!,
                subTopicModels[currentQnsIndex - 1].quesId!!,
                subTopicModels[currentQnsIndex - 1].enableErrorReport!!)
    }

    /**
     * Disables and greys a card when currentQnsIndex sits on its bound. Otherwise it enables and
     * recolours the card only if it is currently disabled. Example: with lastQues 3, index 2
     * enables both cards and index 3 disables next. When lastQues is 1 both cards are disabled.
     */
    fun setEnableDisableNextPrevButton() {

        if (currentQnsIndex == firstQues) {
            getFragmentViewHolder().cvPrev.isEnabled = false
            getFragmentViewHolder().cvPrev.setCardBackgroundColor(resources.getColor(R.color.disabled_green))
        } else {
            if (!getFragmentViewHolder().cvPrev.isEnabled) {
                getFragmentViewHolder().cvPrev.isEnabled = true
                getFragmentViewHolder().cvPrev.setCardBackgroundColor(resources.getColor(R.color.correct_answer_bg))
            }
        }

        if (currentQnsIndex == lastQues) {
            getFragmentViewHolder().cvNext.isEnabled = false
            getFragmentViewHolder().cvNext.setCardBackgroundColor(resources.getColor(R.color.disabled_green))
        } else {

            if (!getFragmentViewHolder().cvNext.isEnabled) {
                getFragmentViewHolder().cvNext.isEnabled = true
                getFragmentViewHolder().cvNext.setCardBackgroundColor(resources.getColor(R.color.correct_answer_bg))
            }
        }
    }


    /**
     * Handles a question-detail reply. It parses the reply into quesModel, builds the language
     * spinner, renders the base language, and then shows the views that hitGetQuestionApi hid. A
     * parse or render exception shows the generic error and leaves those views hidden.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()

        var logMessage = String.format(" Response handled: (%s)", "" + response)
        OnlineTestLog.d(logMessage)

        if (ValidationUtils.validateObject(response)) {
            try {
                val rootJson = JSONObject(response)

                if (ValidationUtils.validateVolleyResponse(rootJson, mActivity)) {
                    quesModel = RevisionListTestParser().getParsedQuestionAns(rootJson)

                    // The spinner is built from the freshly parsed quesModel before the first
                    // render.
                    setManageLanguageView()

                    setQuestionDataView(quesModel, "")

                    getFragmentViewHolder().cvQnsDetails.visibility = View.VISIBLE
                    getFragmentViewHolder().svQnsAnsView.visibility = View.VISIBLE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                VolleyResponseErrorHandler(mActivity)
                        .handleErrorMessage(getString(R.string.error_msg))
            }
        } else {
            VolleyResponseErrorHandler(mActivity)
                    .handleErrorMessage(getString(R.string.error_msg))
        }
    }

    /**
     * Shared by every request that passes this fragment as its error listener. It hides the
     * loading dialog and shows one generic message. After a failed question load the question
     * views stay hidden.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()

        VolleyResponseErrorHandler(mActivity)
                .handleErrorMessage(getString(R.string.error_msg))
    }

    /**
     * Renders one question. The error-report FAB appears only when showERReporting is non-null and
     * not 0. The selection state and FAB menu are reset, and the solution link appears only for
     * real content. The question HTML, the options and the correct-answer text are then chosen by
     * language and answer type. The spinner calls it again with a language name, so it must be
     * able to run repeatedly on the same views.
     */
    fun setQuestionDataView(data: QuestionModel, language: String?) {
        if (data.showERReporting != null) {
            if (data.showERReporting == 0) {
                getFragmentViewHolder().rlFabErrorReport.visibility = View.GONE
            } else {
                getFragmentViewHolder().rlFabErrorReport.visibility = View.VISIBLE

                if (!TextUtils.isEmpty(data.imageUrl)) {
                    Picasso.get().load(data.imageUrl).into(getFragmentViewHolder().fabErrorRepor)
                }
            }
        } else {
            getFragmentViewHolder().rlFabErrorReport.visibility = View.GONE
        }

        answerSet.clear()
        getFragmentViewHolder().ivSolution.visibility = View.GONE
        getFragmentViewHolder().fabPlus.visibility = View.VISIBLE
        getFragmentViewHolder().rlFabParent.visibility = View.GONE

        // The server may send the word "null" as text, which is treated like a missing solution.
        if (data.solution == null || TextUtils.isEmpty(data.solution)
                || data.solution!!.equals("null", ignoreCase = true)) {
            getFragmentViewHolder().tvSolution.visibility = View.INVISIBLE
        } else {
            getFragmentViewHolder().tvSolution.setTag(R.id.soltuionVal, data.solution)
            getFragmentViewHolder().tvSolution.visibility = View.VISIBLE
        }

        // Any exception below is only logged, so the view can be left partly updated.
        try {
            val viewHolder = getFragmentViewHolder()

            var content = ""
            var questionData = ""
            var answerData = ""

            // A null, empty or "null" language selects the question's own fields. Otherwise the
            // name is looked up in otherLangHashMap.
            if (language == null || language.length == 0 || language.equals("null", ignoreCase = true)) {
                questionData = data.groupAutoHeader + data.groupHeader + data.groupContent
                answerData = data.content
                // Group text is joined before the question with a line break. For example
                // "Passage" and "Q1" become "Passage<br>Q1".
                if (questionData != "") answerData = questionData + "<br>" + answerData
            } else {
                // A language missing from the map leaves the question HTML empty and content
                // empty, so the options fall back to data.options.
                if (data.otherLangHashMap!!.containsKey(language)) {
                    val otherLang = data.otherLangHashMap!![language]

                    questionData = otherLang!!.groupAutoHeader + "" + otherLang.groupHeader + "" + otherLang.groupContent
                    answerData = otherLang.content
                    if (questionData != "") answerData = questionData + "<br>" + answerData

                    content = otherLang.options
                }
            }

            // isMco equal to "yes" appends a red "(Multiple Correct Type)" note to the question
            // HTML.
            if (data.isMco.equals("yes", ignoreCase = true)) {
                answerData += "<br><font color='#FF0000' size='2'>(Multiple Correct Type)</font>"
            }

            initWebView(answerData, viewHolder.llContainer)

            // The serial number is the position in the bookmark list, while the detail line shows
            // the server's sequenceId.
            viewHolder.questionSerialnumber.text = "" + currentQnsIndex
            viewHolder.tvQnsDetail.text = packageName + " | " + subTopicModels[currentQnsIndex - 1].contentName + " | " + "Q.No.:" + data.sequenceId

            // Numerical and integer questions get the input view. Other questions prefer the
            // language-specific options and otherwise use the base options.
            if (data.subType.equals(NUMERICAL, ignoreCase = true) || data.subType.equals(INTEGER, ignoreCase = true)) {
                inflateNumericalAnswer(data)
            } else {
                if (!TextUtils.isEmpty(content)) {
                    inflateAnswerViewItems(JSONArray(content))
                } else {
                    inflateAnswerViewItems(JSONArray(data.options))
                }
            }

            // Reads quesModel rather than data. Both callers pass quesModel, so the two are the
            // same object.
            val correctAns = quesModel.answer

            // For the "or" type every colon becomes " or ", so "4:5" shows as "4 or 5", and the
            // range row is hidden.
            if (!TextUtils.isEmpty(quesModel.answerType) && quesModel.answerType.equals("or", ignoreCase = true)) {
                getFragmentViewHolder().tvCorrectAnswer.text  = correctAns.replace(":", " or ")
                getFragmentViewHolder().llRangeAnswer.visibility = View.GONE
            } else if (!TextUtils.isEmpty(quesModel.answerType) && quesModel.answerType.equals("range", ignoreCase = true)) {

                // A range answer has the form "low:high;exact". "1.5:2.5;2" shows 2 as the answer
                // with the range "1.5 to 2.5". Without a semicolon, "3:4" shows "3 to 4" as the
                // answer and hides the range row.
                val ansArr = quesModel.answer.split(";").toTypedArray()
                ansArr[0].split(":")
                if (ansArr.size > 1) {
                    getFragmentViewHolder().llRangeAnswer.visibility = View.VISIBLE
                    getFragmentViewHolder().tvCorrectAnswer.text  = ansArr[1]
                    getFragmentViewHolder().tvEvaluationRange.text = ansArr[0].replace(":", " to ")
                } else {
                    getFragmentViewHolder().tvCorrectAnswer.text = ansArr[0].replace(":", " to ")
                    getFragmentViewHolder().llRangeAnswer.visibility = View.GONE
                }

            } else {
                // Any other answer type, or none, shows the answer text as it is.
                getFragmentViewHolder().tvCorrectAnswer.text  = correctAns
                getFragmentViewHolder().llRangeAnswer.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lists "English" first, followed by the keys of otherLangHashMap. The spinner shows only when
     * at least one other language exists. A null map throws inside the try, which leaves the
     * container's visibility unchanged.
     */
    private fun setManageLanguageView() {
        try {
            val languageList = ArrayList<String>()
            languageList.add("English")
            languageList.addAll(quesModel.otherLangHashMap!!.keys)

            if (languageList.size > 1) {
                getFragmentViewHolder().llLanguageContainer.visibility = View.VISIBLE
                val languageAdapter = ArrayAdapter(mActivity,
                        R.layout.language_spinner_item, languageList)
                languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                getFragmentViewHolder().spnLanguage.adapter = languageAdapter
                getFragmentViewHolder().spnLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                        val language = languageList[position]
                        // The base-language label maps to null, so setQuestionDataView uses the
                        // question's own fields. Any other label is used as the map key.
                        val languageCode = if (language.equals(primeryLanguage, ignoreCase = true)) null else language
                        setQuestionDataView(quesModel, languageCode)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }

            } else {
                getFragmentViewHolder().llLanguageContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Replaces the answer area with a single text input. For the integer subtype it switches to a
     * number keyboard and shows a hint built from integerLength, so 3 gives "Enter 3 digit(s)
     * integer value". The input is disabled here.
     */
    private fun inflateNumericalAnswer(data: QuestionModel) {
        getFragmentViewHolder().llArswer.removeAllViews()
        val llItem = layoutInflater.inflate(R.layout.layout_item_test_numerical_answer, null, false) as LinearLayout
        getFragmentViewHolder().llArswer.addView(llItem)

        val etInput = llItem.findViewById<EditText>(R.id.input_et)

        if (data.subType.equals(INTEGER, ignoreCase = true)) {
            etInput.inputType = InputType.TYPE_CLASS_NUMBER
            etInput.hint = "Enter " + data.integerLength + " digit(s) integer value"
        }

        etInput.isEnabled = false
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Mirrors the input into answerSet as at most one element. Clearing the text leaves
            // the set empty.
            override fun afterTextChanged(editable: Editable) {
                answerSet.clear()
                if (!TextUtils.isEmpty(editable)) {
                    answerSet.add(editable.toString())
                }
            }
        })
    }

    /**
     * Adds one row per option with its HTML in a WebView, numbered from 1. Each row's id is set to
     * its number and its tag to its number view, and setAnswerIndex reads both. An empty array
     * leaves the answer area empty.
     */
    private fun inflateAnswerViewItems(options: JSONArray) {
        val viewHolder = getFragmentViewHolder()
        viewHolder.llArswer.removeAllViews()
        var i = 0
        val size = options.length()
        while (i <= size - 1) {

            val llItem = layoutInflater.inflate(R.layout.layout_item_test_answer, null, false) as LinearLayout
            viewHolder.llArswer.addView(llItem)

            val answerNumBackgroundLayout = llItem.findViewById<View>(R.id.optionContainerLayout) as RelativeLayout
            val answerNumberView = llItem.findViewById<TextView>(R.id.answerSerialnumber)
            val webView = llItem.findViewById<WebView>(R.id.answerWebView)
            webView.setOnLongClickListener(AnswerLongClickListener)


            // A fixed character sequence in the option HTML is rewritten before loading.
            val content = options.optString(i).replace("\u00c3\u008f\u00e2\u20ac\u00a2", "\u00c3\u008f\u00e2\u20ac ")
            val mime = "text/html"
            val encoding = "utf-8"
            // Loads the HTML with no base URL as UTF-8 text/html.
            webView.loadDataWithBaseURL(null, content, mime, encoding, null)

            val opt = webView.settings
            opt.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

            // The pre-increment is the only place the loop advances. For the first option i goes
            // from 0 to 1, so the label is "1" and the row id is 1.
            answerNumberView.text = "" + ++i
            llItem.id = i
            llItem.tag = answerNumberView


        }
    }

    /**
     * Toggles an option using the row id as the choice key. When isMco is "no" every row is reset
     * first, and a tap on an unselected row makes it the only choice. A tap on the selected row
     * clears the set and leaves all rows reset. For example, picking 2 and then 3 gives {"3"}, and
     * tapping 3 again gives {}. Any other isMco value toggles only the tapped row, allowing
     * several choices.
     */
    private fun setAnswerIndex(view: View) {
        val selectedChoice = "" + view.id
        val answerNumberView = view.tag as TextView
        if (quesModel.isMco.equals("no", ignoreCase = true)) {
            var i = 0
            val s = getFragmentViewHolder().llArswer.childCount
            while (i < s) {
                val childAt = getFragmentViewHolder().llArswer.getChildAt(i)
                // Resets every row and its number badge before the single choice is applied.
                childAt.setBackgroundColor(resources.getColor(R.color.White))
                val answerSerialNumberView = childAt.findViewById<TextView>(R.id.answerSerialnumber)
                answerSerialNumberView.setBackgroundResource(R.drawable.no_answer_bg)
                i++
            }

            if (!answerSet.contains(selectedChoice)) {
                answerSet.clear()
                answerSet.add(selectedChoice)
                view.setBackgroundResource(R.drawable.selected_answer_bg)
                answerNumberView.setBackgroundResource(R.drawable.serial_num_bg)
            } else {
                answerSet.remove(selectedChoice)
            }
        } else {
            if (!answerSet.contains(selectedChoice)) {
                answerSet.add(selectedChoice)
                view.setBackgroundResource(R.drawable.selected_answer_bg)
                answerNumberView.setBackgroundResource(R.drawable.serial_num_bg)
            } else {
                answerSet.remove(selectedChoice)
                view.setBackgroundColor(resources.getColor(R.color.White))
                answerNumberView.setBackgroundResource(R.drawable.no_answer_bg)
            }
        }
    }

    /**
     * Replaces the contents of the question container with a new WebView. Caching is off, a
     * long-click handler is set, and the background is black at alpha 1 of 255. One character is
     * swapped for another in the HTML before it loads.
     */
    private fun initWebView(data: String, layout: LinearLayout) {
        layout.removeAllViews()
        val inflaterWebView = layoutInflater.inflate(R.layout.webview_item, null, false)
        val webView = inflaterWebView.findViewById<WebView>(R.id.mainQuestionTextView)
        val opt = webView.settings
        opt.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.setOnLongClickListener(WebViewLongClickListener)
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0))

        val content = data.replace("\u03d5", "\u03c6")
        val mime = "text/html"
        val encoding = "utf-8"
        webView.loadDataWithBaseURL(null, content, mime, encoding, null)

        layout.addView(inflaterWebView)
    }

    /**
     * Shows a popup with OK. When isSolution is true the message is loaded as HTML in a WebView
     * after a fixed sequence is rewritten. Otherwise it is shown as plain text in a TextView, and
     * the unused view is hidden.
     */
    fun showAlertDialog(message: String, isSolution: Boolean) {

        val inflater = mActivity.layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_solution_desc_popup, null)

        val alertDialogBuilder = AlertDialog.Builder(mActivity)
        alertDialogBuilder.setView(alertLayout)

        val tvDesc = alertLayout.findViewById<TextView>(R.id.solutionDesctTextView)
        val webView = alertLayout.findViewById<WebView>(R.id.solutionWebView)
        webView.setOnLongClickListener(SolutionLongClickListener)
        if (isSolution) {

            tvDesc.visibility = View.GONE
            webView.visibility = View.VISIBLE

            val data = message.replace("\u00cf\u2022", "\u00cf\u2020")
            val mime = "text/html"
            val encoding = "utf-8"
            webView.loadDataWithBaseURL(null, data, mime, encoding, null)

        } else {
            tvDesc.visibility = View.VISIBLE
            webView.visibility = View.GONE

            tvDesc.text = message
        }
        alertDialogBuilder.setPositiveButton("OK", SolutionOkClickListener)

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Layout inflated by the base fragment and passed to createFragmentViewHolder.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.layout_bookmark_list_qns_ans
    }

    /**
     * Callback that receives a question number. setPagerListener stores the implementation.
     */
    interface PagerAdapterNotifyListener {
        fun notifyAdapter(currentQns : Int)
    }

    /**
     * Neither state hook stores anything, so currentQnsIndex and the parsed list are rebuilt from
     * the arguments when the view is created again.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    /**
     * Looks up the screen's views once and, in init, registers the fragment as click listener for
     * the FABs, their labels, the menu backdrop, the solution link and the prev/next cards. Option
     * rows are not wired here.
     */
    inner class RevisionListQnsAnsFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {

        var llContainer: LinearLayout = view!!.findViewById(R.id.webview_contaner)
        var llArswer: LinearLayout = view.findViewById(R.id.answersLl)
        var tvSolution: TextView = view.findViewById(R.id.solutionTextView)
        var ivSolution = view.findViewById<ImageView>(R.id.solutionImageview)
        var tvQnsDetail = view.findViewById<TextView>(R.id.tv_qns_details)

        //FAB views

        var fabRemoveBookmarkList = view.findViewById<FloatingActionButton>(R.id.fab_remove_bookmark_list)
        var fabEditNote = view.findViewById<FloatingActionButton>(R.id.fab_edit_bookmark_note)
        var fabErrorRepor = view.findViewById<FloatingActionButton>(R.id.fab_error_report)
        var fabClose = view.findViewById<FloatingActionButton>(R.id.fab_close)
        var fabPlus = view.findViewById<FloatingActionButton>(R.id.fab_plus)

        var tvRemoveBookmarkList = view.findViewById<TextView>(R.id.tv_remove_bookmark_list)
        var tvEditNote = view.findViewById<TextView>(R.id.tv_edit_bookmark_note)
        var tvErrorReport = view.findViewById<TextView>(R.id.tv_error_report)

        var rlFabParent = view.findViewById<RelativeLayout>(R.id.rl_parent_fabs)

        var rlFabRemoveBookmarkList = view.findViewById<RelativeLayout>(R.id.rl_fab_remove_bookmark_list)
        var rlFabEditNote = view.findViewById<RelativeLayout>(R.id.rl_fab_edit_bookmark_note)
        var rlFabErrorReport = view.findViewById<RelativeLayout>(R.id.rl_fab_error_report)

        //FAB views end

        var llLanguageContainer = view.findViewById<LinearLayout>(R.id.lng_container)

        var tvCorrectAnswer = view.findViewById<TextView>(R.id.tv_exact_answer)
        var llRangeAnswer = view.findViewById<LinearLayout>(R.id.ll_range_answer)
        var tvEvaluationRange = view.findViewById<TextView>(R.id.tv_range_answer)

        var cvQnsDetails = view.findViewById<CardView>(R.id.cv_qns_details)
        var svQnsAnsView = view.findViewById<ScrollView>(R.id.sv_test_question_view)
        var questionSerialnumber = view.findViewById<TextView>(R.id.questionSerialnumber) as TextView
        var spnLanguage = view.findViewById<Spinner>(R.id.language_spinner)
        var ivMarksDots = view.findViewById<ImageView>(R.id.solutionImageview)
        var ivErrorReport = view.findViewById<ImageView>(R.id.iv_error_report)
        var ivLanguage = getViewById(R.id.iv_language) as ImageView

        var cvPrev = view.findViewById<CardView>(R.id.cv_prev)
        var cvNext = view.findViewById<CardView>(R.id.cv_next)

        var tvNoQns = view.findViewById<TextView>(R.id.tv_no_qns)
        var rlParent = view.findViewById<RelativeLayout>(R.id.rl_parent)

        /**
         * Registering all these views sends their clicks to the fragment's single onClick, which
         * dispatches on the view id.
         */
        init {

            //FAB Listeners

            fabRemoveBookmarkList.setOnClickListener(this@BookmarkListQnsAnsFragment)
            fabEditNote.setOnClickListener(this@BookmarkListQnsAnsFragment)
            fabErrorRepor.setOnClickListener(this@BookmarkListQnsAnsFragment)
            tvRemoveBookmarkList.setOnClickListener(this@BookmarkListQnsAnsFragment)
            tvEditNote.setOnClickListener(this@BookmarkListQnsAnsFragment)
            tvErrorReport.setOnClickListener(this@BookmarkListQnsAnsFragment)
            fabClose.setOnClickListener(this@BookmarkListQnsAnsFragment)
            fabPlus.setOnClickListener(this@BookmarkListQnsAnsFragment)
            rlFabParent.setOnClickListener(this@BookmarkListQnsAnsFragment)


            //FAB Listener ends

            tvSolution.setOnClickListener(this@BookmarkListQnsAnsFragment)
            cvPrev.setOnClickListener(this@BookmarkListQnsAnsFragment)
            cvNext.setOnClickListener(this@BookmarkListQnsAnsFragment)
        }

        /**
         * Builds a question WebView the same way as the fragment's initWebView, but with its own
         * long-click listener and a different character sequence rewritten before loading.
         */
        fun initWebView(content: String, ll: LinearLayout) {
            ll.removeAllViews()
            val inflaterWebView = layoutInflater.inflate(R.layout.webview_item, null, false)
            val webView = inflaterWebView.findViewById<WebView>(R.id.mainQuestionTextView)
            val opt = webView.settings
            opt.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            webView.setOnLongClickListener(HolderWebViewLongClickListener)
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0))

            val data = content.replace("\u00cf\u2022", "\u00cf\u2020")
            val mime = "text/html"
            val encoding = "utf-8"
            webView.loadDataWithBaseURL(null, data, mime, encoding, null)

            ll.addView(inflaterWebView)

        }
    }
}
