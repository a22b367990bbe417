package com.prilarex.offside.authentication;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.util.Util;

/**
 * Binds the registration form. It checks for a valid email and two matching, non-empty passwords,
 * then starts an OffsideRegisterController and shows a progress dialog stored in the fragment. The
 * switch link returns to the login form. Like LoginView, this View only holds listeners on widgets
 * owned by parentView.
 */
public class RegisterView extends View {

	private EditText mUsername;
	private EditText mPassword;
	private EditText mRepeatPassword;
	private Button mRegisterButton;
	private TextView mLoginButton;
	private ViewGroup mParentView;
	private AuthenticationFragment mFragment;

	public RegisterView(AuthenticationFragment fragment, ViewGroup parentView) {
		super(parentView.getContext());
		mParentView = parentView;
		mFragment = fragment;
		mRepeatPassword = (EditText) mParentView
				.findViewById(R.id.login_fragment_register_password_repeat);
		mUsername = (EditText) mParentView
				.findViewById(R.id.login_fragment_register_username);
		mPassword = (EditText) mParentView
				.findViewById(R.id.login_fragment_register_password);
		mRegisterButton = (Button) mParentView
				.findViewById(R.id.login_fragment_button);
		mRegisterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});

		mLoginButton = (TextView) mParentView
				.findViewById(R.id.login_fragment_button_change_to_login);
		mLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				swapOut();
			}
		});

	}

	private void swapOut() {
		mFragment.changeToLogin();
	}

	private void register() {
		if (validInput()) {
			String userName = mUsername.getText().toString();
			String pass = mPassword.getText().toString();
			new OffsideRegisterController(userName, pass).execute();
			mFragment.mProgress = ProgressDialog.show(mFragment.getActivity(),
							null,
							mFragment
									.getString(R.string.login_fragment_register_creating),
							true);
		}
	}

	private boolean validInput() {
		boolean valid = false;
		final String username = mUsername.getText().toString();
		final String pass = mPassword.getText().toString();
		final String repeatPass = mRepeatPassword.getText().toString();
		// getText().toString() does not return null here, so the length check is what catches an
		// empty field before email validation.
		if (username == null || username.length() == 0 || !Util.isEmailValid(username)) {
			mUsername.setError(mFragment
					.getString(R.string.login_fragment_error_email));
			mUsername.requestFocus();
		} else if (pass.equals("") || !pass.equals(repeatPass)) {
			mRepeatPassword.setText("");
			mPassword.setText("");
			mPassword.setError(mFragment
					.getString(R.string.login_fragment_error_password));
			mPassword.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}
}
