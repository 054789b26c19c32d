/*
 * Declares two file-private string constants named as argument keys.
 */
package series.test.online.com.onlinetestseries.loginsignup

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"
