/*
 * Loads the student's test schedule packages from the server with a Volley POST and shows one
 * pager tab per package, or an empty-state view when there are none. onAttach stores the activity,
 * onCreate logs an analytics event with it, and onFragmentViewHolderCreated wires the chat button
 * and tab colours before starting the request. A successful response fills schedulPackageList,
 * which SamplePagerAdapter then reads for its tab count, titles and child fragments. Each child
 * TestScheduleFragment can call back into this fragment, which repeats the whole request and
 * rebuilds the tabs.
 */
package series.test.online.com.onlinetestseries.testscheduler

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONArray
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

class MyTestSchedulerPagerFragment : BaseTabsViewPageFragment(), TestScheduleFragment.OnFragmentInteractionListener, View.OnClickListener {
    /**
     * Assigned only when a response carries a non-empty data array, and the adapter is created
     * only after that, so the adapter never reads it unset.
     */
    private lateinit var schedulPackageList: ArrayList<TestSchedulPackage>
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * use it.
     */
    lateinit var mActivity:FragmentActivity
    /**
     * Kept across reloads so a refresh reuses the same adapter instead of building a new one.
     */
    private var pagerAdapter:SamplePagerAdapter?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(activity!!.resources.getString(R.string.my_test_scheduler_string))
        CommonUtils.pushCustomEvent(mActivity,"student_my_test_scheduler","Student My Test Scheduler")
    }
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity as FragmentActivity
    }
    override fun createFragmentViewHolder(view: View): MySchedulerFragmentViewHolder {
        return MySchedulerFragmentViewHolder(view)
    }

    /**
     * fabChat is declared nullable but is dereferenced with !! when the view holder is wired, so
     * the layout must contain fab_chat.
     */
    inner class MySchedulerFragmentViewHolder(view:View): BaseTabsViewPagerFragmentVH(view,R.id.viewpager, R.id.sliding_tabs){
        var viewNoTest: RelativeLayout = view.findViewById(R.id.viewNoTest)
        var no_test_available: TextView = view.findViewById(R.id.no_test_available)
        var fabChat: FloatingActionButton? = view.findViewById(R.id.fab_chat)
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        val holder = fragmentViewHolder as MySchedulerFragmentViewHolder
        holder.fabChat!!.setOnClickListener(this)
        holder.slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer{
            override fun getIndicatorColor(position: Int): Int {
                // The indicator is white only while this fragment is visible, otherwise colour 0.
                return if (isVisible) resources.getColor(R.color.White) else 0
            }
        })
        holder.slidingTabLayout.setBackgroundColor(resources.getColor(R.color.theme_accent))
        // The request starts only after the views exist, because every response branch writes to
        // the holder's views.
        testScheduleAPiCall()
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {

    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onClick(view: View) {

        // Only the chat button is handled; any other view id is ignored.
        when(view.id){
            R.id.fab_chat-> {
                CommonUtils.pushCustomEvent(mActivity,"support_button_pressed","Support Button Pressed")
                CommonUtils.supportChatStart(mActivity)
            }
            else -> {
            }
        }

    }

    /**
     * Tag under which the request is queued.
     */
    private var TEST_SCHEDULE_LIST_ID = "test_schedule_list_id"
    protected fun testScheduleAPiCall() {
        // Both the success and error listeners hide this dialog before doing anything else.
        showLoadingDialog (mActivity, (getString(R.string.loading)))
        val postRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_TEST_SCHEDULE,
                Response.Listener { response  ->
                    hideLoadingDialog ()
                    OnlineTestLog.d(String.format(" Response handled: (%s)", response))
                    if (ValidationUtils.validateObject(response)) {
                        // A literal empty array or object is treated as having no schedules and
                        // shows the empty view without being parsed.
                        if (response == "[]" || response == "{}") {
                            (fragmentViewHolder as MySchedulerFragmentViewHolder).viewNoTest.visibility = View.VISIBLE
                            return@Listener
                        }
                        try
                        {
                            val jsonObject = JSONObject(response)
                            // If this validation rejects the object, nothing more happens here.
                            if (ValidationUtils.validateVolleyResponse(jsonObject, activity)) {
                                // The comparison ignores case, so "SUCCESS" also counts as
                                // success.
                                if (jsonObject.optString("status").equals("success", ignoreCase = true)) {
                                    val dataArray: JSONArray? = jsonObject.optJSONArray("data")
                                    // A missing or empty data array shows the empty view with the
                                    // server's "msg" text.
                                    if (dataArray != null && dataArray.length() > 0) {
                                        // A fresh list on each response means a reload replaces
                                        // the old packages rather than appending to them.
                                        schedulPackageList = ArrayList()
                                        for (j in 0..dataArray.length() - 1) {
                                            // Each element of data is expected to be a JSON object
                                            // and becomes one tab.
                                            val scheduleJOb: JSONObject = dataArray[j] as JSONObject
                                            schedulPackageList.add(TestSchedulPackage(scheduleJOb))
                                        }
                                        // A reused adapter still sees the new list, because
                                        // getCount and getFragment read the field on each call.
                                        if(pagerAdapter == null) pagerAdapter = SamplePagerAdapter(childFragmentManager)
                                        setViewPagerAdapter(pagerAdapter)
                                    } else {
                                        val holder = fragmentViewHolder as MySchedulerFragmentViewHolder
                                        holder.viewNoTest.visibility = View.VISIBLE
                                        holder.no_test_available.text = jsonObject.optString("msg")
                                    }
                                } else
                                {
                                    // On failure the text comes from "message", whereas the
                                    // empty-data branch reads "msg".
                                    VolleyResponseErrorHandler(mActivity).handleErrorMessage(jsonObject.optString("message"))
                                    (fragmentViewHolder as MySchedulerFragmentViewHolder).viewNoTest.visibility = View.VISIBLE

                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace ()
                            // Malformed JSON reports a generic error and falls back to the empty
                            // view.
                            VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                            (fragmentViewHolder as MySchedulerFragmentViewHolder).viewNoTest.visibility = View.VISIBLE
                        }

                    } else {
                        // If validateObject rejects the raw response, only the error message is
                        // shown; the empty view stays as it was.
                        VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg))
                    }
                },
                Response.ErrorListener { error ->
                    hideLoadingDialog()
                    VolleyResponseErrorHandler(mActivity).handleError(error)
                }) {

            /**
             * Passing the POST parameters
             */
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The POST body is built from the activity each time Volley asks for the
                // parameters.
                return PostParameters.setTestScheduleParams(mActivity)
            }
        }
        // Queued through the app-wide request queue under TEST_SCHEDULE_LIST_ID.
        AppController.getInstance().addToRequestQueue(postRequest, TEST_SCHEDULE_LIST_ID)
    }

    inner class SamplePagerAdapter(fm: FragmentManager) : BaseTabsViewPagerAdapter(fm) {

        /**
         * A new child fragment is built per call and handed the package at that position, e.g.
         * position 0 gets the first element of data.
         */
        override fun getFragment(position: Int): BaseMaterialFragment {
            val scheduleFragment: TestScheduleFragment = TestScheduleFragment()
            scheduleFragment.arguments = Bundle()
            scheduleFragment.setDataResponseFromParent(schedulPackageList[position])
            // Registers this fragment as the child's listener, so the child can trigger a refresh
            // through messageFromChildFragmentToParent.
            scheduleFragment.setListner(this@MyTestSchedulerPagerFragment)
            return scheduleFragment

        }

        /**
         * One tab per parsed package.
         */
        override fun getCount(): Int {
            return schedulPackageList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Tab titles come from each package's package_name.
            return schedulPackageList[position].package_name

        }
    }

    /**
     * Called by a child fragment, it repeats the full request, which replaces the package list and
     * sets the adapter again.
     */
    override fun messageFromChildFragmentToParent() {
        testScheduleAPiCall()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_my_test_scheduler_pager
    }
}
