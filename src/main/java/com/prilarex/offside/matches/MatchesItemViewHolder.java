/*
 * Binds a match row in the list. It looks up the four child views once, when a row is first
 * inflated, and then sets both team names and both team images from a Matches object on each bind.
 */
package com.prilarex.offside.matches;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideViewHolder;
import com.prilarex.offside.model.Matches;

class MatchesItemViewHolder implements OffsideViewHolder<Matches> {
    TextView mLocalName;
    TextView mVisitorName;
    ImageView mLocalImg;
    ImageView mVisitorImg;

    public MatchesItemViewHolder(View convertView) {
        mLocalName = (TextView) convertView.findViewById(R.id.matches_row_layout_local_name);
        mVisitorName = (TextView) convertView.findViewById(R.id.matches_row_layout_visitor_name);
        mLocalImg = (ImageView) convertView.findViewById(R.id.matches_row_layout_local_image);
        mVisitorImg = (ImageView) convertView.findViewById(R.id.matches_row_layout_visitor_image);
    }

    @Override
    public void update(Matches match) {
        mLocalName.setText(match.mLocalName);
        mVisitorName.setText(match.mVisitorName);

        // mLocalImgInt and mVisitorImgInt are used as drawable resource ids.
        mLocalImg.setImageResource(match.mLocalImgInt);
        mVisitorImg.setImageResource(match.mVisitorImgInt);
    }
}
