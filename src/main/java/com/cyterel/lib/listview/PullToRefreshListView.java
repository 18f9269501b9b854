/*
 * Plugs a ListView into PullToRefreshBase. The list is created from this view's attributes, the
 * loading layout is added as a header that cannot be selected, and the edge tests look at the
 * first and last visible child views. setAdapter and setOnItemClickListener forward to the list.
 */
package com.cyterel.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a {@link ListView}. The loading layout is the list's only header row, so
 * item positions count it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // This gives the list the standard android.R.id.list id.
        listView.setId(android.R.id.list);
        listView.setPadding(0, 0, 0, 0);
        listView.setBackground(null);
        listView.setVisibility(View.VISIBLE);
        return listView;
    }

    @Override
    protected void addLoadingLayout(View loadingLayout) {
        // Header views of a ListView are laid out with AbsListView.LayoutParams rather than the
        // LinearLayout ones the base class uses.
        loadingLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Null data and false for selectable keep the header from being clicked or focused as an
        // item.
        getRefreshableView().addHeaderView(loadingLayout, null, false);
    }

    /**
     * An empty list counts as at its top. Otherwise position 0, which is the header, must be
     * visible with its top not above the top padding.
     */
    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int childCount = listView.getChildCount();
        if (childCount == 0) {
            return true;
        }
        // The count includes the header. Example: 10 items give a count of 11, so position 10 must
        // be visible.
        if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
            return false;
        }
        View last = listView.getChildAt(childCount - 1);
        // The last child's bottom must lie inside the bottom padding, so a partly hidden last row
        // does not count as the end.
        return last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
