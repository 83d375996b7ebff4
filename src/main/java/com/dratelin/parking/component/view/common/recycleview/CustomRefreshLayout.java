/*
 * Adds pull-up "load more" to a swipe-refresh layout that wraps a ListView, GridView or
 * RecyclerView. setListView stores the view and installs a scroll listener, while
 * dispatchTouchEvent records where the finger went down and last moved so isPullUp can tell an
 * upward drag. When the list is at its last item, the drag is upward and the flags allow it,
 * loadMoreData calls setLoading(true), which cancels the refresh indicator, calls
 * OnLoadListener.onLoad and shows a footer. The caller must later call setLoading(false) to hide
 * the footer, clear the loading flag and reset the drag positions.
 */
package com.dratelin.parking.component.view.common.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dratelin.parking.R;
import com.dratelin.parking.component.adapter.base.IBaseAdapter;

import java.util.logging.Logger;

/*
* 自定义下拉刷新
* */
public class CustomRefreshLayout extends CustomSwipeRefreshLayout {

    private static final String TAG = "SgkRefreshLayout";
    /**
     * Inflated once in initView; added to a ListView as its footer and shown or hidden only by
     * setLoading.
     */
    private View mListViewFooter;
    /**
     * Minimum upward drag, in pixels, that isPullUp needs; taken from the platform's scaled touch
     * slop so it follows screen density.
     */
    private int mTouchSlop;
    private ListView mListView;
    private GridView mGridView;
    /**
     * Raw screen Y of the latest ACTION_DOWN; setLoading(false) sets both this and mLastY back to
     * 0.
     */
    private int mYDown;
    private int mLastY;
    /**
     * Set by setLoading(true) and cleared by setLoading(false); while set, isCanLoad and
     * loadMoreData start no further loads.
     */
    private boolean isLoading = false;
    /**
     * When false, loadMoreData ignores every trigger.
     */
    private boolean isAllowLoad = true;
    private OnLoadListener mOnLoadListener;
    private RecyclerView mRecycleView;
    private LinearLayoutManager mLayoutManager;
    private OnDragListener mOnDragListener;

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomRefreshLayout(Context context) {
        super(context, null);
        initView(context);
    }

    private void initView(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated without a parent; it gets its layout once the ListView adds it as a footer.
        mListViewFooter = View.inflate(context, R.layout.layout_common_footer, null);
    }

    /**
     * Always installs this class's own scroll listener on the given view.
     */
    public void setListView(View v) {
        setListView(v, true);
    }

    public AbsListView.OnScrollListener getListViewScrollListener() {
        return this.mListViewScrollListener;
    }

    public RecyclerView.OnScrollListener getRecycleViewListener() {
        return this.mRecycleViewListener;
    }

    /*
    * 可通过拿到AbsListView的onScroll方法来实现滚动监听
    * */
    private void setListView(View v, boolean isListener) {
        // The runtime type picks which field is set; a view that is none of the three types, or
        // null, throws.
        if (v != null && v instanceof ListView) {
            mListView = (ListView) v;
            // The footer is added once here and hidden at once, so it appears only while a load
            // runs.
            mListView.addFooterView(mListViewFooter, null, true);
            mListView.setFooterDividersEnabled(false);
            mListViewFooter.setVisibility(View.GONE);
            if (isListener)
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // onScroll runs on every scroll step, so the isLoading check inside
                        // isCanLoad keeps one bottom reach from starting several loads.
                        if (isCanLoad()) {
                            loadMoreData();
                        }
                    }
                });
        } else if (v != null && v instanceof GridView) {
            mGridView = (GridView) v;
            if (isListener)
                mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (isCanLoad()) {
                            loadMoreData();
                        }
                    }
                });
        } else if (v != null && v instanceof RecyclerView) {
            mRecycleView = (RecyclerView) v;
            if (isListener)
                mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Assumes the RecyclerView uses a LinearLayoutManager or a subclass of it,
                        // otherwise the cast fails.
                        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // At the end when the last visible index is the final one, e.g. 20 items
                        // with index 19 visible.
                        if (mLayoutManager.findLastVisibleItemPosition() == (mLayoutManager.getItemCount() - 1)) {
                            if (isPullUp()) {
                                loadMoreData();
                            }
                        }
                    }
                });
        } else {
            throw new RuntimeException("View object is null");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is in screen coordinates, so it does not change as the list content
                // scrolls.
                mYDown = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger can also start a load, but only for a ListView or GridView,
                // since isBottom is false for a RecyclerView.
                if (isCanLoad()) {

                    loadMoreData();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;
        }
        // The event is always passed on so the parent's pull-down refresh gesture keeps working.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isCanLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    private boolean isBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            // For example, with an adapter count of 10 the list is at the bottom when position 9
            // is the last one visible.
            return mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
        }
        if (mGridView != null && mGridView.getAdapter() != null) {
            return mGridView.getLastVisiblePosition() == mGridView.getAdapter().getCount() - 1;
        }
        return false;
    }

    private boolean isPullUp() {
        // An upward drag lowers raw Y: down at 800 and last at 760 gives 40, which passes a slop
        // of 24.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /*
    * 满足条件时开始加载，由OnLoadListener执行加载
    * */
    private void loadMoreData() {
        // Refreshing and loading are kept apart: no load starts while the pull-down refresh is
        // active.
        if (isAllowLoad && mOnLoadListener != null && !isLoading && !isRefreshing()) {
            setLoading(true);
        }
    }

    public boolean isAllowLoad() {
        return this.isAllowLoad;
    }

    public void setAllowLoadMore(boolean b) {
        isAllowLoad = b;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /*
    * 开启或者关闭加载
    * true:显示底部加载视图;
    * false:隐藏底部加载视图
    * */
    public void setLoading(boolean b) {
        Logger.getLogger("jdoe").warning(b + "");
        if (b) {
            // Clears the refresh indicator so that it and the loading footer are never shown
            // together.
            this.setRefreshing(false);
            isLoading = true;
            mOnLoadListener.onLoad();
            // The RecyclerView footer is drawn by its adapter, which must implement IBaseAdapter.
            if (mRecycleView != null) {
                ((IBaseAdapter) mRecycleView.getAdapter()).showFooterView(true);
            }
            if (mListView != null) {
                mListViewFooter.setVisibility(View.VISIBLE);
            }
        } else {
            isLoading = false;
            if (mRecycleView != null && mRecycleView.getAdapter() != null) {
                ((IBaseAdapter) mRecycleView.getAdapter()).showFooterView(false);
            }
            if (mListView != null) {
                mListViewFooter.setVisibility(View.GONE);
            }
            // With both positions at 0, isPullUp stays false until a new gesture records fresh
            // values, so scroll callbacks that arrive after a load ends do not start another one.
            mYDown = 0;
            mLastY = 0;
        }
    }


    /**
     * True only when neither a pull-up load nor a pull-down refresh is running.
     */
    public boolean isIdle() {
        return !isLoading() && !isRefreshing();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mOnLoadListener = onLoadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Uses the same checks as the listener that setListView installs, and is returned by
     * getListViewScrollListener for callers that attach scroll listeners themselves.
     */
    private AbsListView.OnScrollListener mListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isCanLoad()) {
                loadMoreData();
            }
        }
    };

    private RecyclerView.OnScrollListener mRecycleViewListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Checks only when the scroll state changes, not on every scroll step, and still needs
            // an upward drag from isPullUp.
            if (mLayoutManager.findLastVisibleItemPosition() == (mLayoutManager.getItemCount() - 1)) {
                if (isPullUp()) {
                    loadMoreData();
                }
            }
        }

    };

}
