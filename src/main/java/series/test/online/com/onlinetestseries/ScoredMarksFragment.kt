/*
 * Shows the result of a submitted test as a score gauge and offers two follow-up screens. onCreate
 * reads a SubmitTestModel from the fragment arguments, and the rest of the class reads it, so the
 * bundle must carry one before any view work runs. Once the view holder exists, setViewData turns
 * marks and max marks into two pie entries and styles the chart through setPieChart and setData.
 * onActivityCreated writes the score into the chart centre. Clicks on the holder's buttons reach
 * onClick, which replaces this screen with an analysis fragment and fires a create-quiz POST.
 */
package series.test.online.com.onlinetestseries

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import series.test.online.com.onlinetestseries.model.test_models.SubmitTestModel
import series.test.online.com.onlinetestseries.utils.FontUtils
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class ScoredMarksFragment : BaseMaterialFragment(), View.OnClickListener {

    /**
     * Tag under which createQuiz queues its request, so the queue can find or cancel that request
     * by this value.
     */
    var CREATE_QUIZ_ID = "create_quiz_id"
    /**
     * Set only in onCreate; if the fragment has no arguments it stays unset and the first read
     * throws.
     */
    lateinit var mSubmitTestModel : SubmitTestModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments != null) {
            // The bundle must hold a SubmitTestModel under "submit_test_response"; a missing key
            // gives null, which the non-null cast rejects.
            mSubmitTestModel = arguments?.get("submit_test_response") as SubmitTestModel
        }
    }

    /**
     * Styles the chart as a gauge rather than a full pie. A 75% hole inside an 85% opaque white
     * circle leaves a thin ring, and the 270-degree sweep starting at 135 degrees leaves a gap at
     * the bottom.
     */
    private fun setPieChart(pieEntries: ArrayList<PieEntry>) {
        val mChart = fragmentViewHolder.pieChart
        mChart.setUsePercentValues(true)
        mChart.getDescription().setEnabled(false)
        mChart.setTouchEnabled(false)
        mChart.setExtraOffsets(4f,2f,4f,0f)
        mChart.setDragDecelerationFrictionCoef(0.95f)
        mChart.setCenterTextTypeface(FontUtils.getFonts(activity, "HelveticaNeueLTCom_BdCn.ttf"))
        mChart.setCenterTextSize(15f)
        mChart.setCenterTextColor(Color.BLACK)
        mChart.setDrawHoleEnabled(true)
        mChart.setHoleColor(Color.parseColor("#F6F6F6"))
        mChart.setHoleRadius(75f)
        mChart.setTransparentCircleColor(Color.WHITE)
        mChart.setTransparentCircleAlpha(255)
        mChart.setTransparentCircleRadius(85f)
        mChart.setDrawCenterText(true)
        mChart.setRotationAngle(135f)
        mChart.setMaxAngle(270f)
        mChart.setRotationEnabled(false)
        mChart.setHighlightPerTapEnabled(true)
        mChart.setDrawSlicesUnderHole(false)
        mChart.getLegend().setEnabled(false)
        // Data is attached before animateY so the animation has entries to play.
        setData(mChart, pieEntries)
        mChart.animateY(800,Easing.EaseInOutQuad)
        mChart.setEntryLabelColor(Color.WHITE)
        mChart.setEntryLabelTextSize(14f)
        mChart.setDrawEntryLabels(true)
    }

    /**
     * Builds a single data set from the entries and applies it to the chart. The label string is
     * never shown, because the legend is off.
     */
    private fun setData(mChart: PieChart, entries: ArrayList<PieEntry>) {
        val dataSet = PieDataSet(entries, "Election Results")
        dataSet.setDrawIcons(false);
        dataSet.setAutomaticallyDisableSliceSpacing(false);
        dataSet.setIconsOffset(MPPointF(0f, 40f));
        dataSet.setSelectionShift(2f);
        // Colours are given out by entry index, so the first colour paints the scored slice and
        // the second paints the remaining marks.
        val colors = ArrayList<Int>()
        colors.add(ColorTemplate.rgb("3e63e7"))
        colors.add(ColorTemplate.rgb("b3c3d2"))
        dataSet.setColors(colors);
        // Slice values are hidden, so the percent mode set in setPieChart never shows on screen.
        dataSet.setDrawValues(false)
        val data = PieData(dataSet)
        mChart.setData(data)
        // Clears any highlight left from earlier data before the redraw.
        mChart.highlightValues(null)
        mChart.invalidate()
    }

    /**
     * Dispatches on view id. Both analysis buttons pass the test identifiers on to the next
     * fragment and then call createQuiz, so each tap on them also sends one request.
     */
    override fun onClick(v: View?) {

        when(v?.id){
            // The "from" key tells TestAnalysisPagerFragment that it was opened from this score
            // screen.
            R.id.tv_btn_skip_detail_analysis_test -> {
                val testAnalysisPagerFragment = TestAnalysisPagerFragment()
                val bundle = Bundle()
                bundle.putString("selected_test_name", mSubmitTestModel.testName)
                bundle.putString("test_id", mSubmitTestModel.testId)
                bundle.putString("package_id", mSubmitTestModel.packageId)
                bundle.putString("type", mSubmitTestModel.testType)
                bundle.putString("resume_id", mSubmitTestModel.resumeId)
                bundle.putString("package_name", mSubmitTestModel.packageName)
                bundle.putString("from", "scored_marks_flow")
                testAnalysisPagerFragment.arguments = bundle
                // The replace is skipped when the fragment is detached, but createQuiz still runs.
                if (context != null) {
                    BaseMaterialFragment.replace(fragmentManager, R.id.fragment_container, testAnalysisPagerFragment)
                }
                createQuiz(mSubmitTestModel.testId, mSubmitTestModel.packageId, mSubmitTestModel.testType)
            }

            // Same as the skip path, but also passes marks and max_marks, and replaces without the
            // context check.
            R.id.tv_btn_incremental_analysis -> {
                val incrementalAnalysisPagerTestFragment = IncrementalAnalysisPagerTestFragment()
                val bundle = Bundle()
                bundle.putString("selected_test_name", mSubmitTestModel.testName)
                bundle.putString("test_id", mSubmitTestModel.testId)
                bundle.putString("package_id", mSubmitTestModel.packageId)
                bundle.putString("type", mSubmitTestModel.testType)
                bundle.putString("resume_id", mSubmitTestModel.resumeId)
                bundle.putString("marks",mSubmitTestModel.marks)
                bundle.putString("max_marks",mSubmitTestModel.maxMarks)
                bundle.putString("package_name", mSubmitTestModel.packageName)

                incrementalAnalysisPagerTestFragment.arguments = bundle
                BaseMaterialFragment.replace(fragmentManager, R.id.fragment_container, incrementalAnalysisPagerTestFragment)
                createQuiz(mSubmitTestModel.testId, mSubmitTestModel.packageId, mSubmitTestModel.testType)
            }

            // Reads staticTextModel directly, so it relies on the server sending that model
            // whenever the help icon is shown.
            R.id.iv_ques_mark ->{
                val clickBtnHelpMsg = mSubmitTestModel.staticTextModel.clickBtnHelpMsg
                showHelpDialog(clickBtnHelpMsg)
            }
        }
    }
    /**
     * Sends test_id, package_id and type as form parameters. Both listeners are empty, so neither
     * success nor failure changes the screen.
     */
    fun createQuiz(testId:String, packageId: String, type: String) {

        // POST request (method 1) that only fires the quiz creation; responses are ignored
        val request = object : StringRequest(
            1,
            WebServiceConstants.CREATE_NEW_QUIZ_API,
            Response.Listener<String> { },
            Response.ErrorListener { }
        ) {
            // Volley calls this to build the POST body. The three values are captured when
            // createQuiz is called.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["test_id"] = testId
                params["package_id"] = packageId
                params["type"] = type
                return params
            }
        }
        // Caching is off so that every call reaches the server again.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, CREATE_QUIZ_ID);

    }

    /**
     * Shows msg in a custom layout. Because the dialog cannot be cancelled, the tv_cancel view is
     * the only way to close it.
     */
    fun showHelpDialog(msg : String){
        // Inflated with no parent; the dialog becomes its container through setView.
        var customView = layoutInflater.inflate(R.layout.layout_help_dialog_incremental_test,null)

        var builder = AlertDialog.Builder(activity)
        val mDialog = builder.create()
        mDialog.setCancelable(false)
        customView.findViewById<TextView>(R.id.tv_msg).text = msg
        (customView.findViewById<View>(R.id.tv_cancel) as TextView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mDialog.dismiss()
            }
        })

        mDialog.setView(customView)
        mDialog.show()
    }

    /**
     * Builds the centre text as a small gray "Your Score" followed by the marks in large blue. For
     * marks "42" the text reads "Your Score" + " " + " \n42\n", which puts the number on its own
     * line. This reads fragmentViewHolder, so the holder must exist by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val labelArray = arrayOf("Original Marks","30","Incremental Marks","50")
        val mChart = fragmentViewHolder.pieChart
        mChart.setCenterText(
            TextUtils.concat(getSpannableString("Your Score", R.color.gray_score_mpchart),
                " ",getSpannableStringSize(" \n"+mSubmitTestModel.marks+"\n", R.color.c_score_marks_blue))
        )
    }

    /**
     * Applies a size of 12 × density pixels and the given colour resource over the whole string.
     * At density 2.0 the size is 24 px. activity!! means this may only run while the fragment is
     * attached.
     */
    fun getSpannableString(str:String, color: Int) : SpannableString{
        val s = SpannableString(str)
        val size = (12 * resources.getDisplayMetrics().density).toInt()
        s.setSpan(AbsoluteSizeSpan(size), 0, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val c = activity!!.getResources().getColor(color)
        s.setSpan(ForegroundColorSpan(c), 0, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return s
    }
    /**
     * Same as getSpannableString but at 25 × density, giving 50 px at density 2.0, so the score
     * stands out from its label.
     */
    fun getSpannableStringSize(str: String, color: Int) : SpannableString{
        val s = SpannableString(str)
        val size = (25 * resources.getDisplayMetrics().density).toInt()
        s.setSpan(AbsoluteSizeSpan(size), 0, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val c = activity!!.getResources().getColor(color)
        s.setSpan(ForegroundColorSpan(c), 0, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return s
    }

    /**
     * Colours the whole string in defaultColor, then restyles each substring it can find. A match
     * for values1 gets 18 × density size and the default colour. A match for value2 gets the same
     * size and highlightedColor. Any other substring gets 12 × density size, with the default
     * colour at index 0 or 1 and the highlight from index 2 on. Example: for "Original Marks 30
     * Incremental Marks 50" with the four labels, values1 "30" and value2 "50", the result is
     * "Original Marks" small default, "30" large default, "Incremental Marks" small highlighted,
     * and "50" large highlighted.
     */
    fun generateCustomSpanSubstringArray(string: String, subStrings: Array<String>?, highlightedColor: Int,
                                         defaultColor: Int, values1 : String, value2 : String): SpannableStringBuilder {
        val stringBuilder: SpannableStringBuilder = SpannableStringBuilder(string)
        stringBuilder.setSpan(
            ForegroundColorSpan(defaultColor), 0, string.length,
            0
        )
        if (subStrings != null && subStrings.isNotEmpty()) {
            for (i in subStrings.indices) {
                var substring = subStrings[i]
                // indexOf finds only the first occurrence, so a repeated substring styles just
                // that one place. A missing substring gives -1 and is skipped without any span.
                val start: Int = string.indexOf(substring)
                val end: Int = start + substring.length
                if (start < 0) continue
                // The values1 and value2 tests run before the index test, so a matching value
                // keeps its own colour at any position.
                if(substring.equals(values1)){
                    var textSize = (18 * resources.getDisplayMetrics().density).toInt()
                    stringBuilder.setSpan(
                        AbsoluteSizeSpan(textSize), string.indexOf(substring),
                        string.indexOf(substring) + substring.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    if (start >= 0 && start < string.length && end >= 0 && end <= string.length)
                        stringBuilder.setSpan(
                            ForegroundColorSpan(defaultColor), start, end,
                            0
                        )
                }

                else if(substring.equals(value2)){
                    var textSize = (18 * resources.getDisplayMetrics().density).toInt()
                    stringBuilder.setSpan(
                        AbsoluteSizeSpan(textSize), string.indexOf(substring),
                        string.indexOf(substring) + substring.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    if (start >= 0 && start < string.length && end >= 0 && end <= string.length)
                        stringBuilder.setSpan(
                            ForegroundColorSpan(highlightedColor), start, end,
                            0
                        )
                }

                else{
                    var textSize = (12 * resources.getDisplayMetrics().density).toInt()
                    stringBuilder.setSpan(
                        AbsoluteSizeSpan(textSize), string.indexOf(substring),
                        string.indexOf(substring) + substring.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )

                    // Position, not content, decides the colour of plain labels here.
                    if (i < 2) {
                        if (start >= 0 && start < string.length && end >= 0 && end <= string.length)
                            stringBuilder.setSpan(
                                ForegroundColorSpan(defaultColor), start, end,
                                0
                            )
                    } else {
                        if (start >= 0 && start < string.length && end >= 0 && end <= string.length)
                        // The color of the highlighted substring of text
                            stringBuilder.setSpan(
                                ForegroundColorSpan(highlightedColor), start, end,
                                0
                            )
                    }
                }
            }
        }
        return stringBuilder
    }



    /**
     * Fills the views as soon as the holder exists, before any click can reach onClick.
     */
    override fun onFragmentViewHolderCreated(fragmentViewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstance)
        setViewData()
    }

    /**
     * Turns the scores into the gauge slices. Marks "30" and max "100" give slices 30 and 70.
     * Negative marks such as "-5" are shown as 0 against a full slice of 100. marks and maxMarks
     * must parse as numbers, or toFloat throws.
     */
    fun setViewData(){
        val pieEntries = ArrayList<PieEntry>()
        if(mSubmitTestModel.marks.toFloat()<0){
            pieEntries.add(PieEntry(0f))
            pieEntries.add(PieEntry(mSubmitTestModel.maxMarks.toFloat()))
        }
        else {
            pieEntries.add(PieEntry(mSubmitTestModel.marks.toFloat()))
            pieEntries.add(PieEntry(mSubmitTestModel.maxMarks.toFloat() - mSubmitTestModel.marks.toFloat()))
        }
        setPieChart(pieEntries)
        fragmentViewHolder.tvMaxScore.text = mSubmitTestModel.maxMarks.toString()
        fragmentViewHolder.tvIncorrect.text = mSubmitTestModel.incorrect.toInt().toString()

        // When the server sends no static texts, the heading, message and button labels keep their
        // layout defaults, and the incremental button keeps its layout visibility.
        if(mSubmitTestModel.staticTextModel != null){
            if(mSubmitTestModel.staticTextModel.showIncrementalAnalysisBtn == 1){
                fragmentViewHolder.tvBtnIncrementalAnalysis.visibility = View.VISIBLE
            }
            else {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                fragmentViewHolder.tvBtnIncrementalAnalysis.visibility = View.INVISIBLE
            }

            fragmentViewHolder.tvCongratesHeading.text = mSubmitTestModel.staticTextModel.heading
            fragmentViewHolder.tvHeadingMsg.text = mSubmitTestModel.staticTextModel.headingMsg
            fragmentViewHolder.tvBtnIncrementalAnalysis.text = mSubmitTestModel.staticTextModel.clickBtnText
            fragmentViewHolder.tvBtnSkipDetailAnalysisTest.text = mSubmitTestModel.staticTextModel.skipBtnText
        }
        setTitle(mSubmitTestModel.testName)
        setSubTitle(mSubmitTestModel.packageName)
    }

    /**
     * The base class passes the inflated layout here; a null view fails at the !!.
     */
    override fun createFragmentViewHolder(view: View?): ScoredMarksViewHolder {
        return ScoredMarksViewHolder(view!!)
    }

    /**
     * Narrows the base holder type so that calls such as fragmentViewHolder.pieChart resolve
     * without casts.
     */
    override fun getFragmentViewHolder(): ScoredMarksViewHolder {
        return super.getFragmentViewHolder() as ScoredMarksViewHolder
    }

    override fun getFragmentLayout(): Int {
        return R.layout.layout_scored_marks_fragment
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Nothing is saved or restored here. The screen is rebuilt each time from the arguments read
     * in onCreate.
     */
    override fun onRestoreInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?){}

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?){}

    /**
     * Looks up every view once, against the ids in layout_scored_marks_fragment.
     */
    inner class ScoredMarksViewHolder(view : View): BaseFragmentViewHolder(view){
        internal val tvCongratesHeading : TextView = view.findViewById(R.id.tv_congrats_heading)
        internal val tvHeadingMsg : TextView = view.findViewById(R.id.tv_heading_msg)
        internal val pieChart : PieChart = view.findViewById(R.id.pie_chart)
        internal val tvMinScore : TextView = view.findViewById(R.id.tv_min_marks_gauge)
        internal val tvMaxScore : TextView = view.findViewById(R.id.tv_max_marks_gauge)
        internal val tvBtnIncrementalAnalysis : TextView = view.findViewById(R.id.tv_btn_incremental_analysis)
        internal val tvBtnSkipDetailAnalysisTest : TextView = view.findViewById(R.id.tv_btn_skip_detail_analysis_test)

        internal val tvIncorrect : TextView = view.findViewById(R.id.tv_incorrect_marks)
        internal val ivHelpQuestionMark : ImageView = view.findViewById(R.id.iv_ques_mark)

        /**
         * Points the two buttons and the help icon at the fragment, so their clicks reach onClick,
         * which sorts them by id.
         */
        init {
            tvBtnIncrementalAnalysis.setOnClickListener(this@ScoredMarksFragment)
            tvBtnSkipDetailAnalysisTest.setOnClickListener(this@ScoredMarksFragment)
            ivHelpQuestionMark.setOnClickListener(this@ScoredMarksFragment)
        }
    }
}
