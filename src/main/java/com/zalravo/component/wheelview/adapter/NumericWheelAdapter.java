/*
 * Shows a run of whole numbers on a WheelView, with index 0 as minValue.
 */
package com.zalravo.component.wheelview.adapter;

import android.content.Context;

/**
 * The whole numbers from min to max, each followed by the label.
 */
public class NumericWheelAdapter extends WheelViewAdapter {
	private int minValue;
	private int maxValue;
	/**
	 * An empty default, so texts have no label until setLabel is called.
	 */
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Example: 0..59 gives 60 items, and with label " min" index 5 reads "5 min".
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return (minValue + index) + label;
	}
}
