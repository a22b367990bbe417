/*
 * Holds the views of one match row and fills them from a Results object: team names, scores, team
 * images, and bold type on the winning score.
 */
package com.prilarex.offside.results;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideViewHolder;
import com.prilarex.offside.model.Results;

class ResultsItemViewHolder implements OffsideViewHolder<Results> {
    /**
     * Match local team information TextView and ImageView
     **/
    TextView mLocalName;

    ImageView mLocalImg;

    TextView mLocalScore;

    /**
     * Match visitor team information TextView and ImageView
     **/
    TextView mVisitorName;

    ImageView mVisitorImg;

    TextView mVisitorScore;

    public ResultsItemViewHolder(View convertView) {
        mLocalName = (TextView) convertView.findViewById(R.id.results_row_layout_local_name);
        mVisitorName = (TextView) convertView.findViewById(R.id.results_row_layout_visitor_name);
        mLocalScore = (TextView) convertView.findViewById(R.id.results_row_layout_local_score);
        mVisitorScore = (TextView) convertView.findViewById(R.id.results_row_layout_visitor_score);
        mLocalImg = (ImageView) convertView.findViewById(R.id.results_row_layout_local_image);
        mVisitorImg = (ImageView) convertView.findViewById(R.id.results_row_layout_visitor_image);
    }

    @Override
    public void update(Results results) {
        mLocalName.setText(results.mLocalName);
        mVisitorName.setText(results.mVisitorName);
        // Scores go through String.valueOf because TextView.setText with an int would treat it as
        // a string resource id.
        mLocalScore.setText(String.valueOf(results.mLocalScore));
        mVisitorScore.setText(String.valueOf(results.mVisitorScore));
        // mVisitorImgInt and mLocalImgInt are passed as drawable resource ids.
        mVisitorImg.setImageResource(results.mVisitorImgInt);
        mLocalImg.setImageResource(results.mLocalImgInt);
        // Runs on every update, not only when the holder is created, so the weights always follow
        // the current scores.
        boldResultNumbers(results);
    }

    private void boldResultNumbers(Results results) {
        // Rows are recycled, so clear any bold left from a previous match
        mLocalScore.setTypeface(Typeface.DEFAULT);
        mVisitorScore.setTypeface(Typeface.DEFAULT);
        // A draw leaves both scores regular; for 2-1 the local score is bold, for 1-3 the visitor
        // score.
        if (results.mLocalScore != results.mVisitorScore) {
            if (results.mLocalScore > results.mVisitorScore)
                mLocalScore.setTypeface(Typeface.DEFAULT_BOLD);
            else mVisitorScore.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
