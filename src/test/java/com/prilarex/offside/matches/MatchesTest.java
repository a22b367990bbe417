/*
 * Drives the matches screen that MainActivity shows first, under Robolectric. open starts the
 * activity, takes the fragment it shows and waits for its list to appear. The tests read the
 * adapter, where a Date header is followed by match entries, and trigger a refresh. They also
 * follow the create-account dialog while logged out and, once logged in, open a match's prediction
 * screen. A counter stored in default SharedPreferences is stepped to check when the predictions
 * popup appears.
 */
package com.prilarex.offside.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilarex.offside.AppRun;
import com.prilarex.offside.R;
import com.prilarex.offside.authentication.AuthenticationFragment;
import com.prilarex.offside.components.CustomPopup;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.Matches;
import com.prilarex.offside.predictions.NewPredictionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    @Rule
    public final AppRun app = new AppRun();

    private static MatchesFragment open() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        // The cast assumes MatchesFragment is the fragment MainActivity shows on start; any other
        // first fragment makes it throw.
        MatchesFragment matches = (MatchesFragment) AppRun.shown(main);
        AppRun.await(() -> matches.mListView.isShown());
        return matches;
    }

    @Test
    public void listsUnplayedMatchesUnderDateHeadersWithCrests() {
        MatchesFragment fragment = open();
        MatchesListAdapter adapter = (MatchesListAdapter) fragment.mListView.getAdapter();
        // Position 0 is a date header, so the first match sits at adapter position 1 and its row
        // is list child 1.
        assertTrue(adapter.getItem(0) instanceof Date);
        Matches first = (Matches) adapter.getItem(1);
        // A null local score marks the match as unplayed.
        assertEquals(null, first.mLocalScore);
        View row = fragment.mListView.getChildAt(1);
        assertEquals(first.mLocalName,
                ((TextView) row.findViewById(R.id.matches_row_layout_local_name)).getText());
        ImageView crest = row.findViewById(R.id.matches_row_layout_local_image);
        // The crest must be created from the drawable resource the model names, and that resource
        // must differ from dark_ball.
        assertEquals(first.mLocalImgInt, shadowOf(crest.getDrawable()).getCreatedFromResId());
        assertTrue(first.mLocalImgInt != R.drawable.dark_ball);

        // Refresh fetches the matches again.
        Map<Long, Matches> before = OffsideAPP.sAppContext.mMatches;
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.action_refresh);
        // The await ends only once mMatches refers to a different map object, so refresh has to
        // replace the map; refilling the old one would hang the wait.
        AppRun.await(() -> OffsideAPP.sAppContext.mMatches != before);
    }

    @Test
    public void loggedOutTheCreateAccountDialogLeadsToAuthentication() {
        MatchesFragment fragment = open();
        // While logged out, opening the screen shows the create-account dialog, and its positive
        // button must switch MainActivity to AuthenticationFragment.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Crea tu cuenta", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.shown((MainActivity) fragment.getActivity())
                instanceof AuthenticationFragment);
    }

    @Test
    public void loggedInThePredictionsPopupShowsAndARowOpensItsMatch() throws Exception {
        AppRun.logIn();
        MatchesFragment fragment = open();
        AppRun.await(() -> fragment.mPopup != null);
        // CustomPopup keeps its window in a private field, so reflection reads mWindow to check
        // the popup is really showing while no alert dialog is.
        Field window = CustomPopup.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        assertTrue(((PopupWindow) window.get(fragment.mPopup)).isShowing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The started intent must carry the adapter's item id for row 1, not the row index.
        long id = fragment.mListView.getAdapter().getItemId(1);
        fragment.mListView.performItemClick(fragment.mListView.getChildAt(1), 1, id);
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(NewPredictionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra("match intent position", -1));
    }

    @Test
    public void thePopupShowsOnTheFirstFourListingsThenEachTenthUpTo500() {
        AppRun.logIn();
        MatchesFragment fragment = open();
        AppRun.await(() -> fragment.mPopup != null);
        SharedPreferences counter = PreferenceManager.getDefaultSharedPreferences(
                OffsideAPP.sAppContext);
        // stored count, popup shown, count stored after
        int[][] listings = {{3, 1, 4}, {4, 0, 5}, {9, 1, 10}, {15, 0, 16}, {499, 1, 500},
                {500, 0, 500}};
        // Worked rows: a stored 3 shows the popup and becomes 4, and 4 becomes 5 without one. 9
        // shows it and becomes 10, and 15 becomes 16 without one. 499 shows it and becomes 500,
        // and at 500 nothing shows and the count stays at 500.
        for (int[] listing : listings) {
            counter.edit().putInt("popup predictions counter", listing[0]).commit();
            // Clearing mPopup first lets the assertion tell whether this dataUpdateUI call created
            // a new popup.
            fragment.mPopup = null;
            fragment.dataUpdateUI(null);
            // Advancing the main looper by 250 ms lets a delayed popup post run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(listing[1] == 1, fragment.mPopup != null);
            assertEquals(listing[2], counter.getInt("popup predictions counter", 0));
        }
    }
}
