/*
 * Supplies the layout resource that the base layouts inflate, which must be positive.
 */
package com.dratelin.parking.component.view.base

interface IInflateView {

    fun getInflateLayoutId(): Int

}
