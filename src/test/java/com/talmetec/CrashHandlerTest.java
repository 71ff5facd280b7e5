/*
 * Checks that CrashHandler, once installed, writes an uncaught exception to UsageAgent.errors and
 * then hands it to the handler that was the default before it. setUp installs a recording handler
 * as that earlier default, and it notes each exception it gets and how many reports existed at
 * that moment. crashThread throws on a fresh thread and joins it, so the whole chain has run
 * before the assertions. tearDown restores the JVM's own handler.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * The JVM's own default handler, put back in tearDown so that other tests keep normal
     * handling.
     */
    private Thread.UncaughtExceptionHandler original;
    // what the earlier handler saw: the exception, and how many reports existed when it ran
    private final List<Throwable> passedOn = new ArrayList<>();
    private final List<Integer> reportsSeen = new ArrayList<>();

    @Before
    public void setUp() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // The reports list is static, so it is emptied for each test.
        UsageAgent.errors.clear();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            passedOn.add(e);
            reportsSeen.add(UsageAgent.errors.size());
        });
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionIsReportedThenPassedOn() throws Exception {
        CrashHandler.getInstance().installHandler(RuntimeEnvironment.getApplication());
        RuntimeException crash = crashThread();
        assertEquals(1, UsageAgent.errors.size());
        String report = UsageAgent.errors.get(0);
        // A report starts with the exception's text, a newline, its first stack frame and another
        // newline.
        assertTrue(report.startsWith(crash.toString() + "\n" + crash.getStackTrace()[0] + "\n"));
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
        // One report already existed when the earlier handler ran, so reporting comes before
        // passing on.
        assertEquals(Integer.valueOf(1), reportsSeen.get(0));
    }

    @Test
    public void secondInstallChangesNothing() throws Exception {
        CrashHandler.getInstance().installHandler(RuntimeEnvironment.getApplication());
        CrashHandler.getInstance().installHandler(RuntimeEnvironment.getApplication());
        // One report and one pass-on after a second install show that the handler did not take
        // itself as its own predecessor.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        crashThread();
        assertEquals(1, UsageAgent.errors.size());
        assertEquals(1, passedOn.size());
    }

    private static RuntimeException crashThread() throws InterruptedException {
        RuntimeException crash = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The uncaught handler runs on the dying thread before it ends, so join returns only after
        // the report and the pass-on.
        thread.join();
        return crash;
    }
}
