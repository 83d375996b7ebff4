/*
 * Shows the user's discount list in a vertical RecyclerView. initComponent builds the list with
 * its adapter, layout manager, divider spacing and touch listener. initData starts the User
 * service and fetches the discounts, and the result is passed to the adapter through notifyData.
 * onDestroy stops the service and ends the Umeng page tracking started in initData.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.adapter.person.DiscountsListAdapter
import com.dratelin.parking.component.view.common.recycleview.RecyclerItemClickListener
import com.dratelin.parking.component.view.common.recycleview.VerticalItemDecoration
import com.dratelin.parking.model.Discounts
import com.dratelin.parking.model.User
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_discounts.*

class DiscountsActivity : AbstractMaterialActivity() {

    // Its service is started in initData before getDiscounts runs and stopped in onDestroy.
    private val mUser = User()

    override fun initComponent(savedInstanceState: Bundle?) {
        val title = getString(R.string.menu_activity_person_drawer_discounts)
        setToolbarTitle(title)

        initRecycleView()
    }

    // Built in initRecycleView; getDiscounts reaches it through a safe call.
    private var mAdapter: DiscountsListAdapter? = null

    private fun initRecycleView() {
        mAdapter = DiscountsListAdapter(this, recycleDiscounts, null)
        recycleDiscounts.setAdapter(mAdapter);

        recycleDiscounts.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Item spacing comes from a dimension resource, converted to pixels.
        recycleDiscounts.addItemDecoration(VerticalItemDecoration(resources.getDimensionPixelSize(R.dimen.common_list_item_divided)))

        // Both handlers are empty, so tapping or long-pressing an item has no effect.
        recycleDiscounts.addOnItemTouchListener(RecyclerItemClickListener(recycleDiscounts,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                    }

                    override fun onItemLongClick(view: View, position: Int) {

                    }
                }))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_discounts
    }

    override fun initData(savedInstanceState: Bundle?) {
        mUser.initService()

        getDiscounts()

        MobclickAgent.onPageStart("优惠")
    }

    private fun getDiscounts() {

        mUser.getDiscounts(this@DiscountsActivity, object : IModelComplete<List<Discounts>?> {
            override fun onComplete(data: List<Discounts>?) {
                // The nullable list goes to notifyData unchanged. If the adapter has not been
                // built yet, the safe call drops the update.
                mAdapter?.notifyData(data)
            }

            override fun onError(e: Throwable) {
                // On failure the adapter is not touched, so the list keeps whatever it showed
                // before.
                ToastUtil.short(this@DiscountsActivity, "获取优惠券列表异常")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the service that initData started before fetching the list.
        mUser.destroyService()

        MobclickAgent.onPageEnd("优惠")
    }

}
