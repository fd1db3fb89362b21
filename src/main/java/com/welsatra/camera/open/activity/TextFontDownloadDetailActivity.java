package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.helper.FontListHelper;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.resource.api.FontDetailServerApiImpl;
import com.welsatra.camera.open.resource.bo.OnLoadListener;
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
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.StringUtils;

public class TextFontDownloadDetailActivity extends BaseActivity implements EditModeAware , OnLoadListener {
    /**
     * Intent extra keys: the font object and the edit mode are read as Serializable, and the id is
     * read as a long only when no font object was passed.
     */
    public static final String PARAM_LOCALED_FONT = "paramLocaledFont";
    public static final String PARAM_LOCALED_FONT_ID = "paramLocaledFontId";
    public static final String PARAM_DECO_EDIT_TYPE = "paramDecoEditType";

    // TextFont 요청 이미지 타입
    public static final String BASE_TEXT_FONT_DETAIL_NAME_IMAGE_TYPE = "_sn_a_";
    public static final String BASE_TEXT_FONT_DETAIL_PREVIEW_IMAGE_TYPE = "_dp_a_";
    public static final String BASE_TEXT_FONT_IMAGE_RULE = ".png";

    public static final String BASE_TEXT_FONT_RULE = "font/";

    private static final int PAUSE_DELAY = 600;

    /**
     * Request code for TextFontDownloadActivity, matched in onActivityResult so that a successful
     * download there closes this screen as well.
     */
    private static final int REQ_CODE_TEXT_FONT_DOWNLOAD = 8000;

    /**
     * Stays null until it arrives through the intent or the server load; the listener, the click
     * handler and the URL builder all check or read it.
     */
    private LocaledFont localedFont;
    private EditMode editMode;
    private FontDetailServerApiImpl fontDetailApi;
    private BeanContainer container;
    private FontDownloadService fontDownloadService;

    private ImageView nameImageView;
    private ImageView previewImageView;
    private Button downloadButton;

    private String nameImageUrl;
    private String previewImageUrl;

    // Message codes: 100 complete, 101 cancelled, 102 error, 103 progress
    DownloadListener fontDownloadListener = new DownloadListener() {

        // Only the font id is compared; the percentage is not forwarded, so every progress event
        // just keeps the button in the downloading state.
        @Override
        public void onProgress(long id, int percentage) {
            // localedFont stays null when the server returns no font, although the listener is
            // still registered in init().
            if (localedFont == null || localedFont.getId() != id) {
                return;
            }

            // Posting through the handler moves the button update onto the thread that created the
            // handler, whatever thread the service calls back on.
            Message msg = handler.obtainMessage();
            msg.what = TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_PROGRESS;
            handler.sendMessage(msg);

        }

        @Override
        public void onResult(long id, ResultType type, Exception exception) {
            if (localedFont == null || localedFont.getId() != id) {
                return;
            }

            // Any result other than SUCCESS or CANCELLED, including one carrying an exception, is
            // sent as the failed message.
            Message msg = handler.obtainMessage();
            if (type == ResultType.SUCCESS) {
                msg.what = TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_COMPLETED;
            } else if (type == ResultType.CANCELLED) {
                msg.what = TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_CANCELLED;
            } else {
                msg.what = TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_FAILED;
            }
            handler.sendMessage(msg);

        }
    };

    /**
     * Created with the no-argument constructor in a field initializer, so it binds to the looper
     * of the thread building the activity, which is the main thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_PROGRESS:
                updateDownloadButton(DownloadButtonType.DOWNLOADING);
                break;
            case TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_COMPLETED:
                updateDownloadButton(DownloadButtonType.DOWNLOADED);
                // Marks the result as OK at once, so the caller learns of the download even if the
                // user leaves with the back button.
                setResult(RESULT_OK);
                break;
            case TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_CANCELLED:
                // Both cancel and failure put the button back to its free-download state so the
                // user can try again.
                updateDownloadButton(DownloadButtonType.FREE_DOWNLOAD);
                break;
            case TextFontDownloadActivity.MSG_TEXT_FONT_DOWNLOAD_FAILED:
                updateDownloadButton(DownloadButtonType.FREE_DOWNLOAD);
                break;
            }
        }

    };

    /**
     * REQ_CODE_DOWNLOAD_FONT is what the caller must match in its own onActivityResult. This path
     * always passes a LocaledFont, so no server load happens.
     */
    public static void startActivity(Activity activity, LocaledFont localedFont, EditMode editMode) {
        Intent intent = new Intent(activity, TextFontDownloadDetailActivity.class);
        intent.putExtra(PARAM_LOCALED_FONT, localedFont);
        intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
        activity.startActivityForResult(intent, TextFontDownloadListActivity.REQ_CODE_DOWNLOAD_FONT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_text_font_download_detail_layout);
        container = BeanContainerImpl.instance();

        localedFont = (LocaledFont) getIntent().getSerializableExtra(PARAM_LOCALED_FONT);
        editMode = (EditMode) getIntent().getSerializableExtra(PARAM_DECO_EDIT_TYPE);
        
        // If no font object was passed, the id extra falls back to 0 when it is missing, and setup
        // waits for onDataLoaded or onException.
        if (localedFont == null) {
            long fontId = getIntent().getLongExtra(PARAM_LOCALED_FONT_ID, 0);
            fontDetailApi = new FontDetailServerApiImpl(fontId);
            fontDetailApi.load(this);
        } else {
            init();
        }
    }

