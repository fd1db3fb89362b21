/*
 * Shows a list of fonts from the FontOverviewBo container, both downloaded and downloadable.
 * Picking a downloaded font renders the current sticker text with it into a cached bitmap, and
 * that bitmap is returned as the activity result. onCreate reads the intent extras and registers a
 * download listener, then initFontList starts a background refresh. The load listener rebuilds the
 * adapter on the UI thread once section fold states have been loaded from the database.
 * requestedDownloadFontShownMap is shared across callbacks: it drives the new marks and the scroll
 * to a newly downloaded font. The scroll position is kept in the TextTabType.DOWNLOAD fields.
 * Section popups fold, unfold, edit or delete the downloaded-font sections.
 */
package com.welsatra.camera.open.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.attribute.NullTabRefreshableImpl;
import com.welsatra.camera.open.common.attribute.TabRefreshable;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionDBUtil;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.edit.adapter.TextDownloadFontAdapter;
import com.welsatra.camera.open.edit.adapter.newmark.DaoNewMarkDisabler;
import com.welsatra.camera.open.edit.helper.FontListHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.ErrorType;
import com.welsatra.camera.open.edit.model.SectionPopupModel;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.text.TextImageHelper;
import com.welsatra.camera.open.resource.bo.DownloadedFontBo;
import com.welsatra.camera.open.resource.bo.DownloadedFontBoImpl;
import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.camera.open.resource.model.font.FontOverviewContainer;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.camera.open.resource.model.font.LocaledDownloadedFont;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.camera.open.resource.service.DownloadListener;
import com.welsatra.camera.open.resource.service.FontDownloadService;
import com.welsatra.camera.open.resource.service.ResultType;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.StringUtils;

/**
 * 다운로드 글꼴 목록 화면.
 */
public class TextFontDownloadListActivity extends BaseActivity implements EditModeAware {
    /**
     * onActivityResult compares against this code and reloads the list when that screen returns
     * RESULT_OK.
     */
    public static final int REQ_CODE_EDIT_FONT_LIST = 1001;
    public static final int REQ_CODE_DOWNLOAD_FONT = 1002;
    /**
     * Bundle key used to save requestedDownloadFontShownMap in onSaveInstanceState and to read it
     * back in onRestoreInstanceState.
     */
    private static final String PARAM_REQUEST_DOWNLOAD_FONT_ID = "paramRequstDownloadFontID";

    /** 텍스트 스티커 등록 경로 중 글꼴 목록 화면으로 이동한 액티비티인지 체크 */
    private boolean fromTextInputActivity = false;

    private ListView listView;
    /**
     * Stays null until the section-state load in initAdapter calls back, so restoreBitmap and
     * onPause guard against that state.
     */
    private TextDownloadFontAdapter adapter;

    /** 스티커용 텍스트 세팅 정보 */
    private TextInfo textInfo;
    /**
     * Non-null only while the dialog is shown. hideProgressSafely nulls it, so a second hide call
     * returns early.
     */
    SimpleProgressDialog progressDialog;

    private TextImageHelper textImageHelper;

    /** 실제 적용할 이미지 margin */
    private Rect margin;

    /** 실제 적용할 원본 이미지 사이즈 */
    private int originImgPixelSize;

    private BeanContainer container;

    /** 더블클릭에 의한 중복 실행을 막기 위한 플래그 */
    private boolean clickable = true;

    /**
     * When the parent activity implements TabRefreshable, onCreate replaces this default with the
     * parent, so refresh calls never need a null check.
     */
    private TabRefreshable refreshHelper = new NullTabRefreshableImpl();

    /** 다운로드 요청한 글꼴의 "새글" 표시 여부 저장소 */
    private HashMap<Long, Boolean> requestedDownloadFontShownMap = new HashMap<Long, Boolean>();
    /**
     * Maps a section id to its fold state. It is filled in initAdapter's database callback and is
     * null before that, which isFoldedItem handles.
     */
    private Map<Long, GenericSectionMeta> genericSectionMap;
    /**
     * Once set, scrollToDownloaded returns false, so later rebuilds restore the saved position
     * instead of jumping to a requested font.
     */
    private boolean preventScrollToDownloaded;

    /** 새로고침시 서버 접속과 관련된 에러 타입 저장 */
    private ErrorType errorType = ErrorType.DEFAULT;

