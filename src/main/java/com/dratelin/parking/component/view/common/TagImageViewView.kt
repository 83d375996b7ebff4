/*
 * Shows a tag label beside a circular portrait whose size comes from XML attributes. The portrait
 * is then loaded from a URL through GlideUtil or from a drawable resource. initView finds its
 * children by id, so the layout must be inflated before it runs.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout
import com.dratelin.parking.util.GlideUtil
import de.hdodenhof.circleimageview.CircleImageView

class TagImageViewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_tag_imageview
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagImageView)

        val tag = typedArray.getString(R.styleable.TagImageView_ivTag)
        (findViewById(R.id.tvTag) as TextView).text = tag

        //设置图片宽高
        val width = typedArray.getDimensionPixelSize(R.styleable.TagImageView_ivWidth, 0)
        // Either size left out of the XML reads as 0 pixels.
        val height = typedArray.getDimensionPixelSize(R.styleable.TagImageView_ivHeight, 0)
        (findViewById(R.id.imgPortrait) as CircleImageView).layoutParams.width = width
        (findViewById(R.id.imgPortrait) as CircleImageView).layoutParams.height = height

        typedArray?.recycle()
    }

    fun loadPortraitUrl(url: String?) {
        // A null URL is passed to GlideUtil as an empty string.
        GlideUtil.load(context, findViewById(R.id.imgPortrait) as CircleImageView, url ?: "")
    }

    fun setPortrait(imageRes: Int) {
        (findViewById(R.id.imgPortrait) as CircleImageView).setImageResource(imageRes)
    }
}
