/*
 * Volley POST whose body asks for the missed-call number. The body is built from
 * MobileVerificationFragment's email, password, mobile and sign-up flag, plus the selected
 * country's mobile and country codes. The country is held in a Ref.ObjectRef and read each time
 * getParams runs, so it reflects the element at send time rather than at construction.
 */
package series.test.online.com.onlinetestseries.loginsignup

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.jvm.internal.Ref

import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.webservices.PostParameters

class MobileVerificationMissedCallNumberRequest(private val fragment: MobileVerificationFragment,
                                                private val country:Ref.ObjectRef<*>,
                                                private val apiUrl:Ref.ObjectRef<*>,
                                                method: Int,
                                                url: String, listener: Response.Listener<String>,
                                                errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener)
{
    /**
     * Volley calls this at send time; the country ref's element must be a Country, or the cast
     * throws ClassCastException.
     */
    override fun getParams(): MutableMap<String, String>
    {
        return PostParameters.getMissedCallNumberParams(fragment.mActivity,
                fragment.mEmail,
                fragment.mPwd,
                fragment.mMob,
                (country.element as Country).mobileCode,
                (country.element as Country).countryCode,
                fragment.isFromSignUp)
    }
}
