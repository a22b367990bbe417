/*
 * Builds the sliding menu's content: it inflates the menu layout, wires its six entries to
 * MainActivity.switchFragment, and applies the app font to the view tree. Each tap passes a new
 * fragment instance, so the previous screen's state is not reused. The one-argument switchFragment
 * also toggles the open menu shut. The predictions entry leads to the dashboard only for a
 * logged-in user whose Facebook session is usable, and to authentication otherwise.
 */
package com.prilarex.offside.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarex.offside.R;
import com.prilarex.offside.authentication.AuthenticationFragment;
import com.prilarex.offside.matches.MatchesFragment;
import com.prilarex.offside.news.NewsFragment;
import com.prilarex.offside.predictions.dashboard.DashboardFragment;
import com.prilarex.offside.results.ResultsFragment;
import com.prilarex.offside.table.TableFragment;
import com.prilarex.offside.tickets.TicketsFragment;
import com.prilarex.offside.util.FontHelper;

public class SlideMenuFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params set on the XML root are not applied. The
		// fragment manager attaches the returned view.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.slide_menu_content_layout, null);
		
		TextView news = (TextView) rootView.findViewById(R.id.slide_menu_noticias_textview);
		TextView matches = (TextView) rootView.findViewById(R.id.slide_menu_partidos_textview);
		TextView res = (TextView) rootView.findViewById(R.id.slide_menu_resultados_textview);
		TextView pos = (TextView) rootView.findViewById(R.id.slide_menu_posciones_textview);
		TextView predictions =  (TextView) rootView.findViewById(R.id.slide_menu_prediction_textview);
		TextView tickets = (TextView) rootView.findViewById(R.id.slide_menu_entradas_textview);

        // Each handler casts getActivity to MainActivity, so this fragment only works when
        // MainActivity hosts it.
        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchFragment(new NewsFragment());
            }
        });

        matches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchFragment(new MatchesFragment());
            }
        });

        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchFragment(new ResultsFragment());
            }
        });

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchFragment(new TableFragment());
            }
        });

        tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchFragment(new TicketsFragment());
            }
        });

        predictions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dashboard needs a stored token and no pending Facebook renewal. For example,
                // a Facebook account with a token but no active session is sent to authentication.
                if(OffsideAPP.sAppContext.offsideAPI.getAuthToken() != null && !OffsideAPP.sAppContext.offsideAPI.shouldRenewFbSession()) {
                    ((MainActivity)getActivity()).switchFragment(new DashboardFragment());
                } else {
                    ((MainActivity)getActivity()).switchFragment(new AuthenticationFragment());
                }
            }
        });

        FontHelper.setFont(rootView);
		
		return rootView;
	}

}
