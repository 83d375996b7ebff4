/*
 * A pull-to-refresh layout that adds nothing to SwipeRefreshLayout; its two-argument constructor
 * lets it be inflated from XML.
 */
package com.dratelin.parking.component.view.common.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/*
* 下拉刷新基类，CustomRefreshLayout在此基础上加入上拉加载
* */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
