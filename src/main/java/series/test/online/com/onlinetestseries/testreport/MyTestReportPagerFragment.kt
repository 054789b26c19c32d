/*
 * Shows the student's test reports as swipeable tabs, one tab per bought package. Once the view
 * holder exists, the chat button and tab colours are set up and a POST request is sent. A
 * successful response fills two lists: packages in server order, and report data matched to each
 * package by its id. A pager adapter then builds one TestReportFragment per package and finds that
 * package's report through getReport. Empty, failed or unsuccessful responses show the no-test
 * view instead, and mActivity must already be set from onAttach before onCreate or the request use
 * it.
 */
package series.test.online.com.onlinetestseries.testreport

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.BaseTabsViewPageFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.SlidingTabLayout
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class MyTestReportPagerFragment : BaseTabsViewPageFragment(), View.OnClickListener {
    /**
     * Created on the first successful response only; later responses reuse it and just re-attach
     * it to the pager.
     */
    private var pagerAdapter: SamplePagerAdapter? = null
    /**
     * Holds packages in the order of bought_packages, and the adapter's count, titles and
     * positions all index into it, so it has to be assigned before the adapter is attached.
     */
    private lateinit var reportPackageList: ArrayList<BoughtPackage>
    /**
     * Gets an entry for a package only when the response carries report_data, so it can be shorter
     * than reportPackageList; lookups therefore go by package id, not by position.
     */
    private lateinit var reportTestList: ArrayList<ReportData>
    /**
     * Tag passed with the request when it is added to the shared queue.
     */
    private var TEST_REPORT_LIST_ID = "test_report_list_id"
    lateinit var mActivity: FragmentActivity


    /**
     * Adds the no-test overlay, its message text and the chat button to the pager and tab views
     * that the base holder binds by id.
     */
    inner class MyTestReportFragmentViewHolder(view: View) : BaseTabsViewPagerFragmentVH(view, R.id.viewpager, R.id.sliding_tabs) {
        var viewNoTest: RelativeLayout
        var noTestAvailable: TextView
        var fabChat: FloatingActionButton?

        init {
            viewNoTest = view.findViewById<View>(R.id.viewNoTest) as RelativeLayout
            noTestAvailable = view.findViewById<View>(R.id.no_test_available) as TextView
            // Cast as nullable, but onFragmentViewHolderCreated unwraps it with !!, so the layout
            // must contain fab_chat.
            fabChat = view.findViewById<View>(R.id.fab_chat) as FloatingActionButton?
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_my_test_report_pager
    }

    override fun createFragmentViewHolder(v: View): MyTestReportFragmentViewHolder {
        return MyTestReportFragmentViewHolder(v)
    }

    override fun onFragmentViewHolderCreated(vh: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(vh, savedInstanceState)
        // Relies on createFragmentViewHolder returning this holder type.
        val viewHolder = fragmentViewHolder as MyTestReportFragmentViewHolder
        val fabChat: FloatingActionButton = viewHolder.fabChat!!
        fabChat.setOnClickListener(this)
        viewHolder.slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                // Indicator is white while the fragment is visible and 0 otherwise.
                return if (isVisible) resources.getColor(R.color.White) else 0
            }
        })
        viewHolder.slidingTabLayout.setBackgroundColor(resources.getColor(R.color.theme_accent))
        // Each time a view holder is created, a fresh request is sent and its result replaces both
        // lists.
        testReportAPiCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses activity!!, so the fragment must already be attached.
        setTitle(activity!!.resources.getString(R.string.my_test_reports_string))
        // Reads mActivity, which onAttach sets earlier in the fragment lifecycle.
        CommonUtils.pushCustomEvent(mActivity, "student_my_test_reports", "Student My Test Reports")
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity as FragmentActivity
    }

    override fun onClick(v: View) {
        if (v.id == R.id.fab_chat) {
            CommonUtils.supportChatStart(mActivity)
        }
    }

    /**
     * Shows the loading dialog before queuing the request; each listener hides it first, whichever
     * one runs.
     */
    protected fun testReportAPiCall() {
        showLoadingDialog(mActivity, getString(R.string.loading))
        val testReportList = object : StringRequest(
                Request.Method.POST, WebServiceConstants.GET_TEST_REPORT,
                Response.Listener<String?> { response ->
                    hideLoadingDialog()
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response))
                    if (ValidationUtils.validateObject(response)) {
                        // A literal empty array or empty object body counts as no reports and is
                        // checked before parsing. Otherwise "[]" would fail as a JSONObject and
                        // take the generic error path.
                        if (response.equals("[]") || response.equals("{}")) {
                            val viewHolder = fragmentViewHolder as MyTestReportFragmentViewHolder
                            viewHolder.viewNoTest.visibility = View.VISIBLE
                            return@Listener
                        }
                        try {
                            val jsonObject = JSONObject(response)
                            // When validateVolleyResponse rejects the object, the listener returns
                            // without changing any view.
                            if (!ValidationUtils.validateVolleyResponse(jsonObject, activity)) {
                                return@Listener
                            }
                            // Success holds if either field matches, ignoring case. For example,
                            // {"status":"fail","success":"TRUE"} is treated as success and goes on
                            // to read data.
                            if (!jsonObject.optString("status").equals("success", ignoreCase = true)
                                    && !jsonObject.optString("success")
                                            .equals("true", ignoreCase = true)) {
                                // The server's msg replaces the no-test text only when it is
                                // non-empty; otherwise the layout's text stays.
                                if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                    val viewHolder = fragmentViewHolder as MyTestReportFragmentViewHolder
                                    viewHolder.noTestAvailable.text = jsonObject.optString("msg")
                                }
                                val viewHolder = fragmentViewHolder as MyTestReportFragmentViewHolder
                                viewHolder.viewNoTest.visibility = View.VISIBLE
                                return@Listener
                            }
                            val data = jsonObject.optJSONObject("data")
                            // Without a data object the listener returns and the screen shows
                            // neither tabs nor the no-test view.
                            if (data == null) {
                                return@Listener
                            }
                            val bought_packages = data.optJSONArray("bought_packages")
                            val report_data = data.optJSONObject("report_data")
                            // Example: packages with ids "5" and "7" and report_data {"5":{...}}
                            // give two BoughtPackage entries and two ReportData entries. The one
                            // for "7" is built with the null that optJSONObject returns for a
                            // missing key.
                            if (bought_packages != null && bought_packages.length() > 0) {
                                reportPackageList = ArrayList<BoughtPackage>()
                                reportTestList = ArrayList<ReportData>()
                                for (i in 0..bought_packages.length() - 1) {
                                    val detail = bought_packages.get(i) as JSONObject
                                    if (detail != null) {
                                        reportPackageList.add(BoughtPackage(detail))
                                        if (report_data != null) {
                                            reportTestList.add(ReportData(report_data.optJSONObject(detail.optString("id")), detail.optString("id"),
                                                    detail.optString("package_sort_name")))
                                        }
                                    }
                                }
                            } else {
                                val viewHolder = fragmentViewHolder as MyTestReportFragmentViewHolder
                                viewHolder.viewNoTest.visibility = View.VISIBLE
                                return@Listener
                            }
                            // The adapter is created once but handed to setViewPagerAdapter on
                            // every successful response.
                            if (pagerAdapter == null) pagerAdapter = SamplePagerAdapter(childFragmentManager)
                            setViewPagerAdapter(pagerAdapter)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                        }
                    } else {
                        // Reached when validateObject rejects the raw response string.
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                    }
                }, Response.ErrorListener { volleyError ->
            hideLoadingDialog()
            // Network and HTTP errors go to the shared handler with the Volley error.
            VolleyResponseErrorHandler(mActivity).handleError(volleyError)
        }) {
            // The POST form fields come from PostParameters, built with mActivity.
            override fun getParams(): MutableMap<String, String> {
                return PostParameters.setTestReportParams(mActivity)
            }
        }
        AppController.getInstance().addToRequestQueue(testReportList, TEST_REPORT_LIST_ID)
    }

    /**
     * Searches linearly for the first report whose package_id equals the package's id and returns
     * null when none matches. It is called only from the adapter, after both lists have been
     * assigned.
     */
    fun getReport(boughtPackage: BoughtPackage): ReportData? {
        if (reportTestList != null) {
            for (reportTest in reportTestList) {
                if (reportTest.package_id == boughtPackage.id) {
                    return reportTest
                }
            }
        }
        return null
    }

    /**
     * Page positions map straight onto reportPackageList, so getCount, titles and fragments stay
     * in the same order.
     */
    inner class SamplePagerAdapter(fm: FragmentManager) : BaseTabsViewPageFragment.BaseTabsViewPagerAdapter(fm) {


        override fun getFragment(position: Int): BaseMaterialFragment {
            // Makes a new fragment for each call, with an empty arguments bundle; the report is
            // handed over directly instead of through arguments.
            val fragment = TestReportFragment()
            val arguments = Bundle()
            fragment.setArguments(arguments)
            val currentPackage = reportPackageList[position]
            val reportTest = getReport(currentPackage)
            // A package with no matching report gets a fragment with no data set.
            if (reportTest != null) fragment.setDataResponseFromParent(reportTest)
            return fragment
        }

        override fun getCount(): Int {
            return reportPackageList.size
        }

        /**
         * The tab title is the package's package_sort_name.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            val currentPackage = reportPackageList[position]
            return currentPackage.package_sort_name
        }
    }
}
