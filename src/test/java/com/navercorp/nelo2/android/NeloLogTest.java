package com.navercorp.nelo2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.navercorp.nelo2.android.util.NetworkStatusReceiver;
import com.navercorp.nelo2.android.util.NetworkUtil;
import com.navercorp.nelo2.server.NeloCollectorServer;
import com.navercorp.nelo2.thrift.ThriftNeloEvent;

import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The reporter end to end against the collector stand-in on 127.0.0.1: the host given to
 * NeloLog.init (CameraApplication passes the nelo.server setting there, else
 * LineCameraConst.NELO2_REPORT_SERVER) points it at this machine, and the port is the stand-in's.
 */
@RunWith(RobolectricTestRunner.class)
public class NeloLogTest {

    /**
     * Passed to every init call and expected back as projectName on each event the server
     * receives.
     */
    private static final String PROJECT = "line_camera_android_RELEASE";
    private NeloCollectorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, which getPort then returns, so the factory
        // below must read the port each time rather than fix it.
        server = new NeloCollectorServer(0);
        app = RuntimeEnvironment.getApplication();
        // ALL lets events go out on any connected network;
        // sendModesChooseBetweenSendingSavingAndDropping shows that the Wi-Fi-only modes refuse a
        // mobile connection.
        NeloLog.setNeloSendMode(NeloSendMode.ALL);
        // Init runs again before every test, so the transport always points at the server that
        // this test just started.
        assertTrue(NeloLog.init(app, "127.0.0.1", new ProtocolFactory() {
            // Read lazily from the current server, so each test's connector targets that test's
            // port instead of the default that ThriftFactory would report.
            public int getServerPort() {
                return server.getPort();
            }

            // Keeps ThriftFactory's connector so events travel in the same Thrift format the app
            // uses; only the port differs.
            public Nelo2Connector connector(Nelo2ConnectorFactory factory) throws Exception {
                return new ThriftFactory().connector(factory);
            }
        }, PROJECT, "14.2.21", "sno-user"));
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the static sender thread keeps running into the next
        // test until stopSender.
        server.stop();
    }

    /** Under Robolectric SystemClock.sleep only moves the fake clock, so the idle sender spins; end it. */
    @AfterClass
    @SuppressWarnings("removal")
    public static void stopSender() throws Exception {
        // logSendThread is private and static in NeloLog, so reflection is the only way shown to
        // reach it; a null value means no sender was started.
        Field field = NeloLog.class.getDeclaredField("logSendThread");
        field.setAccessible(true);
        Thread sender = (Thread) field.get(null);
        if (sender != null) {
            // Thread.stop is marked for removal, hence the SuppressWarnings on the method; join
            // then waits at most 5000 ms for the thread to die.
            sender.stop();
            sender.join(5000);
        }
    }

    @Test
    public void initAsCameraApplicationDoes() {
        // Uses a plain ThriftFactory, as the app itself does, so the port comes from ThriftFactory
        // and is expected to be 10006.
        assertTrue(NeloLog.init(app, "127.0.0.1", new ThriftFactory(), PROJECT, "14.2.21", "sno-user"));
        NeloLog.putCustomMessage("Device", "robolectric");

        // "NELO_Default" is the instance name that init registers; its transport's handle keeps
        // the report host and the custom messages.
        assertTrue(NeloLog.isInit("NELO_Default"));
        Transport transport = NeloLog.getTransport("NELO_Default");
        assertEquals("127.0.0.1", transport.getHandle().reportServer);
        assertEquals(10006, transport.protocolFactory.getServerPort());
        assertEquals("robolectric", transport.getHandle().customMessage.get("Device"));
        // Init is also expected to write nelo2_install.id under the app's files directory and to
        // make CrashHandler the default uncaught exception handler.
        assertTrue(new File(app.getFilesDir(), "nelo2_install.id").exists());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void errorIsQueuedAndSentWithTheAppFields() throws Exception {
        NeloLog.putCustomMessage("Device", "robolectric");
        // error(tag, message): the message becomes the event body, and the tag is expected in the
        // errorCode field.
        NeloLog.error("CameraCtrl", "camera open failed");

        ThriftNeloEvent event = await("camera open failed");
        assertEquals(PROJECT, event.projectName);
        assertEquals("14.2.21", event.projectVersion);
        // Event fields are ByteBuffers and must be decoded through text; UserId is the last init
        // argument, and Device comes from putCustomMessage.
        assertEquals("ERROR", text(event.fields.get("logLevel")));
        assertEquals("CameraCtrl", text(event.fields.get("errorCode")));
        assertEquals("sno-user", text(event.fields.get("UserId")));
        assertEquals("robolectric", text(event.fields.get("Device")));
    }

    @Test
    public void uncaughtExceptionIsSentSilentlyAndPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // The CrashHandlers below are built after this handler is installed, and the test expects
        // both of them to hand their throwable on to it, giving a count of 2.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            IllegalStateException ignored = new IllegalStateException("not reported");
            // NONE mode must report nothing at all, yet it still passes the throwable on.
            new CrashHandler(app, CrashReportMode.NONE, "NELO_Default", false).uncaughtException(Thread.currentThread(), ignored);
            IllegalStateException crash = new IllegalStateException("silent crash");
            new CrashHandler(app, CrashReportMode.SLIENT, "NELO_Default", false).uncaughtException(Thread.currentThread(), crash);

            // A crash event's body is the throwable's toString, here
            // "java.lang.IllegalStateException: silent crash".
            ThriftNeloEvent event = await(crash.toString());
            assertEquals("CrashDump", event.logSource);
            assertEquals("FATAL", text(event.fields.get("logLevel")));
            assertTrue(text(event.fields.get("Exception")).contains("silent crash"));
            // The DmpData field is expected to carry device details, checked here through its
            // "MODEL: " line.
            assertTrue(text(event.fields.get("DmpData")).contains("MODEL: "));
            assertEquals(2, passedOn.size());
            // Every event received so far is checked, so the NONE-mode message cannot have slipped
            // through ahead of the silent crash.
            for (ThriftNeloEvent earlier : server.received()) {
                assertFalse(new String(earlier.body.array()).contains("not reported"));
            }
        } finally {
            // Restores the earlier default handler, because CrashHandler and init replace it and
            // initAsCameraApplicationDoes asserts on it.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void dialogSendsTheCrashWhenTheUserPressesOk() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // In DIALOG mode notifyDialog only starts CrashReportDialog; nothing is expected to be
            // sent until the user answers.
            new CrashHandler(app, CrashReportMode.DIALOG, "NELO_Default", false).notifyDialog(new IllegalStateException("dialog crash"));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(CrashReportDialog.class.getName(), started.getComponent().getClassName());

            // setup drives the activity through create, start and resume so that mDialog exists;
            // idling the main looper then runs the work posted by the click.
            CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, started).setup().get();
            dialog.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ThriftNeloEvent event = await("java.lang.IllegalStateException: dialog crash");
            assertEquals("CrashDump", event.logSource);
            // The crash event must carry the same SessionID that NeloLog reports.
            assertEquals(NeloLog.getSessionID(), text(event.fields.get("SessionID")));
            assertTrue(dialog.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void offlineEventsWaitInTheFileQueueAndGoOutOnceOnline() throws Exception {
        // With no active network the error cannot be sent, so it is written to the file queue. The
        // test treats a size of 8 as an empty queue: it waits until the size exceeds 8, and after
        // sending expects exactly 8 again.
        ShadowConnectivityManager network = offline();
        NeloLog.error("Offline", "kept while offline");
        final FileHandler files = NeloLog.getInstance().getFileHandler();
        waitUntil(() -> files.getFileSize() > 8);

        // A connected Wi-Fi network is made active, and CONNECTIVITY_ACTION is delivered straight
        // to NetworkStatusReceiver so the reporter reacts to the change within the test.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        new NetworkStatusReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        await("kept while offline");
        assertEquals(8, files.getFileSize());
    }

    @Test
    public void sendModesChooseBetweenSendingSavingAndDropping() throws Exception {
        ShadowConnectivityManager network = offline();
        // Only a mobile network is connected and none is active: ALL permits sending, while
        // ONLY_WIFI_WITH_FILE_SAVE and SESSION_BASE refuse.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.checkNeloCanSendLog(app, NeloSendMode.ALL));
        assertFalse(NetworkUtil.checkNeloCanSendLog(app, NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE));
        assertFalse(NetworkUtil.checkNeloCanSendLog(app, NeloSendMode.SESSION_BASE));

        Transport transport = NeloLog.getTransport("NELO_Default");
        FileHandler files = NeloLog.getInstance().getFileHandler();
        // WITHOUT_FILE_SAVE drops the event on mobile, so the file queue stays at its empty size
        // of 8.
        transport.setNeloSendMode(NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE);
        transport.sendNeloEvent(transport.getNeloEvent("dropped", "INFO", null, null, 1L, null));
        assertEquals(8, files.getFileSize());
        transport.setNeloSendMode(NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE);
        // WITH_FILE_SAVE keeps the refused event in the file queue, where it becomes the first
        // saved log.
        transport.sendNeloEvent(transport.getNeloEvent("saved", "INFO", null, null, 1L, null));
        assertEquals("saved", files.getSavedLogs().get(0).getBody());
        transport.setNeloSendMode(NeloSendMode.ALL);
        // ALL sends the event even over mobile.
        transport.sendNeloEvent(transport.getNeloEvent("sent on mobile", "INFO", null, null, 1L, null));
        await("sent on mobile");
    }

    @Test
    public void savingAndFlushingDoNotHangWhenTheSenderTakesTheLastEvent() throws Exception {
        final LogQueue queue = NeloLog.getLogQueue();
        final FileHandler files = NeloLog.getInstance().getFileHandler();
        // Runs 2000 rounds on its own thread, each queuing an event for instance "Other" and then
        // saving to the device, and queuing it again and then flushing. The sender thread can take
        // the last queued event in between, and the test fails if this thread is still alive after
        // 10 s.
        Thread saver = new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                NeloEvent other = new NeloEvent();
                other.setInstanceName("Other");
                queue.put(other);
                files.saveNeloEventToDevice(null);
                queue.put(other);
                NeloLog.getInstance().flush();
            }
        });
        // Daemon, so that a hung thread cannot keep the test JVM alive.
        saver.setDaemon(true);
        saver.start();
        saver.join(10000);
        assertFalse(saver.isAlive());
    }

    @Test
    public void levelFilterDropsLowerLevels() throws Exception {
        NeloLogInstance instance = NeloLog.getInstance();
        // The filter lives on the shared instance, so the finally block puts it back to DEBUG for
        // the later tests.
        instance.setLogLevelFilter(Nelo2LogLevel.ERROR);
        try {
            NeloLog.warn("filtered warning", "Tag");
            NeloLog.error("Tag", "passed error");
            await("passed error");
            // The scan runs only after "passed error" has arrived, so an earlier warning would
            // already be among the received events.
            for (ThriftNeloEvent event : server.received()) {
                assertFalse(new String(event.body.array()).contains("filtered warning"));
            }
        } finally {
            instance.setLogLevelFilter(Nelo2LogLevel.DEBUG);
        }
    }

    @Test
    public void deniedEventThrowsAndClosesTheConnection() throws Exception {
        // Talks to the server directly with an empty NeloEvent; the server denies it, and the
        // connector must throw TTransportException and be closed afterwards.
        ThriftConnector connector = new ThriftConnector("127.0.0.1", server.getPort(), StandardCharsets.UTF_8, 5000, "thrift", false);
        try {
            connector.sendMessage(new NeloEvent(), false);
            fail("a denied event must throw");
        } catch (TTransportException expected) {
            assertFalse(connector.isOpen());
        }
    }

    private ShadowConnectivityManager offline() {
        // Removes every network and the active one, so connectivity checks see nothing; the shadow
        // is returned so a test can add networks back.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE));
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        return network;
    }

    /** Takes events until one has this body; other tests' leftovers may come first. */
    private ThriftNeloEvent await(String body) throws InterruptedException {
        // Each take waits up to 10 s, and a null ends the loop, which then fails. Non-matching
        // events are discarded, including leftovers from other tests.
        for (ThriftNeloEvent event = server.take(10000); event != null; event = server.take(10000)) {
            if (body.equals(new String(event.body.array(), StandardCharsets.UTF_8))) {
                return event;
            }
        }
        throw new AssertionError("no event with body " + body);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, for about 10 s, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(ByteBuffer value) {
        // Decodes the whole backing array, so the buffer is expected to wrap exactly the field's
        // bytes.
        return new String(value.array(), StandardCharsets.UTF_8);
    }
}
