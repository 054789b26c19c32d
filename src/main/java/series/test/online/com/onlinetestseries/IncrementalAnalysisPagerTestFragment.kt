/*
 * Runs an incremental-analysis exercise in which the user pages through a test's questions in a
 * ViewPager and tags each one as a silly or a conceptual mistake, optionally with a reason.
 * onCreate posts a Volley request whose reply reaches onResponse and then setApiData, which loads
 * the reason options, the sorted question map and any mistakes already recorded.
 * sillyConceptualJsonArray is the shared state: its entry at index i belongs to the question keyed
 * by keyList[i], and the adapter's page count grows with it, so a new page opens only after the
 * current one is tagged. Tagging goes through showRadioButtonsDialog and addItemInMistakeArray.
 * saveData posts the tags with a recomputed score and then either opens the completion screen or
 * leaves the fragment.
 */
package series.test.online.com.onlinetestseries

import android.app.AlertDialog
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.GsonBuilder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

import series.test.online.com.onlinetestseries.model.QuestionData
import series.test.online.com.onlinetestseries.model.incrementaltestmodel.IncrementalSaveTestModel
import series.test.online.com.onlinetestseries.parser.TestOverviewParser
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Serves as its own Volley listener for the fetch request, as the listener of every question page,
 * and as the click handler for the arrows, the two mistake buttons and SAVE.
 */
class IncrementalAnalysisPagerTestFragment : BaseTabsViewPageFragment(), Response.Listener<String>, Response.ErrorListener, IncrementalAnalysisQnsAnsFragment.OnQuestionChangeListener, View.OnClickListener {


    var mActivity: Context? = null
    lateinit var testId: String
    lateinit var packageId: String
    lateinit var responseDatObj: JSONObject
    /**
     * Volley request tags for the fetch and the save requests, passed to addToRequestQueue.
     */
    var ID_INCREMENTAL_TEST: String = "id_incremental_test"
    var ID_SAVE_INCREMENTAL_TEST: String = "id_save_incremental_test"
    lateinit var testObj: JSONObject
    lateinit var pagerAdapter: SamplePagerAdapter
    /**
     * Question data keyed by question id. setApiData replaces it with a sorted map, and keyList
     * copies that map's iteration order.
     */
    private var questiondataHashmap = LinkedHashMap<String, QuestionData>()
    /**
     * Question ids in display order; pager page i shows the question keyed by keyList[i].
     */
    lateinit var keyList: MutableList<String>
    /**
     * Index of selectedLang in languages, handed to every question page; it is -1 when the
     * language is not in the list.
     */
    var defaultSelectLangPos: Int = 0
    var selectedLang: String = ""
    var paperPrimaryLanguage: String = ""
    var languages = ArrayList<String>()
    lateinit var type: String
    lateinit var testName: String
    lateinit var resumeId: String
    var packageName: String? = ""
    lateinit var originalMarks: String
    lateinit var maxMarks: String
    /**
     * One JSON object per tagged question, with ques_id, mistake_type and an optional
     * mistake_reason. The pager never shows a page past its length, so entries stay in page order
     * with no gaps, and its length is the number of leading questions tagged so far.
     */
    var sillyConceptualJsonArray = JSONArray()
    /**
     * Silly-mistake entries for the save request, rebuilt from scratch in saveData.
     */
    var revisionListJsonArray = JSONArray()
    var userInputJSONObject = JSONObject()

    /**
     * Reason options from static_text. In both arrays the last option is the free-text choice.
     */
    var sillyReasonJsonArray = JSONArray()
    var conceptualReasonJsonArray = JSONArray()
    /**
     * Sum of marks regained from silly mistakes. It is passed on to the completion screen as well
     * as folded into the score.
     */
    var incrementalMarks: Float = 0f

    var sillyDialogTitle = ""
    var conceptualDialogTitle = ""

