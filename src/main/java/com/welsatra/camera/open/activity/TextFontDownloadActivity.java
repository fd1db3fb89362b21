/*
 * Runs a single font download from the server and shows the font's details and download progress
 * while it runs. onCreate reads the LocaledFont and EditMode from the launching Intent and
 * registers a listener with the shared FontDownloadService. On a fresh launch it also starts the
 * download. Listener callbacks for this font become Handler messages. Those messages move the
 * progress bar, open a completion dialog that returns RESULT_OK, or open a retry/cancel failure
 * dialog. onResume and onRestoreInstanceState check the downloaded-font database in the
 * background, so the right dialog is shown again after the screen was hidden or recreated.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.helper.FontListHelper;
import com.welsatra.camera.open.resource.helper.DownloadProgressHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.camera.open.resource.service.DownloadListener;
import com.welsatra.camera.open.resource.service.FontDownloadService;
import com.welsatra.camera.open.resource.service.ResultType;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.StringUtils;

/**
 * 텍스트꾸미기에 사용되는 폰트를 서버로 부터 다운로드 받아 저장하는 화면.
 */
public class TextFontDownloadActivity extends BaseActivity implements EditModeAware {
    /**
     * Stat area code used for the close (back key) and stop-button events, sent with the font's
     * English name.
     */
    public static final String AREA_CODE_FDC = "cmr_fdc";
    /**
     * Stat area code used for the two buttons of the failure dialog.
     */
    public static final String AREA_CODE_FDE = "cmr_fde";

    /**
     * The four message codes map one-to-one to the listener's progress callback and its three
     * kinds of result.
     */
    public static final int MSG_TEXT_FONT_DOWNLOAD_COMPLETED = 100;
    public static final int MSG_TEXT_FONT_DOWNLOAD_CANCELLED = 101;
    public static final int MSG_TEXT_FONT_DOWNLOAD_FAILED = 102;
    public static final int MSG_TEXT_FONT_DOWNLOAD_PROGRESS = 103;

    /**
     * Fixed infix placed between the font file name and its version in the preview image URL built
     * by getImageUrl.
     */
    public static final String BASE_TEXT_FONT_IMAGE_TYPE = "_dn_a_";
    // internal
    private static final String PARAM_LOCALED_FONT = "paramLocaledFont";
    private static final String PARAM_DECO_EDIT_TYPE = "paramDecoEditType";
    /**
     * Bundle key that carries the integer percent inside a progress message.
     */
    private static final String KEY_DOWNLOAD_PROGRESS = "downloadProgress";

    /**
     * Written as true in onSaveInstanceState. onCreate reads it to tell a recreation from a first
     * launch, so a restored screen does not call download a second time.
     */
    private static final String PARAM_TEXT_FONT_INSTANCE_SAVED = "paramInstanceSaved";
    /**
     * Records whether the failure dialog was open at save time, so onRestoreInstanceState can
     * reopen it.
     */
    private static final String PARAM_SHOW_TEXT_FONT_DOWNLOAD_FAIL_DIALOG = "paramDownloadFailDialog";

    private BeanContainer container;
    private EditMode editMode;
    /**
     * The font being downloaded. Its id filters the service callbacks and keys the database
     * lookup.
     */
    private LocaledFont localedFont;
    private FontDownloadService fontDownloadService;

    /**
     * Kept so showFontDownloadFailDialog can skip opening a second copy, and so its visibility can
     * be saved.
     */
    private CustomAlertDialog downloadFailDialog;

    private View progressBaseView;
    private View progressBar;
    private ImageView downloadImageView;

