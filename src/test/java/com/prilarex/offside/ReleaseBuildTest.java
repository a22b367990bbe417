package com.prilarex.offside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.news.GetNews;
import com.prilarex.offside.util.LogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * LogHelper takes the build's kind once, when it loads. This class has a configuration of its own
 * (the Crashlytics stand-in instrumented too, which changes nothing in it), so it runs in a sandbox
 * of its own where LogHelper loads in a build that is not debuggable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.crashlytics")
public class ReleaseBuildTest {

    @Test
    public void aReleaseBuildReportsErrorsToCrashlyticsAndLogsNothing() {
        OffsideAPP.sAppContext.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(LogHelper.IS_DEBUG);

        assertFalse(new GetNews().parseResponse("<html>no es JSON</html>"));
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable
                instanceof com.fasterxml.jackson.core.JsonProcessingException);
        assertTrue(ShadowLog.getLogsForTag("GetNews").isEmpty());
    }
}