    /**
     * "1" when every question is tagged at save time, else "0". It is sent to the server and also
     * decides what happens after a successful save.
     */
    var status = "0"
    /**
     * Reads the launch arguments and starts the fetch. package_name falls back to an empty string
     * when it is missing or empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabsDistributeEvenly = true

        if (arguments != null) {
            if (arguments!!.containsKey("selected_test_name")) {
                title = arguments!!.getString("selected_test_name")
            }
            testId = arguments!!.getString("test_id")
            packageId = arguments!!.getString("package_id")
            type = arguments!!.getString("type")
            testName = arguments!!.getString("selected_test_name")
            resumeId = arguments!!.getString("resume_id")
            originalMarks = arguments!!.getString("marks")
            maxMarks = arguments!!.getString("max_marks")
            packageName = if (!TextUtils.isEmpty(arguments!!.getString("package_name")))
                arguments!!.getString("package_name")
            else
                ""
        }

        // The fetch is sent before keyList and pagerAdapter are assigned. Volley delivers its
        // reply later on the main thread, so onResponse finds both already set.
        getIncrementalTestApi()
        keyList = ArrayList()
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        // Hands the adapter to the base class, which attaches it to the pager.
        viewPagerAdapter = pagerAdapter
        subTitle = packageName
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * Updates the counter, the arrow states and the silly/conceptual highlight for the page just
     * shown.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // For example, the third of eight questions shows "3/8".
        incrementalFragmentViewHolder.tvSerialNumber.text = "" + (position + 1) + "/" + keyList.size
        if (position == 0) {
            incrementalFragmentViewHolder.ivPrevious.isEnabled = false
            incrementalFragmentViewHolder.ivPrevious.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.disable_grey), PorterDuff.Mode.SRC_IN)
        } else {
            incrementalFragmentViewHolder.ivPrevious.isEnabled = true
            incrementalFragmentViewHolder.ivPrevious.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.md_blue_800), PorterDuff.Mode.SRC_IN)
        }

        // The page at index sillyConceptualJsonArray.length() is the untagged one, so Next is
        // blocked there until that question is tagged.
        if (position == sillyConceptualJsonArray.length()) {
            incrementalFragmentViewHolder.ivNext.isEnabled = false
            incrementalFragmentViewHolder.ivNext.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.disable_grey), PorterDuff.Mode.SRC_IN)
        } else {
            incrementalFragmentViewHolder.ivNext.isEnabled = true
            incrementalFragmentViewHolder.ivNext.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.md_blue_800), PorterDuff.Mode.SRC_IN)
        }

        // Tagged pages show their saved type. The untagged page shows neither choice selected.
        if (position < sillyConceptualJsonArray.length()) {
            if (sillyConceptualJsonArray.getJSONObject(position).getString("mistake_type").equals("silly", true)) {
                incrementalFragmentViewHolder.rlSilly.isSelected = true
                incrementalFragmentViewHolder.rlConceptual.isSelected = false
                incrementalFragmentViewHolder.ivSilly.visibility = View.VISIBLE
                incrementalFragmentViewHolder.ivConceptual.visibility = View.GONE
            } else {
                incrementalFragmentViewHolder.rlSilly.isSelected = false
                incrementalFragmentViewHolder.rlConceptual.isSelected = true
                incrementalFragmentViewHolder.ivSilly.visibility = View.GONE
                incrementalFragmentViewHolder.ivConceptual.visibility = View.VISIBLE
            }
        } else {
            incrementalFragmentViewHolder.rlSilly.isSelected = false
            incrementalFragmentViewHolder.rlConceptual.isSelected = false
            incrementalFragmentViewHolder.ivSilly.visibility = View.GONE
            incrementalFragmentViewHolder.ivConceptual.visibility = View.GONE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
    }

    override fun onClick(view: View?) {
        // Falls back to an empty QuestionData when the current page is not inside keyList, such as
        // when there are no questions.
        var data = QuestionData()
        if (keyList.size > incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem) {
            data = questiondataHashmap[keyList[incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem]]!!
        }
        when (view!!.id) {
            R.id.ivNext -> {
                // Moves one page forward while the current page is tagged. Once every page is
                // tagged the index wraps: Next on the last of 5 tagged pages gives 4 + 1 = 5 and 5
                // % 5 = 0.
                if (incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem < sillyConceptualJsonArray.length()) {
                    incrementalFragmentViewHolder.setCurrentItem(getNextPossibleItemIndex(1))
                } else {
                    incrementalFragmentViewHolder.ivNext.isEnabled = false
                }
            }

            R.id.ivPrevious -> {
                // Moves back one page; getNextPossibleItemIndex never returns less than 0.
                if (incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem > 0) {
                    incrementalFragmentViewHolder.setCurrentItem(getNextPossibleItemIndex(-1))
                } else {
                    incrementalFragmentViewHolder.ivPrevious.isEnabled = false
                }
            }

            // The highlight is set as soon as the dialog opens, before a reason is chosen.
            R.id.rl_conceptual -> {
                showRadioButtonsDialog("conceptual", conceptualDialogTitle, conceptualReasonJsonArray, data)
                incrementalFragmentViewHolder.rlSilly.isSelected = false
                incrementalFragmentViewHolder.rlConceptual.isSelected = true
                incrementalFragmentViewHolder.ivSilly.visibility = View.GONE
                incrementalFragmentViewHolder.ivConceptual.visibility = View.VISIBLE
            }

            R.id.rl_silly -> {
                showRadioButtonsDialog("silly", sillyDialogTitle, sillyReasonJsonArray, data)
                incrementalFragmentViewHolder.rlSilly.isSelected = true
                incrementalFragmentViewHolder.rlConceptual.isSelected = false
                incrementalFragmentViewHolder.ivSilly.visibility = View.VISIBLE
                incrementalFragmentViewHolder.ivConceptual.visibility = View.GONE
            }

            R.id.tv_save_increamental_test -> {
                CommonUtils.pushCustomEvent(mActivity, "test_start_save_and_Next", "Test Start Save And Next")
                saveData()
            }
        }
    }

    /**
     * Builds the save payload from sillyConceptualJsonArray and posts it. Entry i is matched to
     * keyList[i] for marks and analysis status, which depends on the array being in page order.
     */
    private fun saveData() {
        showLoadingDialog(mActivity, "Loading...")
        val userInputs = JSONObject()
        incrementalMarks = 0f
        revisionListJsonArray = JSONArray()

        for (i in 0 until sillyConceptualJsonArray.length()) {
            // userInputs maps each question id to its mistake type, for silly and conceptual
            // entries alike.
            userInputs.put(sillyConceptualJsonArray.getJSONObject(i).getString("ques_id"), sillyConceptualJsonArray.getJSONObject(i).getString("mistake_type"))
            if (sillyConceptualJsonArray.getJSONObject(i).getString("mistake_type").equals("silly", true)) {
                val revisionItem = JSONObject()
                revisionItem.put("ques_id", sillyConceptualJsonArray.getJSONObject(i).getString("ques_id"))
                revisionItem.put("ques_type", questiondataHashmap[keyList[i]]!!.questionAnalysisStatus)
                revisionListJsonArray.put(revisionItem)
                // Each silly answer adds marks + negMarks to incrementalMarks. This field and
                // revisionListJsonArray are reset at the start of every save.
                incrementalMarks += (questiondataHashmap[keyList[i]]!!.marks.toFloat() + questiondataHashmap[keyList[i]]!!.negMarks.toFloat())
            }
        }

        // Carries the formatted score and user_inputs together.
        val jsonObject = JSONObject()
        // The final score is incrementalMarks plus originalMarks, to two decimals. For example,
        // 4.5 + 60 gives "64.50". String.format uses Locale.US, so the decimal separator is
        // always a point.
        val incrementalScore = String.format(Locale.US, "%.2f", (incrementalMarks + originalMarks.toFloat()))
        jsonObject.put("incremental_score", incrementalScore)
        jsonObject.put("user_inputs", userInputs)

        // For example, 6 questions with 6 tags gives "1", and 6 questions with 4 tags gives "0".
        status = if (sillyConceptualJsonArray.length() == keyList.size)
            "1"
        else
            "0"


        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.SAVE_INCREMENTAL_TEST_API, Response.Listener {
            Log.e("response save", it)
            hideLoadingDialog()
            val gson = GsonBuilder().create()
            val result = gson.fromJson(it, IncrementalSaveTestModel::class.java)
            // The reply is parsed into IncrementalSaveTestModel before validation, and validation
            // reads the same raw string.
            if (ValidationUtils.validateVolleyResponse(JSONObject(it), activity)) {
                // A complete exercise opens the completion screen with the original arguments, the
                // regained marks and the parsed result. An incomplete one only pops the back
                // stack.
                if (status == "1") {
                    val fragment = IncrementalTestCompleteFragment()
                    val bundle = Bundle()
                    bundle.putString("selected_test_name", testName)
                    bundle.putString("test_id", testId)
                    bundle.putString("package_id", packageId)
                    bundle.putString("type", type)
                    bundle.putString("resume_id", resumeId)
                    bundle.putString("marks", originalMarks)
                    bundle.putString("max_marks", maxMarks)
                    // Float.toString is used here, so 4.5 is sent as "4.5", not in the two-decimal
                    // form used for the score.
                    bundle.putString("incremental_marks", incrementalMarks.toString())
                    if (TextUtils.isEmpty(result.helpText))
                        bundle.putString("ques_marks", "Text not availble")
                    else
                        bundle.putString("ques_marks", result.helpText)
                    bundle.putString("package_name", packageName)

                    // "from" is forwarded only when this fragment received it.
                    if (arguments!!.containsKey("from")) {
                        bundle.putString("from", arguments!!.getString("from"))
                    }
                    bundle.putParcelable("incremental_save_test_model", result)
                    fragment.arguments = bundle
                    // Skipped when the fragment is no longer attached, since the reply may arrive
                    // after the user has left.
                    if (context != null) replace(fragmentManager, R.id.fragment_container, fragment)
                } else {
                    try {
                        if (fragmentManager != null)
                            // An IllegalStateException from popping is caught and ignored.
                            fragmentManager!!.popBackStack()
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        }, Response.ErrorListener {
            // Errors only log and close the loader. The user stays on the page and can save again.
            Log.e("response error", it.toString())
            hideLoadingDialog()
        }) {
            // Volley calls this when it builds the body, so the fields are read at send time. The
            // score is formatted again the same way as incrementalScore.
            override fun getParams(): MutableMap<String, String> {
                return PostParameters.makeSaveIncrementalTestParams(mActivity, testId, packageId, sillyConceptualJsonArray.toString(), jsonObject.toString(), revisionListJsonArray.toString(), String.format(Locale.US, "%.2f", (incrementalMarks + originalMarks.toFloat())), status)
            }
        }
        // Caching is off, so every save reaches the network.
        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_SAVE_INCREMENTAL_TEST)
    }

    /**
     * Shows a save prompt on back navigation and returns true.
     */
    override fun onPopBackStack(): Boolean {
        showSimpleDialog("Save exercise", "Do you want to save exercise?")
        return true
    }


    /**
     * Yes saves, and saveData then decides where to go. No pops the back stack without saving. The
     * dialog cannot be dismissed any other way.
     */
    private fun showSimpleDialog(title: String, message: String) {
        AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes") { di, i ->
                    saveData()
                }
                .setNegativeButton("No") { dialog, whichButton ->
                    try {
                        if (fragmentManager != null)
                            fragmentManager!!.popBackStack()
                    } catch (e: Exception) {
                    }
                }.create()
                .show()
    }

