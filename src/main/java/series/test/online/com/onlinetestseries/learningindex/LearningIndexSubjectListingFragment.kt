/*
 * Shows a package's overall learning index (header, grade and accuracy) in a card, and lists its
 * subjects in a vertically spaced RecyclerView. The caller passes in the package and two image
 * JSON objects through the three setters, and onAttach captures the activity. All four are
 * lateinit, so they must be set before the base class calls onFragmentViewHolderCreated, or Kotlin
 * throws UninitializedPropertyAccessException. The view holder looks up the views once, and the
 * created callback fills them and attaches the subject adapter.
 */
package series.test.online.com.onlinetestseries.learningindex

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.learningindex.model.Package
import series.test.online.com.onlinetestseries.revisionlist.VerticalSpaceItemDecoration

class LearningIndexSubjectListingFragment : BaseMaterialFragment() {

    /**
     * Set in onAttach and handed to the subject adapter as its activity.
     */
    lateinit var mActivity: Activity
    lateinit var mPackage: Package

    /**
     * Both image objects are passed unchanged to LearningIndexSubjectParentRecyclerView, along
     * with mActivity and mPackage.subject.
     */
    lateinit var imgObj: JSONObject
    lateinit var backgroundImgObj: JSONObject




    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        fragmentViewHolder.tvOverallLearningIndexHeader.text = mPackage.headerText
        fragmentViewHolder.tvOverallLearningIndexGrade.text = mPackage.grade

        // "NA" is shown as is; any other accuracy value is shown as a percentage
        if (!TextUtils.isEmpty(mPackage.accuracy) && mPackage.accuracy.equals("NA", true))
            fragmentViewHolder.tvOverallLearningIndexAccuracy.text = mPackage.accuracy
        else {
            // An empty accuracy also ends up here and shows just "%". The NA check ignores case,
            // so "na" is shown as is.
            fragmentViewHolder.tvOverallLearningIndexAccuracy.text = StringBuilder().append(mPackage.accuracy).append("%").toString()
        }



        val subjectParentRecyclerView = LearningIndexSubjectParentRecyclerView(mActivity, imgObj, backgroundImgObj, mPackage.subject)
        val linearLayoutManager = LinearLayoutManager(activity)
        fragmentViewHolder.rvLearningIndexSubjectParent.layoutManager = linearLayoutManager
        fragmentViewHolder.rvLearningIndexSubjectParent.adapter = subjectParentRecyclerView

    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The !! throws NullPointerException if null is passed, so mActivity is never left holding
        // null.
        mActivity = activity!!
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_learning_index_subject_listing
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    override fun createFragmentViewHolder(view: View?): LearningIndexSubjectListingFragmentViewHolder {

        return LearningIndexSubjectListingFragmentViewHolder(view)
    }

    override fun getFragmentViewHolder(): LearningIndexSubjectListingFragment.LearningIndexSubjectListingFragmentViewHolder {
        // The cast works because createFragmentViewHolder only builds this holder type, and the
        // narrowed return type lets callers reach its fields directly.
        return super.getFragmentViewHolder() as LearningIndexSubjectListingFragmentViewHolder
    }

    inner class LearningIndexSubjectListingFragmentViewHolder(view: View?) : BaseFragmentViewHolder(view) {
        var rvLearningIndexSubjectParent: RecyclerView
        var tvTallentexNoData: TextView
        var cvOverallLearningIndex: CardView
        var tvOverallLearningIndexHeader: TextView
        var tvOverallLearningIndexGrade: TextView
        var tvOverallLearningIndexAccuracy: TextView

        init {
            rvLearningIndexSubjectParent = view!!.findViewById(R.id.rv_learning_index_subject_parent)
            // The decoration is added in the holder's init, so each holder adds the 30 spacing
            // between subject rows once.
            rvLearningIndexSubjectParent.addItemDecoration(VerticalSpaceItemDecoration(30))
            tvTallentexNoData = view.findViewById(R.id.tv_tallentex_no_data)
            cvOverallLearningIndex = view.findViewById(R.id.cv_overall_learning_index)
            tvOverallLearningIndexHeader = view.findViewById(R.id.tv_overall_learning_heading)
            tvOverallLearningIndexGrade = view.findViewById(R.id.tv_grade)
            tvOverallLearningIndexAccuracy = view.findViewById(R.id.tv_accuracy_percentage)
        }
    }

    /**
     * Only the reference is stored, and onFragmentViewHolderCreated reads it later, so this must
     * be called before the view is created.
     */
    fun setData(pkg: Package) {
        this.mPackage = pkg
    }

    fun setImgSubject(imgSubject: JSONObject) {
        this.imgObj = imgSubject
    }

    fun setBackgroundImgSubject(imgBackgroundSubject: JSONObject) {
        this.backgroundImgObj = imgBackgroundSubject
    }


}
