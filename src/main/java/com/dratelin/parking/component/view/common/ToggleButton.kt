/*
 * Draws a two-state switch from bitmaps: the on or off background fills the view, and the knob
 * bitmap is drawn at slideBtnLeft, which ranges from 0 to max. A drag moves the knob, and on
 * release it snaps to one end and the state is set from where it landed. A tap with no drag goes
 * through the click listener and flips the state instead. onTouchEvent and the click listener
 * share isMove, which decides which of the two handles a release.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dratelin.parking.R

/**
 * 简单的滑动按钮
 */

class ToggleButton : View {

    /**
     * X of the DOWN, used only to tell a drag from a tap.
     */
    private var startX = 0
    /**
     * X of the last DOWN or MOVE, so each move adds only its own step to the knob.
     */
    private var lastX = 0
    //滑动按钮的状态
    private var btnStatus = false
    /**
     * Set once a drag passes 5 px from startX and cleared only on the next DOWN, so the click
     * raised by super.onTouchEvent on release still sees whether this gesture dragged.
     */
    private var isMove = false
    //滑动按钮的坐标
    private var slideBtnLeft = 0F
    //可滑动的距离
    private var max = 0
    private var paint : Paint? = null
    private val slideBtn : Bitmap by lazy { BitmapFactory.decodeResource(resources, R.mipmap.btn_common_toggle) }
    //关闭背景
    private val bgOffBitmap: Bitmap by lazy { BitmapFactory.decodeResource(resources, R.mipmap.bg_common_toggle_btn_off) }
    //打开背景
    private val bgOnBitmap: Bitmap by lazy { BitmapFactory.decodeResource(resources, R.mipmap.bg_common_toggle_btn_on) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView(context, attrs, defStyleAttr)
        initPaint()
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int){
        // Knob travel is the on-background width less the knob width; reading the lazy bitmaps
        // here decodes them during construction.
        max = bgOnBitmap.width - slideBtn.width
        setOnClickListener {
            if (!isMove){
                flushStatus()
            }
        }
    }

    private fun initPaint(){
        paint = Paint()
        paint!!.isAntiAlias = true
    }

    /**
     * The size always matches the on-background bitmap, whatever the measure specs ask for.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(bgOnBitmap.width, bgOnBitmap.height)
    }

    override fun onDraw(canvas: Canvas) {
        if (btnStatus){
            //如果当前为开
            canvas.drawBitmap(bgOnBitmap, 0F, 0F, paint)
        } else {
            canvas.drawBitmap(bgOffBitmap, 0F, 0F, paint)
        }
        canvas.drawBitmap(slideBtn, slideBtnLeft, 0F, paint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        when(event!!.action){
            MotionEvent.ACTION_DOWN -> {
                startX = event.x.toInt()
                lastX = startX
                isMove = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (Math.abs(event.x - startX) > 5){
                    isMove = true
                }
                // The knob is not clamped while dragging; flushView clamps it to 0..max only on
                // release.
                val dis = (event.x - lastX).toInt()
                slideBtnLeft += dis.toFloat()
                lastX = event.x.toInt()
            }

            MotionEvent.ACTION_UP -> {
                if (isMove){
                    // Snaps to the nearer end; with max 60, a knob past 30 goes to 60 (on),
                    // otherwise to 0 (off).
                    slideBtnLeft = if (slideBtnLeft > max / 2) max.toFloat() else 0F
                    btnStatus = slideBtnLeft > 0
                    flushView()
                }
            }

        }

        return true
    }

    private fun flushView(){
        slideBtnLeft = if (slideBtnLeft > 0) slideBtnLeft else 0F
        slideBtnLeft = if (slideBtnLeft < max) slideBtnLeft else max.toFloat()
        invalidate()
    }

    private fun flushStatus(){
        // Moves the knob to the end opposite the current state, then flips the state, so on goes
        // to knob 0 and off goes to max.
        slideBtnLeft = if (btnStatus) 0F else max.toFloat()
        btnStatus = !btnStatus
        invalidate()
    }

    /**
     * 设置btn的状态
     */
    fun setBtnStatus(on: Boolean){
        // Setting the inverse first lets flushStatus flip it back: for on=true, status becomes
        // false, then flushStatus puts the knob at max and status at true.
        btnStatus = !on
        flushStatus()
        flushView()
    }

    /**
     * 返回色btn的状态，如果为true，则为开启状态
     */
    fun getBtnStatus(): Boolean{
        return btnStatus
    }

}
