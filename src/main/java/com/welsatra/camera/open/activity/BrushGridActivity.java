/*
 * Shows one brush tab's effects as a scrolling list and returns the chosen effect to the caller as
 * an activity result. onCreate reads the tab type, mode and grid height from the intent, loads
 * section fold states, then asks the tab type for its items and builds the adapter, restoring the
 * scroll position that savePosition stored on the tab type during the last pause. A tap on an item
 * icon finds its item through the row's view holder, records it in brush history and finishes; a
 * long tap offers to delete it from history. Section header buttons fold, unfold or delete a
 * section, updating the in-memory map and the database before rebuilding the list.
 */
package com.welsatra.camera.open.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionDBUtil;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.adapter.BrushGridAdapter;
import com.welsatra.camera.open.edit.adapter.newmark.VersionNewMarkDisabler;
import com.welsatra.camera.open.edit.brush.BrushGridItem;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.SectionPopupModel;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.common.android.utils.helper.CameraImageCacheHelper;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Map;

import jp.naver.android.commons.lang.StringUtils;

public class BrushGridActivity extends BaseActivity implements EditModeAware {
	public static final String AREA_CODE_STS = "cmr_sts";
	public static final String AREA_CODE_SMS = "cmr_sms";

	/**
	 * Milliseconds the pause waits before releasing the adapter's image bitmaps; a resume within
	 * this window clears paused and so cancels the release.
	 */
	private static final int PAUSE_DELAY = 600;

	private BrushGridAdapter adapter;

	private Map<Long, GenericSectionMeta> genericSectionMap;
	private GenericSectionDBUtil genericSectionDBUtil;

	private EditMode editMode;

	private SectionPopupHelper popupHelper;

