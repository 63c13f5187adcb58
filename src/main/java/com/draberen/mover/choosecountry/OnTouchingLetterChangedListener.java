package com.draberen.mover.choosecountry;

/**
 * Notified with the letter under the finger on the letter bar.
 */
public interface OnTouchingLetterChangedListener {
    public void onTouchingLetterChanged(String letter);
}
