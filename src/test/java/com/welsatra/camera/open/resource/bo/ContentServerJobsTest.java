package com.welsatra.camera.open.resource.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.api.StampSectionOverviewApi;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.SectionOverview;
import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.standin.content.ContentServerStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.naver.android.common.container.BeanContainerImpl;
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
        System.setProperty(ServerTypeHelper.SERVER_TYPE_PROPERTY, "LOCAL");
        if (System.getProperty(ServerType.LOCAL_PORT_PROPERTY) == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(ServerType.LOCAL_PORT_PROPERTY, String.valueOf(free.getLocalPort()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());

    @Before
    public void startServer() throws Exception {
        com.welsatra.camera.open.Permissions.grantManifestPermissions();
        org.robolectric.RuntimeEnvironment.getApplication();
        ServerTypeHelper.setServerType(ServerType.LOCAL);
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
        bo.httpSubject.subscribe(pair -> {
            for (SectionOverview each : pair.second.result.sections) ids.add(each.id);
        });
        bo.load();
        assertEquals("[101, 102]", ids.toString());
    }

    @Test
    public void detailHasItsItems() {
        StampSectionDetail stamp = new StampSectionDetailBo(StampOverallContainer.instance()).load(101);
        assertEquals("Hearts", stamp.name);
        assertEquals(2, stamp.stamps.size());
        assertEquals("f1", new FrameSectionDetailBo(FrameOverallContainer.instance()).load(201).frames.get(0).getName());
    }

    @Test
    public void freeSectionDownloadsUnzipsAndIsStored() throws Exception {
        StampSectionDetail detail = new StampSectionDetailBo(StampOverallContainer.instance()).load(101);
        detail.populate();
        CountDownLatch done = new CountDownLatch(1);
        PublishSubject<SectionDownloadService.DownloadProgress> progress = PublishSubject.create();
        progress.subscribe(p -> { }, e -> fail(String.valueOf(e)), done::countDown);
        StampDownloadService.instance().download(detail, progress);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        File dir = ZipSectionHelper.getSectionDir(101, ResourceType.STAMP);
        assertTrue(new File(dir, "s1_o.png").isFile() && new File(dir, "s2_a.png").isFile());
        DBContainer db = DBContainer.instance();
        assertEquals(DownloadStatus.DOWNLOADED, db.stampSectionMetaDao.get(101).getDownloadStatus());
        assertEquals(2, db.stampSectionDetailItemDao.getList(101).size());
    }

    @Test
    public void stoppedServerRaisesTheNetworkError() {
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
}
