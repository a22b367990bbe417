package com.prilarex.offside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.Session;
import com.prilarex.offside.authentication.OffsideLoginController;
import com.prilarex.offside.core.MainActivity;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.matches.MatchesFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would: the API stand-in, the launcher activity from the manifest, the
 * main looper turning while background calls finish. As a rule, it makes each test a process of
 * its own.
 */
public final class AppRun extends ExternalResource {

    /**
     * Starts the API stand-in, once per JVM and outside Robolectric's sandbox class loader, and
     * clears the static state that a new process would not have.
     */
    @Override
    protected void before() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("stubs.api.OffsideApiServer")
                    .getMethod("start").invoke(null);
            setStatic(LocalBroadcastManager.class, "mInstance", null);
            setStatic(OffsideCall.class, "sApp", OffsideAPP.sAppContext);
            setStatic(MatchesFragment.class, "sNumShowCreateAccountPopup", 0);
            Session.setActiveSession(null);
            setStatic(Session.class, "staticContext", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        OffsideAPP.sAppContext.offsideAPI.setAuthToken(null);
    }

    /**
     * Lets the calls that the test started finish in it, not in the next one.
     */
    @Override
    protected void after() {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty());
    }

    private static void setStatic(Class<?> type, String name, Object value)
            throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Logs in to the stand-in as its seeded user, the way the login screen stores the token.
     */
    public static void logIn() {
        new OffsideLoginController("hincha@app.example", "offside123").execute();
        await(() -> OffsideAPP.sAppContext.offsideAPI.getAuthToken() != null);
    }

    /**
     * The screen in the main frame.
     */
    public static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_activity_frame);
    }

    /**
     * Taps a sliding-menu entry.
     */
    public static Fragment menu(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        return shown(main);
    }

    /**
     * Turns the main looper, its clock going with real time, until the condition holds:
     * background calls post their results to it.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs what is due on the main looper, e.g. a dialog button's click.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher activity, lets the splash time out and starts what it hands over to.
     */
    public static <T extends Activity> T launch(Class<T> expected) throws Exception {
        OffsideAPP app = OffsideAPP.sAppContext;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return start(expected, next);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
