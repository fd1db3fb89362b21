/*
 * Hosts one brush grid activity per BrushTabType inside a tab host and switches between them with
 * custom image buttons, showing a new-mark on tabs that have unseen sections. The static
 * startActivity overloads pack tab, grid height, stamp draw flag and edit mode into the intent
 * through setIntent, and initTabUI fills every child tab's intent the same way, so each grid reads
 * the same keys. Child grids set their result on this activity through getParent, so the caller
 * receives the picked brush. Leaving a tab clears that tab's new-marks and recomputes the others.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkCtrl;
import com.welsatra.camera.open.resource.dao.NewMarkDao;
import com.welsatra.common.android.utils.helper.CommonTitleHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.annimon.stream.Stream;

import java.util.List;

public class BrushTabActivity extends BaseTabActivity implements EditModeAware {
	public static final String PARAM_BRUSH_TAP_TYPE = "brushTapType";
	public static final String PARAM_BRUSH_EFFECT = "brushEffect";
	public static final String PARAM_BRUSH_UNIQUENAME = "brushUniqueName";
	public static final String PARAM_BRUSH_EFFECT_IMAGE_ID = "brushEffectImageId";
	public static final String PARAM_GRID_HEIGHT = "gridHeight";
	public static final String PARAM_DECO_EDIT_TYPE = "editMode";

	public static final String PARAM_FROM_STAMP_DRAW_MODE = "fromStampDrawMode";

	public static final String AREA_CODE_SLS = "cmr_sls";

	/**
	 * prevTabType holds the tab shown before the latest selectTab, so its new-mark can be cleared
	 * when the user leaves it.
	 */
	BrushTabType prevTabType, currentTabType;
	TabHost hiddenTabHost;
	/**
	 * Both arrays are filled in enum order, and selectTab compares tabIdx with the array index, so
	 * each tab's tabIdx must equal its position in values().
	 */
	ImageButton[] buttons;
	View[] newmarks;

	NewMarkHelper versionNewMarkHelper;
	private NewmarkCtrl newmarkCtrl;

	private EditMode editMode;

	public static void startActivity(Activity activity, int requestCode, EditMode editMode, BrushTabType brushTapType,
	                                 int brushGridHeight, boolean fromStampDrawMode) {
		Intent intent = new Intent(activity, BrushTabActivity.class);
		setIntent(intent, editMode, brushTapType, brushGridHeight, fromStampDrawMode);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivity(Fragment fragment, int requestCode, EditMode editMode, BrushTabType brushTapType,
									 int brushGridHeight, boolean fromStampDrawMode) {
		Intent intent = new Intent(fragment.getActivity(), BrushTabActivity.class);
		setIntent(intent, editMode, brushTapType, brushGridHeight, fromStampDrawMode);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void setIntent(Intent intent, EditMode editMode, BrushTabType brushTapType,
								 int brushGridHeight, boolean fromStampDrawMode) {
		intent.putExtra(PARAM_BRUSH_TAP_TYPE, brushTapType);
		intent.putExtra(PARAM_GRID_HEIGHT, brushGridHeight);
		intent.putExtra(PARAM_FROM_STAMP_DRAW_MODE, fromStampDrawMode);
		intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
	}

	/**
	 * These overloads open the picker with fromStampDrawMode set to false.
	 */
	public static void startActivity(Activity activity, int requestCode, EditMode editMode, BrushTabType brushTapType,
			int brushGridHeight) {
		startActivity(activity, requestCode, editMode, brushTapType, brushGridHeight, false);
	}

	public static void startActivity(Fragment fragment, int requestCode, EditMode editMode, BrushTabType brushTapType,
									 int brushGridHeight) {
		startActivity(fragment, requestCode, editMode, brushTapType, brushGridHeight, false);
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_brush_tab_layout);
		versionNewMarkHelper = NewMarkHelper.instance();
		editMode = (EditMode) getIntent().getSerializableExtra(PARAM_DECO_EDIT_TYPE);
		initTitle();
		initUI();
		showNewmark();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonTitleHelper.initTitleLayoutForContainer(this);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.deco_title_text)).setText(R.string.brush);
	}

	private void initUI() {
		int gridHeight = getIntent().getIntExtra(PARAM_GRID_HEIGHT, -1);
		boolean fromStampDrawMode = getIntent().getBooleanExtra(PARAM_FROM_STAMP_DRAW_MODE, false);
		hiddenTabHost = getTabHost();
		buttons = new ImageButton[BrushTabType.values().length];
		newmarks = new View[BrushTabType.values().length];
		int i = 0;
		for (BrushTabType tab : BrushTabType.values()) {
			initTabUI(tab, gridHeight, fromStampDrawMode);
			ImageButton button = (ImageButton) findViewById(tab.resId);
			tab.updateButton(button);
			SkinStyleHelper.updateBrushTab(button);
			buttons[i] = button;
			// Each tab button needs a sibling view with id newmark in its parent, looked up here.
			newmarks[i] = ((ViewGroup) button.getParent()).findViewById(R.id.newmark);
			i++;
		}
		// The starting intent must carry a tab type, since selectTab dereferences it.
		selectTab((BrushTabType) getIntent().getSerializableExtra(PARAM_BRUSH_TAP_TYPE));
	}

	private void showNewmark() {
		// History and pattern tabs never show a new-mark; any other tab shows one when at least
		// one of its separator sections has a visible brush new-mark. This only turns marks on,
		// never off.
		Stream.of(BrushTabType.values()).indexed()
				.filter(brush -> (brush.getSecond() != BrushTabType.HISTORY && brush.getSecond() != BrushTabType.PATTERN))
				.forEach(tab -> {
					Stream.of(tab.getSecond().getSeparatorList())
							.filter(separator -> NewMarkHelper.instance().isNewMarkVisible(separator.sectionId, NewMarkType.BRUSH))
							.findFirst()
							.ifPresent(separator -> {
								newmarks[tab.getFirst()].setVisibility(View.VISIBLE);
							});
				});
	}

	/**
	 * Subclasses can override this to host a different grid activity in every tab.
	 */
	protected Class<? extends Activity> getBrushGridActivityClass() {
		return BrushGridActivity.class;
	}

	private void initTabUI(BrushTabType tab, int gridHeight, boolean fromStampDrawMode) {
		Intent intent = new Intent(this, getBrushGridActivityClass());
		setIntent(intent, editMode, tab, gridHeight, fromStampDrawMode);
		hiddenTabHost.addTab(hiddenTabHost.newTabSpec(tab.toString()).setIndicator(tab.toString()).setContent(intent));
	}

	private void selectTab(BrushTabType tabType) {
		// On the first call currentTabType is still null, so no new-mark is cleared.
		prevTabType = currentTabType;
		currentTabType = tabType;
		for (int i = 0; i < buttons.length; i++) {
			if (tabType.tabIdx == i) {
				hiddenTabHost.setCurrentTab(i);
			}
			// The mark of the tab being left is cleared, not the one entered; reselecting the
			// current tab clears it too, because previous and current then match.
			if (prevTabType != null && prevTabType.tabIdx == i) {
				clearNewmark(i);
			}
			buttons[i].setSelected(tabType.tabIdx == i);
		}
	}

	private void clearNewmark(int tabIdx) {
		if (tabIdx == BrushTabType.HISTORY.tabIdx || tabIdx == BrushTabType.PATTERN.tabIdx) {
			return;
		}
		newmarks[tabIdx].setVisibility(View.GONE);
		// New-marks are disabled only when some section of the tab still has a visible one;
		// showNewmark then reapplies the marks that remain on other tabs.
		boolean showNewmark = Stream.of(BrushTabType.values()[tabIdx].getSeparatorList())
				.mapToLong(separator -> separator.sectionId)
				.anyMatch(id -> NewMarkHelper.instance().isNewMarkVisible(id, NewMarkType.BRUSH));
		if (showNewmark) {
			List<NewMarkDao.NewMarkInfo> newMarkInfoList = Stream.of(BrushTabType.values()[tabIdx].getSeparatorList())
					.map(separator -> new NewMarkDao.NewMarkInfo(separator.sectionId, NewMarkType.BRUSH))
					.toList();
			NewMarkHelper.instance().disableNewMark(newMarkInfoList);
			showNewmark();
		}
	}

	public void onClickHistoryTab(View v) {
		NStatHelper.sendEvent(getEditMode(), AREA_CODE_SLS, "history");
		selectTab(BrushTabType.HISTORY);
	}

	public void onClickSimpleTab(View v) {
		NStatHelper.sendEvent(getEditMode(), AREA_CODE_SLS, "simple");
		selectTab(BrushTabType.SIMPLE);
	}

	public void onClickNeonTab(View v) {
		NStatHelper.sendEvent(getEditMode(), AREA_CODE_SLS, "neon");
		selectTab(BrushTabType.NEON);
	}

	public void onClickSpecialTab(View v) {
		NStatHelper.sendEvent(getEditMode(), AREA_CODE_SLS, "special ");
		selectTab(BrushTabType.SPECIAL);
	}

	public void onClickPatternTab(View v) {
		NStatHelper.sendEvent(getEditMode(), AREA_CODE_SLS, "pattern");
		selectTab(BrushTabType.PATTERN);
	}

	public void onClickRollTab(View v) {
		NStatHelper.sendEvent(getEditMode(), AREA_CODE_SLS, "roll");
		selectTab(BrushTabType.ROLL);
	}

	@Override
	public EditMode getEditMode() {
		return editMode;
	}
}
