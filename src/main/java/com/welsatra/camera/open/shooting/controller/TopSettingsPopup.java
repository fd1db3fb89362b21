/*
 * Builds and runs the camera screen's top settings popup, a scrollable strip of toggle icons under
 * the top "more" button. ViewEx picks which items to show from the camera's abilities, inflates
 * one icon per item, fits the padding to the screen width and repaints icons when event-bus
 * messages arrive. Each MenuType constant holds its drawable, forwards taps through
 * RepeatedTapPreventor and repaints its icon from preferences. Ctrl handles those taps by flipping
 * a preference, sending a stat event and showing a tooltip, and it runs a chain of dialogs and a
 * test shot for mute. Both halves share tc.vm.isTopSettingsPopupOpened: Ctrl.open writes it and
 * ViewEx reads it to place, size and show the popup.
 */
package com.welsatra.camera.open.shooting.controller;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AlphaAnimationHelper;
import com.welsatra.camera.open.common.helper.AnimatingAwareHelper;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.util.RepeatedTapPreventor;
import com.welsatra.camera.open.resource.helper.LocaleHelper;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.DirectEditType;
import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.GridType;
import com.welsatra.camera.open.shooting.model.LevelType;
import com.welsatra.camera.open.shooting.model.MirrorType;
import com.welsatra.camera.open.shooting.model.MuteType;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.TimerType;
import com.welsatra.camera.open.shooting.model.TouchShotType;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.Rotatable;
import com.welsatra.common.android.utils.widget.RotatableImageView;
import com.navercorp.nelo2.android.NeloLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import rx.functions.Action0;

public class TopSettingsPopup {

    /**
     * View half of the popup; it owns the inflated icon views and keeps menuTypeAndViewMap in step
     * with the latest build().
     */
    public static class ViewEx extends BaseViewEx {

        public View popup;
        private View popupArrow;
        private View popupScrollView;
        public LinearLayout popupHolder;

        /**
         * Scratch queue: populateQueue refills it and build drains it, so it is empty between
         * builds.
         */
        Queue<MenuType> menuQueue = new LinkedList<MenuType>();
        /**
         * Holders in display order; build sets the first and last flags, and updateMargin uses
         * them to choose padding.
         */
        ArrayList<MoreBtnHolder> cols = new ArrayList<MoreBtnHolder>();
        /**
         * Filled by MoreBtnHolder.build and cleared by populateQueue; update, setEnabled and
         * onOrientationChanged reach icons only through this map, so they see only the icons of
         * the latest build.
         */
        private HashMap<MenuType, RotatableImageView> menuTypeAndViewMap = new HashMap<MenuType, RotatableImageView>();

        /**
         * Pixel sizes from dp. getPopupWidth adds them up: for 8 items it is 18*2 + 40*8 + 13*7 =
         * 447dp.
         */
        public static final int POPUP_OUTSIDE_MARGIN = GraphicUtils.dipsToPixels(10f);
        public static final int POPUP_INSIDE_PADDING = GraphicUtils.dipsToPixels(18f);
        public static final int ITEM_WIDTH = GraphicUtils.dipsToPixels(40f);
        public static final int ITEM_MARGIN = GraphicUtils.dipsToPixels(13f);

        public ViewEx(TakeCtrl tc) {
            super(tc);

            // Registers this view on the shared TakeCtrl so icon click handlers can reach ctrl
            // through tc.topSettingsPopup.ctrl.
            this.tc.topSettingsPopup = this;
            this.ctrl = new Ctrl(tc);
        }

        @Override
        protected void onCreate() {
            popup = vf.findViewById(R.id.top_settings_popup);
            // The tag ties this view to AnimType.TOP_SETTINGS_POPUP, the same type that Ctrl.open
            // checks with AnimatingAwareHelper.isAnimating; the popup starts hidden.
            popup.setTag(R.id.animation_tag, ViewModel.AnimType.TOP_SETTINGS_POPUP.ordinal());
            popup.setVisibility(View.GONE);
            popupArrow = vf.findViewById(R.id.top_settings_popup_arrow);
            popupScrollView = vf.findViewById(R.id.top_settings_popup_scrollview);
            popupHolder = (LinearLayout) vf.findViewById(R.id.top_settings_popup_holder);
        }

