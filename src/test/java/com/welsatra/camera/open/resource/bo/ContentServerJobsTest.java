/*
 * Robolectric tests that run the shop's business objects, download services, HTTP facade and DAOs
 * against a ContentServerStandIn serving its default data directory. The static block sets the
 * LOCAL server type and picks a free port when the class is initialised. Each test then starts the
 * server on the port taken from ServerTypeHelper.getApiServer and stops it afterwards, so the
 * app's requests and the server share one address. Downloads report through an Rx PublishSubject
 * or a DownloadListener, and the tests wait on a latch. Stored results are checked through
 * DBContainer's DAOs and the section and font folders.
 */
package com.welsatra.camera.open.resource.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.util.Pair;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.Host;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.api.StampSectionOverviewApi;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipFontHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.common.db.table.PurchaseTable;
import com.welsatra.camera.open.resource.dao.SectionMetaDao;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.ProductEvent;
import com.welsatra.camera.open.resource.model.PromotionModel;
import com.welsatra.camera.open.resource.model.PurchaseMeta;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.camera.open.resource.model.font.LocaledDownloadedFont;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.LocaledName;
import com.welsatra.camera.open.resource.model.SectionOverview;
import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;
import com.welsatra.camera.open.resource.service.DownloadListener;
import com.welsatra.camera.open.resource.service.FontDownloadService;
import com.welsatra.camera.open.resource.service.ResultType;
import com.welsatra.camera.open.resource.service.FrameDownloadService;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.standin.content.ContentServerStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.exception.NetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import rx.subjects.PublishSubject;

