/*
 * Second registration step: collects a password twice and creates the account. Phone, email and
 * SMS code come from the activity's temporary account info, or from saved state after recreation.
 * The watchers and focus listeners write passwordValid and confirmPasswordValid. DoneClickListener
 * reads both flags before calling registerAccount. CreatePasswordCallback then stores the result
 * and continues the flow.
 */
package com.draberen.accounts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.util.CloudSyncCommonUtil;

import org.json.JSONObject;

public class PasswordInitFragment extends BaseFragment {
	private static final String TAG = "PasswordInitFragment";

	private Button doneButton;

	EditText passwordInput;
	EditText confirmPasswordInput;

	/**
	 * Each flag is written by its own field's watcher and focus listener. DoneClickListener
	 * requires both to be true.
	 */
	boolean passwordValid = false;
	boolean confirmPasswordValid = false;

	private Button cancelButton;
	private TextView titleView;

	private String phone;
	private String email;
	private String cellphoneCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		CloudSyncCommonUtil.logDebug(TAG, "onCreateView()");
		rootView = inflater.inflate(R.layout.accounts_password, group, false);

		final View titleBarView = rootView.findViewById(R.id.init_password_title_bar);
		titleView = (TextView) titleBarView.findViewById(R.id.title);
		titleView.setText(getString(R.string.setPassword));
		cancelButton = (Button) titleBarView.findViewById(R.id.cancel);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new BackClickListener(this));

		doneButton = (Button) rootView.findViewById(R.id.doneBtn);
		doneButton.setOnClickListener(new DoneClickListener(this));

		passwordInput = (EditText) rootView.findViewById(R.id.editPassword);
		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
		passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
		// The field gets focus here. In onResume, ShowKeyboardRunnable opens the keyboard for
		// whichever view holds focus.
		passwordInput.requestFocus();

		confirmPasswordInput = (EditText) rootView.findViewById(R.id.editConfirmPassword);
		confirmPasswordInput.setTypeface(Typeface.DEFAULT);
		confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordInput.addTextChangedListener(new ConfirmPasswordTextWatcher(this));
		confirmPasswordInput.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));

		adjustLayoutHeight();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CloudSyncCommonUtil.logDebug(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// read phone , email and code
		if (savedInstanceState != null) {
			// The keys "phone", "email" and "code" must match the ones written in
			// onSaveInstanceState.
			phone = savedInstanceState.getString("phone");
			email = savedInstanceState.getString("email");
			cellphoneCode = savedInstanceState.getString("code");
		} else {
			// On first creation the values come from the activity's temporary account info.
			phone = activity.getTempAccountInfo().getPhone();
			email = activity.getTempAccountInfo().getEmail();
			cellphoneCode = activity.getTempAccountInfo().getCode();
		}

	}

	@Override
	public void onResume() {
		CloudSyncCommonUtil.logDebug(TAG, "onResume()");
		super.onResume();
		// The keyboard request is delayed 300 ms and posted on the password field's queue, not run
		// at once.
		passwordInput.postDelayed(new ShowKeyboardRunnable(this), 300);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		CloudSyncCommonUtil.logDebug(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		outState.putString("code", cellphoneCode);
		outState.putString("phone", phone);
		outState.putString("email", email);
	}

	void updateDoneButton(boolean isFromConfirmPasswordInput) {
		String confirmPassword = confirmPasswordInput.getText().toString();
		String password = passwordInput.getText().toString();
		// Enables Done only when both fields are non-empty, equal and pass isValidPassword. For
		// example, "abc" and "abcd" differ, so the button stays disabled at alpha 0.3.
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) && confirmPassword.equals(password)
				&& CloudSyncCommonUtil.isValidPassword(passwordInput.getText().toString())
				&& CloudSyncCommonUtil.isValidPassword(confirmPasswordInput.getText().toString())) {
			doneButton.setEnabled(true);
			doneButton.setAlpha(1F);

			// Only the flag of the field that triggered the check changes. The other flag keeps
			// its value until its own watcher or focus listener runs.
			if (isFromConfirmPasswordInput) confirmPasswordValid = true;
			else
				passwordValid = true;
		} else {
			doneButton.setEnabled(false);
			doneButton.setAlpha(0.3F);
			if (isFromConfirmPasswordInput) confirmPasswordValid = false;
			else
				passwordValid = false;
		}
	}

	/**
	 * 根据传递的手机号码和验证码注册账号
	 */
	final void registerAccount() {
		// Shows the register loading message through the handler before the request is built.
		handler.sendMessage(handler.obtainMessage(7, Integer
					.valueOf(R.string.loading_register)));

		JSONObject jsonObj = new JSONObject();
		JSONObject userJson = new JSONObject();
		JSONObject ext = new JSONObject();

		// The raw confirmation text is sent, and the same text goes to CreatePasswordCallback,
		// which stores it on success.
		String password = confirmPasswordInput.getText().toString();
		try {
			userJson.put("password", password);
			userJson.put("cellphone", phone);
			userJson.put("email", email);
			// Body shape: {"user":{password, cellphone, email}, "ext":{cellphone_code, login:true,
			// durable:true}}.
			jsonObj.put("user", userJson);

			ext.put("cellphone_code", cellphoneCode);
			ext.put("login", true);
			ext.put("durable", true);
			jsonObj.put("ext", ext);
			CommonHttpUtils.postJson("https://api-account.accounts.example/v2/users/", jsonObj,
						new CreatePasswordCallback(this, password), null, null, new String[0]);
		} catch (Exception e) {
			// A failure while building or sending the request prints the stack trace and shows the
			// network error toast.
			e.printStackTrace();
			showToast(getString(R.string.networkError), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDestroy() {
		CloudSyncCommonUtil.logDebug(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		CloudSyncCommonUtil.logDebug(TAG, "onDestroyView()");
		// The keyboard is hidden before super tears the view down.
		hideKeyboard();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		CloudSyncCommonUtil.logDebug(TAG, "onDetach()");
		super.onDetach();
	}
  @Override
  public String getPageName() {
    return TAG;
  }

  @Override
  public int getPageId() {
    return 2179;
  }
}
