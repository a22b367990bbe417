/*
 * The screen is a single centred TextView holding the tickets message in the app font, built in
 * code. Once the host activity exists it sets the action bar title, and it reports "Entradas" as
 * its analytics name.
 */
package com.prilarex.offside.tickets;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.util.FontHelper;
import com.prilarex.offside.util.TrackedFragment;

/**
 * The tickets screen, opened from the sliding menu's Entradas entry.
 */
public class TicketsFragment extends TrackedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.tickets_message);
        FontHelper.setFont(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast needs MainActivity as host, and setting the title here waits until the activity
        // has been created. NavigationTest checks that the title reads "Entradas".
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.tickets_title);
    }

    @Override
    public String getAnalyticsFragmentName() {
        // AnalyticsTest expects this exact string among the screen names it collects from the log.
        return "Entradas";
    }
}
