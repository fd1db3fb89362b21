/*
 * Runs the download of one stamp or frame section package and shows its details, progress and
 * outcome. The launcher wraps the section, the detail param and the resource type into one parcel.
 * onCreate picks StampDownloadService for stamps and FrameDownloadService otherwise. The service
 * pushes DownloadProgress events into a PublishSubject, and its subscriber turns them into Handler
 * messages that update the progress bar and dialogs on the main thread. Across recreation the
 * running subject is retained and chained to the new one, and onResume and onRestoreInstanceState
 * read the stored section meta to choose the completion or failure dialog.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.activity.param.SectionDownloadParam;
import com.welsatra.camera.open.common.attribute.ResourceTypeAware;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.adapter.ResourceTypeDetailStrategy;
import com.welsatra.camera.open.resource.helper.AppServerLogHelper;
import com.welsatra.camera.open.resource.helper.DownloadProgressHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.service.FrameDownloadService;
import com.welsatra.camera.open.resource.service.ResultType;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.camera.open.resource.service.ZipDownloaderRx;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.bumptech.glide.Glide;

import java.util.Locale;

import org.parceler.Parcels;

import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class SectionDownloadActivity extends BaseActivity implements ResourceTypeAware {

    @Override
    protected boolean useDownloadBroadcastHelper() {
        return false;
    }

    private static final String KEY_DOWNLOAD_PROGRESS = "downloadProgress";
    /**
     * The same key is written by startActivityForResult and read in onCreate, so both must keep
     * its exact spelling.
     */
    private static final String PARAM_SECTION_DOWNLOAD = "paramSectionDonwload";
    /**
     * Written as true on every save. Its presence in onCreate marks a recreated instance, which
     * must not start a second download.
     */
    private static final String PARAM_INSTANCE_SAVED = "paramInstanceSaved";

    /**
     * Records whether the failure dialog was visible, so onRestoreInstanceState can show it again
     * if the stored meta still says incomplete.
     */
    private static final String PARAM_SHOW_DOWNLOAD_FAIL_DIALOG = "paramDownloadFailDialog";
    /**
     * Codes the subscriber in initSubject posts to the handler, which maps each one to a UI
     * reaction.
     */
    private static final int MSG_DOWNLOAD_COMPLETED = 0;
    private static final int MSG_DOWNLOAD_CANCELLED = 1;
    private static final int MSG_DOWNLOAD_FAILED = 2;
    private static final int MSG_DOWNLOAD_PROGRESS = 3;

    private SectionDetailParam detailParam;
    private AbstractSectionDetail sectionDetail;
    private SectionDownloadService<AbstractSectionDetail> downloadService;
    private View progressBaseView;
    private View progressBar;
    private ImageView downloadImageView;
    private CustomAlertDialog downloadFailDialog;
    /**
     * Receives the service's events. A retry replaces it with a fresh subject, because a
     * PublishSubject that has terminated with an error emits nothing more.
     */
    private PublishSubject<SectionDownloadService.DownloadProgress> subject;
    private Subscription subscription;

    /**
     * Sends the app-server log entry before launching. setResult(RESULT_OK) is called only from
     * the completion dialog's confirm button, so back, stop and failure paths leave the default
     * result.
     */
    public static void startActivityForResult(Activity activity, int requestCode, AbstractSectionDetail section, SectionDetailParam param,
            ResourceType resourceType) {
        AppServerLogHelper.getInstance().sendLog(AppServerLogHelper.LogType.SECTION_PACKAGE_DOWNLOAD, String.valueOf(section.id), resourceType);
        Intent i = new Intent(activity, SectionDownloadActivity.class);
        SectionDownloadParam downloadParam = new SectionDownloadParam(param, section, resourceType);

        i.putExtra(PARAM_SECTION_DOWNLOAD, Parcels.wrap(downloadParam));
        activity.startActivityForResult(i, requestCode);
    }

    private SectionDownloadParam param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_section_download_layout);
        // Must run before anything that calls getResourceType, which reads param.resourceType.
        param = Parcels.unwrap(getIntent().getParcelableExtra(PARAM_SECTION_DOWNLOAD));
        resourceTypeStrategy = ResourceTypeDetailStrategy.getStrategy(param.resourceType);
        detailParam = param.detailParam;
        sectionDetail = param.sectionDetail;
        if (getResourceType() == ResourceType.STAMP) {
            downloadService = StampDownloadService.instance();
        } else {
            downloadService = FrameDownloadService.instance();
        }
        // initSubject has to run before startDownload, since the download is handed the subject it
        // creates.
        initTitle();
        initHorizontalProgressBar();
        initViews();
        initSubject();

        boolean firstStart = true;
        if (savedInstanceState != null && savedInstanceState.getBoolean(PARAM_INSTANCE_SAVED, false)) {
            firstStart = false;
        }

        // A retained subject exists only while the earlier download was still running. When it is
        // null, nothing is subscribed here, and the state check in onRestoreInstanceState decides
        // which dialog to show.
        if (firstStart) {
            startDownload();
        } else if (getLastNonConfigurationInstance() != null) {
            // The service still reports to the earlier instance's subject, so its events are
            // passed on to this instance's subject.
            ((PublishSubject<SectionDownloadService.DownloadProgress>) getLastNonConfigurationInstance()).subscribe(subject);
        }
    }

    /**
     * Every event type becomes a Handler message. The handler was created on the activity's
     * thread, so progress and dialog work run there rather than on whatever thread the service
     * emits from.
     */
    private void initSubject() {
        subject = PublishSubject.create();
        subscription = subject.subscribe(new Subscriber<SectionDownloadService.DownloadProgress>() {
            @Override
            public void onCompleted() {
                Message message = handler.obtainMessage();
                message.what = MSG_DOWNLOAD_COMPLETED;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable e) {
                LOG.warn(e.getMessage(), e);
                Message message = handler.obtainMessage();
                // A cancelled DownloadException is kept apart from other errors because the
                // handler ignores cancellation. For example, pressing the stop button cancels the
                // download and finishes the activity without a failure dialog.
                if (e instanceof ZipDownloaderRx.DownloadException
                        && ((ZipDownloaderRx.DownloadException) e).resultType == ResultType.CANCELLED) {
                    message.what = MSG_DOWNLOAD_CANCELLED;
                } else {
                    message.what = MSG_DOWNLOAD_FAILED;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onNext(SectionDownloadService.DownloadProgress progress) {
                Message message = handler.obtainMessage();
                message.what = MSG_DOWNLOAD_PROGRESS;
                // The progress value travels in arg1 and is read back in the MSG_DOWNLOAD_PROGRESS
                // case.
                message.arg1 = progress.progress;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the section image and rechecks the stored state on every resume, not only on
        // first creation.
        downloadImage();
        showDownloadFailDialogFromDB();
    }

    /**
     * Reads the section meta off the main thread. The failure dialog appears only when the meta is
     * not marked downloaded and the service reports no running download for this section id, for
     * example on resuming after a download ended without completing.
     */
    private void showDownloadFailDialogFromDB() {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                return isDownloadCompleted();
            }

            @Override
            public void onResult(boolean isCompleted, Exception e) {
                if (!isCompleted && !downloadService.isDownloading(sectionDetail.id)) {
                    showDownloadFailDialog();
                }
            }
        }).executeOnMultiThreaded();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Logs a "close" cancel event and finishes. Unlike onClickDownloadStopBtn, this path does
        // not call downloadService.cancel.
        NStatHelper.sendEvent(detailParam.editMode, getResourceType().nstat.sectionDownloadCancel, "close",
                String.valueOf(sectionDetail.id));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen shows nothing; a recreated one takes the events over.
        subscription.unsubscribe();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Kept for the recreated instance while the running download still reports to this
        // subject; an ended one is left to onRestoreInstanceState's check of the stored state.
        return subject.hasCompleted() || subject.hasThrowable() ? null : subject;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any instance created from this bundle skips startDownload.
        outState.putBoolean(PARAM_INSTANCE_SAVED, true);
        // Stores true only if the dialog exists and is currently showing.
        outState.putBoolean(PARAM_SHOW_DOWNLOAD_FAIL_DIALOG, downloadFailDialog != null && downloadFailDialog.isShowing());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The completion check wins over the saved flag: a download that finished while the screen
        // was being recreated shows the completion dialog even if the failure dialog had been
        // open.
        final boolean isDownloadFailDialogShowing = savedInstanceState.getBoolean(PARAM_SHOW_DOWNLOAD_FAIL_DIALOG, false);

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                return isDownloadCompleted();
            }

            @Override
            public void onResult(boolean isCompleted, Exception e) {
                if (isCompleted) {
                    showDownloadCompleteDialog();
                } else if (isDownloadFailDialogShowing) {
                    showDownloadFailDialog();
                }
            }
        }).executeOnMultiThreaded();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void startDownload() {
        // The third argument is true when the section meta has no downloaded date. The retry path
        // in showDownloadFailDialog uses the two-argument overload instead.
        downloadService.download(sectionDetail, subject, !sectionDetail.getSectionMeta().hasDownloadedDate());
    }

    /**
     * A DAO lookup, so callers run it inside HandyAsyncTaskEx. A section with no stored meta
     * counts as not downloaded.
     */
    private boolean isDownloadCompleted() {
        SectionMeta sectionMeta = getResourceType().getSectionMetaDao().get(sectionDetail.id);
        return sectionMeta != null && sectionMeta.isDownloaded();
    }

    private void initTitle() {
        TextView tv = (TextView) findViewById(R.id.deco_title_text);
        tv.setText(R.string.download_title);

        // The title background is replaced only when the caller supplied gradient colors;
        // otherwise the layout's own background stays.
        int[] headerGradientColor = detailParam.headerGradientColor;
        if (headerGradientColor != null) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, headerGradientColor);
            View decoTitleLayout = (View) tv.getParent();
            decoTitleLayout.setBackgroundDrawable(gradient);
        }
    }

    private void initHorizontalProgressBar() {
        progressBaseView = findViewById(R.id.section_download_progress_base);
        progressBar = findViewById(R.id.section_download_progress_bar);

        ResType.BG.apply(progressBaseView, Option.DEFAULT, new StyleGuide[]{StyleGuide.BG01_04});
        ResType.BG.apply(progressBar, Option.DEFAULT, new StyleGuide[]{StyleGuide.P1_01});

        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        // A zero width makes the bar start empty. DownloadProgressHelper resizes it as progress
        // messages arrive.
        lp.width = 0;
    }

    private ResourceTypeDetailStrategy resourceTypeStrategy;

    private void initViews() {
        ImageButton downloadStopBtn = (ImageButton) findViewById(R.id.section_download_stop_btn);
        ResType.IMAGE.apply(downloadStopBtn, StyleGuide.FG02_05);

        downloadStopBtn.setBackgroundColor(Color.TRANSPARENT);

        // Without a section, only the stop button is styled. downloadImageView then stays null, so
        // downloadImage does nothing.
        if (sectionDetail == null) {
            return;
        }

        TextView author = (TextView) findViewById(R.id.section_download_author);
        author.setText(sectionDetail.author);

        TextView name = (TextView) findViewById(R.id.section_download_name);
        name.setText(sectionDetail.name);

        TextView downloadableDate = (TextView) findViewById(R.id.section_download_downloadable_date);
        downloadableDate.setText(DateHelper.getDownloadableDateString(this, sectionDetail.getDownloadableDate()));

        TextView availableDays = (TextView) findViewById(R.id.section_download_available_days);
        availableDays.setText(DateHelper.getAvailableDaysString(this, sectionDetail.availableDays));

        TextView fileCapacity = (TextView) findViewById(R.id.section_download_file_capacity);
        // The float cast avoids integer division when converting bytes to megabytes. For example,
        // 2,621,440 bytes gives 2.5 and shows "2.5", while 52,428 bytes gives 0.05, which is under
        // the 0.1 threshold and shows the small-size text. Locale.ENGLISH keeps the decimal point
        // a dot.
        float float_mb = (float) sectionDetail.packageSize / 1024 / 1024;
        if (float_mb >= 0.1f) {
            String mb = String.format(Locale.ENGLISH, "%.1f", float_mb);
            fileCapacity.setText(String.format(getString(R.string.text_font_download_size), mb));
        } else {
            fileCapacity.setText(R.string.text_font_download_small_size);
        }

        downloadImageView = (ImageView) findViewById(R.id.section_download_image);
        ViewGroup sectionImgLayout = (ViewGroup) findViewById(R.id.section_img_layout);
        resourceTypeStrategy.updateImageLayout(sectionImgLayout, false);
        getResourceType().updateSectionImageViewBackground(downloadImageView, sectionDetail);

        TextView description = (TextView) findViewById(R.id.section_download_description);
        description.setText(getResourceType().string.downloadDesc);
    }

    private void downloadImage() {
        if (downloadImageView != null && sectionDetail != null) {
            Glide.with(this).load(sectionDetail.getRepresentativeUrl()).into(downloadImageView);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_DOWNLOAD_CANCELLED needs no reaction because the stop button has already called
            // finish.
            switch (msg.what) {
            case MSG_DOWNLOAD_COMPLETED:
                completedDownload();
                break;
            case MSG_DOWNLOAD_FAILED:
                showDownloadFailDialog();
                break;
            case MSG_DOWNLOAD_CANCELLED:
                break;
            case MSG_DOWNLOAD_PROGRESS:
                int progress = msg.arg1;
                DownloadProgressHelper.updateProgressUI(SectionDownloadActivity.this, progress, progressBaseView, progressBar);
                break;
            default:
                break;
            }
        }
    };

    private void completedDownload() {
        // Skips the dialog if a late completion event arrives after the activity began finishing.
        if (isFinishing()) {
            return;
        }

        showDownloadCompleteDialog();
    }

    public void onClickDownloadStopBtn(View view) {
        NStatHelper.sendEvent(detailParam.editMode, getResourceType().nstat.sectionDownloadCancel, "select",
                String.valueOf(sectionDetail.id));
        // Cancel comes before finish. The resulting cancelled error is routed to
        // MSG_DOWNLOAD_CANCELLED and ignored.
        downloadService.cancel(sectionDetail.id);
        finish();
    }

    private void showDownloadCompleteDialog() {
        int availableDays = sectionDetail.availableDays;
        String validateDate;

        // A value of zero or less is shown as unlimited instead of being formatted as a date.
        if (availableDays <= 0) {
            validateDate = getString(R.string.unlimited_available_days);
        } else {
            validateDate = DateHelper.getValidateString(this, sectionDetail);
        }

        StringBuilder descBuilder = new StringBuilder(sectionDetail.name + "\n").append(validateDate);

        // The dialog is not cancelable, so the only way out of it is the confirm button, which
        // returns RESULT_OK.
        new CustomAlertDialog.Builder(this).titleText(R.string.download_complete).contentText(descBuilder.toString())
                .positiveText(R.string.button_confirm).positiveListener((dialog, which) -> {
            setResult(RESULT_OK);
            finish();
        }).cancelable(false).show();
    }

    private void showDownloadFailDialog() {
        // Failure can be reported by the handler, the resume check and the restore check, and this
        // guard keeps those paths to a single dialog.
        if (downloadFailDialog != null && downloadFailDialog.isShowing()) {
            return;
        }

        downloadFailDialog = new CustomAlertDialog.Builder(this).titleText(getString(getResourceType().string.downloadFail))
                .positiveText(R.string.download_retry).negativeText(R.string.download_cancel_btn)
                .positiveListener((dialog, which) -> {
            NStatHelper.sendEvent(detailParam.editMode, getResourceType().nstat.sectionDownloadError, "okbutton");
            // Builds a new subject and subscription before retrying, so events reach a live
            // subscriber and not the one that already received the error.
            initSubject();
            downloadService.download(sectionDetail, subject);

        }).negativeListener((dialog, which) -> {
            NStatHelper.sendEvent(detailParam.editMode, getResourceType().nstat.sectionDownloadError, "backbutton");
            finish();
        }).create();
        AlertDialogHelper.showDialogSafely(downloadFailDialog);
    }

    /**
     * Only valid after onCreate has unwrapped param, since it reads param directly.
     */
    @Override
    public ResourceType getResourceType() {
        return param.resourceType;
    }
}
