/*
 * Volley POST that confirms a missed-call verification. It combines the fragment's email,
 * password, mobile number, sid and sign-up flag with the selected country's mobile code, country
 * code, country name and time zone. The country comes from a Ref.ObjectRef read when the request
 * is sent, so a country chosen after construction is the one posted.
 */
package series.test.online.com.onlinetestseries.loginsignup

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.jvm.internal.Ref

import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.webservices.PostParameters

class MobileVerificationMissedCallVerifyRequest(private val fragment: MobileVerificationFragment,
                                                private val country: Ref.ObjectRef<*>,
                                                private val apiUrl: Ref.ObjectRef<*>,
                                                method: Int,
                                                url: String, listener: Response.Listener<String>,
                                                errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener)
{
    /**
     * Reads fragment.sid at send time, so it must already hold the value from the missed-call
     * number step; a non-Country element makes the casts throw.
     */
    override fun getParams(): MutableMap<String, String>
    {
        return PostParameters.missedCallVerifyParams(fragment.mActivity,
                fragment.mEmail,
                fragment.mPwd,
                fragment.mMob,
                (country.element as Country).mobileCode,
                (country.element as Country).countryCode,
                fragment.sid,
                (country.element as Country).country,
                (country.element as Country).timeZone,
                fragment.isFromSignUp)
    }
}
