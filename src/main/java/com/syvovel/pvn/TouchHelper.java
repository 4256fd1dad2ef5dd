package com.syvovel.pvn;

import android.view.MotionEvent;

/**
 * The multi-pointer MotionEvent calls, kept apart from the callers that check the API level.
 */
public class TouchHelper {
	public static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}
	
	public static float getX(MotionEvent event, int i_iPointer) {
		return event.getX(i_iPointer);
	}
	
	public static float getY(MotionEvent event, int i_iPointer) {
		return event.getY(i_iPointer);
	}
}
