/*
 * Single callback that reports the new checked state of a toggle.
 */
package com.draberen.mover;

public interface ToggleCallback {
	
	void onToggled(boolean isChecked);
}
