package com.prilarex.offside.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideViewHolder;
import com.prilarex.offside.model.Results;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves one flat list that mixes Date headers and Results rows; mHeadersData marks which
 * positions are headers.
 */
@SuppressLint("UseSparseArrays")
class ResultsListAdapter extends BaseAdapter {

    private Map<Integer, Date> mHeadersData = new HashMap<>();
    private List<Object> mAllData = new ArrayList<>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;


    public ResultsListAdapter(Map<Date, List<Results>> results) {
        if (results != null) addData(results);
    }

    /**
     * Flattens the results grouped by date into one list,
     * with a header entry before each date's matches
     */
    private void addData(Map<Date, List<Results>> allResults) {
        // Built from scratch so a refresh replaces the rows instead of adding to them. Sections
        // follow the map's iteration order.
        mHeadersData = new HashMap<>();
        mAllData = new ArrayList<>();
        for (Map.Entry<Date, List<Results>> entry : allResults.entrySet()) {
            addHeaderSection(entry.getKey());
            addItem(entry.getValue());
        }
    }

    private void addHeaderSection(Date resultDate) {
        mAllData.add(resultDate);
        // Remember the header's position in the flat list
        mHeadersData.put(mAllData.size() - 1, resultDate);
    }

    private void addItem(List<Results> results) {
        mAllData.addAll(results);
    }

    @Override
    public int getCount() {
        return mAllData.size();
    }

    @Override
    public Object getItem(int index) {
        return mAllData.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        return (mHeadersData.containsKey(position) ? TYPE_HEADER : TYPE_ITEM);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants so the ListView recycles each kind of row
        // separately.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so the adapter offers no stable ids.
        return 0;
    }

    /**
     * Inflate convertView and fill it with results.
     * Instead of creating every row from scratch this method
     * will reuse a recycled View for a new row.
     * ViewHolder is used for faster access to ListView rows content.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        OffsideViewHolder holder = null;
        View convertView = view;
        int rowType = getItemViewType(pos);

        // ListView hands back only views of the same type, so a recycled tag always holds the
        // matching holder.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) OffsideAPP.sAppContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = vi.inflate(R.layout.results_item_layout, parent, false);
                    holder = new ResultsItemViewHolder(convertView);
                    break;
                case TYPE_HEADER:
                    convertView = vi.inflate(R.layout.results_group_header, parent, false);
                    holder = new ResultsHeaderViewHolder(convertView);
                    break;
            }
            convertView.setTag(holder);
        } else holder = (OffsideViewHolder) convertView.getTag();

        /* Data fulfill with case data depending on kind of row */
        holder.update(mAllData.get(pos));
        return convertView;
    }

    /**
     * Calls adapter addData method to rebuild some data when a refresh is
     * in place
     */
    public void refreshData(Map<Date, List<Results>> allResults) {
        // Here allResults must not be null, unlike in the constructor, because addData reads its
        // entries directly.
        addData(allResults);
        notifyDataSetChanged();
    }
}
