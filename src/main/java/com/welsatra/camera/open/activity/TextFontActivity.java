/*
 * Lets the user pick a font for the text being placed on an image, and hands a rendered text
 * bitmap back to the caller. onCreate reads the text settings, margin, pixel size and edit mode
 * from the launching intent. It then loads and categorizes fonts on a background task, and only
 * when that succeeds does it load the section fold states and build the list adapter. Tapping a
 * font builds a new TextInfo with that font's path, renders and caches it, records the font in
 * history, and finishes with RESULT_OK. Folding or unfolding a section updates both the in-memory
 * map and the database before the list is rebuilt.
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
import com.welsatra.camera.open.activity.dialog.MyFontAlertDialog;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionDBUtil;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.edit.adapter.TextFontAdapter;
import com.welsatra.camera.open.edit.helper.FontListHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.SectionPopupModel;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.text.TextImageHelper;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Map;

import jp.naver.android.common.container.BeanContainerImpl;

public class TextFontActivity extends BaseActivity implements EditModeAware {
    /**
     * Stays null until the section-load callback in initGenericSection runs, so the fold and
     * unfold handlers rely on the list having been built already.
     */
    private TextFontAdapter adapter;
    private TextImageHelper textImageHelper;
    private TextInfo textInfo;
    private FontListHelper fontListHelper;
    private EditMode editMode;
    private SectionPopupHelper popupHelper;
    private GenericSectionDBUtil genericSectionDBUtil;
    /**
     * Maps a section id to its fold state and is passed to the adapter when it is created; the
     * fold handlers put a new entry here before calling makeOverallList.
     */
    private Map<Long, GenericSectionMeta> genericSectionMap;

    private ListView listView;
    /**
     * Is 0 when the extra is missing; it is passed unchanged to makeTextBitmap.
     */
    private int originImgPixelSize;
    private Rect margin;
    /**
     * Is forwarded to saveToCache when a font is chosen.
     */
    private boolean fromTextInputActivity = false;
    /**
     * Guards against a second tap while a selection is being rendered and saved. It is set false
     * when a selection starts and set back to true only when rendering or saving fails; on success
     * the activity finishes.
     */
    private boolean clickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontListHelper = new FontListHelper(this);
        textImageHelper = new TextImageHelper(this);

        // textInfo must be present, because the adapter's preview text and onSelectFont both
        // dereference it.
        textInfo = (TextInfo) getIntent().getSerializableExtra("textInfo");
        fromTextInputActivity = getIntent().getBooleanExtra("fromTextInputActivity", false);
        margin = (Rect) getIntent().getParcelableExtra("editTextMargin");
        originImgPixelSize = getIntent().getIntExtra("originalImgPixelSize", 0);
        editMode = (EditMode) getIntent().getSerializableExtra("editMode");

        setContentView(R.layout.camera_text_font_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTitleHelper.initHeaderListenerForContainedActivity(this, listView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is set only after the asynchronous load, so a pause before then skips saving
        // and keeps the stored position from an earlier visit.
        if (listView.getAdapter() != null) {
            savePosition();
        }
        // Closes any open section popup so it does not outlive the visible activity.
        popupHelper.dismissPopup();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.font_list);

        // The fallback -1 equals MATCH_PARENT, so a missing gridHeight makes the list fill its
        // parent.
        int height = getIntent().getIntExtra("gridHeight", -1);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        // The popup helper must exist before the list loads, because onPause dismisses it
        // unconditionally.
        popupHelper = new SectionPopupHelper(this, listView);

        initFontList();
    }

    /**
     * The click arrives on a child view, and the row's view holder sits on that view's parent. The
     * method returns silently if the holder, its item or the font info is missing. User fonts log
     * a select event under "cmr_mft"; all other fonts go through the font-selected event helper.
     */
    public void onClickFontItem(View view) {
        View layout = (View) view.getParent();
        TextFontAdapter.FontViewHolder fvh = (TextFontAdapter.FontViewHolder) layout.getTag();
        if (fvh == null) {
            return;
        }

        TextFontAdapter.FontListItem fontListItem = fvh.fontListItem;
        if (fontListItem == null) {
            return;
        }

        FontListHelper.FontInfo fontInfo = fontListItem.fontInfo;
        if (fontInfo == null) {
            return;
        }

        GenericFont font = fontInfo.genericFont;
        if (font.fontType == FontType.USER) {
            FontListHelper.sendOnNStatEvent(getEditMode(), "cmr_mft", "select", font.getFontFileName());
        } else {
            FontListHelper.sendOnFontSelectedNStatEvent(getEditMode(), font.getFontFileName());
        }

        onSelectFont(fontInfo);
    }

    private void initFontList() {
        // If init or categorizeFont returns false, a dialog is shown whose OK button cancels and
        // finishes. Success chains to initGenericSection, so the section load never starts before
        // the fonts are categorized.
        new SimpleProgressAsyncTask(TextFontActivity.this, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() {
                if (!fontListHelper.init()) {
                    return false;
                }

                return fontListHelper.categorizeFont();
            }

            @Override
            public void onResult(boolean result, Exception e) {
                if (!result) {
                    new CustomAlertDialog.Builder(TextFontActivity.this).contentText(R.string.failed_to_load_font_resource_file)
                            .positiveText(R.string.ok).positiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setActivityResult(RESULT_CANCELED, null);
                                    finish();
                                }
                            }).show();
                    return;
                }

                initGenericSection();
            }

        }).executeOnMultiThreaded();
    }

    private void initGenericSection() {
        genericSectionDBUtil = new GenericSectionDBUtil();
        genericSectionDBUtil.load(new GenericSectionDBUtil.OnGenericSectionLoadListener() {
            @Override
            public void onDataLoaded() {
                genericSectionMap = genericSectionDBUtil.getMap();

                ArrayList<String> textList = textInfo.textList;
                StringBuilder stringBuilder = new StringBuilder();
                for (String string : textList) {
                    stringBuilder.append(string);
                    stringBuilder.append(" ");
                }
                // Each line is followed by a space and embedded newlines become spaces, e.g.
                // ["Hi", "there\nyou"] gives "Hi there\nyou ", which becomes "Hi there you ".
                String text = stringBuilder.toString().replaceAll("\n", " ");
                adapter = new TextFontAdapter(TextFontActivity.this, TextTabType.FONT, fontListHelper, text, genericSectionMap);
                listView.setAdapter(adapter);

                // The stored index is shared through the TextTabType.FONT enum and may come from a
                // longer list. An index of 12 with only 8 rows leaves the list at the top.
                if (TextTabType.FONT.gridIndex < adapter.getCount()) {
                    listView.setSelectionFromTop(TextTabType.FONT.gridIndex, TextTabType.FONT.gridYPosition);
                }
            }
        });
    }

    /**
     * Stores the first visible row and its top offset in pixels, which is negative when that row
     * is partly scrolled off; setSelectionFromTop replays both. When there is no child, the
     * previous Y offset is kept.
     */
    private void savePosition() {
        TextTabType.FONT.gridIndex = listView.getFirstVisiblePosition();
        View item = listView.getChildAt(0);

        if (item != null) {
            TextTabType.FONT.gridYPosition = item.getTop();
        }
    }

    private void onSelectFont(FontListHelper.FontInfo fontInfo) {
        if (!clickable) {
            return;
        }

        clickable = false;
        GenericFont font = fontInfo.genericFont;
        String fontPath = font.getFontPath().getAbsolutePath();
        // Copies every setting from the current text except the font path, which comes from the
        // chosen font, and the picker type, which is set to FILL_PALETTE.
        TextInfo newTextInfo = new TextInfo(textInfo.textList, fontPath, textInfo.textSize, textInfo.textColor, textInfo.textStrokeWidth,
                textInfo.textOutlineWidth, textInfo.textOutlineColor, TextColorCtrl.ColorPickerType.FILL_PALETTE);

        // 변경된 것이 아무것도 없으면 아무 동작 안함
        if (newTextInfo.equals(textInfo)) {
            // Choosing the current font closes the screen with RESULT_CANCELED. clickable stays
            // false because the activity is finishing.
            setActivityResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        TextImageHelper.DisplayScaleBitmap displayScaleBitmap = textImageHelper.makeTextBitmap(newTextInfo, margin, originImgPixelSize);
        final float displayScale = displayScaleBitmap.displayScale;
        final SafeBitmap safeBitmap = displayScaleBitmap.safeBitamp;
        // A null bitmap means rendering failed, so an error toast is shown and taps are re-enabled
        // to allow another try.
        if (safeBitmap.getBitmap() == null) {
            CustomToastHelper.showExceptionTemporalError(TextFontActivity.this);
            clickable = true;
            return;
        }

        final Intent newIntent = textImageHelper.getNewIntent(safeBitmap.uri, displayScale, safeBitmap.getWidth(), safeBitmap.getHeight(),
                newTextInfo, TextTabType.FONT);
        // The history entry keeps the original text lines together with the new text's size, and
        // uses the font's id, type and format.
        final TextHistory textHistory = new TextHistory(safeBitmap.uri, textInfo.textList, font.fontId, font.fontType, font.fontFormat,
                displayScale, newTextInfo.textSize);
        textImageHelper.saveToCache(safeBitmap, textHistory, displayScale, fromTextInputActivity,
                new MyStampHelper.OnMyStampSaveCompletedListener() {
                    @Override
                    public void onSaveCompleted(boolean success) {
                        // Releases the bitmap inside the callback, after the cache save has
                        // finished, whether or not the save succeeded.
                        safeBitmap.release();

                        if (!success) {
                            CustomToastHelper.showExceptionTemporalError(TextFontActivity.this);
                            clickable = true;
                            return;
                        }

                        // History is recorded only after a successful cache save. It runs as its
                        // own database task, and the activity finishes without waiting for it.
                        saveFontHistory(fontInfo);
                        setActivityResult(RESULT_OK, newIntent);
                        finish();
                    }
                });
    }

    /**
     * When the activity is embedded in a parent activity, the result is set on the parent instead.
     */
    private void setActivityResult(int resultCode, Intent intent) {
        if (getParent() == null) {
            setResult(resultCode, intent);
        }else{
            getParent().setResult(resultCode, intent);
        }
    }

    /**
     * Removes history entries for every file name that getSameFontNameList returns for the chosen
     * file, then adds the chosen font. The DAO deletes old entries when the maximum is exceeded.
     */
    private void saveFontHistory(final FontListHelper.FontInfo fontInfo) {
        new DatabaseAsyncTask() {
            @Override
            protected void onSucceeded() {
            }

            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();

                String fontFileName = fontInfo.genericFont.getFontFileName();
                ArrayList<String> sameFontNameList = fontListHelper.getSameFontNameList(fontFileName);
                for (String otherFontFileName : sameFontNameList) {
                    GenericFont genericFont = fontInfo.genericFont;
                    // Each deletion key reuses the chosen font's type, format and id, and changes
                    // only the file name.
                    GenericFont otherTextHistory = new GenericFont(genericFont.fontType, genericFont.fontFormat, genericFont.fontId,
                            otherFontFileName);
                    dbContainer.fontHistoryDao.delete(otherTextHistory);
                }

                dbContainer.fontHistoryDao.addAndDeleteIfMaxExceeded(fontInfo.genericFont);
                return true;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        NStatHelper.sendEvent(getEditMode(), "cmr_tms", "backbutton");

        Intent intent = new Intent();
        // The FONT tab type is attached so the caller can tell which tab was left with the back
        // button.
        intent.putExtra("textTabType", TextTabType.FONT);
        setActivityResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    /**
     * Records the first visible view and position in popupHelper, then runs the same path as an
     * unfold.
     */
    public void onClickFadeOutBtn(View view) {
        popupHelper.setFirstVisibleViewAndPosition();
        onClickPopupUnFoldBtn(view);
    }

    public void onClickPopupBtn(View view) {
        View parent = (View) view.getParent();
        // The parent's tag must hold the section id as a Long; unboxing a null tag throws.
        long sectionId = (Long) parent.getTag();
        popupHelper.showPopup(view, SectionPopupModel.makeSectionPopupTypes(getIntroSection(sectionId)));
    }

    private SectionPopupModel getIntroSection(long sectionId) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPopupIntroBtn(v);
            }
        };

        // Only the My Fonts section gets an intro entry; every other section passes null to
        // makeSectionPopupTypes.
        return sectionId == GenericSectionType.TEXT_MY_FONTS.getSectionId() ? new SectionPopupModel(
                SectionPopupModel.SectionPopupType.INTRO, onClickListener) : null;
    }

    public void onClickPopupDismissBtn(View view) {
        popupHelper.dismissPopup();
    }

    /**
     * The separator view must be set first, because onClickPopupFoldBtn reads its tags. A selected
     * button means the section is currently folded, so it is unfolded.
     */
    public void onClickPopupFoldUnFoldBtn(View view) {
        View parent = (View) view.getParent();
        popupHelper.setSeparatorView(parent);

        if (view.isSelected()) {
            onClickPopupUnFoldBtn(view);
        } else {
            onClickPopupFoldBtn(view);
        }
    }

    public void onClickPopupUnFoldBtn(View view) {
        Object nStatKey = view.getTag(R.id.separator_name_tag);
        if (nStatKey != null) {
            String nStatKeyString = (String) nStatKey;
            NStatHelper.sendEvent(getEditMode(), "cmr_fms", "openselect", nStatKeyString);
        }

        // The second constructor argument is the folded flag: false here and true in
        // onClickPopupFoldBtn. The map, the database, the popup helper and the adapter are updated
        // in that order.
        long sectionPositionTag = (Long) view.getTag(R.id.section_position_tag);
        GenericSectionMeta meta = new GenericSectionMeta(sectionPositionTag, false);
        genericSectionMap.put(sectionPositionTag, meta);

        genericSectionDBUtil.update(sectionPositionTag, false);

        popupHelper.refreshListView(adapter);
        adapter.makeOverallList();
        adapter.notifyDataSetChanged();
    }

    public void onClickPopupFoldBtn(View view) {
        Object nStatKey = popupHelper.getSeparatorView().getTag(R.id.separator_name_tag);
        if (nStatKey != null) {
            String nStatKeyString = (String) nStatKey;
            NStatHelper.sendEvent(getEditMode(), "cmr_fms", "closeselect", nStatKeyString);
        }

        // Here the section id is read from the separator view's plain tag, whereas unfold reads
        // the button's section_position_tag.
        long sectionPosition = (Long) popupHelper.getSeparatorView().getTag();
        GenericSectionMeta meta = new GenericSectionMeta(sectionPosition, true);
        genericSectionMap.put(sectionPosition, meta);

        genericSectionDBUtil.update(sectionPosition, true);

        popupHelper.refreshListView(adapter);
        adapter.makeOverallList();
        adapter.notifyDataSetChanged();
    }

    public void onClickPopupIntroBtn(View view) {
        ArrayList<FontListHelper.FontInfo> myFontList = fontListHelper.getMyFontList();
        // The event label depends on whether the user has any fonts of their own yet.
        NStatHelper.sendEvent(getEditMode(), "cmr_tms", myFontList.isEmpty() ? "howtousenotadded"
                : "howtouseadded");
        AlertDialogHelper.showDialogSafely(new MyFontAlertDialog(this));
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }
}
