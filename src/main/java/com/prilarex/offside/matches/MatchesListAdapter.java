/*
 * Backs the matches list. It flattens the match map into one list in which each Date header is
 * followed by that date's matches, and it records the header positions so the list can use two
 * view types. refreshData rebuilds everything from a new map and notifies the list.
 */
package com.prilarex.offside.matches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideViewHolder;
import com.prilarex.offside.model.Matches;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MatchesListAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Grouped source for mAllData. Header order follows the iteration order of the map that
     * groupByDate returns.
     */
    private Map<Date, List<Matches>> visualData;
    /**
     * Maps a position in mAllData to its header date. Both structures are rebuilt together in
     * addData.
     */
    private Map<Integer, Date> mHeadersData = new HashMap<Integer, Date>();

    private List<Object> mAllData = new ArrayList<Object>();


    /**
     * A null map leaves both collections empty, so getCount returns 0.
     */
    public MatchesListAdapter(Map<Long, Matches> data) {
        if (data != null) {
            addData(data);
        }
    }

    private void addData(Map<Long, Matches> data) {
        // Fresh collections make a refresh replace the rows instead of appending to them.
        mHeadersData = new HashMap<Integer, Date>();
        mAllData = new ArrayList<Object>();

        visualData = Matches.groupByDate(data);

        // a header row for each date, followed by that date's matches
        for (Map.Entry<Date, List<Matches>> pairDataEntry : visualData.entrySet()) {
            addHeaderSection(pairDataEntry.getKey());
            addItem(pairDataEntry.getValue());
        }
    }

    private void addHeaderSection(Date date) {
        mAllData.add(date);
        // Example: date A with two matches and date B with one gives [A, m1, m2, B, m3], with
        // headers at positions 0 and 3.
        mHeadersData.put(mAllData.size()-1, date);
    }

    private void addItem(List<Matches> item) {
        mAllData.addAll(item);
    }

    @Override
    public int getCount() {
        return mAllData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mHeadersData.containsKey(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int index) {
        return mAllData.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Headers get id 0. Match rows get the match id, which MatchesFragment passes on when a
        // row is tapped.
        return (getItemViewType(position) == TYPE_ITEM) ?
                (((Matches)mAllData.get(position)).id) : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // A section header is disabled.
        return !mHeadersData.containsKey(position);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View convertView = view;
        OffsideViewHolder holder = null;
        int rowType = getItemViewType(pos);

        // A recycled view always has the same row type here, because getItemViewType and
        // getViewTypeCount tell the list which views to reuse. This keeps the tag's holder
        // matching the row.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) OffsideAPP.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (rowType) {
                case TYPE_ITEM:
                    convertView = vi.inflate(R.layout.matches_item_layout, parent, false);
                    holder = new MatchesItemViewHolder(convertView);
                    break;
                case TYPE_HEADER:
                    convertView = vi.inflate(R.layout.matches_group_header, parent, false);
                    holder = new MatchesHeaderViewHolder(convertView);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (OffsideViewHolder)convertView.getTag();
        }

        // Raw holder type: the element is a Date for header rows and a Matches for item rows.
        holder.update(mAllData.get(pos));


        return convertView;
    }

    public void refreshData(Map<Long, Matches> data) {
        addData(data);
        notifyDataSetChanged();
    }
}
