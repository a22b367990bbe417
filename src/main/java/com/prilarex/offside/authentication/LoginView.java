package com.prilarex.offside.authentication;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.prilarex.offside.R;
import com.prilarex.offside.util.Util;

/**
 * Binds the login form inside the given layout. It finds the email, password, switch link, login
 * button and Facebook button, and attaches their click handlers. This View is never added to a
 * layout; it only holds the widgets and listeners, which belong to parentView. On valid input it
 * shows an indeterminate progress dialog stored in the fragment and starts an
 * OffsideLoginController; the fragment dismisses the dialog on the completion broadcast.
 */
public class LoginView extends View {

	@SuppressWarnings("unused")
	private static final String TAG = LoginView.class.getSimpleName();

	private EditText mUsername;
	private EditText mPassword;
	private TextView mCreateAccount;
	private Button mLoginButton;
	private LoginButton mLoginFbButton;
	private AuthenticationFragment mFragment;
	private ViewGroup mParentView;

	public LoginView(AuthenticationFragment fragment, ViewGroup parentView) {
		super(parentView.getContext());
		mFragment = fragment;
		mParentView = parentView;
		mUsername = (EditText) mParentView
				.findViewById(R.id.login_fragment_login_username);
		mPassword = (EditText) mParentView
				.findViewById(R.id.login_fragment_login_password);
		mCreateAccount = (TextView) mParentView
				.findViewById(R.id.login_fragment_button_change_to_register);
		mCreateAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				swapOut();
			}
		});
		mLoginButton = (Button) mParentView
				.findViewById(R.id.login_fragment_login_button);
		mLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		mLoginFbButton = (LoginButton) mParentView
				.findViewById(R.id.login_fragment_button_fb);
		// Giving the button the fragment routes the Facebook result to
		// AuthenticationFragment.onActivityResult, which forwards it to the session.
		mLoginFbButton.setFragment(mFragment);
		mLoginFbButton.setReadPermissions(fragment
				.getString(R.string.facebook_permissions));
		mLoginFbButton.setSessionStatusCallback(new FacebookLoginController());
	}


	private void login() {
		// The checks run in order, so only the first failing field gets an error. A bad email
		// hides a blank-password error until the email is fixed.
		if (!validUserName()) {
			mUsername.setError(mFragment
					.getString(R.string.login_fragment_error_email));
		} else if (!validPassword()) {
			mPassword.setError(mFragment
					.getString(R.string.login_fragment_error_password_blank));
		} else {
			// The dialog is assigned to mProgress before the request is started.
			mFragment.mProgress = ProgressDialog.show(mFragment.getActivity(),
					null,
					mFragment.getString(R.string.login_fragment_logging_in),
					true);
			new OffsideLoginController(mUsername.getText().toString(),
					mPassword.getText().toString()).execute();
		}
	}

	private boolean validUserName() {
		boolean valid = false;
		if (mUsername.getText() != null) {
			String userName = mUsername.getText().toString();
			// Empty text is rejected before it reaches isEmailValid.
			if (!userName.isEmpty() && Util.isEmailValid(userName)) {
				valid = true;
			}
		}
		return valid;
	}

	private boolean validPassword() {
		// Only emptiness is checked, so a password of spaces passes.
		return !(mPassword.getText() == null || mPassword.getText().toString()
				.isEmpty());
	}

	private void swapOut() {
		mFragment.changeToRegister();
	}
}
