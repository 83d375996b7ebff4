/*
 * Lists CityObj entries by city name as fixed-height rows of item_home_select_city.
 * getItemViewHolder inflates each row and wraps its text view in ViewHolder. onBindItemView casts
 * the holder back and writes the name, or an empty text when the item or its name is null.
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
import com.dratelin.parking.model.CityObj

class SelectCityAdapter(context: Context, recyclerView: RecyclerView, data: MutableList<CityObj>?) : BaseRecycleAdapter<CityObj>(context, recyclerView, data) {



    class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {

        var tvTitle: TextView = itemView.findViewById(R.id.tvText)
    }

    override fun onBindItemView(holder: BaseAdapter.BaseViewHolder?, item: CityObj?, position: Int) {

        (holder as ViewHolder).let {
            it.tvTitle.text = item?.cityName ?: ""
        }
    }

    override fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseAdapter.BaseViewHolder {

        val view = View.inflate(context, R.layout.item_home_select_city, null)
        // Layout params are set by hand because the row is inflated with a null parent.
        val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.home_drop_down_list_item_height))
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }
}
