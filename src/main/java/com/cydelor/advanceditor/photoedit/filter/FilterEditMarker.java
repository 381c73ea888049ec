package com.cydelor.advanceditor.photoedit.filter;

/**
 * A marker interface to ensure
 * {@link FilterEditRecyclerAdapter.FilterEditListener#onAdapterCreated(FilterEditMarker)}
 * would be called with an instance (itself) of FilterEditRecyclerAdapter.
 */
public interface FilterEditMarker {

}
