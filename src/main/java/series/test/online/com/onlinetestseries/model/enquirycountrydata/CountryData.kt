/*
 * One entry of the "country_data" list of the enquiry (request a call back) details: the country
 * name, its ISO code, its dialling code and the path of its flag image. EnquirySupportFragment
 * builds it from the JSON, preselects a row by countryCode and posts countryCode and mobileCode.
 */
package series.test.online.com.onlinetestseries.model.enquirycountrydata

class CountryData(val country: String,
                  val countryCode: String,
                  val mobileCode: String,
                  val imgPath: String)