        public Ctrl ctrl;

        /*************************************************************
         * Private
         *************************************************************/

        private void updatePopupVisibility() {
            // Posted to the main handler so the sizing runs after build() has returned and every
            // icon is in popupHolder and in cols.
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    updatePopupLocation();

                    updatePopupSize();

                    // Sets visibility straight away with no fade, unlike show(); used after a
                    // rebuild.
                    popup.setVisibility(tc.vm.isTopSettingsPopupOpened ? View.VISIBLE : View.GONE);
                }
            });
        }

        /**
         * Queue order is display order, not enum order. FLASH needs flash support, DIRECT_EDIT
         * needs ableToRunDirectEdit and MIRROR needs the front camera; the other five are always
         * queued.
         */
        private void populateQueue() {
            CameraModel cm = tc.cm;

            // Clearing the map here means update() finds no icon for any type until the new
            // holders have run build().
            menuQueue.clear();
            menuTypeAndViewMap.clear();

            if (cm.isFlashSupported()) {
                menuQueue.offer(MenuType.FLASH);
            }

            menuQueue.offer(MenuType.TIMER);

            if (tc.cp.ableToRunDirectEdit()) {
                menuQueue.offer(MenuType.DIRECT_EDIT);
            }

            menuQueue.offer(MenuType.GRID);

            menuQueue.offer(MenuType.TOUCH_SHOT);

            menuQueue.offer(MenuType.LEVEL);

            if (tc.cm.isFacingFront()) {
                menuQueue.offer(MenuType.MIRROR);
            }

            menuQueue.offer(MenuType.MUTE);
        }

        /**
         * Reaches only the icons registered by the latest build; icons added by a later build
         * start with their default enabled state.
         */
        public void setEnabled(boolean value) {
            for (ImageView v : menuTypeAndViewMap.values()) {
                v.setEnabled(value);
            }
        }

        /**
         * Order matters: populate the queue, make holders, flag the ends, inflate and register the
         * icons, then size them on a later main-loop turn.
         */
        public void build() {
            populateQueue();

            cols.clear();

            while (menuQueue.size() > 0) {
                MenuType menuType = menuQueue.poll();

                cols.add(new MoreBtnHolder(tc, menuType));
            }

            // cols is never empty, because five types are always queued, so both get calls are in
            // range; with one item both flags would sit on the same holder.
            cols.get(0).isFirst = true;
            cols.get(cols.size() - 1).isLast = true;

            // Old icons are removed first so a rebuild, for example after switching cameras, does
            // not stack up rows.
            popupHolder.removeAllViews();

            for (MoreBtnHolder holder : cols) {
                View col = buildHolderView(holder);
                popupHolder.addView(col);
            }

            updatePopupVisibility();
        }

        private View buildHolderView(MoreBtnHolder holder) {
            LayoutInflater inflater = LayoutInflater.from(popupHolder.getContext());
            // The row layout's root is used as the icon itself, so the cast below depends on that
            // root being a RotatableImageView.
            View col = inflater.inflate(R.layout.take_top_settings_popup_row, null);

            holder.icon = (RotatableImageView) col;
            // icon must be set before holder.build(), which registers it in the map and paints its
            // state.
            holder.build();

            return col;
        }

        /**
         * Event-bus refresh for one item, posted after its setting changes. It does nothing until
         * ready is set.
         */
        @Subscribe
        public void update(MenuType menuType) {
            if (!ready)
                return;

            final RotatableImageView view = menuTypeAndViewMap.get(menuType);

            // The type may be missing from the current build, for example MIRROR on the rear
            // camera or FLASH without flash support; this case is logged and dropped instead of
            // passing null to MenuType.update, since TIMER does not check for null.
            if (view == null) {
                String strMsg = String.format("menuTypeAndViewMap size=%d, type=%s",
                        menuTypeAndViewMap.size(), menuType);
                NeloLog.warn("NPE", strMsg, "TopSettingsPopup.ViewEx.update(MenuType)");
                ELog.w("TopSettingsPopup.ViewEx.update(MenuType): " + strMsg);
                return;
            }

            menuType.update(tc, view);
        }

        @Subscribe
        public void onOrientationChanged(Orientation orientation) {
            // Rotates the existing icons with animation; icons made later get the current
            // orientation, without animation, in MoreBtnHolder.build.
            for (RotatableImageView v : menuTypeAndViewMap.values()) {
                v.setOrientation(orientation.degree, true);
            }
        }

        @Subscribe
        public void onStatus(ViewModel.CameraMode cameraMode) {
            ctrl.close();
        }

        @Subscribe
        public void onChangeMode(ViewModel.CameraMode cameraMode) {
            if (!cameraMode.isVideo()) {
                build();
            }
        }

        /*************************************************************
         *  Private
         *************************************************************/

        private void updatePopupLocation() {
            View topMore = tc.topMainMenu.topMoreBtn;

            // Does nothing while the popup is closed or the more button is missing, so the arrow
            // keeps its last padding.
            if (topMore == null || !tc.vm.isTopSettingsPopupOpened)
                return;

            int[] loc = new int[2];
            topMore.getLocationInWindow(loc); // x-location of the more button in the window

            // Example at density 2: a button at x=300 with width 100 gives 300 + 50 - 14 = 336px
            // of left padding on the arrow.
            int arrowPadding = loc[0] + topMore.getWidth() / 2 - GraphicUtils.dipsToPixels(7f); // point the arrow at the button's center
            popupArrow.setPadding(arrowPadding, 0, 0, 0);
        }

        /**
         * If the full width fits inside the screen minus both outer margins, the scroll view gets
         * exactly that width and each icon gets half of ITEM_MARGIN per side. Otherwise its width
         * is left as it was and calcMarginBetweenItems picks a tighter margin. Example at density
         * 2 on a 1080px screen: 8 items need 894px, the space is 1040px, so the width is 894px and
         * the margin is 13px.
         */
        private void updatePopupSize() {
            int calculatedPopupWidth = getPopupWidth(cols.size());
            int margin;
            if (tc.owner.getResources().getDisplayMetrics().widthPixels - POPUP_OUTSIDE_MARGIN * 2 < calculatedPopupWidth) {
                margin = calcMarginBetweenItems();
            } else {
                popupScrollView.getLayoutParams().width = calculatedPopupWidth;
                margin = ITEM_MARGIN / 2;
            }

            updateMargin(margin);
        }

        /**
         * The gap between two neighbouring icons is twice the margin. The first icon gets the
         * inside padding on its left and the last one on its right. With one item the isFirst
         * branch wins, so its right side gets only the margin.
         */
        private void updateMargin(int margin) {
            final int padding = POPUP_INSIDE_PADDING;

            for (MoreBtnHolder holder : cols) {
                if (holder.isFirst) {
                    holder.icon.setPadding(padding, 0, margin, 0);
                } else if (holder.isLast) {
                    holder.icon.setPadding(margin, 0, padding, 0);
                } else {
                    holder.icon.setPadding(margin, 0, margin, 0);
                }
            }
        }

        /**
         * Tries item counts from all of them downward and takes the largest count whose nominal
         * width fits the space. It then spreads what is left after the inside padding and count +
         * 0.5 item widths across count items, with two sides each. Example at density 2 on a 720px
         * screen: the space is 680px, counts 8, 7 and 6 need 894, 788 and 682px, count 5 needs
         * 576px, so the margin is (680 - 36 - 440) / 5 / 2 = 20px.
         */
        private int calcMarginBetweenItems() {
            for (int count = cols.size(); count > 0; count--) {
                int calculatedWidth = getPopupWidth(count);
                if (tc.owner.getResources().getDisplayMetrics().widthPixels - POPUP_OUTSIDE_MARGIN * 2 < calculatedWidth)
                    continue;

                return (int) ((tc.owner.getResources().getDisplayMetrics().widthPixels - POPUP_OUTSIDE_MARGIN * 2 - POPUP_INSIDE_PADDING - ITEM_WIDTH * (count + 1 - 0.5f)) / count / 2f);
            }

            // Used only when not even one item fits the space.
            return GraphicUtils.dipsToPixels(27f) / 2;
        }

        /**
         * Inside padding on both ends, the item widths, and one ITEM_MARGIN between each pair of
         * neighbours. Callers pass a count of at least 1.
         */
        private int getPopupWidth(int count) {
            return 0 + POPUP_INSIDE_PADDING * 2 + ITEM_WIDTH * count + ITEM_MARGIN * (count - 1);
        }

        /**
         * Called by Ctrl.open after the flag has changed; it places and sizes the popup at once,
         * then animates it to match the new flag.
         */
        public void show() {
            updatePopupLocation();

            updatePopupSize();

            AlphaAnimationHelper.show(popup, tc.vm.isTopSettingsPopupOpened, true, 300);

        }

        /**
         * Pairs a MenuType with its inflated icon. buildHolderView must set icon before build() is
         * called.
         */
        public class MoreBtnHolder implements Rotatable {
            public RotatableImageView icon;
            public MenuType menuType;
            public boolean isFirst, isLast;
            private final TakeCtrl tc;

            public MoreBtnHolder(TakeCtrl tc, MenuType menuType) {
                this.menuType = menuType;
                this.tc = tc;
            }

            public void build() {
                // Each type is queued at most once, so this put never replaces an icon from the
                // same build.
                menuTypeAndViewMap.put(menuType, icon);

                // Matches the device's current orientation without animation, so a rebuilt icon
                // does not spin in.
                icon.setOrientation(tc.vm.orientation.degree, false);

                icon.setImageResource(menuType.resId);

                ResType.IMAGE.apply(StyleGuide.WHITE_WITH_YELLOW_SELECTABLE, Option.DEEPCOPY, icon);

                // Paints the icon's first selected and state index from the current preferences.
                menuType.update(tc, icon);

                icon.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Goes through the Ctrl stored on tc.topSettingsPopup, which
                                // implements PopupOnClickListener.
                                menuType.onClick(tc.topSettingsPopup.ctrl);
                            }
                        }
                );
            }

            @Override
            public void setOrientation(int degrees, boolean animation) {
                // Orientation can arrive before buildHolderView has set the icon; it is ignored in
                // that case.
                if (icon == null)
                    return;

                icon.setOrientation(degrees, animation);
            }
        }
    }

    /**
     * One callback per MenuType; Ctrl implements all of them.
     */
    public interface PopupOnClickListener {
        void onClickFlashBtn();

        void onClickTimerBtn();

        void onClickDirectEditBtn();

        void onClickGridBtn();

        void onClickTouchShotBtn();

        void onClickMirrorBtn();

        void onClickLevelBtn();

        void onClickMuteBtn();
    }

    /*************************************************************
     *  Item
     *************************************************************/

    public enum MenuType {
        /**
         * Each constant gives its drawable, wraps its listener callback in
         * RepeatedTapPreventor.apply and repaints its icon in update. The constant order here
         * differs from the display order set by populateQueue.
         */
        FLASH(R.drawable.selector_take_top_flash) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickFlashBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                if (view == null)
                    return;

                FlashType flashType = tc.cameraPref.getFlashType();
                // The state index picks among the flash drawable's states, and selected marks the
                // icon when flash is on.
                view.setStateIdx(flashType.stateIdx);
                view.setSelected(flashType.isOn());
            }
        },
        TIMER(R.drawable.selector_take_top_timer) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickTimerBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                // No null check: callers must pass a real view, which ViewEx.update and
                // MoreBtnHolder.build do. The timer text on the surface is refreshed each time as
                // well.
                TimerType timerType = tc.statePref.getTimerType();
                view.setStateIdx(timerType.stateIdx);
                view.setSelected(timerType.isOn());

                tc.takeSurface.updateTimerText();
            }
        },
        DIRECT_EDIT(R.drawable.take_direct_edit_skin_flat) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickDirectEditBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                // The shutter option button is refreshed even when there is no icon.
                if (view != null)
                    view.setSelected(tc.cameraPref.isDirectEdit());

                tc.bottomMainMenu.updateShutterOptionBtn();
            }
        },
        LEVEL(R.drawable.take_horizon_skin_flat) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickLevelBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                final boolean isLevelOn = tc.cameraPref.isLevelOn();

                // The level sensor listener is switched only while the fragment is visible;
                // updateLevel runs either way.
                if (tc.tm.getFragmentStatus().visible) {
                    tc.takeSurface.levelGuide.enableOrientationEventListener(isLevelOn);
                }

                if (view != null)
                    view.setSelected(isLevelOn);

                tc.takeSurface.updateLevel();
            }
        },
        GRID(R.drawable.take_guide_skin_flat) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickGridBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                // The selected state comes from vm.takeViewModelType, not from cameraPref, which
                // onClickGridBtn writes.
                final boolean grid = tc.vm.takeViewModelType.grid();

                if (view != null)
                    view.setSelected(grid);

                tc.takeSurface.updateGrid();
            }
        },
        MIRROR(R.drawable.take_mirror_skin_flat) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickMirrorBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                if (view != null)
                    view.setSelected(tc.cameraPref.isMirrorMode());
            }
        },
        TOUCH_SHOT(R.drawable.take_touch_skin_flat) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickTouchShotBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                // Reads from the view model like GRID, then redraws the touch guide and the focus
                // indicator.
                final boolean touch = tc.vm.takeViewModelType.touch();

                if (view != null)
                    view.setSelected(touch);

                tc.takeSurface.updateTouchGuide();

                tc.cameraCtrl.getFocusCtrl().invalidate();
            }
        },
        MUTE(R.drawable.selector_take_top_mute) {
            @Override
            void onClick(final PopupOnClickListener listener) {
                RepeatedTapPreventor.apply(new Action0() {
                    @Override
                    public void call() {
                        listener.onClickMuteBtn();
                    }
                });
            }

            @Override
            void update(TakeCtrl tc, RotatableImageView view) {
                // Inverted: the icon is selected while mute is off.
                if (view != null)
                    view.setSelected(!tc.cameraPref.isMuteOn());
            }
        };

        public final int resId;

        MenuType(int resId) {
            this.resId = resId;
        }

        abstract void onClick(PopupOnClickListener listener);

        abstract void update(TakeCtrl tc, RotatableImageView view);
    }

    /**
     * Each toggle handler reads the current value, works out the next type, sends its nstat event,
     * stores the new value and shows the tooltip from its param. The mute handler instead runs
     * through dialogs.
     */
    public static class Ctrl extends BaseCtrl implements BackPressable, PopupOnClickListener {
        private final CameraPreferenceAsyncImpl pref;

        public Ctrl(TakeCtrl tc) {
            super(tc);

            this.pref = tc.cameraPref;
        }

        /*************************************************************
         *  Setting Events
         *************************************************************/

        @Override
        public void onClickFlashBtn() {
            // The next flash type depends on the camera model, so a different flash cycle is
            // possible on each camera.
            FlashType flashType = pref.getFlashType().getNext(tc.cm);

            tc.sendEvent(flashType.nstat);

            pref.setFlashType(flashType);

            showTooltip(flashType.param);
        }

        @Override
        public void onClickTimerBtn() {
            // The timer is stored in statePref rather than cameraPref; the tooltip is shown before
            // the new value is saved.
            TimerType timerType = tc.statePref.getTimerType().next();

            tc.sendEvent(timerType.nstat);

            showTooltip(timerType.param);

            tc.statePref.setTimerType(timerType);
        }

        @Override
        public void onClickDirectEditBtn() {
            // nextValueOf gets the value from before the flip, so nextType describes the state
            // after the toggle on the next line.
            DirectEditType nextType = DirectEditType.nextValueOf(pref.isDirectEdit());

            pref.setDirectEdit(!pref.isDirectEdit());

            tc.sendEvent(nextType.nstat);

            showTooltip(nextType.param);
        }

        @Override
        public void onClickGridBtn() {
            GridType nextType = GridType.nextValueOf(pref.isGridOn());

            pref.setGridOn(!pref.isGridOn());

            tc.sendEvent(nextType.nstat);

            showTooltip(nextType.param);
        }

        @Override
        public void onClickTouchShotBtn() {
            TouchShotType nextType = TouchShotType.nextValueOf(pref.getTouchShotType().isOn());

            tc.sendEvent(nextType.nstat);

            pref.setTouchShotType(nextType);

            showTooltip(nextType.param);
        }

        @Override
        public void onClickMirrorBtn() {
            MirrorType nextType = MirrorType.nextValueOf(pref.isMirrorMode());

            pref.setMirrorMode(!pref.isMirrorMode());

            tc.sendEvent(nextType.nstat);

            showTooltip(nextType.param);
        }

        @Override
        public void onClickLevelBtn() {
            LevelType nextType = LevelType.nextValueOf(pref.isLevelOn());

            pref.setLevelOn(!pref.isLevelOn());

            tc.sendEvent(nextType.nstat);

            showTooltip(nextType.param);
        }

        @Override
        public void onClickMuteBtn() {
            // Asks only when the locale needs a mute alert and mute is currently off, so turning
            // mute off never shows a dialog. The device can disable the shutter sound: confirm.
            // Otherwise preview capture already configured: confirm, or reconfigure. Otherwise: go
            // straight to the config dialog.
            boolean needToAskMute = LocaleHelper.needToShowMuteAlert() && !pref.isMuteOn();

            if (!needToAskMute) {
                setMuteOn();
            } else if (tc.cm.canDisableShutterSound()) {
                new CustomAlertDialog.Builder(tc.owner)
                        .titleText(R.string.mute_title)
                        .contentText(R.string.mute_supported_message)
                        .positiveText(R.string.button_confirm)
                        .positiveStyle(CustomAlertDialog.Builder.NORMAL)
                        .positiveListener(new DialogInterface.OnClickListener() {
                            // Confirming and cancelling both toggle mute, so dismissing the dialog
                            // still changes the setting.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMuteOn();
                            }
                        })
                        .onCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                setMuteOn();
                            }
                        })
                        .show();
            } else if (pref.impl.isPreviewCaptureConfigured()) {
                new CustomAlertDialog.Builder(tc.owner)
                        .titleText(R.string.mute_title)
                        .contentText(pref.isPreviewCaptureOn() ? R.string.mute_low_message : R.string.mute_high_message)
                        .negativeText(R.string.mute_change_config)
                        .negativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMuteConfig();
                            }
                        })
                        .positiveText(R.string.button_confirm)
                        .positiveStyle(CustomAlertDialog.Builder.NORMAL)
                        .positiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMuteOn();
                            }
                        })
                        .onCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                setMuteOn();
                            }
                        })
                        .show();
            } else {
                showMuteConfig();
            }
        }

        /**
         * Flips mute in whichever direction it is now; unlike the other handlers it sends no stat
         * event.
         */
        private void setMuteOn() {
            MuteType nextType = MuteType.nextValueOf(pref.isMuteOn());

            pref.setMuteOn(!pref.isMuteOn());

            showTooltip(nextType.param);
        }

        private void showMuteConfig() {
            new CustomAlertDialog.Builder(tc.owner)
                    .titleText(R.string.mute_title)
                    .contentText(R.string.mute_message)
                    .negativeText(R.string.mute_cancel_config)
                    .positiveText(R.string.mute_config)
                    .positiveStyle(CustomAlertDialog.Builder.NORMAL)
                    .positiveListener(new DialogInterface.OnClickListener() {
                        // Runs a test shot only if the camera is ready; test mode is set first,
                        // and TestShotCompleted later clears it and continues the flow in
                        // onStatus.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (!tc.cm.isReadyToShot())
                                return;

                            tc.cm.setTestMode(true);
                            tc.cameraCtrl.runShot();
                        }
                    })
                    .show();
        }

        private void showTooltip(SimpleTooltipCtrl.BaseParam baseParam) {
            // The tooltip is anchored to the bottom popup while it is open, otherwise to the
            // bottom menu, 15dp away.
            tc.simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder()
                    .baseParam(baseParam)
                    .position(tc.vm.getPopupType().opened() ? tc.bottomPopup.getPopup() : tc.bottomMainMenu.bottomMenu)
                    .offsetInDp(15f)
                    .build());
        }

        public void close() {
            open(false);
        }

        /*************************************************************
         *  BackPressable
         *************************************************************/

        @Override
        public boolean onBackPressed() {
            // Takes the back press only while the popup is open; otherwise it returns false and
            // leaves it to others.
            if (tc.vm.isTopSettingsPopupOpened) {
                close();
                return true;
            }

            return false;
        }

        public void open(boolean isOpen) {
            // A request made while the popup animation runs is dropped, not queued, so a fast
            // double tap may leave the popup in its earlier state.
            if (AnimatingAwareHelper.isAnimating(ViewModel.AnimType.TOP_SETTINGS_POPUP))
                return;

            // The flag is set before show() so that show() reads the new value.
            if (tc.vm.isTopSettingsPopupOpened == isOpen)
                return;

            tc.vm.isTopSettingsPopupOpened = isOpen;

            tc.topSettingsPopup.show();
        }

        public void toggle() {
            open(!tc.vm.isTopSettingsPopupOpened);
        }

        /*************************************************************
         *  Subscribe
         *************************************************************/

        @Subscribe
        public void onStatus(CameraPictureCallback.TestShotCompleted testShotCompleted) {
            tc.cm.setTestMode(false);

            new CustomAlertDialog.Builder(tc.owner)
                    .titleText(R.string.mute_config_title)
                    .contentText(R.string.mute_config_message)
                    .positiveText(R.string.mute_config_no)
                    .positiveStyle(CustomAlertDialog.Builder.NORMAL)
                    .positiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            // Auto-dismiss is off for this dialog, so each button closes it here
                            // before the completion dialog opens.
                            pref.setPreviewCaptureOn(false);

                            AlertDialogHelper.dismissDialogSafely(dialog1);

                            new CustomAlertDialog.Builder(tc.owner)
                                    .titleText(R.string.mute_config_complete_title)
                                    .contentText(R.string.mute_high_complete_message)
                                    .positiveText(R.string.button_confirm)
                                    .positiveListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming or cancelling the completion dialog
                                            // toggles mute, which ends the flow.
                                            setMuteOn();
                                        }
                                    })
                                    .onCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            setMuteOn();
                                        }
                                    })
                                    .show();

                        }
                    })
                    .autoDismissOnClicked(false)
                    .negativeText(R.string.mute_config_yes)
                    .negativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same path as the positive button, but this one turns preview capture
                            // on and uses the other completion message.
                            pref.setPreviewCaptureOn(true);

                            AlertDialogHelper.dismissDialogSafely(dialog);

                            new CustomAlertDialog.Builder(tc.owner)
                                    .titleText(R.string.mute_config_complete_title)
                                    .contentText(R.string.mute_low_complete_message)
                                    .positiveText(R.string.button_confirm)
                                    .positiveListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setMuteOn();
                                        }
                                    })
                                    .onCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            setMuteOn();
                                        }
                                    })
                                    .show();
                        }
                    })
                    .show();

        }
    }
}
