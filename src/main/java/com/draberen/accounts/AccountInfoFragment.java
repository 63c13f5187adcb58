/*
 * Screen for setting a new phone number or email, chosen by the modify_flag argument, and
 * confirming it with a verification code. onCreateView attaches listener objects that read and
 * write this fragment's package-private fields. ModifyInputWatcher enables the next button once
 * the new value is valid, NextStepClickListener picks its action from the button's current label,
 * and CodeInputWatcher switches that label to done once six code characters are typed.
 * startCountdown runs a 60-second resend timer after a code is requested. In email mode, done
 * calls changeEmail, which chains EmailCheckCallback and EmailSendCallback to store the address
 * and reload the account.
 */
package com.draberen.accounts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.TipsView;

public class AccountInfoFragment extends BaseFragment {
    EditText codeInput;
    ImageView editErrorIcon;
    EditText newInfoInput;
    Button nextButton;
    TextView verificationNotice;
    /**
     * Holds the latest code of six or more characters, stored by CodeInputWatcher and passed to
     * changePhone or changeEmail when done is clicked.
     */
    String verificationCode;
    /**
     * Either modify_phone or modify_email, and every listener branches on it; any other value
     * leaves the titles, input types and editErrorIcon unset.
     */
    String modifyFlag;
    /**
     * ModifyInputWatcher sets emailDirty and emailValid true when a valid email is typed, and
     * InputFocusListener sets emailValid false when an invalid one loses focus.
     */
    boolean emailDirty;
    boolean emailValid;

