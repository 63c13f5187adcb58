package com.draberen.accounts;

import android.os.CountDownTimer;
import android.widget.EditText;

import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * Counts down a verification code. Each instance increments the fragment's sendCount once, when
 * it is constructed.
 */
class CodeCountDownTimer extends CountDownTimer {
    final BaseFragment fragment;
    private EditText codeInput;

    public CodeCountDownTimer(BaseFragment baseFragment, long millisInFuture, long countDownInterval, EditText codeEditText) {
        super(millisInFuture, countDownInterval);
        this.fragment = baseFragment;
        this.codeInput = codeEditText;
        this.fragment.sendCount = this.fragment.sendCount + 1;
    }

    @Override
    public void onFinish() {
        int type;
        // A trimmed code input of at least 6 characters selects state 2. A shorter one selects 1.
        if (this.codeInput.getText().toString().trim().length() >= 6) {
            type = 2;
        } else {
            type = 1;
        }
        this.fragment.resumeVerificationButton(type, true);
        // Finishing clears codeTimer and resets countdown to 59 for the next run.
        this.fragment.codeTimer = null;
        this.fragment.countdown = 59;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onTick()");
        // countdown is decremented on every tick even while a full code is typed, so it stays in
        // step with the timer. Only the display is skipped.
        if (this.fragment.resendPending) {
            this.fragment.showCountdown();
        }
        this.fragment.countdown = this.fragment.countdown - 1;
    }
}
