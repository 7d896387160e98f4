package com.raldafen.datepick.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 * 
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays an item in the given position. The content of
	 * the View is up to the Adapter. If the View is null, construct a new
	 * one.
	 * 
	 * @param index
	 *            The index of the item whose view we want.
	 * @param recycledView
	 *            the old view to reuse if possible.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View recycledView, ViewGroup parent);
	
	/**
	 * Get a empty View to add in wheel as first and last element.
	 * 
	 * @param recycledView
	 *            the old view to reuse if possible.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getEmptyItem(View recycledView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

}
