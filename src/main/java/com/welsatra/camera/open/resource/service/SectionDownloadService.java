package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.naver.android.commons.lang.LogObject;

import rx.subjects.PublishSubject;

/**
 * SectionDownloadService 의 abstract class
 */
public abstract class SectionDownloadService<T extends AbstractSectionDetail> implements DownloadServiceAware {
    /**
     * One single-thread executor is shared by every subclass, so section downloads from all
     * services run one after another.
     */
    protected static final LogObject LOG = new LogObject("njapp");
    protected static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * 다운로드 중에 있는 section download 와 이를 취소하기 위한 함수를 exception safe 하게 저장해 두기 위해서.
     */
    protected ConcurrentHashMap<Long, ZipDownloaderRx> downloaderMap = new ConcurrentHashMap<>();
    protected final ResourceType resourceType;

    protected SectionDownloadService(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * 다운로드 & 갱신을 위한 함수
     *
     * @param progress 주기적으로 다운로드 progress가 업데이트된다. subscriber로 구현해 놓으면 받을 수 있다.
     *                 progress callback 에 대해서 onError일때는 해석을 아래와 같이 한다.
     *                 <p/>
     *                 - cancellable : user에 의한 cancel (또는 다운 중에 group순서가 바뀌었음)
     *                 - loading : 자기 자신의 다운로드가 끝났다
     *                 - 기타 : 문제가 생겨서 cancel되었다
     * @param purchase 구매했으니까 다운로드하라.
     */
    abstract public void download(T detail, PublishSubject<DownloadProgress> progress, boolean purchase);

    /**
     * 다운로드 & 갱신을 위한 함수
     * purchase는 false
     * progress 는 사용하지 않을때 사용한다. 즉 빈 progress를 전달하게 된다.
     */
    abstract public void download(T detail);

    /**
     * 다운로드 & 갱신을 위한 함수
     * purchase는 false.
     */
    abstract public void download(T detail, PublishSubject<DownloadProgress> progress);

    /**
     * @param sectionId 로 다운로드를 취소한다.
     */
    abstract public void cancel(long sectionId);

    /**
     * 현재 이 서비스에서 sectionId 를 다운로드 중인지 여부를 반환한다.
     */
    abstract public boolean isDownloading(long sectionId);

    /**
     * 실제 다운로드 과정에서 progress를 나타내기 위한 구조체.
     */
    static public class DownloadProgress {
        public long sectionId;
        public int progress;

        private DownloadProgress(long sectionId, int progress) {
            this.sectionId = sectionId;
            this.progress = progress;
        }

        /**
         * Factory for a progress event; progress is a percent.
         */
        public static DownloadProgress of(long sectionId, int progress) {
            return new DownloadProgress(sectionId, progress);
        }
    }

    /**
     * @return 현재 다운로드 progress %를 반환한다. 다운로드 중이 아니면 100을 반환한다.
     */
    public int getProgress(long sectionId) {
        // The downloading flag comes from the state holder, so the map entry may be gone; get()
        // can then return null.
        if (isDownloading(sectionId)) {
            ZipDownloaderRx downloader = downloaderMap.get(sectionId);
            return downloader != null ? downloader.getProgress() : 0;
        }
        // Anything not downloading is reported as complete, 100.
        return 100;
    }

    /**
     * DownloadRunnable에서 callback으로 다운로드를 끝내는 공통의 로직 (실패,성공,취소 등에 따라 다르다)
     */
    public void processFinished(long sectionId, final ResourceType resourceType) {
        // The flag is cleared and the map entry removed before the refresh, so the refreshed list
        // shows the section as idle.
        SectionSummaryStateHolder.instance().updateDownloadingStatus(sectionId, resourceType, false);
        downloaderMap.remove(sectionId);

        // 다운로드가 시작하거나 취소하거나 끝나면 list의 변동이 생기므로 리프래쉬한다.
        MainHandler.post(() -> resourceType.getOverallContainer().refreshList());
    }
}
