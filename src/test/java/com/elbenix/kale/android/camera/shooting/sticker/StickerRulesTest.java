/*
 * Robolectric tests of sticker rules, covering ready-status changes, trigger checks and sound
 * selection on face data, and the download task. The download is run against an in-process HTTP
 * server. setUp points the shared KaleConfig singleton at the test application and saves its CDN
 * address. tearDown restores the address and stops any server, since the config is global and
 * later tests would otherwise reach the local server.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbenix.kale.android.config.KaleConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {
    private HttpServer server;
    private String oldCdn;

    @Before
    public void setUp() {
        KaleConfig.INSTANCE.context = RuntimeEnvironment.getApplication();
        oldCdn = KaleConfig.INSTANCE.server.cdnServer;
    }

    @After
    public void tearDown() {
        KaleConfig.INSTANCE.server.cdnServer = oldCdn;
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * modifiedDate 5 matches the 5 in the one path the test server answers, /sticker/8/5.zip.
     */
    private static Sticker sticker(long id, Sticker.DownloadType type) {
        Sticker sticker = new Sticker();
        sticker.stickerId = id;
        sticker.modifiedDate = 5;
        sticker.downloadType = type;
        return sticker;
    }

    @Test
    public void readyStatusChanges() {
        // A LOCAL sticker starts READY, a MANUAL one INITIAL.
        assertEquals(StickerStatus.ReadyStatus.READY, new StickerStatus(sticker(1, Sticker.DownloadType.LOCAL)).getReadyStatus());
        StickerStatus status = new StickerStatus(sticker(2, Sticker.DownloadType.MANUAL));
        assertEquals(StickerStatus.ReadyStatus.INITIAL, status.getReadyStatus());
        status.setReadyStatus(StickerStatus.ReadyStatus.DOWNLOADING);
        assertEquals(StickerStatus.ReadyStatus.DOWNLOADING, status.getReadyStatus());
        // READY is applied on the main thread, with the download date
        status.setReadyStatus(StickerStatus.ReadyStatus.READY);
        assertEquals(StickerStatus.ReadyStatus.DOWNLOADING, status.getReadyStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StickerStatus.ReadyStatus.READY, status.getReadyStatus());
        assertTrue(status.downloadedDate > 0);

        // Database values map to states: 1 is INITIAL and 4 is READY_OLD. INITIAL shows a status
        // only for MANUAL stickers, and DOWNLOADING shows progress for them.
        assertEquals(StickerStatus.ReadyStatus.INITIAL, StickerStatus.ReadyStatus.fromDbValue(1));
        assertEquals(StickerStatus.ReadyStatus.READY_OLD, StickerStatus.ReadyStatus.fromDbValue(4));
        assertTrue(StickerStatus.ReadyStatus.INITIAL.ableToShowStatus(Sticker.DownloadType.MANUAL));
        assertFalse(StickerStatus.ReadyStatus.INITIAL.ableToShowStatus(Sticker.DownloadType.AUTO));
        assertTrue(StickerStatus.ReadyStatus.DOWNLOADING.ableToShowProgress(Sticker.DownloadType.MANUAL));
    }

    @Test
    public void triggersDecideDrawingAndSounds() {
        FaceModel faceModel = new FaceModel();
        // A new FaceModel already holds a first FaceData; each trigger is checked with its flag
        // off and then on.
        FaceData fd = faceModel.fds.get(0);
        StickerItem item = new StickerItem();
        assertFalse(TriggerType.FACE_DETECT.checkAbleToDraw(fd, item));
        fd.isValid = true;
        assertTrue(TriggerType.FACE_DETECT.checkAbleToDraw(fd, item));
        assertFalse(TriggerType.MOUTH_OPEN.checkAbleToDraw(fd, item));
        fd.mouthOpened = true;
        assertTrue(TriggerType.MOUTH_OPEN.checkAbleToDraw(fd, item));
        faceModel.currentTimeMillis = 1000;
        fd.mouthStartTime = 900;
        fd.mouthEndTime = 1000;
        // With the clock at 1000, mouthStartTime 900 and mouthEndTime 1000, the plain begin
        // trigger fails while its exclusive variant still draws.
        assertFalse(TriggerType.MOUTH_OPEN_BEGIN.checkAbleToDraw(fd, item));
        assertTrue(TriggerType.EXCLUSIVE_MOUTH_OPEN_BEGIN.checkAbleToDraw(fd, item));

        // A begin sound starts on MOUTH_OPEN, hands over to FACE_DETECT and does not loop.
        StickerSound.SoundEffect begin = new StickerSound.SoundEffect(TriggerType.MOUTH_OPEN_BEGIN, null);
        assertEquals(TriggerType.MOUTH_OPEN, begin.startType);
        assertEquals(TriggerType.FACE_DETECT, begin.nextType);
        assertFalse(begin.triggerType.useLoop());

        Sticker sticker = sticker(3, Sticker.DownloadType.AUTO);
        sticker.sound = true;
        DownloadedSticker downloaded = new DownloadedSticker();
        // The sound item with no trigger type, resource 7, is expected to become the background
        // music, which the bgmUri check ending in /7 confirms. The MOUTH_OPEN item sets the
        // maximum trigger type.
        downloaded.soundItems = Arrays.asList(new SoundItem.Builder().resourceId(7).build(),
                new SoundItem.Builder().triggerType(TriggerType.MOUTH_OPEN).resourceId(8).build());
        downloaded.items = Arrays.asList(new StickerItem.Builder().triggerType(TriggerType.MOUTH_OPEN).faceIdx(1).build());
        sticker.setDownloaded(downloaded);
        assertEquals(TriggerType.MOUTH_OPEN, sticker.getMaxTriggerType());
        // Although the item sets faceIdx 1, an effective index of 0 is expected for 2.
        assertEquals(0, sticker.getEffectiveFaceIdx(2));

        StickerSound.ViewModel model = new StickerSound.ViewModel();
        model.loadedSticker.onNext(sticker);
        model.build(sticker);
        assertTrue(model.bgmUri.toString().endsWith("/7"));
        model.activatedSound.set(new ActivatedSound(TriggerType.MOUTH_OPEN, 1));
        // A MOUTH_CLOSE stops the active effect only when its second argument matches the active
        // sound's, here 1.
        assertFalse(model.isStopEffect(new ActivatedSound(TriggerType.MOUTH_CLOSE, 2)));
        assertTrue(model.isStopEffect(new ActivatedSound(TriggerType.MOUTH_CLOSE, 1)));
    }

    private String startServer() throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds sticker.json and an upper-case Face.PNG, and the download test later
        // expects face.png, so names are expected lower-cased on unzip. Closing the stream before
        // toByteArray writes the archive's central directory.
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("sticker.json"));
        zos.write("{\"result\":{\"items\":[]}}".getBytes("UTF-8"));
        zos.putNextEntry(new ZipEntry("Face.PNG"));
        zos.write(new byte[]{1, 2, 3});
        zos.close();
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sticker/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/sticker/8/5.zip");
            byte[] body = found ? zip.toByteArray() : new byte[0];
            // A length of -1 sends the 404 with no body; only /sticker/8/5.zip gets the zip.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void downloadUnzipsIntoTheStickerDirOrRollsBack() throws Exception {
        KaleConfig.INSTANCE.server.cdnServer = startServer();

        Sticker missing = sticker(7, Sticker.DownloadType.MANUAL);
        StickerStatus failed = new StickerStatus(missing);
        failed.setReadyStatus(StickerStatus.ReadyStatus.DOWNLOADING);
        // run executes on the test thread, so the failure state is already visible without idling
        // the looper.
        new StickerDownloaderTask(missing, failed).run();
        assertEquals(StickerStatus.ReadyStatus.FAILED_OR_UPDATED, failed.getReadyStatus());
        File root = StickerHelper.getStickerDir(7).getParentFile();
        // No file or folder whose name starts with 7 may remain beside the sticker folders, so a
        // failed download has to leave nothing behind.
        for (String name : root.list()) {
            assertFalse(name, name.startsWith("7"));
        }

        Sticker found = sticker(8, Sticker.DownloadType.MANUAL);
        StickerStatus ready = new StickerStatus(found);
        ready.setReadyStatus(StickerStatus.ReadyStatus.DOWNLOADING);
        new StickerDownloaderTask(found, ready).run();
        // As in the status test, READY arrives only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StickerStatus.ReadyStatus.READY, ready.getReadyStatus());
        assertTrue(new File(StickerHelper.getStickerDir(8), "face.png").exists());
        assertTrue(StickerHelper.getJsonFromSticker(found).contains("items"));
        // buildLutBitmap returns null for this package.
        assertNull(found.buildLutBitmap());
    }
}
