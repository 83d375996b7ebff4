/*
 * Shows discount records in a RecyclerView. getItemViewHolder inflates a fixed-height row and
 * caches its text views in ViewHolder. onBindItemView then fills those views from one Discounts
 * item. The nullable input list is copied into a mutable list, or passed on as null, before it
 * reaches BaseRecycleAdapter.
 */
package com.dratelin.parking.component.adapter.person

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dratelin.parking.R
import com.dratelin.parking.component.adapter.base.BaseAdapter
import com.dratelin.parking.component.adapter.base.BaseRecycleAdapter
import com.dratelin.parking.model.Discounts

class DiscountsListAdapter(context: Context, recyclerView: RecyclerView, data: List<Discounts>?) : BaseRecycleAdapter<Discounts>(context, recyclerView, data?.toMutableList()) {
    override fun onBindItemView(holder: BaseAdapter.BaseViewHolder?, item: Discounts?, position: Int) {
        // The cast assumes every holder was built by getItemViewHolder below; a null holder or any
        // other holder type makes the cast throw.
        holder as ViewHolder
        // A null item or a null name shows the fixed fallback label instead.
        holder.tvPrice.text = item?.name ?: "0元优惠券"
        holder.tvType.text = item?.useScope
        // A null item or null expiredTime is interpolated as the literal text "null".
        holder.tvDate.text = "有效期至 ${item?.expiredTime}"
    }

    override fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseAdapter.BaseViewHolder {
        val itemView = View.inflate(context, R.layout.item_person_discounts, null)
        // The row height comes from a dimension resource, so every discount row has the same
        // height; the params are set by hand because inflating with a null parent leaves the view
        // without layout params.
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.person_discounts_list_item_height))
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {
        val tvPrice: TextView = itemView.findViewById(R.id.tvDiscountPrice)
        val tvTag: TextView = itemView.findViewById(R.id.tvDiscountTag)
        val tvType: TextView = itemView.findViewById(R.id.tvDiscountType)
        val tvDate: TextView = itemView.findViewById(R.id.tvDiscountDate)
    }

}
