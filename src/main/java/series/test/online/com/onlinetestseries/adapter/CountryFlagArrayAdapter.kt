/*
 * Adapts a list of Country models to a spinner, with flag images loaded by Picasso from each
 * model's imgPath. The collapsed view hides the name and shows only the flag, while the dropdown
 * view shows both the name and the flag. The superclass holds no items, so getCount returns the
 * list size and both view methods index mCountryList directly.
 */
package series.test.online.com.onlinetestseries.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import org.json.JSONArray

import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country

class CountryFlagArrayAdapter : ArrayAdapter<JSONArray> {

    private val mCountryList: List<Country>
    private val mContext: Context
    internal var mLayout: Int = 0
    internal var length = 20

    constructor(mContext: Context, mLayout: Int, mCountryList: List<Country>) : super(mContext, mLayout) {
        this.mContext = mContext
        this.mLayout = mLayout
        this.mCountryList = mCountryList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A recycled row is reused, so only what is set below changes.
        val view = convertView ?: LayoutInflater.from(mContext).inflate(mLayout, parent, false)

        val text = view.findViewById<TextView>(R.id.tv_country_name)
        val mCountryFlag = view.findViewById<ImageView>(R.id.iv_flag)
        // The collapsed spinner shows only the flag
        text.visibility = View.GONE

        // TextUtils.isEmpty covers both null and empty paths; in that case no load starts and the
        // ImageView keeps its current image.
        if (!TextUtils.isEmpty(mCountryList.get(position).imgPath))
            Picasso.get().load(mCountryList.get(position).imgPath).into(mCountryFlag)

        return view
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(mLayout, parent, false)
        val text = view.findViewById<TextView>(R.id.tv_country_name)
        val mCountryFlag = view.findViewById<ImageView>(R.id.iv_flag)

        // The name's visibility is not set here, so it depends on the layout's value.
        text.text = mCountryList.get(position).country

        if (!TextUtils.isEmpty(mCountryList.get(position).imgPath))
            Picasso.get().load(mCountryList.get(position).imgPath).into(mCountryFlag)

        return view
    }

    override fun getCount(): Int {
        // Keeps positions within the list, so get(position) stays in range.
        return mCountryList.size
    }
}
