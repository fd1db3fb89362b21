/*
 * Runs a stamp section zip download for each submitted intent on the IntentService worker thread.
 * submit parcels a section summary into the intent. onHandleIntent loads the full detail, marks it
 * as downloading, broadcasts ACTION_STARTED, and runs the ZipDownloader synchronously. The inner
 * listener then broadcasts ACTION_COMPLETED with the result name, adds the detail as JSON only on
 * success, and clears the downloading flag.
 */
package com.welsatra.camera.open.resource.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.bo.StampSectionDetailBo;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionSummary;
import com.welsatra.camera.open.resource.net.Res2GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * A {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BackgroundZipDownloadService extends IntentService {
    private static final String KEY_SUMMARY = "keySummary";
    public static final String KEY_RESULT_TYPE = "keyResultType";
    public static final String KEY_DATA = "keyData";
    public static final String ACTION_STARTED = "actionStarted";
    public static final String ACTION_COMPLETED = "actionCompleted";

    /**
     * getListeners returns a new empty list on each call, so on this path no DownloadListener ever
     * receives progress or results.
     */
    private ServiceAware<StampSectionDetail> downloaderListener = new ServiceAware<StampSectionDetail>() {
        @Override
        public List<DownloadListener> getListeners() {
            return new ArrayList<DownloadListener>();
        }

        @Override
        public void onFinished(StampSectionDetail stampSectionDetail, ResultType resultType) {
            final Intent intent = new Intent(ACTION_COMPLETED);
            // Sent as the enum name, so receivers can turn it back with ResultType.valueOf.
            intent.putExtra(KEY_RESULT_TYPE, resultType.name());
            // Only SUCCESS carries KEY_DATA; receivers must not expect data for other results.
            if (resultType == ResultType.SUCCESS)
                intent.putExtra(KEY_DATA, Res2GsonBuilder.build().toJson(stampSectionDetail));

            SectionSummaryStateHolder.instance().updateDownloadingStatus(stampSectionDetail.id, stampSectionDetail.getResourceType(), false);

            getApplicationContext().sendBroadcast(intent);
        }
    };

    public BackgroundZipDownloadService() {
        // The name becomes the name of the worker thread.
        super(BackgroundZipDownloadService.class.getSimpleName());
    }

    public static void submit(Context context,StampSectionSummary sectionSummary) {
        final Intent intent = new Intent(context, BackgroundZipDownloadService.class);
        intent.putExtra(KEY_SUMMARY, Parcels.wrap(sectionSummary));
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final StampSectionSummary sectionSummary = Parcels.unwrap(intent.getParcelableExtra(KEY_SUMMARY));
        StampSectionDetailBo stampSectionDetailBo = new StampSectionDetailBo(StampOverallContainer.instance());

        // The detail is loaded from the stamp container by the summary's id.
        StampSectionDetail detail = stampSectionDetailBo.load(sectionSummary.id);

        ZipDownloader<StampSectionDetail> downloader = new ZipDownloader<StampSectionDetail>(detail, downloaderListener, new ZipStampSectionDownloaderStrategy(detail));

        SectionSummaryStateHolder.instance().updateDownloadingStatus(sectionSummary.id, sectionSummary.getResourceType(), true);

        final Intent intent1 = new Intent(ACTION_STARTED);
        getApplicationContext().sendBroadcast(intent1);

        // Blocks this worker until the download ends; IntentService handles one intent at a time,
        // so further submissions queue.
        downloader.run();
    }
}
