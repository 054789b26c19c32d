/*
 * One entry of the "inquiry_education" list of the enquiry details: key is what the server
 * stores and is posted back, value is the label the user picks from.
 */
package series.test.online.com.onlinetestseries.model.enquiryeducation

class EnquiryEducation(val key: String, val value: String) {

    /**
     * The class spinner uses a plain ArrayAdapter, which shows toString() of each item.
     */
    override fun toString(): String {
        return value
    }
}
