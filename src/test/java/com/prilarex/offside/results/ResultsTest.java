/*
 * Robolectric tests for the results screen and its parser. The first opens the screen through the
 * main activity's side menu and reads the list adapter, which mixes Date headings with Results
 * rows. It checks that the order follows OffsideAPP.sAppContext.mResults and that the winner's
 * score is drawn bold, then triggers a refresh. The second feeds a JSON string straight to
 * GetResults.parseResponse and inspects the grouped map it leaves behind.
 */
package com.prilarex.offside.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilarex.offside.AppRun;
import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.Results;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Both tests check their outcome against the shared static OffsideAPP.sAppContext, not only
 * against views.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void playedMatchesAreGroupedByDayWithTheWinnersScoreBold() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        ResultsFragment results =
                (ResultsFragment) AppRun.menu(main, R.id.slide_menu_resultados_textview);
        AppRun.await(() -> results.mListView.isShown());
        ResultsListAdapter adapter = (ResultsListAdapter) results.mListView.getAdapter();
        // The list must open with a day heading rather than a match row, and that heading must be
        // the first key of mResults, so the list's order follows the map's key order.
        assertTrue(adapter.getItem(0) instanceof Date);
        List<Date> days = new ArrayList<>(OffsideAPP.sAppContext.mResults.keySet());
        assertEquals(adapter.getItem(0), days.get(0));

        // Counts rows with either score bold; a draw such as 1–1 leaves both plain because neither
        // side is greater, so the check below needs at least one decided match in the data.
        int bold = 0;
        for (int position = 0; position < adapter.getCount(); position++) {
            // Skips the Date heading entries, which have no score views.
            if (!(adapter.getItem(position) instanceof Results)) {
                continue;
            }
            Results result = (Results) adapter.getItem(position);
            // A null convertView makes the adapter build a fresh row; the FrameLayout only serves
            // as a parent for inflation.
            View row = adapter.getView(position, null, new FrameLayout(main));
            TextView local = row.findViewById(R.id.results_row_layout_local_score);
            TextView visitor = row.findViewById(R.id.results_row_layout_visitor_score);
            assertEquals(String.valueOf(result.mLocalScore), local.getText().toString());
            // For 2–1 the local score is bold and the visitor's plain; for 1–2 it is the other way
            // round.
            assertEquals(result.mLocalScore > result.mVisitorScore, isBold(local));
            assertEquals(result.mVisitorScore > result.mLocalScore, isBold(visitor));
            bold += isBold(local) || isBold(visitor) ? 1 : 0;
        }
        assertTrue(bold > 0);

        // Refresh fetches them again.
        Map<Date, List<Results>> before = OffsideAPP.sAppContext.mResults;
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Compares by reference, so the refresh has to put a new map in mResults; changing the old
        // map in place would never satisfy this.
        AppRun.await(() -> OffsideAPP.sAppContext.mResults != before);
    }

    /**
     * Identity check against Typeface.DEFAULT_BOLD, so a bold face obtained any other way counts
     * as not bold.
     */
    private static boolean isBold(TextView text) {
        return text.getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void resultsAreGroupedByTheirDayInDateOrderLeavingOutBadDates() {
        // Four matches go in, and the one whose date is not in the slash format must be dropped.
        // 2014/05/01 ends up first although it comes second in the input, and both 2014/05/03
        // entries share one day, with or without a time, keeping input order.
        assertTrue(new GetResults().parseResponse("{\"matches\": ["
                + "{\"local_name\": \"Emelec\", \"date\": \"2014/05/03 20:00\"},"
                + "{\"local_name\": \"Barcelona\", \"date\": \"2014/05/01\"},"
                + "{\"local_name\": \"Aucas\", \"date\": \"mañana\"},"
                + "{\"local_name\": \"El Nacional\", \"date\": \"2014/05/03\"}]}"));
        // Relies on mResults iterating its days in date order.
        List<List<Results>> days = new ArrayList<>(OffsideAPP.sAppContext.mResults.values());
        assertEquals(2, days.size());
        assertEquals("Barcelona", days.get(0).get(0).mLocalName);
        assertEquals("Emelec", days.get(1).get(0).mLocalName);
        assertEquals("El Nacional", days.get(1).get(1).mLocalName);
    }
}
