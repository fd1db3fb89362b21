/*
 * Builds and draws a list of fonts grouped into sections for an Android list view. Each
 * constructor flattens the font groups from FontListHelper, or a history list, into overallList as
 * separator rows followed by font rows, and then measures a preview width for each font file.
 * getView later picks a separator layout or a font layout for each row from its row type. When
 * genericSectionMap marks a section as folded, that section is cut down to its first font row. On
 * the history tab, downloaded fonts flagged for an expiry warning are left out; if the font
 * overview container is still empty, it is loaded in the background and the list is rebuilt on the
 * UI thread.
 */
package com.welsatra.camera.open.edit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.dialog.MyFontAlertDialog;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.helper.FontListHelper;
import com.welsatra.camera.open.edit.helper.FontListHelper.FontInfo;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.text.TextFontHelper;
import com.welsatra.camera.open.edit.util.MyFontIntroOpenChecker;
import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.camera.open.resource.model.font.FontOverviewContainer;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.camera.open.resource.model.font.LocaledDownloadedFont;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

/**
 * Both row builders inflate their layouts with a null parent, which is why this lint check is
 * turned off.
 */
@SuppressLint("InflateParams")
public class TextFontAdapter extends BaseAdapter {
    private static final LogObject LOG = new LogObject("njapp");

    /**
     * These titles are shown on the separators and are also stored on every row of their section,
     * where SectionPopupHelper reads them back from the view tags.
     */
    public static final String SEPARATOR_SECTION_NAME_MY_FONTS = "My Fonts";
    public static final String SEPARATOR_SECTION_NAME_HISTORY = "History";
    public static final String SEPARATOR_SECTION_NAME_ALL = "All";

    /**
     * Goes between the preview string and the font id in the preview TextView's text.
     */
    public static final String TOLERANCE_SPACE = "        ";

    private final Activity activity;
    private final TextTabType tabType;
    private final FontListHelper fontListHelper;
    private final String previewFontText;
    /**
     * Keyed by section id. A null map means no section counts as folded.
     */
    private final Map<Long, GenericSectionMeta> genericSectionMap;
    private final View.OnLongClickListener longClickListener;
    private final MyFontIntroOpenChecker myFontIntroOpenChecker;

    /**
     * A flat row list rebuilt in place by makeOverallList or makeHistoryOverallList. Positions in
     * the list view index straight into it.
     */
    public ArrayList<FontListItem> overallList = new ArrayList<FontListItem>();
    /**
     * Maps a font file's absolute path to its measured preview width in pixels, padding included.
     */
    private final HashMap<String, Integer> fontWidthMap = new HashMap<String, Integer>();
    /**
     * Holds ids of downloaded fonts whose expiry warning is due. Only the history tab fills it,
     * and makeHistoryOverallList uses it to skip those fonts.
     */
    private final List<Long> expiredFontList = new ArrayList<Long>();

    /**
     * Preview widths at or above this value are laid out as MATCH_PARENT instead.
     */
    private final int screenWidth;
    private final int previewFontPadding;

    /**
     * Has no history list and no long-click listener, so rows are never long-clickable. On the
     * HISTORY tab this constructor leaves the list empty, because makeHistoryOverallList returns
     * early on null.
     */
    public TextFontAdapter(Activity activity, TextTabType tabType, FontListHelper fontListHelper, String previewFontText, Map<Long, GenericSectionMeta> genericSectionMap) {
        this(activity, tabType, fontListHelper, previewFontText, null, genericSectionMap, null);
    }

