/*
 * Shows the user's revision list as swipeable tabs, one tab per bought package, each hosting a
 * RevisionListSubjectListingFragment. When the view holder is created, a POST request is sent to
 * the revision list endpoint. onResponse parses the JSON into packageList and a separate
 * class-mapping package list, switches between the empty-state panel and the pager, and sets the
 * adapter again so the tabs reflect the new data. A subject or topic click in any tab comes back
 * through onSubjectTopicItemClick, which stores the selection in fields and pushes a test
 * fragment; a later parse reads those fields to mark the matching subject. mActivity must be set
 * in onAttach before onCreate and the callbacks use it.
 */
package series.test.online.com.onlinetestseries.revisionlist

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import java.util.LinkedHashMap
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
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Acts as the Volley success and error listener for its own request, and as the click listener
 * passed to every tab fragment.
 */
internal class MyRevisionListSubjectsPager : BaseTabsViewPageFragment(), Response.Listener<String>, Response.ErrorListener ,
    RevisionListSubjectOrTopicClickListener {

    /**
     * Tab position that also receives the class-mapping data, or -1 for none, which no position
     * can match. If several packages carry "gid", each overwrites it, so the last one wins.
     */
    private var tellentexPagerIndex = -1
    lateinit var mActivity: Activity
    lateinit var responseObject: JSONObject

    /**
     * The last clicked selection. These fields outlive a parse, so every later response marks the
     * subject that matches them.
     */
    var isFromParent = false
    var subject = ""
    var topic = ""
    var packageName = ""

    override fun onSubjectTopicItemClick(
        isFromParent: Boolean,
        subject: String,
        topic: String,
        packageName: String,
        topicJson: String
    ) {
        // Stored before navigating so that the next call to parseListingData can flag this subject
        // as the selected one.
        this.isFromParent = isFromParent
        this.packageName = packageName
        this.subject = subject
        this.topic = topic
        val newFrag = RevisionListPagerTestFragment()
        val bundle = Bundle()
        // The topic JSON is passed through unchanged under this key for the pushed fragment to
        // read.
        bundle.putString(
            "subject_topic",
            topicJson
        )
        newFrag.arguments = bundle
        // Casting mActivity requires the host activity to be a FragmentActivity; any other host
        // throws ClassCastException here.
        addToBackStack(mActivity as FragmentActivity, newFrag)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // mActivity is lateinit, so any use before this line runs throws
        // UninitializedPropertyAccessException.
        mActivity = activity!!
    }

    /**
     * Tag under which the listing request is added to the shared request queue.
     */
    val ID_MY_REVISION_LIST_SUBJECTS = "my_revision_list_subjects"
    internal lateinit var pagerAdapter: SamplePagerAdapter
    var packageList = ArrayList<PackageData>()
    /**
     * Replaced by the "bought_my_packages" array on each successful parse; each entry becomes one
     * tab.
     */
    var packageIdArray = JSONArray()
    var packageTallentexDataList = ArrayList<PackageData>()
    var packageTallentexArray = JSONArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created while packageList is still empty, so the pager starts with zero
        // tabs until parseListingData sets the adapter again.
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        setViewPagerAdapter(pagerAdapter)
        setTitle("My Revision List")
        CommonUtils.pushCustomEvent(mActivity, "student_my_revision_list", "Student My Revision List")
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        // This cast depends on createFragmentViewHolder returning
        // MyRevisionListSubjectsPagerViewHolder.
        val mHolder = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder
        setTabsDistributeEvenly(false)
        mHolder.slidingTabLayout.setCustomTabColorizer(object :
            SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                // The indicator is white only while the fragment is visible; otherwise 0 is
                // returned, a fully transparent colour.
                return if (isVisible) resources.getColor(R.color.White)
                else 0
            }

        })
        mHolder.slidingTabLayout.setBackgroundColor(resources.getColor(R.color.theme_accent))

        // The request is sent every time the view holder is created, so each new view fetches the
        // list again.
        makeMyRevisionListingAPICall()

    }

    override fun createFragmentViewHolder(view: View?): MyRevisionListSubjectsPagerViewHolder {
        return MyRevisionListSubjectsPagerViewHolder(view!!)
    }

    internal class MyRevisionListSubjectsPagerViewHolder(view: View) :
        BaseTabsViewPagerFragmentVH(view, R.id.viewpager, R.id.sliding_tabs) {
        /**
         * parseListingData shows either rlNoRevisionList with its message or flViewPagerParent,
         * never both.
         */
        var rlNoRevisionList: RelativeLayout = view.findViewById(R.id.rl_no_revision_list)
        var tvNoRevisionList: TextView = view.findViewById(R.id.tv_no_revision_list)
        var flViewPagerParent: FrameLayout = view.findViewById(R.id.fl_pager_parent)
    }

    internal inner class SamplePagerAdapter(fm: FragmentManager) :
        BaseTabsViewPagerAdapter(fm) {
        /**
         * Builds a new fragment for each position, reading packageList at call time, so the
         * adapter must be set again after the list changes. Only the tab at tellentexPagerIndex
         * gets the mapping data: for packages [A, B with "gid", C], the index is 1 and only B's
         * fragment receives it.
         */
        override fun getFragment(position: Int): BaseMaterialFragment {
            val myRevisionlistSubjectsFragment =
                RevisionListSubjectListingFragment()
            myRevisionlistSubjectsFragment.setListener(this@MyRevisionListSubjectsPager)
            myRevisionlistSubjectsFragment.setData(packageList[position])
            if (position == tellentexPagerIndex) {
                myRevisionlistSubjectsFragment.setTallentexPackagDataList(packageTallentexDataList)
                myRevisionlistSubjectsFragment.setTallentexPackageArray(packageTallentexArray)
            }
            return myRevisionlistSubjectsFragment
        }

        override fun getCount(): Int {
            return packageList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Tab titles come from each package's "name" field.
            return packageList[position].packageName
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.layout_my_syllabus_list_subjects
    }

    override fun onResponse(response: String?) {
        // The dialog is hidden before parsing, so it also closes when the response cannot be
        // parsed.
        hideLoadingDialog()
        OnlineTestLog.d(String.format(" Response handled: (%s)", response))
        try {
            // If parsing fails, the exception is logged and the response is ignored.
            responseObject = JSONObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // Parsing runs only when ValidationUtils accepts the response.
        if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
            parseListingData(responseObject)
        }
    }

    private fun parseListingData(responseObject: JSONObject) {
        // Both lists and the index are reset so a repeated response replaces the tabs instead of
        // adding to them.
        packageList.clear()
        packageTallentexDataList.clear()
        tellentexPagerIndex = -1
        // Only a missing "bought_my_packages" array shows the "msg_empty" panel. An empty array is
        // not null, so it takes the else branch and shows the pager with no tabs.
        if (responseObject.optJSONArray("bought_my_packages") == null) {
            (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).rlNoRevisionList.visibility = View.VISIBLE
            (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).tvNoRevisionList.text = responseObject.optString(
                "msg_empty")
            (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).flViewPagerParent.visibility = View.GONE
            return
        } else {

            (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).flViewPagerParent.visibility = View.VISIBLE
            (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).rlNoRevisionList.visibility = View.GONE

            packageIdArray = responseObject.optJSONArray("bought_my_packages")


            val dataObj = responseObject.optJSONObject("data")

            // Without a "data" object no package can have subjects, so the "no_data_msg_bottom"
            // panel is shown instead.
            if (dataObj == null) {
                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).rlNoRevisionList.visibility = View.VISIBLE
                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).tvNoRevisionList.text = responseObject.optString(
                    "no_data_msg_bottom")
                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).flViewPagerParent.visibility = View.GONE
                return
            } else {
                val imagesObj = responseObject.optJSONObject("all_images") ?: JSONObject()
                // A missing "all_images" or "background" object is read as empty, so the
                // subjects get empty image names.
                val backgroundObj = imagesObj.optJSONObject("background") ?: JSONObject()

                // An empty array gives pMax = -1, and the guard skips the loop.
                val pMax = packageIdArray.length() - 1
                if (pMax >= 0)
                    for (k in 0..pMax) {
                        // Each pass adds exactly one PackageData, so packageList.size here equals
                        // the position this package is about to get. Tab positions therefore match
                        // the array positions.
                        if (packageIdArray.optJSONObject(k).has("gid")) {
                            tellentexPagerIndex = packageList.size
                        }
                        val subDataList = ArrayList<SubjectData>()
                        // The package id must be non-empty and present in dataObj. If it is not,
                        // subDataList stays empty, but the package still gets a tab.
                        if (!TextUtils.isEmpty(packageIdArray.optJSONObject(k).optString("id")) && dataObj.has(
                                packageIdArray.optJSONObject(k).optString("id")
                            )
                        ) {
                            val packageDataObject =
                                dataObj.optJSONObject(packageIdArray.optJSONObject(k).optString("id"))

                            // Each key of the package object is a subject name whose value is an
                            // object of topics.
                            val subjectsNames = packageDataObject.keys()
                            while (subjectsNames.hasNext()) {
                                var firstTopicName = ""
                                val subName = subjectsNames.next()
                                val topicObj = packageDataObject.optJSONObject(subName)
                                val topicNames = topicObj.keys()
                                val topicMap = LinkedHashMap<String, String>()
                                while (topicNames.hasNext()) {
                                    val topName = topicNames.next()
                                    // Remembers the first topic key iterated for this subject.
                                    if (TextUtils.isEmpty(firstTopicName)) {
                                        firstTopicName = topName
                                    }
                                    // Each topic is kept as its JSON text, keyed by topic name, in
                                    // iteration order.
                                    topicMap.put(topName, topicObj.optJSONObject(topName).toString())
                                }
                                var data = SubjectData("", "", "", false, false, "", LinkedHashMap<String, String>(), "")
                                // A subject counts as the stored selection when packageName
                                // matches the package "name" ignoring case and subject matches
                                // subName exactly. For example, after a click on "Physics" in
                                // package "jee" with isFromParent true, "Physics" in package "JEE"
                                // gets flags true and false plus the stored topic. Every other
                                // subject gets false, false and "".
                                if (!TextUtils.isEmpty(packageName) && packageName.equals(packageIdArray.optJSONObject(k).optString(
                                        "name"), true) && !TextUtils.isEmpty(subject)
                                    && subject.equals(subName)
                                ) {
                                    data = SubjectData(
                                        subName,
                                        imagesObj.optString(subName),
                                        backgroundObj.optString(subName),
                                        isFromParent,
                                        !isFromParent,
                                        topic,
                                        topicMap,
                                        firstTopicName
                                    )
                                } else {
                                    data = SubjectData(
                                        subName,
                                        imagesObj.optString(subName),
                                        backgroundObj.optString(subName),
                                        false,
                                        false,
                                        "",
                                        topicMap,
                                        firstTopicName
                                    )
                                }

                                subDataList.add(data)
                            }
                        }
                        // Both messages are copied from the top level of the response into every
                        // package.
                        val pakData = PackageData(
                            packageIdArray.optJSONObject(k).optString("id"),
                            packageIdArray.optJSONObject(k).optString("name"),
                            responseObject.optString("msg_empty"),
                            subDataList,
                            responseObject.optString("no_data_msg_bottom")
                        )
                        packageList.add(pakData)
                    }

            // Entries here describe class-mapping packages, which are handed to the tab at
            // tellentexPagerIndex.
            packageTallentexArray = responseObject.optJSONArray("package_class_mapping") ?: JSONArray()

            // Only arrays with two or more entries are read, so a mapping with a single package
            // adds nothing to packageTallentexDataList. A missing "package_class_mapping" array
            // is read as empty.
            if (packageTallentexArray.length() > 1) {
                //Enter in if case when user has some tallentex testSeires
                val pMax = packageTallentexArray.length() - 1
                if (pMax >= 0)
                    for (p in 0..pMax) {
                        // Unlike the main loop, entries whose id is absent from dataObj are
                        // skipped, so this list can be shorter than the array.
                        if (dataObj.has(packageTallentexArray.optJSONObject(p).optString("id"))) {
                            val packageDataObject =
                                dataObj.optJSONObject(packageTallentexArray.optJSONObject(p).optString("id"))
                            val subjectsNames = packageDataObject.keys()
                            val subDataList = ArrayList<SubjectData>()
                            while (subjectsNames.hasNext()) {
                                var firstTopicName = ""
                                val subName = subjectsNames.next()
                                val topicObj = packageDataObject.optJSONObject(subName)
                                val topicNames = topicObj.keys()
                                val topicMap = LinkedHashMap<String, String>()
                                while (topicNames.hasNext()) {
                                    val topName = topicNames.next()
                                    if (TextUtils.isEmpty(firstTopicName)) {
                                        firstTopicName = topName
                                    }
                                    topicMap.put(topName, topicObj.optJSONObject(topName).toString())
                                }
                                var data = SubjectData("", "", "", false, false, "", LinkedHashMap(), "")
                                // Uses the same selection match as the main loop, comparing
                                // against this mapping entry's "name".
                                if (!TextUtils.isEmpty(packageName) && packageName.equals(packageTallentexArray.optJSONObject(p).optString(
                                        "name"), true) && !TextUtils.isEmpty(subject)
                                    && subject.equals(subName)

                                ) {
                                    data = SubjectData(
                                        subName,
                                        imagesObj.optString(subName),
                                        backgroundObj.optString(subName),
                                        isFromParent,
                                        !isFromParent,
                                        topic,
                                        topicMap,
                                        firstTopicName
                                    )
                                } else {
                                    data = SubjectData(
                                        subName,
                                        imagesObj.optString(subName),
                                        backgroundObj.optString(subName),
                                        false,
                                        false,
                                        "",
                                        topicMap,
                                        firstTopicName
                                    )
                                }
                                subDataList.add(data)
                            }

                            val pakData = PackageData(
                                packageTallentexArray.optJSONObject(p).optString("id"),
                                packageTallentexArray.optJSONObject(p).optString("name"),
                                responseObject.optString("msg_empty"),
                                subDataList,
                                responseObject.optString("no_data_msg_bottom")

                            )
                            // packageTallentexDataList is cleared with packageList at the start of
                            // each parse, so it holds only this response's packages.
                            packageTallentexDataList.add(pakData)

                        }

                    }
            }


            // Setting the adapter again makes the pager re-read getCount and the titles from the
            // rebuilt packageList.
            setViewPagerAdapter(pagerAdapter)
            }
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        // On a network error only the dialog is hidden; the views keep whatever state they had.
        hideLoadingDialog()
    }

    private fun makeMyRevisionListingAPICall() {
        // Uses the fragment's current activity here rather than the stored mActivity.
        showLoadingDialog(activity, "Loading...")

        // The fragment itself is passed as both the success and error listener, so results arrive
        // in onResponse or onErrorResponse.
        val sr = object : StringRequest(
            Request.Method.POST,
            WebServiceConstants.GET_MY_REVISION_LIST_TEST_API,
            this, this
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The POST body is the map built by PostParameters.setDashboardParams for this
                // activity.
                return PostParameters.setDashboardParams(mActivity)
            }
        }
        // Volley response caching is turned off, so each call asks the server again.
        sr.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(sr, ID_MY_REVISION_LIST_SUBJECTS)
    }
}
