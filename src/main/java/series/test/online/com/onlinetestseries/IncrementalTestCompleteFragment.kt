/*
 * Shows the result screen after an incremental test. It compares the marks a user scored with the
 * extra marks they would have gained, using a 270-degree pie gauge and a styled summary sentence,
 * and then routes the user onward. onCreate copies every value from the fragment arguments into
 * fields. The view-holder callback then runs setViewData, which builds the three gauge slices
 * (setPieChart then setData) and the texts, while onActivityCreated writes the gauge's centre
 * text. Both of those paths read fragmentViewHolder, so they need the holder to exist. onClick,
 * wired up by ScoredMarksViewHolder, opens the next fragment with the same identifiers passed
 * along or shows the help dialog.
 */
package series.test.online.com.onlinetestseries

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF

import series.test.online.com.onlinetestseries.model.incrementaltestmodel.IncrementalSaveTestModel
import series.test.online.com.onlinetestseries.utils.FontUtils

/**
 * Every lateinit field is filled only in onCreate and only when arguments are present. Reading one
 * without that step throws UninitializedPropertyAccessException.
 */
class IncrementalTestCompleteFragment : BaseMaterialFragment(), View.OnClickListener {

    lateinit var testId : String
    lateinit var type : String
    lateinit var testName : String
    lateinit var resumeId : String
    lateinit var originalMarks : String
    lateinit var maxMarks : String
    lateinit var incrementalMarks : String
    lateinit var quesMarksMsg : String
    lateinit var packageId : String
    lateinit var incrementalSaveTestModel : IncrementalSaveTestModel
    lateinit var packageName : String
    /**
     * from stays empty unless the arguments carry a "from" key. onClick compares it with
     * "analysis_flow" to choose its navigation.
     */
    var CREATE_QUIZ_ID = "create_quiz_id"
    var from = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key read with !! must be present as a String, or onCreate throws. Only "from" is
        // optional and is checked with containsKey first.
        if (arguments != null) {
            testId = arguments!!.getString("test_id")!!
            packageId = arguments!!.getString("package_id")!!
            type = arguments!!.getString("type")!!
            testName = arguments!!.getString("selected_test_name")!!
            resumeId = arguments!!.getString("resume_id")!!
            // Marks go through toFloat so later display and arithmetic use one form, e.g. "12"
            // becomes "12.0". A non-numeric value throws NumberFormatException.
            originalMarks = arguments!!.getString("marks")!!.toFloat().toString()
            maxMarks = arguments!!.getString("max_marks")!!
            incrementalMarks = arguments!!.getString("incremental_marks")!!
            quesMarksMsg = arguments!!.getString("ques_marks")!!
            packageName = arguments!!.getString("package_name")!!
            if (arguments!!.containsKey("from"))
            {
                from = arguments!!.getString("from")!!
            }
            // The parcelable must be an IncrementalSaveTestModel, otherwise the cast throws. Its
            // fields drive the button texts, visibility, quiz id and help text.
            incrementalSaveTestModel = arguments!!.getParcelable<Parcelable>("incremental_save_test_model") as IncrementalSaveTestModel
        }
    }

    override fun getFragmentViewHolder(): ScoredMarksViewHolder {
        // The holder is created by createFragmentViewHolder as a ScoredMarksViewHolder, so this
        // narrowing cast holds for views built by this fragment.
        return super.getFragmentViewHolder() as ScoredMarksViewHolder
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_incremental_test_complete

    override fun createFragmentViewHolder(view: View?): ScoredMarksViewHolder {
        return ScoredMarksViewHolder(view!!)
    }

    /**
     * Nothing is written here. On recreation the fields are rebuilt from the arguments in
     * onCreate.
     */
    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outInstanceState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun isShowOverFlowMenu(): Boolean = false

    /**
     * Styles the chart as a gauge, then loads the entries through setData, then starts the
     * animation. Touch and rotation are off and the legend and description are hidden, so the
     * chart is display-only.
     */
    private fun setPieChart(pieEntries : ArrayList<PieEntry>) {
        val pieChart: PieChart = fragmentViewHolder.pieChart
        pieChart.setTouchEnabled(false)
        pieChart.setUsePercentValues(true)
        pieChart.description.isEnabled = false
        pieChart.setExtraOffsets(4f, 2f, 4f, 0f)
        pieChart.dragDecelerationFrictionCoef = 0.95f

        pieChart.setCenterTextTypeface(FontUtils.getFonts(activity,"HelveticaNeueLTCom_BdCn.ttf"))
        pieChart.centerTextSize = 15f
        pieChart.setCenterTextColor(Color.BLACK)


        pieChart.setDrawHoleEnabled(true)
        pieChart.setHoleColor(Color.parseColor("#F6F6F6"))
        // The hole covers 75% of the radius and the opaque white ring reaches 85%, so only a thin
        // band of each slice shows as the gauge track.
        pieChart.holeRadius = 75f

        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setTransparentCircleAlpha(255)
        pieChart.transparentCircleRadius = 85f
        pieChart.setDrawCenterText(true)

        // With the start at 135° and a 270° sweep, the arc runs from the lower left clockwise to
        // the lower right, leaving a 90° gap at the bottom.
        pieChart.rotationAngle = 135f
        pieChart.maxAngle = 270f
        pieChart.isRotationEnabled = false
        pieChart.isHighlightPerTapEnabled = true
        pieChart.setDrawSlicesUnderHole(false)
        pieChart.legend.isEnabled = false
        // Data is set before animateY so the animation has entries to draw in over 800 ms.
        setData(pieChart, pieEntries)
        pieChart.animateY(800, Easing.EaseInOutQuad)
        pieChart.setEntryLabelColor(Color.WHITE)
        pieChart.setEntryLabelTextSize(14f)
        pieChart.setDrawEntryLabels(true)
    }

    private fun setData(mChart : PieChart, entries : ArrayList<PieEntry>) {

        // Slice colours are applied in entry order: the first colour for original marks, the
        // second for incremental marks, the third for the remainder. This matches the three
        // entries built in setViewData.
        val dataSet = PieDataSet(entries, "Election Results")

        dataSet.setDrawIcons(false)
        dataSet.setAutomaticallyDisableSliceSpacing(false)
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 2f
        val colors = java.util.ArrayList<Int>()
        colors.add(ColorTemplate.rgb("3e63e7"))
        colors.add(ColorTemplate.rgb("39b39b"))
        colors.add(ColorTemplate.rgb("b3c3d2"))
        dataSet.colors = colors

        // Slice values are not drawn, so the percent mode set in setPieChart has no visible
        // numbers. The marks appear only in the centre text and the headline.
        dataSet.setDrawValues(false)
        val data = PieData(dataSet)

        mChart.data = data

        // Passing null clears any highlighted slice before the chart is redrawn by invalidate.
        mChart.highlightValues(null)

        mChart.invalidate()
    }

    override fun onClick(v: View?) {
        when (v?.id){
            // Opens the test instructions for a second attempt. It forwards the quiz id from the
            // saved-test model and passes "from" on only when this screen was itself reached from
            // the analysis flow.
            R.id.tv_btn_incremental_analysis -> {
                val fragment = TestInstructionsFragment()
                val bundle = Bundle()
                bundle.putString("selected_test_name", testName)
                bundle.putString("test_id", testId)
                bundle.putString("package_id", packageId)
                bundle.putString("resume_id", resumeId)
                bundle.putString("package_name", packageName)
                bundle.putString("quiz_id", incrementalSaveTestModel.quizId)
                if (!TextUtils.isEmpty(from)&&from == "analysis_flow")
                {
                    bundle.putString("from", "analysis_flow")
                }
                fragment.arguments = bundle
                // The replace call runs only while the fragment still has a context, so a click
                // after detach does nothing.
                context?.let {
                    replace(
                        fragmentManager,
                        R.id.fragment_container,
                        fragment
                    )
                }
            }
            R.id.tv_btn_skip_detail_analysis_test -> {
                // Opens the analysis pager with the already-normalised originalMarks string and
                // the raw maxMarks.
                val fragment = TestAnalysisPagerFragment()
                val bundle = Bundle()
                bundle.putString("selected_test_name", testName)
                bundle.putString("test_id", testId)
                bundle.putString("package_id", packageId)
                bundle.putString("type", type)
                bundle.putString("resume_id", resumeId)
                bundle.putString("marks", originalMarks)
                bundle.putString("max_marks", maxMarks)
                fragment.arguments = bundle

                // In the analysis flow, the top back-stack entry is popped before replacing, so
                // back navigation skips that entry.
                if (!TextUtils.isEmpty(from)&&from == "analysis_flow")
                {
                    fragmentManager!!.popBackStack()
                }
                replace(
                    fragmentManager,
                    R.id.fragment_container,
                    fragment
                )
            }
            R.id.iv_ques_mark -> {
                showHelpDialog(incrementalSaveTestModel.helpText)
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back press or an outside touch. Only the tv_cancel view in
     * the inflated layout dismisses it.
     */
    fun showHelpDialog(msg : String)
    {
        val messageView = layoutInflater.inflate(R.layout.layout_help_dialog_incremental_test, null)
        val alertDialog = AlertDialog.Builder(activity!!).create()
        alertDialog.setCancelable(false)
        val tvMsg = messageView.findViewById<TextView>(R.id.tv_msg)
        val tvCancel = messageView.findViewById<TextView>(R.id.tv_cancel)
        tvMsg.text = msg
        tvCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.setView(messageView)
        alertDialog.show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Index 3 holds the total after the extra marks, formatted to one decimal. For example,
        // originalMarks "20.0" and incrementalMarks "5" give "25.0".
        val pieListData = arrayOf("Original Marks",originalMarks,"Incremental Marks",String.format("%.1f", incrementalMarks.toFloat().plus(originalMarks.toFloat())))
        // The labels use the 12-step size and the numbers the 25-step size. Blue marks the
        // original score and green the incremental total, and the newlines stack label and number.
        fragmentViewHolder.pieChart.centerText = TextUtils.concat(
            getSpannableString(pieListData[0], R.color.c_score_marks_blue),
            " ",
            getSpannableStringSize(" \n"+pieListData[1]+"\n",
                R.color.c_score_marks_blue
            ),
            " ",
            getSpannableString(pieListData[2]+"\n", R.color.c_incremental_marks_green),
            " ",
            getSpannableStringSize(pieListData[3],
                R.color.c_incremental_marks_green)
        )
    }


    /**
     * AbsoluteSizeSpan(int) takes pixels, so multiplying by density makes 12 scale with the
     * screen, e.g. 24 px at density 2.0. Size and colour spans both cover the whole string.
     */
    fun getSpannableString(str: String, color: Int) : SpannableString {
        val spannable = SpannableString(str)
        val sizeInSp = (12*resources.displayMetrics.density).toInt()
        spannable.setSpan(AbsoluteSizeSpan(sizeInSp), 0, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val newColor: Int = activity!!.resources.getColor(color)
        spannable.setSpan(ForegroundColorSpan(newColor), 0, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannable
    }
    /**
     * Same as getSpannableString, but with 25 as the base size for the large numbers in the gauge
     * centre.
     */
    fun getSpannableStringSize(str: String, color: Int) : SpannableString {
        val spannable = SpannableString(str)
        val sizeInSp = (25*resources.displayMetrics.density).toInt()
        spannable.setSpan(AbsoluteSizeSpan(sizeInSp), 0, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val newColor: Int = activity!!.resources.getColor(color)
        spannable.setSpan(ForegroundColorSpan(newColor), 0, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannable
    }
    /**
     * Colours all of str with correctColor, then restyles the first occurrence of each substring
     * (found with indexOf). textUnit1 gets the 18-step size in correctColor and textUnit2 the
     * 18-step size in incorrectColor. Any other substring gets the 12-step size, in correctColor
     * for the first two entries of the array and in incorrectColor from the third on.
     */
    fun generateCustomSpanSubstringArray(str: String, substrings: Array<String>?, incorrectColor: Int, correctColor: Int, textUnit1 : String,textUnit2 : String): SpannableStringBuilder {
        val output = SpannableStringBuilder(str)
        output.setSpan(ForegroundColorSpan(correctColor), 0, str.length, 0)
        if (substrings != null && substrings.isNotEmpty()) {
            for ((index, substring) in substrings.withIndex()) {
                val start = str.indexOf(substring)
                val end = start + substring.length
                if (substring == textUnit1) {
                    val sizeInSp = (18*this.resources.displayMetrics.density).toInt()
                    output.setSpan(AbsoluteSizeSpan(sizeInSp), str.indexOf(substring), str.indexOf(substring) + substring.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    // The colour span is set only when the match lies inside str. A substring that
                    // is not found has start -1 and is skipped here.
                    if (start >= 0 && start < str.length && end >= 0 && end <= str.length) {
                        output.setSpan(ForegroundColorSpan(correctColor), start, end, 0)
                    }
                }
                else if (substring == textUnit2) {
                    val sizeInSp = (18*this.resources.displayMetrics.density).toInt()
                    output.setSpan(AbsoluteSizeSpan(sizeInSp), str.indexOf(substring), str.indexOf(substring) + substring.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    if (start >= 0 && start < str.length && end >= 0 && end <= str.length) {
                        // Change the color to incorrectColour for incorrect characters
                        output.setSpan(ForegroundColorSpan(incorrectColor), start, end, 0)
                    }
                }
                else {
                    val sizeInSp = (12*this.resources.displayMetrics.density).toInt()
                    output.setSpan(AbsoluteSizeSpan(sizeInSp), str.indexOf(substring), str.indexOf(substring) + substring.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    // The first two substrings keep the default colour
                    if (index < 2)
                    {
                        if (start >= 0 && start < str.length && end >= 0 && end <= str.length) {
                            output.setSpan(ForegroundColorSpan(correctColor), start, end, 0)
                        }
                    }
                    else
                    {
                        if (start >= 0 && start < str.length && end >= 0 && end <= str.length) {
                            // Change the color to incorrectColour for incorrect characters
                            output.setSpan(ForegroundColorSpan(incorrectColor), start, end, 0)
                        }
                    }
                }

            }
        }
        return output
    }

    /**
     * setViewData runs once the view holder exists, because it writes into the holder's chart and
     * text views.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setViewData()
    }

    fun setViewData() {
        val pieEntries = ArrayList<PieEntry>()

        // For non-negative original marks the slices are original, incremental and the rest of
        // maxMarks, e.g. 20, 5 and 100 give 20, 5 and 75.
        if (originalMarks.toFloat() >= 0)
        {
            pieEntries.add(PieEntry(originalMarks.toFloat()))
            pieEntries.add(PieEntry(incrementalMarks.toFloat()))
            pieEntries.add(PieEntry(maxMarks.toFloat()-incrementalMarks.toFloat() - originalMarks.toFloat()))
        }
        else
        {
            // Negative original marks: show an empty first slice and the combined marks in the second
            pieEntries.add(PieEntry(0f))
            // With original -4, incremental 10 and max 50, the slices are 0, 6 and 44, so no slice
            // is negative.
            pieEntries.add(PieEntry(incrementalMarks.toFloat()+originalMarks.toFloat()))
            pieEntries.add(PieEntry(maxMarks.toFloat()-(incrementalMarks.toFloat() + originalMarks.toFloat())))
        }
        // The percentages are taken against maxMarks, e.g. 20 and 25 out of 100 give 20.0 and
        // 25.0. A maxMarks of 0 makes them infinite or NaN in float arithmetic.
        val percentage = (((originalMarks.toFloat() * 100)) / maxMarks.toFloat())
        val percentage1 = ((((incrementalMarks.toFloat() + originalMarks.toFloat()) * 100)) / maxMarks.toFloat())
        setPieChart(pieEntries)
        fragmentViewHolder.tvMaxScore.text = maxMarks.toString()
        fragmentViewHolder.tvCongratesHeading.text = "You are done !"
        // The headline joins grey connecting phrases with black figures. Each figure shows one
        // decimal, and the before and after scores carry their percentage in brackets.
        fragmentViewHolder.tvHeadingMsg.text = TextUtils.concat(
            getSpannableString(
                "Had you not committed Silly Mistake, you would have scored ", R.color.gray_score_mpchart),
            " ",
            getSpannableString(String.format("%.1f", incrementalMarks.toFloat()), R.color.black),
            " ",
            getSpannableString(
                " marks more, meaning your overall performance would have increased from ", R.color.gray_score_mpchart),
            " ",
            getSpannableString(originalMarks +" (${String.format("%.1f", percentage)}%)", R.color.black),
            " ",
            getSpannableString(
                " to ", R.color.gray_score_mpchart),
            " ",
            getSpannableString((String.format("%.1f", incrementalMarks.toFloat()+originalMarks.toFloat())+" (${String.format("%.1f", percentage1)}%)"), R.color.black)
        )
        // Only a showSecondAttempt of exactly 1 shows the second-attempt button and its help icon.
        // A null or any other value hides both with INVISIBLE, which keeps their layout space.
        if (incrementalSaveTestModel.showSecondAttempt!=null)
        {
            if (incrementalSaveTestModel.showSecondAttempt == 1)
            {
                fragmentViewHolder.tvBtnIncrementalAnalysis.visibility = View.VISIBLE
                fragmentViewHolder.ivHelpQuestionMark.visibility = View.VISIBLE
            }
            else
            {
                fragmentViewHolder.tvBtnIncrementalAnalysis.visibility = View.INVISIBLE
                fragmentViewHolder.ivHelpQuestionMark.visibility = View.INVISIBLE
            }
        }
        else
        {
            fragmentViewHolder.tvBtnIncrementalAnalysis.visibility = View.INVISIBLE
            fragmentViewHolder.ivHelpQuestionMark.visibility = View.INVISIBLE
        }
        // The button texts are set whether or not the buttons are visible.
        fragmentViewHolder.tvBtnIncrementalAnalysis.text = incrementalSaveTestModel.secondAttemptBtnText
        fragmentViewHolder.tvBtnSkipDetailAnalysisTest.text = incrementalSaveTestModel.skipBtnText
        setTitle(testName)
        setSubTitle(packageName)

    }

    /**
     * Looks up the screen's views once. The init block routes clicks on the help icon and both
     * buttons to the fragment's onClick, which switches on their ids.
     */
    inner class ScoredMarksViewHolder(view : View) : BaseFragmentViewHolder(view) {
        internal val tvCongratesHeading : TextView = view.findViewById(R.id.tv_congrats_heading)
        internal val tvHeadingMsg : TextView = view.findViewById(R.id.tv_heading_msg)
        internal val pieChart : PieChart = view.findViewById(R.id.pie_chart)
        internal val tvMinScore : TextView = view.findViewById(R.id.tv_min_marks_gauge)
        internal val tvMaxScore : TextView = view.findViewById(R.id.tv_max_marks_gauge)
        internal val tvBtnIncrementalAnalysis : TextView = view.findViewById(R.id.tv_btn_incremental_analysis)
        internal val tvBtnSkipDetailAnalysisTest : TextView = view.findViewById(R.id.tv_btn_skip_detail_analysis_test)
        internal val ivHelpQuestionMark : ImageView = view.findViewById(R.id.iv_ques_mark)

        init {
            ivHelpQuestionMark.setOnClickListener(this@IncrementalTestCompleteFragment)
            tvBtnIncrementalAnalysis.setOnClickListener(this@IncrementalTestCompleteFragment)
            tvBtnSkipDetailAnalysisTest.setOnClickListener(this@IncrementalTestCompleteFragment)
        }
    }
}
