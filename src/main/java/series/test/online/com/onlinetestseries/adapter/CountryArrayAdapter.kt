/*
 * Adapts a JSONArray of country objects to a spinner, where each row shows the object's "country"
 * string in a fixed font. The superclass is given no items, so getCount returns the JSON array's
 * length. Both getView, for the collapsed spinner, and getDropDownView, for the open list, read
 * the array directly by position. Both draw position 0 in gray and every other row in a dark
 * colour; they differ only in padding.
 */
package series.test.online.com.onlinetestseries.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.FontUtils

class CountryArrayAdapter : ArrayAdapter<JSONArray> {

    private val mJsonArray: JSONArray
    private val mContext: Context
   internal var mLayout: Int = 0
    internal var length = 20

    constructor(mContext: Context, mLayout: Int, mJsonArray: JSONArray) : super(mContext, mLayout) {
        this.mContext = mContext
        this.mLayout = mLayout
        this.mJsonArray = mJsonArray
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A recycled view is reused as is; the text, colour and padding below are all set again,
        // so the values from its old row are replaced.
        val view = convertView ?: LayoutInflater.from(mContext).inflate(mLayout, parent, false)
        val text = view
                .findViewById<TextView>(R.id.text1)
        text.typeface=FontUtils.getFonts(mContext,"HelveticaNeueLTCom_MdCn.ttf")

        try {
            // optString returns an empty string when the key is missing. An element that is not a
            // JSONObject throws ClassCastException, which this catch does not handle.
            if ((mJsonArray.get(position) as JSONObject).optString("country").length <= length)
                text.text = (mJsonArray.get(position) as JSONObject).optString("country")
            else
                text.text = (mJsonArray.get(position) as JSONObject).optString("country")
        } catch (ex: JSONException) {
            // On a JSONException, such as a position past the end, the text keeps whatever the
            // recycled view last showed.
            ex.printStackTrace()
        }

        if (position == 0) {
            text.setTextColor(Color.GRAY)
        } else {
            text.setTextColor(Color.parseColor("#1e1e1e"))
        }
        // set the item height
        text.setPadding(2, 0, 0, 9)
        return view
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(mLayout, parent, false)
        val text = view.findViewById<TextView>(R.id.text1)

        try {
            // Same lookup as getView, but without the length check.
            text.text = (mJsonArray.get(position) as JSONObject).optString("country")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // set the item height
        text.setPadding(4, 2, 0, 2)
        text.typeface=FontUtils.getFonts(mContext,"HelveticaNeueLTCom_MdCn.ttf")
        if (position == 0) {
            text.setTextColor(Color.GRAY)
        } else {
            text.setTextColor(Color.parseColor("#1e1e1e"))
        }
        return view
    }

    override fun getCount(): Int {
        // Bounds the positions passed to both view methods; an empty array gives a spinner with no
        // rows.
        return mJsonArray.length()
    }
}
