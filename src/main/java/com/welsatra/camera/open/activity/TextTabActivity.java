/*
 * Hosts three font-related screens (history, font list and download list) as TabHost tabs and
 * switches between them with three image buttons. The static starters pack the caller's edit mode,
 * text info, grid height, image size and margin into the launching intent. initUI copies those
 * extras into each tab's intent so all three tabs start from the same values. A badge on the tab
 * strip is re-evaluated on every resume and every tab change from the font lists' new-mark dates.
 * The selected tab survives instance-state restore, and child screens can register listeners that
 * refresh() notifies together.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.attribute.TabRefreshable;
import com.welsatra.camera.open.common.helper.BaseActivityHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.FontOverviewContainer;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.naver.android.common.container.BeanContainerImpl;

public class TextTabActivity extends BaseTabActivity implements EditModeAware, TabRefreshable {

    /**
     * Key used only in the saved-instance bundle, separate from the intent extras below.
     */
    private static final String PARAM_CURRENT_TAB_TYPE = "paramCurrentTabType";

    /**
     * Extra keys shared by the starters, setTabIntent and the tab activities that read them.
     */
    public static final String PARAM_DECO_EDIT_TYPE = "editMode";
    public static final String PARAM_TEXT_TAB_TYPE = "textTabType";
    public static final String PARAM_GRID_HEIGHT = "gridHeight";
    public static final String PARAM_ORIGINAL_IMG_PIXEL_SIZE = "originalImgPixelSize";
    public static final String PARAM_TEXT_INFO = "textInfo";
    public static final String PARAM_TEXT_MARGIN = "editTextMargin";
    public static final String PARAM_FROM_TEXT_INPUT_ACTIVITY = "fromTextInputActivity";

    public static final String PARAM_BITMAP_URI = "bitmapUri";
    public static final String PARAM_BITMAP_WIDTH = "bitmapWidth";
    public static final String PARAM_BITMAP_HEIGHT = "bitmapHeight";
    public static final String PARAM_STAMP_SCALE = "stampScale";

    /**
     * AREA_CODE_TMS is the area code passed with every tab-button click event below.
     */
    public static final String AREA_CODE_TMS = "cmr_tms";
    public static final String AREA_CODE_FMS = "cmr_fms";

    TabHost hiddenTabHost;
    /**
     * Index i must equal the tab's position in the TabHost and TextTabType.tabIdx, because
     * selectTab matches the three on that index.
     */
    ImageButton[] buttons;
    TextTabType currentTabType;
    protected BaseActivityHelper baseActivityHelper = new BaseActivityHelper(this, false);
    private EditMode editMode;
    /**
     * Keyed by class name, so a second addListener with the same name replaces the first; HashMap
     * gives refresh() no fixed call order.
     */
    private HashMap<String, OnRefreshListener> map = new HashMap<>();

    /**
     * Overload that passes false for fromTextInputActivity.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode, EditMode editMode, TextTabType tabType, int gridHeight, int originalImgPixelSize, TextInfo textInfo,
                                              Rect margin) {
        startActivityForResult(fragment, requestCode, editMode, tabType, gridHeight, originalImgPixelSize, textInfo, margin, false);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode, EditMode editMode, TextTabType tabType, int gridHeight, int originalImgPixelSize, TextInfo textInfo,
                                              Rect margin, boolean fromTextInputActivity) {
        Intent intent = new Intent(fragment.getActivity(), TextTabActivity.class);
        setIntent(editMode, tabType, gridHeight, originalImgPixelSize, textInfo, margin, fromTextInputActivity, intent);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, int requestCode, EditMode editMode, TextTabType tabType, int gridHeight, int originalImgPixelSize, TextInfo textInfo,
                                              Rect margin) {
        startActivityForResult(activity, requestCode, editMode, tabType, gridHeight, originalImgPixelSize, textInfo, margin, false);
    }

    public static void startActivityForResult(Activity activity, int requestCode, EditMode editMode, TextTabType tabType, int gridHeight, int originalImgPixelSize, TextInfo textInfo,
                                              Rect margin, boolean fromTextInputActivity) {
        Intent intent = new Intent(activity, TextTabActivity.class);
        setIntent(editMode, tabType, gridHeight, originalImgPixelSize, textInfo, margin, fromTextInputActivity, intent);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Public so a caller can fill an intent it builds itself; editMode, tabType and textInfo go in
     * as Serializable extras and margin as a Parcelable Rect, matching how they are read back.
     */
    public static void setIntent(EditMode editMode, TextTabType tabType, int gridHeight, int originalImgPixelSize, TextInfo textInfo, Rect margin, boolean fromTextInputActivity,
            Intent intent) {
        intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
        intent.putExtra(PARAM_TEXT_TAB_TYPE, tabType);
        intent.putExtra(PARAM_GRID_HEIGHT, gridHeight);
        intent.putExtra(PARAM_ORIGINAL_IMG_PIXEL_SIZE, originalImgPixelSize);
        intent.putExtra(PARAM_TEXT_INFO, textInfo);
        intent.putExtra(PARAM_TEXT_MARGIN, margin);
        intent.putExtra(PARAM_FROM_TEXT_INPUT_ACTIVITY, fromTextInputActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivityHelper.onCreate();
        setContentView(R.layout.camera_text_tab_layout);
        // Must be read before initUI, because setTabIntent copies editMode into each tab's intent.
        editMode = (EditMode) getIntent().getSerializableExtra(PARAM_DECO_EDIT_TYPE);
        initTitle();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTitleHelper.initTitleLayoutForContainer(this);

        // Re-checks the badge on each resume, so new-mark dates changed while another screen was
        // on top show up on return.
        updateNewMark(TextTabType.DOWNLOAD);
    }

    @Override
    protected void onStop() {
        super.onStop();
        baseActivityHelper.onStop();
    }

    private void initTitle() {
        TextView titleTx = (TextView) findViewById(R.id.deco_title_text);
        titleTx.setText(R.string.font);
    }

    private void initUI() {
        // Missing extras pass through as defaults: gridHeight -1, originalImgPixelSize 0, margin
        // and textInfo null.
        int gridHeight = getIntent().getIntExtra(PARAM_GRID_HEIGHT, -1);
        TextInfo textInfo = (TextInfo) getIntent().getSerializableExtra(PARAM_TEXT_INFO);
        boolean fromTextInputActivity = getIntent().getBooleanExtra(PARAM_FROM_TEXT_INPUT_ACTIVITY, false);

        hiddenTabHost = getTabHost();

        Rect margin = getIntent().getParcelableExtra(PARAM_TEXT_MARGIN);
        int originalImgPixelSize = getIntent().getIntExtra(PARAM_ORIGINAL_IMG_PIXEL_SIZE, 0);

        // History
        Intent historyIntent = new Intent(this, TextFontHistoryActivity.class);
        setTabIntent(historyIntent, gridHeight, originalImgPixelSize, textInfo, margin, fromTextInputActivity, editMode);
        // The tab's tag and indicator are both the enum name, and addTab order fixes the indices:
        // history 0, font 1, download 2.
        hiddenTabHost.addTab(hiddenTabHost.newTabSpec(TextTabType.HISTORY.toString()).setIndicator(TextTabType.HISTORY.toString()).setContent(historyIntent));

        // Font
        Intent fontIntent = new Intent(this, TextFontActivity.class);
        setTabIntent(fontIntent, gridHeight, originalImgPixelSize, textInfo, margin, fromTextInputActivity, editMode);
        hiddenTabHost.addTab(hiddenTabHost.newTabSpec(TextTabType.FONT.toString()).setIndicator(TextTabType.FONT.toString()).setContent(fontIntent));

        // Download
        Intent downloadIntent = new Intent(this, TextFontDownloadListActivity.class);
        setTabIntent(downloadIntent, gridHeight, originalImgPixelSize, textInfo, margin, fromTextInputActivity, editMode);
        hiddenTabHost.addTab(hiddenTabHost.newTabSpec(TextTabType.DOWNLOAD.toString()).setIndicator(TextTabType.DOWNLOAD.toString()).setContent(downloadIntent));

        // Button order must match the addTab order above, for the index match in selectTab.
        buttons = new ImageButton[] { (ImageButton) findViewById(R.id.history_tab), (ImageButton) findViewById(R.id.font_tab), (ImageButton) findViewById(R.id.download_tab) };
        for (ImageButton button : buttons) {
            SkinStyleHelper.updateTab(button);
        }

        // The tab id is ignored; any tab switch re-runs the badge check.
        hiddenTabHost.setOnTabChangedListener(tabId -> updateNewMark(TextTabType.DOWNLOAD));

        // A tab type must be supplied, since selectTab reads its tabIdx directly.
        TextTabType tabType = (TextTabType) getIntent().getSerializableExtra(PARAM_TEXT_TAB_TYPE);
        selectTab(tabType);
    }

    private void setTabIntent(Intent intent, int gridHeight, int originalImgPixelSize, TextInfo textinfo, Rect margin, boolean fromTextInputActivity, EditMode editMode) {
        intent.putExtra(PARAM_GRID_HEIGHT, gridHeight);
        intent.putExtra(PARAM_ORIGINAL_IMG_PIXEL_SIZE, originalImgPixelSize);
        intent.putExtra(PARAM_TEXT_INFO, textinfo);
        intent.putExtra(PARAM_TEXT_MARGIN, margin);
        intent.putExtra(PARAM_FROM_TEXT_INPUT_ACTIVITY, fromTextInputActivity);
        intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
    }

    /**
     * Also used on restore. The TabHost moves only when tabIdx is in range, but every button's
     * selected state is rewritten. For a type with tabIdx 1, setCurrentTab(1) runs and only
     * buttons[1] ends selected; a tabIdx outside 0 to 2 deselects all three buttons and leaves the
     * current tab unchanged.
     */
    private void selectTab(TextTabType tabType) {
        currentTabType = tabType;
        for (int i = 0; i < buttons.length; i++) {
            if (tabType.tabIdx == i) {
                hiddenTabHost.setCurrentTab(i);
            }
            buttons[i].setSelected(tabType.tabIdx == i);
        }
    }

    /**
     * Each click handler logs an event with the edit mode, AREA_CODE_TMS and a tab label, then
     * selects that tab.
     */
    public void onClickHistoryTab(View view) {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TMS, "history");
        selectTab(TextTabType.HISTORY);
    }

    public void onClickFontTab(View view) {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TMS, "simple");
        selectTab(TextTabType.FONT);
    }

    public void onClickDownloadTab(View view) {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TMS, "download");
        selectTab(TextTabType.DOWNLOAD);
    }

    public void updateNewMark(TextTabType tabType) {

        // An empty container returns early and leaves the badge in whatever state it already had.
        FontOverviewContainer container = BeanContainerImpl.instance().getBean(FontOverviewBo.class).getContainer();
        if (container.isEmpty()) {
            return;
        }

        // Lists are checked in order: app language, system language, then English. The first list
        // holding a font that still shows its new mark makes the badge visible and ends the check;
        // if none does, the badge is hidden.
        if (isNewMarkVisible(container.listWithAppLang)) {
            setNewMarkVisibility(View.VISIBLE);
            return;
        }

        if (isNewMarkVisible(container.listWithSystemLang)) {
            setNewMarkVisibility(View.VISIBLE);
            return;
        }

        if (isNewMarkVisible(container.listWithEngLang)) {
            setNewMarkVisibility(View.VISIBLE);
            return;
        }

        setNewMarkVisibility(View.GONE);
    }

    /**
     * Returns true at the first font for which DateHelper reports a visible new mark. It compares
     * the font's newMarkDate and last-read date against the current time; an empty list gives
     * false.
     */
    private boolean isNewMarkVisible(List<LocaledFont> listWithLang) {
        for (LocaledFont localedFont : listWithLang) {
            Font font = localedFont.font;
            if (DateHelper.isNewMarkVisible(font.newMarkDate, font.getLastReadDateOfNewMark(), new Date(System.currentTimeMillis()))) {
                return true;
            }
        }

        return false;
    }

    private void setNewMarkVisibility(int visibility) {
        // One badge view serves the whole tab strip, whichever list triggered it.
        View view = findViewById(R.id.tab_new_mark);
        view.setVisibility(visibility);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super, so the tab type is in the bundle along with the state the base
        // class saves.
        outState.putSerializable(PARAM_CURRENT_TAB_TYPE, currentTabType);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super runs first; the selectTab call after it re-syncs both the TabHost and the button
        // states to the saved type.
        super.onRestoreInstanceState(savedInstanceState);

        TextTabType tabType = (TextTabType) savedInstanceState.getSerializable(PARAM_CURRENT_TAB_TYPE);
        // Skips restore when no tab type was stored in the bundle.
        if (tabType != null) {
            selectTab(tabType);
        }
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }

    @Override
    public void addListener(final String className, final OnRefreshListener listener) {
        map.put(className, listener);
    }

    @Override
    public void refresh() {
        // Calls onRefresh once on each registered listener.
        Collection<OnRefreshListener> listeners = map.values();
        for (OnRefreshListener listener : listeners) {
            listener.onRefresh();
        }
    }
}
