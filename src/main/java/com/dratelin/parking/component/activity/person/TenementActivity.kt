/*
 * Builds the screen for becoming a rental owner, and its pages depend on whether the user already
 * has parking lots. initData starts the City model's service and requests the user's parking list.
 * In onComplete, a non-empty list shows two tabs, an applied page and a rent time page, and the
 * first lot is handed to the applied page. A null or empty list hides the tab strip and shows a
 * single application page. The fragments and the pager adapter are created only inside that
 * callback, and the service is released in onDestroy.
 */
package com.dratelin.parking.component.activity.person

import android.support.design.widget.TabLayout
import android.os.Bundle
import android.view.View

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.adapter.person.TenementPagerAdapter
import com.dratelin.parking.component.fragment.base.BaseFragment
import com.dratelin.parking.component.fragment.person.TenementAppliedPageFragment
import com.dratelin.parking.component.fragment.person.TenementRentTimeManagePageFragment
import com.dratelin.parking.component.fragment.person.TenementToApplyPageFragment
import com.dratelin.parking.model.City
import com.dratelin.parking.model.Parking
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_tenement.*

class TenementActivity : AbstractMaterialActivity() {

    // Assigned only in onComplete, so reading it before the server answers throws
    // UninitializedPropertyAccessException.
    private lateinit var mFragments: List<BaseFragment>
    // Titles are in the same order as the two fragments built for the applied case; the adapter
    // matches titles to pages by index.
    private val PAGE_APPLIED_TITLES = arrayOf("已申请", "租赁时间管理")

    private val mCity: City = City()

    override fun getLayoutId(): Int {
        return R.layout.activity_person_tenement
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle("成为租主")
    }

    override fun initData(savedInstanceState: Bundle?) {
        mCity.initService()
        getMyParkingList()
        MobclickAgent.onPageStart("成为租主")
    }

    // 获取停车场
    private fun getMyParkingList() {
        showLoading()
        mCity.getMyParkingList(this, object : IModelComplete<List<Parking>?> {
            override fun onComplete(data: List<Parking>?) {
                Logger.e("getMyParkingList data: $data")
                data?.let {
                    // Only the first lot is used: with three lots returned, the applied page
                    // receives it[0] and the other two are not shown.
                    if (it.size > 0) {
                        Logger.e("已申请，不显示我要申请")
                        tlTab.visibility = View.VISIBLE
                        mFragments = listOf(TenementAppliedPageFragment(), TenementRentTimeManagePageFragment())
                        val appliedFragment: TenementAppliedPageFragment = mFragments[0] as TenementAppliedPageFragment
                        appliedFragment.setParking(it[0])
                        vpPager.adapter = TenementPagerAdapter(
                                PAGE_APPLIED_TITLES, mFragments, supportFragmentManager)

                        // Linking the tab strip after the adapter is set lets it create one tab
                        // per adapter title; MODE_FIXED spreads the two tabs across the width.
                        tlTab.setupWithViewPager(vpPager)
                        tlTab.tabMode = TabLayout.MODE_FIXED

                        hideLoading()
                    } else {
                        Logger.e("未申请，需要显示我要申请")
                        tlTab.visibility = View.GONE
                        // Null titles are passed because the tab strip is hidden for this single
                        // page.
                        mFragments = listOf(TenementToApplyPageFragment())
                        vpPager.adapter = TenementPagerAdapter(
                                null, mFragments, supportFragmentManager)
                        hideLoading()
                    }
                } ?: let {
                    // A null answer is handled exactly like an empty list.
                    Logger.e("未申请，需要显示我要申请")
                    tlTab.visibility = View.GONE
                    mFragments = listOf(TenementToApplyPageFragment())
                    vpPager.adapter = TenementPagerAdapter(
                            null, mFragments, supportFragmentManager)
                    hideLoading()
                }

            }

            override fun onError(e: Throwable) {
                // On error no adapter is set, so the pager stays empty apart from the toast.
                hideLoading()
                ToastUtil.short(this@TenementActivity, "获取申请信息出错啦")
                Logger.e("e: $e")
            }

            override fun onMessage(message: String, code: Int) {
                // Only defers to the interface's default handling.
                super.onMessage(message, code)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with initService in initData.
        mCity.destroyService()
        MobclickAgent.onPageEnd("成为租主")
    }

}
