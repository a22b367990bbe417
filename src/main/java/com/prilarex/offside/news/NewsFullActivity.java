/*
 * Shows one news item chosen by a list position passed in the launching intent. It fills the
 * title, the body, a subtitle built from date, author and source, and an image that is hidden when
 * the item has none. onCreate loads the item into mNews before the options menu is built, because
 * the share intent set up there reads mNews's title. Ads are drawn in onResume and rotated again
 * whenever an ads-updated local broadcast reaches the shared receiver. The receiver calls back
 * into dataUpdateUI because onCreate registers this activity as its update interface.
 */
package com.prilarex.offside.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.ads.AdsTimerTask;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.model.News;
import com.prilarex.offside.util.BaseActivity;
import com.prilarex.offside.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class NewsFullActivity extends BaseActivity 
        implements DataUpdateBroadcastReceiver.DataUpdateUI {

    /**
     * Assigned in onCreateOptionsMenu; holds the share provider whose intent carries the news
     * title.
     */
    private ShareActionProvider mShareActionProvider;
    /**
     * Set only by loadNews, so it stays null when the launching intent carried no extras.
     */
    private News mNews;

    @Override
    public void onResume() {
        super.onResume();

        /* Get Broadcast for Ads Updates */
        IntentFilter adUpdates = new IntentFilter(Constants.ADS_UPDATED_BROADCAST);
        // The receiver forwards matching broadcasts to dataUpdateUI, which restarts the ad
        // rotation timer.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDataUpdateReceiver, adUpdates);

        loadAds(R.id.news_full_activity_ad_img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_full_activity);

        // Registering the callback target here, before onResume registers the receiver, means
        // every forwarded broadcast has a target.
        mDataUpdateReceiver.setUpdateInterface(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int pos = extras.getInt(Constants.NEWS_INTENT_POSITION);
            loadNews(pos);
        }
    }

    private void loadNews(int pos) {
        // pos indexes the app-wide news list directly, so it must be a valid index into that list.
        mNews = OffsideAPP.sAppContext.mNews.get(pos);

        setTitle(R.string.news_full_activity_title);

        /* Find all views */
        ImageView img = (ImageView) findViewById(R.id.news_full_activity_image);
        TextView title = (TextView) findViewById(R.id.news_full_activity_title);
        TextView content = (TextView) findViewById(R.id.news_full_activity_content);
        TextView subTitle = (TextView) findViewById(R.id.news_full_activity_sub_title);

        /* Set content of views */
        title.setText(mNews.mTitle);
        content.setText(mNews.mFull);
        subTitle.setText(getSubtitle());

        // An image is fetched only for a non-null, non-empty URL, and ImageLoader fills the view
        // asynchronously. Otherwise the view is set to GONE, so it takes no space in the layout
        // instead of leaving a blank gap.
        if (mNews.mBigImageUrl != null && !mNews.mBigImageUrl.equals("")) {
            ImageLoader.getInstance().displayImage(
                    mNews.mBigImageUrl, img);

        } else {
            /* There is no image for the news */
            img.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.news_full_activity_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.action_share);

        // Fetch reference to the share action provider
        mShareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Set the content to share
        mShareActionProvider.setShareIntent(getDefaultIntent());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void dataUpdateUI(Intent intent) {
        // Each update broadcast replaces the running timer with a new one that runs the ad task at
        // once and then every ADS_ROTATION_LENGTH ms.
        if (mTimer != null) {
            // Cancelling the old timer first keeps only one rotation alive, so the ad task never
            // runs twice side by side.
            mTimer.cancel();
        }
        mAdTimerTask = new AdsTimerTask(this, R.id.news_full_activity_ad_img);
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mAdTimerTask, 0L,
                Constants.ADS_ROTATION_LENGTH);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is a fixed prefix followed by the news
     * title; it relies on loadNews having set mNews.
     */
    private Intent getDefaultIntent(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT,
                "via @SampleSports " + mNews.mTitle);
        return intent;
    }

    @SuppressLint("SimpleDateFormat")
    private String getSubtitle() {
        // Starts from the raw date string so that the stored value is used unchanged when parsing
        // fails.
        String subtitle = mNews.mDate;
        try {
            /* Date looks like: 2013/01/01 22:11 */
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            // A date in the yyyy/MM/dd HH:mm form is rewritten as the full month name in the
            // default locale, the unpadded day, a dash and the time.
            Date date = sdf.parse(mNews.mDate);
            SimpleDateFormat df = new SimpleDateFormat("MMMM d - HH:mm");
            subtitle = df.format(date);
        } catch (ParseException e) {
            /* For some reason the date is not correctly formatted */
            subtitle = mNews.mDate;
        }

        // The author is appended only when it is longer than one character, so a one-character
        // author is dropped. A full result has the shape "<date> | <author> via <source>".
        if (mNews.mAuthor != null && mNews.mAuthor.length() > 1) {
            subtitle += " | " + mNews.mAuthor;
        }

        // The source is appended for any non-empty value, whether or not an author was added.
        if (mNews.mSource != null && !mNews.mSource.equals("")) {
            subtitle += " via " + mNews.mSource;
        }

        return subtitle;
    }

}
