package series.test.online.com.onlinetestseries.testreport

import org.json.JSONObject

/**
 * A bought package of the test report listing ("bought_packages" entry): id and tab title.
 */
class BoughtPackage(detail: JSONObject) {
    val id: String = detail.optString("id")
    val package_sort_name: String = detail.optString("package_sort_name")
}
