/*
 * Loads the learning index with a POST request and shows one tab per returned package in a
 * sliding-tab pager. Once the view holder exists, the tabs are styled and the request starts.
 * onResponse hides the loading dialog, parses the JSON and fills packageList and the two image
 * objects. It then either shows the no-content message or sets the adapter again so the pager
 * rebuilds its tabs. SamplePagerAdapter reads packageList and the image fields straight from the
 * outer fragment, so its pages reflect whatever the last successful response stored.
 */
package series.test.online.com.onlinetestseries.learningindex

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.BaseTabsViewPageFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.learningindex.model.LearningIndexBaseModel
import series.test.online.com.onlinetestseries.learningindex.model.Package
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.SlidingTabLayout
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * The fragment is both the success and error listener, so the request passes this for both
 * callbacks.
 */
class MyLearningIndexSubjectPager : BaseTabsViewPageFragment(), Response.Listener<String>, Response.ErrorListener {


    /**
     * Created once in onCreate and set on the pager twice: empty at first, then again after
     * packages arrive.
     */
    internal lateinit var pagerAdapter: SamplePagerAdapter

    /**
     * Tag under which the listing request is added to the shared request queue.
     */
    val ID_MY_LEARNING_INDEX_LIST_SUBJECTS = "my_learning_index_list_subjects"

    /**
     * Empty until a successful response, when it is replaced wholesale; the adapter's count and
     * titles read it directly.
     */
    var packageList: ArrayList<Package> = ArrayList()

    /**
     * Set in onAttach and used for analytics, request parameters, response validation and error
     * handling; reading it before onAttach throws.
     */
    lateinit var mActivity: Activity

    lateinit var imgObj: JSONObject
    lateinit var backgroundImgObj: JSONObject

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The !! throws if the framework passes a null activity.
        this.mActivity = activity!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses childFragmentManager so tab pages are nested in this fragment; packageList is still
        // empty here, so the first adapter has zero pages.
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        setViewPagerAdapter(pagerAdapter)
        setTitle("My Learning Index")
        CommonUtils.pushCustomEvent(mActivity, "student_my_learning_index", "Student My Learning Index")

    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?,
                                             savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The cast relies on createFragmentViewHolder returning
        // MyRevisionListSubjectsPagerViewHolder.
        val holder = fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder

