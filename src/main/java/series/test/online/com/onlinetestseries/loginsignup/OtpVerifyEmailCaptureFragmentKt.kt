/*
 * Defines two file-private string constants usable as fragment argument keys.
 */
package series.test.online.com.onlinetestseries.loginsignup

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
