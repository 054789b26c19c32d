/*
 * Loads the student's bookmark list from a web service and shows it as one tab per bought package,
 * each tab a BookmarkListSubjectListingFragment. onCreate installs an empty adapter, and
 * onFragmentViewHolderCreated styles the tabs and sends the POST request. onResponse turns the
 * reply into JSON, validates it and hands it to parseListingData, which rebuilds packageList and
 * packageTallentexDataList and re-sets the adapter. A click in a child tab calls
 * onSubjectTopicItemClick, which stores the chosen package, subject and topic and opens
 * BookmarkListQnsAnsFragment. Any later parse reads those stored values to mark the matching
 * subject.
 */
package series.test.online.com.onlinetestseries.bookmarklist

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

import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.BaseTabsViewPageFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.revisionlist.PackageData
import series.test.online.com.onlinetestseries.revisionlist.SubjectData
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.SlidingTabLayout
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Acts as its own Volley success and error listener and as the click listener given to every child
 * tab, so the request results and child clicks all come back to this instance.
 */
class MyBookmarkListSubjectsPager :
    BaseTabsViewPageFragment(),
    Response.Listener<String>,
    Response.ErrorListener,
    BookmarkListSubjectOrTopicClickListener {
    /**
     * These four fields hold the last clicked selection. They start empty, so no subject is marked
     * until a click has happened.
     */
    var isFromParent = false
    var subject = ""
    var topic = ""
    var packageName = ""
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreate, so onCreate and the
     * request code can use it.
     */
    lateinit var mActivity: Activity
    internal lateinit var pagerAdapter: SamplePagerAdapter
    lateinit var responseObject: JSONObject
    var packageIdArray = JSONArray()
    var packageTallentexArray = JSONArray()
    /**
     * Tag under which the listing request is added to the shared request queue.
     */
    val ID_MY_BOOKMARK_LIST_SUBJECTS = "my_bookmark_list_subjects"
    var packageList = ArrayList<PackageData>()
    var packageTallentexDataList = ArrayList<PackageData>()
    /**
     * Adapter position of the package whose entry has a "gid" key, or -1 when there is none. In
     * that case no tab gets the tallentex data. If several packages have "gid", the last one wins.
     */
    private var tellentexPagerIndex = -1

    /**
     * This method is defined from [BookmarkListSubjectOrTopicClickListener]. This method is called when user
     * clicks either on subject or any topic of particular subject inside child fragment.
     *
     * @param subject   subject String.
     * @param topicJson topic JSON String.
     * @param packageName   packageName String.
     */
    override fun onSubjectTopicItemClick(isFromParent: Boolean, subject: String, topic: String, packageName: String, topicJson: String) {
        // Stored so that parseListingData can find this package and subject by name and mark it
        // with the click's flag and topic.
        this.isFromParent = isFromParent
        this.packageName = packageName
        this.subject = subject
        this.topic = topic
        val bookmarkListQnsAnsFragment = BookmarkListQnsAnsFragment()
        val args = Bundle()
        // The child's topic JSON is passed through unchanged under the "subject_topic" key.
        args.putString("subject_topic", topicJson)
        bookmarkListQnsAnsFragment.arguments = args
        addToBackStack(mActivity as FragmentActivity, bookmarkListQnsAnsFragment)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // packageList is still empty here, so the adapter reports zero pages until a response has
        // been parsed.
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        setViewPagerAdapter(pagerAdapter)
        setTitle("My Bookmark List")
        CommonUtils.pushCustomEvent(mActivity, "student_my_bookmark_list", "Student My Bookmark List")
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The cast holds because createFragmentViewHolder always builds a
        // MyRevisionListSubjectsPagerViewHolder.
        val holder = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder?
        setTabsDistributeEvenly(false)
        holder!!.slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                // The indicator is white only while the fragment is visible. Otherwise the colour
                // is 0, which is fully transparent as an ARGB int.
                return if (isVisible) resources.getColor(R.color.White) else 0
            }
        })
        holder.slidingTabLayout.setBackgroundColor(resources.getColor(R.color.theme_accent))
        // The request is sent each time the view holder is created, so every new view reloads the
        // list from the server.
        makeMyRevisionListingAPICall()
    }

    override fun createFragmentViewHolder(view: View): MyRevisionListSubjectsPagerViewHolder {
        return MyRevisionListSubjectsPagerViewHolder(view)
    }

    /**
     * This method is called inside onResponse method to split and extract my revision list data from the JSON data, acquired from the webservice.
     */
    private fun parseListingData(response: JSONObject) {
        // All parse output is reset first, so a repeated response replaces the earlier lists
        // instead of adding to them, and a stale tallentex index is not reused.
        packageList.clear()
        packageTallentexDataList.clear()
        tellentexPagerIndex = -1
        // With no "bought_my_packages" array, the empty view shows "msg_empty" and the pager is
        // hidden.
        if (response.optJSONArray("bought_my_packages") == null) {
            val holder1 = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder?
            holder1!!.rlNoBookmarkList.visibility = View.VISIBLE
            holder1.tvNoBookmarkList.text = response.optString("msg_empty")
            holder1.flViewPagerParent.visibility = View.GONE
        } else {
            val holder2 = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder?
            holder2!!.flViewPagerParent.visibility = View.VISIBLE
            packageIdArray = response.optJSONArray("bought_my_packages")
            val dataObject = response.optJSONObject("data")
            // The packages exist but there is no "data" object, so the empty view shows
            // "no_data_msg_bottom" instead.
            if (dataObject == null) {
                val holder3 = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder?
                holder3!!.rlNoBookmarkList.visibility = View.VISIBLE
                holder3.tvNoBookmarkList.text = response.optString("no_data_msg_bottom")
                holder3.flViewPagerParent.visibility = View.GONE
            } else {
                val holder4 = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder?
                holder4!!.rlNoBookmarkList.visibility = View.GONE
                val imagesObject = response.optJSONObject("all_images")
                // Background images are looked up by subject name, just like the images in
                // imagesObject.
                val backgeoundImageObjects = response.optJSONObject("all_images").optJSONObject("background")
                val packageCount = packageIdArray.length()
                val lastIndex = packageCount - 1

                if (lastIndex >= 0) {
                    for (i in 0 until packageCount) {

                        //Remember the adapter index of the tallentex package, so its tab can get the tallentex data
                        if (packageIdArray.optJSONObject(i).has("gid")) {
                            // Every pass adds exactly one package, so packageList.size equals i
                            // here. For packages [A, B(gid), C], B is at index 1.
                            tellentexPagerIndex = packageList.size
                        }

                        //Fetch tablayout subject list and set data
                        val subjectList = ArrayList<SubjectData>()
                        // Subjects are read only when the package has a non-empty id that is also
                        // a key in "data". Otherwise the package still gets a tab, but its subject
                        // list is empty.
                        if (!TextUtils.isEmpty(packageIdArray.optJSONObject(i).optString("id")) &&
                            dataObject.has(packageIdArray.optJSONObject(i).optString("id"))
                        ) {
                            val subjectObject = dataObject.optJSONObject(packageIdArray.optJSONObject(i).optString("id"))
                            val subjectObjectKeys = subjectObject.keys()
                            while (subjectObjectKeys.hasNext()) {
                                val subject = subjectObjectKeys.next()
                                val topicObject = subjectObject.optJSONObject(subject)
                                val topicObjectKeys = topicObject.keys()
                                // The LinkedHashMap keeps topics in the order the keys iterate.
                                // Each value is that topic's JSON array as a string, and
                                // firstTopic is the first key seen.
                                val topicListLinkedHashMap = LinkedHashMap<String, String>()
                                var firstTopic = ""
                                while (topicObjectKeys.hasNext()) {
                                    val topic = topicObjectKeys.next()
                                    if (TextUtils.isEmpty(firstTopic)) {
                                        firstTopic = topic
                                    }
                                    topicListLinkedHashMap[topic] = topicObject.optJSONArray(topic).toString()
                                }
                                // This placeholder is always replaced by one of the two branches
                                // below.
                                var subjectData = SubjectData("", "", "", false, false, "", LinkedHashMap(), "")

                                // A subject is marked only when the stored packageName is
                                // non-empty and equals this package's name ignoring case, and the
                                // subject is non-empty and equals the stored subject. For example,
                                // after a click on "Kinematics" under "Physics" with isFromParent
                                // false, Physics gets false, true and "Kinematics", while other
                                // subjects get false, false and "".
                                if (!TextUtils.isEmpty(packageName) && packageName.equals(packageIdArray.optJSONObject(i).optString("name"), ignoreCase = true) && !TextUtils.isEmpty(
                                        subject
                                    ) && this.subject == subject
                                ) {
                                    subjectData = SubjectData(subject, imagesObject.optString(subject), backgeoundImageObjects.optString(subject), isFromParent, !isFromParent, topic, topicListLinkedHashMap, firstTopic)

                                } else {
                                    subjectData = SubjectData(subject, imagesObject.optString(subject), backgeoundImageObjects.optString(subject), false, false, "", topicListLinkedHashMap, firstTopic)
                                }
                                subjectList.add(subjectData)
                            }
                        }

                        //Create list of packages with their subjects and topics as well as other overall page data
                        val packageData = PackageData(
                            packageIdArray.optJSONObject(i).optString("id"),
                            packageIdArray.optJSONObject(i).optString("name"), response.optString("msg_empty"), subjectList,
                            response.optString("no_data_msg_bottom")
                        )
                        packageList.add(packageData)
                    }
                }

                // The raw "package_class_mapping" array is kept as well, because the tallentex tab
                // receives it together with the parsed list.
                val sourceArrays = response.optJSONArray("package_class_mapping")
                packageTallentexArray = sourceArrays

                // A mapping of one entry or none is skipped, so the tallentex list is built only
                // when there are at least two mapped packages. packageTallentexDataList is
                // cleared at the start of parsing, so a second successful response replaces the
                // entries of the first.
                if (packageTallentexArray != null && packageTallentexArray.length() > 1) {
                    val packageTallentexCount = packageTallentexArray.length()
                    val tallentexlastIndex = packageTallentexCount - 1

                    if (tallentexlastIndex >= 0) {
                        for (i in 0 until packageTallentexCount) {
                            // Unlike the main package loop, a mapping entry whose id is not a key
                            // in "data" produces no entry at all, so this list can be shorter than
                            // the mapping.
                            if (dataObject.has(packageTallentexArray.optJSONObject(i).optString("id"))) {
                                val subjectObject = dataObject.optJSONObject(packageTallentexArray.optJSONObject(i).optString("id"))
                                val subjectObjectKeys = subjectObject.keys()
                                val subjectList = ArrayList<SubjectData>()
                                while (subjectObjectKeys.hasNext()) {
                                    val subject = subjectObjectKeys.next()
                                    val topicObject = subjectObject.optJSONObject(subject)
                                    val topicObjectKeys = topicObject.keys()
                                    val topicListLinkedHashMap = LinkedHashMap<String, String>()
                                    var firstTopic = ""
                                    while (topicObjectKeys.hasNext()) {
                                        val topic = topicObjectKeys.next()
                                        if (TextUtils.isEmpty(firstTopic)) {
                                            firstTopic = topic
                                        }
                                        topicListLinkedHashMap[topic] = topicObject.optJSONArray(topic).toString()
                                    }
                                    var subjectData = SubjectData("", "", "", false, false, "", LinkedHashMap(), "")

                                    // Uses the same selection check as the main loop, but compares
                                    // against the mapping entry's name.
                                    if (!TextUtils.isEmpty(packageName) && packageName.equals(
                                            packageTallentexArray.optJSONObject(i).optString("name"),
                                            ignoreCase = true
                                        ) && !TextUtils.isEmpty(
                                            subject
                                        ) && this.subject == subject
                                    ) {
                                        subjectData = SubjectData(subject, imagesObject.optString(subject), backgeoundImageObjects.optString(subject), isFromParent, !isFromParent, topic, topicListLinkedHashMap, firstTopic)
                                    } else {
                                        subjectData = SubjectData(subject, imagesObject.optString(subject), backgeoundImageObjects.optString(subject), false, false, "", topicListLinkedHashMap, firstTopic)
                                    }
                                    subjectList.add(subjectData)
                                }

                                val packageTallentexData = PackageData(
                                    packageTallentexArray.optJSONObject(i).optString("id"),
                                    packageTallentexArray.optJSONObject(i).optString("name"), response.optString(
                                        "msg_empty"
                                    ), subjectList,
                                    response.optString("no_data_msg_bottom")
                                )
                                packageTallentexDataList.add(packageTallentexData)
                            }
                        }
                    }
                }
                // Setting the adapter again makes the pager rebuild its tabs from the newly filled
                // packageList.
                setViewPagerAdapter(pagerAdapter)
            }
        }
    }

    override fun onResponse(response: String?) {
        // The loading dialog is closed before parsing, so it goes away even if the body cannot be
        // parsed or fails validation.
        hideLoadingDialog()
        OnlineTestLog.d(String.format(" Response handled: (%s)", response))
        try {
            // If parsing fails, the response is dropped and nothing below runs.
            responseObject = JSONObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // Parsing runs only when ValidationUtils accepts the response. Otherwise the view keeps
        // its current state.
        if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
            parseListingData(responseObject)
        }
    }

    /**
     * On a network or server error only the dialog is closed, and the previous tabs or empty view
     * stay as they were.
     */
    override fun onErrorResponse(volleyError: VolleyError?) {
        hideLoadingDialog()
    }

    /**
     * This method is called to make my bookmark listing api webservice call.
     */
    private fun makeMyRevisionListingAPICall() {
        showLoadingDialog(activity, "Loading...")
        // A POST request whose form body comes from the overridden getParams. This fragment is
        // both the success and the error listener.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_MY_BOOKMARK_LIST_TEST_API, this, this) {
            override fun getParams(): Map<String, String> {
                return PostParameters.setDashboardParams(mActivity)
            }
        }
        // Caching is off, so each call asks the server again and never shows a stored reply.
        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_MY_BOOKMARK_LIST_SUBJECTS)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.layout_my_bookmark_list_subjects
    }

    /**
     * Adds the empty-state layout, its message text and the pager's parent frame to the base
     * holder's pager and tab ids.
     */
    class MyRevisionListSubjectsPagerViewHolder(view: View) :
        BaseTabsViewPagerFragmentVH(view, R.id.viewpager, R.id.sliding_tabs) {
        var rlNoBookmarkList: RelativeLayout = view.findViewById(R.id.rl_no_bookmark_list)
        var tvNoBookmarkList: TextView = view.findViewById(R.id.tv_no_bookmark_list)
        var flViewPagerParent: FrameLayout = view.findViewById(R.id.fl_pager_parent)
    }

    internal inner class SamplePagerAdapter(fm: FragmentManager) :
        BaseTabsViewPagerAdapter(fm) {
        /**
         * Pages come straight from packageList, so the count changes only after parseListingData
         * has refilled the list and re-set the adapter.
         */
        override fun getCount(): Int {
            return packageList.size
        }

        /**
         * Each call builds a new child fragment, sets this pager as its click listener and gives
         * it the package at this position.
         */
        override fun getFragment(position: Int): BaseMaterialFragment {
            val bookmarkListSubjectListingFragment = BookmarkListSubjectListingFragment()
            bookmarkListSubjectListingFragment.setListener(this@MyBookmarkListSubjectsPager)
            bookmarkListSubjectListingFragment.setData(packageList[position])
            // Only the tab at tellentexPagerIndex gets the tallentex list and the raw mapping
            // array. When the index is -1, no tab matches.
            if (position == tellentexPagerIndex) {
                bookmarkListSubjectListingFragment.setTallentexPackagDataList(packageTallentexDataList)
                bookmarkListSubjectListingFragment.setTallentexPackageArray(packageTallentexArray)
            }
            return bookmarkListSubjectListingFragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The tab title is the package's packageName, which was taken from the package entry's
            // "name" field during parsing.
            return packageList[position].packageName
        }
    }
}
