/*
 * Shows each subject of one learning index package as a row with its icon, background, grade and
 * accuracy, and lets the user expand a row to list its topics. Which rows are open is kept only as
 * a set of adapter positions. A tap toggles that row's position and asks for the row to be
 * rebound, and onBindViewHolder then rebuilds the topic views from scratch. Image URLs come from
 * the two JSON objects keyed by subject name, and a missing object or key leaves the image blank.
 */
package series.test.online.com.onlinetestseries.learningindex

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import org.json.JSONObject
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.learningindex.model.Subject
import series.test.online.com.onlinetestseries.utils.CommonUtils

/**
 * Adapter (despite the name) of the subject rows of one learning index package: subject icon and
 * background image (looked up by subject name in imgObj / backgroundImgObj), grade and accuracy.
 * Tapping a row opens or closes the grade and accuracy of its topics.
 */
class LearningIndexSubjectParentRecyclerView(
        private val mActivity: Activity,
        private val imgObj: JSONObject?,
        private val backgroundImgObj: JSONObject?,
        subjects: List<Subject>?
) : RecyclerView.Adapter<LearningIndexSubjectParentRecyclerView.SubjectViewHolder>() {

    /**
     * A null list becomes an empty one, so getItemCount and the indexing in onBindViewHolder never
     * see null.
     */
    private val subjectList: List<Subject> = subjects ?: ArrayList()
    /**
     * Positions of the rows that are open. The set lives only in this adapter, so every new
     * adapter starts with all rows closed.
     */
    private val expandedPositions = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.item_learning_index_subject_parent, parent, false)
        return SubjectViewHolder(view)
    }

    override fun getItemCount(): Int = subjectList.size

    override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
        val subject = subjectList[position]
        holder.tvSubjectName.text = CommonUtils.capitalize(subject.subjectName)
        holder.tvGrade.text = "Grade: " + subject.grade
        holder.tvAccuracy.text = "Accuracy: " + accuracyText(subject.accuracy)

        // optString gives "" for a missing key, and a null object falls back to "" as well, so
        // both cases clear the image instead of loading one.
        val icon = imgObj?.optString(subject.subjectName) ?: ""
        // Clearing matters because holders are recycled: without it a row with no icon would keep
        // the previous subject's picture.
        if (!TextUtils.isEmpty(icon)) Picasso.get().load(icon).into(holder.ivIcon) else holder.ivIcon.setImageDrawable(null)
        val background = backgroundImgObj?.optString(subject.subjectName) ?: ""
        if (!TextUtils.isEmpty(background)) Picasso.get().load(background).into(holder.ivBackground) else holder.ivBackground.setImageDrawable(null)

        val expanded = expandedPositions.contains(position)
        holder.ivExpand.setImageResource(if (expanded) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp)
        // The listener reads adapterPosition at tap time rather than capturing position, because
        // the bound position can be stale after items move. NO_POSITION means the holder is being
        // removed.
        holder.rlHeader.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            // remove returns false when the position was not open, so this one line toggles:
            // tapping row 2 twice first adds 2 and then removes it.
            if (!expandedPositions.remove(pos)) expandedPositions.add(pos)
            notifyItemChanged(pos)
        }

        // Old topic views are dropped on every bind, since a recycled holder may still show
        // another subject's topics.
        holder.llTopics.removeAllViews()
        // Closed rows stop here, so topic views are inflated only for open rows.
        if (!expanded) {
            holder.llTopics.visibility = View.GONE
            return
        }
        holder.llTopics.visibility = View.VISIBLE
        for (topic in subject.topic) {
            val topicView = LayoutInflater.from(mActivity).inflate(R.layout.item_learning_index_topic, holder.llTopics, false)
            topicView.findViewById<TextView>(R.id.tv_learning_topic_name).text = CommonUtils.capitalize(topic.topicName)
            topicView.findViewById<TextView>(R.id.tv_learning_topic_grade).text = topic.grade
            topicView.findViewById<TextView>(R.id.tv_learning_topic_accuracy).text = accuracyText(topic.accuracy)
            holder.llTopics.addView(topicView)
        }
    }

    /**
     * "NA" is shown as it is; a number is shown as a percentage.
     */
    private fun accuracyText(accuracy: String?): String {
        // The comparison ignores case, so "na" is kept as it is too. Anything else gets a percent
        // sign, e.g. "72.5" becomes "72.5%".
        return if (!TextUtils.isEmpty(accuracy) && accuracy.equals("NA", true)) accuracy!! else "$accuracy%"
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById for the
     * header.
     */
    class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlHeader: RelativeLayout = view.findViewById(R.id.rl_learning_subject_header)
        val ivBackground: ImageView = view.findViewById(R.id.iv_learning_subject_background)
        val ivIcon: ImageView = view.findViewById(R.id.iv_learning_subject_icon)
        val tvSubjectName: TextView = view.findViewById(R.id.tv_learning_subject_name)
        val tvGrade: TextView = view.findViewById(R.id.tv_learning_subject_grade)
        val tvAccuracy: TextView = view.findViewById(R.id.tv_learning_subject_accuracy)
        val ivExpand: ImageView = view.findViewById(R.id.iv_learning_subject_expand)
        val llTopics: LinearLayout = view.findViewById(R.id.ll_learning_subject_topics)
    }
}
