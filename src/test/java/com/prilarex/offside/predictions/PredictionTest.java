/*
 * Covers predictions end to end through the app's API calls. This takes in registering or logging
 * in, loading matches and predictions, the dashboard figures and pie graph, the past and future
 * lists, and saving from NewPredictionActivity with or without sharing on Facebook.
 * registerNewAccount signs up a unique address and waits for an auth token, so that account starts
 * with no predictions. loadStats runs GetPredictions and waits until OffsideAPP holds a new Stats
 * object. open loads matches when needed before starting the prediction screen for a match id.
 * save fills both scores and clicks save, and answer clicks a button on the dialog that follows.
 */
package com.prilarex.offside.predictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.prilarex.offside.AppRun;
import com.prilarex.offside.R;
import com.prilarex.offside.authentication.AuthenticationFragment;
import com.prilarex.offside.authentication.OffsideRegisterController;
import com.prilarex.offside.components.PieGraph;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.matches.GetMatches;
import com.prilarex.offside.model.Stats;
import com.prilarex.offside.predictions.dashboard.DashboardFragment;
import com.prilarex.offside.predictions.dashboard.GetPredictions;
import com.prilarex.offside.predictions.lists.PredictionListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PredictionTest {

    /** The stand-in's unplayed matches include 7, 8, 9 and 10. */
    private static final long NEXT_MATCH = 7;

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Shortens the shared OffsideAPP instance that the code under test reads and writes.
     */
    private static OffsideAPP app() {
        return OffsideAPP.sAppContext;
    }

    private static void registerNewAccount() {
        // nanoTime keeps each address new, so every call signs up a separate account.
        new OffsideRegisterController("pronostico" + System.nanoTime() + "@app.example", "clave")
                .execute();
        AppRun.await(() -> app().offsideAPI.getAuthToken() != null);
    }

    private static Stats loadStats() {
        Stats before = app().mStats;
        new GetPredictions().execute();
        // The wait compares references, so any newly stored Stats ends it, even one equal to the
        // old.
        AppRun.await(() -> app().mStats != before);
        return app().mStats;
    }

    private static NewPredictionActivity open(long matchId) {
        // The screen is given a match id, so matches are fetched first when none are loaded yet.
        if (app().mMatches == null) {
            new GetMatches().execute();
            AppRun.await(() -> app().mMatches != null);
        }
        return AppRun.start(NewPredictionActivity.class,
                new Intent(app(), NewPredictionActivity.class)
                        .putExtra("match intent position", matchId));
    }

    private static EditText score(NewPredictionActivity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field;
    }

    private static void save(NewPredictionActivity screen, String local, String away) {
        score(screen, R.id.newprediction_activity_local_score, local);
        score(screen, R.id.newprediction_activity_away_score, away);
        // Clicking save runs the checks and opens any follow-up dialog, and callers read that
        // dialog afterwards.
        screen.mSaveView.performClick();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets work posted by the button's handler finish before the next
        // check.
        AppRun.idle();
    }

    @Test
    public void dashboardShowsTheStatsAndTheRingOfWinners() {
        AppRun.logIn();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        DashboardFragment dashboard = (DashboardFragment) AppRun.menu(main,
                R.id.slide_menu_prediction_textview);
        TextView accuracy = main.findViewById(R.id.dashboard_fragment_layout_team_accuracy);
        // Non-empty accuracy text means the stats have arrived and been shown.
        AppRun.await(() -> accuracy.getText().length() > 0);
        // The stand-in's seeded user: 3 past predictions (an exact score, a right winner, a
        // wrong one) and 2 future ones.
        assertEquals("66%", accuracy.getText().toString());
        // 2 right winners of 3 past predictions shows as 66% (66.6 truncated). 1 exact score of 3
        // shows as 33%, and the wrong scores are 3 - 1 = 2.
        assertEquals("\"Aficionado\"", text(main, R.id.dashboard_fragment_layout_team_accuracy_level_text));
        assertEquals("33%", text(main, R.id.dashboard_fragment_layout_score_accuracy));
        assertEquals("1", text(main, R.id.dashboard_fragment_layout_score_prediction_correct));
        assertEquals("Fallados: 2", text(main, R.id.dashboard_fragment_layout_score_prediction_wrong));
        assertEquals("Total: 3", text(main, R.id.dashboard_fragment_layout_score_prediction_total));
        assertEquals("2", text(main, R.id.dashboard_fragment_layout_team_prediction_correct));
        assertEquals("1", text(main, R.id.dashboard_fragment_layout_team_prediction_wrong));
        assertEquals("3", text(main, R.id.dashboard_fragment_layout_old_predictions));
        assertEquals("2", text(main, R.id.dashboard_fragment_layout_new_predictions));

        Canvas canvas = new Canvas();
        main.<PieGraph>findViewById(R.id.pieGraph1).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The ring draws one arc per slice: 2 right winners out of 3 sweep 2/3 of 360 = 240
        // degrees, and 1 wrong sweeps 120.
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(240f, drawn.getDrawnArc(0).sweepAngle, 0.01);
        assertEquals(120f, drawn.getDrawnArc(1).sweepAngle, 0.01);

        Stats before = app().mStats;
        // As in loadStats, a refresh is detected by a new Stats object replacing the old one.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        AppRun.await(() -> app().mStats != before);

        // Using true as the default makes the check prove the extra is really set to false for the
        // past list. The dashboard must stay resumed after starting the list.
        main.findViewById(R.id.dashboard_fragment_layout_old_predictions_container).performClick();
        Intent old = shadowOf(main).getNextStartedActivity();
        assertEquals(PredictionListActivity.class.getName(), old.getComponent().getClassName());
        assertEquals(false, old.getBooleanExtra("prediction intent load new predictions", true));
        assertTrue(dashboard.isResumed());

        // A reply without predictions and stats fails and leaves the loaded ones in place.
        Stats loaded = app().mStats;
        // parseResponse returns false for a reply without predictions and stats, and mStats keeps
        // the same object.
        assertEquals(false, new GetPredictions().parseResponse("{\"error_message\": \"x\"}"));
        assertEquals(loaded, app().mStats);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The boolean extra picks the list: true loads future predictions, false past ones.
     */
    private static PredictionListActivity list(boolean future) {
        return AppRun.start(PredictionListActivity.class,
                new Intent(app(), PredictionListActivity.class)
                        .putExtra("prediction intent load new predictions", future));
    }

    @Test
    public void listsShowPastPredictionsWithFinalScoresOrFutureOnes() {
        AppRun.logIn();
        Stats stats = loadStats();
        PredictionListActivity past = list(false);
        ListView rows = past.findViewById(R.id.prediction_list_layout_listview);
        // The seeded account has 3 past rows, and the first shows its match's final local score,
        // visible. Future rows hide that view (GONE) because the match has no score yet.
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(String.valueOf(stats.mPastPredictionsList.get(0).mMatch.mLocalScore),
                text(row, R.id.predictionlist_activity_local_final_score));
        assertEquals(View.VISIBLE,
                row.findViewById(R.id.predictionlist_activity_local_final_score).getVisibility());

        PredictionListActivity future = list(true);
        rows = future.findViewById(R.id.prediction_list_layout_listview);
        assertEquals(2, rows.getAdapter().getCount());
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals(stats.mFuturePredictionsList.get(0).mMatch.mLocalName,
                text(row, R.id.predictionlist_activity_local_name));
        assertEquals(View.GONE,
                row.findViewById(R.id.predictionlist_activity_local_final_score).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anEmptyListSaysSo() {
        // A new account has no predictions, so the past list shows its empty-list text.
        registerNewAccount();
        loadStats();
        PredictionListActivity past = list(false);
        assertEquals(View.VISIBLE,
                past.findViewById(R.id.prediction_list_layout_noitems_text).getVisibility());
    }

    @Test
    public void savingWithoutFacebookPostsThePredictionAndCloses() {
        registerNewAccount();
        loadStats();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        ListView matches = main.findViewById(R.id.matchs_list_layout_listview);
        AppRun.await(() -> matches.isShown());
        // Row 0 is a date header, so row 1 is the first match, and its item id is the match id.
        long id = matches.getAdapter().getItemId(1);
        matches.performItemClick(matches.getChildAt(1), 1, id);
        NewPredictionActivity screen = AppRun.start(NewPredictionActivity.class,
                shadowOf(main).getNextStartedActivity());
        assertEquals(app().mMatches.get(id).mLocalName,
                text(screen, R.id.newprediction_activity_local_name));
        // A new account shows 3 predictions left. After one is saved, stats show 1 future
        // prediction and 2 free ones.
        assertEquals("3", text(screen, R.id.newprediction_activity_points_count));

        save(screen, "2", "1");
        assertEquals("¿Quieres compartir tu pronóstico en Facebook?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Declining the share saves right away. The screen finishes, the saved toast shows, and a
        // hit logged under the GAv3 tag carries the no-Facebook label.
        answer(AlertDialog.BUTTON_NEGATIVE);
        AppRun.await(() -> screen.isFinishing());
        assertEquals("Tu pronóstico fue guardado.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("GAv3").stream()
                .anyMatch(log -> log.msg.contains("&el=PronosticoSinFacebook")));

        Stats stats = loadStats();
        assertEquals(1, stats.mFuturePredictions);
        assertEquals(2, stats.mFreePredictions);
        // The saved local score 2 is read back from the map keyed by match id.
        assertEquals(2, stats.mMapPredictions.get(id).mLocalScore);
    }

    @Test
    public void loggedOutSavingOffersAnAccountAndMatchesOpensTheLoginScreen() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        ListView matches = main.findViewById(R.id.matchs_list_layout_listview);
        AppRun.await(() -> matches.isShown());
        matches.performItemClick(matches.getChildAt(1), 1, matches.getAdapter().getItemId(1));
        Intent request = shadowOf(main).getNextStartedActivity();
        NewPredictionActivity screen = AppRun.start(NewPredictionActivity.class, request);

        // Logged out and with no scores typed, save offers an account instead of checking the
        // scores. The positive answer finishes the screen with result 101, and passing that result
        // to MainActivity switches it to AuthenticationFragment.
        screen.mSaveView.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(101, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), null);
        assertTrue(AppRun.shown(main) instanceof AuthenticationFragment);
    }

    @Test
    public void emptyScoresAreMarkedAndNothingIsAsked() {
        registerNewAccount();
        loadStats();
        NewPredictionActivity screen = open(NEXT_MATCH);
        // Resetting the recorded dialogs makes a null latest dialog prove that save opened none.
        ShadowDialog.reset();
        save(screen, "", "");
        assertNotNull(screen.mLocalScore.getError());
        assertNotNull(screen.mAwayScore.getError());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoPredictionsLeftANewOneOffersAnEmailButAnEditIsAllowed() {
        registerNewAccount();
        // Three predictions on matches 7 to 9 use up the 3 free ones of a new account. The posts
        // run asynchronously, so the wait reloads stats until the free count reaches 0.
        for (long match = 7; match <= 9; match++) {
            new PostPrediction(match, "1", "0", "1").execute();
        }
        AppRun.await(() -> loadStats().mFreePredictions == 0);

        // A match without a prediction now shows 0 left, and saving gives the more-points message.
        // Its positive answer starts a chooser wrapping an ACTION_SEND intent.
        NewPredictionActivity screen = open(10);
        assertEquals("0", text(screen, R.id.newprediction_activity_points_count));
        save(screen, "1", "1");
        assertEquals(screen.getString(R.string.newprediction_activity_error_more_points),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());

        // Match 7 already has a prediction, so the screen shows its saved score. Saving it counts
        // as an edit and goes on to the share question instead of the limit message.
        screen = open(7);
        assertEquals("1", screen.mLocalScore.getText().toString());
        save(screen, "3", "0");
        assertEquals("¿Quieres compartir tu pronóstico en Facebook?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void sharingOnFacebookPostsOnceTheShareDialogIsDone() {
        registerNewAccount();
        loadStats();
        // Facebook's login, stood in for: a session opened from a token the Graph stand-in knows.
        Session.openActiveSessionWithAccessToken(app(), AccessToken.createFromExistingAccessToken(
                "fb-token-hincha", null, null, AccessTokenSource.WEB_VIEW,
                Arrays.asList("email")), null);
        NewPredictionActivity screen = open(NEXT_MATCH);
        save(screen, "0", "2");
        answer(AlertDialog.BUTTON_POSITIVE);
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        share.cancel();
        AppRun.await(() -> screen.isFinishing());
        assertEquals("Tu pronóstico fue guardado.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loadStats().mMapPredictions.get(NEXT_MATCH).mLocalScore);
    }
}
