/*
 * Shows the user's prediction dashboard: counts of past and upcoming predictions, team and score
 * accuracy, and a two-slice pie graph of correct versus wrong winner picks. onCreate points the
 * receiver at this fragment, onActivityCreated binds every view, and onResume registers for two
 * local broadcasts before drawing, so views are bound before populateViews runs. Data comes from
 * GetPredictions, which stores predictions and stats on the app object and broadcasts success;
 * dataUpdateUI then redraws from those stats. The receiver is unregistered in onPause, so
 * broadcasts sent while paused are not seen here, and onResume redraws from cached data instead.
 */
package com.prilarex.offside.predictions.dashboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarex.offside.R;
import com.prilarex.offside.components.PieGraph;
import com.prilarex.offside.components.PieSlice;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.model.Stats;
import com.prilarex.offside.predictions.lists.PredictionListActivity;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.FontHelper;
import com.prilarex.offside.util.TrackedFragment;

public class DashboardFragment extends TrackedFragment implements
		DataUpdateBroadcastReceiver.DataUpdateUI {
	TextView mOldPredictionsCount;
	TextView mNewPredictionsCount;
	TextView mCorrectPredictionScore;
	TextView mCorrectPredictionTeam;
	TextView mWrongPredictionScore;
	TextView mTotalPredictionScore;
	TextView mWrongPredictionTeam;
	TextView mTeamAccuracy;
	TextView mScoreAccuracy;
	TextView mTeamAccuracyLevelName;
	PieGraph mGraph;
	Stats mStats;

	/*
	 * Lifecycle
	 */

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no callbacks reach the fragment while it is
		// paused.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mDataUpdateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter predictionsLoadedFilter = new IntentFilter(
				Constants.PREDICTION_GET_SUCCESS_BROADCAST);
		IntentFilter requestCompleteFilter = new IntentFilter(
				Constants.REQUEST_COMPLETE_BROADCAST);
		// The same receiver is registered once per action, so it gets both the data-loaded and the
		// request-complete broadcasts.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mDataUpdateReceiver, predictionsLoadedFilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mDataUpdateReceiver, requestCompleteFilter);

		// Fetches only when no predictions are cached yet; otherwise redraws at once from the
		// cached stats.
		getAndLoadData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fresh fetch starts on every start, whatever onResume later finds in the cache.
		new GetPredictions().execute();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes the receiver's callbacks to dataUpdateUI on this fragment; this happens before
		// onResume registers the receiver.
		mDataUpdateReceiver.setUpdateInterface(this);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.dashboard_fragment_layout, null);
		FontHelper.setFont(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.login_fragment_title);
		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				R.drawable.ic_menu_game);

		// Lookups go through the activity, so these ids are found in the activity's view
		// hierarchy, which by now contains this fragment's view.
		AQuery aQuery = new AQuery(getActivity());

		mGraph = (PieGraph) aQuery.id(R.id.pieGraph1).getView();
		mOldPredictionsCount = aQuery
				.id(R.id.dashboard_fragment_layout_old_predictions)
				.getTextView();
		mNewPredictionsCount = aQuery
				.id(R.id.dashboard_fragment_layout_new_predictions)
				.getTextView();

		mCorrectPredictionScore = aQuery
				.id(R.id.dashboard_fragment_layout_score_prediction_correct)
				.getTextView();
		mWrongPredictionScore = aQuery
				.id(R.id.dashboard_fragment_layout_score_prediction_wrong)
				.getTextView();
		mTotalPredictionScore = aQuery
				.id(R.id.dashboard_fragment_layout_score_prediction_total)
				.getTextView();

		mCorrectPredictionTeam = aQuery
				.id(R.id.dashboard_fragment_layout_team_prediction_correct)
				.getTextView();
		mWrongPredictionTeam = aQuery
				.id(R.id.dashboard_fragment_layout_team_prediction_wrong)
				.getTextView();

		mTeamAccuracy = aQuery.id(
				R.id.dashboard_fragment_layout_team_accuracy).getTextView();
		mScoreAccuracy = aQuery.id(
				R.id.dashboard_fragment_layout_score_accuracy).getTextView();
		mTeamAccuracyLevelName = aQuery
				.id(R.id.dashboard_fragment_layout_team_accuracy_level_text)
				.getTextView();

		// AQuery calls these handlers by name through reflection, so launchOldPredictions and
		// launchNewPredictions must stay public, keep their names and take a single View.
		aQuery.id(R.id.dashboard_fragment_layout_old_predictions_container)
				.clicked(this, "launchOldPredictions");
		aQuery.id(R.id.dashboard_fragment_layout_new_predictions_container)
				.clicked(this, "launchNewPredictions");

	}

	/*
	 * Interface implementation
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_refresh:
			// The spinner shown here is hidden again by dataUpdateUI when the request-complete
			// broadcast arrives.
			getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
			new GetPredictions().execute();
			break;
		}

		// True is returned for every item, so ids other than refresh are also reported as handled.
		return true;
	}

	public void launchOldPredictions(View v) {
		Intent intent = new Intent(getActivity(), PredictionListActivity.class);
		// False makes PredictionListActivity show the past list; launchNewPredictions passes true
		// for the future list.
		intent.putExtra(Constants.PREDICTION_INTENT_LOAD_NEW, false);
		startActivity(intent);

	}

	public void launchNewPredictions(View v) {
		Intent intent = new Intent(getActivity(), PredictionListActivity.class);
		intent.putExtra(Constants.PREDICTION_INTENT_LOAD_NEW, true);
		startActivity(intent);
	}

	private void setupGraph(int good, int bad) {
		// Old slices are cleared first so that each refresh draws exactly two slices instead of
		// adding more; for example good 7 and bad 3 give a blue slice valued 7 followed by an
		// orange slice valued 3.
		mGraph.removeSlices();
		mGraph.setThickness(20);

		PieSlice slice = new PieSlice();
		slice.setColor(getResources().getColor(R.color.blue_light));
		slice.setValue(good);
		mGraph.addSlice(slice);

		slice = new PieSlice();
		slice.setColor(getResources().getColor(R.color.orange_light));
		slice.setValue(bad);
		mGraph.addSlice(slice);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prilarex.offside.util.TrackedFragment#getAnalyticsFragmentName
	 * ()
	 */
	@Override
	public String getAnalyticsFragmentName() {
		return "Consola";
	}

	/*
	 * interface implementation
	 */

	@Override
	public void dataUpdateUI(Intent intent) {
		// Null intents are ignored. The two checks are independent: request completion only hides
		// the spinner, and only a successful load redraws the content.
		if (intent != null) {
			String action = intent.getAction();
			if (Constants.REQUEST_COMPLETE_BROADCAST.equals(action)) {
				getActivity().setProgressBarIndeterminateVisibility(
						Boolean.FALSE);
			}
			if (Constants.PREDICTION_GET_SUCCESS_BROADCAST.equals(action)) {
				showContent();
			}
		}
	}

	private void getAndLoadData() {
		if (sApp.mPredictions == null) {
			new GetPredictions().execute();
		} else {
			showContent();
		}
	}

	private void showContent() {
		// Requires sApp.mStats to be set; GetPredictions sets it together with mPredictions, which
		// is the field getAndLoadData checks. gatherStats runs again here before the views read
		// the totals.
		mStats = sApp.mStats;
		mStats.gatherStats();
		populateViews();
	}

	private void populateViews() {
		// Accuracy values get a percent sign appended, so an mAccuracyWinners of 75 displays as
		// 75%.
		mTeamAccuracy.setText(String.valueOf(mStats.mAccuracyWinners) + "%");
		mTeamAccuracyLevelName.setText("\"" + mStats.getAccuracyTeamLevelName()
				+ "\"");
		mScoreAccuracy.setText(String.valueOf(mStats.mAccuracyScores) + "%");
		mCorrectPredictionScore.setText(String.valueOf(mStats.mCorrectScores));
		mCorrectPredictionScore.setVisibility(View.VISIBLE);
		// Wrong and total counts are inserted into formatted resource strings rather than shown as
		// bare numbers.
		mWrongPredictionScore.setText(String.format(
				getString(R.string.dashboard_fragment_wrong_text),
				mStats.mWrongScores));
		mTotalPredictionScore.setText(String.format(
				getString(R.string.dashboard_fragment_total_text),
				mStats.mPastPredictions));
		// The graph covers only winner picks, correct against wrong; score picks appear only as
		// text.
		setupGraph(mStats.mCorrectWinners, mStats.mWrongWinners);

		mCorrectPredictionTeam.setText(String.valueOf(mStats.mCorrectWinners));
		mWrongPredictionTeam.setText(String.valueOf(mStats.mWrongWinners));

		mOldPredictionsCount.setText(String.valueOf(mStats.mPastPredictions));
		mNewPredictionsCount.setText(String.valueOf(mStats.mFuturePredictions));

	}
}
