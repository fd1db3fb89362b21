/*
 * Loads the automatically applied frame section list once, saves it and starts downloading its
 * assets. A preference flag records completion, and load checks it first: when set, only downloads
 * are resumed; otherwise the list is fetched through an HttpFacade publishing to a PublishSubject.
 * On a response, the sections are written to the section DAO and to section meta on the callback
 * thread. Then the main thread sets the flag, fills the OverallContainer, marks it DOWNLOADED and
 * emits a FRAME_AUTO server event, while asset downloads start on the callback thread.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.api.FrameSectionAutoDetailApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetailListResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.service.FrameDownloadService;
import com.welsatra.common.android.utils.util.NetworkUtils;

import java.util.List;

import jp.naver.android.commons.lang.LogObject;

import rx.Observer;
import rx.subjects.PublishSubject;

/**
 * <pre>
 * =================================================
 * The class represents the function of loading frame auto data,
 * You can use the API: {@link FrameSectionAutoDetailBo#load()} to load the data
 * =================================================
 * </pre>
 *
 * @see SectionAutoDetailBo
 */
public class FrameSectionAutoDetailBo extends SectionAutoDetailBo {
    /**
     * Keeps the first 23 characters of the class name, the tag length Android's Log enforces.
     */
    private static final String TAG = FrameSectionAutoDetailBo.class.getSimpleName().substring(0, 23);
    private static final LogObject LOG = new LogObject(TAG);

    /**
     * Shared by the builder, which publishes responses to it, and by the observer that load
     * subscribes.
     */
    @VisibleForTesting
    PublishSubject<Pair<EventType.Source, FrameSectionDetailListResultContainer>> httpSubject;

    @VisibleForTesting
    HttpFacade.Builder<FrameSectionAutoDetailApi, FrameSectionDetailListResultContainer> httpFacadeBuilder;

    public FrameSectionAutoDetailBo(OverallContainer overallContainer) {
        super(ResourceType.FRAME, overallContainer);
        this.httpSubject = PublishSubject.create();
        // The action lambda reads locale, occ and display width when the request runs, not at
        // construction.
        this.httpFacadeBuilder = HttpFacade.<FrameSectionAutoDetailApi, FrameSectionDetailListResultContainer>builder()
                .serviceClazz(FrameSectionAutoDetailApi.class)
                .responseClazz(FrameSectionDetailListResultContainer.class)
                .action(api -> api.get(getLocale(), getOcc(), getDisplayWidth()))
                .subject(httpSubject);
    }

    /**
     * If the list is already loaded, only resumes downloading. Otherwise:
     * <p>
     * 1. Get the data
     * 2. Save to DB
     * 3. mark the loaded state
     * 4. push to the container
     * 5. download assets
     * <p>
     * while error happens, the loaded state is not marked and the status is reset to INIT.
     */
    @Override
    protected void load() {
        // Once the flag is set, no network request is made; the parent's resumeDownload is
        // expected to continue the asset downloads.
        if (checkLoadedPref()) {
            ELog.d("frame detail list is already loaded");
            resumeDownload();
            return;
        }
        HttpFacade<FrameSectionAutoDetailApi, FrameSectionDetailListResultContainer> httpFacade = httpFacadeBuilder
                .build();
        // Subscribed before loadAsync so the non-replaying subject cannot emit the response before
        // this observer exists.
        httpSubject.subscribe(new Observer<Pair<EventType.Source, FrameSectionDetailListResultContainer>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LOG.warn(e.getMessage(), e);
                // Resetting to INIT leaves the loaded flag unset, so the next load fetches the
                // list again.
                overallContainer.setStatus(OverallContainer.Status.INIT);
            }

            @Override
            public void onNext(Pair<EventType.Source, FrameSectionDetailListResultContainer> pair) {
                final List<FrameSectionDetail> autoList = pair.second.result.sections;
                // Persisting happens before the main-thread post. If the insert throws, the flag
                // is never set and the next load retries.
                DBContainer.instance().frameSectionDetailDao.insertOrUpdate(autoList);
                new FrameSectionMetaBo().insertAuto(autoList);
                // update the container on the main thread
                MainHandler.post(() -> {
                    // The flag is set only after the DB and meta writes succeeded, so a true flag
                    // implies the list is stored.
                    BasicPreferenceAsyncImpl.instance().setFrameAutoDetailListLoaded(true);
                    overallContainer.populateAutoDetailList(autoList);
                    overallContainer.setStatus(OverallContainer.Status.DOWNLOADED);
                    overallContainer.getSubject().onNext(EventType.of(EventType.Data.FRAME_AUTO, EventType.Source.SERVER));
                });
                // start downloading assets
                downloadAuto(autoList);
            }
        });
        httpFacade.loadAsync();
    }

    /**
     * Downloads the assets of the given sections when Wi-Fi is available.
     */
    private void downloadAuto(List<FrameSectionDetail> autoList) {
        for (FrameSectionDetail detail : autoList) {
            // populate runs for every section even without Wi-Fi. Wi-Fi is re-checked per section,
            // so if it drops mid-loop the remaining sections are not downloaded.
            detail.populate();
            if (NetworkUtils.isWifiAvailiable()) {
                FrameDownloadService.instance().download(detail);
            }
        }
    }

    @Override
    public boolean checkLoadedPref() {
        // Reads the same flag that onNext sets, which lets load skip the fetch on later calls.
        return BasicPreferenceAsyncImpl.instance().isFrameAutoDetailListLoaded();
    }
}
