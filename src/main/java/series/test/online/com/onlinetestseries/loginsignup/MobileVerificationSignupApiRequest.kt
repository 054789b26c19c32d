/*
 * Volley POST for user sign-up from the mobile verification screen. It combines the fragment's
 * email, password, mobile number and sign-up flag with the selected country's mobile and country
 * codes and the isOtpResend flag given at construction. The country is read from a Ref.ObjectRef
 * at send time.
 */
package series.test.online.com.onlinetestseries.loginsignup

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlin.jvm.internal.Ref

import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country
import series.test.online.com.onlinetestseries.webservices.PostParameters

class MobileVerificationSignupApiRequest(private val fragment: MobileVerificationFragment,
                                         private val country: Ref.ObjectRef<*>,
                                         private val isOtpResend: Boolean,
                                         private val apiUrl: Ref.ObjectRef<*>,
                                         method: Int,
                                         url: String,
                                         listener: Response.Listener<String>,
                                         errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    /**
     * isOtpResend is fixed per request object, so a resend needs a new instance built with true;
     * the ref's element must be a Country or the casts throw.
     */
    override fun getParams(): MutableMap<String, String> {
        return PostParameters.userSignup(fragment.mActivity,
                fragment.mEmail,
                fragment.mPwd,
                fragment.mMob,
                (country.element as Country).mobileCode,
                (country.element as Country).countryCode,
                isOtpResend,
                fragment.isFromSignUp)
    }
}
