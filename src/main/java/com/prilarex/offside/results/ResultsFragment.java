/*
 * Shows the results grouped by day in a list, fed from the shared OffsideAPP.sAppContext.mResults
 * map. The adapter is built once in onCreate, and while the fragment is resumed it listens for the
 * results-updated local broadcast. Each resume either starts a GetResults fetch, when no map is
 * stored yet, or redraws straight away; the menu's refresh action always starts a new fetch.
 * dataUpdateUI is the one place that pushes stored data into the adapter and swaps the progress
 * bar for the list.
 */
package com.prilarex.offside.results;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.FontHelper;
import com.prilarex.offside.util.TrackedFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ResultsFragment extends TrackedFragment implements DataUpdateBroadcastReceiver.DataUpdateUI {

    /**
     * Results list data Adapter
     */
    private ResultsListAdapter resultsListDataAdapter;

    /**
     * ListView reference for interactions with user
     **/
    ListView mListView;

    /**
     * ProgressBar reference to know if data is ready
     */
    ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mResults may still be null here; the adapter then starts empty and is filled later by
        // dataUpdateUI.
        resultsListDataAdapter = new ResultsListAdapter(OffsideAPP.sAppContext.mResults);
        mDataUpdateReceiver.setUpdateInterface(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so updates that arrive while paused are not
        // delivered here; the next onResume reloads from the stored map instead.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDataUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDataUpdateReceiver,
                new IntentFilter(Constants.RESULTS_UPDATED_BROADCAST));
        // Registration comes first so the broadcast from a fetch started here cannot be missed.
        getAndLoadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.results_list_layout, null);
        // Linking UI
        mProgressBar = (ProgressBar) view.findViewById(R.id.results_list_layout_progressbar);
        mListView = (ListView) view.findViewById(R.id.results_list_layout_listview);
        mListView.setBackgroundResource(android.R.color.background_light);
        mListView.setAdapter(resultsListDataAdapter);
        // Arguments are pauseOnScroll false and pauseOnFling true, so image loading is paused only
        // while the list flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mListView.setOnScrollListener(listener);
        FontHelper.setFont(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ACTIONBAR
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.results_title);
        ((MainActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.ic_menu_pelota);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Shows the activity's spinner; dataUpdateUI hides it again when the updated
                // broadcast arrives.
                getActivity().setProgressBarIndeterminateVisibility(true);
                new GetResults().execute();
                break;
            default:
                break;
        }
        return true;
    }

    private void getAndLoadData() {
        // Data already stored, even from an earlier visit, is shown without a new request; only
        // the refresh action fetches again.
        if (OffsideAPP.sAppContext.mResults == null) new GetResults().execute(); // if there is not content already get
        else dataUpdateUI(null); // if it is already loaded, update and go
    }

    @Override
    public String getAnalyticsFragmentName() {
        return "Resultados";
    }

    @Override
    public void dataUpdateUI(Intent intent) {
        // The intent is not read, which is why getAndLoadData can pass null.
        getActivity().setProgressBarIndeterminateVisibility(false);
        resultsListDataAdapter.refreshData(OffsideAPP.sAppContext.mResults);
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
}