    /** 네트워크와 관련된 글꼴 정보와 글꼴 다운로드 */
    FontOverviewBo fontBo;
    /**
     * Registered in onCreate and unregistered in onDestroy, so download results reach
     * fontDownloadListener for the whole activity lifetime.
     */
    private FontDownloadService fontDownloadService;
    private SectionPopupHelper popupHelper;

    /**
     * True between onPause and onResume. The download listener reads it to decide whether to keep
     * the current scroll position.
     */
    private boolean paused;
    private EditMode editMode;
    /**
     * Created in initAdapter. The fold and unfold handlers write through it, so they rely on the
     * adapter having been built.
     */
    private GenericSectionDBUtil genericSectionDBUtil;

    /**
     * 글꼴 목록 컨테이너를 반환한다.
     */
    private FontOverviewContainer getFontContainer() {
        // fontBo is assigned in initFontList. onCreate calls that before any other method here
        // reads the container.
        return fontBo.getContainer();
    }

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        container = BeanContainerImpl.instance();
        fontDownloadService = container.getBean(FontDownloadService.class);
        // Registered before the list loads, so a download that finishes during the first load
        // still triggers a refresh.
        fontDownloadService.registerListener(fontDownloadListener);
        textImageHelper = new TextImageHelper(this);

        // Must be present: getPreviewFontText and onSelectFont both dereference textInfo and its
        // text list.
        textInfo = (TextInfo) getIntent().getSerializableExtra("textInfo");
        fromTextInputActivity = getIntent().getBooleanExtra("fromTextInputActivity", false);
        margin = (Rect) getIntent().getParcelableExtra("editTextMargin");
        // Falls back to 0 when the caller passes no size.
        originImgPixelSize = getIntent().getIntExtra("originalImgPixelSize", 0);

        editMode = (EditMode) getIntent().getSerializableExtra("editMode");

        // When this screen is hosted in a tab container, refresh requests and activity results go
        // through that parent.
        if (getParent() instanceof TabRefreshable) {
            refreshHelper = (TabRefreshable) getParent();
        }

        setContentView(R.layout.camera_text_font_layout);
        // initView must run before initFontList, because initAdapter and the popup helper use
        // listView.
        initView();
        initFontList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        
        CommonTitleHelper.initHeaderListenerForContainedActivity(this, listView);
        // A previous refresh failed, so the list is reloaded with a progress dialog and the plain
        // redraw below is skipped.
        if (errorType != ErrorType.DEFAULT) {
            onRefreshListener.onRefresh(true, false);
            return;
        }

