/*
 * Lists plain strings as fixed-height rows of item_home_location_city, the same row layout and
 * height used by DropDownMenuCityZoneAdapter. getItemViewHolder builds each row, and
 * onBindItemView writes the string into it.
 */
package com.dratelin.parking.component.adapter.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dratelin.parking.R
import com.dratelin.parking.component.adapter.base.BaseAdapter
import com.dratelin.parking.component.adapter.base.BaseRecycleAdapter

class DropDownMenuSortAdapter(context: Context, recyclerView: RecyclerView, data: MutableList<String>?) : BaseRecycleAdapter<String>(context, recyclerView, data) {

    class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tvText)
    }

    override fun onBindItemView(holder: BaseAdapter.BaseViewHolder?, item: String?, position: Int) {
        (holder as ViewHolder).let {
            // A null item is set as it is, with no fallback to an empty string.
            it.tvTitle.text = item
        }
    }

    override fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseAdapter.BaseViewHolder {
        // The row fills the list's width and has a fixed height, because inflating with no parent
        // ignores the layout's own size.
        val view = View.inflate(context, R.layout.item_home_location_city, null)
        val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.home_drop_down_list_item_height))
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }
}
