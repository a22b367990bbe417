/*
 * Checks the model rules directly and without the AppRun rule. These are grouping matches by day,
 * cleaning news text, the winner percentages and level names in Stats, and splitting predictions
 * into past and future from the predictions list shared on OffsideAPP. Each helper builds a bare
 * model object with only the fields its rule reads.
 */
package com.prilarex.offside.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilarex.offside.core.OffsideAPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static Matches match(long id, String date, Integer localScore) {
        Matches match = new Matches();
        match.id = id;
        match.mDate = date;
        match.mLocalScore = localScore;
        return match;
    }

    @Test
    public void matchesAreGroupedByDayInDateOrderLeavingOutBadDates() {
        // A LinkedHashMap fixes insertion order, so the test shows groupByDate orders days by date
        // instead of reusing the map's order.
        Map<Long, Matches> matches = new LinkedHashMap<>();
        for (Matches match : new Matches[] {match(1, "2026/12/20", null),
                match(2, "2026/12/19", null), match(3, "sin fecha", null),
                match(4, "2026/12/20", null)}) {
            matches.put(match.id, match);
        }
        // Match 3's unparsable date is left out, leaving two days. The 19th comes first, and the
        // 20th keeps matches 1 and 4 in map order.
        List<List<Matches>> days = new ArrayList<>(Matches.groupByDate(matches).values());
        assertEquals(2, days.size());
        assertEquals(2, days.get(0).get(0).id);
        assertEquals(Arrays.asList(matches.get(1L), matches.get(4L)), days.get(1));
    }

    private static News news(String partial, String full) {
        News news = new News();
        news.mPartial = partial;
        news.mFull = full;
        return news;
    }

    @Test
    public void newsWithoutTextIsDroppedAndTheRestTrimmed() {
        // Items whose full text is null or empty are dropped, while a null partial text is kept.
        // Trimming clears both ends, and a line break inside the text is removed as well, so the
        // kept partial text becomes one word.
        List<News> kept = News.cleanupData(new News[] {news("a", null), news("b", ""),
                news(" Gana\nEmelec \n", "  Texto completo. "), news(null, "Otro")});
        assertEquals(2, kept.size());
        assertEquals("GanaEmelec", kept.get(0).mPartial);
        assertEquals("Texto completo.", kept.get(0).mFull);
        assertEquals(null, kept.get(1).mPartial);
    }

    private static Stats stats(int total, int past, int correct) {
        Stats stats = new Stats();
        stats.mTotalPredictions = total;
        stats.mPastPredictions = past;
        stats.mCorrectWinners = correct;
        // Wrong winners are the past predictions not counted as correct, so both percentages share
        // the same base.
        stats.mWrongWinners = past - correct;
        return stats;
    }

    @Test
    public void winnerPercentsAreWholeAndZeroWithoutPastPredictions() {
        // 7 of 9 past predictions is 77.7%, kept as 77, and 2 of 9 is 22.2%, kept as 22, so the
        // two need not sum to 100. With no past predictions both come out 0.
        assertEquals(77, stats(9, 9, 7).getPercentCorrectTeamPrediction());
        assertEquals(22, stats(9, 9, 7).getPercentWrongTeamPrediction());
        assertEquals(0, stats(2, 0, 0).getPercentCorrectTeamPrediction());
        assertEquals(0, stats(2, 0, 0).getPercentWrongTeamPrediction());
    }

    @Test
    public void levelNameFollowsTheWinnerAccuracyFromSixPredictions() {
        String[] names = OffsideAPP.sAppContext.getResources()
                .getStringArray(com.prilarex.offside.R.array.accuracy_team_level_name_array);
        // Five predictions, all of them right, still give names[0]. In the 100-prediction cases
        // the bands run up to 35, from 36 to 70, from 71 to 95, and from 96 up.
        assertEquals(names[0], stats(5, 5, 5).getAccuracyTeamLevelName());
        assertEquals(names[0], stats(100, 100, 35).getAccuracyTeamLevelName());
        assertEquals(names[1], stats(100, 100, 36).getAccuracyTeamLevelName());
        assertEquals(names[1], stats(100, 100, 70).getAccuracyTeamLevelName());
        assertEquals(names[2], stats(100, 100, 71).getAccuracyTeamLevelName());
        assertEquals(names[2], stats(100, 100, 95).getAccuracyTeamLevelName());
        assertEquals(names[3], stats(100, 100, 96).getAccuracyTeamLevelName());
    }

    @Test
    public void predictionsOnPlayedMatchesArePastTheOthersFuture() {
        Prediction played = new Prediction();
        // A match with a local score counts as played, so its prediction is past.
        played.mMatch = match(1, "2026/12/06", 2);
        Prediction coming = new Prediction();
        coming.mMatch = match(7, "2026/12/19", null);
        OffsideAPP.sAppContext.mPredictions = Arrays.asList(played, coming);
        Stats stats = new Stats();
        // Running gatherStats twice checks that a second run rebuilds the lists instead of
        // appending to them. The prediction map is keyed by match id.
        stats.gatherStats();
        stats.gatherStats();
        assertEquals(Arrays.asList(played), stats.mPastPredictionsList);
        assertEquals(Arrays.asList(coming), stats.mFuturePredictionsList);
        assertTrue(stats.mMapPredictions.get(7L) == coming);
    }
}
