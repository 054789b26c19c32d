/*
 * Shows one question of a test analysis with its options, the user's and correct answers, a
 * solution popup, a stats popup and an error-report action. onResume reads the arguments bundle
 * and then either builds a language spinner, whose selection callback does the rendering, or
 * renders at once in the paper's primary language. setQuestionData picks the localized text, fills
 * the question WebView and routes to inflateNumericalAnswer or inflateAnswerViewItems. Clicks come
 * back through onClick, which reads data stored in view tags. The error-report icon either shows a
 * toast or opens a dialog whose Report button posts through Volley and pushes the server's reply
 * back into the shared report fields.
 */
package series.test.online.com.onlinetestseries

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.model.MarkedAnswersData
import series.test.online.com.onlinetestseries.model.QuestionData
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Hosts one question page. State read from arguments in onResume and copied from QuestionData in
 * setQuestionData is shared by the click handlers, the dialogs and the POST parameters.
 */
class IncrementalAnalysisQnsAnsFragment : BaseMaterialFragment(), View.OnClickListener {

    /**
     * Must be set through setQuestionChangeListener before rendering, because setQuestionData
     * calls it on every render.
     */
    lateinit var onQuestionChangeListener: OnQuestionChangeListener
    /**
     * Index into languages, applied to the spinner on each resume.
     */
    var defaultSelectLangPos: Int = 0
    private var metaId: String? = null
    private var fromPage: String? = null
    private var questionId: String? = null
    lateinit var questionData: QuestionData
    private var titleDialogErrorReportong: String? = null
    internal var messageErrorReport: String? = null
    private var imageUrlErrorReport: String? = null
    /**
     * Only the value 1 makes the error-report icon visible.
     */
    private var showErrorReport: Int? = 0
    /**
     * "m" makes the error icon show a toast instead of the dialog, and "EUR" relabels the dialog
     * button to "Unreport". The value is also sent in the POST body and is replaced by the server
     * reply.
     */
    internal var pageType: String? = null
    var testId: String = ""
    var packageId: String = ""
    /**
     * Zero-based: setQuestionData displays it plus one, so 0 shows "1", while the listener
     * receives the raw value.
     */
    var questinNumber: Int = 1
    lateinit var paperPrimaryLanguage: String
    /**
     * Language names that double as keys into QuestionData.otherLangHashMap.
     */
    lateinit var languages: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun setQuestionChangeListener(questionChangeListener: OnQuestionChangeListener) {
        this.onQuestionChangeListener = questionChangeListener
    }

    interface OnQuestionChangeListener {
        fun onQuestionChange(questionNumber: Int)
        fun onErrorReport(
            questionId: String,
            pageType: String,
            messageErrorReport: String,
            imageUrlErrorReport: String
        )
    }

