/*
 * HomeActivity is the home screen: it lists parking lots for the city the user has chosen, with
 * search, district and sort filters and a side menu. Setup wires the search box, drop-down menus,
 * list and toolbar location button, and initData starts the mCity service and calls showData.
 * showData takes a one-time location fix, and its callback picks "nearby" or "whole city" mode,
 * sets the query position, loads the list and then loads the districts. Each filter writes its
 * value into mCity before fetching again. Menu targets that need login save a pending code in
 * mCurrentResultCode, which onActivityResult uses to open that target after a successful login.
 */
package com.dratelin.parking.component.activity.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import com.amap.api.location.AMapLocation
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.SearchDrawerActivity
import com.dratelin.parking.component.adapter.home.CityParkingListAdapter
import com.dratelin.parking.component.view.common.IViewClick
import com.dratelin.parking.component.view.common.ListFootView
import com.dratelin.parking.component.view.common.recycleview.CustomRefreshLayout
import com.dratelin.parking.component.view.common.recycleview.RecyclerItemClickListener
import com.dratelin.parking.component.view.common.recycleview.VerticalItemDecoration
import com.dratelin.parking.component.view.home.DropDownMenu
import com.dratelin.parking.model.AMap
import com.dratelin.parking.model.City
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.CityZone
import com.dratelin.parking.model.Parking
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.ToastUtil
import com.dratelin.parking.util.UserUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_main.*

class HomeActivity : SearchDrawerActivity() {

    // Holds the query state (cityId, districtId, sortType, searchKey, location) for its list and
    // district requests; each filter change writes here before fetching again.
    private val mCity = City()
    // Location client started by showData and stopped after the first fix, on a location error,
    // and in onDestroy.
    private val mLocation = AMap()
    private var mAdapter : CityParkingListAdapter? = null
    // True only when the located city name contains the selected city name; getZonesOfCity uses it
    // to decide whether to add the "nearby" entry.
    private var isLocatedCity : Boolean = false
    // Pending login-gated destination; set just before the login screen opens and reset to NONE
    // once onActivityResult has opened that destination.
    private var mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
    // Copy of the stored city taken in showData, so the location callback reads the same city that
    // started it.
    private var mUserSelectedCity: CityObj? = null
    // Set on each list tap and kept so the personal detail screen can still get it after a login
    // round trip.
    private var mSelectedParking: Parking? = null

    override fun initComponent(savedInstanceState: Bundle?) {

        val searchHint = getString(R.string.home_hint_input_search_keyword)
        searchKeyword.setSearchHintText(searchHint)
        setSearchMapListener(View.OnClickListener {
            ActivityUtil.launchHomeMap(this)
            // Home is closed after the map screen opens, so the map screen takes its place.
            closeActivity()
        })

        initSearch()

        initDropDownMenu()

        initParkingList()

        initLocation()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home_main
    }

    override fun initData(savedInstanceState: Bundle?) {
        mCity.initService()

        showData()

        MobclickAgent.onPageStart("主页")
    }

    // Reads UserUtil on every access with no caching; showData copies the value into
    // mUserSelectedCity.
    private val userSelectedCityObj : CityObj?
        get() {
            return UserUtil.getUserSelectedCity()
        }

