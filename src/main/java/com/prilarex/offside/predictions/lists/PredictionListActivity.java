/*
 * Lists either past or upcoming predictions, chosen by the boolean PREDICTION_INTENT_LOAD_NEW
 * extra, where false or a missing extra means past. onCreate sets the layout, binds the views, and
 * then loadContent picks the list from the app's stats and attaches a PredictionListAdapter. The
 * progress bar is hidden once the list is chosen, and an empty list shows the no-items text in
 * place of the list. dataUpdateUI does nothing, so the list keeps the stats from creation time.
 */
package com.prilarex.offside.predictions.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarex.offside.R;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.model.Prediction;
import com.prilarex.offside.util.BaseActivity;
import com.prilarex.offside.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PredictionListActivity extends BaseActivity implements
		DataUpdateBroadcastReceiver.DataUpdateUI {
	public boolean loadNewPredictions;
	public ListView mListView;
	public TextView mNoItemTextView;
	public ProgressBar mProgressBar;
	public AQuery mAQuery;

	public List<Prediction> mPredictionsList = new ArrayList<Prediction>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before attachViews, or the AQuery lookups would find no views.
		setContentView(R.layout.prediction_list_layout);
		mDataUpdateReceiver.setUpdateInterface(this);
		attachViews();
		loadContent();
	}

	public void loadPredictionsList() {
		loadNewPredictions = getIntent().getBooleanExtra(
				Constants.PREDICTION_INTENT_LOAD_NEW, false);
		if (loadNewPredictions) {
			mPredictionsList = sApp.mStats.mFuturePredictionsList;
		} else {
			mPredictionsList = sApp.mStats.mPastPredictionsList;
		}

		// Either way the progress bar is hidden; only one of the list and the empty text is made
		// visible.
		if (mPredictionsList.size() > 0) {
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mNoItemTextView.setVisibility(View.VISIBLE);
		}

	}

	public void attachViews() {
		mAQuery = new AQuery(this);
		mListView = mAQuery.id(R.id.prediction_list_layout_listview)
				.getListView();
		mProgressBar = mAQuery.id(R.id.prediction_list_layout_progressbar)
				.getProgressBar();
		mNoItemTextView = mAQuery
				.id(R.id.prediction_list_layout_noitems_text).getTextView();
	}

	public void loadContent() {
		// Must run first because it sets loadNewPredictions, which the branch below reads.
		loadPredictionsList();
		if (loadNewPredictions) {
			mListView.setAdapter(new PredictionListAdapter(sApp.mStats
					.mFuturePredictionsList));
		} else {
			mListView.setAdapter(new PredictionListAdapter(sApp.mStats
					.mPastPredictionsList));
		}
	}

	/*
	 * Interface implementation
	 */
	@Override
	public void dataUpdateUI(Intent intent) {

	}

}
