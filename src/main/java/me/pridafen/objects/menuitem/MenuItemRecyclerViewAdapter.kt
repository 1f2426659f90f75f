/*
 * Shows a flat list of ApiMenuItem rows in a RecyclerView. Each bind sets the row's color strip,
 * an indent based on level, a chevron for nested items that have children, colors by level, and
 * top and bottom borders from isFirst and isLast. The item is also stored in the view's tag, so
 * the single shared click listener can pass it to the listener. setData replaces the whole list
 * and redraws every row.
 */
package me.pridafen.objects.menuitem

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.pridafen.R

/**
 * [RecyclerView.Adapter] that can display a [ApiMenuItem].
 */
class MenuItemRecyclerViewAdapter(
    private val mValues: MutableList<ApiMenuItem>,
    private val mListener: OnMenuItemListFragmentInteractionListener?
) : RecyclerView.Adapter<MenuItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * One listener serves every row. It reads the item back from the tag set in onBindViewHolder.
     * If mListener is null, clicks do nothing.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as ApiMenuItem
            // Notify the listener that an item has been selected.
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.menu_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        val view: View = holder.mView
        val colorView = view.findViewById<View>(R.id.menu_item_color)
        // The color getter falls back to a default, so this check passes for every item.
        // Color.parseColor throws if it cannot parse the string.
        if (!item.color.isNullOrBlank()) {
            colorView.setBackgroundColor(Color.parseColor(item.color))
        }


        val titleTextView = view.findViewById<TextView>(R.id.menu_item_title)
        // The indent is 8 dp per level, converted to pixels. For example, level 2 at density 2.0
        // gives 32 px.
        val marginLeft =
            (8 * (holder.mView.getResources().getDisplayMetrics().density) * item.level).toInt()
        titleTextView.setPadding(marginLeft, 0, 0, 0)
        titleTextView.text = item.title

        val stateImage = view.findViewById<ImageView>(R.id.chevron)
        // The chevron shows only for non-root items with at least one child. It points up when
        // isVisited is true and down otherwise.
        if (item.level > 0 && item.items != null && item.items!!.data != null && item.items!!.data!!.size > 0) {
            stateImage.visibility = View.VISIBLE
            if (item.isVisited) {
                stateImage.setImageResource(R.drawable.icn_chevron_up)
            } else {
                stateImage.setImageResource(R.drawable.icn_chevron_down)
            }

        } else {
            stateImage.visibility = View.GONE
        }

        // Every branch sets both the background and the text color, so a recycled view never keeps
        // the previous item's colors. Non-root rows use the item's color with white text. Root
        // rows use a white background with textTitle text.
        if (item.level > 0) {
            holder.mView.setBackgroundColor(
                Color.parseColor(item.color)
            )
            titleTextView.setTextColor(
                holder.mView.getResources().getColor(R.color.white)
            )
        } else {
            holder.mView.setBackgroundColor(
                holder.mView.getResources().getColor(R.color.white)
            )
            titleTextView.setTextColor(
                holder.mView.getResources().getColor(R.color.textTitle)
            )
        }
        if (item.level == 0) {
        }

        val topMenuBorder = view.findViewById<View>(R.id.top_border)
        // Items made by ApiMenuItem.copy always have isFirst set, so they show the top border.
        if (item.isFirst) {
            topMenuBorder.visibility = View.VISIBLE
        } else {
            topMenuBorder.visibility = View.GONE
        }
        val bottomMenuBorder = view.findViewById<View>(R.id.bottom_border)
        if (item.isLast) {
            bottomMenuBorder.visibility = View.VISIBLE
        } else {
            bottomMenuBorder.visibility = View.GONE
        }


        with(holder.mView) {
            // The tag must be set here, because the shared click listener casts it back to
            // ApiMenuItem.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Clears the adapter's own list and copies the given items into it, then redraws all rows,
     * since no finer change notice is sent.
     */
    fun setData(menuItems: List<ApiMenuItem>) {
        mValues.clear()
        mValues.addAll(menuItems)
        notifyDataSetChanged()
    }

    fun setActive(menuItemId: Int) {

    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        override fun toString(): String {
            return super.toString() + " '"
        }
    }

    /**
     * Receives clicks on menu items.
     */
    interface OnMenuItemListFragmentInteractionListener {
        fun onListFragmentInteraction(item: ApiMenuItem)
    }


}
