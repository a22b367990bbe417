/*
 * Holds the date text of a section header row and writes each day's date into it.
 */
package com.prilarex.offside.results;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
class ResultsHeaderViewHolder implements OffsideViewHolder<Date> {

    /**
     * TextView header for every days section
     */
    TextView mMatchDate;

    public ResultsHeaderViewHolder(View convertView) {
        mMatchDate = (TextView) convertView.findViewById(R.id.results_header_date);
    }

    @Override
    public void update(Date date) {
        // The pattern gives the full weekday name, the full month name and the day of month
        // without padding, in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("EEEE MMMM d");
        mMatchDate.setText(df.format(date));
    }
}
