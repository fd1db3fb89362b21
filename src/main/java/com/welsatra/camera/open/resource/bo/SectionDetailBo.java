/*
 * Base for loaders of full section details from the server: subclasses fetch single sections, read
 * or sync stored ones, and push results to a PublishSubject. The constructor takes the shared
 * JsonWithEtagCacher from the bean container, and loadListServerAsync hands each id in a list to
 * the per-id abstract loader, tagged with the reason it was requested.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.naver.android.common.container.BeanContainerImpl;

import rx.subjects.PublishSubject;

public abstract class SectionDetailBo extends SectionSubscribeBo {
    private static final String TAG = SectionDetailBo.class.getSimpleName();
    @VisibleForTesting
    JsonWithEtagCacher cache;
    /**
     * Each instance has its own single-thread executor, so work a subclass submits through it runs
     * in submission order.
     */
    protected Executor executor = Executors.newSingleThreadExecutor();

    public enum LoadReason {ADD, UPDATE, MIGRATION}

    public SectionDetailBo(OverallContainer overallContainer) {
        super(overallContainer);
        init();
    }

    private void init() {
        cache = BeanContainerImpl.instance().getBean(JsonWithEtagCacher.class);
    }

    public void loadListServerAsync(List<Long> list, LoadReason loadReason) {
        ELog.d(TAG + " loadList() called");
        // Ids are handed over in list order, and an empty list does nothing.
        for (Long id : list) {
            loadServerAsyncForUpdate(id, loadReason);
        }
    }

    protected abstract void loadServerAsyncForUpdate(long id, LoadReason loadReason);

    public abstract AbstractSectionDetail load(long id);

    public abstract void sync(AbstractSectionDetail detail);

    public abstract void loadServerAsync(long id, PublishSubject<AbstractSectionDetail> subject);
}
