package com.prilarex.offside.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.TimerTask;

/**
 * Timer task that rotates through the app-wide ad list. Each run shows one ad image in the given
 * ImageView and sends clicks to that ad's URL.
 */
public class AdsTimerTask extends TimerTask{

	/**
	 * Starts from the position saved in the app context, so the rotation picks up from where an
	 * earlier task stopped.
	 */
	int mCurrAdPos = OffsideAPP.sAppContext.mAdPosition;
	final int mStartAdPos = mCurrAdPos;
	Activity mActivity;
	int mAdViewId;
	static DisplayImageOptions sOptions;
	
	public AdsTimerTask(Activity activity, int adViewId){
		mActivity = activity;
		mAdViewId = adViewId;
		sOptions = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(null)
									.showImageOnLoading(null)
									.build();
	}
	
	public void saveAdPosition(){
		// mCurrAdPos is already past the ad on screen, so one is subtracted. For example, after
		// showing index 3 the counter is 4, and 3 is saved. A task that never ran keeps its start.
		OffsideAPP.sAppContext.mAdPosition = Math.max(mCurrAdPos-1, mStartAdPos);
	}
	
	@Override
	public void run() {
		final List<Ad> ads = OffsideAPP.sAppContext.mAds;
		
		final ImageView adView = (ImageView) mActivity.findViewById(mAdViewId);
		
		if(adView != null && !ads.isEmpty()){
			// The modulo wraps the counter over the list. With 3 ads, counts 0 to 5 show ads 0, 1,
			// 2, 0, 1, 2.
			final int pos = mCurrAdPos++ % ads.size();
			// run() executes on the Timer thread, and the image and the click listener must be set
			// on the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						ImageLoader.getInstance().displayImage(ads.get(pos).mImg, adView, sOptions);

						adView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
						        Intent i = new Intent(Intent.ACTION_VIEW);
						        i.setData(Uri.parse(ads.get(pos).mUrl));
						        mActivity.startActivity(i);			
							}					
						});
				  }
			});

		}
	}
	
}
