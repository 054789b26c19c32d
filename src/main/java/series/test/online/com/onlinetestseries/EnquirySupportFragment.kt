/*
 * Shows a request-a-callback form that is prefilled from the server and sent back to it. On
 * creation the fragment posts the stored username, and the JSON reply fills the name and mobile
 * fields, the education and country lists and their spinner choices. The spinner listeners keep
 * selectedCountry and selectedEducation current. The button validates the form, then posts the
 * fields plus those two selections, and on a "success" status it leaves the screen. Both requests
 * share one queue tag, and the loading dialog is shown before each send and hidden in every
 * response and error path.
 */
package series.test.online.com.onlinetestseries

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.adapter.CustomCountryAdapter
import series.test.online.com.onlinetestseries.model.enquirycountrydata.CountryData
import series.test.online.com.onlinetestseries.model.enquiryeducation.EnquiryEducation
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OTEditText
import series.test.online.com.onlinetestseries.utils.OnlineTestLog
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class EnquirySupportFragment : BaseMaterialFragment(), Response.Listener<String>, Response.ErrorListener {
    /**
     * Filled by setApiData from "country_data" and used as the country spinner's data, so spinner
     * positions index this list.
     */
    val countryData = ArrayList<CountryData>()
    /**
     * Filled by setApiData from "inquiry_education", so spinner positions index this list;
     * position 0 counts as "nothing chosen" in validateFields.
     */
    val enquiryEducation = ArrayList<EnquiryEducation>()
    /**
     * Tag under which both requests are added to the shared request queue.
     */
    var ID_ENQUIRY_DETAIL = "id_enquiry_detail"

    lateinit var mContext: Activity
    lateinit var jsonUserData: JSONObject
    /**
     * Set only by the spinner listeners; hitEnquiryApi reads both selections, so each spinner must
     * have delivered a selection before the form is sent.
     */
    lateinit var selectedCountry: CountryData
    lateinit var selectedEducation: EnquiryEducation

    /**
     * Both attach overloads feed _onAttach, so mContext is set whichever one the platform calls.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        _onAttach(activity)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        _onAttach(context)
    }

    private fun _onAttach(context: Context?) {
        // The attaching context must be an Activity, because the cast and the non-null assertion
        // fail otherwise.
        mContext = (context as Activity?)!!
    }


    /*
    * Fragment Lifecycle methods Started from here
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fetch starts before the view exists, so the response writes into views that are
        // created in the meantime.
        showLoadingDialog(mContext, getString(R.string.please_wait))
        getEnquiryDetailsTestApi()
    }

    private fun getEnquiryDetailsTestApi() {
        showLoadingDialog(mContext, "Loading...")
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_ENQUIRY_DETAILS_API, this, this) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Sends only the saved username; if none is stored, an empty string is posted.
                return PostParameters.userIdParam(OnlineTestPreferences.getString(mContext, OnlineTestPreferences.KEY_USERNAME, ""))
            }
        }
        // Caching is off, so every visit asks the server for fresh data.
        stringRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(stringRequest, ID_ENQUIRY_DETAIL)

    }

    override fun onErrorResponse(error: VolleyError?) {
        // Errors only close the dialog, so the form stays empty with no message.
        hideLoadingDialog()
    }

    override fun onResponse(response: String?) {
        Log.e("REsponse", response)
        hideLoadingDialog()
        // A null body is skipped, and malformed JSON is only printed, so no partial data reaches
        // setApiData.
        response?.run {
            OnlineTestLog.d(String.format(" Response handled: (%s)", *arrayOf<Any>(this)))
            try {
                setApiData(JSONObject(response))
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Reads "user_data" for the prefill values and "country_data" for the country list, then
     * builds the adapters and picks initial selections. Items are appended to the existing lists,
     * so each call adds rows rather than replacing them.
     */
    fun setApiData(jsonResponse: JSONObject) {
        val userData: JSONObject? = jsonResponse.optJSONObject("user_data")
        if (userData != null) {
            jsonUserData = userData
            // A missing field comes back from optString as "", and a JSON null can arrive as the
            // text "null" in any case; both leave the field untouched.
            if (!TextUtils.isEmpty(jsonUserData.optString("name")) && !jsonUserData.optString("name").equals("null", true)) {
                enquirySupportViewHolder.nameEditText.setText(jsonUserData.optString("name"))
            }
            if (!TextUtils.isEmpty(jsonUserData.optString("mobile_number")) && !jsonUserData.optString("mobile_number").equals("null", true)) {
                enquirySupportViewHolder.mobilEditText.setText(jsonUserData.optString("mobile_number"))
            }
            val enquiryEducation = jsonUserData.optJSONArray("inquiry_education") as JSONArray?
            if (enquiryEducation != null) {
                val length = enquiryEducation.length()
                for (i in 0 until length) {
                    val mEnquiryEducation = enquiryEducation.optJSONObject(i) as JSONObject
                    // Array entries that are not objects are skipped.
                    if (mEnquiryEducation != null) {
                        this.enquiryEducation.add(EnquiryEducation(mEnquiryEducation.optString("key"), mEnquiryEducation.optString("value")))
                    }
                }
            }
        }

        val countryInfos = jsonResponse.optJSONArray("country_data") as JSONArray?
        if (countryInfos != null) {
            val length = countryInfos.length()
            for (i in 0 until length) {
                val mCountryInfo = countryInfos.optJSONObject(i) as JSONObject
                if (mCountryInfo != null) {
                    this.countryData.add(CountryData(mCountryInfo.optString("country"), mCountryInfo.optString("country_code"), mCountryInfo.optString("mobile_code"), mCountryInfo.optString("img_path")))
                }
            }
        }
        // The education adapter is set only when at least one entry arrived.
        if (this.enquiryEducation.isNotEmpty()) {
            val arrayAdapter = ArrayAdapter(mContext, R.layout.item_country_flag, this.enquiryEducation)
            enquirySupportViewHolder.spinnerBatch.adapter = arrayAdapter
        }

        if (this.countryData != null) {
            val customAdapter = CustomCountryAdapter(mContext, this.countryData)
            enquirySupportViewHolder.spinnerCountry.adapter = customAdapter
        }

        // Education is preselected by its key; an unknown key falls back to position 0.
        if (userData != null) {
            (jsonUserData.optString("education") as String).let {
                enquirySupportViewHolder.spinnerBatch.setSelection(getEducationSelection(it))
            }
            (jsonUserData.optString("country_code") as String).let {
                // With no stored country code, the device's country code from CommonUtils picks
                // the row. For example, "" or "NULL" both take this branch.
                if (TextUtils.isEmpty(it) || it.equals("null", true)) {
                    val countryCode = CommonUtils.getCountryCode(mContext)
                    enquirySupportViewHolder.spinnerCountry.setSelection(getCountrySelection(countryCode));
                } else {
                    enquirySupportViewHolder.spinnerCountry.setSelection(getCountrySelection(it));
                }
            }
        } else if (this.countryData.isNotEmpty()) {
            val countryCode = CommonUtils.getCountryCode(mContext)
            enquirySupportViewHolder.spinnerCountry.setSelection(getCountrySelection(countryCode));
        }

    }

    /**
     * Linear scan that returns the index of the last key equal to education, or 0 when none
     * matches. For keys ["", "12th", "grad"] and "grad", it returns 2.
     */
    private fun getEducationSelection(education: String): Int {
        var index = 0
        for (i in enquiryEducation.indices) {
            if (education == enquiryEducation[i].key) {
                index = i
            }
        }
        return index
    }
    /**
     * Same scan as getEducationSelection but case-insensitive on countryCode, so "in" matches
     * "IN"; no match selects row 0.
     */
    private fun getCountrySelection(country: String): Int {
        var index = 0
        for (i in countryData.indices) {
            if (country.equals(countryData[i].countryCode, true)) {
                index = i
            }
        }
        return index
    }

    private fun hitEnquiryApi() {
        showLoadingDialog(mContext, getString(R.string.please_wait))
        // The response handler treats only a status of exactly "success" as done; any other status
        // shows the server's msg after "Oops!".
        val inquirySupportRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.UPDATE_ENQUIRY_API, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                try {
                    OnlineTestLog.d(String.format(" Response handled: (%s)", *arrayOf<Any>("" + response)))
                    val wrapper = JSONObject(response)
                    if (wrapper.optString("status") != null && wrapper.optString("status") == "success") {
                        Toast.makeText(context, "Thank You! " + wrapper.optString("msg"), Toast.LENGTH_LONG).show()
                        // Leaves the form only after a successful submit; on failure the user
                        // stays to retry.
                        popBackStack(fragmentManager)
                    } else {
                        Toast.makeText(context, "Oops! " + wrapper.optString("msg"), Toast.LENGTH_LONG).show()
                    }
                } catch (err: Exception) {
                    err.printStackTrace()
                }

            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                Toast.makeText(context, "Oops! Your request could not be sent. Please try again.", Toast.LENGTH_LONG).show()
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley calls getParams when it sends the request, so the text and selections are
                // read then, not when the button was pressed.
                return PostParameters.enquirySupportParams(mContext, enquirySupportViewHolder.nameEditText.text.toString(), selectedCountry.countryCode, selectedCountry.mobileCode,
                        enquirySupportViewHolder.mobilEditText.text.toString(), selectedEducation.key, OnlineTestPreferences.getString(mContext, OnlineTestPreferences.KEY_USERNAME, ""))
            }
        }

        inquirySupportRequest.setShouldCache(false)
        AppController.getInstance().addToRequestQueue(inquirySupportRequest, ID_ENQUIRY_DETAIL)
    }

    /**
     * Checks run in order and stop at the first failure: name, then mobile, then education. Only
     * the first invalid field is flagged. For example, an empty name with a 2-digit mobile flags
     * just the name.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(enquirySupportViewHolder.nameEditText.text.toString())) {
            enquirySupportViewHolder.nameEditText.error = getString(R.string.err_msg_your_name)
            requestFocus(enquirySupportViewHolder.nameEditText)
            return false
        } else if (TextUtils.isEmpty(enquirySupportViewHolder.mobilEditText.text.toString()) || enquirySupportViewHolder.mobilEditText.text!!.length < 4) {
            enquirySupportViewHolder.mobilEditText.error = getString(R.string.err_msg_your_mobile)
            requestFocus(enquirySupportViewHolder.mobilEditText)
            return false
        } else if (enquirySupportViewHolder.spinnerBatch.selectedItemPosition <= 0) {
            Toast.makeText(mContext, getString(R.string.err_msg_your_branch), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced open only when the view actually took focus.
        if (view.requestFocus()) {
            mContext!!.window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /*
    * View holder contains all UI components of the fragment layout
    * */
    inner class EnquirySupportViewHolder(view: View) : BaseMaterialFragment.BaseFragmentViewHolder(view) {

        /**
         * Each lookup casts to a fixed widget type, so the layout must hold these ids with these
         * types.
         */
        internal val nameEditText = view.findViewById<View>(R.id.nameEditText) as OTEditText
        internal val mobilEditText = view.findViewById<View>(R.id.mobilEditText) as OTEditText
        internal val spinnerCountry = view.findViewById<View>(R.id.spinner_country) as Spinner
        internal val spinnerBatch = view.findViewById<View>(R.id.spinner_batch) as Spinner
        internal val btnGetCallback = view.findViewById<View>(R.id.btn_get_callback) as AppCompatButton


    }

    /**
     * Recast on every access; valid only once the base class has created the view holder.
     */
    val enquirySupportViewHolder: EnquirySupportViewHolder
        get() = getFragmentViewHolder() as EnquirySupportViewHolder

    override fun createFragmentViewHolder(view: View?): BaseMaterialFragment.BaseFragmentViewHolder {
        // The base class must pass a non-null view here.
        return EnquirySupportViewHolder(view!!)
    }

    // The view holder of this fragment is always an EnquirySupportViewHolder
    override fun getFragmentViewHolder(): BaseMaterialFragment.BaseFragmentViewHolder {
        return super.getFragmentViewHolder() as EnquirySupportViewHolder
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle(getString(R.string.request_a_callback))
        // A request is sent only when every check in validateFields passes.
        enquirySupportViewHolder.btnGetCallback.setOnClickListener {
            if (validateFields()) {
                hitEnquiryApi()
            }
        }

        // Keeps selectedCountry equal to the row the spinner shows, so the submit uses that row's
        // codes.
        enquirySupportViewHolder.spinnerCountry?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (null != parent && null != parent.getItemAtPosition(position)) {
                    selectedCountry = parent.getItemAtPosition(position) as CountryData
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nothing to do here
            }
        }
        // Keeps selectedEducation equal to the shown row, so its key is what gets submitted.
        enquirySupportViewHolder.spinnerBatch?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (null != parent && null != parent.getItemAtPosition(position)) {
                    selectedEducation = parent.getItemAtPosition(position) as EnquiryEducation
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nothing to do here
            }
        }


    }

    override fun getFragmentLayout(): Int {
        // The view holder's lookups depend on the ids in this layout.
        return R.layout.fragment_enquiry_support
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * No state is restored; the form is refilled from the server each time the fragment is
     * created.
     */
    override fun onRestoreInstanceState(viewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, savedInstance: Bundle?) {
        /* Nothing here */
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseMaterialFragment.BaseFragmentViewHolder?, outState: Bundle?) {
        /*Nothing here*/
    }
}
