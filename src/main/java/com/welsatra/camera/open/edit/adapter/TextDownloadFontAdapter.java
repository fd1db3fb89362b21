/*
 * Builds and draws the rows of a font download list. makeOverallList turns a FontOverviewContainer
 * into separator, downloaded, expired and downloadable rows, grouped into app-locale,
 * device-locale and "All" sections, or into a single ERROR or EMPTY row; makeOverallListForDelete
 * builds only the downloaded rows of one section. overallList is the shared state that getCount,
 * getItemViewType and getView read, so one of the build methods has to run before rows are drawn.
 * Preview widths are cached per font name in fontWidthMap, filled after each build and on demand
 * while binding. A section whose meta is marked folded keeps only its first font row.
 */
package com.welsatra.camera.open.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.TextFontDownloadListActivity;
import com.welsatra.camera.open.common.adapter.NewMarkAdapter;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.ErrorType;
import com.welsatra.camera.open.edit.text.TextFontHelper;
import com.welsatra.camera.open.resource.bo.DownloadedFontBoImpl;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.FontMeta;
import com.welsatra.camera.open.resource.model.font.FontOverviewContainer;
import com.welsatra.camera.open.resource.model.font.LocaledDownloadedFont;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.EditListHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

/**
 * Extends NewMarkAdapter; setNewMark calls its addDisableNewMark whenever a downloadable font's
 * new mark is shown.
 */
public class TextDownloadFontAdapter extends NewMarkAdapter<Font> {

	/**
	 * The activity used for resources, the layout inflater, Glide requests and the delete progress
	 * task.
	 */
	private final Activity owner;
	/**
	 * Rows in display order, so a list position indexes this list directly; every build method
	 * clears it first.
	 */
	public ArrayList<ListItem> overallList = new ArrayList<ListItem>();

	/**
	 * Section id to section meta, read only for its folded flag; when the map is null, no section
	 * is folded.
	 */
	private final Map<Long, GenericSectionMeta> genericSectionMap;

	/**
	 * Set by makeOverallListForDelete and never cleared in this class; it drops the title suffix
	 * from separators, skips expired rows and shows delete buttons.
	 */
	private boolean deleteMode;
	/**
	 * Becomes true once a build meets a downloaded font that needs an expire warning;
	 * prepareFolding rebuilds only after that.
	 */
	private boolean makeOverallListForFold;

	/**
	 * Fixed at construction; any value other than DEFAULT makes makeOverallList produce only an
	 * ERROR row.
	 */
	private final ErrorType errorType;
	/**
	 * One row of the list. The type decides which fields matter: separators carry the title and
	 * nClickDocId, DOWNLOADED and EXPIRED rows carry downloadedFont, DOWNLOADABLE rows carry
	 * downloadableFont, and ERROR and EMPTY rows use section id -1.
	 */
	public class ListItem {
		public ListRowType type;
		public long genericSectionId;
		public String sectionTitle;
		public LocaledDownloadedFont downloadedFont;
		public LocaledFont downloadableFont;
		public String nClickDocId;

		public ListItem(ListRowType type, long genericSectionId, String sectionTitle,
						LocaledDownloadedFont downloadedFont, LocaledFont downloadableFont, String nClickDocId) {
			this.type = type;
			this.genericSectionId = genericSectionId;
			this.sectionTitle = sectionTitle;
			this.downloadedFont = downloadedFont;
			this.downloadableFont = downloadableFont;
			this.nClickDocId = nClickDocId;
		}

	}

	/**
	 * The ordinal of each constant is the row's view type, so the number and order of constants
	 * define getViewTypeCount and which recycled views getView receives.
	 */
	public enum ListRowType {
		SEPARATOR, DOWNLOADED, DOWNLOADABLE, EXPIRED, EMPTY, ERROR
	}

	/**
	 * Stored as the row view's tag; only the fields that a given row kind uses are filled.
	 */
	public class FontViewHolder {
		public TextView fontTextView;
		public TextView fontPreviewTextView;
		public ImageView fontPreviewImageView;
		public ListItem item;
		public int position;
	}