    private Button cancelButton;
    private TipsView modifyFooter;
    private TextView modifyHeader;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.setting_account_info, container, false);
        View rootLayout = rootView.findViewById(R.id.setting_account_info_title_bar);
        modifyFlag = arguments.getString("modify_flag");
        titleView = (TextView) rootLayout.findViewById(R.id.title);
        modifyHeader = (TextView) rootView.findViewById(R.id.modify_header);
        modifyFooter = (TipsView) rootView.findViewById(R.id.modify_footer);
        // Header and footer start hidden; only email mode shows them, with the footer text filled
        // in from the account's current phone.
        modifyHeader.setVisibility(View.GONE);
        modifyFooter.setVisibility(View.GONE);
        // The title wording depends on whether the account already has a value: an empty phone
        // asks for a number, and an existing one asks for a new number.
        if ("modify_phone".equals(modifyFlag)) {
            if (TextUtils.isEmpty(accountInfo.getPhone())) {
                titleView.setText(getString(R.string.inputPhoneNumber));
            } else {
                titleView.setText(getString(R.string.inputNewPhoneNumber));
            }
            editErrorIcon = (ImageView) rootView.findViewById(R.id.edit_error);
        } else if ("modify_email".equals(modifyFlag)) {
            if (TextUtils.isEmpty(accountInfo.getEmail())) {
                titleView.setText(getString(R.string.inputEmail));
            } else {
                titleView.setText(getString(R.string.inputNewEmail));
            }
            modifyHeader = (TextView) rootView.findViewById(R.id.modify_header);
            modifyFooter = (TipsView) rootView.findViewById(R.id.modify_footer);
            modifyFooter.setText(getString(R.string.setemailfooter, accountInfo.getPhone()));
            modifyHeader.setVisibility(View.VISIBLE);
            modifyFooter.setVisibility(View.VISIBLE);
            editErrorIcon = (ImageView) rootView.findViewById(R.id.edit_error);
        }
        cancelButton = (Button) rootLayout.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new AccountInfoBackClickListener(this));
        newInfoInput = (EditText) rootView.findViewById(R.id.input_new_info);
        newInfoInput.addTextChangedListener(new ModifyInputWatcher(this));
        newInfoInput.setOnFocusChangeListener(new InputFocusListener(this));
        // Focus starts on the new-value field, so the keyboard that onResume shows later lands on
        // it.
        newInfoInput.requestFocus();
        codeInput = (EditText) rootView.findViewById(R.id.confirm_new_info);
        codeInput.addTextChangedListener(new CodeInputWatcher(this));
        codeInput.setOnFocusChangeListener(new CodeFocusListener(this));
        nextButton = (Button) rootView.findViewById(R.id.confirm_modify_nextstep);
        nextButton.setOnClickListener(new NextStepClickListener(this));
        verificationNotice = (TextView) rootView.findViewById(R.id.confirm_verification_notice);
        // Phone mode gives the new-value field a phone keypad and email mode an email keyboard.
        // Both modes start the button on the get-code label, which NextStepClickListener matches
        // in order to request a code.
        if ("modify_phone".equals(modifyFlag)) {
            newInfoInput.setInputType(InputType.TYPE_CLASS_PHONE);
            newInfoInput.setHint(R.string.phoneNum);
            codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            codeInput.setHint(R.string.verificationCode);
            nextButton.setText(getString(R.string.getVerificationCode));
        } else if ("modify_email".equals(modifyFlag)) {
            newInfoInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            newInfoInput.setHint(R.string.newEmailAddress);
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInput.setHint(R.string.verificationCode);
            nextButton.setText(getString(R.string.getVerificationCode));
        }
        adjustLayoutHeight();
        return rootView;
    }

    @Override
    public void onResume() {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onResume()");
        super.onResume();
        // Posts the keyboard request 300 ms later on the input's queue. The runnable looks up the
        // focused view only when it runs.
        newInfoInput.postDelayed(new AccountInfoShowKeyboardRunnable(this), 300L);
    }

    // Changing the phone number is not handled on this page.
    final void changePhone(String phone, String code) {
    }

    /**
     * Posts message 7 with the loading text id, then exchanges the code for a token.
     * EmailCheckCallback carries the email forward to the change request.
     */
    protected void changeEmail(String email, String code) {
        handler.sendMessage(handler.obtainMessage(7, Integer.valueOf(
                R.string.loading_change_email)));
        getTokenByPhoneVerifyCode(code, new EmailCheckCallback(
                this, email));
    }

    /**
     * Restores the next button. type 0 shows the get-code label, 1 shows resend at the smaller
     * verification size, and 2 shows done and hides the notice. Sizes are read in pixels and
     * converted with pxToDp before setTextSize in dip. The button is re-enabled only when the
     * trimmed input is a valid phone or email; otherwise its enabled state stays as it was.
     */
    @Override
    protected void resumeVerificationButton(int type, boolean hideNotice) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "resumeVerificationBtn() " + type);
        float textSize = 0.0F;
        String newInfo = newInfoInput.getText().toString().trim();
        if (CloudSyncCommonUtil.isPhoneNumber(newInfo) || CloudSyncCommonUtil
                .isEmail(newInfo)) {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0F);
        }
        String buttonText = null;
        switch (type) {
            case 0:
                buttonText = getString(R.string.getVerificationCode);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                break;

            case 1:
                buttonText = getString(R.string.resend);
                textSize = getResources().getDimensionPixelSize
                        (R.dimen.tab_button_varification_size);
                break;

            case 2:
                buttonText = getString(R.string.done);
                textSize = getResources().getDimensionPixelSize
                        (R.dimen.tab_button_text_size);
                verificationNotice.setVisibility(View.GONE);
                break;
        }
        textSize = CloudSyncCommonUtil.pxToDp(context, textSize);
        nextButton.setText(buttonText);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        nextButton.setTextColor(Color.WHITE);
        if (hideNotice) {
            verificationNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the button at 0.3 alpha and shows the remaining seconds from countdown, for example
     * 59 formatted into resendCountDownTimer.
     */
    @Override
    protected void showCountdown() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.3F);
        String text = String.format(getString(R.string.resendCountDownTimer),
                new Object[]{Integer.valueOf(countdown)});
        nextButton.setText(text);
        int size = CloudSyncCommonUtil.pxToDp(
                context,
                getResources().getDimensionPixelSize
                        (R.dimen.tab_button_varification_size));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onDestroy()");
        // isRequesting blocks further next-button clicks; it is cleared here when the fragment is
        // destroyed.
        isRequesting = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onDestroyView()");
        hideKeyboard();
        // Cancels and drops the timer before the views go. The code watchers treat a non-null
        // codeTimer as a running countdown.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Returns the page to its state before any request. The timer is cancelled and dropped,
     * sendCount becomes 0 so the code watchers act as if no code was requested, countdown goes
     * back to 59, the notice is hidden and the label returns to get code.
     */
    @Override
    protected void resetVerification(boolean showError) {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        sendCount = 0;
        countdown = 59;
        newInfoInput.requestFocus();
        verificationNotice.setVisibility(View.GONE);
        resumeVerificationButton(0, false);
    }

    /**
     * FragmentMessageHandler calls these focus hooks for message 15 with arg1 2, 3 and 4.
     */
    @Override
    protected void focusCodeInput() {
        codeInput.requestFocus();
    }

    @Override
    protected void focusNewInfoInput() {
        newInfoInput.requestFocus();
    }

    @Override
    protected void refocusNewInfoInput() {
        newInfoInput.requestFocus();
    }

    @Override
    public String getPageName() {
        return "SettingAccountInfoFragment";
    }

    @Override
    public int getPageId() {
        return 2183;
    }

    /**
     * Starts a 60000 ms timer that ticks every 1000 ms on codeInput. showCountdown runs only when
     * resendPending was false. CodeInputWatcher clears resendPending once a full code is typed and
     * sets it again if the code is shortened while the timer runs.
     */
    @Override
    protected void startCountdown() {
        codeInput.requestFocus();
        codeTimer = new CodeCountDownTimer(this, 60000L, 1000L, codeInput);
        codeTimer.start();
        if (!resendPending) {
            resendPending = true;
            showCountdown();
        }
        verificationNotice.setVisibility(View.VISIBLE);
    }
}