    /**
     * The service is shared, so it may report on other fonts. Each callback first compares ids,
     * then only posts a message, leaving all view and dialog work to the handler.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onProgress(long key, int downloadPercent) {
            if (localedFont.getId() != key) {
                return;
            }
            Message message = handler.obtainMessage();
            message.what = MSG_TEXT_FONT_DOWNLOAD_PROGRESS;
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_DOWNLOAD_PROGRESS, downloadPercent);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void onResult(long key, ResultType result, Exception exception) {
            if (localedFont.getId() != key) {
                return;
            }
            Message message = handler.obtainMessage();
            // SUCCESS maps to completed and CANCELLED to cancelled. Every other result, including
            // a null one, is treated as a failure.
            if (result == ResultType.SUCCESS) {
                message.what = MSG_TEXT_FONT_DOWNLOAD_COMPLETED;
            }
            else if (result == ResultType.CANCELLED) {
                message.what = MSG_TEXT_FONT_DOWNLOAD_CANCELLED;
            }
            else {
                message.what = MSG_TEXT_FONT_DOWNLOAD_FAILED;
            }
            handler.sendMessage(message);
        }
    };

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity, and
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEXT_FONT_DOWNLOAD_COMPLETED:
                    completedDownload();
                    break;
                case MSG_TEXT_FONT_DOWNLOAD_CANCELLED:
                    // No UI is needed here because a cancel from the stop button already finishes
                    // the activity.
                    break;
                case MSG_TEXT_FONT_DOWNLOAD_FAILED:
                    showFontDownloadFailDialog();
                    break;
                case MSG_TEXT_FONT_DOWNLOAD_PROGRESS:
                    Bundle data = msg.getData();
                    int downloadPercent = data.getInt(KEY_DOWNLOAD_PROGRESS);
                    // Hands the percent and both bar views to the helper, which redraws the bar
                    // for that percent.
                    DownloadProgressHelper.updateProgressUI(
                            TextFontDownloadActivity.this,
                            downloadPercent, progressBaseView, progressBar);
                    break;
            }
        }
    };

    /**
     * Entry point for callers. The font and edit mode travel as Serializable extras, and the
     * result comes back through the given request code.
     */
    public static void startActivityForResult(Activity activity, int requestCode
            , LocaledFont localedFont, EditMode editMode) {
        Intent intent = new Intent(activity, TextFontDownloadActivity.class);
        intent.putExtra(PARAM_LOCALED_FONT, localedFont);
        intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_text_font_download_layout);

        container = BeanContainerImpl.instance();
        localedFont = (LocaledFont) getIntent().getSerializableExtra(PARAM_LOCALED_FONT);
        fontDownloadService = container.getBean(FontDownloadService.class);
        // Registered before startDownload so no early callback is missed. onDestroy removes it
        // again.
        fontDownloadService.registerListener(downloadListener);

