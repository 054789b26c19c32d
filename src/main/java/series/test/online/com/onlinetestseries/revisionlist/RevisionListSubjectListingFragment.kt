/*
 * Shows the subject list of one package, optionally with a class chooser that switches between
 * several packages. The setters must be called before the view is built, because
 * onFragmentViewHolderCreated reads them only once to choose between the chooser and the plain
 * list. showPackage swaps in a new SubjectAdapter or the no-data message. The adapter's rows read
 * and change isSelected, isExpanded and selectedTopic on the SubjectData objects themselves. Those
 * states therefore survive rebinding and a new adapter for the same package. Taps on a subject or
 * topic are passed to mListener with the topic's question-list JSON.
 */
package series.test.online.com.onlinetestseries.revisionlist

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import org.json.JSONArray
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils

/**
 * One tab of the revision list (and, under the bookmark name, of the bookmark list): the subjects
 * of a package, each opening on its first topic, and expandable to list all its topics. The tab of
 * the TALLENTEX package also gets the class-mapped packages and shows a class chooser above the
 * subjects. Tapping a subject or a topic is passed to the listener with the topic's question list.
 */
class RevisionListSubjectListingFragment : BaseMaterialFragment() {

    /**
     * Set in onAttach from a non-null activity; used as the context for the layout manager and
     * spinner adapter.
     */
    lateinit var mActivity: Activity
    /**
     * These fields are read when the view holder is created, so calling a setter afterwards does
     * not redraw the list.
     */
    private var mListener: RevisionListSubjectOrTopicClickListener? = null
    private var mPackageData: PackageData? = null
    private var mTallentexPackageDataList: ArrayList<PackageData>? = null
    /**
     * When this is null or lists one class or fewer, the chooser stays hidden and only
     * mPackageData is shown.
     */
    private var mTallentexPackageArray: JSONArray? = null

    fun setListener(listener: RevisionListSubjectOrTopicClickListener) {
        mListener = listener
    }

    fun setData(packageData: PackageData) {
        mPackageData = packageData
    }

    fun setTallentexPackagDataList(packageDataList: ArrayList<PackageData>) {
        mTallentexPackageDataList = packageDataList
    }

    fun setTallentexPackageArray(packageArray: JSONArray?) {
        mTallentexPackageArray = packageArray
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity!!
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_revision_list_subject_listing
    }

    override fun createFragmentViewHolder(view: View?): RevisionListSubjectListingViewHolder {
        return RevisionListSubjectListingViewHolder(view!!)
    }

    override fun getFragmentViewHolder(): RevisionListSubjectListingViewHolder {
        return super.getFragmentViewHolder() as RevisionListSubjectListingViewHolder
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        val holder = getFragmentViewHolder()
        holder.rvSubjects.layoutManager = LinearLayoutManager(mActivity)

        // Local copies let the null checks below apply inside the spinner listener without
        // re-reading the fields.
        val classArray = mTallentexPackageArray
        val classPackages = mTallentexPackageDataList
        // The class chooser is offered only on the tab that got the class mapping, and only when
        // the mapping names more than one class (the pager fills the list only then).
        if (classArray != null && classArray.length() > 1 && classPackages != null) {
            holder.llClass.visibility = View.VISIBLE
            val classNames = ArrayList<String>()
            // Defaults to the first class when no class id matches this tab's package id.
            var selected = 0
            for (i in 0 until classArray.length()) {
                val classObj = classArray.optJSONObject(i)
                // Null entries still add a name, so spinner positions stay aligned with indexes in
                // classArray.
                classNames.add(classObj?.optString("name") ?: "")
                if (classObj != null && mPackageData != null && classObj.optString("id") == mPackageData!!.id) {
                    selected = i
                }
            }
            val classAdapter = ArrayAdapter(mActivity, R.layout.list_item_custom_spinner, R.id.text1, classNames)
            holder.spnClass.adapter = classAdapter
            // Passing false selects without animation. The first package is shown directly on the
            // next line rather than relying on the listener, which is attached afterwards.
            holder.spnClass.setSelection(selected, false)
            showPackage(findClassPackage(classArray.optJSONObject(selected)?.optString("id")))
            holder.spnClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Each pick builds a fresh adapter for that class's package, or shows the
                    // no-data message when none is found.
                    showPackage(findClassPackage(classArray.optJSONObject(position)?.optString("id")))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } else {
            holder.llClass.visibility = View.GONE
            showPackage(mPackageData)
        }
    }

    /**
     * The class-mapped package with this id; the tab's own package when it is that class; null
     * when the class has no list data.
     */
    private fun findClassPackage(packageId: String?): PackageData? {
        // The return inside forEach is inlined, so it returns from findClassPackage itself, not
        // just from the lambda.
        mTallentexPackageDataList?.forEach { if (it.id == packageId) return it }
        if (mPackageData != null && mPackageData!!.id == packageId) return mPackageData
        return null
    }

