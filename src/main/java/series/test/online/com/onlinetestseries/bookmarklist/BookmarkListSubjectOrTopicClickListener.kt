package series.test.online.com.onlinetestseries.bookmarklist

import series.test.online.com.onlinetestseries.revisionlist.RevisionListSubjectOrTopicClickListener

/**
 * The bookmark list uses the same subject listing as the revision list, so its click listener is
 * the revision one under the bookmark name.
 */
typealias BookmarkListSubjectOrTopicClickListener = RevisionListSubjectOrTopicClickListener
