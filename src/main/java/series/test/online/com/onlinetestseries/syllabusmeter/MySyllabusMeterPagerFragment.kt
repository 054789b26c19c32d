/*
 * Shows one tab per package returned by the syllabus-index endpoint, and each tab hosts a subject
 * listing fragment. onCreate installs the pager adapter over an empty packageList, and
 * onFragmentViewHolderCreated styles the tabs and posts the request. onResponse then replaces
 * packageList from the Gson-parsed reply and re-applies the adapter so the pages follow the new
 * list. A reply without packages shows the empty-state panel with the server message instead.
 * mActivity comes from onAttach and is needed by onCreate and by the request parameters; flag is
 * written by updateMyFlag and read back by callBackHandle.
 */
package series.test.online.com.onlinetestseries.syllabusmeter

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import java.util.ArrayList
import org.json.JSONObject
import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.BaseTabsViewPageFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.interfaces.OnBackPressed
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.SlidingTabLayout
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class MySyllabusMeterPagerFragment : BaseTabsViewPageFragment(), View.OnClickListener, Response.Listener<String>, Response.ErrorListener, OnBackPressed {

    /**
     * Created in onCreate; the later non-null assertions rely on onCreate having already run.
     */
    private var pagerAdapter: SamplePagerAdapter? = null
    /**
     * Tag under which the index request is added to the request queue.
     */
    val ID_MY_SYLLABOUS_INDEX_LIST_SUBJECTS: String = "my_syllabous_index_list_subjects"
    lateinit var mActivity: FragmentActivity
    lateinit var mV: MySyllabusMeterPagerViewHolder
    /**
     * Starts empty, so the adapter reports zero pages until a successful response replaces this
     * list.
     */
    var packageList = ArrayList<PackageArray>()
    lateinit var imgObj: JSONObject
    lateinit var backgroundImgObj: JSONObject
    /**
     * Starts false; updateMyFlag overwrites it and callBackHandle returns it unchanged.
     */
    var flag: Boolean = false

    override fun updateMyFlag(flag: Boolean) {
        this.flag = flag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        setViewPagerAdapter(pagerAdapter!!)
        title = "My Syllabus Meter"

        // Uses mActivity, which onAttach assigns before onCreate runs.
        CommonUtils.pushCustomEvent(mActivity, "student_my_syllabus_meter", "Student My Syllabus Meter")

    }

    override fun getFragmentLayout(): Int
        = R.layout.fragment_my_syllabus_meter_pager


    /**
     * Keeps the holder in mV so onResponse can reach the empty-state views.
     */
    override fun createFragmentViewHolder(view: View): MySyllabusMeterPagerViewHolder {
        try {
            mV = MySyllabusMeterPagerViewHolder(view)
        } catch (e: Exception) {
            println(e.toString())
        }
        return mV
    }


    override fun onFragmentViewHolderCreated(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        (fragmentViewHolder as MySyllabusMeterPagerViewHolder).slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                return if (isVisible)
                    resources.getColor(R.color.White)
                else
                    0
            }
        })
        (fragmentViewHolder as MySyllabusMeterPagerViewHolder).slidingTabLayout.setBackgroundColor(resources.getColor(R.color.theme_accent))
        // The request is sent once the tab views exist.
        makeMySyllabousIndexListingAPICall()

    }

    override fun onResponse(response: String?) {
        // The dialog is closed first so it goes away even if the parsing below throws.
        hideLoadingDialog()
        OnlineTestLog.e(String.format("MY Syllabous Response handled: (%s)", response))

        try {
            if (!TextUtils.isEmpty(response)) {
                val jsonAll: JSONObject = JSONObject(response)
                // Continues only when the validator accepts the reply and status equals "success"
                // ignoring case; otherwise the screen is left unchanged.
                if (ValidationUtils.validateVolleyResponse(jsonAll, mActivity) && jsonAll.has("status") && jsonAll.optString("status").equals("success", true)) {

                    val packageArr = jsonAll.optJSONArray("package_array")
                    // The raw JSON is checked first so Gson runs only when there is at least one
                    // package.
                    if (packageArr != null && packageArr.length() > 0) {
                        val model = Gson().fromJson(response, SyllabusMeterBaseModel::class.java)
                        // The cast assumes Gson built packageArray as an ArrayList.
                        packageList = model.packageArray as ArrayList<PackageArray>
                        // Re-applies the same adapter after packageList is swapped, so the pager
                        // picks up the new pages.
                        setViewPagerAdapter(pagerAdapter!!)

                    } else {
                        // For an empty or missing package_array, this shows the no-syllabus panel
                        // with the server's message text.
                        mV.rlNoSyllabus.visibility = View.VISIBLE
                        mV.tvNoSyllabus.text = jsonAll.optString("message")
                        mV.tvNoSyllabus.visibility = View.VISIBLE
                    }

                }
            }

        } catch (e: Exception) {
            // Malformed JSON or a failed cast ends here, and the screen stays as it was.
            e.printStackTrace()

        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        // Errors only close the dialog; no message is shown and nothing is retried.
        hideLoadingDialog()
    }

    private fun makeMySyllabousIndexListingAPICall() {

        try {
            showLoadingDialog(activity, "Loading...")
            val mySyllaoousIndex = object : StringRequest(Request.Method.POST,
                    WebServiceConstants.GET_MY_SYLLABUS_INDEX_API, this, this) {
                override fun getParams(): Map<String, String> {
                    // Body parameters come from the shared dashboard set and are built when Volley
                    // asks for them.
                    val m = PostParameters.setDashboardParams(mActivity)

                    return m
                }
            }

            // Caching is off, so each request goes to the network.
            mySyllaoousIndex.setShouldCache(false)
            AppController.getInstance().addToRequestQueue(mySyllaoousIndex, ID_MY_SYLLABOUS_INDEX_LIST_SUBJECTS)
        } catch (e: Exception) {
            println(e.toString())
        }

    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The cast throws if the host is not a FragmentActivity.
        mActivity = activity as FragmentActivity
    }

    fun callBackHandle(): Boolean {
        return flag
    }

    override fun onClick(v: View?) {
        // Acts only while the fragment has a view, and only the chat button id is handled.
        if (view != null) {
            if (v != null && v.id == R.id.fab_chat) {
                CommonUtils.supportChatStart(mActivity)
            }
        }
    }

    /**
     * Passes the ids of the pager and the sliding tabs to the base holder.
     */
    class MySyllabusMeterPagerViewHolder(view: View) : BaseTabsViewPageFragment.BaseTabsViewPagerFragmentVH(view, R.id.vpSyllabousMeter, R.id.sliding_tabs) {

        lateinit var rlNoSyllabus: RelativeLayout
        lateinit var tvNoLearningIndex: TextView
        lateinit var tvNoSyllabus: TextView
        lateinit var flViewPagerParent: FrameLayout


        init {

            rlNoSyllabus = view.findViewById(R.id.viewNoSyllabus)
            tvNoLearningIndex = view.findViewById(R.id.notest_Statictext)
            tvNoSyllabus = view.findViewById(R.id.no_syllabus_available)
            flViewPagerParent = view.findViewById(R.id.fl_pager_parent)
        }
    }

    /**
     * An inner class, so every call reads the fragment's current packageList.
     */
    inner class SamplePagerAdapter(fm: FragmentManager) : BaseTabsViewPageFragment.BaseTabsViewPagerAdapter(fm) {
        override fun getFragment(position: Int): BaseMaterialFragment {
            val fragment = MySyllabusSubjectListingFragment()
            // Each page gets its package and a reference back to this fragment; with 3 packages,
            // positions run from 0 to 2.
            fragment.setData(packageList.get(position), this@MySyllabusMeterPagerFragment)
            return fragment
        }

        override fun getCount(): Int {
            return packageList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The tab label is the package's short name.
            return packageList[position].packageSortName
        }

    }


}