    @Override
    public void onException(Exception e) {
        // A failed server load goes straight to the temporary-error layout; init never runs, so no
        // download listener is registered on this path.
        showErrorLayout(ErrorType.TEMPORAL_ERROR);
    }
    
    
    @Override
    public void onDataLoaded() {
        // If the server returned no font, localedFont stays null and init then shows the
        // temporary-error layout and returns early.
        initLocaledFont();
        init();
    }
    
    private void init(){
        // Registers the listener before the null check, so onDestroy always has a matching
        // registration to remove.
        initSectionDownloadService();
        initTitle();
        initTextFontDetailViews();

        // The title and views are set up first so that the error layout appears under a proper
        // title.
        if (localedFont == null) {
            showErrorLayout(ErrorType.TEMPORAL_ERROR);
            return;
        }
        
        showTextFontDetailLayout();
        // An expired font shows the not-accessible error and skips setTextFontDetailInformation,
        // so the image URLs are not built and remain null.
        if(localedFont.font.isDownloadableExpired()){
            showErrorLayout(ErrorType.NOT_ACCESSIBLE_ERROR);
        } else{
            setTextFontDetailInformation();
        }
        // Has to run after setTextFontDetailInformation, because that method sets the image URLs
        // this step loads.
        restoreBitmap();
        // The service's in-memory state is checked first; only when no download is running is the
        // database asked whether the font is already saved.
        if (localedFont != null && fontDownloadService.isDownloading(localedFont.getId())) {
            updateDownloadButton(DownloadButtonType.DOWNLOADING);
        } else {
            updateDownloadButtonFromDB();
        }  
    }

    private void initLocaledFont(){
        Font font = fontDetailApi.getFont();
        if(font == null){
            showErrorLayout(ErrorType.TEMPORAL_ERROR);
            return;
        }
        // Builds the localized view from the first entry in the font's details list.
        localedFont = new LocaledFont(font, font.details.get(0));
    }

    private void initSectionDownloadService() {
        fontDownloadService = container.getBean(FontDownloadService.class);
        fontDownloadService.registerListener(fontDownloadListener);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Null when the screen closed while the server load was pending or after it failed, since
        // the service is only fetched in init.
        if (fontDownloadService != null) {
            fontDownloadService.unregisterListener(fontDownloadListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQ_CODE_TEXT_FONT_DOWNLOAD:
            // Passes the download screen's success up to this screen's caller and closes, so the
            // user goes back past the detail page.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            break;
        }
    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.deco_title_text);
        titleText.setText(R.string.text_font_download_detail);
    }

