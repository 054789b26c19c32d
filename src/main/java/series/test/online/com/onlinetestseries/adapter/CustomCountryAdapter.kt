package series.test.online.com.onlinetestseries.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.model.enquirycountrydata.CountryData

/**
 * Country spinner of the call-back form (EnquirySupportFragment). getItem returns the CountryData
 * of the row, whose codes the form posts. The collapsed view shows the flag and the dialling code;
 * the drop-down shows the flag, the country name and its dialling code.
 */
class CustomCountryAdapter(private val mActivity: Activity, private val mCountryList: ArrayList<CountryData>) :
        ArrayAdapter<CountryData>(mActivity, R.layout.item_country_dropdown_view, mCountryList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val country = mCountryList[position]
        return bindView(convertView, parent, country, "+" + country.mobileCode)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val country = mCountryList[position]
        return bindView(convertView, parent, country, country.country + " (+" + country.mobileCode + ")")
    }

    private fun bindView(convertView: View?, parent: ViewGroup, country: CountryData, label: String): View {
        val view = convertView ?: LayoutInflater.from(mActivity).inflate(R.layout.item_country_dropdown_view, parent, false)
        view.findViewById<TextView>(R.id.tv_country_name).text = label
        val flag = view.findViewById<ImageView>(R.id.iv_flag)
        // A blank path clears the flag, so a recycled row does not keep another country's flag.
        if (!TextUtils.isEmpty(country.imgPath)) {
            Picasso.get().load(country.imgPath).into(flag)
        } else {
            flag.setImageDrawable(null)
        }
        return view
    }

    override fun getItem(position: Int): CountryData {
        return mCountryList[position]
    }

    override fun getCount(): Int {
        return mCountryList.size
    }
}