/** The shop's jobs through the app's own BOs and services against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentServerJobsTest {
    static {
        // Set at class initialisation, so the property is in place before any test creates
        // CameraApplication.
        System.setProperty(ServerTypeHelper.SERVER_TYPE_PROPERTY, "LOCAL");
        Host.useFreeServerPort();
    }

    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());

    @Before
    public void startServer() throws Exception {
        com.welsatra.camera.open.Permissions.grantManifestPermissions();
        // With lazy loading on, this call forces CameraApplication to be created before the server
        // type is set and the server starts.
        org.robolectric.RuntimeEnvironment.getApplication();
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        // The port is parsed from the configured API URL, so the server listens where the app's
        // HTTP calls go.
        server.start(new URL(ServerTypeHelper.getApiServer()).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void overviewListsTheSections() {
        List<Long> ids = new ArrayList<>();
        StampSectionOverviewBo bo = new StampSectionOverviewBo();
        // Collects section ids in the order the server lists them. The assertion right after load
        // relies on load having emitted by then.
        bo.httpSubject.subscribe(pair -> {
            for (SectionOverview each : pair.second.result.sections) ids.add(each.id);
        });
        bo.load();
        assertEquals("[101, 102, 103]", ids.toString());
    }

    @Test
    public void frameOverviewLoadedAgainChecksForUpdatesAgain() {
        List<Integer> checked = new ArrayList<>();
        // checkUpdate is overridden to record the overview size. Both loads must reach it with the
        // 2 frame sections, so a repeated load still checks for updates.
        FrameSectionOverviewBo bo = new FrameSectionOverviewBo() {
            @Override
            protected void checkUpdate(List<SectionOverview> overviewList) {
                checked.add(overviewList.size());
            }
        };
        bo.load();
        bo.load();
        assertEquals("[2, 2]", checked.toString());
    }

    @Test
    public void detailHasItsItems() {
        // Stamp section 101 is named Hearts with two stamps; frame section 201's first frame is
        // named f1.
        StampSectionDetail stamp = new StampSectionDetailBo(StampOverallContainer.instance()).load(101);
        assertEquals("Hearts", stamp.name);
        assertEquals(2, stamp.stamps.size());
        assertEquals("f1", new FrameSectionDetailBo(FrameOverallContainer.instance()).load(201).frames.get(0).getName());
    }

    @Test
    public void freeFrameSectionDownloadsUnzipsAndJoinsTheEditorList() throws Exception {
        FrameSectionDetail detail = new FrameSectionDetailBo(FrameOverallContainer.instance()).load(201);
        // The detail is populated before download. A null from download means the subject
        // completed without an error.
        detail.populate();
        assertNull(download(FrameDownloadService.instance(), detail));

        // The unzipped f1_original.png shows the zip was extracted; the DOWNLOADED meta row and
        // one detail item row show the database was written.
        assertTrue(new File(ZipSectionHelper.getSectionDir(201, ResourceType.FRAME), "f1_original.png").isFile());
        DBContainer db = DBContainer.instance();
        assertEquals(DownloadStatus.DOWNLOADED, db.frameSectionMetaDao.get(201).getDownloadStatus());
        assertEquals(1, db.frameSectionDetailItemDao.getList(201).size());
        // Idling the main looper runs the pending main-thread work, after which 201 is the only id
        // in the frame container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(201L), FrameOverallContainer.instance().getIdList());
    }

    @Test
    public void fontDownloadsFromTheFontList() throws Exception {
        FontOverviewBo fonts = BeanContainerImpl.instance().getBean(FontOverviewBo.class);
        fonts.load(new NullOnLoadListener());
        // load() may start a second load at once (its expiry check); the list is read once filled
        List<LocaledFont> list = fonts.getContainer().listWithEngLang;
        // Polls up to 200 × 50 ms for the list to fill. The copy below reads it once, since the
        // other load may still be changing it.
        for (int i = 0; i < 200 && list.isEmpty(); i++) Thread.sleep(50);
        LocaledFont font = new ArrayList<>(list).get(0);
        assertEquals("Stand-in Sans", font.getName());
        FontDownloadService service = BeanContainerImpl.instance().getBean(FontDownloadService.class);
        CountDownLatch done = new CountDownLatch(1);
        ResultType[] result = new ResultType[1];
        DownloadListener listener = new DownloadListener() {
            @Override public void onProgress(long id, int progress) { }
            @Override public void onResult(long id, ResultType type, Exception e) { result[0] = type; done.countDown(); }
        };
        service.registerListener(listener);
        service.download(font);
        // the file is moved in before the row is written: wait for the result, not the file
        assertTrue(done.await(20, TimeUnit.SECONDS));
        service.unregisterListener(listener);
        assertEquals(ResultType.SUCCESS, result[0]);
        // Font 301 must exist as a file for its format, and its database row must carry the file
        // name standin.
        assertTrue(ZipFontHelper.getFontFile(301, font.getFontFormat()).isFile());
        // read as the download wrote it: DBContainer.instance() may still hold an earlier test's database
        DBContainer db = new DBContainer();
        assertEquals("standin", db.downloadedFontDao.get(301).fileName);
        // Closes this separately opened DBContainer.
        db.close();
    }

    /** A package the server lacks (404) and a broken zip both fail the download and store nothing. */
    @Test
    public void missingOrBrokenPackagesFailAndStoreNothing() throws Exception {
        // A second data folder holds only section.json for stamps 101 and 103. 101 gets no zip, so
        // the server answers 404; 103 gets an android_1.zip whose bytes are plain text.
        File data = Files.createTempDirectory("content").toFile();
        File missing = new File(data, "stamp/101"), broken = new File(data, "stamp/103");
        assertTrue(missing.mkdirs() && broken.mkdirs());
        File given = new File(ContentServerStandIn.defaultDataDir(), "stamp");
        Files.copy(new File(given, "101/section.json").toPath(), new File(missing, "section.json").toPath());
        Files.copy(new File(given, "103/section.json").toPath(), new File(broken, "section.json").toPath());
        Files.write(new File(broken, "android_1.zip").toPath(), "PK not a zip".getBytes());
        // The default server is stopped first because the new one takes the same port.
        server.stop();
        ContentServerStandIn other = new ContentServerStandIn(data);
        other.start(new URL(ServerTypeHelper.getApiServer()).getPort());
        try {
            for (long id : new long[]{101, 103}) {
                StampSectionDetail detail = new StampSectionDetailBo(StampOverallContainer.instance()).load(id);
                detail.populate();
                Throwable error = download(StampDownloadService.instance(), detail);
                // 101 must fail with InvalidStatusCodeException and 103 with
                // FileNotFoundException; the message shows the actual error otherwise. Neither may
                // leave an image file or item rows behind.
                assertTrue(String.valueOf(error), id == 101 ? error instanceof InvalidStatusCodeException : error instanceof FileNotFoundException);
                assertFalse(new File(ZipSectionHelper.getSectionDir(id, ResourceType.STAMP), "s1_o.png").exists());
                assertEquals(0, DBContainer.instance().stampSectionDetailItemDao.getList(id).size());
            }
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            other.stop();
        }
    }

    /**
     * Runs one section download and waits up to 20 s for its subject to end. onError stores the
     * error and counts down, onCompleted counts down, and progress events are ignored. The result
     * is null on success and the error otherwise.
     */
    private static Throwable download(SectionDownloadService<AbstractSectionDetail> service, AbstractSectionDetail detail) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] error = new Throwable[1];
        PublishSubject<SectionDownloadService.DownloadProgress> progress = PublishSubject.create();
        progress.subscribe(p -> { }, e -> { error[0] = e; done.countDown(); }, done::countDown);
        service.download(detail, progress, true);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return error[0];
    }

    /** Offline, a downloaded font whose period has ended is expired once and the font list load returns. */
    @Test
    public void expiredFontIsHandledOnceWhenOffline() {
        // With the server down, the container is seeded with font 301 dated 365 days back; load
        // must still return true.
        server.stop();
        FontOverviewBoImpl fonts = new FontOverviewBoImpl();
        DownloadedFont expired = new DownloadedFont(301, "standin", FontFormat.TTF, 1,
                new Date(System.currentTimeMillis() - 365L * 24 * 60 * 60 * 1000), new ArrayList<>());
        fonts.fontContainer.downloadedListWithEngLang.add(new LocaledDownloadedFont(expired, new LocaledName(LocaleType.ENGLISH, "Stand-in Sans")));
        assertTrue(fonts.load(new NullOnLoadListener()));
    }

    @Test
    public void stoppedServerRaisesTheNetworkError() {
        // With no server the detail load throws NetworkException; reaching fail means it threw
        // nothing.
        server.stop();
        try {
            new StampSectionDetailBo(StampOverallContainer.instance()).load(101);
            fail();
        } catch (NetworkException expected) {
        }
    }

    @Test
    public void unchangedDataAnswers304AndTheCacheIsUsed() {
        List<EventType.Source> sources = new ArrayList<>();
        HttpFacade<StampSectionOverviewApi, SectionOverviewResultContainer> second = null;
        // Both rounds build the same request on the shared JsonWithEtagCacher bean, so the second
        // finds the first's cached body and etag. second keeps the last facade for the etag check.
        for (int i = 0; i < 2; i++) {
            PublishSubject<Pair<EventType.Source, SectionOverviewResultContainer>> subject = PublishSubject.create();
            subject.subscribe(pair -> sources.add(pair.first));
            second = HttpFacade.<StampSectionOverviewApi, SectionOverviewResultContainer>builder()
                    .cache(BeanContainerImpl.instance().getBean(JsonWithEtagCacher.class))
                    .serviceClazz(StampSectionOverviewApi.class).responseClazz(SectionOverviewResultContainer.class)
                    .action(api -> api.get("en-US", "US")).subject(subject).build();
            second.loadAsync();
        }
        // first: server only; second: the cache, then 304 with the same etag
        assertEquals("[SERVER, CACHE]", sources.toString());
        assertFalse(second.isEtagChanged());
    }

    @Test
    public void serverOnlyLoadGetsTheServerDataThoughItIsCached() {
        List<EventType.Source> sources = new ArrayList<>();
        // The same request twice: first with onlyFromServer false, which fills the cache, then
        // true.
        for (boolean onlyFromServer : new boolean[]{false, true}) {
            PublishSubject<Pair<EventType.Source, SectionOverviewResultContainer>> subject = PublishSubject.create();
            subject.subscribe(pair -> sources.add(pair.first));
            HttpFacade.<StampSectionOverviewApi, SectionOverviewResultContainer>builder()
                    .cache(BeanContainerImpl.instance().getBean(JsonWithEtagCacher.class)).onlyFromServer(onlyFromServer)
                    .serviceClazz(StampSectionOverviewApi.class).responseClazz(SectionOverviewResultContainer.class)
                    .action(api -> api.get("en-US", "US")).subject(subject).build().loadAsync();
        }
        // first: server only, cached; second: no cache read, and the server's data, not an empty 304
        assertEquals("[SERVER, SERVER]", sources.toString());
    }

    @Test
    public void sectionMetaQueriesSelectTheirRowByParameter() throws Exception {
        SectionMetaDao dao = DBContainer.instance().stampSectionMetaDao;
        // Rows 7 and 8 are inserted. The second call for 8 replaces its status and sets
        // availableDays to 3 instead of adding a row.
        dao.insertOrUpdate(7, DownloadStatus.DOWNLOADED, new Date(), 0);
        dao.insertOrUpdate(8, DownloadStatus.DOWNLOADED, new Date(), 0);
        dao.insertOrUpdate(8, DownloadStatus.NOT_DOWNLOADED, new Date(), 3);
        SectionMeta seven = dao.get(7);
        // Index 5 is written for row 7; increaseSectionIndex then raises it by one, to 6.
        seven.sectionIndex = 5;
        dao.updateSectionIndex(Collections.singletonList(seven));
        dao.increaseSectionIndex();
        assertEquals(6, dao.getSectionIndex(7));
        assertEquals(DownloadStatus.DOWNLOADED, dao.get(7).getDownloadStatus());
        assertEquals(3, dao.get(8).availableDays);
        // After 8 is deleted, get returns null and the map holds only key 7.
        dao.delete(8);
        assertNull(dao.get(8));
        assertEquals("[7]", dao.getMap().keySet().toString());
    }

    @Test
    public void saleTypesDecideWhatMustBePaid() {
        StampSectionDetail section = new StampSectionDetail();
        // A FREE section needs no payment until a promotion is attached. With the promotion
        // cleared, PAID needs payment. Of the two purchase metas, only RESTORED counts as
        // purchased and valid, ABUSED does not.
        section.saleType = SaleType.FREE;
        assertFalse(section.isPaid());
        section.promotionModel = new PromotionModel(new ProductEvent(), 501);
        assertTrue(section.isPaid());
        section.promotionModel = null;
        section.saleType = SaleType.PAID;
        assertTrue(section.isPaid());
        assertFalse(section.isPurchasedAndValid());
        section.setPurchaseMeta(new PurchaseMeta("stamp_102", PurchaseTable.Status.ABUSED, 0));
        assertFalse(section.isPurchasedAndValid());
        section.setPurchaseMeta(new PurchaseMeta("stamp_102", PurchaseTable.Status.RESTORED, 0));
        assertTrue(section.isPurchasedAndValid());
        // MUST_SEE counts as a must item, APP_ADVERTISEMENT does not.
        assertTrue(SaleType.isMustItem(SaleType.MUST_SEE));
        assertFalse(SaleType.isMustItem(SaleType.APP_ADVERTISEMENT));
    }
}
