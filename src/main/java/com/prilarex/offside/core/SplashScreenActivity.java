package com.prilarex.offside.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.prilarex.offside.R;
import com.prilarex.offside.matches.GetMatches;
import com.prilarex.offside.news.GetNews;
import com.prilarex.offside.predictions.dashboard.GetPredictions;
import com.prilarex.offside.util.BaseActivity;

public class SplashScreenActivity extends BaseActivity {
    
	/**
	 * 2500 ms, so the splash screen shows for 2.5 seconds.
	 */
	private static int SPLASH_TIME_OUT = 2500;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);

        // Started before the loads below so crash reporting covers them.
        Crashlytics.start(this);
        
        // Load Predictions
        if(OffsideAPP.sAppContext.offsideAPI.getAuthToken() != null) {
        	new GetPredictions().execute();
        }
        
        // Load Matches
       new GetMatches().execute();
        
        // Load News
        new GetNews().execute();
        setContentView(R.layout.splash_screen_activity_layout);
        
        // MainActivity starts after the timeout whether or not the loads have finished. finish
        // removes the splash screen from the back stack, so Back never returns to it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Back during the delay finished the splash, and the user has left the app.
                if (SplashScreenActivity.this.isFinishing()) {
                    return;
                }
                // This method will be executed once the timer is over
                // Start MainActivity
                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                SplashScreenActivity.this.startActivity(i);
                
                // Close this activity
                SplashScreenActivity.this.finish();
            }
        }, SPLASH_TIME_OUT);
    }

	@Override
	public void dataUpdateUI(Intent intent) {
	}
}
