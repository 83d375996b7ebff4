/*
 * Provides the same outer layout and child insertion as the drawer base, and adds toolbar controls
 * for a location view and a right-hand text button. loadLayoutId puts the getLayoutId view into
 * llMaterialRoot, then runs initToolbar, and only after that initComponent, so toolbar calls made
 * in initComponent take effect after the defaults. DrawerActivity extends this class and replaces
 * both the layout and the toolbar setup.
 */
package com.dratelin.parking.component.activity.base

import android.os.Bundle
import android.support.annotation.ColorInt
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dratelin.parking.R
import kotlinx.android.synthetic.main.activity_base_abstract_material.*

abstract class AbstractMaterialActivity : AbstractActivity(), IActivityComponent {
    override fun getActivityLayoutId() : Int{
        return R.layout.activity_base_abstract_material
    }

    override fun loadLayoutId(savedInstanceState: Bundle?) {
        val layoutId = getLayoutId()
        if(layoutId <= 0){
            throw UnsupportedOperationException("getActivityLayoutId() return LayoutId must be > 0")
        }
        // Inflated without a parent, the child view gets the match-parent layout params set here
        // in place of any from its XML root.
        var layoutView: View = View.inflate(this, layoutId, null)
        var params = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
        layoutView.layoutParams = params

        llMaterialRoot.addView(layoutView)
        initToolbar()
        initComponent(savedInstanceState)
    }

    // Sets the left toolbar image to a back icon that calls closeActivity; DrawerActivity
    // overrides this so the image opens its drawer instead.
    protected open fun initToolbar() {
        imgToolbarBack.setOnClickListener {
            closeActivity()
        }
        imgToolbarBack.setImageResource(R.mipmap.ic_common_tool_bar_back)
    }

    fun setToolbarIcon(resId: Int){
        imgToolbarBack.setImageResource(resId)
    }

    fun setToolbarBackListener(listener:View.OnClickListener){
        imgToolbarBack.setOnClickListener(listener)
    }

    fun setToolbarTitle(title:String){
        tvToolbarTitle.text = title
    }

    fun setToolbarTitleSize(size:Float){
        tvToolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun setToolbarTitleColor(@ColorInt color:Int){
        tvToolbarTitle.setTextColor(color)
    }

    fun setToolBarVisible(){
        llToolbar.visibility = View.VISIBLE
    }
    fun setToolBarGone(){
      llToolbar.visibility = View.GONE
    }

    fun setToolbarLocListener(listener:View.OnClickListener){
        toolbarLocation.setOnClickListener(listener)
    }
    fun isShowLocation(isShow:Boolean){
        toolbarLocation.visibility = if (isShow)View.VISIBLE else View.GONE
    }
    fun setToolBarLocation(location:String){
        toolbarLocation.setLocation(location)
    }
    fun getToolBarLocation():String{
        return toolbarLocation.getLocation()
    }

    // Setting the text also makes the right-hand text visible; nothing in this class hides it
    // again.
    fun setToolBarRightText(text:String){
        tvToolbarRight.visibility = View.VISIBLE
        tvToolbarRight.text = text
    }

    fun setToolBarRightListener(listener:View.OnClickListener){
        tvToolbarRight.setOnClickListener(listener)
    }

}
