/*
 * Holds the user's prediction statistics as sent by the server and derives lists and a level from
 * them. gatherStats rebuilds the past and future lists and the per-match map from the predictions
 * held on the application object, while the percentages and level name use only the JSON counters,
 * not those lists.
 */
package com.prilarex.offside.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Stats {

    @JsonProperty("points")
    public int mPoints;

    @JsonProperty("free_predictions")
    public int mFreePredictions;

    @JsonProperty("total_predictions")
    public int mTotalPredictions;

    @JsonProperty("correct_winner")
    public int mCorrectWinners;

    @JsonProperty("wrong_winner")
    public int mWrongWinners;

    @JsonProperty("accuracy_winner")
    public int mAccuracyWinners;

    @JsonProperty("correct_scores")
    public int mCorrectScores;

    @JsonProperty("wrong_scores")
    public int mWrongScores;

    @JsonProperty("accuracy_scores")
    public int mAccuracyScores;

    @JsonProperty("future_predictions")
    public int mFuturePredictions;

    @JsonProperty("past_predictions")
    public int mPastPredictions;

    public List<Prediction> mPastPredictionsList = new ArrayList<Prediction>();

    public List<Prediction> mFuturePredictionsList = new ArrayList<Prediction>();

    public HashMap<Long, Prediction> mMapPredictions = new HashMap<Long, Prediction>();

    /**
     * Captured once when the object is built, so the application object must already be set before
     * Stats is created or deserialised.
     */
    OffsideAPP sApp = OffsideAPP.sAppContext;

    public void gatherStats() {
        processPredictions();
    }

    private void processPredictions() {
        // Clearing first makes repeated calls rebuild rather than append.
        mFuturePredictionsList.clear();
        mPastPredictionsList.clear();
        mMapPredictions.clear();
        for (Prediction prediction : sApp.mPredictions) {
            // A match with no local score yet counts as upcoming; any scored match counts as past.
            if (prediction.mMatch.mLocalScore == null) {
                mFuturePredictionsList.add(prediction);
            } else {
                mPastPredictionsList.add(prediction);
            }
            // Keyed by match id, so a second prediction for the same match replaces the first in
            // the map while both stay in a list.
            mMapPredictions.put(prediction.mMatch.id, prediction);
        }
    }

    public int getPercentCorrectTeamPrediction() {
        if (mPastPredictions <= 0) {
            return 0;
        }
        // Integer division truncates: 7 correct of 9 past predictions gives 700 / 9 = 77.
        return mCorrectWinners * 100 / mPastPredictions;
    }

    public int getPercentWrongTeamPrediction() {
        if (mPastPredictions <= 0) {
            return 0;
        }
        return mWrongWinners * 100 / mPastPredictions;
    }

    public String getAccuracyTeamLevelName() {
        String[] names = OffsideAPP.sAppContext.getResources().getStringArray(
                R.array.accuracy_team_level_name_array);
        // Fewer than 6 total predictions always gives the first level; otherwise 0–35% gives
        // names[0], 36–70% names[1], 71–95% names[2] and 96–100% names[3], so 77% gives names[2].
        // The array needs at least four entries.
        return mTotalPredictions < 6 ? names[0]
                : getPercentCorrectTeamPrediction() <= 35 ? names[0]
                        : getPercentCorrectTeamPrediction() <= 70 ? names[1]
                                : getPercentCorrectTeamPrediction() <= 95 ? names[2]
                                        : getPercentCorrectTeamPrediction() <= 100 ? names[3]
                                                : names[0];
    }
}
