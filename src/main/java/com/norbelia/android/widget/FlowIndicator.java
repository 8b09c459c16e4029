package com.norbelia.android.widget;

/**
 * Implemented by view which are intended to display a small indication on which
 * position of the flow is currently displaying.
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Bind the indicator to a ViewFlow.
	 * 
	 * This method have to be called to set up the view flow for the indicator.
	 * 
	 * @param view
	 */
	void setViewFlow(ViewFlow view);

	/**
	 * the flow has been scrolled.
	 * 
	 * @param h
	 *            scrolled position in pixel.
	 * @param v
	 *            scrolled position in pixel.
	 * @param oldh
	 *            previous scrolled position in pixel.
	 * @param oldv
	 *            previous scrolled position in pixel.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);

}
