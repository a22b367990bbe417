/*
 * Shows the matches held in the app-wide mMatches field as a dated list. While resumed, it listens
 * for MATCHES_UPDATED_BROADCAST, and each broadcast or cached load goes through dataUpdateUI. That
 * method refreshes the adapter, swaps the spinner for the list and may anchor a reminder popup to
 * the first match row. A logged-out user is offered account creation when the view is built.
 * Tapping a match opens NewPredictionActivity, whose result can switch to the authentication
 * screen.
 */
package com.prilarex.offside.matches;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.prilarex.offside.R;
import com.prilarex.offside.authentication.AuthenticationFragment;
import com.prilarex.offside.components.CustomPopup;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.predictions.NewPredictionActivity;
import com.prilarex.offside.predictions.dashboard.GetPredictions;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.FontHelper;
import com.prilarex.offside.util.TrackedFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class MatchesFragment extends TrackedFragment implements DataUpdateBroadcastReceiver.DataUpdateUI {

    static final int REQUEST_MATCH_CREATE_ACCOUNT = 100;
    public static final int RESULT_MATCH_CREATE_ACCOUNT = 101;
    /**
     * Static and never persisted, so the limit of three prompts counts per process, across all
     * instances of this fragment.
     */
    private static int sNumShowCreateAccountPopup = 0;

    ListView mListView;
    ProgressBar mProgressBar;
    CustomPopup mPopup;

    private MatchesListAdapter mListDataAdapter;

    public MatchesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mMatches may still be null here; the adapter then starts empty until refreshData is
        // called.
        mListDataAdapter = new MatchesListAdapter(OffsideAPP.sAppContext.mMatches );
        // Registers this fragment as the receiver's DataUpdateUI callback.
        mDataUpdateReceiver.setUpdateInterface(this);
        setHasOptionsMenu(true);
    }

    /**
     * Counts calls in shared preferences, only for logged-in users, and returns whether the popup
     * should appear this time.
     */
    private boolean shouldShowPopup() {
        boolean show = false;

        if (OffsideAPP.sAppContext.offsideAPI.getAuthToken() != null) {
            // user is logged in
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int numShow = pref.getInt(Constants.POPUP_PREDICTIONS_COUNTER, 0);

            // The first four calls (stored 0 to 3, saved as 1 to 4) always show.
            if (numShow < 4) {
                SharedPreferences.Editor editor = pref.edit();
                numShow++;
                editor.putInt(Constants.POPUP_PREDICTIONS_COUNTER, numShow).commit();
                show = true;
            } else if (numShow >= 3 && numShow < 500) {
                SharedPreferences.Editor editor = pref.edit();
                numShow++;
                editor.putInt(Constants.POPUP_PREDICTIONS_COUNTER, numShow).commit();
                if (numShow % 10 == 0) {
                    show = true;
                }
            }
        }

        return show;
    }

    private void showPopup(View anchorView) {
        // shouldShowPopup runs first, so the counter advances even when anchorView is null.
        if (shouldShowPopup() && anchorView != null) {
            mPopup = new CustomPopup(getActivity(), getString(R.string.popup_message));
            mPopup.show(anchorView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Broadcasts sent while paused are missed, but
        // onResume reloads from mMatches.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDataUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDataUpdateReceiver, new IntentFilter(Constants.MATCHES_UPDATED_BROADCAST));
        getAndLoadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.matches_list_layout, null);

        mProgressBar = (ProgressBar)view.findViewById(R.id.matchs_list_layout_progressbar);
        mListView = (ListView) view.findViewById(R.id.matchs_list_layout_listview);
        mListView.setBackgroundResource(android.R.color.background_light);
        mListView.setAdapter(mListDataAdapter);
        mListView.setOnItemClickListener(new OnMatchClicked());
        // Image loading is paused during flings but not during ordinary scrolling.
        PauseOnScrollListener onScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mListView.setOnScrollListener(onScrollListener);

        // Called on every view creation, but promptToCreateAccount limits itself through the
        // static counter.
        promptToCreateAccount();

        FontHelper.setFont(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.matches_title);
        ((MainActivity)getActivity()).getSupportActionBar().setIcon(R.drawable.ic_menu_calendario);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Row taps launch NewPredictionActivity with this request code, so this result means it
        // asked for account creation.
        if (requestCode == REQUEST_MATCH_CREATE_ACCOUNT && resultCode == RESULT_MATCH_CREATE_ACCOUNT) {
            // user chose to create an account
            ((MainActivity)getActivity()).switchFragment(new AuthenticationFragment(), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Dismisses the popup, shows the activity's progress indicator and refetches
            // predictions and matches. dataUpdateUI hides the indicator when the update arrives.
            case R.id.action_refresh:
                if (mPopup != null) {
                    mPopup.dismiss();
                }
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
                new GetPredictions().execute();
                new GetMatches().execute();
                return true;
        }
        // Every menu item is reported as handled, not only refresh.
        return true;
    }

    private void getAndLoadData() {
        // Fetches matches only when nothing is cached. Otherwise it renders the cached list at
        // once with a null intent. Predictions are fetched in both cases.
        if (OffsideAPP.sAppContext.mMatches == null) {
            new GetPredictions().execute();
            new GetMatches().execute();
        } else {
            new GetPredictions().execute();
            dataUpdateUI(null);
        }
    }

    private void promptToCreateAccount() {
        // Only users with no auth token are prompted, and only while fewer than three prompts have
        // been shown.
        if (sApp.offsideAPI.getAuthToken() == null && sNumShowCreateAccountPopup < 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.create_account_title);
            builder.setMessage(R.string.create_account_body);
            builder.setPositiveButton(R.string.create_account_create, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((MainActivity) getActivity()).switchFragment(new AuthenticationFragment(), false);

                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();

            sNumShowCreateAccountPopup++;
        }
    }

    @Override
    public String getAnalyticsFragmentName() {
        return "Partidos";
    }

    @Override
    public void dataUpdateUI(Intent intent) {
        getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);

        // Rebuilds the adapter from the current shared matches.
        mListDataAdapter.refreshData(OffsideAPP.sAppContext.mMatches);

        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        // The 250 ms delay gives the list time to lay out rows before getChildAt is read. Position
        // 0 is always a date header, so child 1 is the first match row when the list is at the
        // top.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View firstElement = mListView.getChildAt(1);
                // Null when fewer than two rows are visible. Not added once the user has left.
                if (firstElement != null && isAdded()) {
                    View anchorView = firstElement.findViewById(R.id.matches_row_layout_vs_text);
                    showPopup(anchorView);
                }
            }
        }, 250);
    }


    private class OnMatchClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mPopup != null) {
                mPopup.dismiss();
            }
            Intent intent = new Intent(getActivity(), NewPredictionActivity.class);
            // The value sent is the adapter's item id, which is the match's id, not its list
            // position.
            intent.putExtra(Constants.MATCH_INTENT_POSITION, id);
            // The request code is checked in onActivityResult.
            startActivityForResult(intent, REQUEST_MATCH_CREATE_ACCOUNT);
        }
    }
}
