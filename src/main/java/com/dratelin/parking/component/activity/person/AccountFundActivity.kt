/*
 * Lists account bills page by page. initData opens mAccount's service and asks for page 1, and the
 * scroll listener asks for mPage + 1 whenever a downward scroll reaches the end of the list.
 * getAccountBills lets one request run at a time, appends each non-empty page to the adapter and
 * stops paging at the first empty or null page.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.adapter.person.FundListAdapter
import com.dratelin.parking.component.view.common.recycleview.VerticalItemDecoration
import com.dratelin.parking.model.Account
import com.dratelin.parking.model.AccountBill
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_account_fund.*

//账单明细页面
class AccountFundActivity : AbstractMaterialActivity() {

    private val mAccount = Account()
    private var mAdapter: FundListAdapter? = null
    // Last page shown; pages start at 1.
    private var mPage = 0
    // One request at a time; an empty page ends the paging.
    private var isLoading = false
    private var isLastPage = false

    override fun getLayoutId(): Int {
        return R.layout.activity_person_account_fund
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.person_account_fund_title))

        // Starts with no data; pages are appended as they arrive.
        mAdapter = FundListAdapter(this, recycleFund, null)
        recycleFund.adapter = mAdapter
        recycleFund.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleFund.addItemDecoration(VerticalItemDecoration(resources.getDimensionPixelSize(R.dimen.common_divided_line_size)))
        // Scrolling down to the end of the list loads the next page.
        recycleFund.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false when the list cannot scroll further down; dy > 0
                // skips upward scrolls and layout passes with no movement.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    // After pages 1 and 2 have loaded, mPage is 2 and this asks for page 3.
                    getAccountBills(mPage + 1)
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        mAccount.initService()

        getAccountBills(1)

        MobclickAgent.onPageStart("账单明细")
    }

    private fun getAccountBills(page: Int) {
        if (isLoading || isLastPage) return
        isLoading = true
        mAccount.getAccountBills(this, page, object : IModelComplete<List<AccountBill>> {
            override fun onComplete(data: List<AccountBill>?) {
                isLoading = false
                if (data == null || data.isEmpty()) {
                    isLastPage = true
                    return
                }
                // mPage moves on only after a page arrives, so after an error the same page is
                // asked for again on the next scroll.
                mPage = page
                mAdapter?.appendData(data.toMutableList())
            }

            override fun onError(e: Throwable) {
                isLoading = false
                ToastUtil.short(this@AccountFundActivity, "获取账单明细异常")
            }

            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
                // Clearing the flag here lets a later scroll retry.
                isLoading = false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the service opened in initData.
        mAccount.destroyService()

        MobclickAgent.onPageEnd("账单明细")
    }
}
