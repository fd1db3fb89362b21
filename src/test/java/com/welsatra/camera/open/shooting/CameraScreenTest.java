/*
 * Base class for the camera screen tests. Before each test it starts ContentServerStandIn, points
 * the app at it through system properties, installs the Device shadows, opens CameraActivity, runs
 * the preview surface callbacks and waits for CameraModel.readyToPreview. Subclasses then act
 * through tap and touch, which assert that the control is visible and then settle. settle advances
 * the main looper's fake clock and sleeps briefly so worker threads can progress. tc and
 * awaitSaved read controller state and saved photos, and tearDown destroys the activity and lets
 * pending work run before stopping the server.
 */
package com.welsatra.camera.open.shooting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welsatra.camera.open.Device;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.CameraActivity;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.shooting.model.CameraModel;

import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.standin.content.ContentServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.welsatra.camera.open.shooting.controller.CameraImageSaver;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** The camera screen opened on Robolectric's camera, with the app's content server stand-in; one job class per JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Device.JpegCamera.class, Device.FrameEgl.class, Device.InputSurfaceCodec.class, Device.Ffmpeg.class})
public abstract class CameraScreenTest {
    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());
    private org.robolectric.android.controller.ActivityController<CameraActivity> screen;
    CameraActivity activity;
    // Static so that every test in the JVM reuses one port: the first start gets 0, and the port
    // returned by start is stored for later tests.
    private static int port; // the server types read the port once per JVM

    @After
    public void tearDown() throws Exception {
        // The lifecycle is wound down in Android's order, and the settles that follow run
        // callbacks posted during shutdown before the server goes away.
        screen.pause().stop().destroy();
        for (int i = 0; i < 10; i++) settle();
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Permissions.grantManifestPermissions();
        // Both properties are set before the activity is built, because the app reads the server
        // type and port from them.
        System.setProperty(ServerTypeHelper.SERVER_TYPE_PROPERTY, "LOCAL");
        System.setProperty(ServerType.LOCAL_PORT_PROPERTY, String.valueOf(port = server.start(port)));
        Device.setUp();
        // Marks the welcome as shown so that it never covers the camera controls.
        AppPreferenceAsyncImpl.instance().setWelcomeShown(true);
        // Robolectric ends the saver's worker looper after each test; the app's process would keep it.
        ReflectionHelpers.setStaticField(CameraImageSaver.class, "instance", null);
        screen = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = screen.get();
        // The device creates the preview surface; Robolectric does not, so its callbacks are run here.
        SurfaceView surface = activity.findViewById(R.id.camera_surface);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // The SurfaceView registers itself as a callback; only the other callbacks get
            // surfaceCreated, so the surface's own handling is not run twice.
            if (cb != surface) cb.surfaceCreated(surface.getHolder());
        }
        final AtomicBoolean ready = new AtomicBoolean();
        // ready::set stores each emitted value, so a later false would clear the flag again.
        CameraModel.readyToPreview.subscribe(ready::set);
        // The camera opens on a worker thread: wait by the clock, as a loaded machine is slow.
        for (long end = System.currentTimeMillis() + 120_000; !ready.get() && System.currentTimeMillis() < end; ) settle();
        assertTrue(ready.get());
    }

    static void settle() throws InterruptedException {
        // The first idle runs posts delayed by up to 600 ms of fake time, the sleep gives worker
        // threads real time to post results, and the second idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    /** A tap on a control the user sees: shown, with a size. */
    static void tap(android.view.View view) throws InterruptedException {
        // A hidden or zero-sized control fails the assertion instead of taking a click a user
        // could not make.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        // Twenty settles advance the main looper about 12 s of fake time, enough for delayed
        // animations and posts to finish.
        for (int i = 0; i < 20; i++) settle();
    }

    /** A finger's tap at the view's centre, through the window (a list row is picked by its list's touch). */
    static void touch(android.view.View view) throws InterruptedException {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // The position is in window coordinates, so the event sent to the root view reaches the
        // view's centre through every parent, and a list's own touch handling can pick the row.
        view.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        for (int i = 0; i < 20; i++) settle();
    }

    TakeCtrl tc() {
        // Reads the camera fragment's field named "tc" by reflection, so renaming that field
        // breaks every subclass.
        return ReflectionHelpers.getField(activity.getCameraFragment(), "tc");
    }

    static File[] awaitSaved() throws InterruptedException {
        File[] saved = {};
        // Polls the save directory for up to 80 settle rounds for files ending in _photo.jpg and
        // stops at the first non-empty listing.
        for (int i = 0; i < 80 && saved.length == 0; i++) {
            settle();
            saved = CameraBitmapSaver.getSaveDirectoryANRSafely().listFiles((dir, name) -> name.endsWith("_photo.jpg"));
        }
        return saved;
    }
}
