/*
 * Feeds the shared team table to a ListView, one row per team with its position, name, crest and
 * integer stats. The adapter keeps its own list, filled from OffsideAPP.sAppContext.mTeamTable
 * when built and again in refreshData, so new data shows once refreshData copies the latest shared
 * list and calls notifyDataSetChanged. Row views are reused through a holder stored in each view's
 * tag.
 */
package com.prilarex.offside.table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.TeamTable;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends BaseAdapter {
    
    /**
     * A private copy of the shared list; replacing mTeamTable does not change it until refreshData
     * runs.
     */
    List<TeamTable> mDataSource;

    public TableAdapter(){
        mDataSource = new ArrayList<TeamTable>();
        List<TeamTable> tempDataSource = OffsideAPP.sAppContext.mTeamTable;
        // A null shared table, as before the first fetch, leaves the list empty so getCount
        // returns 0.
        if(tempDataSource != null) {
            mDataSource.clear();
            mDataSource.addAll(tempDataSource);
        }
    }
    
    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public TeamTable getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }
    
    private class TeamTableItemViewHolder {
        TextView mNumber;
        ImageView mImg;
        TextView mName;
        
        TextView mPj;
        TextView mPg;
        TextView mPe;
        TextView mPp;
        TextView mGf;
        TextView mGc;
        TextView mPts;

    }
    
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        TeamTableItemViewHolder holder = null;
        // A new row is inflated and its child views looked up once; a recycled row brings its
        // holder back from the tag, so the findViewById calls are skipped.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)OffsideAPP.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.table_fragment_row_layout, null);
            holder = new TeamTableItemViewHolder();
            holder.mNumber = (TextView)convertView.findViewById(R.id.table_fragment_row_number);
            holder.mName = (TextView)convertView.findViewById(R.id.table_fragment_row_name);
            holder.mImg = (ImageView)convertView.findViewById(R.id.table_fragment_row_img);
            holder.mPj = (TextView)convertView.findViewById(R.id.pj);
            holder.mPg = (TextView)convertView.findViewById(R.id.pg);
            holder.mPe = (TextView)convertView.findViewById(R.id.pe);
            holder.mPp = (TextView)convertView.findViewById(R.id.pp);
            holder.mGf = (TextView)convertView.findViewById(R.id.gf);
            holder.mGc = (TextView)convertView.findViewById(R.id.gc);
            holder.mPts = (TextView)convertView.findViewById(R.id.pts);
            convertView.setTag(holder);
        }else {
            holder = (TeamTableItemViewHolder) convertView.getTag();
        }
        
        TeamTable team = mDataSource.get(pos);
        // The shown rank comes only from list order, e.g. pos 0 shows "1" and pos 9 shows "10".
        holder.mNumber.setText(Integer.toString(pos+1));
        holder.mName.setText(team.mName);
        holder.mName.setSelected(true);
        
        holder.mPj.setText(Integer.toString(team.mPlayedGames));
        holder.mPg.setText(Integer.toString(team.mWonGames));
        holder.mPe.setText(Integer.toString(team.mTiedGames));
        holder.mPp.setText(Integer.toString(team.mLostGames));
        holder.mGf.setText(Integer.toString(team.mGoalFavor));
        holder.mGc.setText(Integer.toString(team.mGoalAgainst));
        holder.mPts.setText(Integer.toString(team.mPoints));
        
        // mTeamImageInt is used as a drawable resource id.
        holder.mImg.setImageResource(team.mTeamImageInt);
        return convertView;
    }

    /**
     * Expects mTeamTable to be non-null, since addAll of null throws; TableFragment calls it when
     * the table is known to be set or after the table-updated broadcast.
     */
    public void refreshData() {
        mDataSource.clear();
        mDataSource.addAll(OffsideAPP.sAppContext.mTeamTable);
        notifyDataSetChanged();
    }

}
