/*
 * The test taps each menu entry in turn and then logs in. It then pulls the cd value out of every
 * GAv3 log line and checks that the screens were reported once each, in the order shown.
 */
package com.prilarex.offside;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prilarex.offside.core.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void eachScreenReportsItsNameWhenItResumes() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        for (int entry : new int[] {R.id.slide_menu_noticias_textview,
                R.id.slide_menu_resultados_textview, R.id.slide_menu_posciones_textview,
                R.id.slide_menu_entradas_textview, R.id.slide_menu_prediction_textview}) {
            AppRun.menu(main, entry);
        }
        // Logging in there moves on to the dashboard.
        AppRun.logIn();
        AppRun.idle();
        // The regex keeps the text after "&cd=" up to the next comma or closing brace. A line
        // without cd stays whole and fails the comparison.
        List<String> screens = ShadowLog.getLogsForTag("GAv3").stream()
                .map(log -> log.msg.replaceAll(".*&cd=([^,}]*).*", "$1"))
                .collect(Collectors.toList());
        // "Partidos" is the screen MainActivity starts on. Logged out, the prediction entry
        // reports "Register/Login", and the login then adds "Consola".
        assertEquals(List.of("Partidos", "Noticias", "Resultados", "Posiciones", "Entradas",
                "Register/Login", "Consola"), screens);
    }
}