    // With no stored city only a toast appears, and no location, list or district request starts
    // until a city is chosen.
    private fun showData() {
        mUserSelectedCity = userSelectedCityObj

        // The let block ends with startLocation(), which returns Unit, so the elvis branch runs
        // only when no city is stored.
        mUserSelectedCity?.let {
            val cityName = mUserSelectedCity?.cityName ?: ""
            setToolBarLocation(cityName)
            startLocation()
        } ?: let {
            ToastUtil.short(this, "获取城市失败，请重新选择")
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the mCity service and the location client, so callbacks that come late have no
        // active client.
        mCity.destroyService()
        stopLocation()

        MobclickAgent.onPageEnd("主页")
    }

    // A city selection that returns RESULT_OK runs showData again, which restarts location for the
    // new city; a login with RESULT_OK opens the destination saved before login.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ActivityUtil.REQUEST_CODE_SELECT_CITY && resultCode == RESULT_OK) {
            showData()
        } else if (requestCode == ActivityUtil.REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {

            // Example: an anonymous user taps a personal lot, goPersonalParkingDetails saves
            // PERSONAL_PARKING_DETAIL, and after login succeeds this branch opens that lot and
            // clears both fields.
            if ( mCurrentResultCode == ActivityUtil.RESULT_CODE_PERSONAL_PARKING_DETAIL) {
                ActivityUtil.launchPersonalParkingDetail(this, mSelectedParking)
                mSelectedParking = null
                mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
            } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_TENEMENT) {
                ActivityUtil.launchTenement(this)
                mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
            } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_WALLET) {
                ActivityUtil.launchWallet(this)
                mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
            } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_DISCOUNTS) {
                ActivityUtil.launchDiscounts(this)
                mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
            } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_ORDER) {
                ActivityUtil.launchOrder(this)
                mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
            } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_ADVICE) {
                ActivityUtil.launchAdvice(this)
                mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
            }
        }
    }

    private fun startLocation() {
        mLocation.startLocation(object : AMap.OnLocationListener {
            override fun onLocation(location: AMapLocation) {

                // startLocation is only called from showData after mUserSelectedCity was found
                // non-null, which the !! relies on.
                mCity.cityId = mUserSelectedCity!!.cityId

                dropDownList.setRightMenu("默认排序")

                // Containment, not equality: a located city "Hangzhou City" matches a selected
                // "Hangzhou"; a null cityName turns into "", which any city contains, so that case
                // counts as located.
                if (location.city.contains(mUserSelectedCity?.cityName ?: "")) {
                    dropDownList.setLeftMenu("附近")

                    isLocatedCity = true
                    mCity.aMapLocation = location

                    // The no-argument form is called right after aMapLocation is set to this fix.
                    mCity.updateLocation()
                    getParkingList()
                } else {
                    dropDownList.setLeftMenu("全城")

                    isLocatedCity = false
                    // The device is outside the chosen city, so the city's stored centre
                    // coordinates, converted to Float, are used for the query.
                    mCity.updateLocation(mUserSelectedCity!!.longitude.toFloat(), mUserSelectedCity!!.latitude.toFloat())
                    getParkingList()
                }

                // One fix is enough, so updates stop here; districts load only after isLocatedCity
                // is set, so the "nearby" entry matches the mode.
                stopLocation()
                getZonesOfCity()
            }

            override fun onError(code: Int, message: String) {
                Logger.e("onError() location error, code:$code, message:$message")

                stopLocation()
            }
        })
    }

    private fun stopLocation() {
        Logger.e("stopLocation")
        mLocation.stopLocation()
    }

    private fun initSearch() {
        addOnSearchKeywordChanged(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each text change triggers a new fetch with the full current text.
            override fun afterTextChanged(s: Editable?) {
                mCity.searchKey = s.toString()
                getParkingList()
            }
        })
    }

    private fun initParkingList() {
        // The adapter starts with no data; the first list comes from the location callback.
        mAdapter = CityParkingListAdapter(this,recycleParkingList,null)
        recycleParkingList.adapter = mAdapter
        recycleParkingList.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)

        recycleParkingList.addItemDecoration(VerticalItemDecoration(resources.getDimensionPixelSize(R.dimen.common_divided_line_size)))

        recycleParkingList.addOnItemTouchListener(RecyclerItemClickListener(recycleParkingList,
                object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemLongClick(view: View, position: Int) {
            }

            override fun onItemClick(view: View, position: Int) {
                // The parking is taken from the adapter at the tapped position and kept in
                // mSelectedParking.
                mSelectedParking = (mAdapter?.getItem(position))

                mSelectedParking?.let { parking ->
                    when(parking.parkLotType) {
                        1 -> goPublicParkingDetails()
                        2 -> goPersonalParkingDetails()
                    }
                }
            }

        }))

        // Pull-to-refresh calls getParkingList() and the footer load calls getParkingList(true);
        // both reuse the current mCity filters.
        refreshHome.setListView(recycleParkingList)
        refreshHome.setOnRefreshListener( object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getParkingList()
            }

        })

        mAdapter?.setFooterView(ListFootView(this))
        refreshHome.setOnLoadListener(object : CustomRefreshLayout.OnLoadListener {
            override fun onLoad() {
                // isLoadMore is not passed on to mCity.getParkingList; it only decides whether the
                // refresh indicator is cleared in the callbacks.
                getParkingList(true)
            }
        })
    }

    private fun goPublicParkingDetails() {
        ActivityUtil.launchPubParkingDetail(this, mSelectedParking)
    }

    private fun goPersonalParkingDetails() {
        // Logged-in users go straight to the detail; others go to login first, and
        // onActivityResult resumes from there.
        if (UserUtil.isLogin()) {
            ActivityUtil.launchPersonalParkingDetail(this, mSelectedParking)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_PERSONAL_PARKING_DETAIL
            ActivityUtil.launchLogin(this)
        }
    }
    private fun initLocation() {
        // The toolbar shows a "locating" text until showData puts the city name in its place; a
        // tap opens city selection, whose RESULT_OK runs showData again.
        isShowLocation(true)

        val locatingText = getString(R.string.common_gps_locating)
        setToolBarLocation(locatingText)

        setToolbarLocListener(View.OnClickListener {
            ActivityUtil.launchSelectLocCity(this)
        })
    }

    private fun initDropDownMenu() {
        // Default labels until the first location fix sets them again based on the mode.
        dropDownList.setLeftMenu("全城")
        dropDownList.setRightMenu("默认排序")

        dropDownList.addItemClickListener(object : DropDownMenu.OnItemClick {
            override fun onLongClick(data: Any?, position: Int) {

            }

            // The type of data depends on which menu is open: a CityZone for the left menu, a
            // String for the right.
            override fun onClick(data: Any?, position: Int) {

                if (dropDownList.isLeftMenuChecked()) {
                    val zone = data as CityZone
                    dropDownList.setLeftMenu(zone.name)

                    // updateLocation() is called again before the district is changed, in the same
                    // way as after a location fix.
                    mCity.updateLocation()

                    // -2 ("nearby") and -1 ("whole city") are local entries, both mean no district filter
                    when (zone.districtId) {
                        -2 -> mCity.districtId = 0
                        -1 -> mCity.districtId = 0
                        else -> mCity.districtId = zone.districtId
                    }

                    getParkingList()

                } else if (dropDownList.isRightMenuChecked()) {
                    val sortName = data as String
                    dropDownList.setRightMenu(sortName)

                    // The position is the index in the list from getSortMethod: 0 default, 1
                    // distance, 2 price.
                    mCity.sortType = position

                    getParkingList()
                }
            }

        })

        dropDownList.setMenuClickListener(object : IViewClick<Any?> {
            // Type 0 is the left menu header, which reloads the districts; 1 is the right header,
            // which fills the sort list.
            override fun onClick(type: Int, view: View, data: Any?) {

                when (type) {
                    0 -> getZonesOfCity()
                    1 -> getSortMethod()
                }
            }

        })

    }

    private fun getZonesOfCity() {
        mCity.getZonesOfCity(this,object : IModelComplete<List<CityZone>> {
            override fun onComplete(data: List<CityZone>?) {

                // Example: the server returns [A, B] for a located city, and the two inserts at
                // index 0 give [whole city, nearby, A, B]; when not located the result is [whole
                // city, A, B].
                data?.toMutableList()?.let {
                    if (isLocatedCity) {
                        it.add(0, CityZone(-2, "附近", 0))
                    }

                    it.add(0, CityZone(-1, "全城", 0))

                    dropDownList.updateCityAdapter(it)
                }?: let {

                    // With null data both local entries appear, whatever isLocatedCity holds.
                    val list = mutableListOf(CityZone(-2, "附近", 0),
                            CityZone(-1, "全城", 0))

                    dropDownList.updateCityAdapter(list)
                }
            }

            override fun onError(e: Throwable) {
                // On error the menu keeps its earlier district list.
                ToastUtil.short(this@HomeActivity, "获取区域数据异常")
            }
        })
    }

    private fun getParkingList(isLoadMore : Boolean = false) {
        mCity.getParkingList(this@HomeActivity, object : IModelComplete<List<Parking>> {
            override fun onComplete(data: List<Parking>?) {
                if (!isLoadMore) {
                    // Only a pull-to-refresh shows the refresh indicator, so a load more leaves it
                    // alone; the loading footer is always cleared.
                    refreshHome.setRefreshing(false)
                }
                refreshHome.setLoading(false)
                mAdapter?.notifyData(data)
            }

            // On error the loading state is cleared too, so a later load more can start.
            override fun onError(e: Throwable) {
                if (!isLoadMore) {
                    refreshHome.setRefreshing(false)
                }
                refreshHome.setLoading(false)
                ToastUtil.short(this@HomeActivity, "获取停车位列表异常")
            }

            // A server message ends the indicators in the same way as an error.
            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
                if (!isLoadMore) {
                    refreshHome.setRefreshing(false)
                }
                refreshHome.setLoading(false)
            }



        })
    }

    private fun getSortMethod() {
        // The order here fixes the sortType values set in the right menu's click handler.
        val sortMethod = mutableListOf("默认排序","距离排序","价格排序")
        dropDownList.updateSortAdapter(sortMethod)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Logger.i("onNavigationItemSelected item: $item")

        when (item.itemId) {
            R.id.menu_nav_tenement -> goTenement()
            R.id.menu_nav_wallet -> goWallet()
            R.id.menu_nav_discounts -> goDiscounts()
            R.id.menu_nav_order -> goOrder()
            R.id.menu_nav_tutorial -> ActivityUtil.launchTutorial(this)
            R.id.menu_nav_advice -> goAdvice()
            R.id.menu_nav_about -> {
                ActivityUtil.launchAbout(this)
            }
        }

        // The drawer closes after any item, known or not, and returning true marks the item as
        // handled.
        openSideBar(false)
        return true
    }

    private fun goWallet() {
        // Same login gate as the other targets: wallet opens now or after a successful login
        // through RESULT_CODE_WALLET.
        if (UserUtil.isLogin()) {
            ActivityUtil.launchWallet(this)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_WALLET
            ActivityUtil.launchLogin(this)
        }
    }

    private fun goDiscounts() {
        if (UserUtil.isLogin()) {
            ActivityUtil.launchDiscounts(this)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_DISCOUNTS
            ActivityUtil.launchLogin(this)
        }
    }

    private fun goOrder() {
        if (UserUtil.isLogin()) {
            ActivityUtil.launchOrder(this)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_ORDER
            ActivityUtil.launchLogin(this)
        }
    }

    private fun goAdvice() {
        if (UserUtil.isLogin()) {
            ActivityUtil.launchAdvice(this)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_ADVICE
            ActivityUtil.launchLogin(this)
        }
    }

    private fun goTenement() {
        if (UserUtil.isLogin()) {
            ActivityUtil.launchTenement(this)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_TENEMENT
            ActivityUtil.launchLogin(this)
        }
    }
}
