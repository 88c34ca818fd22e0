/*
 * Callback with separate methods for short and long home presses.
 */
package com.dorsalia.audioeditor;

public interface OnHomePressedListener {
	public void onHomePressed();

	public void onHomeLongPressed();
}
