/*
 * Supplies the outer layout and puts the subclass's own layout, from getLayoutId, into its
 * llMaterialRoot container, then wires a toolbar with a back button, a title and visibility
 * switches. Subclasses implement getLayoutId, initComponent and initData. loadLayoutId calls
 * initToolbar before initComponent, so toolbar changes a subclass makes in initComponent are not
 * overwritten by the defaults.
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

abstract class  AbstractDrawerActivity : AbstractActivity(),IActivityComponent{
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_base_abstract_material
    }

    override fun loadLayoutId(savedInstanceState: Bundle?) {
        val layoutId = getLayoutId()
        if (layoutId <= 0){
            throw UnsupportedOperationException("getActivityLayoutId() return LayoutId must be > 0")
        }
        // The child is inflated with no parent, so any layout params from its XML root are dropped
        // and replaced here with match-parent on both axes.
        var  layoutView: View = View.inflate(this,layoutId,null)
        var params = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
        layoutView.layoutParams = params
        llMaterialRoot.addView(layoutView)
        initToolbar()
        initComponent(savedInstanceState)
    }

    // By default the back image closes the activity through closeActivity; subclasses may override
    // this to change it.
    protected open fun initToolbar() {
        imgToolbarBack.setOnClickListener {
            closeActivity()
        }
        imgToolbarBack.setImageResource(R.mipmap.ic_common_tool_bar_back)
    }

    fun setToolbarIcon(resId: Int){
        imgToolbarBack.setImageResource(resId)
    }

    fun setToolbarListener(listener:View.OnClickListener){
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
        if (toolBar.visibility != View.VISIBLE){
            toolBar.visibility = View.VISIBLE
        }
    }
    fun setToolBarGone(){
        if(toolBar.visibility != View.GONE){
            toolBar.visibility = View.GONE
        }
    }
}
