/*
 * Renders each Prediction as a row with match venue, date, team logos and the predicted score,
 * plus the final score once the match has one. getView gets its row from getInflatedView, which
 * inflates and caches a ViewHolder only for new rows, and then fills every field through the
 * holder. The constructor keeps the given list itself rather than a copy, so changes to that list
 * show on the next redraw.
 */
package com.prilarex.offside.predictions.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.Prediction;
import com.prilarex.offside.util.FontHelper;

import java.util.List;

public class PredictionListAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views and is stored as that row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		TextView mLocalName;
		TextView mAwayName;
		ImageView mLocalLogo;
		ImageView mAwayLogo;
		TextView mLocalScore;
		TextView mAwayScore;
		TextView mDate;
		TextView mStadium;
		TextView mLocalScoreSubtitle;
		TextView mLocalFinalScore;
		TextView mAwayFinalScore;
		TextView mAwayScoreSubtitle;
	}

	/**
	 * Must be non-null, since getCount and getItem index it directly.
	 */
	List<Prediction> mDataSource;

	public PredictionListAdapter(List<Prediction> predictions) {
		mDataSource = predictions;
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Prediction getItem(int index) {
		return mDataSource.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Uses the prediction's own id, so row ids follow the data rather than the position.
		return mDataSource.get(position).id;
	}

	public View getInflatedView(View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a null view is inflated; a recycled view already carries the ViewHolder tag set on
		// an earlier call.
		if (view == null) {
			LayoutInflater viewInflater = (LayoutInflater) OffsideAPP.sAppContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it, because the ListView adds rows itself.
			view = viewInflater.inflate(
					R.layout.prediction_list_activity_row, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.mStadium = (TextView) view
					.findViewById(R.id.predictionlist_activity_stadium);
			viewHolder.mDate = (TextView) view
					.findViewById(R.id.predictionlist_activity_date);
			viewHolder.mLocalName = (TextView) view
					.findViewById(R.id.predictionlist_activity_local_name);
			viewHolder.mAwayName = (TextView) view
					.findViewById(R.id.predictionlist_activity_away_name);
			viewHolder.mLocalLogo = (ImageView) view
					.findViewById(R.id.predictionlist_activity_local_logo);
			viewHolder.mAwayLogo = (ImageView) view
					.findViewById(R.id.predictionlist_activity_away_logo);
			viewHolder.mLocalScore = (TextView) view
					.findViewById(R.id.predictionlist_activity_local_score);
			viewHolder.mAwayScore = (TextView) view
					.findViewById(R.id.predictionlist_activity_away_score);
			viewHolder.mLocalScoreSubtitle = (TextView) view
					.findViewById(R.id.predictionlist_activity_score_subtitle);

			viewHolder.mLocalFinalScore = (TextView) view
					.findViewById(R.id.predictionlist_activity_local_final_score);
			viewHolder.mAwayFinalScore = (TextView) view
					.findViewById(R.id.predictionlist_activity_away_final_score);
			viewHolder.mAwayScoreSubtitle = (TextView) view
					.findViewById(R.id.predictionlist_activity_away_score_subtitle);
			view.setTag(viewHolder);
		}
		// Fonts are applied on every call, to recycled rows as well as new ones.
		FontHelper.setFont((ViewGroup) view);
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = getInflatedView(view, parent);
		// We need to get the best view (re-used if possible) and then
		// retrieve its tag to be able to set the values on its nested
		// children values without having to call findViewById(...) which
		// is a very expensive operation
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		Prediction prediction = getItem(position);
		viewHolder.mStadium.setText(prediction.mMatch.mStadium);
		viewHolder.mDate.setText(prediction.mMatch.getLongDate());
		viewHolder.mLocalLogo
				.setImageResource(prediction.mMatch.getLocalImgInt());
		viewHolder.mAwayLogo
				.setImageResource(prediction.mMatch.getAwayImgInt());

		// The predicted score is always shown, whether or not the match has been played.
		viewHolder.mLocalScore.setText(String.valueOf(prediction.mLocalScore));
		viewHolder.mAwayScore.setText(String.valueOf(prediction.mAwayScore));

		// A non-null final local score marks the match as played. Both branches set the visibility
		// of all four final-score views and both name fields, because a recycled row may still
		// hold values from a different prediction.
		if (prediction.mMatch.mLocalScore != null) {
			viewHolder.mLocalScoreSubtitle.setVisibility(View.VISIBLE);
			viewHolder.mLocalFinalScore.setVisibility(View.VISIBLE);

			viewHolder.mAwayScoreSubtitle.setVisibility(View.VISIBLE);
			viewHolder.mAwayFinalScore.setVisibility(View.VISIBLE);
			viewHolder.mLocalFinalScore.setText(String
					.valueOf(prediction.mMatch.mLocalScore));
			viewHolder.mAwayFinalScore.setText(String
					.valueOf(prediction.mMatch.mVisitorScore));
			// For a played match both name fields show the same label string in place of the team
			// names.
			viewHolder.mAwayName.setText(OffsideAPP.sAppContext
					.getString(R.string.dashboard_fragment_prediction_text));
			viewHolder.mLocalName.setText(OffsideAPP.sAppContext
					.getString(R.string.dashboard_fragment_prediction_text));

		} else {
			viewHolder.mLocalScoreSubtitle.setVisibility(View.GONE);
			viewHolder.mLocalFinalScore.setVisibility(View.GONE);

			viewHolder.mAwayScoreSubtitle.setVisibility(View.GONE);
			viewHolder.mAwayFinalScore.setVisibility(View.GONE);
			viewHolder.mAwayName.setText(prediction.mMatch.mVisitorName);
			viewHolder.mLocalName.setText(prediction.mMatch.mLocalName);
		}

		return view;

	}

}
