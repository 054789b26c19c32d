package series.test.online.com.onlinetestseries.bookmarklist

import series.test.online.com.onlinetestseries.revisionlist.RevisionListSubjectListingFragment

/**
 * The bookmark list tabs show the same subject/topic listing as the revision list tabs.
 */
typealias BookmarkListSubjectListingFragment = RevisionListSubjectListingFragment
