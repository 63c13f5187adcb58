/*
 * Builds the login page. The account field switches between phone mode, which adds a country
 * prefix, and email mode, and a password field plus an optional captcha row feed a single check.
 * The watchers call refreshLoginState, which enables the button and caches the password, account
 * and captcha only when all of them pass. onClick then hands those cached values to submitLogin,
 * which posts them as JSON and leaves the reply to LoginTicketCallback. The mode is not kept in a
 * field but read back from the mode link's text, so onCreateView must run before any other method
 * here.
 */
package com.draberen.accounts;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.choosecountry.ChooseCountryActivity;
import com.draberen.mover.choosecountry.Country;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.PasswordEditText;

import java.io.File;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Last trimmed password accepted by refreshLoginState. LoginTicketCallback copies it into the
     * account info after a successful login.
     */
    String password;
    private Button cancelButton;
    private View accountLayout;
    private RelativeLayout loginTypeLayout;
    private RelativeLayout countryLayout;
    private TextView countryText;
    private TextView countryEditView;
    private TextView loginTypeView;
    private TextView forgetPwdView;
    private TextView phoneStateCodeView;
    private Country selectedCountry;
    private EditText accountInput;
    /**
     * Package-visible so LoginPasswordFocusListener can read the typed password.
     */
    EditText passwordInput;
    private View verificationCodeContainer;
    private View passwordContainer;
    private EditText captchaInput;
    private ImageView captchaIcon;
    private ImageButton refreshButton;
    private Button loginButton;
    private TextView titleView;
    /**
     * Account text cached by refreshLoginState, including the country prefix in phone mode.
     * submitLogin may strip "+86" from it in place, and LoginTicketCallback reads the result.
     */
    String loginAccount;
    private String captcha;
    /**
     * Gate checked by the login button. Only refreshLoginState sets it true; it is cleared there
     * and by the account and password focus listeners.
     */
    boolean loginEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onCreateView()");
        this.rootView = inflater.inflate(R.layout.accounts_login, container, false);
        View titleBar = this.rootView.findViewById(R.id.login_title_bar);
        this.titleView = (TextView) titleBar.findViewById(R.id.title);
        this.titleView.setText(getString(R.string.loginText));
        this.cancelButton = (Button) titleBar.findViewById(R.id.cancel);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.cancelButton.setOnClickListener(this);

        this.loginTypeLayout = (RelativeLayout) this.rootView.findViewById(R.id.login_type_layout);
        this.loginTypeView = (TextView) this.rootView.findViewById(R.id.login_type);
        // Paint.setFlags replaces all paint flags with the underline flag alone, so anti-aliasing
        // has to be switched back on in the next line; the same applies to the forgot-password
        // link below.
        this.loginTypeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.loginTypeView.getPaint().setAntiAlias(true);
        this.loginTypeLayout.setOnClickListener(this);

        this.accountLayout = this.rootView.findViewById(R.id.account_layout);
        this.countryLayout = (RelativeLayout) this.rootView.findViewById(R.id.country_layout);
        this.countryLayout.setOnClickListener(this);
        this.countryEditView = (TextView) this.rootView.findViewById(R.id.editCountry);
        this.countryText = (TextView) this.rootView.findViewById(R.id.txt_country);
        this.phoneStateCodeView = (TextView) this.rootView.findViewById(R.id.login_phone_state_code);
        // selectedCountry starts null, so this first call installs the default country. It must
        // run before refreshCountryView and getAccountInput, which both dereference
        // selectedCountry.
        setSelectedCountry(null);

        this.loginButton = (Button) this.rootView.findViewById(R.id.loginButton);
        this.loginButton.setOnClickListener(this);

        this.accountInput = (EditText) this.rootView.findViewById(R.id.account_name);
        this.accountInput.setOnFocusChangeListener(new AccountFocusListener(this));
        this.accountInput.addTextChangedListener(new AccountTextWatcher(this));

        this.passwordContainer = this.rootView.findViewById(R.id.account_password_container);
        this.passwordInput = (PasswordEditText) this.rootView.findViewById(R.id.account_password);
        this.passwordInput.setOnFocusChangeListener(new LoginPasswordFocusListener(this));
        this.passwordInput.addTextChangedListener(new LoginPasswordTextWatcher(this));

        this.verificationCodeContainer = this.rootView.findViewById(R.id.account_verification_code);
        this.captchaInput = (EditText) this.rootView.findViewById(R.id.verification_code);
        this.captchaInput.addTextChangedListener(new CaptchaTextWatcher(this));
        this.captchaIcon = (ImageView) this.rootView.findViewById(R.id.verification_code_icon);
        this.refreshButton = (ImageButton) this.rootView.findViewById(R.id.refresh);
        this.forgetPwdView = (TextView) this.rootView.findViewById(R.id.forget_pwd);
        this.forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.forgetPwdView.getPaint().setAntiAlias(true);
        this.forgetPwdView.setText(getString(R.string.forgetPwd));
        this.forgetPwdView.setOnClickListener(new ForgotPasswordClickListener(this));

        this.captchaIcon.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);
        adjustLayoutHeight();

        // Starts in phone mode. switchToPhoneLogin sets the link text that isPhoneLogin compares
        // against, so the mode is defined only from here on.
        switchToPhoneLogin();
        refreshCountryView();
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onResume()");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verification_code_icon:
            case R.id.refresh:
            // The captcha is fetched off this thread; CaptchaRefreshRunnable posts to uiHandler
            // when the download is done.
            new Thread(new CaptchaRefreshRunnable(this)).start();
                return;
            case R.id.cancel:
                hideKeyboard();
                this.activity.back(null);
                return;
            case R.id.country_layout:
                Intent intent = new Intent();
                intent.setClass(this.activity, ChooseCountryActivity.class);
                // Request code 1 is the code onActivityResult checks for a returned country.
                startActivityIfAttached(this.activity, intent, 1);
                return;
            case R.id.login_type_layout:
                // isPhoneLogin is true while the link offers email, which is the state
                // switchToPhoneLogin leaves. This branch flips to the other mode.
                if (isPhoneLogin()) {
                    switchToEmailLogin();
                    return;
                } else {
                    switchToPhoneLogin();
                    refreshCountryView();
                    return;
                }
            case R.id.loginButton:
                // The flag decides, not the button's enabled state. If a focus listener has
                // cleared the flag, a tap only shows the failure toast.
                if (this.loginEnabled) {
                    hideKeyboard();
                    submitLogin();
                    return;
                } else {
                    showToast(getString(R.string.loginFailure), Toast.LENGTH_SHORT);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Validates the whole form and updates the button. It runs from each text watcher, after a
     * country is chosen and after the captcha row appears. It fails when the password is empty or
     * breaks the password rule, when the account is empty or wrong for the mode, or when the
     * visible captcha is empty. For example, in phone mode with the default country, typed "123"
     * is checked as "+86123". On failure the cached password, account and captcha keep their
     * earlier values.
     */
    final void refreshLoginState() {
        String password = this.passwordInput.getText().toString().trim();
        String account = getAccountInput();
        String code = this.captchaInput.getText().toString().trim();
        // The captcha is required only while its row is shown, which showCaptcha makes happen.
        boolean codeVisible = this.verificationCodeContainer.getVisibility() == View.VISIBLE;
        // The account passes in one of two cases. In phone login it must be a phone number.
        // Otherwise it must be an email.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(account) || !CloudSyncCommonUtil.isValidPassword(password)
                || ((isPhoneLogin() || !CloudSyncCommonUtil.isEmail(account))
                && !(isPhoneLogin() && CloudSyncCommonUtil.isPhoneNumber(account)))
                || (codeVisible && TextUtils.isEmpty(code))) {
            this.loginButton.setEnabled(false);
            this.loginButton.setAlpha(0.3f);
            this.loginEnabled = false;
            return;
        }
        this.loginButton.setEnabled(true);
        this.loginButton.setAlpha(1.0f);
        this.loginEnabled = true;
        this.password = password;
        this.loginAccount = account;
        this.captcha = code;
    }

    private void submitLogin() {
        // Posts message 7 with the loading string id so the activity's handler shows progress
        // before the request is built.
        this.handler.sendMessage(this.handler.obtainMessage(7, Integer.valueOf(R.string.loading_login)));
        JSONObject jsonObject = new JSONObject();
        try {
            // The account is sent as "cellphone" in phone mode or as "email" otherwise, each only
            // when it matches that format.
            if (isPhoneLogin() && CloudSyncCommonUtil.isPhoneNumber(this.loginAccount)) {
                // This rewrites loginAccount itself, so the account that LoginTicketCallback later
                // stores also lacks the "+86" prefix.
                stripCountryCode();
                jsonObject.put("cellphone", this.loginAccount);
            } else if (!isPhoneLogin() && CloudSyncCommonUtil.isEmail(this.loginAccount)) {
                jsonObject.put("email", this.loginAccount);
            }
            // The captcha key is sent only when a code was cached; before showCaptcha runs it is
            // normally empty.
            if (!TextUtils.isEmpty(this.captcha)) {
                jsonObject.put("captcha", this.captcha);
            }
            jsonObject.put("password", this.password);
            jsonObject.put("durable", true);
            // The reply goes to LoginTicketCallback, which holds this fragment to read
            // loginAccount and password.
            CommonHttpUtils.postJson("https://api-account.vendor.example/v2/tickets/", jsonObject, new LoginTicketCallback(this), null, null, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showCaptcha() {
        // Shows the downloaded captcha image, or the code_fail drawable when no file is returned.
        // The first call reveals the captcha row and restyles the password container as a middle
        // field; later calls only swap the image. It ends with refreshLoginState because a visible
        // empty captcha now blocks login.
        File iconFile = CloudAvatarUtil.getVerificationIconFile(this.context);
        if (iconFile != null) {
            this.captchaIcon.setImageDrawable(new BitmapDrawable(getResources(), iconFile.getAbsolutePath()));
        } else {
            this.captchaIcon.setImageDrawable(getResources().getDrawable(R.drawable.code_fail));
        }
        if (this.verificationCodeContainer.getVisibility() == View.GONE) {
            this.showPasswordError = true;
            this.verificationCodeContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            this.passwordContainer.setBackgroundResource(R.drawable.edit_text_middle);
            this.passwordContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.account_password_padding_left),
                    0, this.passwordContainer.getPaddingRight(), 0);
            this.passwordContainer.setLayoutParams(params);
        }
        refreshLoginState();
    }

    @Override
    public void showNetworkErrorMsg(int returnData, String data, int why, Object addData) {
        super.showNetworkErrorMsg(returnData, data, why, addData);
    }

    @Override
    public void onDestroy() {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onDestroyView()");
        CloudSyncCommonUtil.deleteFile(this.context, "verification.png");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onDetach()");
        super.onDetach();
    }

    @Override
    public String getPageName() {
        return "LoginFragment";
    }

    @Override
    public int getPageId() {
        // Matches code 2177 in FragmentFactory.
        return 2177;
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

    /**
     * setSelectedCountry ignores null once a country exists, so a null result keeps the previous
     * choice while the view and the login state are still refreshed.
     */
    private void onCountryChosen(Country country) {
        setSelectedCountry(country);
        refreshCountryView();
        refreshLoginState();
    }

    private void switchToEmailLogin() {
        this.accountInput.setText("");
        this.accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.accountInput.setHint(R.string.emailName);
        this.accountLayout.setBackgroundResource(R.drawable.edit_text_top);
        this.countryLayout.setVisibility(View.GONE);
        // The link text names the other mode. isPhoneLogin compares it against the exact
        // formatted string that switchToPhoneLogin sets.
        this.loginTypeView.setText(String.format(getString(R.string.loginType), new Object[]{getString(R.string.phoneNum)}));
        // Email accounts carry no country code, so the prefix view is emptied.
        this.phoneStateCodeView.setText("");
    }

    private void switchToPhoneLogin() {
        // The account text is cleared on each mode switch, so a half-typed account never carries
        // over into the other mode.
        this.accountInput.setText("");
        this.accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
        this.accountInput.setHint(R.string.phoneNum);
        this.accountLayout.setBackgroundResource(R.drawable.edit_text_middle);
        this.countryLayout.setVisibility(View.VISIBLE);
        this.loginTypeView.setText(String.format(getString(R.string.loginType), new Object[]{getString(R.string.emailName)}));
    }

    /**
     * Only the literal "+86" prefix is removed: "+86123" becomes "123", while "+1 123" stays as it
     * is.
     */
    private void stripCountryCode() {
        if (!TextUtils.isEmpty(this.loginAccount) && this.loginAccount.startsWith("+86")) {
            this.loginAccount = this.loginAccount.substring(3, this.loginAccount.length());
        }
    }

    /**
     * The first call always installs the default country (name from R.string.countryName, code
     * "+86") whatever it is passed. After that a non-null argument replaces it and null is
     * ignored.
     */
    private void setSelectedCountry(Country country) {
        if (this.selectedCountry == null) {
            this.selectedCountry = new Country();
            this.selectedCountry.name = getString(R.string.countryName);
            this.selectedCountry.headerLetter = "Z";
            this.selectedCountry.code = "+86";
        } else if (country != null) {
            this.selectedCountry = country;
        }
    }

    /**
     * Shows the country name, and shows the code plus a space only while the account field is
     * focused or holds text. For example, the default country with a focused field shows "+86 ",
     * and an empty unfocused field shows nothing.
     */
    final void refreshCountryView() {
        this.countryText.setText(this.selectedCountry.name);
        if (this.accountInput.isFocused() || !TextUtils.isEmpty(this.accountInput.getText().toString())) {
            this.phoneStateCodeView.setText(this.selectedCountry.code + " ");
        } else {
            this.phoneStateCodeView.setText("");
        }
    }

    /**
     * Phone mode is read from the link text, which must equal the formatted string that offers
     * email. Email mode's text, or any other text, reads as false.
     */
    final boolean isPhoneLogin() {
        return this.loginTypeView.getText().equals(String.format(getString(R.string.loginType), new Object[]{getString(R.string.emailName)}));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // countryChosen is false when no country came back, and then focus is left alone. A null
        // Intent throws inside the try and is only printed.
        boolean countryChosen = true;
        try {
            if (requestCode == 1) {
                // Only results with request code 1 and non-null extras are handled; other results
                // are ignored.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Country country = (Country) bundle.getSerializable("country");
                    if (country == null) {
                        countryChosen = false;
                    }
                    // Focus is cleared before onCountryChosen, so refreshCountryView sees an
                    // unfocused field and shows the code only when the field holds text.
                    clearInputFocus(countryChosen);
                    onCountryChosen(country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isPhoneLogin is true, the country code is prepended. "+86" gets no space ("+86" + "123"
     * gives "+86123"), while other codes get one ("+1" gives "+1 123"). Otherwise the raw text is
     * returned.
     */
    final String getAccountInput() {
        String prefix;
        if (this.selectedCountry.code.startsWith("+86")) {
            prefix = this.selectedCountry.code;
        } else {
            prefix = this.selectedCountry.code + " ";
        }
        if (isPhoneLogin()) {
            return prefix + this.accountInput.getText().toString();
        }
        return this.accountInput.getText().toString();
    }

    /**
     * Clears focus from all three inputs, but only when a country came back.
     */
    private void clearInputFocus(boolean countryChosen) {
        if (countryChosen) {
            this.accountInput.clearFocus();
            this.passwordInput.clearFocus();
            this.captchaInput.clearFocus();
        }
    }
}
