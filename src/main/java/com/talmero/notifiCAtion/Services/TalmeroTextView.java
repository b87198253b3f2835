/*
 * A TextView that sets the ButterUnsalted asset font in each constructor.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TalmeroTextView extends TextView {

	public TalmeroTextView(Context context) {
		super(context);
		applyCustomFont();
	}

	public TalmeroTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont();
	}

	public TalmeroTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont();
	}

	/**
	 * Every constructor applies the same asset font as TalmeroListTextView, including when inflated
	 * from XML.
	 */
	private void applyCustomFont() {
		// A new Typeface is loaded from assets for every view built, not shared.
		Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/ButterUnsalted.ttf");
		setTypeface(customFont);
	}

	/**
	 * Only defers to TextView.
	 */
	@Override
	public boolean isInEditMode() {
		return super.isInEditMode();
	}
}
