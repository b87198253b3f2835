/*
 * A ListView with a transparent selector that turns item clicks into single-tap or double-tap
 * callbacks. Each click stores the parent, view, position and id. The first click queues a delayed
 * message 1 on the handler. A second click on the same position within the system double-tap
 * timeout removes it and posts message 2 instead. The handler then calls the registered
 * OnItemDoubleTapListener.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

public class TalmeroListView extends ListView {

	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
			.getDoubleTapTimeout();
	private static String TAG = "DoubleTapListView";
	private boolean isFirstTapPending = false;
	private int firstTapPosition = -1;
	private int tapPosition = -1;
	private OnItemDoubleTapListener doubleTapListener = null;
	private AdapterView<?> tappedParent = null;
	private View tappedView = null;
	private long tappedId = 12315;
	private Message pendingMessage = null;
	/**
	 * Built with no Looper argument, so it handles messages on the thread that creates the view,
	 * normally the UI thread, and calls the listener there.
	 */
	private Handler tapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Arrives DOUBLE_TAP_TIMEOUT after the last first tap and reports the most recently
			// stored parent, view, position and id.
			case 1:
				// The double tap window has passed, so a later tap starts over
				isFirstTapPending = false;
				doubleTapListener.onSingleTap(tappedParent, tappedView,
						tapPosition, tappedId);
				break;
			case 2:
				doubleTapListener.onDoubleTap(tappedParent, tappedView,
						tapPosition, tappedId);
				break;
			}
		}
	};

	public TalmeroListView(Context context) {
		super(context);
		init();
	}

	public TalmeroListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TalmeroListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		setSelector(android.R.color.transparent);
	}

	/**
	 * Null is rejected with an exception before any click listener is installed.
	 */
	public void setOnItemDoubleClickListener(
			final OnItemDoubleTapListener listener) {
		doubleTapListener = listener;
		if (doubleTapListener == null) {
			throw new IllegalArgumentException(
					"OnItemDoubleTapListener cannot be null");
		}
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tappedParent = parent;
				tappedView = view;
				tapPosition = position;
				tappedId = id;
				if (!isFirstTapPending) {
					// Mark the first tap and send a delayed message to be
					// processed after a defined interval
					firstTapPosition = position;
					isFirstTapPending = true;
					// removeMessages(1) clears any single tap still queued, so at most one is
					// pending.
					pendingMessage = pendingMessage == null ? new Message()
							: tapHandler.obtainMessage();
					tapHandler.removeMessages(1); // Remove if any previous
													// message awaiting
					pendingMessage.what = 1;
					tapHandler.sendMessageDelayed(pendingMessage,
							DOUBLE_TAP_TIMEOUT);
				}

				else {
					// Example: tapping item 3 twice within the timeout gives one onDoubleTap for 3
					// and no onSingleTap; tapping 3 then 5 drops 3's pending single tap and starts
					// a new window for 5.
					if (firstTapPosition == position) {
						// If it's a second tap into the same position before
						// DOUBLE_TAP_TIMEOUT, then double tap detected
						tapHandler.removeMessages(1);
						tapPosition = position;
						pendingMessage = tapHandler.obtainMessage();
						pendingMessage.what = 2;
						// Sent to the front of the queue so the double tap is reported ahead of
						// other waiting messages.
						tapHandler.sendMessageAtFrontOfQueue(pendingMessage);
						isFirstTapPending = false;
					}

					else {
						// This is total new item clicked, behaviour same as
						// first tap
						pendingMessage = tapHandler.obtainMessage();
						tapHandler.removeMessages(1);
						isFirstTapPending = true;
						pendingMessage.what = 1;
						firstTapPosition = position;
						tapHandler.sendMessageDelayed(pendingMessage,
								DOUBLE_TAP_TIMEOUT);
					}
				}
			}
		});
	}

	public interface OnItemDoubleTapListener {
		public void onSingleTap(AdapterView<?> parent, View view, int position,
				long id);

		public void onDoubleTap(AdapterView<?> parent, View view, int position,
				long id);
	}

}
