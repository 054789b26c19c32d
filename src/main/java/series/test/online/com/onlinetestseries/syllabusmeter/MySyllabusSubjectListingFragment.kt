/*
 * Shows one syllabus package as a list of subjects with checkable topics, and posts the checked
 * topics back to the server. setData must run before the view is built, because
 * onFragmentViewHolderCreated reads mPackage right away, and onAttach supplies the activity used
 * for the adapter and the request parameters. Ticking a topic changes the package model in place,
 * marks the screen as having unsaved changes through flag and onBackListner, and shows the update
 * bar. The update button gathers every checked topic into a comma-joined id list and a percentage,
 * then sends a Volley POST. A success reply clears the unsaved state and rebuilds the list.
 */
package series.test.online.com.onlinetestseries.syllabusmeter

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.interfaces.OnBackPressed
import series.test.online.com.onlinetestseries.interfaces.OnDetailOpened
import series.test.online.com.onlinetestseries.interfaces.OnItemCheckedListener
import series.test.online.com.onlinetestseries.revisionlist.VerticalSpaceItemDecoration
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class MySyllabusSubjectListingFragment : BaseMaterialFragment(), OnItemCheckedListener, Response.Listener<String>, Response.ErrorListener, OnDetailOpened {

    /**
     * Tag under which the update request is added to the shared AppController request queue.
     */
    val ID_MY_SYLLABOUS_INDEX_LIST_SUBJECTS = "my_syllabous_index_list_subjects"

    lateinit var mPackage: PackageArray
    lateinit var onBackListner: OnBackPressed
    lateinit var mActivity: Activity
    /**
     * True while checkbox changes have not yet been saved. It is mirrored to onBackListner each
     * time it changes.
     */
    var flag: Boolean = false
    var isAnyItemExpanded: Boolean? = null
    /**
     * Index of the subject row the adapter last reported as opened, or -1 before any report.
     */
    var expandedItemPosition = -1
    lateinit var adapter: MySyllabusSubjectParentRecyclerViewAdapter
    lateinit var onDetailOpened: OnDetailOpened

    /**
     * Called by the adapter. It records the open row so onResponse can reopen that same row after
     * it rebuilds the adapter.
     */
    override fun updateIsOpened(flag: Boolean, pos: Int) {
        isAnyItemExpanded = flag
        expandedItemPosition = pos
    }

    /**
     * Edits the model objects directly, so the adapter sees the new state without a reload.
     * Checking a topic of weightage 10 when the subject's completedWeightage is 20 makes it 30,
     * and unchecking makes it 20 again. The subject percentage is then recalculated from the new
     * total.
     */
    override fun onItemChecked(parentItemPosition: Int, childItemPosition: Int, isItemCheck: Boolean) {
        val parentItem = mPackage.subject[parentItemPosition]
        val childItem = parentItem.topic[childItemPosition]
        childItem.checkbox = isItemCheck
        if (isItemCheck) {
            parentItem.completedWeightage = parentItem.completedWeightage + childItem.weightage
            childItem.status = "Completed"
        } else {
            parentItem.completedWeightage = parentItem.completedWeightage - childItem.weightage
            childItem.status = "Not Completed"
        }
        parentItem.topic[childItemPosition] = childItem
        parentItem.subjectPercentage = (parentItem.completedWeightage / parentItem.totalWeightage) * 100
        mPackage.subject[parentItemPosition] = parentItem
        flag = true
        // Tells the back handler there are unsaved edits.
        onBackListner.updateMyFlag(flag)
        getFragmentViewHolder().let {
            // Shows the update bar only after at least one topic has been toggled.
            if (flag) it.llUpdate.visibility = View.VISIBLE
        }
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        getFragmentViewHolder().tvHeading.text = mPackage.headerText
        // Math.rint returns a Double, so the text shows a decimal, for example "73.0%".
        getFragmentViewHolder().tvTotalProgress.text = "${Math.rint(mPackage.completionPercentage.toDouble())}%"
        getFragmentViewHolder().progressBar_total_syllabus.progress = mPackage.completionPercentage

        // This cast needs the subject list to be an ArrayList at runtime. The adapter reports
        // checks and open rows back to this fragment.
        adapter = MySyllabusSubjectParentRecyclerViewAdapter(mActivity, mPackage.subject as ArrayList<Subject>)
        adapter.setListener(this)
        adapter.setOnDetailOpenListener(this)
        val mLayoutManager = LinearLayoutManager(activity)
        getFragmentViewHolder().rvMySyllabusMeter.layoutManager = mLayoutManager
        getFragmentViewHolder().rvMySyllabusMeter.adapter = adapter

        getFragmentViewHolder().tvUpdateSyllabus.setOnClickListener {
            val topicIdsBuilder = StringBuilder()
            var percentageCompleted = 0.0
            // Empty for the first id, so the result has no leading comma, for example "12,15,40".
            var prefix = ""

            // Visits every topic of every subject. Only topics whose checkbox is currently set add
            // their id and weightage, so the total always reflects the present state rather than
            // earlier toggles.
            repeat(mPackage.subject.size) { i ->
                repeat(mPackage.subject[i].topic.size) { j ->
                    if (mPackage.subject[i].topic[j].checkbox) {
                        topicIdsBuilder.append(prefix)
                        topicIdsBuilder.append(mPackage.subject[i].topic[j].topicId)
                        percentageCompleted += mPackage.subject[i].topic[j].weightage
                        prefix = ","
                    }

                }
            }

            // The summed weightages divided by 100 give the percentage. Checked weightages that
            // total 4550 give 45.5.
            val comPercentage = percentageCompleted / 100
            // Values above 90 are sent and shown one point lower
            if (Math.rint(comPercentage) > 90.00) {
                // A total of 9200 gives 92.0, and rint(92.0) is greater than 90, so "91.0" is sent
                // and "91.0%" is shown. At 9040, rint gives 90, so the else branch sends "90.4".
                updateMySyllabousIndexListingAPICall(topicIdsBuilder.toString(), (comPercentage - 1).toString())
                getFragmentViewHolder().let {
                    it.tvTotalProgress.text = "${Math.rint(comPercentage) - 1}%"
                    it.progressBar_total_syllabus.progress = (comPercentage - 1).toInt()
                }
            }
            else {
                updateMySyllabousIndexListingAPICall(topicIdsBuilder.toString(), comPercentage.toString())
                getFragmentViewHolder().let {
                    it.tvTotalProgress.text = "${Math.rint(comPercentage)}%"
                    it.progressBar_total_syllabus.progress = comPercentage.toInt()
                }
            }
        }
    }

    /**
     * Handles the reply to the update POST. The loading dialog is hidden first, whatever the
     * outcome.
     */
    override fun onResponse(response: String?) {
        hideLoadingDialog()
        OnlineTestLog.e(String.format("Update MY Syllabous Response handled: (%s)", response))
        try {
            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                    // Only an explicit "success" status clears the unsaved state. Any other reply
                    // leaves the update bar visible, so the user can resend.
                    if (jsonObject.has("status") && jsonObject.optString("status").equals("success", ignoreCase = true)) {
                        flag = false
                        onBackListner.updateMyFlag(flag)
                        getFragmentViewHolder().llUpdate.visibility = View.GONE
                        // Marks the recorded row as expanded only when a position was reported and
                        // the last report said it was open.
                        if (expandedItemPosition != -1)
                            if (isAnyItemExpanded!!)
                                mPackage.subject[expandedItemPosition].expanded = true
                        // Builds a new adapter and layout manager on the same subject list, so the
                        // rows redraw from the saved model with the expanded state restored.
                        adapter = MySyllabusSubjectParentRecyclerViewAdapter(mActivity, mPackage.subject as ArrayList<Subject>)
                        adapter.setListener(this)
                        adapter.setOnDetailOpenListener(this)
                        val mLayoutManager = LinearLayoutManager(activity)
                        getFragmentViewHolder().rvMySyllabusMeter.layoutManager = mLayoutManager
                        getFragmentViewHolder().rvMySyllabusMeter.adapter = adapter
                        Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show()
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the update button. It shows a loading dialog and queues the POST; this fragment
     * receives both the success and the error callbacks.
     */
    private fun updateMySyllabousIndexListingAPICall(topicIds: String, percentage: String) {
        try {
            System.out.println(topicIds)
            System.out.println(percentage)
            showLoadingDialog(activity, "Loading...")
            val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.UPDATE_MY_SYLLABUS_INDEX_API, this, this) {
                // Volley calls this when it builds the request body. The syllabus id, the topic id
                // list and the percentage are passed to PostParameters here.
                override fun getParams(): Map<String, String> {
                    return PostParameters.setUpdateMySyllabusParams(mActivity, mPackage.syllabusId, topicIds, percentage.toString())
                }
            }
            // Caching is turned off, so every update goes to the server.
            stringRequest.setShouldCache(false)
            AppController.getInstance().addToRequestQueue(stringRequest, ID_MY_SYLLABOUS_INDEX_LIST_SUBJECTS)
        } catch (e: Exception) {
            println(e.toString())
        }
    }

    /**
     * Errors only close the dialog. The unsaved flag and the update bar stay as they were, so the
     * update can be retried.
     */
    override fun onErrorResponse(error: VolleyError?) {
        hideLoadingDialog()
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Keeps the host activity for the adapter, the response validation and the request
        // parameters. A null activity here throws.
        mActivity = activity!!
    }

    override fun createFragmentViewHolder(view: View?): MySyllabusSubjectListingFragmentViewHolder {
        return MySyllabusSubjectListingFragmentViewHolder(view)
    }

    override fun getFragmentViewHolder(): MySyllabusSubjectListingFragmentViewHolder {
        return super.getFragmentViewHolder() as MySyllabusSubjectListingFragmentViewHolder
    }

    /**
     * Holds the views of the fragment layout. It is created through createFragmentViewHolder and
     * reached by the cast in getFragmentViewHolder.
     */
    inner class MySyllabusSubjectListingFragmentViewHolder : BaseFragmentViewHolder {
        lateinit var rvMySyllabusMeter: RecyclerView
        lateinit var tvTallentexNoData: TextView
        lateinit var cv_overall_syllabus_progress: CardView
        lateinit var tvHeading: TextView
        lateinit var tvTotalProgress: TextView
        lateinit var tvUpdateSyllabus: TextView
        lateinit var progressBar_total_syllabus: ProgressBar
        lateinit var llUpdate: LinearLayout

        constructor(view: View?) : super(view) {
            rvMySyllabusMeter = view!!.findViewById(R.id.rvMySyllabusMeter)
            // Adds 30 of vertical spacing between subject rows.
            rvMySyllabusMeter.addItemDecoration(VerticalSpaceItemDecoration(30))
            tvTallentexNoData = view.findViewById(R.id.tvTallentexNoData)
            cv_overall_syllabus_progress = view.findViewById(R.id.cv_overall_syllabus_progress)
            tvHeading = view.findViewById(R.id.tvHeading)
            tvTotalProgress = view.findViewById(R.id.tvTotalProgress)
            tvUpdateSyllabus = view.findViewById(R.id.tvUpdateSyllabus)
            progressBar_total_syllabus = view.findViewById(R.id.progressBar_total_syllabus)
            llUpdate = view.findViewById(R.id.llUpdate)
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_my_syllabous_index_subject_listing
    }

    /**
     * Nothing is written to the bundle. The package and the listener come only from setData.
     */
    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    /**
     * Must be called before the fragment's view is created, because mPackage and onBackListner are
     * lateinit and are read during view setup and on topic checks.
     */
    fun setData(pkg: PackageArray, listner: OnBackPressed) {
        mPackage = pkg
        onBackListner = listner
    }

    fun setOnDetailOpenListener(onDetailOpened: OnDetailOpened) {
        this.onDetailOpened = onDetailOpened
    }


}
