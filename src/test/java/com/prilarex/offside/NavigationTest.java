/*
 * The tests drive MainActivity through AppRun. They cover the hand-over from the launcher, how
 * often the sliding menu opens by itself, how each menu entry switches the main frame, how back is
 * handled, and how FontHelper picks a typeface by text style.
 */
package com.prilarex.offside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarex.offside.authentication.AuthenticationFragment;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.matches.MatchesFragment;
import com.prilarex.offside.news.NewsFragment;
import com.prilarex.offside.results.ResultsFragment;
import com.prilarex.offside.table.TableFragment;
import com.prilarex.offside.tickets.TicketsFragment;
import com.prilarex.offside.util.FontHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void launcherHandsOverToMainShowingMatches() throws Exception {
        MainActivity main = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.shown(main) instanceof MatchesFragment);
        // The first log under the Crashlytics tag should be the start report written during
        // launch.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).msg.startsWith("started"));
        // The splash preloads matches and news; logged out, no predictions.
        AppRun.await(() -> OffsideAPP.sAppContext.mNews != null);
        assertTrue(OffsideAPP.sAppContext.mMatches.size() > 0);
        // Predictions stay null because AppRun.before clears the token, so nobody is logged in.
        assertEquals(null, OffsideAPP.sAppContext.mPredictions);
    }

    @Test
    public void menuOpensItselfOnTheFirstTwoLaunchesOnly() {
        // The activity is started three times in one test: the menu shows on starts 1 and 2 but
        // not on start 3.
        for (int launch = 1; launch <= 3; launch++) {
            MainActivity main = AppRun.start(MainActivity.class, new Intent());
            assertEquals(launch <= 2, main.findViewById(R.id.slide_menu_frame).isShown());
        }
        // The counter stays at 2 after three starts, so the third start does not count up.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(OffsideAPP.sAppContext)
                .getInt("discover menu counter", 0));
    }

    @Test
    public void eachMenuEntrySwitchesTheMainFrameAndClosesTheMenu() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        assertTrue(AppRun.menu(main, R.id.slide_menu_noticias_textview) instanceof NewsFragment);
        // The menu is checked only after this first tap; each later tap must still reach a closed
        // menu's entries by id.
        assertFalse(main.findViewById(R.id.slide_menu_frame).isShown());
        assertTrue(AppRun.menu(main, R.id.slide_menu_resultados_textview) instanceof ResultsFragment);
        assertTrue(AppRun.menu(main, R.id.slide_menu_posciones_textview) instanceof TableFragment);
        assertTrue(AppRun.menu(main, R.id.slide_menu_entradas_textview) instanceof TicketsFragment);
        assertEquals("Entradas", main.getSupportActionBar().getTitle());
        // Logged out, the prediction entry shows the login form rather than the dashboard.
        assertTrue(AppRun.menu(main, R.id.slide_menu_prediction_textview)
                instanceof AuthenticationFragment);
        // Partidos comes last, so the test ends back on the start screen.
        assertTrue(AppRun.menu(main, R.id.slide_menu_partidos_textview) instanceof MatchesFragment);
    }

    @Test
    public void backClosesAnOpenMenuBeforeLeaving() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        // The menu opens by itself on this first start, so the first back press finds it open.
        assertTrue(main.findViewById(R.id.slide_menu_frame).isShown());
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.slide_menu_frame).isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * This returns the font file name Robolectric recorded for a typeface, so typefaces can be
     * compared by the file they came from.
     */
    private static String face(Typeface typeface) {
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription()
                .getFamilyName();
    }

    @Test
    public void fontsFollowEachTextsStyle() {
        TextView bold = new TextView(OffsideAPP.sAppContext);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        TextView plain = new TextView(OffsideAPP.sAppContext);
        LinearLayout screen = new LinearLayout(OffsideAPP.sAppContext);
        // The bold text sits one layout deeper, which checks that setFont walks nested view
        // groups.
        LinearLayout inner = new LinearLayout(OffsideAPP.sAppContext);
        inner.addView(bold);
        screen.addView(inner);
        screen.addView(plain);
        FontHelper.setFont(screen);
        assertEquals(face(FontHelper.getTypeface(Typeface.BOLD)), face(bold.getTypeface()));
        // The bold text gets the bold face and keeps its BOLD style.
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
        assertEquals(face(FontHelper.getTypeface(Typeface.NORMAL)), face(plain.getTypeface()));
        assertTrue(face(plain.getTypeface()).endsWith("Offside-Regular.ttf"));
        assertTrue(face(bold.getTypeface()).endsWith("Offside-Bold.ttf"));
        // An unknown style such as 42 falls back to the normal typeface.
        assertEquals(FontHelper.getTypeface(Typeface.NORMAL), FontHelper.getTypeface(42));
    }
}
