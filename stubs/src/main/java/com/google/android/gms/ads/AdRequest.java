// Stand-in for Google Mobile Ads' AdRequest: built through Builder, carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * The library's Builder also accepts targeting such as keywords; this one sets nothing.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
