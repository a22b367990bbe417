/*
 * The tests exercise the login and register screen reached through the menu's prediction entry.
 * They cover form validation, registering, password login, a refused login and Facebook login.
 * setUp opens MainActivity and that screen before each test. restartApp drops the token and the
 * Facebook session from memory and reruns the application's onCreate, so a later token check shows
 * whether the stored token was read back.
 */
package com.prilarex.offside.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.prilarex.offside.AppRun;
import com.prilarex.offside.R;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPI;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.predictions.dashboard.DashboardFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * setUp sets this again before every test, and the Facebook test replaces it with a second
     * activity.
     */
    private MainActivity main;
    private AuthenticationFragment auth;

    @Rule
    public final AppRun app = new AppRun();

    @Before
    public void setUp() {
        main = AppRun.start(MainActivity.class, new Intent());
        // The cast holds only while logged out, which AppRun.before ensures by clearing the token.
        auth = (AuthenticationFragment) AppRun.menu(main, R.id.slide_menu_prediction_textview);
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    private void fill(int id, String text) {
        field(id).setText(text);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void awaitDashboard() {
        AppRun.await(() -> AppRun.shown(main) instanceof DashboardFragment);
    }

    private static OffsideAPI api() {
        return OffsideAPP.sAppContext.offsideAPI;
    }

    /**
     * The app ends and starts again: the token in memory is gone, the new app reads it back.
     */
    private static void restartApp() {
        api().setAuthToken(null);
        Session.setActiveSession(null);
        // Calling onCreate again on the same application object plays the part of a new process.
        OffsideAPP.sAppContext.onCreate();
    }

    @Test
    public void registeringStoresTheTokenEncryptedAndOpensTheDashboard() {
        click(R.id.login_fragment_button_change_to_register);
        assertEquals(View.VISIBLE,
                main.findViewById(R.id.login_fragment_register_container).getVisibility());
        assertEquals(View.GONE,
                main.findViewById(R.id.login_fragment_login_container).getVisibility());
        // nanoTime makes every run use a new address. The server is started once per JVM, so an
        // address from an earlier test would already be taken.
        fill(R.id.login_fragment_register_username, "nueva" + System.nanoTime() + "@app.example");
        fill(R.id.login_fragment_register_password, "clave");
        fill(R.id.login_fragment_register_password_repeat, "clave");
        click(R.id.login_fragment_button);
        awaitDashboard();
        assertEquals("Tu cuenta fue creada.", ShadowToast.getTextOfLatestToast());

        String token = api().getAuthToken();
        assertNotNull(token);
        // This reads the raw store where the token is saved with key encryption on.
        String store = OffsideAPP.sAppContext.getSharedPreferences("preferences_store",
                Context.MODE_PRIVATE).getAll().toString();
        // The store may hold neither the token nor its key name in plain text. Passing the store
        // as the message prints it on failure.
        assertFalse(store, store.contains(token));
        assertFalse(store, store.contains("auth token preferences key"));
        restartApp();
        // After the restart the same token must come back from the encrypted store.
        assertEquals(token, api().getAuthToken());
    }

    @Test
    public void registerFormMarksABadEmailAndUnmatchedPasswords() {
        // Only the username is filled, with a value that is not an email, so its error is the
        // first one raised.
        fill(R.id.login_fragment_register_username, "no es un email");
        click(R.id.login_fragment_button);
        assertNotNull(field(R.id.login_fragment_register_username).getError());

        fill(R.id.login_fragment_register_username, "otra@app.example");
        // Two rounds: "clave" with the repeat "distinta", then both fields empty. Each round must
        // mark the password field and clear both password fields.
        for (String repeat : new String[] {"distinta", ""}) {
            fill(R.id.login_fragment_register_password, repeat.isEmpty() ? "" : "clave");
            fill(R.id.login_fragment_register_password_repeat, repeat);
            click(R.id.login_fragment_button);
            assertNotNull(field(R.id.login_fragment_register_password).getError());
            assertEquals("", field(R.id.login_fragment_register_password).getText().toString());
            assertEquals("",
                    field(R.id.login_fragment_register_password_repeat).getText().toString());
        }
        // No progress dialog was created, so neither invalid form got as far as sending.
        assertEquals(null, auth.mProgress);
    }

    @Test
    public void loginFormMarksABadEmailThenABlankPassword() {
        // "hincha" has no domain, so the username is marked and the password stays unmarked: only
        // the first failing field is flagged.
        fill(R.id.login_fragment_login_username, "hincha");
        click(R.id.login_fragment_login_button);
        assertNotNull(field(R.id.login_fragment_login_username).getError());
        assertEquals(null, field(R.id.login_fragment_login_password).getError());

        fill(R.id.login_fragment_login_username, "hincha@app.example");
        click(R.id.login_fragment_login_button);
        assertNotNull(field(R.id.login_fragment_login_password).getError());
        // With a valid email but a blank password, the form stops before sending again.
        assertEquals(null, auth.mProgress);
    }

    @Test
    public void loggingInOpensTheDashboardAndStaysLoggedInAfterARestart() {
        fill(R.id.login_fragment_login_username, "hincha@app.example");
        fill(R.id.login_fragment_login_password, "offside123");
        click(R.id.login_fragment_login_button);
        awaitDashboard();
        String token = api().getAuthToken();
        assertNotNull(token);

        restartApp();
        assertEquals(token, api().getAuthToken());
        MainActivity again = AppRun.start(MainActivity.class, new Intent());
        // With the token read back, the prediction entry goes straight to the dashboard.
        assertTrue(AppRun.menu(again, R.id.slide_menu_prediction_textview)
                instanceof DashboardFragment);
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() {
        fill(R.id.login_fragment_login_username, "hincha@app.example");
        fill(R.id.login_fragment_login_password, "equivocada");
        click(R.id.login_fragment_login_button);
        // The dialog is showing right after the tap, so the call runs in the background, and await
        // then turns the looper until the reply hides it.
        assertTrue(auth.mProgress.isShowing());
        AppRun.await(() -> !auth.mProgress.isShowing());
        // The toast carries the message from the server's refusal, and no token is kept.
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertEquals(null, api().getAuthToken());
        assertTrue(AppRun.shown(main) instanceof AuthenticationFragment);
    }

    @Test
    public void facebookLoginMarksTheAccountAndANewAppWithoutSessionAsksAgain() {
        // Facebook's own login dialog, stood in for: the active session, which the login button
        // tracks, opens from a token that the Graph stand-in knows, and the button's status
        // callback takes it from there.
        Session session = new Session(main);
        Session.setActiveSession(session);
        // Idling lets the login button pick up the new active session before it opens.
        AppRun.idle();
        // Opening with a token and the email permission moves the session to OPENED.
        // FacebookLoginController then fetches the user and logs in to Offside as that user.
        session.open(AccessToken.createFromExistingAccessToken("fb-token-hincha", null, null,
                AccessTokenSource.WEB_VIEW, Arrays.asList("email")), null);
        awaitDashboard();
        assertNotNull(api().getAuthToken());
        // The account is marked as one that logged in through Facebook.
        assertTrue(api().isAccountFbAuth());

        restartApp();
        assertNotNull(api().getAuthToken());
        // restartApp cleared the Facebook session, so the token is still kept but Facebook has to
        // be opened again.
        assertTrue(api().shouldRenewFbSession());
        main = AppRun.start(MainActivity.class, new Intent());
        click(R.id.slide_menu_prediction_textview);
        // Pending transactions are run without idling the looper as AppRun.shown does, so the
        // check sees the login form before the new Facebook login moves on.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_activity_frame)
                instanceof AuthenticationFragment);
        // There the login button opens Facebook's cached session, which logs in again.
        awaitDashboard();
    }
}