	private BrushTabType tabType;
	/**
	 * Chooses which pair of saved scroll fields on tabType is read and written, so stamp draw mode
	 * and normal mode each keep their own list position.
	 */
	private boolean fromStampDrawMode = false;
	private ListView listView;
	/**
	 * Set at the end of onPause and cleared in onResume; only the delayed release in onPause reads
	 * it.
	 */
	private boolean paused = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_brush_grid_layout);

		// The intent must carry the tab type, because later code dereferences tabType without a
		// null check.
		tabType = (BrushTabType) getIntent().getSerializableExtra(BrushTabActivity.PARAM_BRUSH_TAP_TYPE);
		fromStampDrawMode = getIntent().getBooleanExtra(BrushTabActivity.PARAM_FROM_STAMP_DRAW_MODE, false);
		editMode = (EditMode) getIntent().getSerializableExtra(BrushTabActivity.PARAM_DECO_EDIT_TYPE);
		initView();

		genericSectionDBUtil = new GenericSectionDBUtil();
		genericSectionDBUtil.load(new GenericSectionDBUtil.OnGenericSectionLoadListener() {
			@Override
			public void onDataLoaded() {
				genericSectionMap = genericSectionDBUtil.getMap();
				// Items are requested only after section metadata has loaded, because the adapter
				// is built with genericSectionMap.
				tabType.getBrushEffectList(new BrushTabType.OnBrushEffectDataLoadedListener(){
					@Override
					public void onBrushEffectDataLoaded(ArrayList<BrushGridItem> itemList) {
						adapter = new BrushGridAdapter(BrushGridActivity.this, tabType, itemList, genericSectionMap, longClickListener);
						adapter.addNewMarkDisabler(new VersionNewMarkDisabler<>());
						listView.setAdapter(adapter);
						int index = fromStampDrawMode ? tabType.stampDrawGridIndex : tabType.gridIndex;
						// A saved index is restored only while it is still within the list, e.g.
						// index 12 saved before history shrank to 8 rows is ignored and the list
						// stays at the top.
						if (index < adapter.getCount()) {
							int y = fromStampDrawMode ? tabType.stampDrawGridYPosition : tabType.gridYPosition;
							listView.setSelectionFromTop(index, y);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// adapter stays null until the asynchronous load completes, so a pause before then saves
		// no position and disables no new-marks.
		if (adapter != null) {
			savePosition();
			adapter.disableNewMark(NewMarkType.BRUSH);
		}
		CameraImageCacheHelper.clearMemoryCache(false);
		popupHelper.dismissPopup();

		// The release runs only if the activity is still paused after the delay and the adapter
		// exists, so a quick pause and resume keeps the bitmaps.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!paused) {
					return;
				}
				if (adapter == null) {
					return;
				}
				ImageCacheHelper.releaseBitmapInHashSet(adapter.imageViewSet);
			}
		}, PAUSE_DELAY);
		// Set after posting; the runnable runs later and sees true unless onResume has reset it.
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Rebinds the visible rows after a pause, during which their bitmaps may have been
			// released.
			adapter.notifyDataSetChanged();
		}
		CommonTitleHelper.initHeaderListenerForContainedActivity(this, listView);
		paused = false;
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.brush_grid);
		listView.setDividerHeight(0);
		popupHelper = new SectionPopupHelper(this, listView);

		// A missing extra gives -1, which equals MATCH_PARENT, so the list then fills its parent's
		// height.
		int gridHeight = getIntent().getIntExtra(BrushTabActivity.PARAM_GRID_HEIGHT, -1);
		listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
	}

	/**
	 * Asks for confirmation before removing the pressed item from history; it returns true in
	 * every case, so the long press is consumed.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			final BrushGridItem item = getBrushGridItem(v);
			if (item == null) {
				return true;
			}

			new CustomAlertDialog.Builder(BrushGridActivity.this)
					.contentText(R.string.delete_history_msg)
					.positiveText(R.string.alert_delete_history_msg_positive).positiveStyle(StyleGuide.RED)
					.positiveListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeBrushHistory(item);
						}
					})
					.negativeText(R.string.alert_common_cancel)
					.show();
			return true;
		}
	};

	private BrushGridItem getBrushGridItem(View v) {
		// The icon sits three levels below the row view whose tag is the adapter's ViewHolder, so
		// changing the row layout depth breaks this lookup. The icon is matched by identity in
		// imgIcon and the item at the same index is returned, or null when no icon matches.
		View child = ((View)v.getParent().getParent().getParent());
		BrushGridAdapter.ViewHolder holder = (BrushGridAdapter.ViewHolder) child.getTag();
		if (holder == null || holder.imgIcon == null || holder.brushPropertiesItem == null) {
			return null;
		}
		for (int i = 0; i < holder.imgIcon.length; i++) {
			if (v == holder.imgIcon[i]) {
				return holder.brushPropertiesItem[i];
			}
		}
		return null;
	}

	public void onClickItem(View v) {
		BrushGridItem item = getBrushGridItem(v);
		if (item == null) {
			return;
		}

		// Statistics are sent only for items that carry an area code.
		if (!StringUtils.isBlank(item.nClickAreaCode)) {
			NStatHelper.sendEvent(getEditMode(), AREA_CODE_STS, "select", item.nClickAreaCode);
		}

		onSelectBrush(item);
		// onSelectBrush sets the result first, so the caller receives it when this finishes.
		finish();
	}

	private void removeBrushHistory(final BrushGridItem item) {
		new DatabaseAsyncTask() {

			@Override
			protected boolean executeDbWork() {
				// Removes the history entry keyed by the item's unique name; the list is reloaded
				// from the tab type only on success, so a failure leaves the list as it was.
				DBContainer.instance().historyDao.removeHistory(new MyStampHelper.MyStampParam.Builder(HistoryType.BRUSH, item.uniqueName).build());
				return true;
			}

			@Override
			protected void onSucceeded() {
				tabType.getBrushEffectList(new BrushTabType.OnBrushEffectDataLoadedListener(){
					@Override
					public void onBrushEffectDataLoaded(ArrayList<BrushGridItem> BrushGridItemList) {
						adapter.makeOverallList(BrushGridItemList);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			protected void onFailed() {

			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		NStatHelper.sendEvent(getEditMode(), BrushTabActivity.AREA_CODE_SLS, "backbutton");
		// Sets RESULT_CANCELED with the current tab type before super finishes, so the caller
		// still learns which tab was open.
		onSelectBrushCancel();
		super.onBackPressed();
	}

	private void onSelectBrush(BrushGridItem item) {
		Intent intent = new Intent();

		intent.putExtra(BrushTabActivity.PARAM_BRUSH_TAP_TYPE, tabType);
		intent.putExtra(BrushTabActivity.PARAM_BRUSH_EFFECT, item);
		intent.putExtra(BrushTabActivity.PARAM_BRUSH_UNIQUENAME, item.uniqueName);
		// Rolling effects report their history resource id, all others their plain resource id.
		intent.putExtra(BrushTabActivity.PARAM_BRUSH_EFFECT_IMAGE_ID,
				item.type.isRollingEffectType() ? item.historyResourceId : item.resourceId);

		// The history write runs asynchronously and is not awaited; the selection and finish go
		// ahead whatever its outcome.
		saveBrushHistory(item.uniqueName);

		// When hosted in a tab container, the result is set on the parent activity, since that is
		// the activity the caller started for a result.
		if (getParent() == null) {
			setResult(RESULT_OK, intent);
		} else {
			getParent().setResult(RESULT_OK, intent);
		}
	}

	private void saveBrushHistory(final String name) {
		new DatabaseAsyncTask() {

			@Override
			protected boolean executeDbWork() {
				DBContainer.instance().historyDao.addHistory(new MyStampHelper.MyStampParam.Builder(HistoryType.BRUSH, name).build());
				return true;
			}

			@Override
			protected void onSucceeded() {
			}
		}.execute();
	}

	private void onSelectBrushCancel() {
		Intent intent = new Intent();

		intent.putExtra(BrushTabActivity.PARAM_BRUSH_TAP_TYPE, tabType);

		if (getParent() == null) {
			setResult(RESULT_CANCELED, intent);
		} else {
			getParent().setResult(RESULT_CANCELED, intent);
		}
	}

	private void savePosition() {
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		// Stores the first visible row and its top offset, e.g. row 5 scrolled 30px up saves index
		// 5 and y -30, which setSelectionFromTop in onCreate reproduces.
		int y = (v == null) ? 0 : v.getTop();
		if (fromStampDrawMode) {
			tabType.stampDrawGridIndex = index;
			tabType.stampDrawGridYPosition = y;
		} else {
			tabType.gridIndex = index;
			tabType.gridYPosition = y;
		}
	}

	public void onClickPopupBtn(View v) {
		popupHelper.showPopup(v, SectionPopupModel.makeSectionPopupTypes(getDeletableSection()));
	}

	private SectionPopupModel getDeletableSection() {
		final View.OnClickListener popupDeleteBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPopupDeleteBtn(v);
			}
		};
		// Only the history tab offers a delete entry; other tabs pass null to
		// makeSectionPopupTypes.
		return tabType == BrushTabType.HISTORY
				? new SectionPopupModel(SectionPopupModel.SectionPopupType.DELETE, popupDeleteBtnClickListener)
				: null;
	}

	public void onClickPopupDismissBtn(View v) {
		popupHelper.dismissPopup();
	}

	public void onClickFadeOutBtn(View v) {
		popupHelper.setFirstVisibleViewAndPosition();
		onClickPopupUnFoldBtn(v);
	}

	public void onClickPopupFoldUnFoldBtn(View v) {
		View separatorView = (View) v.getParent();
		popupHelper.setSeparatorView(separatorView);
		// A selected button unfolds its section, an unselected one folds it; the separator view is
		// stored first because both paths read it from popupHelper.
		if (v.isSelected()) {
			onClickPopupUnFoldBtn(v);
		} else {
			onClickPopupFoldBtn(v);
		}
	}

	public void onClickPopupUnFoldBtn(View v) {
		Object nameTag = v.getTag(R.id.separator_name_tag);
		if (nameTag != null) {
			String sectionName = (String) nameTag;
			NStatHelper.sendEvent(getEditMode(), AREA_CODE_SMS, "openselect", sectionName);
		}
		// Unfolding reads the section id from section_position_tag on the clicked view, while
		// folding reads it from the separator's plain tag; without the id it returns after the
		// statistic is sent.
		if (v.getTag(R.id.section_position_tag) == null) {
			return;
		}
		long sectionId = (Long) v.getTag(R.id.section_position_tag);

		// Map and database are updated together so the in-memory fold state matches what is
		// stored; false marks the section unfolded, true folded.
		genericSectionMap.put(sectionId,  new GenericSectionMeta(sectionId, false));
		genericSectionDBUtil.update(sectionId, false);

		popupHelper.refreshListView(adapter);

		tabType.getBrushEffectList(new BrushTabType.OnBrushEffectDataLoadedListener(){
			@Override
			public void onBrushEffectDataLoaded(ArrayList<BrushGridItem> BrushGridItemList) {
				adapter.makeOverallList(BrushGridItemList);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void onClickPopupFoldBtn(View v) {
		View separatorView = popupHelper.getSeparatorView();
		Object nameTag = separatorView.getTag(R.id.separator_name_tag);
		if (nameTag != null) {
			String sectionName = (String) nameTag;
			NStatHelper.sendEvent(getEditMode(), AREA_CODE_SMS, "closeselect", sectionName);
		}
		// The separator must already have been stored by onClickPopupFoldUnFoldBtn, and its plain
		// tag must hold a Long section id.
		long sectionId = (Long) separatorView.getTag();

		genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, true));
		genericSectionDBUtil.update(sectionId, true);

		popupHelper.refreshListView(adapter);

		tabType.getBrushEffectList(new BrushTabType.OnBrushEffectDataLoadedListener(){
			@Override
			public void onBrushEffectDataLoaded(ArrayList<BrushGridItem> BrushGridItemList) {
				adapter.makeOverallList(BrushGridItemList);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void onClickPopupDeleteBtn(View v) {
			popupHelper.showAlertDialogWithDeleteMsg(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (tabType != BrushTabType.HISTORY) {
						return;
					}

					Object nameTag = popupHelper.getSeparatorView().getTag(R.id.separator_name_tag);
					if (nameTag != null) {
						String sectionName = (String) nameTag;
						NStatHelper.sendEvent(getEditMode(), AREA_CODE_SMS, "deleteselect", sectionName);
					}

					ArrayList<BrushGridItem> overallLIst = null;
					long sectionId = (Long) popupHelper.getSeparatorView().getTag();

					// Only the brush history section clears stored history and takes the adapter's
					// list without history items; for any other section overallLIst stays null.
					if (sectionId == GenericSectionType.BRUSH_HISTORY.getSectionId()) {
						removeAllHistory(HistoryType.BRUSH);
						overallLIst = adapter.removeHistory();
					}

					// After a delete the section is stored as unfolded, in both the database and
					// the map.
					genericSectionDBUtil.update(sectionId, false);
					genericSectionMap.put(sectionId, new GenericSectionMeta(sectionId, false));
					popupHelper.refreshListView(adapter);

					adapter.makeOverallList(overallLIst);
					adapter.notifyDataSetChanged();
				}
			});
	}

	private void removeAllHistory(HistoryType historyType) {
		MyStampHelper.deleteAllHistory(historyType, 0L, false);
	}

	@Override
	public EditMode getEditMode() {
		return editMode;
	}
}
