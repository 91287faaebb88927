/*
 * Shows each integer of the color_list array resource as a swatch row whose background is tinted
 * with that color, and hands the tapped row's color to onColorSelected.
 */
package app.story.color

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.eltenia.android.R

class ColorAdapter(private val context: Context,private val onColorSelected:(Int)->Unit) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {


    /**
     * Read once when the adapter is built, so list order sets row order and getItemCount, and
     * position 0 shows the array's first color.
     */
    private val colors: List<Int> = context.resources.getIntArray(R.array.color_list).toList()


    /************************************************************ VIEWHOLDER ********************************************************************/

    inner class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Its background must be a GradientDrawable, because binding casts it to tint the swatch.
        val rowLayout: RelativeLayout = view.findViewById(R.id.talriVoColorRow)


        init {
            view.setOnClickListener {
                // adapterPosition turns the tapped row back into an index into colors, so the
                // callback receives the color value, not the position.
                onColorSelected (colors[adapterPosition])
            }
        }

    }


    /************************************************************ METHODS ********************************************************************/


    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        (holder.rowLayout.background as GradientDrawable).setColor(colors[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_story_maker_color_row, parent, false))
    }

    override fun getItemCount(): Int {
        return colors.size
    }


}