    public TextFontAdapter(Activity activity, TextTabType tabType, FontListHelper fontListHelper, String previewFontText,
                           ArrayList<GenericFont> fontHistoryList, Map<Long, GenericSectionMeta> genericSectionMap,
                           View.OnLongClickListener longClickListener) {
        this.activity = activity;
        this.tabType = tabType;
        this.fontListHelper = fontListHelper;
        this.previewFontText = previewFontText;
        this.genericSectionMap = genericSectionMap;
        this.longClickListener = longClickListener;

        this.myFontIntroOpenChecker = new MyFontIntroOpenChecker(activity);

        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        previewFontPadding = activity.getResources().getDimensionPixelSize(R.dimen.text_font_list_left_right_padding);

        // The history list is built right away, before the expired ids are known.
        // initExpiredFontList then rebuilds it once the ids are ready, either at once or after a
        // background load.
        if (tabType == TextTabType.HISTORY) {
            makeHistoryOverallList(fontHistoryList);
            initExpiredFontList(fontHistoryList);

        } else {
            makeOverallList();
        }

        // Widths are measured only for the rows built at this point. Rows added by later rebuilds
        // are measured lazily in setFontViewWidth.
        makeFontWidthMap();
    }

    /**
     * If the shared container already holds data, the expired ids are collected and the list is
     * rebuilt synchronously. Otherwise a load starts on a worker thread.
     */
    private void initExpiredFontList(final ArrayList<GenericFont> fontHistoryList) {
        final FontOverviewBo fontBo = BeanContainerImpl.instance().getBean(FontOverviewBo.class);

        final FontOverviewContainer container = fontBo.getContainer();
        if (!container.isEmpty()) {
            initExpiredFontList(container);
            makeHistoryOverallList(fontHistoryList);
            notifyDataSetChanged();
            return;
        }

        // Both onException and onResult are empty. If the load fails, the history list keeps the
        // unfiltered rows it was built with.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                final OnLoadListener httpOnLoadListner = new OnLoadListener() {
                    @Override
                    public void onDataLoaded() {
                        refreshForExpiredFontLoaded(fontBo, fontHistoryList);
                    }

                    @Override
                    public void onException(final Exception e) {
                    }
                };