    /**
     * Shows the reason picker for one mistake type and records the answer for the current page.
     * reasonSelected holds the chosen option text and is captured by the click listeners below.
     */
    private fun showRadioButtonsDialog(mistakeType: String, title: String, reasonArray: JSONArray, data: QuestionData) {
        val inflater = activity!!.layoutInflater
        val linearContainer: View = inflater.inflate(R.layout.layout_dialog_silly_conceptual_reason, null)
        var reasonSelected: String = ""

        val alertDialogBuilder = AlertDialog.Builder(mActivity)
        alertDialogBuilder.setCancelable(false)
        val dialog = alertDialogBuilder.create()

        val radioGroup = linearContainer.findViewById<View>(R.id.rg_reasons) as RadioGroup
        val tvTitle = linearContainer.findViewById<View>(R.id.tv_title) as TextView
        val etReason = linearContainer.findViewById<View>(R.id.et_reason) as EditText
        val tvCancel = linearContainer.findViewById<View>(R.id.tv_cancel) as TextView
        val tvOk = linearContainer.findViewById<View>(R.id.tv_ok) as TextView

        val radioBtns = ArrayList<String>()
        tvTitle.text = title

        // Cancel still records the mistake type, with no reason, so the question counts as tagged.
        tvCancel.setOnClickListener {
            if (mistakeType.equals("silly", true))
                addItemInMistakeArray(data, "", "silly")
            else
                addItemInMistakeArray(data, "", "conceptual")

            dialog.cancel()
            // Refreshing the adapter first lets getCount grow by one, so moving to currentItem + 1
            // opens the next untagged page instead of being clamped.
            pagerAdapter.notifyDataSetChanged()
            incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem = incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem + 1
        }

        tvOk.setOnClickListener {
            when {
                // OK with nothing chosen shows a toast and keeps the dialog open.
                TextUtils.isEmpty(reasonSelected) -> {
                    Toast.makeText(mActivity, "Kindly provide a reason", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The last option is the free-text one. Its reason is the typed text, not the
                // option label, and empty text keeps the dialog open.
                reasonSelected.equals(reasonArray.getJSONObject(reasonArray.length() - 1).getString("text"), true) -> { // if user selects others
                    if (TextUtils.isEmpty(etReason.text.toString())) {
                        Toast.makeText(mActivity, "Kindly enter your reason", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    } else {
                        if (mistakeType.equals("silly", true))
                            addItemInMistakeArray(data, etReason.text.toString(), "silly")
                        else
                            addItemInMistakeArray(data, etReason.text.toString(), "conceptual")
                        dialog.cancel()
                    }

                }
                else -> { // if user selects other option which is being provided by server
                    if (mistakeType.equals("silly", true))
                        addItemInMistakeArray(data, reasonSelected, "silly")
                    else
                        addItemInMistakeArray(data, reasonSelected, "conceptual")
                    dialog.cancel()
                }
            }
            // Reached only after a reason was recorded, because both empty cases return early.
            pagerAdapter.notifyDataSetChanged()
            incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem = incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem + 1
        }

        //Populate options
        for (i in 0 until reasonArray.length()) {
            // Each button's id is its index in reasonArray. radioGroup.check(i) and the listener's
            // findViewById both rely on that.
            val btn = layoutInflater.inflate(R.layout.item_radio_button_reasons, null) as RadioButton
            radioGroup.addView(btn)
            try {
                btn.text = reasonArray.getJSONObject(i).getString("text")
                btn.id = i
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Pre-selects the saved reason when a page already tagged with the same type is reopened.
        if (incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem < sillyConceptualJsonArray.length()) {
            val jsonObject = sillyConceptualJsonArray.getJSONObject(incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem)
            val mistakeReason = if (jsonObject.has("mistake_reason"))
                jsonObject.optString("mistake_reason")
            else
                ""
            val savedMistakeType = jsonObject.optString("mistake_type")

            // A saved reason that matches no option is treated as typed text, so the last option
            // is checked and the text field shows that reason.
            if (!TextUtils.isEmpty(mistakeReason) && savedMistakeType == mistakeType) {
                for (i in 0 until reasonArray.length()) {
                    reasonSelected = mistakeReason

                    if (mistakeReason.equals(reasonArray.getJSONObject(i).getString("text"), true)) {
                        radioGroup.check(i)
                        break
                    } else if (i == reasonArray.length() - 1) {
                        radioGroup.check(i)
                        etReason.visibility = View.VISIBLE
                        etReason.setText(mistakeReason)
                    }
                }
            }
        }

        // This listener is registered after the pre-selection, so the check calls above do not
        // trigger it. That is why etReason visibility is set by hand there.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = linearContainer.findViewById(checkedId) as RadioButton
            reasonSelected = radioButton.text.toString()

            // The text field appears only for the last option, and only when that option has a
            // non-empty label.
            if (!TextUtils.isEmpty(reasonArray.getJSONObject(reasonArray.length() - 1).getString("text")) && reasonArray.getJSONObject(reasonArray.length() - 1).getString("text").equals(reasonSelected, true))
                etReason.visibility = View.VISIBLE
            else
                etReason.visibility = View.GONE
        }

        dialog.setView(linearContainer)
        dialog.show()
    }

    /**
     * Adds change to the current page and wraps by the adapter count; a negative result becomes 0.
     * For example, with a count of 4, page 2 and change -1 give 1, and page 3 and change 1 give 4
     * % 4 = 0.
     */
    private fun getNextPossibleItemIndex(change: Int): Int {
        val currentIndex = incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem
        val pagerAdapter = incrementalFragmentViewHolder.vpIncrementalAnalysisTest.adapter
        val totalElements = pagerAdapter!!.count
        val nextItem = currentIndex + change
        return if (nextItem < 0) 0 else Math.abs(nextItem % totalElements)
    }

    /**
     * Stores the tag for the current page. JSONArray.put(index, value) replaces the entry at that
     * index, or appends when the index equals the length, so retagging a page overwrites its
     * earlier answer.
     */
    fun addItemInMistakeArray(data: QuestionData?, reasonText: String, mistakeType: String) {
        val jsonObject = JSONObject()
        jsonObject.put("ques_id", data!!.questionId)
        jsonObject.put("mistake_type", mistakeType)
        if (!TextUtils.isEmpty(reasonText))
            jsonObject.put("mistake_reason", reasonText)
        sillyConceptualJsonArray.put(incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem, jsonObject)

        // Shows when the last question receives its tag, and again on every retag after that.
        if (sillyConceptualJsonArray.length() == keyList.size) {
            Toast.makeText(mActivity, "Incremental exercise has been completed, please click on SAVE to proceed", Toast.LENGTH_LONG).show()
        }
    }

    override fun createFragmentViewHolder(view: View?): IncrementalAnalysisTestViewHolder = IncrementalAnalysisTestViewHolder(view)

    /**
     * Wires all five clickable views to onClick.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        incrementalFragmentViewHolder.rlConceptual.setOnClickListener(this)
        incrementalFragmentViewHolder.rlSilly.setOnClickListener(this)
        incrementalFragmentViewHolder.tvSave.setOnClickListener(this)
        incrementalFragmentViewHolder.ivPrevious.setOnClickListener(this)
        incrementalFragmentViewHolder.ivNext.setOnClickListener(this)
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    /**
     * Posts the fetch with this fragment as both listener and error listener. The loader started
     * here is closed in onResponse or onErrorResponse.
     */
    private fun getIncrementalTestApi() {
        showLoadingDialog(mActivity, "Loading...")
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_INCREMENTAL_TEST_API, this, this) {
            override fun getParams(): MutableMap<String, String> {
                return PostParameters.makeGetIncrementalTestParams(mActivity, testId, packageId, type)
            }
        }

        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_INCREMENTAL_TEST)
    }


    /**
     * Reads and casts the base class's holder on each access, so it works only while the view
     * exists.
     */
    val incrementalFragmentViewHolder: IncrementalAnalysisTestViewHolder
        get() = getFragmentViewHolder() as IncrementalAnalysisTestViewHolder

    override fun getFragmentLayout(): Int {
        return R.layout.layout_incremental_test
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    override fun onQuestionChange(questionNumber: Int) {

    }

    /**
     * Copies the report fields onto the stored question. The map is keyed by question id, and an
     * unknown id throws.
     */
    override fun onErrorReport(questionId: String, pageType: String, messageErrorReport: String, imageUrlErrorReport: String) {
        val questionObj = questiondataHashmap[questionId]
        questionObj!!.pageType = pageType
        questionObj.msgErrorReport = messageErrorReport
        questionObj.imageErrorReport = imageUrlErrorReport
        questiondataHashmap.put(questionId, questionObj)
    }

    override fun onResponse(response: String?) {
        Log.e("REsponse", response)
        // Every path closes the loader, and a null reply stops right after.
        hideLoadingDialog()
        if (response == null) return
        val msg = String.format(" Response handled: (%s)", response)
        OnlineTestLog.d(msg)
        try {
            val obj1 = JSONObject(response)
            // Only a reply that passes validation and has status "success" is applied; any other
            // status is shown in a dialog.
            if (ValidationUtils.validateVolleyResponse(obj1, activity)) {
                if (obj1.optString("status").equals("success", ignoreCase = true)) {
                    responseDatObj = obj1
                    setApiData(responseDatObj)

                } else {

                    CommonUtils.showStatusMessageDialog(obj1.optString("status"), "", mActivity, true)

                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Runs even when parsing failed, so the pager always reflects the current counts.
        pagerAdapter.notifyDataSetChanged()
    }

    override fun onErrorResponse(error: VolleyError?) {
        Log.e("error", "" + error)
        hideLoadingDialog()
    }

    /**
     * Applies a successful reply. Any exception, such as a missing static_text field, is caught
     * and stops the rest, leaving the screen as it was.
     */
    private fun setApiData(responseObj: JSONObject?) {


        try {
            if (responseObj != null) {
                if (responseObj.optJSONObject("test") != null) {
                    testObj = responseObj.optJSONObject("test")

                    // Loads the reason options and headings for both dialogs; the get calls throw
                    // on a missing key.
                    sillyReasonJsonArray = responseObj.optJSONObject("static_text").getJSONObject("silly_mistake").getJSONArray("option")
                    sillyDialogTitle = responseObj.optJSONObject("static_text").getJSONObject("silly_mistake").getString("heading")
                    conceptualReasonJsonArray = responseObj.optJSONObject("static_text").getJSONObject("conceptual_mistake").getJSONArray("option")
                    conceptualDialogTitle = responseObj.optJSONObject("static_text").getJSONObject("conceptual_mistake").getString("heading")

                    languages = ArrayList()
                    val languageJsonArray = testObj.optJSONArray("language")
                    for (i in 0 until languageJsonArray.length()) {
                        val language = languageJsonArray.getString(i)
                        languages.add(language)
                    }

                    // The value may be missing and is then empty. indexOf then returns -1 for
                    // defaultSelectLangPos, and that value is passed on to every question page.
                    selectedLang = testObj.optString("user_default_language", null) ?: ""
                    paperPrimaryLanguage = testObj.optString("primary_paper_language")
                    defaultSelectLangPos = languages.indexOf(selectedLang)

                    val quesDataObj = testObj.optJSONObject("question_data")
                    // With no question data, keyList keeps its earlier value, which after onCreate
                    // is empty.
                    if (quesDataObj != null && quesDataObj.length() > 0) {
                        questiondataHashmap = TestOverviewParser.getParsedQuestionsData(quesDataObj)
                        // Sorting before the keys are copied fixes the page order used everywhere
                        // else.
                        questiondataHashmap = CommonUtils.sortByComparator(questiondataHashmap)
                        keyList = ArrayList(questiondataHashmap.keys)
                    }

                    //check if any question is analysed
                    for (i in 0 until keyList.size) {
                        // Restores earlier tags only for a leading run of questions. It stops at
                        // the first untagged one so that entry i still matches keyList[i]. For
                        // example, tags on questions 1, 2 and 4 restore only 1 and 2.
                        val questionData = questiondataHashmap[keyList[i]]
                        if (TextUtils.isEmpty(questionData!!.mistakeType))
                            break
                        else {
                            val jsonObject = JSONObject()
                            jsonObject.put("ques_id", questionData.questionId)
                            jsonObject.put("mistake_type", questionData.mistakeType)
                            if (!TextUtils.isEmpty(questionData.mistakeReason))
                                jsonObject.put("mistake_reason", questionData.mistakeReason)
                            sillyConceptualJsonArray.put(jsonObject)
                        }
                    }
                    // pagerAdapter.count here is the tagged count plus one, or the total when all
                    // are tagged, so 2 of 5 tagged shows "3/5".
                    incrementalFragmentViewHolder.tvSerialNumber.text = pagerAdapter.count.toString() + "/" + keyList.size

                    // With no questions, the tagging controls and pager are hidden and SAVE
                    // remains. Saving then sends status "1", since 0 tags equals 0 questions.
                    if (keyList.size == 0) {
                        incrementalFragmentViewHolder.llSillyConceptualContainer.visibility = View.GONE
                        incrementalFragmentViewHolder.tvNoQuestion.visibility = View.VISIBLE
                        incrementalFragmentViewHolder.tvNoQuestion.text = "There is no increase in your score over original score, Please click SAVE to proceed"
                        incrementalFragmentViewHolder.vpIncrementalAnalysisTest.visibility= View.INVISIBLE
                    } else {
                        incrementalFragmentViewHolder.llSillyConceptualContainer.visibility = View.VISIBLE
                        incrementalFragmentViewHolder.tvNoQuestion.visibility = View.GONE
                        incrementalFragmentViewHolder.vpIncrementalAnalysisTest.visibility= View.VISIBLE
                    }

                    pagerAdapter.notifyDataSetChanged()
                    // Requests one page past the last, and ViewPager clamps it to the last page.
                    // That page is the first untagged question, or the final one if all are
                    // tagged. For example, 3 of 5 tagged gives a count of 4, so the pager opens at
                    // index 3.
                    incrementalFragmentViewHolder.vpIncrementalAnalysisTest.currentItem=pagerAdapter.count
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds the layout's views once. The pager and tab ids are also given to the base holder.
     */
    class IncrementalAnalysisTestViewHolder(view: View?) : BaseTabsViewPageFragment.BaseTabsViewPagerFragmentVH(view, R.id.vp_incremental_analysis_test, R.id.sliding_tabs) {
        internal var flQnsAnsContainer: FrameLayout
        internal var vpIncrementalAnalysisTest: ViewPager
        var tvSave: TextView
        var tvSerialNumber: TextView
        var tvSilly: TextView
        var tvConceptual: TextView
        var rlSilly: RelativeLayout
        var rlConceptual: RelativeLayout
        var ivPrevious: ImageView
        var ivNext: ImageView
        var ivSilly: ImageView
        var ivConceptual: ImageView
        var llSillyConceptualContainer: LinearLayout
        var tvNoQuestion: TextView

        init {
            this.flQnsAnsContainer = getViewById(R.id.fl_qns_ans_container) as FrameLayout
            this.vpIncrementalAnalysisTest = getViewById(R.id.vp_incremental_analysis_test) as ViewPager
            this.tvSave = getViewById(R.id.tv_save_increamental_test) as TextView
            this.tvSerialNumber = getViewById(R.id.tv_serial_number) as TextView
            this.tvSilly = getViewById(R.id.tv_silly) as TextView
            this.tvConceptual = getViewById(R.id.tv_conceptual) as TextView
            this.rlSilly = getViewById(R.id.rl_silly) as RelativeLayout
            this.rlConceptual = getViewById(R.id.rl_conceptual) as RelativeLayout
            this.ivPrevious = getViewById(R.id.ivPrevious) as ImageView
            this.ivNext = getViewById(R.id.ivNext) as ImageView
            this.ivSilly = getViewById(R.id.iv_silly) as ImageView
            this.ivConceptual = getViewById(R.id.iv_conceptual) as ImageView
            this.llSillyConceptualContainer = getViewById(R.id.ll_silky_conceptual) as LinearLayout
            this.tvNoQuestion = getViewById(R.id.tv_no_question) as TextView
        }

    }

    /**
     * Creates one question page per position, reading from the outer fragment's map and key list.
     */
    inner class SamplePagerAdapter(fm: FragmentManager) : BaseTabsViewPageFragment.BaseTabsViewPagerAdapter(fm) {

        /**
         * Passes the question, the language settings, the ids and the page index to each page, and
         * registers this fragment as that page's listener.
         */
        override fun getFragment(i: Int): BaseMaterialFragment {
            val fragment = IncrementalAnalysisQnsAnsFragment()
            try {
                val data = questiondataHashmap[keyList[i]] as QuestionData?
                val bundle = Bundle()
                bundle.putSerializable("question", data)
                bundle.putInt("default_lang", defaultSelectLangPos)
                bundle.putString("paper_primery_lang", paperPrimaryLanguage)
                bundle.putStringArrayList("languages", languages)
                bundle.putString("test_id", testId)
                bundle.putString("package_id", packageId)
                bundle.putInt("question_number", i)
                fragment.setQuestionChangeListener(this@IncrementalAnalysisPagerTestFragment)
                fragment.arguments = bundle
            } catch (e: ArrayIndexOutOfBoundsException) {
                e.printStackTrace()
            }

            return fragment
        }

        /**
         * Counts the tagged pages plus one untagged page. For example, 5 questions with 2 tagged
         * give 3 pages, all 5 tagged give 5, and no questions give 0.
         */
        override fun getCount(): Int {
            return if (sillyConceptualJsonArray.length()<keyList.size) sillyConceptualJsonArray.length()+1 else sillyConceptualJsonArray.length()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return "sdsdsd"
        }
    }
}
