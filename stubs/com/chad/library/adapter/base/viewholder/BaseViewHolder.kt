/* Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served by any registry here): the members the app calls. */
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun <T : View> getView(viewId: Int): T = itemView.findViewById<T>(viewId)

    fun setText(viewId: Int, value: CharSequence?) = apply { getView<TextView>(viewId).text = value }

    fun setImageResource(viewId: Int, imageResId: Int) = apply { getView<ImageView>(viewId).setImageResource(imageResId) }

    /** Visible, or INVISIBLE (keeping its room) when not. */
    fun setVisible(viewId: Int, isVisible: Boolean) = apply {
        getView<View>(viewId).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }
}
