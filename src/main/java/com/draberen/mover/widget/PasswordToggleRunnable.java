/*
 * Swaps a PasswordEditText between its stored visible and hidden input types according to
 * passwordVisible, keeping the cursor offset.
 */
package com.draberen.mover.widget;

class PasswordToggleRunnable implements Runnable {

    final PasswordEditText editText;

    PasswordToggleRunnable(PasswordEditText editText) {
        super();
        this.editText = editText;
    }

    @Override
    public void run() {
        int inputType = editText.getInputType();
        // Keeps the flag bits above the low 12 and clears the class and variation bits, which are
        // then replaced by the stored type.
        int upperBits = inputType & 0xFFFFF000;
        // Read before the type change and restored after it, so the cursor returns to the same
        // offset.
        int selectionEnd = editText.getSelectionEnd();
        if (editText.passwordVisible) {
            inputType = upperBits | editText.visibleInputType;
            editText.applyInputType(inputType, false);
        } else {
            inputType = upperBits | editText.hiddenInputType;
            editText.applyInputType(inputType, false);
        }
        editText.setSelection(selectionEnd);
    }

}
