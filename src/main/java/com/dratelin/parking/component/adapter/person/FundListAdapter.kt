/*
 * Lists account bill entries in a RecyclerView. getItemViewHolder inflates a full-width row and
 * caches its text views. onBindItemView formats one AccountBill into those views. The caller's
 * list is copied into a mutable list, or stays null, before it is handed to BaseRecycleAdapter.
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
import com.dratelin.parking.model.AccountBill

class FundListAdapter(context: Context, recyclerView: RecyclerView, data: List<AccountBill>?)
    : BaseRecycleAdapter<AccountBill>(context, recyclerView, data?.toMutableList()) {
    override fun onBindItemView(holder: BaseAdapter.BaseViewHolder?, item: AccountBill?, position: Int) {
        // The cast only holds for holders created by getItemViewHolder; a null or foreign holder
        // throws.
        holder as ViewHolder
        // A missing item or amount falls back to 0.0, and Math.abs drops the sign, so -12.5 and
        // 12.5 format the same; the direction of the trade shows only through
        // tradeTypeDescription.
        holder.tvFund.text = String.format(context.getString(R.string.person_fund_price_format), Math.abs(item?.tradeAmount ?: 0.0))
        holder.tvFundDate.text = item?.dateValue
        holder.tvFundType.text = item?.tradeTypeDescription
    }

    override fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseAdapter.BaseViewHolder {
        val itemView = View.inflate(context, R.layout.item_person_fund, null)
        // Inflating with a null parent leaves no layout params, so full width and content height
        // are set here explicitly.
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {
        val tvFundType: TextView = itemView.findViewById(R.id.tvFundType)
        val tvFund: TextView = itemView.findViewById(R.id.tvFund)
        val tvFundDate: TextView = itemView.findViewById(R.id.tvFundDate)
    }
}
