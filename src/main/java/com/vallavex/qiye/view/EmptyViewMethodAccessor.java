package com.vallavex.qiye.view;

import android.view.View;

/**
 * Provides access to the setEmptyView and setEmptyViewInternal methods.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Implementers expose both setters; callers choose which one receives the view.
	 */
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
	
}
