package com.dratelin.parking.component.view.common.wheelview;

/**
 * 滚轮滚动监听器
 *
 */
public interface OnItemSelectedListener {

    /**
     * 选择项改变时回调
     *
     * @param selectedIndex
     *            选择项索引
     */
    void onItemSelected(int selectedIndex);
}
