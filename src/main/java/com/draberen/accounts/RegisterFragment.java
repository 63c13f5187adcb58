/*
 * First registration step: the user picks a country, enters phone and email, requests an SMS code,
 * then verifies it. ChooseCountryActivity returns the country through onActivityResult, which
 * swaps selectedCountry and refreshes the prefix, button and error icons. nextButton serves as
 * get-code, resend, countdown and next step; its label decides what onClick does. Package watchers
 * and listeners read and change the package-private views and resendPending directly.
 */
package com.draberen.accounts;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.mover.choosecountry.ChooseCountryActivity;
import com.draberen.mover.choosecountry.Country;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.TipsView;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

  private Button cancelButton;

  private TextView titleView;

  private TextView countryTitleView;

  private TextView countryText;

  private RelativeLayout countryLayout;

  private TextView phoneStateCodeView;

  /**
   * Non-null once onCreateView has called setCountry(null). getFullPhone and updatePhoneCodePrefix
   * both read its code.
   */
  private Country selectedCountry;

  EditText phoneInput;
  EditText emailInput;
  EditText verificationCodeInput;
  Button nextButton;
  ImageView emailErrorIcon;
  ImageView phoneErrorIcon;

  /**
   * phone and email are captured from the inputs when nextButton is clicked. phone has any leading
   * "+86" removed before it is sent.
   */
  String phone;
  String email;
  String code;
  TextView localPhoneView;
  TipsView verificationNotice;

  @Override
  public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "onCreateView()");
    this.rootView = layoutinflater.inflate(R.layout.accounts_register, viewgroup, false);

    final View titleBarView = rootView.findViewById(R.id.register_title_bar);
    titleView = (TextView) titleBarView.findViewById(R.id.title);
    titleView.setText(getString(R.string.registerText));
    cancelButton = (Button) titleBarView.findViewById(R.id.cancel);
    cancelButton.setVisibility(View.VISIBLE);
    cancelButton.setOnClickListener(this);
    countryTitleView = (TextView) rootView.findViewById(R.id.title_country);
    countryText = (TextView) rootView.findViewById(R.id.txt_country);
    this.countryLayout = (RelativeLayout) rootView.findViewById(R.id.country_layout);

    // 从ChooseCountryActivity选中的国家是一个Country类
    countryLayout.setOnClickListener(this);
    this.phoneStateCodeView = (TextView) this.rootView.findViewById(R.id.register_phone_state_code);
    // Installs the default country before any watcher or getFullPhone call can read
    // selectedCountry.
    setCountry(null);

    emailErrorIcon = (ImageView) rootView.findViewById(R.id.edit_email_error);
    emailInput = (EditText) rootView.findViewById(R.id.editEmail);
    emailInput.addTextChangedListener(new EmailTextWatcher(this));

    emailInput.setOnFocusChangeListener(new EmailFocusListener(this));
    localPhoneView = (TextView) rootView.findViewById(R.id.localPhone);
    phoneErrorIcon = (ImageView) rootView.findViewById(R.id.edit_phone_error);
    verificationNotice = (TipsView) rootView.findViewById(R.id.verificationNotice);

    phoneInput = (EditText) rootView.findViewById(R.id.editPhone);
    String localPhone = CloudSyncCommonUtil.getPhoneNumber(context);
    if (TextUtils.isEmpty(localPhone)) {
      // The local-phone hint is hidden when the device number is empty.
      localPhoneView.setVisibility(View.GONE);
    }
    // The device number is filled in before PhoneTextWatcher is attached, so prefilling does not
    // run the watcher.
    phoneInput.setText(localPhone);
    phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Puts the cursor after the prefilled digits.
    phoneInput.setSelection(phoneInput.getText().toString().length());
    phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
    phoneInput.setOnFocusChangeListener(new PhoneFocusListener(this));
    nextButton = (Button) rootView.findViewById(R.id.verificationBtn);
    nextButton.setOnClickListener(this);
    // Disabled only when the phone is empty; a prefilled number leaves the button in its layout
    // state.
    if (TextUtils.isEmpty(phoneInput.getText())) {
      nextButton.setEnabled(false);
      nextButton.setAlpha(0.3F);
    }
    verificationCodeInput = (EditText) rootView.findViewById(R.id.editVerificationCode);
    verificationCodeInput.addTextChangedListener(new RegisterCodeWatcher(this));
    adjustLayoutHeight();

    // setCountry(null) inside is a no-op by now; this only writes the country name into
    // countryText.
    initCountry();

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "onActivityCreated()");
    super.onActivityCreated(bundle);
  }

  @Override
  public void onResume() {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "onResume()");
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.country_layout:
        Intent intent = new Intent();
        intent.setClass(activity, ChooseCountryActivity.class);
        // Request code 1 is the one onActivityResult checks for.
        startActivityIfAttached(activity, intent, 1);
        break;

      case R.id.verificationBtn:
        email = emailInput.getText().toString();
        // getFullPhone must run before stripCountryCode. For example, code "+86" with digits
        // "13800000000" becomes "+8613800000000" and then "13800000000".
        phone = getFullPhone();
        stripCountryCode();
        String buttonText = nextButton.getText().toString();
        // The action is chosen by comparing the label with string resources. The labels set in
        // resumeVerificationButton must stay in step with this check.
        if (getString(R.string.nextStep).equals(buttonText)) {
          hideKeyboard();
          // Uses the code field as it stands at click time.
          checkVerificationCode(code);
        } else if (getString(R.string.getVerificationCode).equals(buttonText)
                || getString(R.string.resend).equals(buttonText)) {
          // A code is requested only when both values are non-empty and valid. The button stays
          // disabled until enableVerificationButton or resumeVerificationButton re-enables it.
          if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email) && CloudSyncCommonUtil.isEmail(email)
                  && CloudSyncCommonUtil.isPhoneNumber(phone)) {
            // Button disable comes right after the request is sent, so a second tap cannot send
            // another one.
            requestVerificationCode(new Object[] { phone, email });
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.3F);
          }
        }

        break;

      case R.id.cancel:
        hideKeyboard();
        activity.back(null);
        break;

      default:
        break;
    }
  }

  private void checkVerificationCode(String code) {
    handler.sendMessage(handler.obtainMessage(7, Integer
            .valueOf(R.string.checkingVerificationCode)));
    JSONObject jsonObj = new JSONObject();
    try {
      // Posts {"action":"renew", cellphone, email, cellphone_code}. phone is already stripped of
      // "+86" by onClick. Failures are only printed.
      jsonObj.put("action", "renew");
      jsonObj.put("cellphone", phone);
      jsonObj.put("email", email);
      jsonObj.put("cellphone_code", code);

      CommonHttpUtils.postJson("https://api-account.accounts.example/v2/cellphone/", jsonObj,
              new RegisterVerifyCallback(this, code), null, null, new String[0]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void enableVerificationButton() {
    nextButton.setAlpha(1F);
    nextButton.setEnabled(true);

  }

  @Override
  protected void resumeVerificationButton(int type, boolean hideNotice) {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "resumeVerificationButton()" + " " + type);
    String email = emailInput.getText().toString();
    // This method can enable the button but never disables it. With invalid input, the button
    // keeps its current state.
    if (CloudSyncCommonUtil.isPhoneNumber(getFullPhone()) && CloudSyncCommonUtil.isEmail(email)) {
      nextButton.setAlpha(1F);
      nextButton.setEnabled(true);
    }

    float textSize = 0.0F;
    String buttonText = null;
    // Type 0 means get code, 1 means resend with the smaller text size, and 2 means next step and
    // hides the notice. Any other value leaves the text null and the size 0.
    switch (type) {
      case 0:
        buttonText = getString(R.string.getVerificationCode);
        textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
        break;

      case 1:
        buttonText = getString(R.string.resend);
        textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_varification_size);
        break;

      case 2:
        buttonText = getString(R.string.nextStep);
        textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
        verificationNotice.setVisibility(View.GONE);
        break;
    }
    // setTextSize takes dip, so the pixel dimension goes through pxToDp first.
    textSize = CloudSyncCommonUtil.pxToDp(context, textSize);
    nextButton.setText(buttonText);
    nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    nextButton.setTextColor(Color.WHITE);
    // hideNotice hides the notice for any type, not only type 2.
    if (hideNotice) verificationNotice.setVisibility(View.GONE);

  }

  @Override
  protected void showCountdown() {
    nextButton.setAlpha(0.3F);
    nextButton.setEnabled(false);
    // Writes the countdown value into the resend template. The button stays disabled while the
    // countdown is shown.
    String text = String.format(getString(R.string.resendCountDownTimer), new Object[] { Integer
            .valueOf(this.countdown) });
    nextButton.setText(text);
    float size =
            CloudSyncCommonUtil.pxToDp(this.context, getResources().getDimensionPixelSize(
                    R.dimen.tab_button_varification_size));
    this.nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
  }

  @Override
  public void onDestroy() {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "onDestroyView()");
    super.onDestroyView();
    // Cancels the timer after the view is torn down so its ticks stop.
    if (this.codeTimer != null) codeTimer.cancel();
  }

  @Override
  public void onDetach() {
    CloudSyncCommonUtil.logDebug("RegisterFragment", "onDetach()");
    super.onDetach();
  }

  @Override
  public String getPageName() {
    return "RegisterFragment";
  }

  @Override
  public int getPageId() {
    return 2180;
  }

  @Override
  public int getEnterAnim() {
    return R.anim.in_from_bottom;
  }

  @Override
  public int getExitAnim() {
    return R.anim.fade_out;
  }

  @Override
  public int getPopEnterAnim() {
    return R.anim.keep_state;
  }

  @Override
  public int getPopExitAnim() {
    return R.anim.out_to_bottom;
  }

  @Override
  protected void resetVerification(boolean showPhoneNumberError) {
    if (codeTimer != null) {
      codeTimer.cancel();
      codeTimer = null;
    }
    // Clears the send count and restarts the countdown at 59 for the next request.
    this.sendCount = 0;
    countdown = 59;
    phoneInput.requestFocus();
    // The phone error icon is shown, and the local hint hidden, only when showPhoneNumberError is
    // true.
    if (showPhoneNumberError) {
      phoneErrorIcon.setVisibility(View.VISIBLE);
      localPhoneView.setVisibility(View.GONE);
    }
    verificationNotice.setVisibility(View.GONE);
    // Returns the button to the get-code label. The notice was already hidden just above.
    resumeVerificationButton(0, false);

  }

  @Override
  protected void startCountdown() {
    verificationCodeInput.requestFocus();
    // A new timer is created on every call. The countdown text is set only when counting has not
    // already begun. resendPending also stops the email and phone watchers from changing the
    // button.
    codeTimer = new CodeCountDownTimer(this, 60000L, 1000L, verificationCodeInput);
    // Runs for 60000 ms with a tick every 1000 ms.
    codeTimer.start();
    if (!resendPending) {
      resendPending = true;
      showCountdown();
    }
    verificationNotice.setVisibility(View.VISIBLE);
  }

  @Override
  protected void focusCodeInput() {
    verificationCodeInput.requestFocus();

  }

  @Override
  protected void refocusNewInfoInput() {
    emailInput.requestFocus();
    emailErrorIcon.setVisibility(View.VISIBLE);

  }

  /**
   * A null country keeps the current one. Passing false refreshes the prefix only if it is already
   * displayed.
   */
  private void applyCountry(Country country) {
    // 如果选择了国家
    setCountry(country);
    updateCountryText();
    updatePhoneCodePrefix(false);
  }

  private void setCountry(Country country) {
    // The first call installs the default ("+86") and ignores the argument. Later calls replace
    // the selection only with a non-null country.
    if (selectedCountry == null) {
      selectedCountry = new Country();
      selectedCountry.name = getString(R.string.countryName);
      selectedCountry.headerLetter = "Z";
      selectedCountry.code = "+86";
    } else if (country != null) {
      selectedCountry = country;
    }
  }

  private void updateCountryText() {
    countryText.setText(selectedCountry.name);
  }

  void updatePhoneCodePrefix(boolean setForced) {
    // Writes the code plus a space, such as "+1 ", when forced or when a prefix is already shown.
    if (setForced || !TextUtils.isEmpty(phoneStateCodeView.getText())) {
      String phoneCode = selectedCountry.code + " ";
      phoneStateCodeView.setText(phoneCode);
    }
  }

  final String getFullPhone() {
    // A "+86" code is joined with no space and any other code with one. Digits "5550100" under
    // "+1" give "+1 5550100".
    String phonePrefix = selectedCountry.code.startsWith("+86") ? selectedCountry.code : selectedCountry.code + " ";
    return phonePrefix + phoneInput.getText().toString();
  }

  private void stripCountryCode() {
    if (!TextUtils.isEmpty(phone) && phone.startsWith("+86")) {
      // Removes only a leading "+86". Other prefixes stay in phone with their space.
      phone = phone.substring(3, phone.length());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1 && data != null) {
      // Focus is cleared only when a country comes back. A null country, or a result with no data,
      // keeps the current selection.
      clearAllFocus(data.getExtras().getSerializable("country") != null);

      applyCountry((Country) data.getExtras().getSerializable("country"));
      // Runs the button state, then the error icons, then clears the prefix.
      refreshFormState();
    }
  }

  private void initCountry() {
    setCountry(null);
    countryText.setText(selectedCountry.name);
  }

  private void refreshFormState() {
    // Button state is recomputed from the full phone and email after the country changes.
    this.updateNextButtonState();
    updatePhoneError();
    clearPhoneStateIfEmpty();
  }

  private void updateNextButtonState() {
    String email = emailInput.getText().toString();
    String phone = getFullPhone();
    if (TextUtils.isEmpty(phone) || !CloudSyncCommonUtil.isPhoneNumber(phone)
            || TextUtils.isEmpty(email) || !CloudSyncCommonUtil.isEmail(email)) {
      nextButton.setAlpha(0.3F);
      nextButton.setEnabled(false);
    } else {
      nextButton.setAlpha(1F);
      nextButton.setEnabled(true);
    }
  }

  private void updatePhoneError() {
    // Both icons are cleared, but only the phone icon can be shown again here.
    phoneErrorIcon.setVisibility(View.GONE);
    emailErrorIcon.setVisibility(View.GONE);
    String localNumber = phoneInput.getText().toString();
    String fullNumber = getFullPhone();
    if (!TextUtils.isEmpty(localNumber) && !CloudSyncCommonUtil.isPhoneNumber(fullNumber)) {
      phoneErrorIcon.setVisibility(View.VISIBLE);
    }
  }

  private void clearPhoneStateIfEmpty() {
    String localNumber = phoneInput.getText().toString();
    if (TextUtils.isEmpty(localNumber)) {
      // With no digits, the prefix is blanked; PhoneFocusListener forces it back on the next
      // focus.
      this.phoneStateCodeView.setText("");
    }
  }

  private void clearAllFocus(boolean isCountryChoosed) {
    // Focus is cleared only when the result carried a country.
    if (isCountryChoosed) {
      phoneInput.clearFocus();
      verificationCodeInput.clearFocus();
      emailInput.clearFocus();
    }
  }
}