    private void showTextFontDetailLayout(){
        findViewById(R.id.text_font_download_detail_error_layout).setVisibility(View.GONE);
        findViewById(R.id.text_font_download_detail_main_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Non-cancelable, so only the confirm button dismisses it, and that button's sole extra action
     * is logging a stat event.
     */
    private void showNotAccessibleErrorDialog(){
        new CustomAlertDialog.Builder(TextFontDownloadDetailActivity.this)
        .contentText(R.string.text_font_not_accessible_error)
        .positiveText(R.string.button_confirm)
        .positiveListener((dialogInterface, which) -> {
                FontListHelper.sendOnNStatEvent(getEditMode(), "cmr_fds", "okselect", localedFont.getEnglishFontName());
        })
        .cancelable(false)
        .show();
    }

    private void initTextFontDetailViews() {

        nameImageView = (ImageView) findViewById(R.id.text_font_download_detail_name_image);
        previewImageView = (ImageView) findViewById(R.id.text_font_download_detail_preview_image);

        downloadButton = (Button) findViewById(R.id.text_font_download_btn);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the click when there is no network; the helper name implies it shows its
                // own toast.
                if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) {
                    return;
                }
                
                // Expiry is checked again at click time rather than relying only on the check done
                // in init.
                if(localedFont.font.isDownloadableExpired()){
                    showNotAccessibleErrorDialog();
                    return;
                }

                FontListHelper.sendOnNStatEvent(getEditMode(), "cmr_fds", "select", localedFont.getEnglishFontName());
                TextFontDownloadActivity.startActivityForResult(TextFontDownloadDetailActivity.this, REQ_CODE_TEXT_FONT_DOWNLOAD, localedFont, editMode);
            }
        });
        
        // Skin styling is applied in code on top of the layout: background colors for the info
        // panel and the button, plus the button's text style.
        ResType.BG.apply(findViewById(R.id.text_info_bg), Option.DEEPCOPY, StyleGuide.WHITE, StyleGuide.FG01_03);
        ResType.BG.apply(downloadButton, Option.RIPPLE_DEEPCOPY, StyleGuide.SHOP_DOWNLOAD_BTN);
        ResType.TEXT.apply(downloadButton, StyleGuide.DOWNLOAD_TEXT);
        
    }

    private void setTextFontDetailInformation(){
        if(localedFont == null){
            return;
        }

        Font font = localedFont.font;
        TextView providerTextView = (TextView) findViewById(R.id.text_font_download_detail_author);
        providerTextView.setText(String.format(getString(R.string.text_font_download_provider), font.author));
        TextView availableDateTextView = (TextView) findViewById(R.id.text_font_download_detail_downloadable_date);

        // The helper's output is compared with the "unlimited" resource string, and on a match the
        // row is hidden rather than showing that text.
        String downloadableDateString = DateHelper.getDownloadableDateString(this, font.downloadableDate);
        if(getString(R.string.unlimited_downloadable_date).equals(downloadableDateString)){
            availableDateTextView.setVisibility(View.GONE);
        }
        else{
            availableDateTextView.setVisibility(View.VISIBLE);
            availableDateTextView.setText(downloadableDateString);
        }
        TextView expiredDateTextView = (TextView) findViewById(R.id.text_font_download_detail_available_days);
        String availableDaysString = DateHelper.getAvailableDaysString(this, font.availableDays);
        if(getString(R.string.unlimited_available_days).equals(availableDaysString)){
            expiredDateTextView.setVisibility(View.GONE);
        }
        else{
            expiredDateTextView.setVisibility(View.VISIBLE);    
            expiredDateTextView.setText(availableDaysString);
        }
        TextView fileSizeTextView = (TextView) findViewById(R.id.text_font_download_detail_capacity);
        // Converts bytes to megabytes. For example 1,572,864 bytes gives 1.5 and shows "1.5",
        // while 50,000 bytes gives about 0.048, which is under 0.1, so the small-size string is
        // shown.
        float fontSize = font.fileSize / 1024.0f / 1024f;
        if(fontSize >= 0.1f){
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
            String fontSizeString = String.format(Locale.ENGLISH, "%.1f", fontSize);
            fileSizeTextView.setText(String.format(getString(R.string.text_font_download_size), fontSizeString));
        } else{
            fileSizeTextView.setText(R.string.text_font_download_small_size);
        }
        
        TextView descriptionTextView = (TextView) findViewById(R.id.text_font_download_detail_description);
        if(StringUtils.isBlank(font.description)){
            descriptionTextView.setVisibility(View.GONE);
        } else{
            descriptionTextView.setText(font.description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
        TextView copyrightTextView = (TextView) findViewById(R.id.text_font_download_detail_copyright);
        if(StringUtils.isBlank(font.copyright)){
            copyrightTextView.setVisibility(View.GONE);
        } else{
            copyrightTextView.setText(font.copyright);
            copyrightTextView.setVisibility(View.VISIBLE);
        }
        
        // Both URLs differ only in the image-type segment that getImageUrl inserts before the
        // version.
        nameImageUrl = getImageUrl(BASE_TEXT_FONT_DETAIL_NAME_IMAGE_TYPE);
        previewImageUrl = getImageUrl(BASE_TEXT_FONT_DETAIL_PREVIEW_IMAGE_TYPE);
    }

    enum ErrorType{
        NOT_ACCESSIBLE_ERROR,
        TEMPORAL_ERROR
    }
    /**
     * Hides the main layout and shows the error layout in its place; the two error types differ
     * only in their text, since both use the same image and both hide the refresh button.
     */
    private void showErrorLayout(ErrorType errorType) {
        
        findViewById(R.id.text_font_download_detail_main_layout).setVisibility(View.GONE);
        View errorView = findViewById(R.id.text_font_download_detail_error_layout);
        errorView.setVisibility(View.VISIBLE);

        ImageView errorImageView = (ImageView)errorView.findViewById(R.id.download_error_image);
        TextView errorTextView = (TextView)errorView.findViewById(R.id.download_error_text);
        View refreshButton = errorView.findViewById(R.id.download_refresh_btn);

        if (errorType == ErrorType.NOT_ACCESSIBLE_ERROR) {
            errorImageView.setImageResource(R.drawable.zero_image2_skin_flat);
            errorTextView.setText(R.string.text_font_not_accessible_error);
            refreshButton.setVisibility(View.GONE);
        } else{
            errorImageView.setImageResource(R.drawable.zero_image2_skin_flat);
            errorTextView.setText(R.string.exception_temporal_toast);
            refreshButton.setVisibility(View.GONE);
        }
        
        // The skin tint is applied after the branch, so it overrides the image resource set above
        // with its own styled version.
        ResType.IMAGE.apply(errorImageView, R.drawable.zero_image2_skin_flat, Option.DEFAULT, StyleGuide.FG05_01_40);
        ResType.BG.apply(refreshButton, R.drawable.btn_round2_skin_flat, Option.DEFAULT, StyleGuide.FG02_10);
    }

    

    private void restoreBitmap() {

        downloadImage();

    }

    private void downloadImage() {

        Glide.with(this).load(nameImageUrl).into(nameImageView);

        // SIZE_ORIGINAL asks Glide to decode at the image's own pixel size, so the measured height
        // below is the source height and not the view's.
        Glide.with(this).load(previewImageUrl)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .listener(new RequestListener<String,GlideDrawable>() {

                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                  // Returning false lets Glide handle a failed load in its default
                                  // way on the target.
                                  return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model,
                                                               Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                               boolean isFirstResource) {

                                    Size previewSize = new Size();
                                    if (resource instanceof GlideBitmapDrawable) {
                                            Bitmap previewBitmap = ((GlideBitmapDrawable)resource).getBitmap();
                                            if(previewBitmap != null){
                                                // If the drawable is not a plain bitmap drawable, or
                                                // its bitmap is null, previewSize keeps the values
                                                // from its constructor.
                                                previewSize.set(previewBitmap.getWidth(), previewBitmap.getHeight());
                                            }
                                    }

                                    // scale the preview height to the screen density relative to 1.6
                                    float densityRate = getResources().getDisplayMetrics().density / 1.6f;
                                    // For example, at density 3.0 the rate is 1.875, so a
                                    // 400-pixel-high source gives ceil(750.0) = 750 pixels.
                                    int cropFrameHeight = (int) Math.ceil(previewSize.height * densityRate);
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewImageView
                                            .getLayoutParams();
                                    lp.height = cropFrameHeight;
                                    previewImageView.setImageDrawable(resource);
                                    // Returning true tells Glide the resource was handled, which
                                    // is why the drawable is set on the view by hand on the line
                                    // before.
                                    return true;
                                }
                            })
                            .into(previewImageView);
    }
    
    private void updateDownloadButtonFromDB(){
        new HandyAsyncTaskEx(new HandyAsyncCommandEx(){
            DownloadedFont downloadFont = null;
            // Runs off the main thread; the DB container is closed in finally even when the lookup
            // throws.
            public boolean executeExceptionSafely() throws Exception{
                DBContainer dbContainer = new DBContainer();
                try{
                    downloadFont = dbContainer.downloadedFontDao.get(localedFont.getId());
                }finally{
                    dbContainer.close();
                }
                // Any exception from the lookup leaves downloadFont null, so onResult then leaves
                // the button as it is.
                return true;
            }
            public void onResult(boolean result, Exception ex){
                // Only switches to DOWNLOADED; otherwise the button keeps whatever state the
                // layout gave it.
                if(downloadFont != null && downloadFont.downloadStatus.isDownloaded()){
                    updateDownloadButton(DownloadButtonType.DOWNLOADED);    
                }
            }
            
        }).executeOnMultiThreaded();
    }

    private void updateDownloadButton(DownloadButtonType downloadButtonType) {
        downloadButtonType.setButton(downloadButton);
    }

    /**
     * Returns null before a font is known. For a font with id 12, file name "abc" and version 3,
     * the name image URL is the CDN root followed by "font/12/12_abc", then the type segment, then
     * "3.png".
     */
    private String getImageUrl(String imageType){
        if(localedFont == null){
            return null;
        }
        
        Font font = localedFont.font;
        StringBuilder builder = new StringBuilder();
        // The CDN root is appended directly before "font/", so it is expected to end with a slash.
        builder.append(ServerTypeHelper.getCDNServer())
                .append(BASE_TEXT_FONT_RULE)
                .append(font.id)
                .append("/")
                .append(font.id)
                .append("_")
                .append(font.fileName)
                .append(imageType)
                .append(font.version)
                .append(BASE_TEXT_FONT_IMAGE_RULE);

        return builder.toString();
    }

    @Override
    public EditMode getEditMode() {
        // Serves EditModeAware and supplies the mode passed with each stat event; it is null when
        // the intent carried no edit mode.
        return editMode;
    }

}
