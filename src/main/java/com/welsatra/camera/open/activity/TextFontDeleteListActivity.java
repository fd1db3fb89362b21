/*
 * Shows the downloaded fonts of one section, each with a delete button, and reports whether
 * anything was deleted. startActivity packs the section id, font list, text info and edit mode
 * into the intent, and onCreate reads them back. A preview string is built from the text lines and
 * the adapter is filled in delete mode. Confirming a delete runs cancelDownload on a background
 * task, then removes the font from the local list and rebuilds the rows. Back returns RESULT_OK
 * once any deletion has completed and RESULT_CANCELED otherwise.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.adapter.TextDownloadFontAdapter;
import com.welsatra.camera.open.edit.model.ErrorType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.resource.bo.DownloadedFontBoImpl;
import com.welsatra.camera.open.resource.model.font.LocaledDownloadedFont;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TextFontDeleteListActivity extends BaseActivity implements EditModeAware {
    /**
     * Area code shared by every statistics event sent from this screen.
     */
    public static final String AREA_CODE_FTE = "cmr_fte";
    private static final String PARAM_GENERIC_SECTION_ID = "paramGenericSectionId";
    private static final String PARAM_DOWNLOADED_FONT_LIST = "paramDownloadedFontList";
    private static final String PARAM_TEXT_INFO = "paramTextInfo";
    private static final String PARAM_DECO_EDIT_TYPE = "editMode";

    private ListView listView;
    private TextDownloadFontAdapter adapter;
    private TextInfo textInfo;
    /**
     * Comes from the intent and is changed in place as fonts are deleted, so the adapter is always
     * rebuilt from this same list.
     */
    private List<LocaledDownloadedFont> fontList;
    private long genericSectionId;
    private EditMode editMode;

    /**
     * Set in the delete task's result callback and never reset, so one completed deletion makes
     * back return RESULT_OK.
     */
    private boolean fontDeleted = false;

    public static void startActivity(final Activity activity, final long genericSectionId,
            final ArrayList<LocaledDownloadedFont> list,
            final TextInfo textInfo, final EditMode editMode) {
        final Intent intent = new Intent(activity, TextFontDeleteListActivity.class);
        intent.putExtra(PARAM_GENERIC_SECTION_ID, genericSectionId);
        intent.putExtra(PARAM_DOWNLOADED_FONT_LIST, list);
        intent.putExtra(PARAM_TEXT_INFO, textInfo);
        intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
        // REQ_CODE_EDIT_FONT_LIST is what the caller matches in onActivityResult.
        activity.startActivityForResult(intent, TextFontDownloadListActivity.REQ_CODE_EDIT_FONT_LIST);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A missing section id falls back to the all-downloaded-fonts section.
        genericSectionId = intent.getLongExtra(PARAM_GENERIC_SECTION_ID,
                GenericSectionType.FONT_DOWNLOAED_ALL.getSectionId());
        // The cast is unchecked: the extra is trusted to be the list that startActivity put in.
        fontList = (List<LocaledDownloadedFont>) intent.getSerializableExtra(PARAM_DOWNLOADED_FONT_LIST);
        textInfo = (TextInfo) getIntent().getSerializableExtra(PARAM_TEXT_INFO);
        editMode = (EditMode) getIntent().getSerializableExtra(PARAM_DECO_EDIT_TYPE);

        setContentView(R.layout.camera_text_font_delete_layout);

        findViewById(R.id.font_top_line).setVisibility(View.GONE);

        initView();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTitleHelper.initTitleLayout(this, listView);
    }

    @Override
    public void onBackPressed() {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_FTE, "back");

        // The adapter is set in onCreate; if it were null, this press would be consumed without
        // closing the screen.
        if (adapter == null) {
            return;
        }

        // Like TextFontActivity, the result goes to the parent activity when this one is embedded.
        final int resultCode = fontDeleted ? RESULT_OK : RESULT_CANCELED;
        if (getParent() == null) {
            setResult(resultCode);
        } else {
            getParent().setResult(resultCode);
        }

        super.onBackPressed();
    }

    private void initView() {
        final TextView headerTitle = (TextView) findViewById(R.id.deco_title_text);
        headerTitle.setText(R.string.text_font_delete_list_title);

        listView = (ListView) findViewById(R.id.font_list);
        listView.setSelector(R.drawable.camera_empty_selector);

        // The fallback -1 equals MATCH_PARENT, so the list fills its parent when no gridHeight is
        // passed.
        final int height = getIntent().getIntExtra("gridHeight", -1);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Row taps reach this handler and do nothing here; only the delete button acts.
     */
    public void onClickFontItem(final View view) {
        // dummy
    }

    /**
     * The row's view holder sits on the button's parent. The font to delete is taken from that
     * holder when OK is pressed, and separate events record the delete tap, OK and cancel.
     */
    public void onClickDeleteBtn(final View view) {
        final View layout = (View) view.getParent();
        final TextDownloadFontAdapter.FontViewHolder fvh = (TextDownloadFontAdapter.FontViewHolder) layout.getTag();
        if (fvh == null) {
            return;
        }

        NStatHelper.sendEvent(getEditMode(), AREA_CODE_FTE, "delete");

        final DialogInterface.OnClickListener onPositiveClickListener = (dialog, button) -> {

            NStatHelper.sendEvent(getEditMode(), AREA_CODE_FTE, "ok");
            deleteFont(fvh.item.downloadedFont);

        };
        final DialogInterface.OnClickListener onNegativeClickListener = (dialog, button) -> {
            NStatHelper.sendEvent(getEditMode(), AREA_CODE_FTE, "cancel");
        };

        new CustomAlertDialog.Builder(this)
                .contentText(R.string.text_font_delete_list_popup)
                .positiveText(R.string.alert_text_font_delete_list_popup_positive)
                .positiveStyle(StyleGuide.RED)
                .positiveListener(onPositiveClickListener)
                .negativeText(R.string.alert_common_cancel)
                .negativeListener(onNegativeClickListener)
                .show();
    }

    private void initAdapter() {
        // The adapter is built with only the preview text and the default error type.
        // makeOverallListForDelete then builds the rows from the font list for this section.
        adapter = new TextDownloadFontAdapter(this, getPreviewFontText(), null,
                ErrorType.DEFAULT, null);
        adapter.makeOverallListForDelete(fontList, genericSectionId);
        listView.setAdapter(adapter);
    }

    /**
     * Joins the lines with a trailing space each and turns newlines into spaces, e.g. ["A",
     * "B\nC"] gives "A B C ".
     */
    private String getPreviewFontText() {
        final ArrayList<String> textList = textInfo.textList;
        final StringBuilder stringBuilder = new StringBuilder();
        for (final String string : textList) {
            stringBuilder.append(string);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().replaceAll("\n", " ");
    }

    /**
     * cancelDownload runs off the main thread with the font's id. The callback then removes the
     * same font object from fontList and rebuilds the rows. If the font is no longer in the list,
     * remove leaves the list unchanged.
     */
    private void deleteFont(final LocaledDownloadedFont font) {
        new SimpleProgressAsyncTask(TextFontDeleteListActivity.this, new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                final DownloadedFontBoImpl fontClient = new DownloadedFontBoImpl();
                fontClient.cancelDownload(font.getId());
                return true;
            }

            @Override
            public void onResult(final boolean result, final Exception e) {
                fontDeleted = true;
                fontList.remove(font);
                adapter.makeOverallListForDelete(fontList, genericSectionId);
                adapter.notifyDataSetChanged();
            }

        }).executeOnMultiThreaded();
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }
}
