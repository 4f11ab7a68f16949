/*
 * Pull-to-refresh container that inflates a ListView, with an optional header, footer and empty
 * view, and stacks them in a FrameLayout. The FrameLayout is its single child. A refresh gesture
 * can start only when the list is hidden or scrolled to its top. Adapter, click and scrolling
 * calls are passed on to the inner list.
 */
package com.obsalia.obsalia.gui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obsalia.obsalia.gui.util.ListViewUtils;
import com.obsalia.obsalia.util.LayoutParamsFactory;

@UiThread
public final class SunSwipeRefreshListView extends SwipeRefreshLayout {

    private final ListView listView;
    private final FrameLayout containerView;
    private final View emptyView;

    /**
     * Always throws, and there is no constructor taking an AttributeSet. Instances must therefore
     * be created in code with a layout id.
     */
    public SunSwipeRefreshListView(final Context context) throws Exception {
        super(context);
        this.listView = null;
        this.containerView = null;
        this.emptyView = null;

        throw new Exception("Incorrect SunListSwipeRefreshLayout call");
    }

    public SunSwipeRefreshListView(
            final Context context,
            final int listLayoutId, @Nullable final View emptyView,
            final int footerLayoutId, final int headerLayoutId) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.listView = (ListView)inflater.inflate(listLayoutId, null, false);
        // 0 means no footer, and likewise no header below, because 0 is never a valid resource id.
        // Both are added here, before setAdapter can be called.
        if (footerLayoutId != 0) {
            this.listView.addFooterView(inflater.inflate(footerLayoutId, null, false));
        }
        if (headerLayoutId != 0) {
            this.listView.addHeaderView(inflater.inflate(headerLayoutId, null, false));
        }
        this.emptyView = emptyView;
        this.containerView = new FrameLayout(context);
        // setEmptyView lets the ListView switch its own visibility and the empty view's visibility
        // as the adapter gets or loses items. The empty view is added first, so the list lies
        // above it.
        if (this.emptyView != null) {
            this.listView.setEmptyView(this.emptyView);
            this.containerView.addView(this.emptyView, LayoutParamsFactory.createMatchParent());
        }
        this.containerView.addView(this.listView, LayoutParamsFactory.createMatchParent());
        this.addView(this.containerView, LayoutParamsFactory.createMatchParent());
    }

    public SunSwipeRefreshListView(final Context context, final int listLayoutId) {
        this(context, listLayoutId, null, 0, 0);
    }

    @Override
    public boolean canChildScrollUp() {
        final boolean visible = listView.getVisibility() == View.VISIBLE;
        return visible && ListViewUtils.canListViewScrollUp(listView);
    }

    public void setAdapter(final ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void smoothScrollToPosition(final int position) {
        listView.smoothScrollToPosition(position);
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    /**
     * Jumps straight to the position with setSelection, without animation. List positions count
     * header views.
     */
    public void scrollToFirstVisiblePosition(final int position) {
        listView.setSelection(position);
    }
}
