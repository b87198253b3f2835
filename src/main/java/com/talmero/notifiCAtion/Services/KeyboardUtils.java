package com.talmero.notifiCAtion.Services;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Utility class with helper methods for working with keyboards.
 */
public final class KeyboardUtils {
	
	/**
	 * Sets the soft input mode of the given activity's window so that the
	 * keyboard starts hidden.
	 * 
	 * @param activity The activity whose window mode is changed.
	 */
	public static void setAdjustResizeMode( final Activity activity ) {		
		// Replaces the whole soft input mode, so any adjust flag set earlier is cleared.
		activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	}
	
}
