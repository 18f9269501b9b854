/*
 * Implemented by PullToRefreshBase.LoadingLayout and handed out by getLoadingLayoutProxy().
 */
package com.cyterel.lib.listview;

/**
 * The parts of a pull-to-refresh indicator that callers may change.
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
