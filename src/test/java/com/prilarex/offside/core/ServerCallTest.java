/*
 * Checks how OffsideCall routes a server reply to its callbacks, under Robolectric with the AppRun
 * rule applied to each test. The nested Answer call never touches the network: doInBackground
 * returns a prepared status and content map, and each overridden callback appends its name to a
 * list in the order it fires. The tests compare that list for each status code. They then check
 * the toast a failure leaves behind, and that a news fetch with no active network shows the
 * offline message and leaves the news list null.
 */
package com.prilarex.offside.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.prilarex.offside.AppRun;
import com.prilarex.offside.news.GetNews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {

    /**
     * A call whose server answers the given status and body, recording the callbacks it gets.
     */
    static class Answer extends OffsideCall<Void, Void, Map<?, ?>> {
        /**
         * Holds callback names in firing order; the assertions compare whole lists, so order and
         * duplicates both matter.
         */
        final List<String> calls = new ArrayList<>();
        final Map<String, Object> response;
        final boolean parses;

        Answer(Integer status, String content, boolean parses) {
            this.parses = parses;
            // A null status gives a null response map, which models a request that got no reply at
            // all; the first test expects this case to end in onOtherFail with status -1.
            if (status == null) {
                response = null;
            } else {
                response = new HashMap<>();
                response.put(OffsideAPI.STATUS_CODE, status);
                response.put(OffsideAPI.CONTENT, content);
            }
        }

        List<String> run() {
            // execute runs doInBackground away from the calling code, so the log is read only
            // after onComplete has added its entry.
            execute();
            AppRun.await(() -> calls.contains("complete"));
            return calls;
        }

        @Override
        public Map<?, ?> doInBackground(Void... values) {
            return response;
        }

        @Override
        public boolean parseResponse(String content) {
            calls.add("parse");
            return parses;
        }

        @Override
        protected void onComplete() {
            // Calling super keeps the base class's own completion work; the override only adds the
            // log entry.
            super.onComplete();
            calls.add("complete");
        }

        @Override
        protected void onSuccess() {
            calls.add("success");
        }

        @Override
        protected void onAuthFail(String content) {
            calls.add("auth");
        }

        @Override
        protected void onOtherFail(int status, String content) {
            // Calling super keeps the base failure handling, including any message it shows, which
            // the second test reads through the latest toast.
            super.onOtherFail(status, content);
            calls.add("fail " + status);
        }

        @Override
        protected void onNotAcceptable(String content) {
            calls.add("not acceptable");
        }

        @Override
        protected void onServiceUnavailable(String content) {
            calls.add("unavailable");
        }

        @Override
        protected void onAppLockedOutVersion(int status, String content) {
            calls.add("outdated");
        }
    }

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void eachStatusReachesItsCallback() {
        // A 200 that parses goes parse, complete, success; when parseResponse returns false the
        // same 200 ends as "fail 200", so a parse failure is reported through onOtherFail with the
        // original status.
        assertEquals(List.of("parse", "complete", "success"), new Answer(200, "{}", true).run());
        assertEquals(List.of("parse", "complete", "fail 200"), new Answer(200, "{}", false).run());
        // 401 and 410 never call parse and never reach onOtherFail. 406 and 503 call their own
        // hook and then onOtherFail, with 406's hook firing before complete and 503's after it.
        assertEquals(List.of("complete", "auth"), new Answer(401, "{}", true).run());
        assertEquals(List.of("not acceptable", "complete", "fail 406"),
                new Answer(406, "{}", true).run());
        assertEquals(List.of("complete", "outdated"), new Answer(410, "{}", true).run());
        assertEquals(List.of("complete", "unavailable", "fail 503"),
                new Answer(503, "{}", true).run());
        // No answer at all: the request itself failed.
        assertEquals(List.of("complete", "fail -1"), new Answer(null, null, true).run());
    }

    @Test
    public void aFailureShowsTheServersMessageElseTheGenericError() {
        // A JSON body with error_message has that text shown, while a body that is not JSON, here
        // an HTML 500 page, falls back to the generic error text.
        new Answer(406, "{\"error_message\": \"El partido ya se jugó\"}", true).run();
        assertEquals("El partido ya se jugó", ShadowToast.getTextOfLatestToast());
        new Answer(500, "<html>Internal error</html>", true).run();
        assertEquals("Ocurrió un error. Inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheCallSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) OffsideAPP.sAppContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity check find no connection.
        // Waiting for any toast then catches the offline message, and mNews stays null because
        // nothing was fetched.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new GetNews().execute();
        AppRun.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No hay conexión a Internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, OffsideAPP.sAppContext.mNews);
    }
}
