/*
 * Robolectric test of the standings screen. It opens the screen from the main activity's side menu
 * and waits until at least two rows are laid out. It then checks that the second row shows rank,
 * name, counts and team image exactly as held in OffsideAPP.sAppContext.mTeamTable. Finally it
 * triggers a refresh and waits for a new list.
 */
package com.prilarex.offside.table;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilarex.offside.AppRun;
import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.TeamTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Reads a row's TextView by id; an id missing from the row, or one that is not a TextView,
     * makes the test fail with an exception.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void standingsShowRankAndCountsForEachTeam() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        TableFragment table = (TableFragment) AppRun.menu(main, R.id.slide_menu_posciones_textview);
        // Waits for more than one child because getChildAt(1) below needs a second laid-out row.
        AppRun.await(() -> table.mListView.isShown() && table.mListView.getChildCount() > 1);
        assertEquals(View.VISIBLE, table.mHeaderView.getVisibility());

        List<TeamTable> teams = OffsideAPP.sAppContext.mTeamTable;
        // The test expects child 1 to show teams.get(1), so no other view may come before the team
        // rows among the list's children.
        View row = table.mListView.getChildAt(1);
        TeamTable second = teams.get(1);
        // The rank is the list position plus one, so position 1 shows "2".
        assertEquals("2", text(row, R.id.table_fragment_row_number));
        assertEquals(second.mName, text(row, R.id.table_fragment_row_name));
        assertEquals(String.valueOf(second.mPlayedGames), text(row, R.id.pj));
        assertEquals(String.valueOf(second.mWonGames), text(row, R.id.pg));
        assertEquals(String.valueOf(second.mTiedGames), text(row, R.id.pe));
        assertEquals(String.valueOf(second.mLostGames), text(row, R.id.pp));
        assertEquals(String.valueOf(second.mGoalFavor), text(row, R.id.gf));
        assertEquals(String.valueOf(second.mGoalAgainst), text(row, R.id.gc));
        assertEquals(String.valueOf(second.mPoints), text(row, R.id.pts));
        // Robolectric's shadow tells which resource id the drawable was loaded from, which must
        // equal the team's mTeamImageInt.
        assertEquals(second.mTeamImageInt, shadowOf(((android.widget.ImageView)
                row.findViewById(R.id.table_fragment_row_img)).getDrawable()).getCreatedFromResId());

        // Refresh fetches the table again.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Reference comparison: the refresh has to assign a new list to mTeamTable.
        AppRun.await(() -> OffsideAPP.sAppContext.mTeamTable != teams);
    }
}
