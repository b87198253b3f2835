/*
 * A TextView that sets the ButterUnsalted asset font in each constructor, so the font applies
 * whether the view is built in code or inflated from XML.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TalmeroListTextView extends TextView {

	public TalmeroListTextView(Context context) {
		super(context);
		applyCustomFont();
	}

	public TalmeroListTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont();
	}

	public TalmeroListTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont();
	}

	/**
	 * A new Typeface is loaded from assets for each view built.
	 */
	private void applyCustomFont() {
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
