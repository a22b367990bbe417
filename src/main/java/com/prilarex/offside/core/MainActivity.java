/*
 * Hosts the main screen: a left sliding menu whose SlideMenuFragment fills slide_menu_frame, and a
 * content frame whose current fragment is tracked in mFrag. Menu entries call switchFragment to
 * swap the content and toggle the menu. onBackPressed closes an open menu before leaving. The ads
 * receiver is built in onCreate and registered in onResume, which always runs after it.
 */
package com.prilarex.offside.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prilarex.offside.R;
import com.prilarex.offside.matches.MatchesFragment;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.util.BaseActivity;
import com.prilarex.offside.util.Constants;

public class MainActivity extends BaseActivity implements DataUpdateBroadcastReceiver.DataUpdateUI {
	/**
	 * The fragment currently in main_activity_frame. switchFragment sets it, and after recreation
	 * it is looked up from the fragment manager.
	 */
	protected Fragment mFrag;
    private SlidingMenu mMenu;

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mDataUpdateReceiver,
                new IntentFilter(Constants.ADS_UPDATED_BROADCAST)
        );
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; asking after content is set
        // makes Android throw.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.main_activity);
		
		mDataUpdateReceiver = new DataUpdateBroadcastReceiver();
        mDataUpdateReceiver.setUpdateInterface(this);
		
		mMenu = new SlidingMenu(this);
        mMenu.setMode(SlidingMenu.LEFT);
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mMenu.setShadowWidthRes(R.dimen.shadow_width);
        mMenu.setShadowDrawable(R.drawable.shadow);
        mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mMenu.setFadeDegree(0.35f);
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mMenu.setMenu(R.layout.slide_menu_layout);
        
        // On recreation the fragment manager already restores the content fragment, so adding
        // MatchesFragment again would stack a second copy. Only the reference is recovered.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new MatchesFragment();
            t.replace(R.id.main_activity_frame, mFrag);
            t.commit();
        } else {
            mFrag = this.getSupportFragmentManager().findFragmentById(R.id.main_activity_frame);
        }
        
        // Unlike the content frame, the menu fragment is replaced on every creation, restored or
        // not.
        getSupportFragmentManager()
        .beginTransaction()
	        .replace(R.id.slide_menu_frame, new SlideMenuFragment())
	        .commit();

		// Runs on every onCreate, including recreation after rotation, so each one counts toward
		// the limit.
		discoverMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    @Override
    public void dataUpdateUI(Intent intent) { }
    
    public void switchFragment(Fragment newFrag) {
    	switchFragment(newFrag, true);
    }

    /**
     * toggle flips the menu's state. Passing true from an open menu closes it after the swap, but
     * passing it while the menu is closed would open it.
     */
    public void switchFragment(Fragment newFrag, boolean shouldToggleMenu) {
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(
                R.anim.abc_fade_in,
                R.anim.abc_fade_out);
        t.replace(R.id.main_activity_frame, newFrag).commit();
        mFrag = newFrag;

        if(shouldToggleMenu) {
            mMenu.toggle();
        }
    }

    @Override
    public void onBackPressed() {
        if(mMenu.getMenu().isShown()){
            mMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }
    
    // Opens the sliding menu on the first two launches so the user discovers it
    private void discoverMenu() {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	    int pref = sharedPref.getInt(Constants.DISCOVER_MENU_COUNTER, 0);
	    // With the stored counter at 0 the menu opens and 1 is saved. At 1 it opens and 2 is
	    // saved. From 2 on nothing happens.
	    if(pref < 2) {
	        mMenu.toggle();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        pref++;
	        editor.putInt(Constants.DISCOVER_MENU_COUNTER, pref).commit();
	    }
	}
}
