package com.dorderix.platform.ot.logger.android.handler.impl.timber.impl;

import com.dorderix.platform.ot.logger.android.handler.impl.timber.common.IFilter;
import com.dorderix.platform.ot.logger.android.handler.impl.timber.common.filters.NoFilter;
import com.dorderix.platform.ot.logger.android.handler.impl.timber.common.filters.PriorityFilter;

import timber.log.Timber;

/**
 *
 * Custom Timber Tree
 * You can specify priority for logging and additional optional filter
 */
public class PriorityTree extends Timber.DebugTree {

    private final PriorityFilter priorityFilter;
    private IFilter filter = NoFilter.INSTANCE;

    /**
     * Timber Tree Implementation constructor;
     *
     * @param priority   an integer as logging priority.
     */
    public PriorityTree(int priority) {
        // The priority threshold is fixed for the tree's lifetime; only the extra filter can be
        // swapped.
        this.priorityFilter = new PriorityFilter(priority);
    }

    /**
     *  An optional filter
     *
     * @param filter   a filter.
     */
    public PriorityTree withFilter(final IFilter filter) {
        // Replaces the default NoFilter and returns this for chaining. A null filter makes
        // isLoggable and skipLog throw.
        this.filter = filter;
        return this;
    }

    public boolean isLoggable(String tag, int priority) {
        return priorityFilter.isLoggable(priority, tag) ? !(filter instanceof NoFilter) ? filter.isLoggable(priority, tag) : true : false;
    }

    public PriorityFilter getPriorityFilter() {
        return priorityFilter;
    }

    public IFilter getFilter() {
        return filter;
    }

    /**
     * Only the extra filter decides skipping here; the priority threshold is applied in
     * isLoggable.
     */
    protected boolean skipLog(final int level, final String tag, final String message, final Throwable t) {
        return filter.skipLog(level, tag, message, t);
    }

}