        // Starts only when there is no saved state, or when the saved flag is absent. After
        // recreation the service is assumed to still own the running download.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(PARAM_TEXT_FONT_INSTANCE_SAVED, false)) {
            startDownload();
        }

        // Read after the download starts. It is needed only by getEditMode for stat events, which
        // fire later.
        editMode = (EditMode) getIntent().getSerializableExtra(PARAM_DECO_EDIT_TYPE);

        downloadImageView = (ImageView) findViewById(R.id.text_font_download_name_image);

        initTitle();
        initHorizontalProgressBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The preview is loaded here rather than in onCreate because onPause releases its bitmap.
        downloadImage();
        // Covers a failure that leaves no dialog on screen. If the database shows the font is not
        // downloaded and the service is not downloading it, the download is treated as failed.
        showFontDownloadFailDialogFromDB();
    }

    @Override
    public void onBackPressed() {
        FontListHelper.sendOnNStatEvent(getEditMode(), AREA_CODE_FDC, "close", localedFont.getEnglishFontName());

        super.onBackPressed();
    }

    private void showFontDownloadFailDialogFromDB() {
        // The database check runs through executeOnMultiThreaded. onResult then decides from the
        // boolean, with any exception passed along but not used.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                return isDownloadCompleted();
            }

            @Override
            public void onResult(boolean isComplete, Exception e) {
                // If the download is still in progress, no dialog appears; a later FAILED or
                // COMPLETED message will handle it.
                if (!isComplete) {
                    boolean isDownloading = fontDownloadService.isDownloading(localedFont.getId());

                    if (!isDownloading) {
                        showFontDownloadFailDialog();
                    }
                }
            }
        })
                .executeOnMultiThreaded();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Frees the preview bitmap while the screen is hidden; downloadImage reloads it in
        // onResume.
        ImageCacheHelper.releaseBitmapInImageView(downloadImageView);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so the shared service stops calling into a destroyed activity.
        fontDownloadService.unregisterListener(downloadListener);

        super.onDestroy();
    }

    @Override
    protected boolean useDownloadBroadcastHelper() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(PARAM_TEXT_FONT_INSTANCE_SAVED, true);
        // True only when the dialog exists and is visible at save time.
        outState.putBoolean(PARAM_SHOW_TEXT_FONT_DOWNLOAD_FAIL_DIALOG, downloadFailDialog != null && downloadFailDialog.isShowing());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Declared final so the anonymous command below can read it.
        final boolean isDownloadFailDialogShowing = savedInstanceState.getBoolean(PARAM_SHOW_TEXT_FONT_DOWNLOAD_FAIL_DIALOG, false);

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                return isDownloadCompleted();
            }

            @Override
            public void onResult(boolean isComplete, Exception e) {
                // A download that finished while the screen was being recreated gets its
                // completion dialog here. Otherwise the failure dialog is reopened only if it was
                // open before.
                if (isComplete) {
                    showFontDownloadCompleteDialog();
                }
                else if (isDownloadFailDialogShowing) {
                    showFontDownloadFailDialog();
                }
            }
        })
                .executeOnMultiThreaded();
    }

    private void startDownload() {
        fontDownloadService.download(localedFont);
    }

    /**
     * Opens its own DBContainer for each call and closes it in finally, even if the lookup throws.
     * Returns false when there is no record or its status is not downloaded. It is called only
     * from background commands.
     */
    private boolean isDownloadCompleted() {
        DBContainer dbContainer = new DBContainer();
        DownloadedFont downloadedFont = null;
        try {
            downloadedFont = dbContainer.downloadedFontDao.get(localedFont.getId());
        }
        finally {
            dbContainer.close();
        }
        return downloadedFont != null && downloadedFont.downloadStatus.isDownloaded();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.deco_title_text);
        title.setText(R.string.download_title);
    }

    private void initHorizontalProgressBar() {
        progressBaseView = findViewById(R.id.text_font_download_progress_base);
        progressBar = findViewById(R.id.text_font_download_progress_bar);

        // Colours the track and the fill with different style-guide entries.
        ResType.BG.apply(progressBaseView, Option.DEFAULT, new StyleGuide[]{StyleGuide.BG01_04});
        ResType.BG.apply(progressBar, Option.DEFAULT, new StyleGuide[]{StyleGuide.P1_01});

        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        // Zero width so the fill starts empty until the first progress message arrives.
        lp.width = 0;
    }

    private void initViews() {
        ImageButton downloadStopBtn = (ImageButton) findViewById(R.id.text_font_download_stop_btn);
        ResType.IMAGE.apply(downloadStopBtn, StyleGuide.FG02_05);

        // Without a font only the stop button is styled; the info texts keep their layout
        // defaults.
        if (localedFont == null) {
            return;
        }

        Font font = localedFont.font;

        TextView authorTextView = (TextView) findViewById(R.id.text_font_download_author);
        String authorName = String.format(getString(R.string.text_font_download_provider), font.author);
        authorTextView.setText(authorName);

        TextView downloadableDateTextView = (TextView) findViewById(R.id.text_font_download_downloadable_date);
        String dateText = getDownloadableDateText(font);

        // The helper returns a localized "unlimited" string when there is no limit. Matching that
        // text hides the row instead of showing it.
        if (getString(R.string.unlimited_downloadable_date).equals(dateText)) {
            downloadableDateTextView.setVisibility(View.GONE);
        }
        else {
            downloadableDateTextView.setVisibility(View.VISIBLE);
            downloadableDateTextView.setText(dateText);
        }

        TextView availableDaysTextView = (TextView) findViewById(R.id.text_font_download_available_days);
        String availableDaysText = getAvailableDaysText(font);

        // Same rule as the date row: the "unlimited" days text hides the row.
        if (getString(R.string.unlimited_available_days).equals(availableDaysText)) {
            availableDaysTextView.setVisibility(View.GONE);
        }
        else {
            availableDaysTextView.setVisibility(View.VISIBLE);
            availableDaysTextView.setText(availableDaysText);
        }

        TextView capacity = (TextView) findViewById(R.id.text_font_download_capacity);
        // Bytes to megabytes. For example, 2,621,440 bytes gives 2.5, shown as "2.5". Anything
        // under 0.1 MB (about 104,858 bytes) falls through to the small-size text instead.
        // Locale.ENGLISH keeps the decimal point a dot.
        float fileSize = font.fileSize / 1024f / 1024f;

        if (fileSize >= 0.1f) {
            String fileSizeStr = String.format(Locale.ENGLISH, "%.1f", fileSize);
            capacity.setText(String.format(getString(R.string.text_font_download_size), fileSizeStr));
        }
        else {
            capacity.setText(R.string.text_font_download_small_size);
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.text_font_download_description);
        String description = font.description;
        // A blank or missing description hides the view rather than leaving an empty gap.
        if (StringUtils.isBlank(description)) {
            descriptionTextView.setVisibility(View.GONE);
        }
        else {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    private String getAvailableDaysText(Font font) {
        int days = font.availableDays;
        return DateHelper.getAvailableDaysString(TextFontDownloadActivity.this, days);
    }

    private String getDownloadableDateText(Font font) {
        Date date = font.downloadableDate;
        return DateHelper.getDownloadableDateString(this, date);
    }

    private void downloadImage() {
        if (downloadImageView == null) {
            return;
        }

        // The URL is null when there is no font, and that null is passed on to Glide unchanged.
        String url = getImageUrl();
        Glide.with(this).load(url).into(downloadImageView);
    }

    private String getImageUrl() {
        if (localedFont == null) {
            return null;
        }

        Font font = localedFont.font;
        // Builds CDN + "font/{id}/{id}_{fileName}_dn_a_{version}.png". For example, id 12, file
        // name "abc" and version 3 give "font/12/12_abc_dn_a_3.png" after the server prefix.
        StringBuilder builder = new StringBuilder(ServerTypeHelper.getCDNServer());
        builder
                .append("font/")
                .append(font.id)
                .append("/")
                .append(font.id)
                .append("_")
                .append(font.fileName)
                .append(BASE_TEXT_FONT_IMAGE_TYPE)
                .append(font.version)
                .append(".png");
        return builder.toString();
    }

    private void completedDownload() {
        // A completion message can arrive after finish was called, for example after the stop
        // button. No dialog is opened then.
        if (isFinishing()) {
            return;
        }
        showFontDownloadCompleteDialog();
    }

    /**
     * 다운로드 완료했을때 다이얼로그 나타냄..
     */
    private void showFontDownloadCompleteDialog() {
        // With a positive day count, the end date is today plus that many days, formatted
        // yyyy-MM-dd and appended on a new line. Zero or a negative count adds no line.
        int availableDays = localedFont.font.availableDays;
        String availableDayStr;
        if (availableDays > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, availableDays);
            Date endDate = calendar.getTime();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            availableDayStr = df.format(endDate);
            String availableDayMessage = String.format(getString(R.string.available_days_grid), availableDayStr);
            availableDayStr = "\n" + availableDayMessage;
        }
        else {
            availableDayStr = "";
        }

        StringBuilder contentMsg = new StringBuilder(localedFont.getName());
        contentMsg
                .append(availableDayStr);

        // The dialog cannot be cancelled, so the confirm button is the only way out, and it
        // reports RESULT_OK to the caller.
        new CustomAlertDialog.Builder(this)
                .titleText(R.string.download_complete)
                .contentText(contentMsg.toString())
                .positiveText(R.string.button_confirm)
                .positiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * 다운로드 실패했을때 다이얼로그 나타냄..
     */
    private void showFontDownloadFailDialog() {
        // Both the FAILED message and the resume-time database check can call this, so an already
        // visible dialog is left as is.
        if (downloadFailDialog != null && downloadFailDialog.isShowing()) {
            return;
        }

        downloadFailDialog = new CustomAlertDialog.Builder(this)
                .contentText(String.format(getString(R.string.text_font_download_fail), localedFont.getName()))
                .positiveText(R.string.download_retry)
                .positiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NStatHelper.sendEvent(getEditMode(), AREA_CODE_FDE, "okbutton");

                        // Retries through the same service. The listener is still registered, so
                        // progress and result messages resume for the new attempt.
                        fontDownloadService.download(localedFont);
                    }
                })
                .negativeText(R.string.download_cancel_btn)
                .negativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NStatHelper.sendEvent(getEditMode(), AREA_CODE_FDE, "backbutton");
                        // Finishes without setResult, so the caller receives the default cancelled
                        // result.
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    public void onClickDownloadStopBtn(View view) {
        FontListHelper.sendOnNStatEvent(getEditMode(), AREA_CODE_FDC, "select", localedFont.getEnglishFontName());

        // Cancels by font id before finishing. The CANCELLED result that may follow is ignored by
        // the handler.
        fontDownloadService.cancel(localedFont.getId());

        finish();
    }

    @Override
    public EditMode getEditMode() {
        // Returns the value read in onCreate. It is null when the launching Intent carried no edit
        // mode.
        return editMode;
    }
}
