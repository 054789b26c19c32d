package series.test.online.com.onlinetestseries.revisionlist

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.gson.GsonBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.CommonUtils

/**
 * The revision questions of one topic. The argument "subject_topic" holds the topic's question
 * list as the revision listing sent it (an object of question entries, or an array of them). The
 * questions are shown one at a time by a RevisionListQnsAnsFragment placed in this screen; when a
 * question is removed from the revision list or bookmarked there, that fragment is rebuilt on the
 * shorter list or on the same question, so what it shows matches the server again.
 */
class RevisionListPagerTestFragment : BaseMaterialFragment(), RevisionListQnsAnsFragment.PagerAdapterNotifyListener {

    lateinit var mActivity: Activity
    private val subjectTopicDetailModels = ArrayList<SubjectTopicDetailModel>()

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subjectTopic = arguments?.getString("subject_topic")
        if (!TextUtils.isEmpty(subjectTopic)) {
            parseJson(subjectTopic!!)
        }
        if (subjectTopicDetailModels.size > 0) {
            setTitle(CommonUtils.capitalize(subjectTopicDetailModels[0].topic ?: ""))
            setSubTitle(CommonUtils.capitalize(subjectTopicDetailModels[0].subject ?: ""))
        } else {
            setTitle("My Revision List")
        }
    }

    /**
     * Each question entry is mapped by Gson, in the order the entries were sent.
     */
    private fun parseJson(subjectTopic: String) {
        val gson = GsonBuilder().create()
        subjectTopicDetailModels.clear()
        val value = JSONTokener(subjectTopic).nextValue()
        if (value is JSONArray) {
            for (i in 0 until value.length()) {
                subjectTopicDetailModels.add(gson.fromJson(value.get(i).toString(), SubjectTopicDetailModel::class.java))
            }
        } else if (value is JSONObject) {
            val keys = value.keys()
            while (keys.hasNext()) {
                subjectTopicDetailModels.add(gson.fromJson(value.get(keys.next()).toString(), SubjectTopicDetailModel::class.java))
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_revision_list_pager_test
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // When this screen's view is rebuilt (back from another screen) the question fragment
        // placed before is still there and comes back on its current question.
        if (childFragmentManager.findFragmentById(R.id.fl_qns_ans_container) == null) {
            showQuestions(1)
        }
    }

    /**
     * Puts a new question fragment on the current list, opened on the 1-based question index.
     */
    private fun showQuestions(questionIndex: Int) {
        val qnsAnsFragment = RevisionListQnsAnsFragment()
        qnsAnsFragment.setData(subjectTopicDetailModels)
        qnsAnsFragment.setPagerListener(this)
        qnsAnsFragment.setCurrentQuestion(questionIndex)
        replace(childFragmentManager, R.id.fl_qns_ans_container, qnsAnsFragment)
    }

    /**
     * currentQns is the 0-based position of the removed question. The question that moves into
     * its place is shown next, or the new last one when the removed question was the last.
     */
    override fun removeFromRevisionListNotify(currentQns: Int) {
        if (currentQns >= 0 && currentQns < subjectTopicDetailModels.size) {
            subjectTopicDetailModels.removeAt(currentQns)
        }
        showQuestions(Math.max(1, Math.min(currentQns + 1, subjectTopicDetailModels.size)))
    }

    /**
     * currentQns is the 1-based index of the bookmarked question; it is loaded again so its
     * bookmark state comes from the server.
     */
    override fun bookmarkNotify(currentQns: Int) {
        showQuestions(currentQns)
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }
}
