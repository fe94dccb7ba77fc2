/*
 * Defines what a WheelView needs from its items: how many there are, each one's text, and the
 * colour and size to draw them. Subclasses supply the count and texts. Colour and size start at
 * the defaults and apply to every item.
 */
package com.zalravo.component.wheelview.adapter;

import android.content.Context;

/**
 * The items a WheelView shows, as text, with their colour and size.
 */
public abstract class WheelViewAdapter {
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 24;

	/**
	 * Kept for subclasses; this class does not use it.
	 */
	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	/**
	 * In sp; WheelView turns it into pixels and derives the item height from it.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;

	protected WheelViewAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** In sp. */
	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
