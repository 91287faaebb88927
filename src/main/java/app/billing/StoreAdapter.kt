/*
 * Pager adapter for a fixed carousel of four store banners. Each page inflates the store row
 * layout and fills its icon text, icon colour, header and info strings from resources picked by
 * position. Pages are added to the container when created and removed when destroyed, and the
 * inflated LinearLayout itself is the key object the pager matches against its views.
 */
package app.billing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.eltenia.android.R

class StoreAdapter(val context : Context) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as LinearLayout)
    }

    /**
     * instantiateItem returns the page view itself as the key, so identity with that view is all
     * the pager needs to match a page.
     */
    override fun isViewFromObject(view: View, obj: Any)
            = (view == (obj as LinearLayout))

    /**
     * Fixed at four to match the when branches below; any larger position would get a page with no
     * texts filled in.
     */
    override fun getCount() = 4

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because the page is added to the container explicitly before
        // returning.
        val layout = inflater.inflate(R.layout.layout_store_row, container, false)

        val storeIconView = layout.findViewById<TextView>(R.id.storeIconView)
        val storeHeaderView = layout.findViewById<TextView>(R.id.storeHeaderTextView)
        val storeInfoView = layout.findViewById<TextView>(R.id.storeInfoTextView)

        // Position 0 uses the store_top_1 strings and position 1 the store_top_0 strings, so the
        // page order does not follow the resource numbering.
        when (position) {
            0 -> {
                storeIconView.text = context.getString(R.string.power_station_icon)
                storeIconView.setTextColor(ContextCompat.getColor(context, R.color.orange))
                storeHeaderView.text = context.getString(R.string.store_top_1_header_text)
                storeInfoView.text = context.getString(R.string.store_top_1_info_text)
            }
            1 -> {
                storeIconView.text = context.getString(R.string.filter_icon)
                storeIconView.setTextColor(ContextCompat.getColor(context, R.color.black_50))
                storeHeaderView.text = context.getString(R.string.store_top_0_header_text)
                storeInfoView.text = context.getString(R.string.store_top_0_info_text)
            }
            2 -> {
                storeIconView.text = context.getString(R.string.premium_icon)
                storeIconView.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                storeHeaderView.text = context.getString(R.string.store_top_2_header_text)
                storeInfoView.text = context.getString(R.string.store_top_2_info_text)
            }
            3 -> {
                storeIconView.text = context.getString(R.string.envelope_icon)
                storeIconView.setTextColor(ContextCompat.getColor(context, R.color.black_50))
                storeHeaderView.text = context.getString(R.string.store_top_3_header_text)
                storeInfoView.text = context.getString(R.string.store_top_3_info_text)
            }
        }

        container.addView(layout)
        return layout
    }
}
