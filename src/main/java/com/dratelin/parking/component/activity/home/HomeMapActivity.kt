/*
 * Shows parking lots on a map around the user's position or the chosen city's centre, and opens
 * detail, login and drawer pages from it. initComponent sets up the toolbar, the map and all
 * listeners, and initData clears the map and starts a one-shot location fix. The fix's coordinates
 * move the camera, place a draggable current-position marker and feed a parking request through
 * mCity, whose results become markers that each carry their Parking. Tapping a parking marker
 * fills the bottom panel and sets mCurrentParking, and dragging the position marker queries again.
 * Login-gated actions record mCurrentResultCode, and onActivityResult resumes them after login.
 */
package com.dratelin.parking.component.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.DrawerActivity
import com.dratelin.parking.component.view.common.ParkingSpaceInfoWithAmountView
import com.dratelin.parking.model.City
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.ISingleConsumer
import com.dratelin.parking.model.Location
import com.dratelin.parking.model.Parking
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.BitmapUtil
import com.dratelin.parking.util.ToastUtil
import com.dratelin.parking.util.UserUtil
import com.umeng.analytics.MobclickAgent

class HomeMapActivity : DrawerActivity() {
    private lateinit var mAMap: AMap
    /**
     * The parking shown in the bottom panel. It is set only by showParkingSpaceInfoWithAmountView
     * and cleared when a non-parking marker is tapped, and it is read by the detail launches,
     * including the one resumed after login.
     */
    @Volatile
    private var mCurrentParking: Parking? = null
    /**
     * The last marker tapped, of any kind, so that a later tap on a non-parking marker, or
     * initData, can hide its info window.
     */
    private var mPreMarker: Marker? = null
    private var mUserSelectedCity: CityObj? = null
    /**
     * One-shot location source used by startLocation; onDestroy stops it.
     */
    private var mLocation = Location()
    /**
     * One request object shared by every parking query. getParkingListWithLocation overwrites its
     * coordinates on each call instead of creating a new instance.
     */
    private val mCity = City()
    /**
     * Pending destination to open after a successful login. It is RESULT_CODE_NONE when nothing is
     * pending and is reset once onActivityResult launches the destination.
     */
    private var mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE

    override fun getLayoutId(): Int {
        return R.layout.activity_home_map
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        val label = getString(R.string.home_btn_back_to_home_list)
        setToolBarRightText(label)
        initLocation()
        // Switches to the list-style home screen and closes this map screen.
        setToolBarRightListener {
            // 启动到HomeActivity
            ActivityUtil.launchHome(this)
            closeActivity()
        }
        setParkingSpaceInfoWithAmountViewListener()
        // mAMap is lateinit and assigned only inside initAMap, so initAMap has to come before
        // showMap and addMarkersListener, which both use the map.
        initAMap(savedInstanceState)
        showMap()
        addMarkersListener()
        addParkingSpaceInfoWithAmountViewListener()
        addMoveToCurrentLocationListener()
    }

