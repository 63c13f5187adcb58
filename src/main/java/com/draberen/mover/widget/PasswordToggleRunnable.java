package com.draberen.mover.widget;

class PasswordToggleRunnable implements Runnable {

    final PasswordEditText editText;

    PasswordToggleRunnable(PasswordEditText editText) {
        super();
        this.editText = editText;
    }

    @Override
    public void run() {
        int t1 = editText.getInputType();
        // Keeps only bit 12 and above, then ORs in the visible or hidden type.
        int t2 = t1 & 0xFFFFF000;
        // Read before the type change and restored after it, so the cursor keeps its place.
        int s = editText.getSelectionEnd();
        if (editText.passwordVisible) {
            t1 = t2 | editText.visibleInputType;
            editText.applyInputType(t1, false);
        } else {
            t1 = t2 | editText.hiddenInputType;
            editText.applyInputType(t1, false);
        }
        editText.setSelection(s);
    }

}
