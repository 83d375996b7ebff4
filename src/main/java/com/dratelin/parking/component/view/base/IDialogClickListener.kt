/*
 * Callback pair for a dialog's confirm and cancel actions, each receiving the clicked view.
 */
package com.dratelin.parking.component.view.base

import android.view.View

interface IDialogClickListener {

    fun onConfirm(view: View)

    fun onCancel(view: View)
}
