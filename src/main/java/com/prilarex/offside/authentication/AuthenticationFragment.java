/*
 * Hosts the login and register forms in one layout, switches between them with fade animations,
 * and moves to the dashboard when an authentication broadcast arrives. onCreateView builds
 * LoginView and RegisterView over the inflated layout, and those objects attach the button
 * listeners. onActivityCreated then points the two container fields at the layout's container
 * views, which the switch methods animate. The receiver is registered for four actions in onResume
 * and unregistered in onPause, so broadcasts are handled only while the fragment is resumed. The
 * form views set mProgress, and it is dismissed here when the request-complete broadcast comes.
 */
package com.prilarex.offside.authentication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.Session;
import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.predictions.dashboard.DashboardFragment;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.FontHelper;
import com.prilarex.offside.util.TrackedFragment;

public class AuthenticationFragment extends TrackedFragment implements
		DataUpdateBroadcastReceiver.DataUpdateUI {

	View mLoginContainer;
	View mRegisterContainer;
	public ProgressDialog mProgress;

	/**
	 * Actions the shared receiver listens for. Each one is matched to a branch in dataUpdateUI.
	 */
	private static final String[] ALL_INTENTS = new String[] {
		Constants.REQUEST_COMPLETE_BROADCAST, 
		Constants.REGISTER_SUCCESS_BROADCAST, 
		Constants.LOGIN_SUCCESS_BROADCAST, 
		Constants.FB_LOGIN_SUCCESS_BROADCAST
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The inherited receiver hands each intent it receives to dataUpdateUI on this fragment.
		mDataUpdateReceiver.setUpdateInterface(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with setupIntentFilters in onResume. A single unregister call removes the
		// receiver from every action it was registered for.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDataUpdateReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupIntentFilters();
	}
	
	private void setupIntentFilters() {
		LocalBroadcastManager localBM = LocalBroadcastManager.getInstance(getActivity());
		for (String intentString : ALL_INTENTS) {
			// One filter per action, all sharing the same receiver instance.
			localBM.registerReceiver(mDataUpdateReceiver, new IntentFilter(intentString));
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root, the layout params of the XML root view are not applied to the inflated
		// view.
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.login_fragment_layout, null);
		// These form objects only wire listeners onto widgets inside the inflated view. Both
		// fields are replaced in onActivityCreated.
		mLoginContainer = new LoginView(this, view);
		mRegisterContainer = new RegisterView(this, view);
		FontHelper.setFont(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.login_fragment_title);
		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				R.drawable.ic_noticias);

		final AQuery aQuery = new AQuery(getActivity());
		// The form objects assigned in onCreateView are not part of the layout. The fields are
		// therefore reassigned to the real container views, which changeToLogin and
		// changeToRegister animate and hide.
		mLoginContainer = aQuery.id(R.id.login_fragment_login_container)
				.getView();
		mRegisterContainer = aQuery
				.id(R.id.login_fragment_register_container).getView();

		showInfoDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login button was given this fragment, so its result arrives here and must
		// be passed on to the active session.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode,
				resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu removes the activity's items while this screen is shown.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void showInfoDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.authentication_fragment_popup_title);
		builder.setMessage(R.string.authentication_fragment_popup_message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	public void changeToLogin() {
		// Both animations start and the visibility flips right away. GONE also takes the hidden
		// form out of the layout.
		mLoginContainer.startAnimation(AnimationUtils.loadAnimation(sApp,
				R.anim.fade_in));
		mRegisterContainer.startAnimation(AnimationUtils.loadAnimation(sApp,
				R.anim.fade_out));

		mRegisterContainer.setVisibility(View.GONE);
		mLoginContainer.setVisibility(View.VISIBLE);
	}

	public void changeToRegister() {
		mLoginContainer.startAnimation(AnimationUtils.loadAnimation(sApp,
				R.anim.fade_out));
		mRegisterContainer.startAnimation(AnimationUtils.loadAnimation(sApp,
				R.anim.fade_in));

		mLoginContainer.setVisibility(View.GONE);
		mRegisterContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public String getAnalyticsFragmentName() {
		return "Register/Login";
	}
	
	@Override
	public void dataUpdateUI(Intent intent) {
		// Broadcasts without an action are ignored.
		if (intent != null && intent.getAction() != null) {
			final String intentAction = intent.getAction();
			// Here we can read in our broadcast through the DataUpdateBroadcastReceiver and use our intents to do something
			if (intentAction.equals(Constants.REQUEST_COMPLETE_BROADCAST)) {
				// mProgress is null until one of the forms has shown a dialog.
				if (mProgress != null) {
					mProgress.dismiss();
				}
			} else if (intentAction.equals(Constants.REGISTER_SUCCESS_BROADCAST)) {
				Toast.makeText(sApp, getString(R.string.login_fragment_new_account_success), Toast.LENGTH_LONG).show();
				moveToDashboard();
			} else if (intentAction.equals(Constants.LOGIN_SUCCESS_BROADCAST)) {
				moveToDashboard();
			} else if (intentAction.equals(Constants.FB_LOGIN_SUCCESS_BROADCAST)) {
				// A Facebook login also marks the account as a Facebook account before leaving the
				// screen.
				OffsideAPP.sAppContext.offsideAPI.saveAccountAsFb();
				moveToDashboard();
			}
		}
	}

	private void moveToDashboard() {
		((MainActivity) getActivity()).switchFragment(new DashboardFragment(), false);
	}
}
