/*
 * Walks from the news grid in MainActivity to NewsFullActivity and checks what the article shows
 * and how it rotates ads. openFirstArticle opens the news menu entry, waits for grid children,
 * clicks the first one and builds the article from the intent that click started. The tests read
 * the article's views, the share intent through the support library's chooser model, the URL
 * behind the ad image, and the ad position kept on OffsideAPP. They also check that a failed news
 * parse leaves the loaded list in place.
 */
package com.prilarex.offside.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarex.offside.AppRun;
import com.prilarex.offside.R;
import com.prilarex.offside.ads.AdsTimerTask;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.Ad;
import com.prilarex.offside.model.News;
import com.prilarex.offside.util.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public final AppRun app = new AppRun();

    private static ActivityController<NewsFullActivity> openFirstArticle() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        NewsFragment news = (NewsFragment) AppRun.menu(main, R.id.slide_menu_noticias_textview);
        // Child 0 exists only once the grid is shown and populated, so the click waits for both.
        AppRun.await(() -> news.mGridview.isShown() && news.mGridview.getChildCount() > 0);
        news.mGridview.performItemClick(news.mGridview.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The extra holds the item's position in the news list, 0 for the first item.
        assertEquals(0, intent.getIntExtra("news intent position", -1));
        ActivityController<NewsFullActivity> article =
                Robolectric.buildActivity(NewsFullActivity.class, intent).setup();
        AppRun.idle();
        return article;
    }

    @Test
    public void gridOpensTheFullArticleWithItsShareAction() throws Exception {
        ActivityController<NewsFullActivity> controller = openFirstArticle();
        NewsFullActivity article = controller.get();
        List<News> all = OffsideAPP.sAppContext.mNews;
        assertEquals(4, all.size()); // the stand-in's item with no text is left out
        News first = all.get(0);
        assertEquals(first.mTitle,
                ((TextView) article.findViewById(R.id.news_full_activity_title)).getText());
        assertEquals(first.mFull,
                ((TextView) article.findViewById(R.id.news_full_activity_content)).getText());
        String subtitle = ((TextView) article.findViewById(R.id.news_full_activity_sub_title))
                .getText().toString();
        // The subtitle must be a word, a day number, an hh:mm time, then the author and source,
        // and the pattern avoids pinning the exact date text.
        assertTrue(subtitle, subtitle.matches(
                "\\w+ \\d+ - \\d\\d:\\d\\d \\| " + first.mAuthor + " via " + first.mSource));
        ImageView image = article.findViewById(R.id.news_full_activity_image);
        assertEquals(View.VISIBLE, image.getVisibility());

        Toolbar bar = article.findViewById(R.id.action_bar);
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
                bar.getMenu().findItem(R.id.action_share));
        assertTrue(share != null);
        // ActivityChooserModel is not public API, so reflection fetches the model for the share
        // history file and reads the intent the share action put there.
        Object model = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class)
                .invoke(null, article, "share_history.xml");
        Intent sent = (Intent) model.getClass().getMethod("getIntent").invoke(model);
        assertEquals("via @SampleSports " + first.mTitle, sent.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause();

        // A reply without news fails and leaves the loaded list in place.
        assertEquals(false, new GetNews().parseResponse("{\"error_message\": \"x\"}"));
        assertEquals(all, OffsideAPP.sAppContext.mNews);
    }

    /**
     * The ad now on screen, as its click tells.
     */
    private static String adUrl(NewsFullActivity article) {
        // The ad click starts a VIEW intent whose data is the ad's URL, so that URL tells which ad
        // is on screen.
        article.findViewById(R.id.news_full_activity_ad_img).performClick();
        Intent open = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        return open.getDataString();
    }

    @Test
    public void articleRotatesTheAdsAndKeepsThePositionWhenPaused() throws Exception {
        ActivityController<NewsFullActivity> controller = openFirstArticle();
        NewsFullActivity article = controller.get();
        ImageView ad = article.findViewById(R.id.news_full_activity_ad_img);
        // Waiting for a click listener on the image means an ad has been bound to it.
        AppRun.await(() -> ad.hasOnClickListeners());
        List<Ad> ads = OffsideAPP.sAppContext.mAds;
        // Another ads update replaces the rotation: the first one's timer is stopped.
        Field timer = BaseActivity.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(article);
        LocalBroadcastManager.getInstance(article).sendBroadcast(new Intent("ads updated broadcast"));
        AppRun.idle();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which proves
        // the broadcast stopped the first rotation.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        // After the restart the first ad is on screen, and pausing saves position 0.
        assertEquals(ads.get(0).mUrl, adUrl(article));
        controller.pause();
        assertEquals(0, OffsideAPP.sAppContext.mAdPosition);

        // Tasks run by hand step through the ads in order and wrap around, so run number k shows
        // ads.get(k % size), starting from the saved position 0.
        AdsTimerTask rotation = new AdsTimerTask(article, R.id.news_full_activity_ad_img);
        for (int shown = 0; shown < 5; shown++) {
            rotation.run();
            assertEquals(ads.get(shown % ads.size()).mUrl, adUrl(article));
        }
        rotation.saveAdPosition();
        // The next rotation starts with the ad last shown, also after one that never ran.
        new AdsTimerTask(article, R.id.news_full_activity_ad_img).saveAdPosition();
        new AdsTimerTask(article, R.id.news_full_activity_ad_img).run();
        assertEquals(ads.get(1).mUrl, adUrl(article));

        // With no ads, the rotation shows none.
        OffsideAPP.sAppContext.mAds = new ArrayList<>();
        // With an empty ads list, run has no ad to pick, and the test passes as long as nothing
        // throws.
        new AdsTimerTask(article, R.id.news_full_activity_ad_img).run();
    }
}
