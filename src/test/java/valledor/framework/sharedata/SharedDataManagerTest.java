/*
 * Tests of SharedDataManager using real loopback sockets and Robolectric's shadow package and
 * activity managers. sendSharedData writes one line: the pid as 16 hex digits, then the message.
 * When nothing listens, it must log the failure rather than crash a thread. getDataByName reads a
 * file from the app's files folder, or gives null. checkSeeker reports through its callback 2001
 * when the listed process is a signed package offering SERVICE_ACTION and listens on the port, and
 * 2000 otherwise.
 */
package valledor.framework.sharedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import valledor.framework.common.FrameworkConstants;

@RunWith(RobolectricTestRunner.class)
public class SharedDataManagerTest {
    private static final String PEER = "org.example.peer";
    // this JVM's real pid: the code reads the real /proc/<pid>/net/tcp6
    private static final int PID = (int) ProcessHandle.current().pid();

    private Application app;
    private SharedDataManager manager;
    /**
     * Collects the codes checkSeeker passes to its callback; each check adds exactly one.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new SharedDataManager(app);
    }

    @Test
    public void sendSharedDataSendsPidHeaderAndMessageToLocalPort() throws Exception {
        // Makes Process.myPid() return PID, the value written into the header.
        ShadowProcess.setPid(PID);
        // Backlog 1 on loopback lets the connection queue until accept. The 5 s timeout makes
        // accept fail instead of hanging if nothing connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            // The test only accepts after this returns, so the call must not wait for the reply
            // written below.
            manager.sendSharedData(server.getLocalPort(), "hello\nworld");
            try (Socket peer = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
                new PrintWriter(peer.getOutputStream(), true).println("ok");
                // Example: pid 4242 gives "0000000000001092". The message's newline arrives as a
                // backslash and n, keeping the whole message on the one line readLine returns.
                assertEquals(String.format("%016x", PID) + "hello\\nworld", line);
            }
        }
    }

    @Test
    public void sendSharedDataWithNoListenerEndsWithoutCrash() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The send may run on its own thread, so a default handler is needed to catch an exception
        // thrown there.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // Threads started after this snapshot are joined for up to 5 s each, so the crash and
            // log checks run after the sender finishes.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            manager.sendSharedData(freePort(), "hello");
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t)) {
                    t.join(5000);
                }
            }
        } finally {
            // The previous handler is restored even if the send or a join throws.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertTrue(crashes.isEmpty());
        // The failure must be logged under this tag with exactly this message.
        assertTrue(ShadowLog.getLogsForTag("ShareDataClientSocket").stream()
                .anyMatch(l -> "SAF-A Exception:560001".equals(l.msg)));
    }

    @Test
    public void getDataByNameReadsFileFromFilesFolder() throws Exception {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "shared.txt"))) {
            out.write("score=7");
        }
        assertEquals("score=7", manager.getDataByName("shared.txt"));
    }

    @Test
    public void getDataByNameMissingFileGivesNull() {
        // A missing file gives null rather than an exception.
        assertNull(manager.getDataByName("absent.txt"));
    }

    @Test
    public void checkSeekerAcceptsSignedPeerListeningOnPort() throws Exception {
        installPeer(PEER, true);
        try (ServerSocket server = new ServerSocket(0)) {
            check(server.getLocalPort(), PEER);
        }
        assertEquals(Collections.singletonList(2001), results);
    }

    @Test
    public void checkSeekerRejectsPortWithNoListener() throws Exception {
        installPeer(PEER, true);
        // A listener is open, but on a different port, so the check must look at the port it is
        // given.
        try (ServerSocket otherPort = new ServerSocket(0)) {
            check(freePort(), PEER);
        }
        assertEquals(Collections.singletonList(2000), results);
    }

    @Test
    public void checkSeekerRejectsProcessWhosePackageOffersNoService() throws Exception {
        // The service belongs to another package, and PEER is installed signed but without it, so
        // only the service test fails.
        installPeer("org.example.other", true);
        try (ServerSocket server = new ServerSocket(0)) {
            check(server.getLocalPort(), PEER);
        }
        assertEquals(Collections.singletonList(2000), results);
    }

    @Test
    public void checkSeekerRejectsUnsignedPeer() throws Exception {
        // PEER offers the service but has null signatures.
        installPeer(PEER, false);
        try (ServerSocket server = new ServerSocket(0)) {
            check(server.getLocalPort(), PEER);
        }
        assertEquals(Collections.singletonList(2000), results);
    }

    // Lists this JVM as the process of processName, then asks whether it is a seeker listening on port.
    private void check(int port, String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                processName, PID, new String[] {processName});
        // "activity" is the name Context.ACTIVITY_SERVICE holds. The list has just this one
        // process, with PID as its pid.
        shadowOf((ActivityManager) app.getSystemService("activity")).setProcesses(Collections.singletonList(info));
        // results::add receives the verdict; the tests read it only after check returns.
        manager.checkSeeker(PID, port, app, results::add);
    }

    // Installs pkg with a service offering SERVICE_ACTION; PEER is also installed (without it) when pkg is not PEER.
    private void installPeer(String pkg, boolean signed) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Signed means one signature; unsigned means a null array.
        info.signatures = signed ? new Signature[] {new Signature("30820122")} : null;
        shadowOf(app.getPackageManager()).installPackage(info);
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = pkg + ".ShareService";
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // The intent filter with SERVICE_ACTION is what makes the service findable by that action.
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName(pkg, service.name), new IntentFilter(FrameworkConstants.SERVICE_ACTION));
        // PEER is the name check is called with, so it must be installed even when pkg is another
        // package.
        if (!PEER.equals(pkg)) {
            PackageInfo peer = new PackageInfo();
            peer.packageName = PEER;
            peer.signatures = new Signature[] {new Signature("30820122")};
            shadowOf(app.getPackageManager()).installPackage(peer);
        }
    }

    private static int freePort() throws Exception {
        // The probe is closed on return, so nothing listens on the port. Another process may still
        // take it before the test uses it.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }
}
