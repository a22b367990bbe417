/*
 * Shows the league table screen: a header and a list backed by TableAdapter, with a progress bar
 * hidden once data is displayed. While resumed it listens for TABLE_UPDATED_BROADCAST. onResume
 * either shows the cached shared table or starts a GetTable fetch, and a finished fetch reaches
 * dataUpdateUI through mDataUpdateReceiver, which clears the activity's progress indicator and
 * refreshes the adapter. The refresh menu action starts a new fetch at any time.
 */
package com.prilarex.offside.table;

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
import com.prilarex.offside.util.TrackedFragment;

public class TableFragment extends TrackedFragment implements DataUpdateBroadcastReceiver.DataUpdateUI{

    TableAdapter mAdapter;
    ListView mListView;
    ProgressBar mProgressBar;
    View mHeaderView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which creates this fragment's mDataUpdateReceiver. Setting
        // the target earlier would find no receiver.
        mDataUpdateReceiver.setUpdateInterface(this);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused means a broadcast sent in the background is missed; loadTable
        // in onResume makes up for it by showing whatever the shared table then holds.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDataUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDataUpdateReceiver, 
                new IntentFilter(Constants.TABLE_UPDATED_BROADCAST));
        // Runs on every resume, so returning to the screen redisplays the cached table without a
        // new request.
        loadTable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.table_fragment_layout, null);
        mHeaderView = layout.findViewById(R.id.table_fragment_layout_header);
        mListView = (ListView)layout.findViewById(R.id.table_fragment_layout_listview);
        mProgressBar = (ProgressBar)layout.findViewById(R.id.table_fragment_layout_progressbar);
        // The adapter copies the shared table as it stands now; later data arrives through
        // refreshData.
        mAdapter = new TableAdapter();
        mListView.setAdapter(mAdapter);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.table_fragment_title);
        ((MainActivity)getActivity()).getSupportActionBar().setIcon(R.drawable.ic_menu_posiciones);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        {
            case R.id.action_refresh:
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
                new GetTable().execute();
                break;
            default:
                break;
        }
        // True is returned for every item, including ids other than refresh, so each menu event is
        // reported as handled here.
        return true;
    }
    
    private void loadTable() {
        // A null table means no data yet, so a fetch starts and displayTable waits for
        // dataUpdateUI.
        if(OffsideAPP.sAppContext.mTeamTable == null) {
            new GetTable().execute();
        } else {
            displayTable();
        }
    }
    
    private void displayTable() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);
        mAdapter.refreshData();
    }

    @Override
    public String getAnalyticsFragmentName() {
        return "Posiciones";
    }

    @Override
    public void dataUpdateUI(Intent requestIntent) {
        getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
        displayTable();
    }

}