                // When the data arrives, refreshForExpiredFontLoaded does the rebuild.
                fontBo.load(httpOnLoadListner);
                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
            }
        }).executeOnMultiThreaded();
    }

    /**
     * Posts to the UI thread so that overallList is changed and notifyDataSetChanged is called on
     * the thread the list view reads from.
     */
    private void refreshForExpiredFontLoaded(final FontOverviewBo fontBo, final ArrayList<GenericFont> fontHistoryList) {
        activity.runOnUiThread(new Runnable() {

            public void run() {
                initExpiredFontList(fontBo.getContainer());
                makeHistoryOverallList(fontHistoryList);
                notifyDataSetChanged();
            }

        });
    }

    /**
     * Only downloadedListWithEngLang is scanned. Ids are appended and the list is never cleared
     * here.
     */
    private void initExpiredFontList(FontOverviewContainer container) {
        for (LocaledDownloadedFont font : container.downloadedListWithEngLang) {
            if (font.needToShowExpireWarning()) {
                expiredFontList.add(font.getId());
            }
        }
    }

    /**
     * Section order is My Fonts, then the user locale, the device locale, and All. The width map
     * is not re-measured; new rows get their widths lazily when bound.
     */
    public void makeOverallList() {
        overallList.clear();

        addMyFont();
        addLocaleFont();
        addAllFont();
    }

    private void addMyFont() {
        ArrayList<FontInfo> myFontList = this.fontListHelper.getMyFontList();

        // The My Fonts separator is added even when there are no fonts, so getSeparatorView can
        // turn it into the intro entry point.
        this.overallList.add(new FontListItem(FontListRowType.MY_FONT_SEPARATOR,
                GenericSectionType.TEXT_MY_FONTS.getSectionId(), SEPARATOR_SECTION_NAME_MY_FONTS, null));

        if (myFontList.isEmpty()) {
            return;
        }

        // a folded section keeps only its first item
        for (FontInfo fontInfo : myFontList) {
            this.overallList.add(new FontListItem(FontListRowType.NORMAL,
                    GenericSectionType.TEXT_MY_FONTS.getSectionId(), SEPARATOR_SECTION_NAME_MY_FONTS, fontInfo));
            if (isFoldedItem(GenericSectionType.TEXT_MY_FONTS.getSectionId())) {
                break;
            }
        }
    }

    /**
     * Each locale section is added only when its list is non-empty. Its id and title come from the
     * locale stored in BasicPreference, or from the default locale for the device section.
     */
    private void addLocaleFont() {
        final BasicPreference basicPreference = BasicPreferenceAsyncImpl.instance();

        ArrayList<FontInfo> userLocaleFontList = this.fontListHelper.getUserLocaleFontList();
        if (!userLocaleFontList.isEmpty()) {
            long sectionId = basicPreference.getLocale().sectionId;
            String sectionName = basicPreference.getLocale().sectionName;
            this.overallList.add(new FontListItem(FontListRowType.USER_LOCALE_SEPARATOR,
                    sectionId, sectionName, null));

            for (FontInfo fontInfo : userLocaleFontList) {
                this.overallList.add(new FontListItem(FontListRowType.NORMAL,
                        sectionId, sectionName, fontInfo));
                if (isFoldedItem(sectionId)) {
                    break;
                }
            }

        }

        ArrayList<FontInfo> deviceLocaleFontList = this.fontListHelper.getDeviceLocaleFontList();
        if (!deviceLocaleFontList.isEmpty()) {
            long sectionId = basicPreference.getDefaultLocale().sectionId;
            String sectionName = basicPreference.getDefaultLocale().sectionName;
            this.overallList.add(new FontListItem(FontListRowType.DEVICE_LOCALE_SEPARATOR,
                    sectionId, sectionName, null));

            for (FontInfo fontInfo : deviceLocaleFontList) {
                this.overallList.add(new FontListItem(FontListRowType.NORMAL,
                        sectionId, sectionName, fontInfo));
                if (isFoldedItem(sectionId)) {
                    break;
                }
            }
        }
    }

    /**
     * The All section is skipped entirely when it is empty, so it gets no separator either.
     */
    private void addAllFont() {
        ArrayList<FontInfo> allFontList = this.fontListHelper.getAllFontList();
        if (!allFontList.isEmpty()) {
            this.overallList.add(new FontListItem(FontListRowType.ALL_SEPARATOR,
                    GenericSectionType.TEXT_LOC_ALL.getSectionId(), SEPARATOR_SECTION_NAME_ALL, null));

            for (FontInfo fontInfo : allFontList) {
                this.overallList.add(new FontListItem(FontListRowType.NORMAL,
                        GenericSectionType.TEXT_LOC_ALL.getSectionId(), SEPARATOR_SECTION_NAME_ALL, fontInfo));
                if (isFoldedItem(GenericSectionType.TEXT_LOC_ALL.getSectionId())) {
                    break;
                }
            }
        }
    }

    /**
     * A null list gives an empty adapter, and the separator is added only when there is at least
     * one history entry. Downloaded fonts are built with makeHistoryFontInfo. Other types are
     * looked up with findByGenericFont and are dropped when the lookup returns null.
     */
    public void makeHistoryOverallList(ArrayList<GenericFont> fontHistoryList) {
        overallList.clear();
        if (fontHistoryList == null) {
            return;
        }

        if (!fontHistoryList.isEmpty()) {
            this.overallList.add(new FontListItem(FontListRowType.HISTORY_SEPARATOR,
                    GenericSectionType.TEXT_HISTORY.getSectionId(), SEPARATOR_SECTION_NAME_HISTORY, null));
        }

        for (GenericFont font : fontHistoryList) {
            FontInfo fontInfo = null;
            if (font.fontType == FontType.DOWNLOADED) {
                final boolean isExpired = expiredFontList.contains(font.getFontId());
                // The continue also skips the fold check below. For example, a folded history of
                // [expired D1, local L2] skips D1, adds L2 and then stops.
                if (isExpired) {
                    continue;
                }

                fontInfo = fontListHelper.makeHistoryFontInfo(font);
                this.overallList.add(new FontListItem(FontListRowType.NORMAL,
                        GenericSectionType.TEXT_HISTORY.getSectionId(), SEPARATOR_SECTION_NAME_HISTORY, fontInfo));
            } else {
                fontInfo = fontListHelper.findByGenericFont(font);
                if (fontInfo != null) {
                    this.overallList.add(new FontListItem(FontListRowType.NORMAL,
                            GenericSectionType.TEXT_HISTORY.getSectionId(), SEPARATOR_SECTION_NAME_HISTORY, fontInfo));
                }
            }

            // The check runs even when the lookup found nothing. So in a folded section, a first
            // entry that cannot be resolved ends the loop and leaves only the separator.
            if (isFoldedItem(GenericSectionType.TEXT_HISTORY.getSectionId())) {
                break;
            }
        }
    }

    /**
     * One Paint object is reused for every row. If a typeface cannot be created, the Paint keeps
     * the previous typeface, and the width is measured with that one.
     */
    private void makeFontWidthMap() {
        final int textSize = activity.getResources().getDimensionPixelSize(R.dimen.text_font_list_preview_text_size);
        final Paint paint = new Paint();
        paint.setTextSize(textSize);

        for (FontListItem item : this.overallList) {
            FontInfo fontInfo = item.fontInfo;
            if (fontInfo == null) {
                continue;
            }

            File fontFile = fontInfo.genericFont.getFontPath();
            String filePath = fontFile.getAbsolutePath();
            try {
                Typeface typeface = Typeface.createFromFile(fontFile);
                paint.setTypeface(typeface);
            } catch (Exception e) {
                LOG.error("makeFontWidthMap:typeface can not be made! : filePath = " + filePath);
            }

            // The padding is doubled to cover both the left and the right side of the preview.
            int width = TextFontHelper.getFontWidthWithToleranceSpace(paint, previewFontText, previewFontPadding * 2);
            this.fontWidthMap.put(filePath, width);
        }
    }

    /**
     * The enum constants are numbered in declaration order, so every ordinal returned by
     * getItemViewType falls in 0 to count-1.
     */
    @Override
    public int getViewTypeCount() {
        return FontListRowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        FontListItem item = this.overallList.get(position);
        return item.type.ordinal();
    }

    public final int getCount() {
        return this.overallList.size();
    }

    /**
     * Separator types go to getSeparatorView and NORMAL rows to getFontView. Because the view type
     * matches the row type, each builder gets back only the views it created itself.
     */
    public View getView(int position, View v, ViewGroup parent) {
        ViewGroup group = (ViewGroup) v;

        final FontListItem item = this.overallList.get(position);
        switch (item.type) {
            case MY_FONT_SEPARATOR:
            case USER_LOCALE_SEPARATOR:
            case DEVICE_LOCALE_SEPARATOR:
            case ALL_SEPARATOR:
            case HISTORY_SEPARATOR:
                return getSeparatorView(position, group);
            default:
                return getFontView(position, group);
        }
    }

    private ViewGroup getFontView(int position, ViewGroup v) {
        FontViewHolder holder;
        // A recycled font row always carries a FontViewHolder tag. A view with no tag is inflated
        // fresh.
        if (v == null || v.getTag() == null) {
            LayoutInflater vi = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (ViewGroup) vi.inflate(R.layout.camera_font_item_layout, null);

            holder = new FontViewHolder();
            holder.fontPreviewTextView = (TextView) v.findViewById(R.id.font_item_preview_text);
            holder.fontTextView = (TextView) v.findViewById(R.id.font_item_text);

            v.setTag(holder);
        } else {
            holder = (FontViewHolder) v.getTag();
        }

        final FontListItem item = this.overallList.get(position);
        FontInfo fontInfo = item.fontInfo;

        {
            // The fade-out image shows only on the single font row that a folded section keeps.
            // The section id is stored on it under section_position_tag.
            View fadeoutImg = v.findViewById(R.id.font_item_fadeout_img);
            ResType.BG.apply(fadeoutImg, R.drawable.list_section_stamp_fadeout_skin_flat, StyleGuide.FG01_04);

            int visi = View.GONE;
            if (isFoldedItem(item.sectionId)) {
                visi = View.VISIBLE;
            }
            fadeoutImg.setVisibility(visi);
            fadeoutImg.setTag(R.id.section_position_tag, item.sectionId);
        }

        holder.fontListItem = item;

        final GenericFont font = fontInfo.genericFont;
        // The font name goes in the second TextView. The preview text is the preview string
        // followed by the font id.
        holder.fontPreviewTextView.setText(previewFontText + TOLERANCE_SPACE + font.fontId);
        holder.fontTextView.setText(font.fontName);

        setLongClickable(v.findViewById(R.id.font_item_parent_layout));

        final File fontFile = font.getFontPath();
        final String filePath = fontFile.getAbsolutePath();
        // The typeface is read from its file on every bind. If that fails, a recycled view keeps
        // the typeface of the row it showed last.
        try {
            Typeface typeface = Typeface.createFromFile(filePath);
            holder.fontPreviewTextView.setTypeface(typeface);

        } catch (Exception e) {
            LOG.error("typeface can not be made! : filePath = " + filePath);
        }

        // Must come after setTypeface, because a fallback measurement reads the TextView's paint.
        setFontViewWidth(holder, filePath);

        return v;
    }

    /**
     * With a null listener the view is made not long-clickable and its old listener is removed, so
     * recycled rows keep no stale handler.
     */
    private void setLongClickable(View view) {
        if (longClickListener != null) {
            view.setLongClickable(true);
        } else {
            view.setLongClickable(false);
        }
        view.setOnLongClickListener(longClickListener);
    }

    /**
     * A width that is missing or not positive is measured from the TextView's paint and then
     * cached. For example, on a 1080px screen a width of 1200 becomes MATCH_PARENT, while 600
     * stays 600px.
     */
    private void setFontViewWidth(FontViewHolder holder, final String filePath) {
        Integer widthInteger = this.fontWidthMap.get(filePath);
        int width = 0;
        if (widthInteger != null) {
            width = widthInteger;
        }

        if (width <= 0) {
            width = TextFontHelper.getFontWidthWithToleranceSpace(holder.fontPreviewTextView.getPaint(),
                    previewFontText, previewFontPadding * 2);
            this.fontWidthMap.put(filePath, width);
        }

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.fontPreviewTextView.getLayoutParams();
        params.width = width >= screenWidth ? LinearLayout.LayoutParams.MATCH_PARENT : width;
        holder.fontPreviewTextView.setLayoutParams(params);
    }

    private ViewGroup getSeparatorView(int position, ViewGroup view) {
        ViewGroup rootView = null;
        // Skin styling is applied only when the layout is inflated. Recycled separators already
        // have it.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.camera_grid_separator, null);

            ResType.BG.apply(rootView.findViewById(R.id.separator_popup_fold_unfold_img), Option.DEFAULT, StyleGuide.SHOP_SUB_MORE);
            ResType.IMAGE.apply(rootView.findViewById(R.id.separator_popup_btn), Option.DEEPCOPY, StyleGuide.SHOP_SUB_MORE);
        } else {
            rootView = view;
        }

        final FontListItem separator = this.overallList.get(position);
        final TextView textView = (TextView) rootView.findViewById(R.id.separator_title_text);
        textView.setText(separator.sectionTitle);
        ResType.TEXT.apply(textView, StyleGuide.FG05_01);

        final long sectionId = separator.sectionId;
        // Tags the view with the section id (boxed to a Long) and the title. SectionPopupHelper
        // reads both back.
        rootView.setTag(sectionId);
        rootView.setTag(R.id.separator_name_tag, separator.sectionTitle);

        final ArrayList<FontInfo> myFontList = fontListHelper.getMyFontList();
        // True only for an empty My Fonts section. In that case a tap on the separator opens the
        // intro instead of the section popup.
        boolean myFontEmptyFlagAndClickListener = separator.type == FontListRowType.MY_FONT_SEPARATOR
                && myFontList.isEmpty();

        rootView.setOnClickListener(myFontEmptyFlagAndClickListener ? introClickListener : null);

        // The highlighted background and the "not opened" button stay until introClickListener
        // records that the intro was opened.
        boolean valueExistFlag = myFontEmptyFlagAndClickListener && !myFontIntroOpenChecker.isIntroOpened();

        final View bgView = rootView.findViewById(R.id.separator_bg);
        final ImageView introOpenBtn = (ImageView) rootView.findViewById(R.id.separator_popup_intro_open_btn);
        if (valueExistFlag) {
            bgView.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_fg04_10));
            introOpenBtn.setImageResource(R.drawable.camera_selector_list_popup_intro_not_opened_btn);
        } else {
            bgView.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_fg01_04));
            introOpenBtn.setImageResource(R.drawable.camera_selector_list_popup_intro_opened_btn);
        }

        boolean foldedflag = isFoldedItem(separator.sectionId);

        rootView.setPadding(0, 0, 0, 0);

        // The popup is offered only when the section is not empty-My-Fonts and not folded, and it
        // is either My Fonts or any section on the history tab.
        boolean showMyFontPopup = !myFontEmptyFlagAndClickListener
                && !foldedflag && ((separator.sectionId == GenericSectionType.TEXT_MY_FONTS.getSectionId())
                || tabType == TextTabType.HISTORY);

        SectionPopupHelper.setPopupButton(rootView.getTag(),
                (String) rootView.getTag(R.id.separator_name_tag), rootView,
                foldedflag, true, showMyFontPopup, myFontEmptyFlagAndClickListener);

        return rootView;
    }

    /**
     * A section id with no entry in the map counts as unfolded.
     */
    private boolean isFoldedItem(long sectionId) {
        if (this.genericSectionMap == null) {
            return false;
        }

        final GenericSectionMeta objGenericSectionMeta = this.genericSectionMap.get(sectionId);
        if (objGenericSectionMeta != null && objGenericSectionMeta.folded) {
            return true;
        }

        return false;
    }

    /**
     * No row takes list item clicks. Clicks come from listeners set on the separator views.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public final Object getItem(int position) {
        return this.overallList.get(position);
    }

    /**
     * Row ids are plain positions, so they change whenever the list is rebuilt.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Separator rows carry a null fontInfo. Font rows carry the title and id of the section they
     * belong to.
     */
    public class FontListItem {
        public FontListRowType type;
        public long sectionId;
        public FontInfo fontInfo;
        public String sectionTitle;

        public FontListItem(FontListRowType type, long sectionId, String sectionTitle, FontInfo fontInfo) {
            this.type = type;
            this.sectionId = sectionId;
            this.sectionTitle = sectionTitle;
            this.fontInfo = fontInfo;
        }
    }

    /**
     * The idx values follow the declaration order, so they equal the ordinals. isSeparatorType is
     * true for every type except NORMAL.
     */
    public enum FontListRowType {
        NORMAL(0),
        ALL_SEPARATOR(1),
        USER_LOCALE_SEPARATOR(2),
        DEVICE_LOCALE_SEPARATOR(3),
        MY_FONT_SEPARATOR(4),
        HISTORY_SEPARATOR(5);

        int idx;

        private FontListRowType(int idx) {
            this.idx = idx;
        }

        public boolean isSeparatorType() {
            return idx == ALL_SEPARATOR.idx ||
                    idx == USER_LOCALE_SEPARATOR.idx ||
                    idx == DEVICE_LOCALE_SEPARATOR.idx ||
                    idx == MY_FONT_SEPARATOR.idx ||
                    idx == HISTORY_SEPARATOR.idx;
        }
    }

    /**
     * Stored as the tag of a font row so a recycled view can be rebound without calling
     * findViewById again.
     */
    public class FontViewHolder {
        public TextView fontPreviewTextView;
        public TextView fontTextView;

        public FontListItem fontListItem;
    }

    /**
     * Sends a stats event, records that the intro was opened, and refreshes the list so the My
     * Fonts separator switches to its opened style. It then shows the My Fonts dialog.
     */
    private final View.OnClickListener introClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myFontIntroOpenChecker == null) {
                return;
            }

            NStatHelper.sendEvent("cmr_tms", "howtousenotadded");
            myFontIntroOpenChecker.setIntroOpenInfo(true);
            notifyDataSetChanged();

            AlertDialogHelper.showDialogSafely(new MyFontAlertDialog(activity));
        }
    };
}
