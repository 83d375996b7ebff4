/*
 * Shows one public parking spot's details from a Parking passed in the launch intent. initData
 * fills the views and starts the analytics page, and onDestroy ends it under the same page name.
 * The two click listeners set up in initComponent read mParking only when tapped, so they use
 * whatever initData stored.
 */
package com.dratelin.parking.component.activity.home

import android.os.Bundle
import android.view.View
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.view.common.ParkingShareInfoView
import com.dratelin.parking.component.view.common.ParkingSpaceInfoNoAmountView
import com.dratelin.parking.model.Location
import com.dratelin.parking.model.Parking
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.GlideUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_public_parking_detail.*

/**
 * 公共车位详情
 */
class PublicParkingDetailActivity : AbstractMaterialActivity() {

    // Stays null unless the intent carries a Parking; both click listeners read it at tap time.
    private var mParking: Parking? = null
    private val mLocation = Location()

    override fun getLayoutId() = R.layout.activity_home_public_parking_detail

    override fun initComponent(savedInstanceState: Bundle?) {
        psiView.setToDetailClickListener(View.OnClickListener {
            // A null detailUrl falls back to an empty string, while the name is passed on even
            // when null.
            ActivityUtil.launchWebView(this@PublicParkingDetailActivity
                    , mParking?.name
                    , mParking?.detailUrl ?: "")
        })
        psinaView.setInvokeMapAppClickListener(View.OnClickListener {
            // Longitude goes before latitude, in that order, followed by the spot name.
            mLocation.openAmapAppToNavi(this@PublicParkingDetailActivity
                    , mParking?.longitude!!.toDouble()
                    , mParking?.latitude!!.toDouble()
                    , mParking?.name!!)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("公共车位详情")
        val parking = ActivityUtil.getIntent(this)
        // When the intent object is not a Parking, no view is filled and mParking stays null.
        if (parking is Parking) {
            mParking = parking
            setToolbarTitle(mParking!!.name)
            psinaView.setDistrict(mParking!!.name)
            psinaView.setDetailedAddress(mParking!!.detailAddress)
            psinaView.setDistance(mParking!!.distance)
            GlideUtil.load(this@PublicParkingDetailActivity, imgCover, mParking!!.quartersImgUrl)
            psiView.setLotUserName(String.format(getString(R.string.home_parking_owner), mParking!!.lotUserName))
            //加载车位日包月费用或者时间包月费用
            if ((mParking?.dailyAmount ?: 0) > 0) {
                // Daily pricing wins whenever dailyAmount is above 0, with null counted as 0.
                psiView.setPrice(mParking!!.dailyAmount)
                psiView.setTimeUnit("天")
            } else if ((mParking?.hourlyAmount ?: 0) > 0) {
                // Reached only when the daily amount is null or not positive; for example, daily 0
                // with hourly 5 shows 5 per hour. If both are null or 0, price and unit are left
                // unset.
                psiView.setPrice(mParking!!.hourlyAmount)
                psiView.setTimeUnit("小时")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        MobclickAgent.onPageEnd("公共车位详情")
    }
}
