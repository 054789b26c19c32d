/*
 * Builds one report tab from the ReportData passed to setDataResponseFromParent, once, when the
 * view holder is created. It shows either the no-report text or a scroll view of rows, never both,
 * inflating one row per attempted test. Nothing is saved or restored, so a recreated tab without a
 * new call shows the no-report view.
 */
package series.test.online.com.onlinetestseries.testreport

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R

/**
 * One tab of the test report: the tests attempted in a package, each with its marks, percentage
 * and rank. Without a report (or without tests in it) the report's message, or a default text, is
 * shown.
 */
class TestReportFragment : BaseMaterialFragment() {

    /**
     * Null until set; null shows the no-report view.
     */
    private var reportData: ReportData? = null

    /**
     * Must be called before the view is created; the page is built from it once.
     */
    fun setDataResponseFromParent(reportData: ReportData) {
        this.reportData = reportData
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_test_report
    }

    override fun createFragmentViewHolder(view: View?): TestReportFragmentViewHolder {
        // Throws if the base class passes a null view.
        return TestReportFragmentViewHolder(view!!)
    }

    override fun getFragmentViewHolder(): TestReportFragmentViewHolder {
        return super.getFragmentViewHolder() as TestReportFragmentViewHolder
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        val holder = getFragmentViewHolder()
        // Copied to a local val so the null check smart-casts it for the rest of the method.
        val report = reportData
        // Old rows are removed first so that building again does not duplicate them.
        holder.llTests.removeAllViews()
        if (report == null || report.tests.isEmpty()) {
            holder.svTests.visibility = View.GONE
            holder.tvNoReport.visibility = View.VISIBLE
            // Only a non-empty message replaces the text; otherwise whatever text the view already
            // has stays.
            if (report != null && !TextUtils.isEmpty(report.msg)) {
                holder.tvNoReport.text = report.msg
            }
            return
        }
        holder.tvNoReport.visibility = View.GONE
        holder.svTests.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(activity)
        for ((index, test) in report.tests.withIndex()) {
            val row = inflater.inflate(R.layout.item_test_report, holder.llTests, false)
            // The serial number is 1-based, so the first test shows "1".
            row.findViewById<TextView>(R.id.tv_test_report_serial).text = "" + (index + 1)
            row.findViewById<TextView>(R.id.tv_test_report_name).text = test.testName
            row.findViewById<TextView>(R.id.tv_test_report_date).text = "Attempted on: " + test.attemptDate
            row.findViewById<TextView>(R.id.tv_test_report_marks).text = "Marks: " + test.marks + " / " + test.maxMarks
            row.findViewById<TextView>(R.id.tv_test_report_percentage).text = "Percentage: " + test.percentage + "%"
            // For example, rank "12" with total_students "340" shows "Rank: 12 / 340", and with an
            // empty total it shows "Rank: 12".
            val rank = if (TextUtils.isEmpty(test.totalStudents)) test.rank else test.rank + " / " + test.totalStudents
            row.findViewById<TextView>(R.id.tv_test_report_rank).text = "Rank: " + rank
            holder.llTests.addView(row)
        }
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    /**
     * Looks up the scroll view, the row container inside it and the no-report text.
     */
    inner class TestReportFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        val svTests: View = view.findViewById(R.id.sv_test_report)
        val llTests: LinearLayout = view.findViewById(R.id.ll_test_report_tests)
        val tvNoReport: TextView = view.findViewById(R.id.tv_test_report_no_data)
    }
}
