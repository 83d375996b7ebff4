/*
 * Collects a dissent for an order: a live photo picked from the album plus a written explanation.
 * initData fills the order number, creation time and fee labels from the OrderListItem passed in
 * the intent. Picking a photo goes through the album with a request code, and onActivityResult
 * resolves the picked path and previews it. Submitting validates both inputs, uploads the photo
 * through City, then sends the dissent through Order with the returned image URL. onDestroy
 * releases both models' services.
 */
package com.dratelin.parking.component.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.model.City
import com.dratelin.parking.model.ImageUrl
import com.dratelin.parking.model.Order
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.AlbumUtil
import com.dratelin.parking.util.GlideUtil
import com.dratelin.parking.util.StringUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent

import java.io.File

class OrderDissentActivity : AbstractMaterialActivity() {

    /**
     * mCity is used only to upload the live photo, and mOrder only to send the dissent itself.
     */
    private val mCity = City()
    private val mOrder = Order()

    /**
     * Path of the picked photo, set in onActivityResult; while it is null or blank, submit stops
     * at the photo check.
     */
    private var mLiveImgPath: String? = null

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle("订单异议")
        findViewById<ImageView>(R.id.ivLivePic)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(it: View) {
                        Logger.e("添加现场图")
                        ActivityUtil.launchAlbum(this@OrderDissentActivity, ActivityUtil.REQUEST_CODE_ALBUM_ADD_LIVE)
                    }
                })

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                val content = findViewById<EditText>(R.id.etAccountFor).text.toString().trim()
                // The photo is checked before the text, so with both missing the user is asked for
                // the photo first.
                if (StringUtil.isBlank(mLiveImgPath)) {
                    ToastUtil.short(this@OrderDissentActivity, "请添加现场图")
                } else if (StringUtil.isBlank(content)){
                    ToastUtil.short(this@OrderDissentActivity, "请填写异议说明")
                } else {
                    // Requests are chained: the photo upload runs first, and only its success
                    // starts the dissent request. Loading stays visible across both steps.
                    val liveImgFile = File(mLiveImgPath)
                    showLoading()
                    mCity.uploadFile(liveImgFile, object : IModelComplete<ImageUrl> {
                        override fun onComplete(data: ImageUrl?) {
                            // The order id is not held in a field. It is parsed back from the
                            // order-number label that showData filled, so label text "1024"
                            // becomes 1024L.
                            val orderId = findViewById<TagTextView>(R.id.tagTvOrderNum).getText().toLong()
                            // A null upload result sends an empty image URL instead of stopping
                            // the request.
                            mOrder.dissentOrder(orderId, content, data?.imageUrl ?: "", object : IModelComplete<RespResult> {
                                override fun onComplete(data: RespResult?) {
                                    // On success the screen stays open, and only a toast confirms
                                    // the submission.
                                    hideLoading()
                                    ToastUtil.short(this@OrderDissentActivity, "提交异议成功")
                                }

                                override fun onError(e: Throwable) {
                                    hideLoading()
                                    ToastUtil.short(this@OrderDissentActivity, "提交异议失败，请重试")
                                }
                            })
                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ToastUtil.short(this@OrderDissentActivity, "上传现场图失败，请重试")
                        }
                    })
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_order_dissent
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The labels are filled only when the intent carries an OrderListItem; any other value
        // leaves them empty.
        val orderItem = ActivityUtil.getIntent(this)
        if (orderItem is OrderListItem) {
            showData(orderItem)
        }
        MobclickAgent.onPageStart("订单异议")
    }

    private fun showData(orderItem: OrderListItem) {
        findViewById<TagTextView>(R.id.tagTvOrderNum).setText(orderItem.orderId.toString())
        findViewById<TagTextView>(R.id.tagTvOrderCreateTime).setText(orderItem.createTime)
        // Unlike the details screen, the fee is shown as the raw amount with no currency sign.
        findViewById<TagTextView>(R.id.tagTvOrderParkingFee).setText(orderItem.orderAmount.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("onActivityResult: $requestCode")
        // A cancelled pick is ignored without a message, while an OK result with no intent asks
        // for a picture again.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtil.short(this, "请选择图片")
            } else {
                if (requestCode == ActivityUtil.REQUEST_CODE_ALBUM_ADD_LIVE) {
                    // Each new pick replaces the previous path, so only the latest photo is
                    // uploaded.
                    mLiveImgPath = AlbumUtil.obtainImagePath(this, data.data)
                    Logger.e("mLiveImgPath: $mLiveImgPath")
                    // A path that cannot be resolved asks for another picture.
                    mLiveImgPath?.also { GlideUtil.load(this, findViewById(R.id.ivLivePic), it) } ?: ToastUtil.short(this, "请选择图片")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both models release their services here, and the analytics page started in initData is
        // closed.
        mCity.destroyService()
        mOrder.destroyService()
        MobclickAgent.onPageEnd("订单异议")
    }
}
