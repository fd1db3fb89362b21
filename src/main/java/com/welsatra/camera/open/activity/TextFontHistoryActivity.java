/*
 * Shows the user's font history as a sectioned list and, when a font is tapped, re-renders the
 * caller's text with that font and returns the result to the calling screen. The TextInfo, margin
 * and pixel size passed in the intent feed the renderer. Database reads and writes run in
 * DatabaseAsyncTask background work, and the in-memory fontHistoryList and genericSectionMap are
 * then updated to match before the adapter rebuilds its rows. initView must run before
 * loadHistory, since the load callback attaches the adapter to listView. Scroll position lives in
 * TextTabType.HISTORY, so it is saved in onPause and restored after the next load.
 */
package com.welsatra.camera.open.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.attribute.TabRefreshable;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionDBUtil;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.edit.adapter.TextFontAdapter;
import com.welsatra.camera.open.edit.helper.FontListHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.SectionPopupModel;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.text.TextImageHelper;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.CameraImageCacheHelper;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Map;

import jp.naver.android.common.container.BeanContainerImpl;

public class TextFontHistoryActivity extends BaseActivity implements TabRefreshable.OnRefreshListener, EditModeAware {

    private ListView listView;
    private TextFontAdapter adapter;
    /**
     * Holds the font history read from the database; it is rebuilt on each load and edited in
     * place on delete, then handed back to the adapter.
     */
    private ArrayList<GenericFont> fontHistoryList;
    private TextImageHelper textImageHelper;
    private TextInfo textInfo;
    private boolean fromTextInputActivity = false;
    private Rect margin;
    private int originImgPixelSize;
    private FontListHelper fontListHelper;
    private SectionPopupHelper popupHelper;
    private GenericSectionDBUtil genericSectionDBUtil;
    /**
     * Maps section id to its fold state; shared with the adapter and kept in step with
     * genericSectionDBUtil on every fold, unfold or delete.
     */
    private Map<Long, GenericSectionMeta> genericSectionMap;
    private EditMode editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_text_font_layout);

        fontListHelper = new FontListHelper(this);
        textImageHelper = new TextImageHelper(this);
        textInfo = (TextInfo) getIntent().getSerializableExtra("textInfo");
        fromTextInputActivity = getIntent().getBooleanExtra("fromTextInputActivity", false);
        margin = getIntent().getParcelableExtra("editTextMargin");
        originImgPixelSize = getIntent().getIntExtra("originalImgPixelSize", 0);
        // When hosted inside a tab container, this screen registers under the HISTORY key so that
        // onRefresh reloads the list.
        if (getParent() instanceof TabRefreshable) {
            TabRefreshable tabRefreshable = (TabRefreshable) getParent();
            tabRefreshable.addListener(TextTabType.HISTORY.toString(), this);
        }
        this.editMode = (EditMode) getIntent().getSerializableExtra("editMode");

        // initView comes first because loadHistory's completion callback sets the adapter on
        // listView.
        initView();
        loadHistory();
    }

    @Override
    protected void onPause() {
        // adapter is only created after the asynchronous load finishes, so a pause before then has
        // no list position to save.
        if (adapter != null) {
            savePosition();
        }

        CameraImageCacheHelper.clearMemoryCache(false);
        // popupHelper is created in initView, so it is never null here.
        popupHelper.dismissPopup();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();

        // Runs after super.onResume on every resume, because the list view is passed to the header
        // setup each time.
        CommonTitleHelper.initHeaderListenerForContainedActivity(this, listView);
    }

    /**
     * Loads history rows, then section fold states, then builds the adapter; each step starts only
     * after the one before it succeeds.
     */
    private void loadHistory() {
        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();
                // Copies the DAO list into a new ArrayList so that later remove and clear calls
                // only touch this screen's own list.
                fontHistoryList = new ArrayList<GenericFont>(dbContainer.fontHistoryDao.getList());
                fontListHelper.init();
                return true;
            }

            @Override
            protected void onSucceeded() {
                genericSectionDBUtil = new GenericSectionDBUtil();
                genericSectionDBUtil.load(new GenericSectionDBUtil.OnGenericSectionLoadListener() {

                    @Override
                    public void onDataLoaded() {
                        genericSectionMap = genericSectionDBUtil.getMap();
                        ArrayList<String> textList = textInfo.textList;
                        StringBuilder sb = new StringBuilder();
                        // Joins the text lines for the preview, each followed by a space, and
                        // turns newlines into spaces: ["ab", "c\nd"] becomes "ab c\nd " and then
                        // "ab c d ".
                        for (String text : textList) {
                            sb.append(text).append(" ");
                        }
                        String text = sb.toString().replaceAll("\n", " ");
                        adapter = new TextFontAdapter(TextFontHistoryActivity.this, TextTabType.HISTORY, fontListHelper, text, fontHistoryList, genericSectionMap, longClickListener);
                        listView.setAdapter(adapter);

                        // Restores the saved scroll only if the saved row still exists; for
                        // example, index 5 is skipped when only 3 rows remain after deletions.
                        if (TextTabType.HISTORY.gridIndex < adapter.getCount()) {
                            listView.setSelectionFromTop(TextTabType.HISTORY.gridIndex, TextTabType.HISTORY.gridYPosition);
                        }
                    }
                });
            }

            @Override
            protected void onFailed() {
                CustomToastHelper.showExceptionTemporalError(TextFontHistoryActivity.this);
            }
        }.execute();
    }

    private void initView() {
        LinearLayout header = new LinearLayout(this);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 10);
        header.setLayoutParams(headerParams);

        listView = (ListView) findViewById(R.id.font_list);
        popupHelper = new SectionPopupHelper(this, listView);

        // A missing extra gives -1, which equals MATCH_PARENT, so the list then fills its parent's
        // height.
        int listHeight = getIntent().getIntExtra("gridHeight", -1);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, listHeight));
    }

    /**
     * Records the chosen font as the newest history entry, in the background.
     */
    private void saveFontHistory(final FontListHelper.FontInfo fontInfo) {
        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();

                GenericFont font = fontInfo.genericFont;
                String currentFontFileName = font.getFontFileName();

                // First deletes a history row for each file name that shares this font's name, so
                // one font never appears twice under different files.
                for (String fileName : fontListHelper.getSameFontNameList(currentFontFileName)) {
                    GenericFont genericFont = new GenericFont(font.fontType, font.fontFormat, font.fontId, fileName);
                    dbContainer.fontHistoryDao.delete(genericFont);
                }

                // 히스토리 디비를 열어서 저장하고 저장시킬 개수를 초과하면 초과한 부분을 삭제한다.
                dbContainer.fontHistoryDao.addAndDeleteIfMaxExceeded(fontInfo.genericFont);
                return true;
            }

            @Override
            protected void onSucceeded() {
            }
        }.execute();
    }

    /**
     * The clicked view sits inside the row view whose tag is the FontViewHolder; null is returned
     * when the row has no holder or no list item.
     */
    private FontListHelper.FontInfo getFontInfo(View v) {
        View parentView = (View) v.getParent();
        TextFontAdapter.FontViewHolder viewHolder = (TextFontAdapter.FontViewHolder) parentView.getTag();
        if (viewHolder == null) {
            return null;
        }
        TextFontAdapter.FontListItem fontListItem = viewHolder.fontListItem;
        if (fontListItem == null) {
            return null;
        }
        return fontListItem.fontInfo;
    }

    /**
     * Handles a tap on a font row: it renders the text with that font, caches it, records history
     * and returns RESULT_OK to the caller.
     */
    public void onClickFontItem(View v) {
        final FontListHelper.FontInfo fontInfo = getFontInfo(v);
        if (fontInfo == null) {
            return;
        }
        GenericFont genericFont = fontInfo.genericFont;
        String newFontFileName = genericFont.getFontFileName();

        FontListHelper.sendOnFontSelectedNStatEvent(getEditMode(), newFontFileName);
        String curtFontFilePath = genericFont.getFontPath().getAbsolutePath();
        // Copies every text attribute and changes only the font path, so the equals check below is
        // true exactly when the same font was chosen again.
        TextInfo newTextInfo = new TextInfo(textInfo.textList, curtFontFilePath, textInfo.textSize, textInfo.textColor, textInfo.textStrokeWidth,
                                            textInfo.textOutlineWidth, textInfo.textOutlineColor, textInfo.type);

        boolean isSameTextInfo = newTextInfo.equals(textInfo);
        // Picking the current font renders nothing and just closes with RESULT_CANCELED.
        if (isSameTextInfo) {
            setActivityResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        TextImageHelper.DisplayScaleBitmap displayScaleBitmap = textImageHelper.makeTextBitmap(newTextInfo, margin, originImgPixelSize);
        float displayScale = displayScaleBitmap.displayScale;

        final SafeBitmap safeBitmap = displayScaleBitmap.safeBitamp;
        // A null bitmap means rendering failed; the screen stays open and shows an error toast.
        if (safeBitmap.getBitmap() == null) {
            CustomToastHelper.showExceptionTemporalError(this);
            return;
        }

        // The result intent is built before the asynchronous save so the callback can return it
        // unchanged.
        final Intent intent = textImageHelper.getNewIntent(safeBitmap.uri, displayScale, safeBitmap.getWidth(), safeBitmap.getHeight(),
                                                           newTextInfo, TextTabType.HISTORY);

        TextHistory stampHistory = new TextHistory(safeBitmap.uri, newTextInfo.textList, genericFont.fontId, genericFont.fontType,
                genericFont.fontFormat, displayScale, newTextInfo.textSize);

        textImageHelper.saveToCache(safeBitmap, stampHistory, displayScale, fromTextInputActivity, new MyStampHelper.OnMyStampSaveCompletedListener() {
            @Override
            public void onSaveCompleted(boolean succeeded) {
                // The bitmap is released whether or not the save succeeded; it is no longer needed
                // after caching.
                safeBitmap.release();

                if (!succeeded) {
                    CustomToastHelper.showExceptionTemporalError(TextFontHistoryActivity.this);
                    return;
                }
                // History is written and the screen closes only after a successful save; on
                // failure the user stays here with a toast.
                saveFontHistory(fontInfo);
                setActivityResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * When embedded in a parent activity the result must be set on the parent, because the parent
     * is what returns it to the caller.
     */
    private void setActivityResult(int resultCode, Intent data) {
        if (getParent() == null) {
            setResult(resultCode, data);
        } else {
            getParent().setResult(resultCode, data);
        }
    }

    /**
     * Same view and tag walk as getFontInfo, but returns the GenericFont itself, or null if any
     * link is missing.
     */
    private GenericFont getSelectedFontHistory(View v) {
        View parentView = (View) v.getParent();
        TextFontAdapter.FontViewHolder viewHolder = (TextFontAdapter.FontViewHolder) parentView.getTag();
        if (viewHolder == null) {
            return null;
        }
        TextFontAdapter.FontListItem fontListItem = viewHolder.fontListItem;
        if (fontListItem == null) {
            return null;
        }
        FontListHelper.FontInfo fontInfo = fontListItem.fontInfo;
        GenericFont genericFont = fontInfo.genericFont;
        if (genericFont == null) {
            return null;
        }
        return genericFont;
    }

    /**
     * Returns true even when nothing was found, so the long press is consumed and a normal click
     * does not follow it.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            GenericFont genericFont = getSelectedFontHistory(v);
            if (genericFont == null) {
                return true;
            }

            removeHistory(genericFont);
            return true;
        }
    };

    /**
     * Asks for confirmation; only the positive button deletes, and any other button just closes
     * the dialog.
     */
    private void removeHistory(final GenericFont genericFont) {
        CustomAlertDialog.show(this, R.string.delete_history_msg, R.string.alert_delete_history_msg_positive,
                R.string.alert_common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            removeFontHistory(genericFont);
                            break;
                        }
                        default:
                            break;
                        }
                    }
                }, null);
    }

    /**
     * Deletes the row in the background; the in-memory list and adapter are updated only after the
     * database delete succeeds.
     */
    private void removeFontHistory(final GenericFont genericFont) {
        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();

                dbContainer.fontHistoryDao.delete(genericFont);

                return true;
            }

            @Override
            protected void onSucceeded() {
                fontHistoryList.remove(genericFont);
                // The adapter rebuilds its section and row layout from the list, so
                // notifyDataSetChanged alone would not drop the row.
                adapter.makeHistoryOverallList(fontHistoryList);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailed() {
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super.onBackPressed finishes the activity; it carries
        // the HISTORY tab type so the caller knows which tab was left.
        NStatHelper.sendEvent(getEditMode(), "cmr_tms", "backbutton");
        onSelectCancel();
        super.onBackPressed();
    }

    private void onSelectCancel() {
        Intent intent = new Intent();
        intent.putExtra("textTabType", TextTabType.HISTORY);
        setActivityResult(RESULT_CANCELED, intent);
    }

    /**
     * Saves the first visible row and its top offset in TextTabType.HISTORY, which loadHistory
     * reads later.
     */
    private void savePosition() {
        TextTabType.HISTORY.gridIndex = listView.getFirstVisiblePosition();

        View v = listView.getChildAt(0);
        // With no visible child, the previous y offset is kept while the index is still updated.
        if (v != null) {
            TextTabType.HISTORY.gridYPosition = v.getTop();
        }
    }

    public void onClickPopupBtn(View v) {
        // The section popup here offers only the delete action.
        popupHelper.showPopup(v, SectionPopupModel.makeSectionPopupTypes(getDeleteSectionPopup()));
    }

    private SectionPopupModel getDeleteSectionPopup() {
        View.OnClickListener deleteButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPopupDeleteBtn(v);
            }
        };
        return new SectionPopupModel(SectionPopupModel.SectionPopupType.DELETE, deleteButtonListener);
    }

    /**
     * The separator (the button's parent) is stored first, because the fold and delete handlers
     * read it back from popupHelper.
     */
    public void onClickPopupFoldUnFoldBtn(View v) {
        View separatorView = (View) v.getParent();
        popupHelper.setSeparatorView(separatorView);

        // A selected button triggers unfold; an unselected one triggers fold.
        if (v.isSelected()) {
            onClickPopupUnFoldBtn(v);
        } else {
            onClickPopupFoldBtn(v);
        }
    }

    public void onClickFadeOutBtn(View v) {
        popupHelper.setFirstVisibleViewAndPosition();
        onClickPopupUnFoldBtn(v);
    }

    /**
     * Folding takes the section id from the separator's default tag, while unfolding reads
     * section_position_tag from the clicked view itself.
     */
    public void onClickPopupFoldBtn(View v) {
        Object object = popupHelper.getSeparatorView().getTag(R.id.separator_name_tag);
        if (object != null) {
            String name = (String) object;
            NStatHelper.sendEvent(getEditMode(), "cmr_fms", "closeselect", name);
        }
        long sectionId = (Long) popupHelper.getSeparatorView().getTag();
        // The fold flag goes to the shared map and to the database so it survives reloads; the
        // list is then rebuilt so the section's rows are hidden.
        genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, true));
        genericSectionDBUtil.update(sectionId, true);

        popupHelper.refreshListView(adapter);
        adapter.makeHistoryOverallList(fontHistoryList);
        adapter.notifyDataSetChanged();
    }

    public void onClickPopupUnFoldBtn(View v) {
        Object object = v.getTag(R.id.separator_name_tag);
        if (object != null) {
            String name = (String) object;
            NStatHelper.sendEvent(getEditMode(), "cmr_fms", "openselect", name);
        }

        long sectionId = (Long) v.getTag(R.id.section_position_tag);
        genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, false));
        genericSectionDBUtil.update(sectionId, false);

        popupHelper.refreshListView(adapter);
        adapter.makeHistoryOverallList(fontHistoryList);
        adapter.notifyDataSetChanged();
    }

    public void onClickPopupDismissBtn(View v) {
        popupHelper.dismissPopup();
    }

    /**
     * After confirmation, all font history is removed and the section is reset to unfolded.
     */
    public void onClickPopupDeleteBtn(View v) {
        popupHelper.showAlertDialogWithDeleteMsg(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Object object = popupHelper.getSeparatorView().getTag(R.id.separator_name_tag);
                if (object != null) {
                    String name = (String) object;
                    NStatHelper.sendEvent(getEditMode(), "cmr_fms", "deleteselect", name);
                }

                // The database delete runs in the background while the list is cleared at once
                // below, so the screen does not wait for the delete to finish.
                deleteAllHistory();

                long sectionId = (Long) popupHelper.getSeparatorView().getTag();

                fontHistoryList.clear();
                genericSectionDBUtil.update(sectionId, false);
                genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, false));
                popupHelper.refreshListView(adapter);
                adapter.makeHistoryOverallList(fontHistoryList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Calls the DAO's delete with no arguments, unlike removeFontHistory, which deletes one font.
     */
    private void deleteAllHistory() {
        // DB 의 폰트 히스토리를 모두 삭제
        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();
                dbContainer.fontHistoryDao.delete();
                return true;
            }

            @Override
            protected void onSucceeded() {
            }
        }.execute();
    }

    /**
     * Called by the tab container when the history tab must reload; a full reload replaces both
     * the list and the adapter.
     */
    @Override
    public void onRefresh() {
        loadHistory();
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }

}