    /**
     * Reads the arguments again on every resume, so returning to the page rebuilds the whole view.
     * Arguments are a precondition, because the lateinit languages is read right after this block.
     */
    override fun onResume() {
        super.onResume()
        arguments?.let { bundle ->
            questionData = bundle.getSerializable("question") as QuestionData
            defaultSelectLangPos = bundle.getInt("default_lang")
            questinNumber = bundle.getInt("question_number")
            // The !! means these keys must be present in the bundle.
            paperPrimaryLanguage = bundle.getString("paper_primery_lang")!!
            testId = bundle.getString("test_id")!!
            packageId = bundle.getString("package_id")!!
            languages = bundle.getStringArrayList("languages")!!
        }
        // With languages available, rendering happens through the spinner's selection callback for
        // the chosen position rather than by a direct call.
        if (languages.isNotEmpty()) {
            setLanguageSpinner()
            fragmentViewHolder.spnLanguage.setSelection(defaultSelectLangPos)
        } else {
            fragmentViewHolder.ivLanguage.visibility = View.GONE
            fragmentViewHolder.spnLanguage.visibility = View.GONE
            setQuestionData(questionData, paperPrimaryLanguage)
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.item_qns_ans_incremental
    }

    override fun createFragmentViewHolder(view: View?): IncrementalAnalysisQnsAnsViewHolder {
        return IncrementalAnalysisQnsAnsViewHolder(view)
    }

    override fun getFragmentViewHolder(): IncrementalAnalysisQnsAnsViewHolder {
        return super.getFragmentViewHolder() as IncrementalAnalysisQnsAnsViewHolder
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Registered once here. setQuestionData registers it again whenever a solution exists.
        fragmentViewHolder.tvSolution.setOnClickListener(this)
    }

    /**
     * Inner class, so the click handler below reads the fragment's pageType and messageErrorReport
     * when the click happens. Values updated by hitErrorReportApi therefore apply to the next
     * click.
     */
    inner class IncrementalAnalysisQnsAnsViewHolder(view: View?) :
        BaseFragmentViewHolder(view) {

        var llContainer : LinearLayout
        var llArswer : LinearLayout
        var tvSolution : TextView
        var questionSerialnumber : TextView
        var spnLanguage : Spinner
        var ivMarksDots : ImageView
        var ivErrorReport : ImageView
        var ivLanguage : ImageView

        init {

            llContainer  = view!!.findViewById(R.id.webview_contaner)
            llArswer  = view.findViewById(R.id.answersLl)
            tvSolution  = view.findViewById(R.id.solutionTextView)
            questionSerialnumber  = view.findViewById(R.id.questionSerialnumber)
            spnLanguage  = view.findViewById(R.id.language_spinner)
            ivMarksDots  = view.findViewById(R.id.solutionImageview)
            ivErrorReport  = view.findViewById(R.id.iv_error_report)
            ivLanguage  = getViewById(R.id.iv_language) as ImageView

            // pageType "m" (case-insensitive) gives a centered long toast. Any other value opens
            // the report dialog, which needs messageErrorReport to be non-null.
            ivErrorReport.setOnClickListener {
                if (!TextUtils.isEmpty(pageType) && pageType.equals("m", true)) {
                    val toast = Toast.makeText(getActivity(), messageErrorReport, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    showDialog(activity, messageErrorReport!!, "Report an error")
                }
            }
        }

        /**
         * Clears the container and inflates a fresh WebView on each call, so switching language
         * replaces the previous question instead of stacking a second one.
         */
        fun initWebView(
            content: String,
            ll: LinearLayout
        ) {
            ll.removeAllViews()
            val inflate = layoutInflater.inflate(R.layout.webview_item, null, false)

            val webView = inflate.findViewById<WebView>(R.id.mainQuestionTextView)

            val webSettings = webView.settings
            // LOAD_NO_CACHE makes content loads skip the WebView cache.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

            webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

            // Consume long presses so the content cannot be selected
            webView.setOnLongClickListener { true }
            // Alpha 1 out of 255 is almost fully transparent, so the container's background shows
            // through the page.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0))
            // Swap one mis-encoded phi glyph sequence for the other
            webView.loadDataWithBaseURL(
                null,
                content.replace("Ï•".toRegex(), "Ï†"),
                "text/html",
                "utf-8",
                null
            )
            ll.addView(inflate)
        }
    }

    /**
     * Binds languages to the spinner. Selecting position i renders the question with languages[i]
     * as the lookup key. Any exception, for example from a null activity, is printed and the
     * spinner is left without an adapter.
     */
    private fun setLanguageSpinner() {
        try {
            val arrayAdapter = ArrayAdapter(
                activity!!,
                R.layout.language_spinner_item,
                languages
            )
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            fragmentViewHolder.spnLanguage.adapter = arrayAdapter
            fragmentViewHolder.spnLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    setQuestionData(questionData, languages[position] )
                }
                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Renders one question in the given language. It falls back to the base content and options
     * when there is no language map or the language has no entry, so a null or unknown language
     * still shows the default text. Any exception is printed and stops the remaining steps.
     */
    fun setQuestionData(questionData: QuestionData, language: String?) {
        try {
            val fragmentViewHolder = getFragmentViewHolder()
            val questionContent: String
            val questionOptions: String
            if (questionData.otherLangHashMap != null && questionData.otherLangHashMap.containsKey(language)) {
                val otherLang = questionData.otherLangHashMap[language]!!
                questionContent = otherLang.content
                questionOptions = otherLang.options
            } else {
                questionContent = questionData.content
                questionOptions = questionData.options
            }

            fragmentViewHolder.initWebView(
                questionContent,
                fragmentViewHolder.llContainer
            )
            // Shows a one-based number: questinNumber 4 displays "5".
            fragmentViewHolder.questionSerialnumber.text = (questinNumber + 1).toString() + ""
            onQuestionChangeListener.onQuestionChange(questinNumber)
            // The solution link appears only when the text is non-null, non-empty and not the
            // literal word "null" in any letter case.
            if (questionData.solution != null && questionData.solution.isNotEmpty() && !questionData.solution.equals(
                    "null",
                    true
                )
            ) {
                fragmentViewHolder.tvSolution.visibility = View.VISIBLE
                fragmentViewHolder.tvSolution.setOnClickListener(this)
                // The solution HTML is stored under soltuionVal so onClick can show it without
                // reaching back to questionData.
                fragmentViewHolder.tvSolution.setTag(R.id.soltuionVal, questionData.solution)
            } else {
                fragmentViewHolder.tvSolution.visibility = View.GONE
            }
            // These fields feed the error-report click handler, showDialog and the POST parameters
            // of hitErrorReportApi, so they must be copied before any of those run.
            metaId = questionData.metaID
            fromPage = questionData.fromPage
            questionId = questionData.questionId
            pageType = questionData.pageType
            titleDialogErrorReportong = questionData.titleDialogErrorReport
            messageErrorReport = questionData.msgErrorReport
            imageUrlErrorReport = questionData.imageErrorReport
            showErrorReport = questionData.showErrorReport
            if (showErrorReport == 1) {
                getFragmentViewHolder().ivErrorReport.visibility = View.VISIBLE
            } else {
                getFragmentViewHolder().ivErrorReport.visibility = View.GONE
            }
            // When a URL is present, the remote image replaces the icon's drawable.
            if (!TextUtils.isEmpty(imageUrlErrorReport)) {
                Picasso.get().load(imageUrlErrorReport).into(getFragmentViewHolder().ivErrorReport)
            }

            // Numerical and integer questions (case-insensitive) use the free-answer layout. All
            // other types build option rows from the options JSON. If that JSON does not parse,
            // the JSONException is caught below and no rows are shown.
            if (questionData.subType.equals("numerical", true) || questionData.subType.equals(
                    "integer",
                    true
                )
            ) {
                this.inflateNumericalAnswer(questionData)
                fragmentViewHolder.ivMarksDots.setOnClickListener(this)
                // The whole QuestionData is stored under soltionPopupJson for the stats popup in
                // onClick.
                fragmentViewHolder.ivMarksDots.setTag(R.id.soltionPopupJson, questionData)
            } else {
                val markedAnswerList = questionData.markedAnswerList
                this.inflateAnswerViewItems(markedAnswerList, questionData, JSONArray(questionOptions))
            }

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the report dialog from a custom layout, taking the title from
     * titleDialogErrorReportong and the body from msg. Report starts the request and dismisses the
     * dialog at once, without waiting for the reply.
     */
    fun showDialog(activity: Activity?, msg: String, title: String) {
        val view = layoutInflater.inflate(R.layout.layout_dialog_error_report, null)
        val alertDialog = AlertDialog.Builder(getActivity()).create()
        val tvDismess = view.findViewById<View>(R.id.tv_dismiss) as TextView
        val tvReport = view.findViewById<View>(R.id.tv_report) as TextView
        val tvMsg = view.findViewById<View>(R.id.tv_msg) as TextView
        val tvTitle = view.findViewById<View>(R.id.tv_title) as TextView
        val ivTitle = view.findViewById<View>(R.id.iv_error_report_title) as ImageView
        tvMsg.text = msg
        tvTitle.text = titleDialogErrorReportong
        // Case-insensitive "EUR" means the question is already reported, so the button offers the
        // reverse action.
        if (pageType.equals("EUR", true)) {
            tvReport.text = "Unreport"
        } else {
            tvReport.text = "Report"
        }
        if (!TextUtils.isEmpty(imageUrlErrorReport)) {
            Picasso.get().load(imageUrlErrorReport).into(ivTitle)
        }
        tvReport.setOnClickListener {
            hitErrorReportApi()
            alertDialog.dismiss()
        }
        tvDismess.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * Fills the free-answer layout only when multipleAnswerList is non-empty and answer is
     * non-empty. Otherwise the inflated layout keeps its default contents. The user-answer row is
     * hidden when there is no user answer.
     */
    private fun inflateNumericalAnswer(data: QuestionData) {
        val fragmentViewHolder = getFragmentViewHolder()
        fragmentViewHolder.llArswer.removeAllViews()
        val inflate =
            layoutInflater.inflate(R.layout.layout_numerical_answer, null, false) as LinearLayout
        fragmentViewHolder.llArswer.addView(inflate)

        val llUserAnswer = inflate.findViewById<LinearLayout>(R.id.ll_user_answer)
        val llExactAnswer = inflate.findViewById<LinearLayout>(R.id.ll_exact_answer)
        val llRangeAnswer = inflate.findViewById<LinearLayout>(R.id.ll_range_answer)
        val tvUserAnswer = inflate.findViewById<TextView>(R.id.rightAnswerTextView)
        val tvRangeAnswer = inflate.findViewById<TextView>(R.id.tv_range_answer)
        val tvExactAnswer = inflate.findViewById<TextView>(R.id.tv_exact_answer)
        val ivAnswerStatus = inflate.findViewById<ImageView>(R.id.answerStatusImageView)
        if (data.multipleAnswerList.size > 0) {
            val correctAnswer = data.multipleAnswerList[0] as String
            try {

                if (!TextUtils.isEmpty(data.answer)) {
                    if (!TextUtils.isEmpty(data.userAnswer)) {
                        if (data.questionAnalysisStatus.equals("correct", true)) {
                            ivAnswerStatus.setBackgroundResource(R.drawable.your_right_answer)
                            tvUserAnswer.text = data.userAnswer
                        } else {
                            ivAnswerStatus.setBackgroundResource(R.drawable.wrong_answer)
                            tvUserAnswer.text = data.userAnswer
                        }
                    } else {
                        llUserAnswer.visibility = View.GONE
                    }

                    // For a "range" type the range row shows answer. The exact row is hidden
                    // unless correctAnswer is set. For example, answer "2.5-3.0" with
                    // correctAnswer "2.8" shows both rows.
                    if (!TextUtils.isEmpty(data.answerType) && data.answerType.equals("range", true)) {
                        llRangeAnswer.visibility = View.VISIBLE
                        tvRangeAnswer.text = data.answer

                        if (TextUtils.isEmpty(data.correctAnswer)) {
                            llExactAnswer.visibility = View.GONE
                        }
                    } else {
                        llRangeAnswer.visibility = View.GONE
                        llExactAnswer.visibility = View.VISIBLE
                        tvExactAnswer.text = data.answer
                    }
                    // Runs after the branch above, so a non-empty correctAnswer always ends up in
                    // the exact row, overriding answer in the non-range case.
                    if (!TextUtils.isEmpty(data.correctAnswer)) {
                        llExactAnswer.visibility = View.VISIBLE
                        tvExactAnswer.text = data.correctAnswer
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Adds one row per marked answer, in set order. The row at position i shows options[i].
     * optString yields an empty string when options has fewer entries than answersData. For the
     * "or" answer type, it also appends a summary block that reuses the numerical layout.
     */
    private fun inflateAnswerViewItems(
        answersData: LinkedHashSet<MarkedAnswersData?>,
        data: QuestionData,
        options: JSONArray
    ) {
        val fragmentViewHolder = getFragmentViewHolder()
        if (fragmentViewHolder.llArswer.getChildCount() > 0) {
            getFragmentViewHolder().llArswer.removeAllViews()
        }

        val inflate =
            layoutInflater.inflate(R.layout.layout_numerical_answer, null, false) as LinearLayout

        val llUserAnswer = inflate.findViewById<LinearLayout>(R.id.ll_user_answer)
        val llExactAnswer = inflate.findViewById<LinearLayout>(R.id.ll_exact_answer)
        val llRangeAnswer = inflate.findViewById<LinearLayout>(R.id.ll_range_answer)
        val tvUserAnswer = inflate.findViewById<TextView>(R.id.rightAnswerTextView)
        val tvRangeAnswer = inflate.findViewById<TextView>(R.id.tv_range_answer)
        val tvExactAnswer = inflate.findViewById<TextView>(R.id.tv_exact_answer)
        val ivAnswerStatus = inflate.findViewById<ImageView>(R.id.answerStatusImageView)
        var markedAnswerCount = 0
        val answers = ArrayList(answersData)
        for (markedAnswer in answers) {
            val answerView =
                layoutInflater.inflate(R.layout.layout_item_answer, null, false) as LinearLayout
            val rl_answer_container =
                answerView.findViewById<RelativeLayout>(R.id.fourthAnswerTextLL)
            val tvSerialNumber = answerView.findViewById<TextView>(R.id.answerSerialnumber)
            val ivTickSign = answerView.findViewById<ImageView>(R.id.answerStatusImageview)

            // Per-row marks apply only when the type is not "or". The priority is right answer,
            // then user answer, then wrong answer, then unanswered, so a row flagged both right
            // and user shows the right-answer icon.
            if (TextUtils.isEmpty(data.answerType) || !data.answerType.equals("or", true)) {
                if (markedAnswer!!.isRightAnswer) {
                    ivTickSign.setBackgroundResource(R.drawable.right_answer)
                    ivTickSign.visibility = View.VISIBLE
                    tvSerialNumber.setBackgroundResource(R.drawable.right_answer_bg)
                } else if (markedAnswer.isUserAnswer) {
                    tvSerialNumber.setBackgroundResource(R.drawable.right_answer_bg)
                    ivTickSign.visibility = View.VISIBLE
                    ivTickSign.setBackgroundResource(R.drawable.your_right_answer)
                } else if (markedAnswer.isWrongAnswer) {
                    tvSerialNumber.setBackgroundResource(R.drawable.wrong_answer_bg)
                    ivTickSign.visibility = View.VISIBLE
                    ivTickSign.setBackgroundResource(R.drawable.wrong_answer)
                } else {
                    ivTickSign.visibility = View.GONE
                    tvSerialNumber.setBackgroundResource(R.drawable.no_answer_bg)
                }
            }
            // The zero-based index of the row, stored before the counter advances.
            rl_answer_container.tag = markedAnswerCount

            val answerTV = answerView.findViewById<WebView>(R.id.answerWebView)
            answerTV.setOnLongClickListener { true }

            answerTV.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            answerTV.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            answerTV.loadDataWithBaseURL(
                null,
                options.optString(markedAnswerCount),
                "text/html",
                "utf-8",
                null
            )
            // The counter advances before the label is set, so labels are one-based: the first row
            // reads "1".
            markedAnswerCount++
            tvSerialNumber.text = markedAnswerCount.toString() + ""

            rl_answer_container.setOnClickListener(this)
            fragmentViewHolder.llArswer.addView(answerView)
        }
        // Range answers never apply to option questions, so that row is always hidden.
        llRangeAnswer.visibility = View.GONE
        if (!TextUtils.isEmpty(data.answerType) && data.answerType.equals("or", true)) {
            // A user answer of "0" counts as no answer and hides the user row. Status "correct"
            // and "Partial Correct" (case-insensitive) get their own icons, and every other status
            // gets the wrong icon.
            if (!TextUtils.isEmpty(data.userAnswer) && data.userAnswer != "0") {
                if (data.questionAnalysisStatus.equals("correct", true)) {
                    ivAnswerStatus.setBackgroundResource(R.drawable.your_right_answer)
                    tvUserAnswer.text = data.userAnswer
                } else if (data.questionAnalysisStatus.equals("Partial Correct", true)) {
                    ivAnswerStatus.setBackgroundResource(R.drawable.ic_partial_correct)
                    tvUserAnswer.text = data.userAnswer
                } else {
                    ivAnswerStatus.setBackgroundResource(R.drawable.wrong_answer)
                    tvUserAnswer.text = data.userAnswer
                }
            } else {
                llUserAnswer.visibility = View.GONE
            }
            tvExactAnswer.text = data.answer
            fragmentViewHolder.llArswer.addView(inflate)
        }

        // The stats popup is wired for option questions as well, with the same tag key used in
        // setQuestionData.
        getFragmentViewHolder().ivMarksDots.setOnClickListener(this)
        getFragmentViewHolder().ivMarksDots.setTag(R.id.soltionPopupJson, data)
    }

    /**
     * Dispatches by view id. The stats icon builds a plain-text summary from the tagged
     * QuestionData. The solution link shows the tagged HTML in a WebView dialog.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.solutionImageview -> {
                val tag = view.getTag(R.id.soltionPopupJson) as QuestionData
                var solutionMsg = ""
                if (tag != null) {
                    // Example: marksObtained 2 and marks 4 give "Marks : 2 / 4". Topic and section
                    // lines are added only when they are non-empty.
                    solutionMsg =
                        "Marks : ${tag.marksObtained} / ${tag.marks}\n\nStatus : ${tag.questionAnalysisStatus}\n\n" +
                                "Difficulty Level : ${tag.dificultyLevelAnalysis}\n\n"
                    if (tag.topicAnalysis != null && tag.topicAnalysis.isNotEmpty()) {
                        solutionMsg += "Topic : ${tag.topicAnalysis}\n\n"
                    }
                    if (tag.sectionAnalysis != null && tag.sectionAnalysis.isNotEmpty()) {
                        solutionMsg += "Section : ${tag.sectionAnalysis}\n\n"
                    }
                    if ("${tag.timeTaken}".isNotEmpty()) {
                        solutionMsg += "Time Taken : ${tag.timeTaken}s"
                    }
                }
                showAlertDialog(solutionMsg, false)
            }
            R.id.solutionTextView -> {
                val tag = view.getTag(R.id.soltuionVal) as String
                showAlertDialog(tag, true)
            }
        }
    }

    /**
     * Posts an error report for the current question. On a success status, it stores the server's
     * new report fields, reloads the icon, shows a toast and notifies the listener. On a network
     * error it only hides the loader, and shows an alert when no connection is available.
     */
    private fun hitErrorReportApi() {
        showLoadingDialog(activity, "Loading...")
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.TEST_ERROR_REPORT_API
            , Response.Listener { response ->
                hideLoadingDialog()
                // A reply that arrives after the page is gone is ignored.
                if (!isAdded || activity == null || view == null) return@Listener
                // An empty body ends handling after the loader is hidden.
                if (TextUtils.isEmpty(response)) return@Listener
                try {
                    val jsonObject = JSONObject(response)
                    // Responses rejected by ValidationUtils stop here, before any field changes.
                    if (!ValidationUtils.validateVolleyResponse(jsonObject, activity)) return@Listener
                    if (jsonObject.optString("status").equals("success", true)) {
                        imageUrlErrorReport = jsonObject.optString("image_url")
                        messageErrorReport = jsonObject.optString("ER_message")
                        // Replacing pageType changes how the next icon click behaves, the dialog's
                        // button label and the next request's parameters.
                        pageType = jsonObject.optString("pageType")
                        titleDialogErrorReportong = jsonObject.optString("ER_heading")
                        if (!TextUtils.isEmpty(imageUrlErrorReport)) {
                            Picasso.get().load(imageUrlErrorReport).into(
                                getFragmentViewHolder().ivErrorReport
                            )
                        }
                        if (!TextUtils.isEmpty(pageType) && pageType.equals("m", true)) {
                            val toast =
                                Toast.makeText(activity, messageErrorReport, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        } else {
                            // Outside "m" mode, the toast shows the server's status_message
                            // instead of the report message.
                            val toast = Toast.makeText(activity, jsonObject.optString("status_message"), Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }

                        // optString never returns null, so the three server-sourced values are
                        // non-null here. questionId comes from the last setQuestionData call.
                        onQuestionChangeListener.onErrorReport(questionId!!, pageType!!, messageErrorReport!!, imageUrlErrorReport!!)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                hideLoadingDialog()
                if (!CommonUtils.isConnectionAvailable(activity)) {
                    CommonUtils.createErrorMessageAlertDialog(activity)
                }
            }) {
            // Volley calls this when it builds the request body, so the parameters reflect the
            // field values at send time.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.makeTestOverviewErrorReportParams(
                    activity,
                    testId,
                    packageId,
                    metaId,
                    questionId,
                    fromPage,
                    pageType
                )
            }
        }
        // Disables Volley's response cache for this POST. The tag groups the request in the shared
        // queue.
        request.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(request, "id_report_error")
    }

    /**
     * isSolution true renders message as HTML in the WebView. false shows it as plain text in the
     * TextView. Either way, only an OK button dismisses the dialog.
     */
    internal fun showAlertDialog(message: String, isSolution: Boolean) {
        val view = layoutInflater.inflate(R.layout.layout_solution_desc_popup, null)
        val dialog = AlertDialog.Builder(activity)
        dialog.setView(view)
        val solutionDescTextView = view.findViewById<TextView>(R.id.solutionDesctTextView)

        val solutionWebView = view.findViewById<WebView>(R.id.solutionWebView)
        solutionWebView.setOnLongClickListener { true }
        if (isSolution) {
            solutionDescTextView.visibility = View.GONE
            solutionWebView.visibility = View.VISIBLE
            solutionWebView.loadDataWithBaseURL(
                null,
                message.replace("Ï•".toRegex(), "Ï†"),
                "text/html",
                "utf-8",
                null
            )

        } else {
            solutionDescTextView.visibility = View.VISIBLE
            solutionWebView.visibility = View.GONE
            solutionDescTextView.text = message
        }
        dialog.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }

        val alertDialog = dialog.create()
        alertDialog.show()
    }

    /**
     * Nothing is restored, because onResume rebuilds all state from the arguments.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    /**
     * Nothing is saved here, because the arguments bundle already carries everything onResume
     * needs.
     */
    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }
}
