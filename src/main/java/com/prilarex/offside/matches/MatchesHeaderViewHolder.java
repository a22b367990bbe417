/*
 * Shows a section header's date as full weekday, full month name and day of month, using the
 * default locale.
 */
package com.prilarex.offside.matches;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

class MatchesHeaderViewHolder implements OffsideViewHolder<Date> {
    TextView mMatchDate;

    public MatchesHeaderViewHolder(View convertView) {
        mMatchDate = (TextView) convertView.findViewById(R.id.matches_header_date);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void update(Date date) {
        // For example, a Friday on the tenth of October prints as "Friday October 10"; a new
        // formatter is built for every bind.
        SimpleDateFormat df = new SimpleDateFormat("EEEE MMMM d");
        mMatchDate.setText(df.format(date));
    }
}
