/*
 * Volley POST that checks a typed OTP for mobile verification. The body combines the fragment's
 * email, password, mobile number and sign-up flag, the OTP text from the fragment's view holder,
 * and the selected country's codes, name and time zone. The country is read from a Ref.ObjectRef
 * when the request is sent.
 */
package series.test.online.com.onlinetestseries.loginsignup

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.jvm.internal.Ref

import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.webservices.PostParameters

class MobileVerificationOtpVerifyRequest(private val fragment: MobileVerificationFragment,
                                         private val country:Ref.ObjectRef<*>,
                                         private val apiUrl:Ref.ObjectRef<*>,
                                         method: Int,
                                         url: String, listener: Response.Listener<String>,
                                         errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {
    /**
     * Built when Volley sends the request, so the OTP is whatever etOtp holds then; the fragment's
     * view must still exist, and the ref's element must be a Country.
     */
    override fun getParams(): MutableMap<String, String> {
        return PostParameters.otpVerifyParams(fragment.mActivity,
                fragment.mEmail,
                fragment.mPwd,
                fragment.mMob,
                (country.element as Country).mobileCode,
                (country.element as Country).countryCode,
                fragment.getFragmentViewHolder().etOtp.text.toString(),
                (country.element as Country).country,
                (country.element as Country).timeZone,
                fragment.isFromSignUp)
    }
}
