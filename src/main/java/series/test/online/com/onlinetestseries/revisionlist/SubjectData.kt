package series.test.online.com.onlinetestseries.revisionlist

import java.util.WeakHashMap

/**
 * Subject row state for the revision list; isSelected, isExpanded, selectedTopic and defaultTopic
 * are mutable so a row can change in place.
 */
data class SubjectData (
        val subject : String,
        val subIcon : String,
        val subBackground : String,
        var isSelected : Boolean,
        var isExpanded : Boolean,
        var selectedTopic : String,
        val topicMap: WeakHashMap<String,String>,
        var defaultTopic:String
)