	/**
	 * May be null; getDownloadedFontView and deleteFont check for that, while the error row's
	 * refresh button calls it directly.
	 */
	private final TextFontDownloadListActivity.OnRefreshListener onRefreshListener;

	private final String userLocaleSectionText;
	/**
	 * Title used for the language-neutral section of both the downloaded and the downloadable
	 * lists.
	 */
	private final String allLocaleSectionText = "All";
	private final String deviceLocaleSectionText;
	/**
	 * Shown in every downloaded row, and the text whose rendered width sets the preview width.
	 */
	private final String previewFontText;
	/**
	 * Font name to measured preview width in pixels; a later entry for the same name replaces the
	 * earlier one.
	 */
	private final HashMap<String, Integer> fontWidthMap = new HashMap<String, Integer>();
	/**
	 * Read once from the default display; preview widths at or above it become MATCH_PARENT.
	 */
	private final int screenWidth;
	/**
	 * Doubled when measuring, to account for both left and right padding.
	 */
	private final int previewFontPadding;
	private static final LogObject LOG = new LogObject("njapp");
	/**
	 * Eight spaces placed between the preview text and the font name in downloaded rows.
	 */
	public static final String TOLERANCE_SPACE = "        ";

	public TextDownloadFontAdapter(Activity activity, String previewFontText,
								   Map<Long, GenericSectionMeta> genericSectionMap, ErrorType errorType,
								   TextFontDownloadListActivity.OnRefreshListener onRefreshListener) {
		this.owner = activity;
		this.previewFontText = previewFontText;
		this.genericSectionMap = genericSectionMap;
		this.errorType = errorType;
		this.onRefreshListener = onRefreshListener;
		// The section titles are taken from the locales stored in preferences at construction and
		// aren't refreshed later.
		BasicPreference basicPreferenceAsyncImpl = BasicPreferenceAsyncImpl.instance();
		this.userLocaleSectionText = basicPreferenceAsyncImpl.getLocale().sectionName;
		this.deviceLocaleSectionText = basicPreferenceAsyncImpl.getDefaultLocale().sectionName;
		this.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.previewFontPadding = activity.getResources().getDimensionPixelSize(R.dimen.text_font_list_left_right_padding);
	}