    private fun showPackage(packageData: PackageData?) {
        val holder = getFragmentViewHolder()
        // A null or empty package shows the message instead. The text falls back to the tab's own
        // package, and to "" when both are null.
        if (packageData == null || packageData.subjectList.isEmpty()) {
            holder.rvSubjects.visibility = View.GONE
            holder.tvNoData.visibility = View.VISIBLE
            holder.tvNoData.text = (packageData ?: mPackageData)?.noDataMsgBottom ?: ""
            // Clearing the adapter keeps the previous class's rows from staying attached behind
            // the message.
            holder.rvSubjects.adapter = null
        } else {
            holder.tvNoData.visibility = View.GONE
            holder.rvSubjects.visibility = View.VISIBLE
            holder.rvSubjects.adapter = SubjectAdapter(packageData)
        }
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    inner class RevisionListSubjectListingViewHolder(view: View) : BaseFragmentViewHolder(view) {
        val llClass: LinearLayout = view.findViewById(R.id.ll_revision_list_class)
        val spnClass: Spinner = view.findViewById(R.id.spn_revision_list_class)
        val rvSubjects: RecyclerView = view.findViewById(R.id.rv_revision_list_subjects)
        val tvNoData: TextView = view.findViewById(R.id.tv_revision_list_no_data)

        init {
            // Adds 20 pixels below each subject card except the last.
            rvSubjects.addItemDecoration(VerticalSpaceItemDecoration(20))
        }
    }

    /**
     * Subject rows of one package. A row is highlighted when it was the subject last opened
     * (isSelected); it shows its topics when expanded, with the topic last opened highlighted.
     */
    inner class SubjectAdapter(private val packageData: PackageData) : RecyclerView.Adapter<SubjectViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_revision_list_subject_listing, parent, false)
            return SubjectViewHolder(view)
        }

        override fun getItemCount(): Int = packageData.subjectList.size

        override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
            val data = packageData.subjectList[position]
            holder.tvSubject.text = CommonUtils.capitalize(data.subject)
            // For example, a subject with three entries in topicMap shows "3 topic(s)".
            holder.tvTopicCount.text = "${data.topicMap.size} topic(s)"
            if (!TextUtils.isEmpty(data.subIcon)) {
                // Each image view is cleared when there is no URL, so a recycled row does not keep
                // the previous subject's image.
                Picasso.get().load(data.subIcon).into(holder.ivIcon)
            } else {
                holder.ivIcon.setImageDrawable(null)
            }
            if (!TextUtils.isEmpty(data.subBackground)) {
                Picasso.get().load(data.subBackground).into(holder.ivBackground)
            } else {
                holder.ivBackground.setImageDrawable(null)
            }
            // The highlight is taken from the shared SubjectData flag, so it survives scrolling
            // and recycling.
            holder.rlHeader.setBackgroundResource(if (data.isSelected) R.color.gray_bg_highlighted else R.color.White)
            holder.ivExpand.setImageResource(if (data.isExpanded) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp)

            // A subject opens on its first topic.
            holder.rlHeader.setOnClickListener {
                // A subject with an empty defaultTopic ignores taps.
                val topic = data.defaultTopic
                if (!TextUtils.isEmpty(topic)) {
                    // The flag is set without rebinding the row, so the highlight appears only on
                    // its next bind.
                    data.isSelected = true
                    // The topic's question JSON is passed as "" when topicMap has no entry for it.
                    mListener?.onSubjectTopicItemClick(true, data.subject, topic, packageData.packageName, data.topicMap[topic] ?: "")
                }
            }
            holder.ivExpand.setOnClickListener {
                data.isExpanded = !data.isExpanded
                // adapterPosition is read at click time, so the right row is rebound even if
                // positions have moved since binding.
                notifyItemChanged(holder.adapterPosition)
            }

            // Topic views are rebuilt on every bind, so a recycled row never keeps another
            // subject's topics.
            holder.llTopics.removeAllViews()
            if (data.isExpanded) {
                holder.llTopics.visibility = View.VISIBLE
                val inflater = LayoutInflater.from(holder.itemView.context)
                // Topics are sorted by plain String order, which is case-sensitive: "Geometry"
                // comes before "algebra".
                for (topic in data.topicMap.keys.sorted()) {
                    val tvTopic = inflater.inflate(R.layout.item_revision_list_topic, holder.llTopics, false) as TextView
                    tvTopic.text = CommonUtils.capitalize(topic)
                    if (topic == data.selectedTopic) {
                        tvTopic.setBackgroundResource(R.color.gray_bg_highlighted)
                    }
                    tvTopic.setOnClickListener {
                        // Like isSelected, the highlight for the chosen topic shows only after the
                        // row is next bound.
                        data.selectedTopic = topic
                        mListener?.onSubjectTopicItemClick(false, data.subject, topic, packageData.packageName, data.topicMap[topic] ?: "")
                    }
                    holder.llTopics.addView(tvTopic)
                }
            } else {
                holder.llTopics.visibility = View.GONE
            }
        }
    }

    /**
     * A nested class rather than an inner one, since it needs nothing from the fragment.
     */
    class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlHeader: RelativeLayout = view.findViewById(R.id.rl_revision_subject_header)
        val ivBackground: ImageView = view.findViewById(R.id.iv_revision_subject_background)
        val ivIcon: ImageView = view.findViewById(R.id.iv_revision_subject_icon)
        val tvSubject: TextView = view.findViewById(R.id.tv_revision_subject_name)
        val tvTopicCount: TextView = view.findViewById(R.id.tv_revision_subject_topic_count)
        val ivExpand: ImageView = view.findViewById(R.id.iv_revision_subject_expand)
        val llTopics: LinearLayout = view.findViewById(R.id.ll_revision_subject_topics)
    }
}
