/*
 * Turns the material base into a screen with a navigation drawer. It swaps in a layout holding
 * drawerRoot and navSidebar, puts the subclass view into llDrawerRoot, and makes the left toolbar
 * image a menu button that opens the drawer. The drawer header shows the stored user, loaded from
 * shared preferences each time the activity resumes and again after any result that returns
 * RESULT_OK. Menu selections go to onNavigationItemSelected, which subclasses must implement.
 */
package com.dratelin.parking.component.activity.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.GlideUtil
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.UserUtil
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_base_abstract_drawer.*

abstract class DrawerActivity : AbstractMaterialActivity(), NavigationView.OnNavigationItemSelectedListener {

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_base_abstract_drawer
    }

    // Repeats the base steps against llDrawerRoot, the container in the drawer layout, so
    // initToolbar (the override below) still runs before initComponent.
    override fun loadLayoutId(savedInstanceState: Bundle?) {
        val layoutId = getLayoutId()
        if(layoutId <= 0 ){
            throw UnsupportedOperationException("loadLayoutId() return LayoutId must be > 0")
        }
        var layoutView: View = View.inflate(this,layoutId, null)
        var params = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
        layoutView.layoutParams = params
        llDrawerRoot.addView(layoutView)
        initToolbar()
        initComponent(savedInstanceState)
    }
    // Replaces the base back behaviour: the toolbar image opens the drawer from the start edge.
    // Tapping the header's user area opens the account screen for a logged-in user and the login
    // screen otherwise.
    override fun initToolbar() {
        navSidebar.setNavigationItemSelectedListener(this)
        setToolbarBackListener(View.OnClickListener {
            drawerRoot.openDrawer(GravityCompat.START)
        })
        setToolbarIcon(R.mipmap.ic_common_tool_bar_menu)
        val llUser = navSidebar.getHeaderView(0).findViewById<LinearLayout>(R.id.llUser)
        llUser.setOnClickListener {
            if(UserUtil.isLogin()){
                ActivityUtil.launchAccount(this)
            }else{
                ActivityUtil.launchLogin(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; the screen is left only when the drawer is already
        // closed.
        if (drawerRoot.isDrawerOpen(GravityCompat.START)) {
            drawerRoot.closeDrawer(GravityCompat.START)
        } else {
          super.onBackPressed()
        }
    }

    protected fun openSideBar(isOpen:Boolean){
        if (isOpen){
            // The side bar is the drawerRoot that initToolbar opens.
            drawerRoot.openDrawer(GravityCompat.START)
        }else{
            drawerRoot.closeDrawers()
        }
    }

    private fun loadUserInfo(){
        val  userInfo = ShareprefUtils.getString(this,"user","")
        val slidebarHeaderView = navSidebar.getHeaderView(0)
        val imgCover = slidebarHeaderView.findViewById<CircleImageView>(R.id.imgCover)
        val tvUser = slidebarHeaderView.findViewById<TextView>(R.id.tvSlidebarUser)
        val tvPhone = slidebarHeaderView.findViewById<TextView>(R.id.tvSlidebarPhone)
        // An empty stored string means no saved user, and the header keeps whatever it already
        // shows. Otherwise the JSON is parsed into DtUser and its avatar, name and phone fill the
        // header.
        if(userInfo != ""){
            val user = JsonUtil.fromJson(userInfo,DtUser::class.java)
            GlideUtil.load(this,imgCover,user.userFace)
            tvUser.text = user.realName
            tvPhone.text = user.userPhone
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            loadUserInfo()
        }
    }
}
