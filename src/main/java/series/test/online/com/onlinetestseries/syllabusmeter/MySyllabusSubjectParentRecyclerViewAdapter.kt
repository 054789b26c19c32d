/*
 * Shows subjects as expandable RecyclerView rows. The expanded flag lives on each Subject, so a
 * header tap flips it, reports it to OnDetailOpened and rebinds that row; binding an expanded row
 * adds one inflated view per topic. A checkbox change goes to OnItemCheckedListener with the
 * subject and topic positions. The adapter then rereads the topic status and the subject
 * percentage from the model, so the row shows whatever the listener left there.
 */
package series.test.online.com.onlinetestseries.syllabusmeter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.interfaces.OnDetailOpened
import series.test.online.com.onlinetestseries.interfaces.OnItemCheckedListener
import series.test.online.com.onlinetestseries.utils.CommonUtils

/**
 * Subject rows of a syllabus package: name and completion (percent and bar). Tapping a row opens
 * or closes its topic list; each topic has a checkbox that marks it completed. Checks go to the
 * OnItemCheckedListener, which updates the subject's totals; the row then shows the new percent.
 */
class MySyllabusSubjectParentRecyclerViewAdapter(private val mActivity: Activity, private val subjectList: ArrayList<Subject>) :
        RecyclerView.Adapter<MySyllabusSubjectParentRecyclerViewAdapter.SubjectViewHolder>() {

    /**
     * Optional. When unset, a box still toggles on screen but the model is not touched, so the
     * status and percent do not change.
     */
    private var mListener: OnItemCheckedListener? = null
    private var mOnDetailOpened: OnDetailOpened? = null

    fun setListener(listener: OnItemCheckedListener) {
        mListener = listener
    }

    fun setOnDetailOpenListener(onDetailOpened: OnDetailOpened) {
        mOnDetailOpened = onDetailOpened
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.item_my_syllabus_subject_parent, parent, false)
        return SubjectViewHolder(view)
    }

    override fun getItemCount(): Int = subjectList.size

    override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
        val subject = subjectList[position]
        holder.tvSubjectName.text = CommonUtils.capitalize(subject.subjectName)
        showSubjectProgress(holder, subject)
        // The icon follows the model flag, so a recycled holder shows the right arrow.
        holder.ivExpand.setImageResource(if (subject.expanded) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp)

        holder.rlSubjectHeader.setOnClickListener {
            // The position is read at tap time rather than captured at bind time because rows can
            // move after binding. NO_POSITION means the holder has no valid item to act on.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = subjectList[pos]
            item.expanded = !item.expanded
            mOnDetailOpened?.updateIsOpened(item.expanded, pos)
            // Rebinding this single row rebuilds or removes its topic views below.
            notifyItemChanged(pos)
        }

        // Topic views are rebuilt on every bind, so a recycled holder never keeps another
        // subject's topics. Collapsed rows stop here with the container hidden.
        holder.llTopics.removeAllViews()
        if (!subject.expanded) {
            holder.llTopics.visibility = View.GONE
            return
        }
        holder.llTopics.visibility = View.VISIBLE
        for (childPosition in subject.topic.indices) {
            val topic = subject.topic[childPosition]
            // Inflated against the container but not attached, so the topic layout's params apply;
            // addView attaches it at the end of the loop.
            val topicView = LayoutInflater.from(mActivity).inflate(R.layout.item_my_syllabus_topic, holder.llTopics, false)
            val cbTopic = topicView.findViewById<CheckBox>(R.id.cb_syllabus_topic)
            val tvStatus = topicView.findViewById<TextView>(R.id.tv_syllabus_topic_status)
            cbTopic.text = topic.topicName
            // The saved tick is set before the listener, so restoring it does not report a change.
            cbTopic.isChecked = topic.checkbox
            tvStatus.text = topic.status
            cbTopic.setOnCheckedChangeListener { _, isChecked ->
                mListener?.onItemChecked(holder.adapterPosition, childPosition, isChecked)
                // Read back from the model after the listener runs, so the text reflects whatever
                // status the listener set.
                tvStatus.text = subject.topic[childPosition].status
                showSubjectProgress(holder, subject)
            }
            holder.llTopics.addView(topicView)
        }
    }

    private fun showSubjectProgress(holder: SubjectViewHolder, subject: Subject) {
        // Math.rint rounds to the nearest whole number (half to even) but stays a Double, so 66.67
        // shows as "67.0%". The bar truncates instead, so 66.67 gives 66.
        holder.tvSubjectPercentage.text = "${Math.rint(subject.subjectPercentage)}%"
        holder.pbSubject.progress = subject.subjectPercentage.toInt()
    }

    class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlSubjectHeader: RelativeLayout = view.findViewById(R.id.rl_syllabus_subject_header)
        val tvSubjectName: TextView = view.findViewById(R.id.tv_syllabus_subject_name)
        val tvSubjectPercentage: TextView = view.findViewById(R.id.tv_syllabus_subject_percentage)
        val pbSubject: ProgressBar = view.findViewById(R.id.pb_syllabus_subject)
        val ivExpand: ImageView = view.findViewById(R.id.iv_syllabus_subject_expand)
        val llTopics: LinearLayout = view.findViewById(R.id.ll_syllabus_subject_topics)
    }
}