        setTabsDistributeEvenly(false)
        holder.slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {

            override fun getIndicatorColor(position: Int): Int {
                // The indicator is white while the fragment is visible and 0 otherwise.
                return if (isVisible) resources.getColor(R.color.White) else 0
            }
        })
        holder.slidingTabLayout.setBackgroundColor(resources.getColor(R.color.theme_accent))

        // The request is issued each time a view holder is created, so a recreated view fetches
        // the list again.
        makeMyLearningIndexListingAPICall()
    }

    override fun createFragmentViewHolder(view: View?): MyRevisionListSubjectsPagerViewHolder {
        return MyRevisionListSubjectsPagerViewHolder(view!!)
    }


    override fun onResponse(response: String?) {

        // Hidden before any parsing, so the dialog closes even when the body is empty, invalid or
        // not a success.
        hideLoadingDialog()
        val message = String.format(" Response handled: (%s)", response)
        OnlineTestLog.d(message)

        try {
            // An empty body, failed validation, a missing status or any status other than success
            // leaves the screen unchanged.
            if (!TextUtils.isEmpty(response)) {
                val mJsonObject = JSONObject(response!!)
                if (ValidationUtils.validateVolleyResponse(mJsonObject, mActivity)) {
                    if (mJsonObject.has("status")) {
                        val status = mJsonObject.optString("status")
                        if (status.equals("success", ignoreCase = true)) {
                            // Both image objects must be assigned before getFragment runs, since
                            // they are lateinit. If "all_images" or "background" is absent, an
                            // empty object is used instead.
                            imgObj = mJsonObject.optJSONObject("all_images") ?: JSONObject()
                            backgroundImgObj = imgObj.optJSONObject("background") ?: JSONObject()
                            // Gson parses the raw string separately from the JSONObject used for
                            // the status and image checks.
                            val responseModel = Gson().fromJson(response, LearningIndexBaseModel::class.java)
                            // The cast relies on the model's list being an ArrayList, which Gson
                            // uses for List fields by default.
                            packageList = responseModel.aPackage as ArrayList<Package>
                            // With no packages the message from no_content_message is shown
                            // instead of tabs.
                            if (packageList.size == 0) {
                                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).rlNoLearningIndex.visibility = View.VISIBLE
                                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).tvNoLearningIndex.visibility = View.VISIBLE
                                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).tvNoLearningIndex.text = mJsonObject.optString("no_content_message")
                            } else {
                                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).tvNoLearningIndex.visibility = View.GONE
                                (fragmentViewHolder as MyRevisionListSubjectsPagerViewHolder).rlNoLearningIndex.visibility = View.GONE

                                // Setting the adapter again makes the pager re-read getCount; for
                                // example, three packages give three tabs.
                                setViewPagerAdapter(pagerAdapter)
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // Only JSON parsing errors are caught; they are printed and the screen is left as it
            // was.
            e.printStackTrace()
        }

    }

    /**
     * Errors close the dialog and show the common error message.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
        // Failures are passed to the shared handler, which uses the activity to display the error.
        VolleyResponseErrorHandler(mActivity).handleError(error)

    }

    private fun makeMyLearningIndexListingAPICall() {
        // The dialog opened here is closed by whichever callback Volley calls.
        showLoadingDialog(activity, "Loading...")
        val postRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_MY_LEARNING_INDEX_API, this, this) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Form parameters are built from the activity on each request.
                return PostParameters.setDashboardParams(mActivity)
            }
        }

        // Caching is turned off, so each call reaches the server.
        postRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(postRequest, ID_MY_LEARNING_INDEX_LIST_SUBJECTS)
    }


    override fun getFragmentLayout(): Int {
        return R.layout.layout_my_learning_index_subjects
    }

    /**
     * Passes the pager and sliding-tab ids to the base holder, which looks those views up.
     */
    class MyRevisionListSubjectsPagerViewHolder(view: View) : BaseTabsViewPageFragment.BaseTabsViewPagerFragmentVH(view, R.id.viewpager, R.id.sliding_tabs) {

        var rlNoLearningIndex: RelativeLayout
        var tvNoLearningIndex: TextView
        var flViewPagerParent: FrameLayout
        var pager: ViewPager

        init {
            rlNoLearningIndex = view.findViewById(R.id.rl_no_learning_index)
            tvNoLearningIndex = view.findViewById(R.id.tv_no_learning_index)
            flViewPagerParent = view.findViewById(R.id.fl_pager_parent)

            pager = view.findViewById(R.id.viewpager)
            // Keeps one page on each side of the current tab alive.
            pager.setOffscreenPageLimit(1)
        }

    }


    /**
     * Declared inner so it can read packageList, imgObj and backgroundImgObj from the fragment.
     */
    inner class SamplePagerAdapter : BaseTabsViewPageFragment.BaseTabsViewPagerAdapter {

        constructor(fm: FragmentManager) : super(fm)

        override fun getCount(): Int {
            // Returns 0 before the first successful response.
            return packageList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val myLearningIndexSubjectData = packageList[position]
            // Each tab is titled with its package's packageSortName.
            return myLearningIndexSubjectData.packageSortName
        }

        /**
         * Each call builds a new listing fragment and hands it the package at this position plus
         * the shared subject and background image objects.
         */
        override fun getFragment(position: Int): BaseMaterialFragment {

            val learningIndexSubjectListingFragment = LearningIndexSubjectListingFragment()
            learningIndexSubjectListingFragment.setData(packageList[position])
            learningIndexSubjectListingFragment.setImgSubject(imgObj)
            learningIndexSubjectListingFragment.setBackgroundImgSubject(backgroundImgObj)
            return learningIndexSubjectListingFragment
        }
    }

}
