/*
 * Shows an account input field with cancel and confirm buttons, and hands each button tap,
 * together with this view, to one IDialogClickListener so the caller can read the entered value
 * through getAccount. Until addClickListener is called the taps do nothing, and each call replaces
 * the earlier listener.
 */
package com.dratelin.parking.component.view.person

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout
import com.dratelin.parking.component.view.base.IDialogClickListener

/**
 * 支付宝账号
 */
class DialogAlipayAccountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    private var mClickListener: IDialogClickListener? = null

    override fun getInflateLayoutId(): Int = R.layout.view_person_dialog_alipay_account

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            mClickListener?.onCancel(this)
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            mClickListener?.onConfirm(this)
        }
    }


    fun setAccount(account: String) {
        findViewById<EditText>(R.id.editAccount).setText(account)
    }

    /**
     * Leading and trailing whitespace is removed, so input made only of spaces comes back empty.
     */
    fun getAccount(): String {
        return findViewById<EditText>(R.id.editAccount).text.toString().trim()
    }

    fun addClickListener(listener: IDialogClickListener) {
        mClickListener = listener
    }


}
