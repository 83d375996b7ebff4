/*
 * Shows Parking records as rows of the item_home_parking layout, with list handling from
 * FooterRecycleAdapter. getItemViewHolder inflates each row and wraps it in ViewHolder, which
 * looks up its six text views once. onBindItemView then writes one item's name, address, count,
 * price, distance and type into them. The part of the price text before its slash is shown in red
 * and at a larger size.
 */
package com.dratelin.parking.component.adapter.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dratelin.parking.R
import com.dratelin.parking.component.adapter.base.BaseAdapter
import com.dratelin.parking.component.adapter.base.FooterRecycleAdapter
import com.dratelin.parking.model.Parking
import com.dratelin.parking.util.ParkingUtil

class CityParkingListAdapter(context: Context, recyclerView: RecyclerView, data: MutableList<Parking>?) : FooterRecycleAdapter<Parking>(context, recyclerView, data) {



    class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {

        val tvCityZone: TextView = itemView.findViewById(R.id.tvCityZone)
        val tvParkingCount: TextView = itemView.findViewById(R.id.tvParkingCount)
        val tvParkingPrice: TextView = itemView.findViewById(R.id.tvParkingPrice)
        val tvParkingDistance: TextView = itemView.findViewById(R.id.tvParkingDistance)
        val tvParkingLocation: TextView = itemView.findViewById(R.id.tvParkingLocation)
        val tvParkingType: TextView = itemView.findViewById(R.id.tvParkingType)
    }

    override fun onBindItemView(holder: BaseAdapter.BaseViewHolder?, item: Parking?, position: Int) {

        (holder as ViewHolder).let {
            it.tvCityZone.text = item?.name ?: ""
            it.tvParkingLocation.text = item?.detailAddress ?: ""
            it.tvParkingCount.text = String.format(context.resources.getString(R.string.home_parking_count_format), item?.totalQuantity)
            val per = String.format(context.resources.getString(R.string.home_parking_price_per_hour_format), item?.hourlyAmount)
            // Highlight the price part before the "/" separator
            val endpoint = per.indexOf("/")
            val ssb = SpannableString(per)
            ssb.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorRed59)), 0, endpoint, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.font_big_title)), 0, endpoint, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            it.tvParkingPrice.text = ssb
            // Only an empty distance becomes "0"; a null item or a null distance stays null.
            val distance = if(item?.distance != "") item?.distance else "0"
            it.tvParkingDistance.text = distance
            it.tvParkingType.text = ParkingUtil.getParkingTypeStr(item?.parkLotType ?: -1)
        }
    }

    override fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseAdapter.BaseViewHolder {

        // Inflating with a null parent drops the size attributes of the layout root, so full width
        // and wrap-content height are set here.
        val view = View.inflate(context, R.layout.item_home_parking, null)
        val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }
}
