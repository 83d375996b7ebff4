/*
 * Lists parking orders in a RecyclerView. getItemViewHolder inflates a full-width row and caches
 * its cover image and text views. onBindItemView loads the lot image through GlideUtil and fills
 * the order number, date and price from one OrderListItem. The caller's list is copied into a
 * mutable list, or stays null, before it reaches BaseRecycleAdapter.
 */
package com.dratelin.parking.component.adapter.person

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dratelin.parking.R
import com.dratelin.parking.component.adapter.base.BaseAdapter
import com.dratelin.parking.component.adapter.base.BaseRecycleAdapter
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.util.GlideUtil

class OrderListAdapter(context: Context, recyclerView: RecyclerView, data: List<OrderListItem>?) : BaseRecycleAdapter<OrderListItem>(context, recyclerView, data?.toMutableList()) {
    override fun onBindItemView(holder: BaseAdapter.BaseViewHolder?, item: OrderListItem?, position: Int) {
        // The cast assumes the holder came from getItemViewHolder; a null holder or any other
        // holder type throws.
        holder as ViewHolder
        // A missing item, parkingInfo or image URL passes an empty string rather than null.
        GlideUtil.load(context, holder.imgCover, item?.parkingInfo?.parkingLotImgUrl ?: "")
        holder.tvOrderNum.text = item?.parkingInfo?.parkingLotNo
        holder.tvOrderDate.text = item?.createTime
        // The amount is appended as its string form after the currency sign, so a null item or
        // amount shows the text "null".
        holder.tvOrderPrice.text = "￥${item?.orderAmount}"
    }

    override fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseAdapter.BaseViewHolder {
        val itemView = View.inflate(context, R.layout.item_person_order, null)
        // A null parent leaves the inflated view without layout params, so width and height are
        // set explicitly.
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {
        val imgCover = itemView.findViewById<ImageView>(R.id.imgCover)
        val tvOrderNum: TextView = itemView.findViewById(R.id.tvOrderNum)
        val tvOrderDate: TextView = itemView.findViewById(R.id.tvOrderDate)
        val tvOrderPrice: TextView = itemView.findViewById(R.id.tvOrderPrice)
    }
}
