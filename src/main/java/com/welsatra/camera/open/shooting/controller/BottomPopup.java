/*
 * Controls the filter and sticker popups below the camera preview. Ctrl changes which popup is
 * open, and ViewEx holds the popup views, their backgrounds and the slide animation. The open
 * popup lives in tc.vm as a PopupType. Ctrl.setPopup writes the new type first, then posts events
 * on tc.bus and asks tc.composer to animate. buildVerticalAnimForPopup reads the already updated
 * type back to decide which view slides in or out. ViewEx registers itself as tc.bottomPopup in
 * its constructor and creates its Ctrl in onCreate; Ctrl takes that view in onReady, so Ctrl.v is
 * null until then. A BOTTOM_POPUP animating flag blocks new switches while a slide is running.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.common.helper.AnimatingAwareHelper;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.elbenix.kale.android.camera.shooting.sticker.StickerOverviewBo;
import com.squareup.otto.Subscribe;

public class BottomPopup {
	/**
	 * 서브 팝업(필터 및 스티커 팝업) 제어
	 */
	public static class Ctrl extends BaseCtrl implements BackPressable {
		/**
		 * Assigned from tc.bottomPopup in onReady; null before that.
		 */
		private ViewEx v;
		

		public Ctrl(TakeCtrl tc) {
			super(tc);
			
		}
		
		@Override
		public void onReady() {
			super.onReady();
			v = tc.bottomPopup;
			
		}

		@Override
		public boolean onBackPressed() {
			// Consumes the back press only when a popup is open, by closing it; otherwise it
			// returns false so the caller can handle the press.
			if(tc.vm.getPopupType().opened()) {
				close();
				return true;
			}
			return false;
		}

		@Subscribe
		public void onStatus(FragmentStatus status) {
			switch (status) {
			case RESUME:
				// On resume, the same sticker container sync runs that setPopup performs when
				// leaving STICKER.
				StickerOverviewBo.INSTANCE.container.syncReadFlag();
				break;

			default:
				break;
			}
		}

		/**
		 * 팝업 닫기
		 */
		public void close() {
			setPopup(PopupType.CLOSE);
		}

		/**
		 * 팝업 전환
		 * @param targetType
		 *            전환할 PopupType
		 */
		public void setPopup(PopupType targetType) {
			// Switching to the current type is a no-op, so close() while already CLOSE does
			// nothing.
			if (tc.vm.getPopupType().equals(targetType))
				return;

			// A request that arrives while a popup slide runs is dropped, not queued. The flag is
			// set only by the animator from buildVerticalAnimForPopup when anim is true.
			if (AnimatingAwareHelper.isAnimating(ViewModel.AnimType.BOTTOM_POPUP))
				return;

			// The previous type is kept before the model changes, because the cleanup below and
			// animateBottom need both ends of the switch.
			PopupType prevType = tc.vm.getPopupType();
			tc.vm.setPopupType(targetType);

			// Cleanup for the popup being left: leaving FILTER turns opacity mode off both in the
			// model and on screen.
			switch (prevType) {
			case STICKER:
				StickerOverviewBo.INSTANCE.container.syncReadFlag();
				break;
			case FILTER:
				tc.liveFilter.model.setOpacityMode(false);
				tc.liveFilter.applyOpacityMode(false);
				break;
			default:
				break;
			}

			// The layout request and the open-status event fire only when opened() differs between
			// the previous and target types. A switch between two types with the same opened()
			// value skips both.
			if (prevType.opened() != targetType.opened()) {
				tc.composer.requestControlLayout();
				tc.bus.post(PopupType.PopupOpenStatus.STATUS);
			}
			
			tc.bus.post(targetType);
			tc.composer.animateBottom(prevType, targetType, true);
			// updatePopup runs right after the animation is requested, not when it ends.
			updatePopup();
		}

		private void updatePopup() {
			tc.cameraCtrl.getFocusCtrl().invalidate();

			switch (tc.vm.getPopupType()) {
			case FILTER:
				// Entering FILTER scrolls the filter list to the selected filter if it changed,
				// and resets opacity mode the same way leaving FILTER does.
				tc.liveFilter.ctrl.moveToSelectedPositionIfChanged();
				tc.liveFilter.model.setOpacityMode(false);
				tc.liveFilter.applyOpacityMode(false);
				break;
			default:
				break;
			}
		}
	}
	
	public static class ViewEx extends BaseViewEx {
		public View filterPopupBtns;
		public ViewGroup filterPopup;
		public ViewGroup stickerPopup;
		public View opacityLayout;
		public Ctrl ctrl;
		
		public ViewEx(TakeCtrl tc) {
			
			super(tc);
			// Registers itself on tc before Ctrl exists, because Ctrl.onReady reads
			// tc.bottomPopup.
			tc.bottomPopup = this;
		}

		@Override
		protected void onCreate() {
			filterPopupBtns = vf.findViewById(R.id.bottom_popup_filter_btns);
			// The opacity layout is searched inside the filter button bar, not in the whole view.
			opacityLayout = filterPopupBtns.findViewById(R.id.filter_opacity_layout);
			filterPopup = (ViewGroup) vf.findViewById(R.id.bottom_popup_filter);
			stickerPopup = (ViewGroup) vf.findViewById(R.id.bottom_popup_sticker);
			
			ctrl = new Ctrl(tc);
		}
		
		@Override
		public void onReady() {
			super.onReady();
			updateMenu();
		}
		
		private void updateBG() {
			updateFilterBG(false);
			updateStickerBG();
		}

		/**
		 * A change of capture ratio recomputes both popup backgrounds.
		 */
		@Subscribe
		public void onCaptureRectStatusChanged(CaptureRectStatus.Ratio status) {
			updateBG();
		}

		private void updateStickerBG() {
			int bgcolor;
			// ~0xffffff is 0xFF000000, so the AND clears the RGB bits and keeps only the alpha
			// byte of getAlphaMask(30).
			if (tc.tm.isBottomBgTransparent()) {
				// 검은색에 알파만 적용
				bgcolor = ~0xffffff & SkinHelper.getAlphaMask(30);
			} else {
				bgcolor = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
			}

			stickerPopup.setBackgroundColor(bgcolor);
		}

		public void updateFilterBG(boolean animate) {
			int bgcolor01;
			int bgcolor02;
			// The transparent look is skipped while tc.vm.filterAnimating is set, so during a
			// filter animation the popup gets the opaque skin colour.
			if (tc.tm.isBottomBgTransparent() && !tc.vm.filterAnimating) {
				bgcolor01 = ~0xffffff & SkinHelper.getAlphaMask(30);
				opacityLayout.setBackgroundColor(bgcolor01);
			} else {
				bgcolor01 = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
				// The opacity strip gets the skin colour limited by getAlphaMask(90), while the
				// popup itself animates to the full colour.
				bgcolor02 = bgcolor01 & SkinHelper.getAlphaMask(90);
				opacityLayout.setBackgroundColor(bgcolor02);
			}

			// The cast requires filterPopup's background to be a ColorDrawable; its current colour
			// is the start value of the animation.
			ColorDrawable bg = (ColorDrawable) filterPopup.getBackground();
			int fromColor = bg.getColor();
			// With animate false the duration is 0, so the colour is applied at once through the
			// same animator.
			ObjectAnimator.ofObject(filterPopup, "backgroundColor", new ArgbEvaluator(), fromColor, bgcolor01)
						  .setDuration(animate ? 300 : 0).start();
		}

		/**
		 *  popupType에 해당하는 메뉴 팝업과 배경색을 셋업
		 */
		public void updateMenu() {
			// INVISIBLE rather than GONE keeps both popups in layout and measured, which
			// buildVerticalAnimForPopup relies on for getMeasuredHeight.
			filterPopup.setVisibility(tc.vm.getPopupType().isFilter() ? View.VISIBLE : View.INVISIBLE);
			stickerPopup.setVisibility(tc.vm.getPopupType().isSticker() ? View.VISIBLE : View.INVISIBLE);

			updateBG();
		}
		
		/**
		 * 카메라 화면과 하단 팝업사이의 세로 애니메이션 생성
		 *
		 * @param prevType
		 *            {@link PopupType}
		 * @param targetType
		 *            {@link PopupType}
		 * @param anim
		 *            animating
		 * @return Animator
		 */
		public Animator buildVerticalAnimForPopup(final PopupType prevType, final PopupType targetType, final boolean anim) {
			// The model already holds targetType, so an open state means a popup is opening. It
			// slides the target from its height up to 0; closing slides the previous popup from 0
			// down to its height. For example, a 400px sticker popup opening animates translationY
			// from 400 to 0.
			final boolean viewCanBeVisible = tc.vm.getPopupType().opened();
			final ViewGroup animatedView = viewCanBeVisible ? (targetType.isSticker() ? stickerPopup : filterPopup)
					: (prevType.isSticker() ? stickerPopup : filterPopup);
			ObjectAnimator anim0 = ObjectAnimator.ofFloat(animatedView, "translationY",
					viewCanBeVisible ? animatedView.getMeasuredHeight() : 0, viewCanBeVisible ? 0 : animatedView.getMeasuredHeight());
			anim0.addListener(new EndAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The view is made visible at the start so it can be seen sliding in; the
					// animating flag is toggled only when anim is true.
					if (anim) AnimatingAwareHelper.setAnimating(ViewModel.AnimType.BOTTOM_POPUP, true);
					animatedView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (anim) AnimatingAwareHelper.setAnimating(ViewModel.AnimType.BOTTOM_POPUP, false);
					// At the end, updateMenu hides whichever popup is not the current type, so a
					// popup that slid out becomes INVISIBLE.
					tc.bottomPopup.updateMenu();
				}
			});
			return anim0;
		}

		public ViewGroup getPopup() {
			// Returns filterPopup for every type that is not a sticker type, including when no
			// popup is open.
			return tc.vm.getPopupType().isSticker() ? stickerPopup : filterPopup;
		}
		
	}

}
