/*
 * Application subclass that publishes itself through the static sAppContext, creates the shared
 * OffsideAPI and sets up the image loader at startup. Its public fields hold fetched data such as
 * matches, ads, results, predictions, news, the table and stats.
 */
package com.prilarex.offside.core;

import android.app.Application;

import com.prilarex.offside.R;
import com.prilarex.offside.model.Ad;
import com.prilarex.offside.model.Matches;
import com.prilarex.offside.model.News;
import com.prilarex.offside.model.Prediction;
import com.prilarex.offside.model.Results;
import com.prilarex.offside.model.Stats;
import com.prilarex.offside.model.TeamTable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class OffsideAPP extends Application {
	
	public static OffsideAPP sAppContext;
	public Map<Long, Matches> mMatches;
	public List<Ad> mAds;
	public int mAdPosition = 0;
	public Map<Date, List<Results>> mResults;
	public List<Prediction> mPredictions;
	public List<News> mNews;
	public List<TeamTable> mTeamTable;
	public OffsideAPI offsideAPI;
	public Stats mStats;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = this;
		// Must follow the sAppContext assignment, because the OffsideAPI constructor loads the
		// token through sAppContext.
		offsideAPI = new OffsideAPI();
		initImageLoader();
	}
	
	private void initImageLoader() {
        // Shows dark_ball while loading and for empty URIs, caches in memory and on disc, and
        // fades each image in over 200 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dark_ball)
                .showImageForEmptyUri(R.drawable.dark_ball)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