        restoreBitmap();
    }

    /**
     * 이전 이미지들을 복원합니다.
     */
    public void restoreBitmap() {
        // The adapter is null until the first data load has finished.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A non-null list adapter means initAdapter has finished. Before that, adapter is null and
        // there is no position to save.
        if (listView.getAdapter() != null) {
            savePosition();

            // new mark 표시를 해제하고, 이미 표시된 글꼴은 저장소에서 제거한다.
            adapter.disableNewMark(NewMarkType.TEXT);
            // Ids are collected first and removed afterwards, because removing keys while
            // iterating the key set would throw ConcurrentModificationException. For example,
            // {5:true, 7:false} becomes {7:false}.
            ArrayList<Long> list = new ArrayList<Long>();
            for (long id : requestedDownloadFontShownMap.keySet()) {
                if (requestedDownloadFontShownMap.get(id)) {
                    list.add(id);
                }
            }
            for (long id : list) {
                requestedDownloadFontShownMap.remove(id);
            }
        }

        // Closes any open section popup so it does not outlive the paused screen.
        popupHelper.dismissPopup();
        paused = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // HashMap is Serializable, so the whole map of requested downloads survives activity
        // recreation.
        outState.putSerializable(PARAM_REQUEST_DOWNLOAD_FONT_ID, requestedDownloadFontShownMap);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Replaces the map with the copy saved in onSaveInstanceState.
        requestedDownloadFontShownMap = (HashMap<Long, Boolean>) state.getSerializable(PARAM_REQUEST_DOWNLOAD_FONT_ID);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the service stops calling back into a destroyed activity.
        fontDownloadService.unregisterListener(fontDownloadListener);
        super.onDestroy();
    }

    /**
     * <b>semantics:</b> 글꼴 편집 리스트 화면으로부터 넘어온 경우, 글꼴 리스트 갱신합니다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_EDIT_FONT_LIST) {
                // The first flag shows a progress dialog; the second also refreshes the parent tab
                // during the background work.
                onRefreshListener.onRefresh(true, true);
            }
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.font_list);
        listView.setSelector(R.drawable.camera_empty_selector);
        // The list takes the full width and the height the caller passes, or MATCH_PARENT when the
        // extra is missing.
        int gridHeight = getIntent().getIntExtra("gridHeight", ListView.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(new FrameLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, gridHeight));

        this.popupHelper = new SectionPopupHelper(this, listView);
    }

    /**
     * 글꼴 선택시 핸들러
     */
    public void onClickFontItem(View target) {
        // The holder is tagged on the clicked view's parent row. A missing tag, or a row without a
        // downloaded font, makes the click do nothing.
        TextDownloadFontAdapter.FontViewHolder holder = (TextDownloadFontAdapter.FontViewHolder) ((View) target.getParent()).getTag();
        if (holder == null) {
            return;
        }

        LocaledDownloadedFont downloadedFont = holder.item.downloadedFont;
        if (downloadedFont == null) {
            return;
        }

        // The stat event is sent before the selection, which may finish the activity.
        FontListHelper.sendOnFontSelectedNStatEvent(getEditMode(), downloadedFont.getEnglishFontName());
        onSelectFont(downloadedFont);
    }

    /**
     * 글꼴 다운로드 버튼 클릭시 핸들러
     */
    public void onClickFontDownload(View target) {
        TextDownloadFontAdapter.FontViewHolder holder = (TextDownloadFontAdapter.FontViewHolder) ((View) target.getParent()).getTag();
        if (holder == null) {
            return;
        }

        LocaledFont downloadableFont = holder.item.downloadableFont;
        if (downloadableFont == null) {
            return;
        }

        // indicate font id for new mark.
        requestedDownloadFontShownMap.put(downloadableFont.getId(), false);
        FontListHelper.sendOnNStatEvent(getEditMode(), "cmr_fsd", "select",
                downloadableFont.getEnglishFontName());
        // start font download activity.
        TextFontDownloadDetailActivity.startActivity(this, downloadableFont, editMode);
    }

    /**
     * <b>semantics:</b> 글꼴 목록을 만들고 Adaping합니다.
     * 글꼴 정보가 없으면 진행 다이얼로그를 보여주고, 서버측으로 갱신을 요청함
     */
    private void initFontList() {

        fontBo = BeanContainerImpl.instance().getBean(FontOverviewBo.class);

        // Cached data is shown at once while a fresh refresh runs. With an empty container, a
        // cancelable progress dialog stays up until loading ends.
        if (!getFontContainer().isEmpty()) {
            initAdapter();
        }
        else {
            progressDialog = new SimpleProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        // fontBo.refresh runs off the UI thread and reports through onLoadListener. onResult hides
        // the progress dialog whether or not the refresh succeeded.
        HandyAsyncCommandEx command = new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() {
                fontBo.refresh(onLoadListener);
                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                hideProgressSafely();
            }
        };

        new HandyAsyncTaskEx(command).executeOnMultiThreaded();
    }

    private void initAdapter() {
        // Also hides the dialog when the data arrives before the background command's onResult.
        hideProgressSafely();

        // 글꼴 목록을 만들 때 seperator항목 접기, 펼치기 정보가 필요함
        genericSectionDBUtil = new GenericSectionDBUtil();
        // The adapter is built only after fold states load, because makeOverallList needs them. It
        // first jumps to a requested download; otherwise it restores the saved DOWNLOAD tab
        // position.
        genericSectionDBUtil.load(() -> {
            genericSectionMap = genericSectionDBUtil.getMap();
            adapter = new TextDownloadFontAdapter(TextFontDownloadListActivity.this, getPreviewFontText(), genericSectionMap, errorType, onRefreshListener);
            adapter.addNewMarkDisabler(new DaoNewMarkDisabler<>());
            adapter.makeOverallList(getFontContainer());
            listView.setAdapter(adapter);
            if (scrollToDownloaded()) {
                // The jumped-to position is stored at once, so the next restore starts from it.
                savePosition();
                return;
            }
            // A saved index can come from a longer list. For example, index 12 with only 10 rows
            // is ignored and the list stays at the top.
            if (TextTabType.DOWNLOAD.gridIndex < adapter.getCount()) {
                listView.setSelectionFromTop(TextTabType.DOWNLOAD.gridIndex, TextTabType.DOWNLOAD.gridYPosition);
            }
        });
    }

    private void hideProgressSafely() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.hide();
        progressDialog = null;
    }

    /**
     * 「最近ダウンロードした書体」へスクロールする
     */
    private boolean scrollToDownloaded() {
        // Returns false without scrolling when a download finished while the screen was visible.
        if (preventScrollToDownloaded) {
            return false;
        }

        // separatorIndex holds the last separator seen, which is the header of the section the
        // current row belongs to.
        int separatorIndex = 0, index = 0;
        for (index = 0; index < adapter.overallList.size(); ++index) {
            TextDownloadFontAdapter.ListItem item = adapter.overallList.get(index);
            if (item.type == TextDownloadFontAdapter.ListRowType.SEPARATOR) {
                separatorIndex = index;
            }
            if (item.type == TextDownloadFontAdapter.ListRowType.DOWNLOADED) {
                // The first downloaded row whose id was requested wins, and the scan stops there.
                if (requestedDownloadFontShownMap.containsKey(item.downloadedFont.getId())) {
                    int position = index;
                    // In a folded section the row is not shown, so the scroll goes to the section
                    // header. A row right after its header also scrolls to the header. With [SEP
                    // 0, A 1, B 2], requesting B gives position 2 and requesting A gives 0.
                    if (isFoldedItem(item.genericSectionId)) {
                        position = separatorIndex;
                    }
                    if (adapter.overallList.get(index - 1).type == TextDownloadFontAdapter.ListRowType.SEPARATOR) {
                        position = separatorIndex;
                    }
                    listView.setSelectionFromTop(position, 0);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isFoldedItem(long id) {
        if (genericSectionMap == null) {
            return false;
        }

        // An unknown section id counts as unfolded.
        GenericSectionMeta meta = genericSectionMap.get(id);
        if (meta != null && meta.folded) {
            return true;
        }
        return false;
    }

    /**
     * @return 미리보기용 텍스트 반환.
     * 줄바꿈 기호는 공백으로 처리
     */
    private String getPreviewFontText() {
        // Each entry is followed by a space, then newlines become spaces. For example,
        // ["Hi\nthere","x"] gives "Hi there x " with a trailing space.
        ArrayList<String> texts = textInfo.textList;
        StringBuilder previewText = new StringBuilder();
        for (String s : texts) {
            previewText.append(s).append(" ");
        }
        String temp = previewText.toString();
        temp = temp.replaceAll("\n", " ");
        return temp;
    }

    /**
     * 현재 스크롤 위치를 저장한다.
     */
    private void savePosition() {
        // The index and the first child's top offset are stored in the DOWNLOAD enum constant, so
        // they outlive this activity. The offset is updated only when a child view exists.
        TextTabType.DOWNLOAD.gridIndex = listView.getFirstVisiblePosition();
        View toView = listView.getChildAt(0);
        if (toView != null) {
            TextTabType.DOWNLOAD.gridYPosition = toView.getTop();
        }
    }

    /**
     * 글꼴 선택 핸들러
     */
    private void onSelectFont(final LocaledDownloadedFont font) {

        // 선택여부를 모를 경우 두 번 클릭되므로 플래그 처리
        if (!clickable) {
            // Blocks the second tap of a double tap while the bitmap is made and saved.
            return;
        }
        clickable = false;

        // 폰트 설정
        String ttfPath = font.getFontFile().getAbsolutePath();

        if (StringUtils.isBlank(ttfPath)) {
            CustomToastHelper.showExceptionTemporalError(this);
            return;
        }

        // Copies every setting from the current text info except the font path, using the
        // fill-palette picker type.
        TextInfo selTextInfo = new TextInfo(textInfo.textList, ttfPath, textInfo.textSize, textInfo.textColor,
                textInfo.textStrokeWidth, textInfo.textOutlineWidth, textInfo.textOutlineColor,
                TextColorCtrl.ColorPickerType.FILL_PALETTE);

        // When the rebuilt info equals the current one, nothing changes, so the screen closes with
        // RESULT_CANCELED.
        if (selTextInfo.equals(textInfo)) {
            setActivityResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // 스케일 된 비트맵 생성한다.
        TextImageHelper.DisplayScaleBitmap bitmap = textImageHelper.makeTextBitmap(selTextInfo, margin, originImgPixelSize);

        final float displayScale = bitmap.displayScale;
        final SafeBitmap safeBitamp = bitmap.safeBitamp;
        // Bitmap creation failed: a toast is shown and taps are accepted again.
        if (safeBitamp.getBitmap() == null) {
            // error
            CustomToastHelper.showExceptionTemporalError(this);
            clickable = true;
            return;
        }

        // The result intent carries the cached bitmap's uri, display scale, size and text info,
        // tagged with the DOWNLOAD tab.
        final Intent data = textImageHelper.getNewIntent(safeBitamp.uri, displayScale, safeBitamp.getWidth(),
                safeBitamp.getHeight(), selTextInfo, TextTabType.DOWNLOAD);

        // The history record stores the font id as a string. saveFontHistory later parses it back
        // to a long.
        final TextHistory textHistory = new TextHistory(safeBitamp.uri, selTextInfo.textList,
                String.valueOf(font.getId()), FontType.DOWNLOADED, font.getFontFormat(), displayScale, selTextInfo.textSize);

        // 텍스트 비트맵을 캐쉬에 저장한다.
        textImageHelper.saveToCache(safeBitamp, textHistory, displayScale, fromTextInputActivity,
                new MyStampHelper.OnMyStampSaveCompletedListener() {
                    @Override
                    public void onSaveCompleted(boolean success) {
                        // Taps are re-enabled and the bitmap is released before checking the
                        // result, so this happens on both success and failure.
                        clickable = true;
                        safeBitamp.release();

                        if (!success) {
                            CustomToastHelper.showExceptionTemporalError(TextFontDownloadListActivity.this);
                            clickable = true;
                            return;
                        }

                        // 마지막에 선택한 글꼴 정보를 입력한다.
                        GenericFont recentlyFont = new GenericFont(FontType.DOWNLOADED, font.getFontFormat(), font.getId(),
                                font.getName());
                        // The database write runs asynchronously. The activity finishes right
                        // after without waiting for it.
                        saveFontHistory(recentlyFont);

                        setActivityResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    private void setActivityResult(int resultCode, Intent data) {
        // Inside a tab parent, the result is set on the parent so that the parent's caller
        // receives it.
        if (getParent() == null) {
            setResult(resultCode, data);
        }
        else {
            getParent().setResult(resultCode, data);
        }
    }

    private void saveFontHistory(final GenericFont genericFont) {

        // Runs the history update off the UI thread. Nothing runs on success.
        new DatabaseAsyncTask() {

            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();

                // history와 기본 글꼴을 최신 글꼴과 비교해서 중복되면 지운다.
                List<String> sameFontList = getSameFontList(Long.parseLong(genericFont.fontId));
                // Deletes every history entry that has this font's type, format and id under any
                // localized name, so the font is listed once after the add below.
                for (String sameFontName : sameFontList) {
                    dbContainer.fontHistoryDao.delete(new GenericFont(genericFont.fontType, genericFont.fontFormat, genericFont.fontId,
                            sameFontName));
                }

                // 최신 글꼴을 입력하고 만일 최대값을 넘으면 가장 오래된 값을 지운다.
                dbContainer.fontHistoryDao.addAndDeleteIfMaxExceeded(genericFont);

                return true;
            }

            @Override
            protected void onSucceeded() {

            }
        }.execute();
    }

    /**
     * <b>semantics:</b> 현재 fontId와 같은 국가 fontId 상관없이 등록된 동일 Font json정보 수집
     */
    private List<String> getSameFontList(long fontId) {
        // Collects at most three names, one per language list, from the lists currently loaded in
        // the container.
        List<String> fontList = new ArrayList<String>();

        // 실제 저장된 국가와 상관없이 현재 화면에 dowload된 fontList에 해당 글꼴이 있는지 확인한다.
        addSameFontList(getFontContainer().downloadedListWithAppLang, fontId, fontList);
        addSameFontList(getFontContainer().downloadedListWithSystemLang, fontId, fontList);
        addSameFontList(getFontContainer().downloadedListWithEngLang, fontId, fontList);

        return fontList;
    }

    /**
     * <b>semantics:</b> fontList목록에서 fontId와 동일한 아이템을 찾아서 추가
     */
    private void addSameFontList(List<LocaledDownloadedFont> downloadedList, long fontId, List<String> fontList) {
        // Stops at the first match, so each list adds at most one name.
        for (LocaledDownloadedFont font : downloadedList) {
            if (font.getId() == fontId) {
                fontList.add(font.getName());
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        NStatHelper.sendEvent(getEditMode(), "cmr_tms", "backbutton");

        Intent data = new Intent();
        // The canceled result still names the DOWNLOAD tab, so the caller knows which tab was
        // left.
        data.putExtra("textTabType", TextTabType.DOWNLOAD);
        setActivityResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    /**
     * Fade out 버튼 클릭시 섹션을 펼친다.
     */
    public void onClickFadeOutBtn(View view) {
        // Records the visible position before unfolding so the popup helper can restore it.
        popupHelper.setFirstVisibleViewAndPosition();
        onClickPopupUnFoldBtn(view);
    }

    /**
     * 글꼴 목록 헤더 Popup 버튼 select.
     */
    public void onClickPopupBtn(View view) {
        // The separator row's tag holds the holder. Popups open only for downloaded-font sections.
        View separatorView = (View) view.getParent();
        TextDownloadFontAdapter.FontViewHolder viewHolder = (TextDownloadFontAdapter.FontViewHolder) separatorView.getTag();
        // 다운로드 글꼴 섹션이 아니면 함수를 빠져나간다.
        if (!GenericSectionType.isDownloadedFontSection(viewHolder.item.genericSectionId)) {
            return;
        }

        popupHelper.showPopup(view,
                SectionPopupModel.makeSectionPopupTypes(getEditSectionPopup(), getDeleteSectionPopup()));
    }

    private SectionPopupModel getEditSectionPopup() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickPopupEditBtn(view);
            }
        };

        // Pairs the edit entry with onClickPopupEditBtn.
        return new SectionPopupModel(SectionPopupModel.SectionPopupType.EDIT, clickListener);
    }

    private SectionPopupModel getDeleteSectionPopup() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickPopupDeleteBtn(view);
            }
        };

        // Pairs the delete entry with onClickPopupDeleteBtn, which asks for confirmation first.
        return new SectionPopupModel(SectionPopupModel.SectionPopupType.DELETE, clickListener);
    }

    public void onClickPopupDismissBtn(View view) {
        popupHelper.dismissPopup();
    }

    /**
     * 開く→閉じる, 閉じる→開く
     */
    public void onClickPopupFoldUnFoldBtn(View view) {
        View separatorView = (View) view.getParent();
        // The separator is stored in popupHelper; the fold, edit and delete handlers read it back
        // from there.
        popupHelper.setSeparatorView(separatorView);

        // A selected button triggers unfolding; an unselected one triggers folding.
        if (view.isSelected()) {
            onClickPopupUnFoldBtn(view);
        }
        else {
            onClickPopupFoldBtn(view);
        }
    }

    /** 開く */
    public void onClickPopupUnFoldBtn(View view) {
        sendNClickEvent(view, "openselect");

        // 開く→選択時は：該当セパレータ以下はお気に入り非表示:false
        long sectionId = (Long) view.getTag(R.id.section_position_tag);
        // The in-memory map and the database are updated together, so the fold state applies now
        // and on the next load.
        genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, false));
        genericSectionDBUtil.update(sectionId, false);
        adapter.prepareFolding(getFontContainer());

        // The order matters: prepareFolding, then the helper's list refresh, then the rebuilt
        // overall list, then the redraw.
        popupHelper.refreshListView(adapter);
        adapter.makeOverallList(getFontContainer());
        adapter.notifyDataSetChanged();
    }

    /** 閉じる */
    public void onClickPopupFoldBtn(View view) {
        View separatorView = popupHelper.getSeparatorView();
        sendNClickEvent(separatorView, "closeselect");

        // 閉じる→選択時は：該当セパレータ以下はお気に入り非表示:true
        long sectionId = ((TextDownloadFontAdapter.FontViewHolder) separatorView.getTag()).item.genericSectionId;

        // Marks the section folded in memory and in the database before the list is rebuilt in the
        // same order as unfolding.
        genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, true));
        genericSectionDBUtil.update(sectionId, true);
        adapter.prepareFolding(getFontContainer());

        popupHelper.refreshListView(adapter);
        adapter.makeOverallList(getFontContainer());
        adapter.notifyDataSetChanged();
    }

    /** 編集 */
    public void onClickPopupEditBtn(View view) {
        View separatorView = popupHelper.getSeparatorView();
        sendNClickEvent(separatorView, "editselect");
        long sectionId = ((TextDownloadFontAdapter.FontViewHolder) separatorView.getTag()).item.genericSectionId;
        // Opens the delete list screen with the fonts that getDownloadedListFromContainer returns
        // for this section.
        TextFontDeleteListActivity.startActivity(this, sectionId,
                (ArrayList<LocaledDownloadedFont>) getDownloadedListFromContainer(sectionId), textInfo, editMode);
    }

    /** 削除 */
    public void onClickPopupDeleteBtn(View view) {
        sendNClickEvent(popupHelper.getSeparatorView(), "deleteselect");

        // a confirmation dialog should be displayed when deleting.
        popupHelper.showAlertDialogWithDeleteMsg(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete font list.
                deleteFontSection();
            }
        });
    }

    private void sendNClickEvent(View separatorView, String param) {
        // Sends a stat event only when the separator has a non-blank name tag.
        Object nstatTag = separatorView.getTag(R.id.separator_name_tag);
        if (nstatTag != null) {
            String name = (String) nstatTag;
            if (StringUtils.isBlank(name)) {
                return;
            }
            NStatHelper.sendEvent(getEditMode(), "cmr_fms", param, name);
        }
    }

    /**
     * 글꼴 분류 삭제하기
     */
    private void deleteFontSection() {

        // In the background, cancels the download record of each font in the section and reloads
        // the font list. Afterwards the parent tab is refreshed.
        SimpleProgressAsyncTask deleteSectionTask = new SimpleProgressAsyncTask(TextFontDownloadListActivity.this,
                new HandyAsyncCommandEx() {

                    @Override
                    public boolean executeExceptionSafely() throws Exception {

                        // The separator is read from popupHelper, so it must still be the one set
                        // when the popup opened.
                        TextDownloadFontAdapter.FontViewHolder viewHolder = (TextDownloadFontAdapter.FontViewHolder) popupHelper.getSeparatorView().getTag();
                        long sectionId = viewHolder.item.genericSectionId;
                        List<LocaledDownloadedFont> fontList = getDownloadedListFromContainer(sectionId);

                        DownloadedFontBo downloadBo = new DownloadedFontBoImpl();

                        // 섹션에 속한 각 글꼴의 다운로드를 취소
                        for (LocaledDownloadedFont font : fontList) {
                            downloadBo.cancelDownload(font.getId());
                        }

                        // The reload reports through onLoadListener, which rebuilds the adapter on
                        // the UI thread.
                        FontOverviewBo fontBo = BeanContainerImpl.instance().getBean(FontOverviewBo.class);
                        fontBo.refresh(onLoadListener);

                        return true;
                    }

                    @Override
                    public void onResult(boolean success, Exception e) {
                        // 현재 화면을 새로고침 시킨다.
                        refreshHelper.refresh();
                    }
                });
        deleteSectionTask.executeOnMultiThreaded();
    }

    /**
     * <b>semantics:</b> 글꼴 묶음 컨테이너({@link FontOverviewContainer#downloadedListWithAppLang}등)에서 해당
     * seperator에 속한 폰트들 만을 {@link LocaledDownloadedFont}리스트로 추출한다.
     *
     * @return 해당 sectionId에 속한 다운로드된 글꼴 리스트
     */
    private List<LocaledDownloadedFont> getDownloadedListFromContainer(long sectionId) {
        // Maps each of the three downloaded section ids to its container list. Any other id gets a
        // new empty list, so callers loop over nothing.
        List<LocaledDownloadedFont> fontList;
        if (sectionId == GenericSectionType.FONT_DOWNLOAED_USER.getSectionId()) {
            fontList = getFontContainer().downloadedListWithAppLang;
        }
        else if (sectionId == GenericSectionType.FONT_DOWNLOAED_DEVICE.getSectionId()) {
            fontList = getFontContainer().downloadedListWithSystemLang;
        }
        else if (sectionId == GenericSectionType.FONT_DOWNLOAED_ALL.getSectionId()) {
            fontList = getFontContainer().downloadedListWithEngLang;
        }
        else {
            fontList = new ArrayList<LocaledDownloadedFont>();
        }
        return fontList;
    }

    @Override
    public EditMode getEditMode() {
        // Null when the intent carried no editMode extra.
        return editMode;
    }

    /**
     * <b>semantics:</b> 글꼴 목록 새로고침과 새로 다운로드된 글꼴 표시를 위한 리스너
     */
    public interface OnRefreshListener {
        /**
         * The adapter receives this through its constructor to trigger reloads and to ask about or
         * report new-mark fonts.
         */
        public void onRefresh(boolean showProgress, boolean forceStickerTabRefresh);

        public boolean isNewDownloadedFont(long fontId);

        public void onNewDownloadedFontVisible(long fontId);
    }

    /**
     * onDataLoaded always rebuilds the adapter on the UI thread. onException records the error
     * type and rebuilds only when there is no cached data, so an existing list stays; onResume
     * retries while the error type is not DEFAULT.
     */
    private final OnLoadListener onLoadListener = new OnLoadListener() {
        @Override
        public void onDataLoaded() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initAdapter();
                }
            });
        }

        @Override
        public void onException(Exception e) {
            errorType = ErrorType.getErrorType(e);
            if (getFontContainer().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });
            }
        }
    };

    private final OnRefreshListener onRefreshListener = new OnRefreshListener() {

        // Resets the error type before reloading, so a new failure is recorded fresh. When the
        // flag is set, the parent tab is refreshed during the background work, and onResult
        // refreshes it again in every case.
        @Override
        public void onRefresh(boolean showProgress, final boolean refreshOtherTab) {

            // reset the error flag to default.
            errorType = ErrorType.DEFAULT;

            HandyAsyncCommandEx command = new HandyAsyncCommandEx() {

                @Override
                public boolean executeExceptionSafely() {
                    FontOverviewBo fontBo = BeanContainerImpl.instance().getBean(FontOverviewBo.class);
                    fontBo.refresh(onLoadListener);

                    if (refreshOtherTab) {
                        refreshHelper.refresh();
                    }
                    return true;
                }

                @Override
                public void onResult(boolean success, Exception e) {
                    refreshHelper.refresh();
                }
            };

            // With showProgress, a progress dialog covers the reload; otherwise it runs silently.
            if (showProgress) {
                new SimpleProgressAsyncTask(TextFontDownloadListActivity.this, command).executeOnMultiThreaded();
            } else {
                new HandyAsyncTaskEx(command).executeOnMultiThreaded();
            }
        }

        @Override
        public boolean isNewDownloadedFont(long fontId) {
            // Any recorded id counts as new, whether or not it has been shown yet.
            return requestedDownloadFontShownMap.get(fontId) != null;
        }

        @Override
        public void onNewDownloadedFontVisible(long fontId) {
            // Marks only ids that were already requested. The next onPause drops those true
            // entries.
            if (requestedDownloadFontShownMap.get(fontId) != null) {
                requestedDownloadFontShownMap.put(fontId, true);
            }
        }
    };

    /**
     * <b>semantics:</b> 글꼴 다운로드 결과 처리
     */
    private final DownloadListener fontDownloadListener = new DownloadListener() {
        @Override
        public void onProgress(long fontId, int progress) {}
        @Override
        public void onResult(long fontId, ResultType result, Exception e) {
            // When a download ends while the screen is visible, the rebuilt list keeps the
            // position saved below. While paused, a later rebuild may scroll to the new font.
            if (!paused) {
                preventScrollToDownloaded = true;
            }
            savePosition();
            // Reloads without a progress dialog and without refreshing the parent tab during the
            // background work.
            onRefreshListener.onRefresh(false, false);
        }
    };
}
