/*
 * Home-screen filter bar with two menu buttons that share one popup list. Tapping a button toggles
 * its flag, reports the tap to the IViewClick listener with index 0 for left or 1 for right, and
 * shows or hides a PopupWindow anchored below the divider. The popup holds a single RecyclerView
 * whose adapter is swapped by updateCityAdapter or updateSortAdapter, so the list shows whichever
 * data was loaded last. A tap or long press on a row looks up the item in the adapter picked by
 * the left flag, forwards it to OnItemClick, closes the popup and resets both arrows.
 */
package com.dratelin.parking.component.view.home

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.adapter.home.DropDownMenuCityZoneAdapter
import com.dratelin.parking.component.adapter.home.DropDownMenuSortAdapter
import com.dratelin.parking.component.view.base.AbstractLinearLayout
import com.dratelin.parking.component.view.common.GrayDividedLineView
import com.dratelin.parking.component.view.common.IViewClick
import com.dratelin.parking.component.view.common.recycleview.RecyclerItemClickListener
import com.dratelin.parking.model.CityZone
import com.dratelin.parking.util.AppUtils

class DropDownMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Both adapters are bound to the same RecyclerView; only the one last assigned by an update
     * method is shown.
     */
    private var mCityZoneAdapter: DropDownMenuCityZoneAdapter? = null
    private var mRecycleViewCity: RecyclerView? = null

    private var mSortAdapter: DropDownMenuSortAdapter? = null
    private var mPopWindow: PopupWindow? = null
    private var mViewClickListener: IViewClick<Any?>? = null

    private var mItemClickListener: OnItemClick? = null



    /**
     * At most one of the two flags is true: opening one menu clears the other, and resetMenu clears
     * both after a selection.
     */
    private var mCheckedLeft = false
    private var mCheckedRight = false

    interface OnItemClick {

        fun onClick(data: Any?, position: Int)

        fun onLongClick(data: Any?,position: Int)

    }

    override fun getInflateLayoutId(): Int {
        return R.layout.view_home_drop_down_menu
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        val llLeftMenu = findViewById<LinearLayout>(R.id.llLeftMenu)
        // 左侧菜单：城市区域
        llLeftMenu.setOnClickListener {
            mCheckedLeft = !mCheckedLeft
            // The listener runs before showList, so data it loads through an update method is
            // already set when the popup appears; the last argument is always null.
            mViewClickListener?.onClick(0, this@DropDownMenu,null)
            // Tapping the same button twice toggles the flag back to false and dismisses the
            // popup.
            showList(mCheckedLeft)
            val imgLeftMenu = findViewById<ImageView>(R.id.imgLeftMenu)
            switchIcon(imgLeftMenu, mCheckedLeft)
            if (mCheckedLeft) {
                mCheckedRight = false
                switchIcon(findViewById<ImageView>(R.id.imgRightMenu), false)
            }
        }
        // 右侧菜单：排序
        val llRightMenu = findViewById<LinearLayout>(R.id.llRightMenu)
        llRightMenu.setOnClickListener {
            mCheckedRight = !mCheckedRight
            mViewClickListener?.onClick(1, this@DropDownMenu, null)
            showList(mCheckedRight)

            val imgRightMenu = findViewById<ImageView>(R.id.imgRightMenu)
            switchIcon(imgRightMenu, mCheckedRight)
            if (mCheckedRight) {
                mCheckedLeft = false
                //点击右侧菜单时, 左边按钮的箭头图标复位
                switchIcon(findViewById<ImageView>(R.id.imgLeftMenu), false)
            }
        }

        initRecycleView()
    }



    fun setLeftMenu(title: String) {
        val tvLeftMenuTitle = findViewById<TextView>(R.id.tvLeftMenuTitle)
        tvLeftMenuTitle.text = title
    }

    fun setRightMenu(title: String) {
        val tvRightMenuTitle = findViewById<TextView>(R.id.tvRightMenuTitle)
        tvRightMenuTitle.text = title
    }

    fun setMenuClickListener(listener: IViewClick<Any?>) {
        this.mViewClickListener = listener
    }

    @Suppress("LocalVariableName")
    private fun initRecycleView() {
        // The popup content is a full-size half-transparent backdrop holding the list at its top.
        // The list wraps its content unless updateCityAdapter sets it to half the screen.
        val mLinearLayout:LinearLayout = LinearLayout(context)
        mLinearLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mLinearLayout.setBackgroundResource(R.color.colorHalfTransparent)

        mRecycleViewCity = RecyclerView(context)
        mRecycleViewCity?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mLinearLayout.addView(mRecycleViewCity)
        mRecycleViewCity!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Both adapters start with null data, so the list stays empty until an update method
        // supplies data and assigns the adapter.
        mCityZoneAdapter = DropDownMenuCityZoneAdapter(context, mRecycleViewCity!!, null)
        mSortAdapter = DropDownMenuSortAdapter(context, mRecycleViewCity!!, null)

        val listener = object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // This calls DropDownMenu's own onItemClick, not this listener's method, and that
                // call dismisses the popup before the item is reported.
                val item = onItemClick(position)
                Logger.d("OnItemClick:$item")
                mItemClickListener?.onClick(item, position)
                resetMenu()
            }

            override fun onItemLongClick(view: View, position: Int) {
                val item = onItemClick(position)
                Logger.d("onItemLongClick:$item")
                mItemClickListener?.onLongClick(item, position)
                resetMenu()
            }
        }

        mRecycleViewCity!!.addOnItemTouchListener(RecyclerItemClickListener(mRecycleViewCity!!, listener))
        // The popup is built once and reused; focusable is false, so taps outside it do not
        // dismiss it on their own. It is dismissed when this view leaves the window.
        mPopWindow = PopupWindow(mLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false)
    }

    private fun onItemClick(position: Int):Any? {
        showList(false)
        var item: Any? = null
        // This must run before resetMenu, because the checked flag selects the adapter and resetMenu
        // clears it.
        if (mCheckedLeft) {
            item = mCityZoneAdapter?.getItem(position)
        } else {
            item = mSortAdapter?.getItem(position)
        }

        return item
    }

    private fun resetMenu() {
        mCheckedLeft =  false
        mCheckedRight = false
        switchIcon(findViewById<ImageView>(R.id.imgLeftMenu), false)
        switchIcon(findViewById<ImageView>(R.id.imgRightMenu), false)
    }

    private fun switchIcon(view: ImageView, checked: Boolean) {
        if (checked) {
            view.setImageResource(R.mipmap.ic_common_gray_up_arrow)
        } else if (!checked) {
            view.setImageResource(R.mipmap.ic_common_gray_down_arrow)
        }
    }

    fun updateCityAdapter(data:List<CityZone>?) {
        mCityZoneAdapter?.notifyData(data)
        mRecycleViewCity?.adapter = mCityZoneAdapter

        // 列表条目数 > 5 时，列表高度变为半屏
        if ((data?.size ?: 0) > 5) {
            val size = AppUtils.getScreenSize(context)
            mRecycleViewCity?.layoutParams?.height =  size.heightPixels / 2
        } else {
            mRecycleViewCity?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun updateSortAdapter(data: List<String>?) {
        // The height is reset first because an earlier city list may have set it to half the
        // screen.
        mRecycleViewCity?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        mSortAdapter?.notifyData(data)
        mRecycleViewCity?.adapter = mSortAdapter
    }

    fun showList(isShow:Boolean) {

        if (isShow) {
            // The popup drops down from the divider view, so it covers the content below the bar.
            mPopWindow?.showAsDropDown(findViewById<GrayDividedLineView>(R.id.dividedLine))
        } else {
            mPopWindow?.dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        // The popup would outlive the screen it was opened on.
        mPopWindow?.dismiss()
        super.onDetachedFromWindow()
    }

    fun addItemClickListener(listener: OnItemClick) {
        mItemClickListener = listener
    }

    /**
     * These report whether a menu is open; both are false after any item selection.
     */
    fun isLeftMenuChecked():Boolean {
        return mCheckedLeft
    }

    fun isRightMenuChecked():Boolean {
        return mCheckedRight
    }
}
