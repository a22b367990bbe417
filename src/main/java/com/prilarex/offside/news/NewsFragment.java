/*
 * Shows the shared news list in a grid and reloads it on demand. On resume it registers for the
 * news-updated broadcast and either starts a GetNews download, when no news is cached on the
 * application object, or fills the grid straight away. The broadcast later routes through
 * dataUpdateUI, which copies the latest list into the adapter and swaps the progress bar for the
 * grid. Tapping an item opens NewsFullActivity with the tapped position, and the refresh action
 * starts another download.
 */
package com.prilarex.offside.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.model.News;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.FontHelper;
import com.prilarex.offside.util.TrackedFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Fragment containing news
 * 
 */
public class NewsFragment extends TrackedFragment implements DataUpdateBroadcastReceiver.DataUpdateUI {

    /**
     * Created in onCreate, before onCreateView attaches it to the grid.
     */
    private NewsGridAdapter mGridDataAdapter;

    GridView mGridview;

    ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init
        mGridDataAdapter = new NewsGridAdapter(OffsideAPP.sAppContext.mNews);
        // Add Broadcast listener
        mDataUpdateReceiver.setUpdateInterface(this);
        // Set option menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so updates are not delivered while the fragment
        // is paused.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mDataUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the load starts so the completion broadcast of that download reaches
        // this fragment.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mDataUpdateReceiver,
                new IntentFilter(Constants.NEWS_UPDATED_BROADCAST));

        // Get data
        getAndLoadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.news_grid_layout, null);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.news_grid_layout_progressbar);
        mGridview = (GridView) contentView.findViewById(R.id.news_grid_layout_gridview);
        mGridview.setBackgroundResource(android.R.color.background_light);
        mGridview.setAdapter(mGridDataAdapter);

        // Clicking an item opens the full news activity for that position
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Make sure view is still alive
                if (NewsFragment.this.getActivity() != null) {
                    // Launch detail activity
                    showNewsDetail(position);
                }
            }
        });
        FontHelper.setFont(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets appropriate title
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.news_title);
        ((MainActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.ic_noticias);
    }

    /*
     * Start News detail activity and pass the position of the selected news
     */
    private void showNewsDetail(int position) {
        // Intent to open full news activity
        Intent i = new Intent(getActivity(), NewsFullActivity.class);
        // The position indexes the list as currently shown in the grid.
        i.putExtra(Constants.NEWS_INTENT_POSITION, position);
        startActivity(i);
    }

    /*
     * Gets the data needed for this fragment
     */
    private void getAndLoadData() {
        // Null means news has never been loaded; an empty list still counts as loaded and goes
        // straight to the UI.
        if (OffsideAPP.sAppContext.mNews == null) {
            // Call for data
            GetNews task = new GetNews();
            task.execute();
        } else {
            // Passing null works because dataUpdateUI ignores its intent and reads the
            // application's list.
            dataUpdateUI(null);

        }
    }

    /*
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh news
                getActivity().setProgressBarIndeterminateVisibility(true);
                GetNews task = new GetNews();
                task.execute();
                return true;
            default:
                break;
        }
        // Every item, handled or not, reports itself consumed.
        return true;
    }

    @Override
    public String getAnalyticsFragmentName() {
        // Fixed screen name returned for analytics tracking.
        return "Noticias";
    }

    /*
     * This is called when data is ready
     */
    @Override
    public void dataUpdateUI(Intent intent) {
        // Runs both from the broadcast and from getAndLoadData, and in either case reads the list
        // from the application object rather than from the intent.
        getActivity().setProgressBarIndeterminateVisibility(false);
        // Refresh the adapter with the loaded news
        mGridDataAdapter.refreshData(OffsideAPP.sAppContext.mNews);

        // The grid replaces the progress bar once any data has been shown.
        mProgressBar.setVisibility(View.GONE);
        mGridview.setVisibility(View.VISIBLE);
    }

    /**
     * Holds its own copy of the news list, so changes to the application's list appear only after
     * refreshData.
     */
    private class NewsGridAdapter extends BaseAdapter {

        // Data source, empty until filled
        private ArrayList<News> mDataSource = new ArrayList<News>();

        /**
         * A null list leaves the adapter empty until refreshData fills it.
         */
        public NewsGridAdapter(List<News> data) {
            if (data != null) {
                // Init data source
                mDataSource.clear();
                mDataSource.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View row = convertView;
            NewsItemViewHolder holder;
            // New rows are inflated once and keep their child views in a holder tag; recycled rows
            // reuse that holder instead of searching the layout again.
            if (row == null) {
                LayoutInflater adapterInflater = (LayoutInflater) OffsideAPP.sAppContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = adapterInflater.inflate(R.layout.news_row_layout, null);
                holder = new NewsItemViewHolder();
                holder.mTitle = (TextView) row.findViewById(R.id.news_row_layout_title);
                holder.mDesc = (TextView) row.findViewById(R.id.news_row_layout_desc);
                holder.mImage = (ImageView) row.findViewById(R.id.news_row_layout_image);
                row.setTag(holder);
            } else {
                holder = (NewsItemViewHolder) row.getTag();
            }
            News n = mDataSource.get(pos);
            holder.mTitle.setText(n.mTitle);
            // The short text wins when present; an empty or missing one falls back to the full
            // article body.
            if (n.mPartial != null && !n.mPartial.equals("")) {
                holder.mDesc.setText(n.mPartial);
            } else {

                holder.mDesc.setText(n.mFull);
            }
            // Visibility is set on both branches because recycled rows may carry the state of a
            // previous article.
            if (n.mBigImageUrl != null && !n.mBigImageUrl.equals("")) {
                // Make view holder view visible
                holder.mImage.setVisibility(View.VISIBLE);
                // load image into view holder
                ImageLoader.getInstance().displayImage(n.mBigImageUrl, holder.mImage);

            } else {
                // Hide the image view
                holder.mImage.setVisibility(View.GONE);
            }
            return row;
        }

        /*
         * Updates data source to refresh the views
         */
        public void refreshData(List<News> data) {
            // Init data source
            mDataSource.clear();
            // Replacing rather than appending keeps the grid in step with the latest download.
            mDataSource.addAll(data);
            // Tell the system to refresh the views
            notifyDataSetChanged();
        }

        /**
         * Caches the three child views of one row layout.
         */
        private class NewsItemViewHolder {
            TextView mTitle, mDesc;
            ImageView mImage;
        }
    }
}