	/**
	 * Rows are added in a fixed order: downloaded sections for the user, device and "All" locales,
	 * then downloadable sections in the same order. For example, with nothing folded, two
	 * downloaded user-locale fonts and one valid "All" downloadable font give SEPARATOR,
	 * DOWNLOADED, DOWNLOADED, SEPARATOR, DOWNLOADABLE.
	 */
	public void makeOverallList(final FontOverviewContainer overviewContainer) {
		this.overallList.clear();
		// On an error the container isn't read and no widths are measured.
		if (errorType != ErrorType.DEFAULT) {
			final ListItem error = new ListItem(ListRowType.ERROR, -1L, "error", null, null, null);
			this.overallList.add(error);
			return;
		}
		if (overviewContainer.isEmpty()) {
			final ListItem empty = new ListItem(ListRowType.EMPTY, -1L, "empty", null, null, null);
			this.overallList.add(empty);
			return;
		}
		addDownloadedFontToOverallList(overviewContainer.downloadedListWithAppLang, GenericSectionType.FONT_DOWNLOAED_USER.getSectionId(),
				userLocaleSectionText);
		addDownloadedFontToOverallList(overviewContainer.downloadedListWithSystemLang, GenericSectionType.FONT_DOWNLOAED_DEVICE.getSectionId(),
				deviceLocaleSectionText);
		addDownloadedFontToOverallList(overviewContainer.downloadedListWithEngLang, GenericSectionType.FONT_DOWNLOAED_ALL.getSectionId(),
				allLocaleSectionText);
		// Collects the metas of expired downloadable fonts from all three sections, so a single
		// database update writes them.
		final List<FontMeta> resetLastReadDateFontList = new ArrayList<FontMeta>();

		addDownloadableFontToOverallList(overviewContainer.listWithAppLang, GenericSectionType.FONT_DOWNLOADABLE_USER.getSectionId(),
				userLocaleSectionText, resetLastReadDateFontList);
		addDownloadableFontToOverallList(overviewContainer.listWithSystemLang, GenericSectionType.FONT_DOWNLOADABLE_DEVICE.getSectionId(),
				deviceLocaleSectionText, resetLastReadDateFontList);
		addDownloadableFontToOverallList(overviewContainer.listWithEngLang, GenericSectionType.FONT_DOWNLOADABLE_ALL.getSectionId(),
				allLocaleSectionText, resetLastReadDateFontList);
		if (!resetLastReadDateFontList.isEmpty()) {
			// The update runs on a background thread; its result is ignored, so a failure doesn't
			// change the list.
			new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
				@Override
				public boolean executeExceptionSafely() throws Exception {
					BeanContainerImpl.instance();
					DBContainer.instance().fontMetaDao.update(resetLastReadDateFontList);
					return true;
				}

				@Override
				public void onResult(final boolean isSuccess, final Exception exception) {
				}
			}).executeOnMultiThreaded();
		}
		// Measured after the list is complete, because the measuring loop walks overallList.
		makeFontWidthMap();
	}

	/**
	 * deleteMode is set before rows are added so that separators get the plain title and expired
	 * fonts are left out. Any section id other than the user or device one is treated as the "All"
	 * section.
	 */
	public void makeOverallListForDelete(final List<LocaledDownloadedFont> downloadedFontList, final long downloadedListSectionId) {
		deleteMode = true;
		this.overallList.clear();
		if (downloadedListSectionId == GenericSectionType.FONT_DOWNLOAED_USER.getSectionId()) {
			addDownloadedFontToOverallList(downloadedFontList, downloadedListSectionId, userLocaleSectionText);
		} else if (downloadedListSectionId == GenericSectionType.FONT_DOWNLOAED_DEVICE.getSectionId()) {
			addDownloadedFontToOverallList(downloadedFontList, downloadedListSectionId, deviceLocaleSectionText);
		} else {
			addDownloadedFontToOverallList(downloadedFontList, GenericSectionType.FONT_DOWNLOAED_ALL.getSectionId(), allLocaleSectionText);
		}
		makeFontWidthMap();
	}

	/**
	 * Rebuilds only when an earlier build saw a font needing an expire warning; otherwise the
	 * current rows stay.
	 */
	public void prepareFolding(final FontOverviewContainer overviewContainer) {
		if (!makeOverallListForFold) {
			return;
		}
		makeOverallList(overviewContainer);
	}

	private void addDownloadedFontToOverallList(List<LocaledDownloadedFont> downloadedList, final long sectionId, final String sectionTitle) {
		// The separator is added for any non-empty list, so in delete mode a list of expired fonts
		// only gives a separator with no rows under it.
		if (downloadedList.isEmpty()) {
			return;
		}
		final Resources resources = owner.getResources();
		// In delete mode the title has no suffix, e.g. "All" instead of "All" plus the downloaded
		// separator string.
		String sectionTitleToShow = deleteMode ? sectionTitle : sectionTitle
				+ resources.getString(R.string.text_font_list_downloaded_separator);
		// Built from the unsuffixed title in every mode, e.g. "All(Downloaded)".
		final String nClickDocId = sectionTitle + "(Downloaded)";
		final ListItem separator = new ListItem(ListRowType.SEPARATOR, sectionId, sectionTitleToShow, null, null, nClickDocId);
		this.overallList.add(separator);
		for (final LocaledDownloadedFont downloadedFont : downloadedList) {
			// The fold flag is set for expiring fonts even in delete mode, where the row itself is
			// skipped.
			if (downloadedFont.needToShowExpireWarning()) {
				makeOverallListForFold = true;
				if (deleteMode) {
					continue;
				}
				final ListItem item = new ListItem(ListRowType.EXPIRED, sectionId, sectionTitleToShow, downloadedFont, null, null);
				this.overallList.add(item);
				// In a folded section the loop stops after the first row added, leaving the
				// separator and one font; rows skipped in delete mode don't count.
				if (isFoldedItem(sectionId)) {
					break;
				}
			} else {
				final ListItem item = new ListItem(ListRowType.DOWNLOADED, sectionId, sectionTitleToShow, downloadedFont, null, null);
				this.overallList.add(item);
				if (isFoldedItem(sectionId)) {
					break;
				}
			}
		}
	}

	/**
	 * Rows are gathered in a temporary list first, so the separator is added only when at least
	 * one unexpired font remains. In a folded section the loop stops at the first valid font: for
	 * expired A, valid B, expired C, A is reset, B is shown and C is never visited.
	 */
	private void addDownloadableFontToOverallList(final List<LocaledFont> downloadableList, final long sectionId, final String sectionTitle,
			List<FontMeta> resetLastReadDateFontList) {
		if (downloadableList.isEmpty()) {
			return;
		}
		final List<ListItem> tempOverallList = new ArrayList<ListItem>();
		final String separatorTitleToShow = sectionTitle
				+ owner.getResources().getString(R.string.text_font_list_downloadable_separator);
		for (final LocaledFont downloadableFont : downloadableList) {
			if (downloadableFont.font.isDownloadableExpired()) {
				// expired fonts are hidden and their new mark is reset
				downloadableFont.font.setLastReadDateOfNewMark(new Date(0));
				resetLastReadDateFontList.add(downloadableFont.font.getFontMeta());
			} else {
				final ListItem item = new ListItem(ListRowType.DOWNLOADABLE, sectionId, separatorTitleToShow, null, downloadableFont, null);
				tempOverallList.add(item);
				if (isFoldedItem(sectionId)) {
					break;
				}
			}
		}
		// if temp list is empty, do not add separator and item at all..
		if (tempOverallList.isEmpty()) {
			return;
		}
		// Suffixed "(Download)", unlike the downloaded separator's "(Downloaded)".
		String nClickDocId = sectionTitle + "(Download)";
		final ListItem separator = new ListItem(ListRowType.SEPARATOR, sectionId, separatorTitleToShow, null, null, nClickDocId);
		this.overallList.add(separator);
		this.overallList.addAll(tempOverallList);
	}

	/**
	 * Loads each DOWNLOADED row's typeface from its file and measures the preview text with it. A
	 * font that fails to load is logged and left out, so setFontViewWidth measures it later with
	 * the view's own paint. EXPIRED rows aren't measured.
	 */
	private void makeFontWidthMap() {
		final int textSize = owner.getResources().getDimensionPixelSize(R.dimen.text_font_list_preview_text_size);
		final Paint paint = new Paint();
		paint.setTextSize(textSize);
		for (final ListItem item : overallList) {
			if (item.type == ListRowType.DOWNLOADED) {
				try {
					final Typeface typeface = Typeface.createFromFile(item.downloadedFont.getFontFile());
					paint.setTypeface(typeface);
					// The helper's name says it measures with tolerance spacing; the padding
					// passed is the left plus right padding.
					final int fontWidth = TextFontHelper.getFontWidthWithToleranceSpace(paint, previewFontText, previewFontPadding * 2);
					fontWidthMap.put(item.downloadedFont.getName(), fontWidth);
				} catch (Exception e) {
					LOG.error("makeFontWidthMap:typeface can not be made! : fontFileName = " + item.downloadedFont.getName());
				}
			}
		}
	}

	@Override
	public final int getCount() {
		return this.overallList.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.overallList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids aren't stable when the list is rebuilt.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the ordinal keeps recycled views to the same row kind, which the per-kind view
		// builders rely on when casting the tag.
		return this.overallList.get(position).type.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return ListRowType.values().length;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewGroup viewGroup = (ViewGroup) convertView;
		final ListItem item = this.overallList.get(position);
		View ret;
		switch (item.type) {
			case SEPARATOR:
				ret = getSeparatorView(position, viewGroup);
				break;
			case DOWNLOADABLE:
				ret = getDownloadableFontView(position, viewGroup);
				break;
			case DOWNLOADED:
				ret = getDownloadedFontView(position, viewGroup);
				break;
			case EXPIRED:
				ret = getExpiredView(position, viewGroup);
				break;
			case EMPTY:
				ret = getEmptyView(viewGroup);
				break;
			default:
				ret = getErrorView(viewGroup);
				break;
		}
		return ret;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is selectable as a list item; interaction happens through buttons and images
		// inside the rows.
		return false;
	}

	/**
	 * Reuses the holder from the view's tag and inflates a new row when there is no view or no
	 * tag.
	 */
	private ViewGroup getDownloadedFontView(final int position, ViewGroup viewGroup) {
		final FontViewHolder viewHolder;
		if (viewGroup == null || viewGroup.getTag() == null) {
			LayoutInflater layoutInflator = (LayoutInflater) owner
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewGroup = (ViewGroup) layoutInflator.inflate(R.layout.camera_font_item_layout, null);
			viewHolder = new FontViewHolder();
			viewHolder.fontPreviewTextView = (TextView) viewGroup
					.findViewById(R.id.font_item_preview_text);
			viewHolder.fontTextView = (TextView) viewGroup.findViewById(R.id.font_item_text);
			viewGroup.setTag(viewHolder);
		} else {
			viewHolder = (FontViewHolder) viewGroup.getTag();
		}
		final ListItem item = this.overallList.get(position);
		viewHolder.item = item;
		viewHolder.position = position;

		final boolean newDownloaded;
		// A row counts as newly downloaded only when a listener exists and reports the font id as
		// new.
		if (onRefreshListener != null && onRefreshListener.isNewDownloadedFont(item.downloadedFont.getId())) {
			newDownloaded = true;
		} else {
			newDownloaded = false;
		}

		final View fadeoutNotiImg = viewGroup.findViewById(R.id.font_item_fadeout_img);
		// setup section fadeout
		fadeoutNotiImg.setVisibility(isFoldedItem(item.genericSectionId) ? View.VISIBLE : View.GONE);
		fadeoutNotiImg.setTag(R.id.section_position_tag, item.genericSectionId);
		// The delete button is only ever made visible here.
		if (deleteMode) {
			viewGroup.findViewById(R.id.font_delete_btn).setVisibility(View.VISIBLE);
		}
		viewHolder.fontPreviewTextView.setText(previewFontText+ TOLERANCE_SPACE +item.downloadedFont.getName());
		viewHolder.fontTextView.setText(item.downloadedFont.getName());
		// Besides colouring the row, this tells the listener that a newly downloaded font was
		// shown.
		setBackgroundColor(newDownloaded, item, viewGroup);

		ResType.BG.apply(fadeoutNotiImg, R.drawable.list_section_stamp_fadeout_skin_flat,
				newDownloaded ? StyleGuide.FG04_10 : StyleGuide.FG01_04);

		// The last row, or a row followed by a separator, gets no bottom padding; others get
		// 0.5dp. For SEPARATOR, DOWNLOADED, DOWNLOADED, SEPARATOR, position 1 gets 0.5dp and
		// position 2 gets 0.
		final boolean needToShowFontItemLine = (this.overallList.size() <= position + 1)
				|| (this.overallList.get(position + 1).type == ListRowType.SEPARATOR);
		viewGroup.setPadding(0, 0, 0, needToShowFontItemLine ? 0 : GraphicUtils.dipsToPixels(0.5f));

		try {
			// The typeface is loaded from the file on each bind; if that fails, the preview keeps
			// whatever typeface the view already had.
			final Typeface typeface = Typeface.createFromFile(item.downloadedFont.getFontFile());
			viewHolder.fontPreviewTextView.setTypeface(typeface);
		} catch (Exception e) {
			LOG.error("typeface can not be made! : fontFileName = " + item.downloadedFont.getName());
		}

		// Runs after the typeface is set, so a width measured here uses the font's own paint.
		setFontViewWidth(viewHolder, item);
		return viewGroup;
	}

	private void setBackgroundColor(final boolean newDownloaded, final ListItem item, final View view) {
		// Reached with newDownloaded true only when onRefreshListener is non-null, so this call
		// has a listener.
		if (newDownloaded) {
			view.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_fg04_10));
			onRefreshListener.onNewDownloadedFontVisible(item.downloadedFont.getId());
		} else {
			view.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_fg01_04));
		}
	}

	/**
	 * On reuse, the old thumbnail bitmap is released before a new one is loaded into the same
	 * image view.
	 */
	private ViewGroup getDownloadableFontView(final int position, ViewGroup viewGroup) {
		final FontViewHolder viewHolder;
		if (viewGroup == null || viewGroup.getTag() == null) {
			LayoutInflater layoutInflator = (LayoutInflater) owner
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewGroup = (ViewGroup) layoutInflator.inflate(R.layout.camera_font_downloadable_item_layout,
					null);
			viewHolder = new FontViewHolder();
			viewHolder.fontPreviewImageView = (ImageView) viewGroup.findViewById(R.id.font_item_image);
			viewGroup.setTag(viewHolder);
		} else {
			viewHolder = (FontViewHolder) viewGroup.getTag();
			ImageCacheHelper.releaseBitmapInImageView(viewHolder.fontPreviewImageView);
		}
		final ListItem item = this.overallList.get(position);
		viewHolder.item = item;
		viewHolder.position = position;

		final View fadeoutNotiImg = viewGroup.findViewById(R.id.font_item_fadeout_img);
		ResType.BG.apply(fadeoutNotiImg, R.drawable.list_section_stamp_fadeout_skin_flat,
				StyleGuide.FG01_04);

		fadeoutNotiImg.setVisibility(isFoldedItem(item.genericSectionId) ? View.VISIBLE : View.GONE);
		fadeoutNotiImg.setTag(R.id.section_position_tag, item.genericSectionId);

		final View downloadBtn = viewGroup.findViewById(R.id.font_download_btn);
		// The download button stays hidden, and its container not clickable, until Glide delivers
		// the thumbnail.
		downloadBtn.setVisibility(View.GONE);
		setDownloadBtnEnable(downloadBtn, item.downloadableFont.font);
		ResType.IMAGE.apply(downloadBtn, R.drawable.list_icon_down_text_skin_flat, StyleGuide.FG05_01);

		final View imageContainer = ((View) downloadBtn.getParent());
		imageContainer.setClickable(false);
		View newMarkView = viewGroup.findViewById(R.id.new_mark);
		newMarkView.setVisibility(View.GONE);

		final String url = item.downloadableFont.getThumbImageUrl();
		Glide.with(owner).load(url).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				return false;    //[NoOp] We need only successful case.
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// Walks from the image view up to the row and reads its current holder, so the new
				// mark reflects the font now bound to that row even if it was recycled during the
				// load.
				View imageContainer = (View) viewHolder.fontPreviewImageView.getParent();
				ViewGroup viewGroup = (ViewGroup) imageContainer.getParent();
				FontViewHolder viewHolder = (FontViewHolder) viewGroup.getTag();
				LocaledFont localedFont = viewHolder.item.downloadableFont;
				setNewMark(viewGroup, localedFont.font);
				viewGroup.findViewById(R.id.font_download_btn).setVisibility(View.VISIBLE);
				imageContainer.setClickable(true);
				return false; //Do not conquer Glide's built-in fade-in animation.
			}
		}).into(viewHolder.fontPreviewImageView);
		return viewGroup;
	}

	private void setDownloadBtnEnable(final View downloadBtn, final Font font) {
		// Disabled only while the font is in DOWNLOADING state.
		if (font.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
			downloadBtn.setEnabled(false);
		} else {
			downloadBtn.setEnabled(true);
		}
	}

	private void setNewMark(final ViewGroup viewGroup, Font font) {
		final View newMarkView = viewGroup.findViewById(R.id.new_mark);
		// DateHelper decides visibility from the font's new-mark date, its last-read date and the
		// current time.
		if (DateHelper.isNewMarkVisible(font.newMarkDate, font.getLastReadDateOfNewMark(), new Date(System.currentTimeMillis()))) {
			newMarkView.setVisibility(View.VISIBLE);
			addDisableNewMark(font);
		} else {
			newMarkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the cached width; a missing or non-positive width is measured with the TextView's
	 * paint and stored. With screenWidth 1080, a measured 1200 gives MATCH_PARENT and a measured
	 * 700 gives 700.
	 */
	private void setFontViewWidth(final FontViewHolder viewHolder, final ListItem item) {
		final Integer fontWidth = fontWidthMap.get(item.downloadedFont.getName());
		int viewWidth = fontWidth == null ? 0 : fontWidth;
		if (viewWidth <= 0) {
			viewWidth = TextFontHelper.getFontWidthWithToleranceSpace(viewHolder.fontPreviewTextView.getPaint(), previewFontText, previewFontPadding * 2);
			fontWidthMap.put(item.downloadedFont.getName(), viewWidth);
		}
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.fontPreviewTextView
				.getLayoutParams();
		layoutParams.width = (viewWidth >= screenWidth) ? LinearLayout.LayoutParams.MATCH_PARENT : viewWidth;
		viewHolder.fontPreviewTextView.setLayoutParams(layoutParams);
	}

	private ViewGroup getSeparatorView(final int position, ViewGroup viewGroup) {
		final FontViewHolder viewHolder;
		// Skinning happens only when a separator is inflated; a reused separator keeps its skin
		// and holder.
		if (viewGroup == null) {
			LayoutInflater layoutInflator = (LayoutInflater) owner
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewGroup = (ViewGroup) layoutInflator.inflate(R.layout.camera_grid_separator, null);
			// popup btn skin
			ResType.BG.apply(viewGroup.findViewById(R.id.separator_popup_fold_unfold_img), Option.DEFAULT, StyleGuide.SHOP_SUB_MORE);
			ResType.IMAGE.apply(viewGroup.findViewById(R.id.separator_popup_btn), Option.DEEPCOPY, StyleGuide.SHOP_SUB_MORE);
			viewHolder = new FontViewHolder();
			viewGroup.setTag(viewHolder);
		} else {
			viewHolder = (FontViewHolder) viewGroup.getTag();
		}
		final TextView separatorView = (TextView) viewGroup.findViewById(R.id.separator_title_text);
		final ListItem item = this.overallList.get(position);
		viewHolder.position = position;
		viewHolder.item = item;
		separatorView.setText(item.sectionTitle);
		ResType.TEXT.apply(separatorView, StyleGuide.FG05_01);
		// Stored as a tag and read back on the next call, so the popup button gets this row's
		// nClickDocId.
		viewGroup.setTag(R.id.separator_name_tag, item.nClickDocId);
		final boolean isFoldedSection = isFoldedItem(item.genericSectionId);
		viewGroup.setPadding(0, 0, 0, 0);
		if (deleteMode) {
			final View separatorTopLine = viewGroup.findViewById(R.id.separator_top_line);
			// In delete mode the top line is hidden only for the first row.
			separatorTopLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			SectionPopupHelper.disablePopupButton(viewGroup);
		} else {
			// The fold button is offered only for downloaded-font sections that aren't already
			// folded.
			boolean useFoldingBtn = GenericSectionType.isDownloadedFontSection(item.genericSectionId) && !isFoldedSection;
			SectionPopupHelper.setPopupButton(item.genericSectionId, (String) viewGroup.getTag(R.id.separator_name_tag), viewGroup, isFoldedSection, useFoldingBtn);
		}
		return viewGroup;
	}

	/**
	 * Any section missing from the map is treated as unfolded.
	 */
	private boolean isFoldedItem(final long genericSectionId) {
		if (genericSectionMap == null) {
			return false;
		}

		final GenericSectionMeta genericSectionMeta = genericSectionMap.get(genericSectionId);
		return genericSectionMeta != null && genericSectionMeta.folded;
	}

	/**
	 * Always inflates a fresh layout, ignoring convertView, and sizes it to the computed list
	 * height. The refresh button calls onRefresh(true, false).
	 */
	private ViewGroup getErrorView(ViewGroup convertView) {
		final LayoutInflater layoutInflator = (LayoutInflater) owner
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup layout = (ViewGroup) layoutInflator.inflate(R.layout.camera_error_layout, null);
		final TextView errorText = (TextView) layout.findViewById(R.id.error_text);
		errorText.setText(errorType.messageResId);
		final Button refreshBtn = (Button) layout.findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshListener.onRefresh(true, false);
			}
		});
		ResType.BG.apply(StyleGuide.FG02_10, Option.DEFAULT, refreshBtn);
		ResType.IMAGE.apply(StyleGuide.FG05_01_40, (View) layout.findViewById(R.id.error_image));
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, EditListHelper.getComputedListHeight(owner)));
		return layout;
	}

	/**
	 * Like the error row, this always inflates a fresh layout sized to the computed list height.
	 */
	private ViewGroup getEmptyView(ViewGroup convertView) {
		final LayoutInflater layoutInflator = (LayoutInflater) owner
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup layout = (ViewGroup) layoutInflator
				.inflate(R.layout.camera_stamp_shop_empty_layout, null);
		final TextView emptyText = (TextView) layout.findViewById(R.id.empty_text);
		emptyText.setText(R.string.text_font_list_empty);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, EditListHelper.getComputedListHeight(owner)));
		return layout;
	}

	/**
	 * Always inflates a new row, so no recycled view is reused for expired fonts.
	 */
	private View getExpiredView(final int position, ViewGroup parent) {
		final ViewGroup viewGroup;
		final LayoutInflater layoutInflator = (LayoutInflater) owner
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewGroup = (ViewGroup) layoutInflator.inflate(R.layout.camera_stamp_shop_grid_expired_layout,
				null);
		TextView expiredMessageTextView = (TextView) viewGroup.findViewById(R.id.expired_text);
		expiredMessageTextView.setText(R.string.text_font_list_expired);
		Button expiredDeleteButton = (Button) viewGroup.findViewById(R.id.expired_delete_btn);

		final FontViewHolder viewHolder = new FontViewHolder();
		viewGroup.setTag(viewHolder);
		viewHolder.item = this.overallList.get(position);
		viewHolder.position = position;
		
		expiredDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the row at click time through the captured position, so the list must
				// still hold the expired font there.
				final ListItem item = overallList.get(position);
				final DownloadedFont downloadedFont = item.downloadedFont.downloadedFont;
				deleteFont(downloadedFont);
			}
		});
		ResType.BG.apply(expiredDeleteButton, Option.RIPPLE_DEEPCOPY, StyleGuide.FG01_03);
		ResType.TEXT.apply(expiredDeleteButton, StyleGuide.FG05_01);

		final long genericSectionId = viewHolder.item.genericSectionId;
		final View fadeoutNotiImg = viewGroup.findViewById(R.id.expired_fadeout_img);
		fadeoutNotiImg.setVisibility(isFoldedItem(genericSectionId) ? View.VISIBLE : View.GONE);
		fadeoutNotiImg.setTag(R.id.section_position_tag, genericSectionId);
		return viewGroup;
	}

	/**
	 * Cancels the download through DownloadedFontBoImpl on a background thread while a progress
	 * task runs; onRefresh(false, true) is then called whether or not that succeeded, if a
	 * listener exists.
	 */
	private void deleteFont(final DownloadedFont downloadedFont) {
		new SimpleProgressAsyncTask(owner, new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				final DownloadedFontBoImpl downloadedFontBo = new DownloadedFontBoImpl();
				downloadedFontBo.cancelDownload(downloadedFont.id);
				return true;
			}

			@Override
			public void onResult(final boolean isSuccess, final Exception exception) {
				if (onRefreshListener == null) {
					return;
				}
				onRefreshListener.onRefresh(false, true);
			}
		}).executeOnMultiThreaded();
	}

}
