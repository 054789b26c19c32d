/*
 * Holds one subject's display data, its mutable selection, expansion and topic choices, and a
 * topic map that keeps insertion order.
 */
package series.test.online.com.onlinetestseries.revisionlist

import java.util.LinkedHashMap

data class SubjectData (
        val subject : String,
        val subIcon : String,
        val subBackground : String,
        var isSelected : Boolean,
        var isExpanded : Boolean,
        var selectedTopic : String,
        val topicMap: LinkedHashMap<String,String>,
        var defaultTopic:String
)
