/*
 * Lets the user choose a city, either from a list fetched through City or by tapping the label
 * that shows the currently located city. initComponent builds the views and listeners, and
 * initData starts the city service, requests the list and starts location; onDestroy releases
 * both. mCityList holds the full fetched list, which both the keyword filter and the location tap
 * read, while the adapter shows either the full or a filtered list. Both choice paths end in
 * goHome, which saves the city and then either opens home on first launch or returns RESULT_OK.
 */
package com.dratelin.parking.component.activity.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.amap.api.location.AMapLocation
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.SearchDrawerActivity
import com.dratelin.parking.component.adapter.home.SelectCityAdapter
import com.dratelin.parking.component.view.common.recycleview.RecyclerItemClickListener
import com.dratelin.parking.model.City
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.Location
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.network.service.IObservableComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.ObjectUtil
import com.dratelin.parking.util.ToastUtil
import com.dratelin.parking.util.UserUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_select_city.*

/**
 * 城市列表页面
 */
class SelectCityActivity : SearchDrawerActivity() {

    // Its service is started in initData before getCities and destroyed in onDestroy.
    private val mCity = City()
    private val mLocation = Location()
    // Remains null until getCities succeeds; search and the location tap both depend on it.
    private var mCityList: List<CityObj>? = null
    private var mAdapter: SelectCityAdapter? = null

    override fun getLayoutId() = R.layout.activity_home_select_city

    override fun initComponent(savedInstanceState: Bundle?) {

        setToolbarTitle(getString(R.string.home_select_city_title))

        // The locating text goes through the same format as a real city until the location
        // callback replaces it.
        setLocation(getString(R.string.common_gps_locating))

        setLocationOnClickListener()

        //设置关键字搜索提示文本
        searchKeyword.setSearchHintText(getString(R.string.home_hint_input_search_location_city))

        initSearch()//搜索

        initRecycleView()
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("选择定位城市")

        mCity.initService()

        getCities()

        // Location runs alongside the city request, and either may finish first.
        startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCity.destroyService() //销毁

        stopLocation() //停止定位

        MobclickAgent.onPageEnd("选择定位城市")
    }

    /**
     * 开始定位
     */
    private fun startLocation() {
        // On success the city is shown once and updates are stopped. On error only a toast appears
        // and the label keeps its locating text.
        mLocation.startSportLocation(object : IObservableComplete<AMapLocation> {
            override fun onComplete(t: AMapLocation?) {
                setLocation(t!!.city)
                stopLocation()
            }

            override fun onError(err: Throwable) {
                ToastUtil.short(this@SelectCityActivity, "定位失败，请检查网络是否连接或者定位权限是否关闭")
            }
        })
    }

    /**
     * 停止定位
     */
    private fun stopLocation() {
        mLocation.stopLocation()
    }

    /**
     * 搜索参数设置
     */
    private fun initSearch() {

        setToolbarBackListener(View.OnClickListener { closeActivity() }) //返回点击

        setToolbarIcon(R.mipmap.ic_common_tool_bar_back) //设置图标

        imgSearchMap.visibility = View.GONE

        // The list is refiltered after every edit to the keyword.
        addOnSearchKeywordChanged(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchKeyword(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

    }

    /**
     * 本地搜索
     */
    private fun searchKeyword(keyword: String) {

        // Clearing the keyword restores the full fetched list.
        if (keyword.isEmpty()) {
            mAdapter?.notifyData(mCityList)
            return
        }

        val searchCityList = ArrayList<CityObj>()
        // Plain substring match, so a keyword keeps every city whose name contains it anywhere.
        // With no list loaded yet, an empty list is shown.
        searchCityList.addAll(mCityList?.filter { it.cityName.contains(keyword) } ?: ArrayList<CityObj>())
        mAdapter?.notifyData(searchCityList)
    }

    private fun initRecycleView() {

        recycleSelectCity.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Starts with no data; getCities fills it when the request completes.
        mAdapter = SelectCityAdapter(this@SelectCityActivity, recycleSelectCity, null)

        recycleSelectCity.adapter = mAdapter

        recycleSelectCity.addOnItemTouchListener(RecyclerItemClickListener(recycleSelectCity, object : RecyclerItemClickListener.OnItemClickListener {

            override fun onItemClick(view: View, position: Int) {
                // The position indexes whatever list the adapter currently holds, so a tap on a
                // filtered result picks that filtered item.
                val cityObj = mAdapter?.getItem(position)
                Logger.d("onItemClick(): $cityObj")
                goHome(cityObj!!)
            }

            override fun onItemLongClick(view: View, position: Int) {
                Logger.d("onItemLongClick()")
            }
        }))
    }

    private fun getCities() {
        mCity.getCities(this@SelectCityActivity, object : IModelComplete<List<CityObj>> {
            override fun onComplete(data: List<CityObj>?) {
                // If this arrives while a keyword is typed, the full list replaces the filtered
                // view.
                mCityList = data
                mAdapter?.notifyData(data)
            }

            override fun onError(err: Throwable) {
                ToastUtil.short(this@SelectCityActivity, "获城市列表据异常")
            }

            override fun onMessage(message: String, code: Int) {
                ToastUtil.short(this@SelectCityActivity, message)
            }
        })
    }

    /**
     * 显示当前定位的城市
     */
    private fun setLocation(location: String?) {
        // A null location is passed straight into the format.
        tvLocationCity.text = String.format(getString(R.string.home_current_location_city_format), location)
    }

    /**
     * 设置定位的城市
     */
    private fun setLocationOnClickListener() {
        tvLocationCity.setOnClickListener(View.OnClickListener {
            //定位中
            val city = tvLocationCity.text.toString()
            if ("定位中" == city) return@OnClickListener

            // The label holds formatted text, not a bare name, so a city matches when its cityName
            // appears anywhere within the label; the first match is used.
            val cityList = mCityList?.filter { city.contains(it.cityName) }
            // A null result means the city list was never loaded.
            if (ObjectUtil.isNull(cityList)) {
                ToastUtil.short(this@SelectCityActivity, "获城市列表据异常")
                return@OnClickListener
            }

            // Cities were loaded, but none of their names occurs in the located label.
            if (cityList?.isEmpty()!!) {
                ToastUtil.short(this@SelectCityActivity, city + "未开通，敬请期待")
                return@OnClickListener
            }

            goHome(cityList!![0])
        })
    }

    // Both the list tap and the location tap come here.
    private fun goHome(cityObj: CityObj) {
        //保存用户选择的城市
        UserUtil.saveUserSelectedCity(cityObj)

        //第一次打开app 才自动进入首页
        if (UserUtil.isFirstTimeOpen()) {

            Logger.e("first goHome: $cityObj")

            // Cleared before launching home, so later visits take the result branch instead.
            UserUtil.saveIsFirstTimeOpen(false)

            ActivityUtil.launchHome(this@SelectCityActivity, null)

        } else {

            Logger.e("back goHome: $cityObj")

            // No data intent is attached; the chosen city exists only as the value saved above.
            setResult(RESULT_OK)
        }
        // Runs in both branches, so this screen always closes after a choice.
        closeActivity()
    }

}
