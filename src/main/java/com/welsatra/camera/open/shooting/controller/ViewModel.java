/*
 * Holds the shooting screen's UI state: the open popup, the camera mode and the take type derived
 * from it, the live sticker selection, and a category and sticker pair parsed from a
 * slash-separated string. The three Rx subjects are each created holding false, and initRx
 * subscribes to them from the constructor. A focus-visibility or sticker-detail event goes onto
 * the shared bus only when the derived value actually changes. Setters for the sticker id, filter
 * animation and focus inputs post bus events, so listeners re-read this model instead of being
 * handed values.
 */
package com.welsatra.camera.open.shooting.controller;

import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.camera.open.shooting.model.TakeViewModelType;
import com.welsatra.common.android.utils.model.BaseStateModel;
import com.elbenix.kale.android.camera.shooting.sticker.Sticker;

import java.util.StringTokenizer;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class ViewModel extends BaseStateModel {
	public TakeViewModelType takeViewModelType;
	public boolean resetReserved;
	public SchemeParam schemeParam = new SchemeParam();
	public enum AnimType {
		TOP_MORE_MENU, TOP_SETTINGS_POPUP, BOTTOM_POPUP,
	}
	/**
	 * Kept private so callers go through setAnimating; it feeds the focus-visibility stream set up
	 * in initRx.
	 */
	private transient BehaviorSubject<Boolean> animating = BehaviorSubject.create(false);
	public transient BehaviorSubject<Boolean> sectionGuideOpened = BehaviorSubject.create(false);
	public transient BehaviorSubject<Boolean> detailOpened = BehaviorSubject.create(false);
	private PopupType popupType = PopupType.CLOSE;

	public LiveState liveState;
	public boolean filterAnimating;
	public Orientation orientation;

	public boolean stickerSettingOpened;

	public boolean isTopSettingsPopupOpened;

	public enum CameraMode {	
		PICTURE, VIDEO;
		
		public boolean isVideo(){
			return this.equals(CameraMode.VIDEO);
		}
	}
	
	private CameraMode cameraMode;
	
	public ViewModel(){
		liveState = new LiveState();
		filterAnimating = false;
		orientation = Orientation.PORTRAIT_0;
		stickerSettingOpened = false;
		takeViewModelType = TakeViewModelType.PICTURE;
		cameraMode = CameraMode.PICTURE;
		// Must run last. The subjects already hold false, so subscribing emits at once and posts
		// one FocusVisibilityStatus and one StickerDetail event during construction.
		initRx();
	}

	public void setAnimating(boolean animating) {
		this.animating.onNext(animating);
	}

	public static class LiveState {
		public long categoryId = 0;
		public long stickerId;

		public boolean isSelected(Sticker sticker) {
			return stickerId == sticker.stickerId;
		}

		/**
		 * sticker mode 진입시 혹은 event mode 진입시 호출.
		 * 
		 * @param categoryId
		 */
		public void setCategoryId(long categoryId) {
			this.categoryId = categoryId;
		}

		/**
		 * 일반 아티스트 스티커 선택 시에만 호출해야함 Event & Category & Animation Type 스티커 선택이나 스티커
		 * 해제에는 호출하면 안됨.
		 * 
		 * @param stickerId
		 */
		public void setStickerId(long stickerId) {
			// A repeated id returns here and posts nothing.
			if (this.stickerId == stickerId) {
				return;
			}
			long oldStickerId = this.stickerId;
			this.stickerId = stickerId;
			// Posts only when the selection is switched on or off. For example, INVALID_ID to 5
			// posts, 5 to INVALID_ID posts, and 5 to 7 posts nothing.
			if (oldStickerId == Sticker.INVALID_ID || stickerId == Sticker.INVALID_ID) {
				BusHolder.gBus.post(EditStatus.StickerEdited.STICKER);
			}
		}

		public boolean isStickerEdited() {
			return stickerId != Sticker.INVALID_ID;
		}
	}

	public static class SchemeParam {
		public long categoryId;
		public long stickerId;
		public boolean built = false;
		public boolean consumed = true;

		/**
		 * Marks the parameters as not yet consumed and leaves built untouched. For "x/12/34" the
		 * first token is dropped, categoryId becomes 12 and stickerId becomes 34. For "x/12" the
		 * stickerId keeps its previous value. With no tokens at all, nextToken throws
		 * NoSuchElementException, and a non-numeric id throws NumberFormatException.
		 */
		public void build(String data) {
			consumed = false;
			StringTokenizer tokenizer = new StringTokenizer(data, "/");
			tokenizer.nextToken(); // 무시
			if (tokenizer.hasMoreTokens()) {
				categoryId = Long.parseLong(tokenizer.nextToken());
			} else {
				return;
			}
			if (tokenizer.hasMoreTokens()) {
				stickerId = Long.parseLong(tokenizer.nextToken());
			}
		}
	}

	public void setSectionGuideOpened(boolean sectionGuideOpened) {
		this.sectionGuideOpened.onNext(sectionGuideOpened);
	}

	public boolean ableToShowFocus() {
		// Focus is shown only while nothing is animating and the section guide is closed.
		return !animating.getValue() && !sectionGuideOpened.getValue();
	}

	public enum FocusVisibilityStatus {
		STATUS
	}

	public enum StickerDetail {
		STATUS
	}

	private void initRx() {
		// The combiner ignores its arguments and calls ableToShowFocus, which reads the same
		// current subject values. distinctUntilChanged then drops any emission that leaves
		// visibility unchanged.
		Observable.combineLatest(animating, sectionGuideOpened, new Func2<Boolean, Boolean, Boolean>() {
			@Override
			public Boolean call(Boolean animating, Boolean sectionGuideOpened) {
				return ableToShowFocus();
			}
		}).distinctUntilChanged().subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean visible) {
				// The event carries no value, so subscribers must query ableToShowFocus
				// themselves.
				BusHolder.gBus.post(FocusVisibilityStatus.STATUS);
			}
		});

		detailOpened.distinctUntilChanged().subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean value) {
				BusHolder.gBus.post(StickerDetail.STATUS);
			}
		});
	}

	public boolean isStickerMode() {
		return getPopupType().isSticker();
	}

	public boolean isFilterMode() {
		return getPopupType().isFilter();
	}

	public PopupType getPopupType() {
		return popupType;
	}

	public void setPopupType(PopupType popupType) {
		if (this.popupType == popupType) {
			return;
		}
		this.popupType = popupType;
	}

	/**
	 * Posts ACTION_IN_PROGRESS only on a real change, so repeated calls with the same flag stay
	 * silent.
	 */
	public void setFilterAnimating(boolean filterAnimating) {
		if (this.filterAnimating == filterAnimating) {
			return;
		}
		this.filterAnimating = filterAnimating;
		BusHolder.gBus.post(CameraModelIntf.ActionInProgressStatus.ACTION_IN_PROGRESS);
	}

	public CameraMode getCameraMode() {
		return cameraMode;
	}

	/**
	 * VIDEO maps to VIDEO_PRERECORD rather than to a recording state. A null mode throws
	 * NullPointerException at the switch.
	 */
	public void setCameraMode(CameraMode cameraMode) {
		this.cameraMode = cameraMode;
		switch(cameraMode){
		case PICTURE:
			takeViewModelType = TakeViewModelType.PICTURE;
			break;
		case VIDEO:
			takeViewModelType = TakeViewModelType.VIDEO_PRERECORD;
			break;
		}
	}
	
	
	/**
	 * Not stored in this model; it is read from, and written to, the shared camera-state
	 * preference instance.
	 */
	public boolean isFavoriteArea(){
		return CameraStatePreferenceAsyncImpl.instance().isFilterFavoriteArea();
	}
	
	public void setFavoriteArea(boolean isFavoriteArea){
		CameraStatePreferenceAsyncImpl.instance().setFilterFavoriteArea(isFavoriteArea);
	}
	
}