    private fun setParkingSpaceInfoWithAmountViewListener() {
        findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).apply {
            setOnClickListener {
                // 启动公共停车位详情界面
                ActivityUtil.launchPubParkingDetail(this@HomeMapActivity, mCurrentParking)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Clears the markers, any open info window and the panel before the reload, since initData
        // also runs again after a city is chosen.
        mAMap.clear()
        mPreMarker?.hideInfoWindow()
        hideParkingSpaceInfoWithAmountView()
        // A null city skips location entirely and leaves only the toast, because startLocation
        // dereferences mUserSelectedCity with !!.
        mUserSelectedCity = getUserSelectedCityObj()
        mUserSelectedCity?.also {
            setToolBarLocation(it.cityName)
            startLocation()
        } ?: also {
            ToastUtil.short(this, "获取城市失败，请重新选择")
        }

        // Paired with onPageEnd in onDestroy for page-duration analytics.
        MobclickAgent.onPageStart("地图主页")
    }

    private fun initAMap(savedInstanceState: Bundle?) {
        isShowLocation(true)
        // MapView needs the saved state through onCreate before its map is read; the other
        // lifecycle calls are forwarded in onResume, onPause and onDestroy.
        findViewById<MapView>(R.id.mvMap).onCreate(savedInstanceState)
        mAMap = findViewById<MapView>(R.id.mvMap).map
    }

    private fun showMap() {
        // 自定义系统定位蓝点
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAMap.myLocationStyle = myLocationStyle
        // The built-in locate button is hidden; ivMoveToCurrentLocation, wired in
        // addMoveToCurrentLocationListener, takes its place.
        mAMap.uiSettings.isMyLocationButtonEnabled = false
        mAMap.isMyLocationEnabled = true
    }

    private fun initLocation() {
        isShowLocation(true)
        val loc = getString(R.string.common_gps_locating)
        // Placeholder text until initData replaces it with the selected city's name.
        setToolBarLocation(loc)
        setToolbarLocListener {
            // When city selection comes back with RESULT_OK under REQUEST_CODE_SELECT_CITY,
            // onActivityResult reruns initData for the new city.
            ActivityUtil.launchSelectLocCity(this)
        }
    }

    private fun addMoveToCurrentLocationListener() {
        findViewById<ImageView>(R.id.ivMoveToCurrentLocation).setOnClickListener {
            // Clearing removes the old position and parking markers, so the fresh fix redraws them
            // without duplicates.
            mAMap.clear()
            hideParkingSpaceInfoWithAmountView()
            startLocation()
        }
    }

    private fun getUserSelectedCityObj(): CityObj? {
        return UserUtil.getUserSelectedCity()
    }

    /**
     * 获取位置
     */
    private fun startLocation() {
        Logger.e("startLocation")
        // Runs once per call. Success drives the camera, the position marker and the parking query
        // in that order; on error the map is left as it is and a toast is shown.
        mLocation.startOnceLocation(object : ISingleConsumer<AMapLocation> {
            override fun onSuccess(aMapLocation: AMapLocation) {
                Logger.e("onSuccess aMapLocation: $aMapLocation")
                val aCity = aMapLocation.city
                var aLatitude = 0.0
                var aLongitude = 0.0

                // 定位城市与当前城市相同，则取定位地点位置，否则选取用户选中城市中心位置
                if (aCity.contains(mUserSelectedCity!!.cityName)) {
                    aLatitude = aMapLocation.latitude
                    aLongitude = aMapLocation.longitude
                } else {
                    aLatitude = mUserSelectedCity!!.latitude
                    aLongitude = mUserSelectedCity!!.longitude
                }
                // 将地图移动至定位点
                moveToCurrentLocation(aLatitude, aLongitude)
                // 添加定位图标
                showCurrentMarker(aLatitude, aLongitude)
                // 根据定位点获取停车位
                getParkingListWithLocation(aLatitude, aLongitude)
            }

            override fun onError(error: Throwable) {
                Logger.e("onError error: $error")
                ToastUtil.short(this@HomeMapActivity, "获取位置出错")
            }
        })
    }

    /**
     * 将地图移动至定位点
     */
    private fun moveToCurrentLocation(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        // Zoom level 13 is applied together with the move in one animated camera update.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13F))
    }

    private fun showCurrentMarker(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        val options = MarkerOptions()
        options.position(latLng)
        // Draggable so the user can move the search point; addMarkerDragListener queries again
        // where the marker is dropped. No Parking object is attached, so tapping it counts as a
        // non-parking tap.
        options.draggable(true)
        options.isFlat = false
        // 自定义定位图标
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_home_map_current_location_marker))
        mAMap.addMarker(options)
    }

    /**
     * 根据当前定位坐标限制停车位获取
     */
    private fun getParkingListWithLocation(latitude: Double, longitude: Double) {
        // Coordinates are stored on mCity as Float, so the Double values are narrowed before the
        // request.
        mCity.longitude = longitude.toFloat()
        mCity.latitude = latitude.toFloat()
        mCity.getParkingList(this@HomeMapActivity, object : IModelComplete<List<Parking>> {
            override fun onComplete(data: List<Parking>?) {
                // A null or empty list is treated the same way: a "no parking here" toast and no
                // markers.
                if (null != data && data.isNotEmpty()) {
                    showParkingMarkers(data)
                } else {
                    ToastUtil.short(this@HomeMapActivity, "当前区域无停车位")
                }

            }

            override fun onError(e: Throwable) {
                ToastUtil.short(this@HomeMapActivity, "获取停车位数据异常")
            }

        })
    }

    /**
     * 根据指定城市ID获取停车位
     */
    private fun getParkingListWithCityId(cityId: Int) {
        mCity.cityId = cityId
        mCity.getParkingList(this@HomeMapActivity, object : IModelComplete<List<Parking>> {
            override fun onComplete(data: List<Parking>?) {
                Logger.e("showParkingMarkerWithLocation  onComplete: $data")
                if (null != data && data.isNotEmpty()) {
                    showParkingMarkers(data)
                } else {
                    ToastUtil.short(this@HomeMapActivity, "当前区域无停车位")
                }
            }

            override fun onError(e: Throwable) {
                ToastUtil.short(this@HomeMapActivity, "获取停车位数据异常")
            }

        })
    }

    private fun showParkingMarkers(parkings: List<Parking>) {
        parkings.forEach {
            showMarker(it)
        }
    }

    private fun showMarker(parking: Parking) {
        // The Parking coordinates are widened to Double because LatLng takes doubles.
        val latLng = LatLng(parking.latitude.toDouble(), parking.longitude.toDouble())
        val options = MarkerOptions()
        options.position(latLng)
        options.draggable(false)
        // 设置自定义的图标
        val tvMarker = TextView(this)
        tvMarker.background = resources.getDrawable(R.mipmap.ic_home_map_location_marker)
        tvMarker.gravity = Gravity.CENTER
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.view2Bitmap(tvMarker)))
        options.isFlat = false
        // Name and address make up the marker's info window text.
        options.title(parking.name).snippet(parking.detailAddress)
        val marker = mAMap.addMarker(options)
        // Attaching the Parking is how addMarkerClickListener tells parking markers apart from the
        // position marker.
        marker.`object` = parking
    }

    private fun addMarkersListener() {
        addMarkerClickListener()
        addMarkerDragListener()
    }

    private fun addParkingSpaceInfoWithAmountViewListener() {
        findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).apply {
            setOnClickListener {
                // Type 1 opens the public detail page directly and type 2 goes through the login
                // check. A null mCurrentParking, or any other type, does nothing.
                when (mCurrentParking?.parkLotType) {
                    // 公共
                    1 -> {
                        goPublicParkingDetails()
                    }
                    // 个人
                    2 -> {
                        goPersonalParkingDetails()
                    }
                }
            }
        }
    }

    private fun goPublicParkingDetails() {
        ActivityUtil.launchPubParkingDetail(this@HomeMapActivity, mCurrentParking)
    }

    private fun goPersonalParkingDetails() {
        // Personal parking details require login. Otherwise the target is recorded and login is
        // launched, and onActivityResult opens the details for the same mCurrentParking
        // afterwards.
        if (UserUtil.isLogin()!!) {
            ActivityUtil.launchPersonalParkingDetail(this@HomeMapActivity, mCurrentParking)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_PERSONAL_PARKING_DETAIL
            ActivityUtil.launchLogin(this@HomeMapActivity)
        }
    }

    private fun addMarkerClickListener() {
        mAMap.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val obj = marker.`object`
                if (obj is Parking) {
                    // Hiding and then showing refreshes the info window for the tapped marker
                    // while the panel is filled from its Parking.
                    marker.hideInfoWindow()
                    showParkingSpaceInfoWithAmountView(obj)
                    marker.showInfoWindow()
                } else {
                    mPreMarker?.hideInfoWindow()
                    mCurrentParking = null
                    hideParkingSpaceInfoWithAmountView()
                }
                // Every tapped marker is remembered, so the next non-parking tap can hide this
                // marker's info window.
                mPreMarker = marker
                // Returning false does not consume the tap, so the map's default marker handling
                // also runs.
                return false
            }
        })
    }

    private fun addMarkerDragListener() {
        mAMap.setOnMarkerDragListener(object : AMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker?) {}

            override fun onMarkerDrag(marker: Marker?) {}

            override fun onMarkerDragEnd(marker: Marker?) {
                // Only drag end triggers a query, once per drag. New parking markers are added to
                // the map without clearing the existing ones.
                val position = marker?.position
                position?.also {
                    getParkingListWithLocation(it.latitude, it.longitude)
                }
            }

        })
    }

    private fun hideParkingSpaceInfoWithAmountView() {
        // The visibility is written only when it changes.
        if (findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).visibility != View.GONE) {
            findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).visibility = View.GONE
        }
    }

    private fun showParkingSpaceInfoWithAmountView(parking: Parking?) {
        Logger.e("showParkingSpaceInfoWithAmountView: $parking")
        parking?.also {
            if (findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).visibility != View.VISIBLE) {
                findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).visibility = View.VISIBLE
            }
            findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setDistrict(it.name)
            findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setSurplusQuantity(it.surplusQuantity)
            findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setDistance(it.distance)
            findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setDetailedAddress(it.detailAddress)
            // Daily price wins over hourly. For example, dailyAmount 0 and hourlyAmount 5 show a
            // price of 5 per hour; when both are 0, neither price nor unit is set here.
            if (it.dailyAmount > 0) {
                findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setPrice(it.dailyAmount)
                findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setTimeUnit("天")
            } else if (it.hourlyAmount > 0) {
                findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setPrice(it.hourlyAmount)
                findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setTimeUnit("小时")
            }
            findViewById<ParkingSpaceInfoWithAmountView>(R.id.psiwaView).setParkLotType(it.parkLotType)
            // Assigned last, after the panel shows this parking, so the panel's click listener
            // reads the parking on display.
            mCurrentParking = it
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mvMap).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mvMap).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mvMap).onDestroy()
        // Stops the one-shot locator and the parking service so no callback reaches this activity
        // after it is destroyed.
        mLocation.stopLocation()
        mCity.destroyService()

        MobclickAgent.onPageEnd("地图主页")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
        // 选择地址城市
            ActivityUtil.REQUEST_CODE_SELECT_CITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Passing null reloads with the newly saved city: it clears the map and panel
                    // and starts a new location fix.
                    initData(null)
                }
            }
        // 登陆跳转
            ActivityUtil.REQUEST_CODE_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only the destination recorded before login is opened, and the code then
                    // returns to NONE. For example, tapping Wallet while logged out stores
                    // RESULT_CODE_WALLET, and a successful login opens the wallet. A login that is
                    // not RESULT_OK leaves the code as it is.
                    if (mCurrentResultCode == ActivityUtil.RESULT_CODE_PERSONAL_PARKING_DETAIL) {
                        ActivityUtil.launchPersonalParkingDetail(this@HomeMapActivity, mCurrentParking)
                        mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
                    } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_TENEMENT) {
                        ActivityUtil.launchTenement(this@HomeMapActivity)
                        mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
                    } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_WALLET) {
                        ActivityUtil.launchWallet(this@HomeMapActivity)
                        mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
                    } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_DISCOUNTS) {
                        ActivityUtil.launchDiscounts(this@HomeMapActivity)
                        mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
                    } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_ORDER) {
                        ActivityUtil.launchOrder(this@HomeMapActivity)
                        mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
                    } else if (mCurrentResultCode == ActivityUtil.RESULT_CODE_ADVICE) {
                        ActivityUtil.launchAdvice(this@HomeMapActivity)
                        mCurrentResultCode = ActivityUtil.RESULT_CODE_NONE
                    }
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Logger.e("onNavigationItemSelected item: $item")
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.menu_nav_tenement -> {
                goTenement()
            }
            R.id.menu_nav_wallet -> {
                goWallet()

            }
            R.id.menu_nav_discounts -> {
                goDiscounts()
            }
            R.id.menu_nav_order -> {
                goOrder()

            }
            R.id.menu_nav_advice -> {
                goAdvice()
            }
            // Tutorial and About open without a login check, unlike the other drawer entries.
            R.id.menu_nav_tutorial -> {
                ActivityUtil.launchTutorial(this@HomeMapActivity)
            }
            R.id.menu_nav_about -> {
                ActivityUtil.launchAbout(this@HomeMapActivity)
            }
        }

        // Every item is reported as handled, including ids not matched above.
        return true
    }

    private fun goWallet() {
        // isLogin returns a nullable value, and !! turns it into the Boolean that decides between
        // opening the page and going through login. The same pattern is used in goDiscounts,
        // goOrder, goAdvice and goTenement, each with its own result code.
        if (UserUtil.isLogin()!!) {
            ActivityUtil.launchWallet(this@HomeMapActivity)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_WALLET
            ActivityUtil.launchLogin(this@HomeMapActivity)
        }
    }

    private fun goDiscounts() {
        if (UserUtil.isLogin()!!) {
            ActivityUtil.launchDiscounts(this@HomeMapActivity)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_DISCOUNTS
            ActivityUtil.launchLogin(this@HomeMapActivity)
        }
    }

    private fun goOrder() {
        if (UserUtil.isLogin()!!) {
            ActivityUtil.launchOrder(this@HomeMapActivity)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_ORDER
            ActivityUtil.launchLogin(this@HomeMapActivity)
        }
    }

    private fun goAdvice() {
        if (UserUtil.isLogin()!!) {
            ActivityUtil.launchAdvice(this@HomeMapActivity)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_ADVICE
            ActivityUtil.launchLogin(this@HomeMapActivity)
        }
    }

    private fun goTenement() {
        if (UserUtil.isLogin()!!) {
            ActivityUtil.launchTenement(this@HomeMapActivity)
        } else {
            mCurrentResultCode = ActivityUtil.RESULT_CODE_TENEMENT
            ActivityUtil.launchLogin(this@HomeMapActivity)
        }
    }
}
