/*
 * Decides when and where the camera screens show tooltips, and hides them again. A regular tooltip
 * is shown through TooltipPopup only while its per-id preference flag is set, and its close button
 * clears that flag. A smart tooltip is shown when the preference store reports that its thresholds
 * are reached, and a tap on its body runs the listener registered for its type. Every show first
 * hides whatever is up, and the last request is kept so a new orientation can rebuild the popup. A
 * short hiding window after each hide makes a back press arriving just afterwards be consumed.
 */
package com.welsatra.camera.open.common.tooltip;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.welsatra.camera.open.common.preference.TooltipPreferenceAsyncImpl;
import com.welsatra.common.android.utils.attribute.BackPressable;

import java.util.HashMap;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class TooltipCtrl implements BackPressable {

    static final LogObject LOG = new LogObject("njapp");

    /**
     * Milliseconds after a successful hide during which onBackPressed swallows a back press;
     * passed to postDelayed below.
     */
    static final int TOOLTIP_HIDE_DELAY = 300;
    private View mainView;

    private int orientation = 0;
    /**
     * Handles the simple tooltips on its own; hideAll and onBackPressed delegate to it.
     */
    public SimpleTooltipCtrl simpleCtrl;
    SmartTooltipPopup smartTooltipPopup;
    TooltipPopup tooltipPopup;
    /**
     * The last requests, replayed by the orientation update methods to rebuild the popup in the
     * new orientation.
     */
    SmartTooltipParam lastSmartTooltipParam;
    TooltipParam lastTooltipParam;
    OnClickCloseBtnListener onClickCloseBtnListener;
    /**
     * Set by each hide that actually dismissed a popup, and cleared by a delayed task after
     * TOOLTIP_HIDE_DELAY or by the next back press.
     */
    boolean hiding = false;
    /**
     * Holds one listener per smart tooltip type, and a second put for the same type replaces the
     * first. It is read at click time, so a listener set after the popup is shown still applies.
     */
    HashMap<SmartTooltipType, View.OnClickListener> onClickListenerMap = new HashMap<SmartTooltipType, View.OnClickListener>();

    private Context context;

    public TooltipCtrl(Context context, View mainView) {
        this.context = context;
        this.mainView = mainView;
        simpleCtrl = new SimpleTooltipCtrl(context, mainView);
    }

    public void setOnClickListener(SmartTooltipType smartTooltipType, View.OnClickListener onClickListener) {
        onClickListenerMap.put(smartTooltipType, onClickListener);
    }

    public void checkTooltip(final int tooltipId, final View tooltipPosition, final int iconResId, final int stringResId,
                             final TooltipPopup.PickerType type, final boolean showCloseBtn, final int duration, Point point) {
        // Stored before the flag check so setOrientation can replay exactly this request.
        lastTooltipParam = new TooltipParam(tooltipId, tooltipPosition, iconResId, stringResId, type, showCloseBtn, duration, point);
        checkTooltip(lastTooltipParam);
    }

    private void checkTooltip(final TooltipParam tooltipParam) {
        // Hiding comes before the flag check, so a request for a tooltip that no longer needs
        // showing still dismisses any tooltip currently up.
        hideAll();
        if (!TooltipPreferenceAsyncImpl.instance().getNeedToShowTooltipFlag(tooltipParam.tooltipId))
            return;

        // Only the close button clears the flag. TooltipPopup's fade-out hides without calling
        // this listener, so a tooltip that times out stays eligible for the next check.
        onClickCloseBtnListener = new OnClickCloseBtnListener() {
            @Override
            public void onClickCloseBtn() {
                TooltipPreferenceAsyncImpl.instance().clearNeedToShowTooltipFlag(tooltipParam.tooltipId);
            }
        };
        // A new popup is built each time because TooltipPopup chooses its layout from the
        // orientation given at construction.
        tooltipPopup = new TooltipPopup(context, mainView, orientation);
        tooltipPopup.setOnClickCloseBtnListener(onClickCloseBtnListener);
        tooltipPopup.show(tooltipParam.tooltipPosition, tooltipParam.iconResId, tooltipParam.stringResId, tooltipParam.type, tooltipParam.showCloseBtn, tooltipParam.duration, tooltipParam.point);
    }

    /**
     * Each hide here that dismisses something sets the hiding flag, so a back press within
     * TOOLTIP_HIDE_DELAY ms after this call is consumed.
     */
    public void hideAll() {
        hideTooltip();
        hideSmartTooltip();
        simpleCtrl.reserveHide();
    }

    private void hideTooltip() {
        tryToHidePopup(tooltipPopup);
    }

    private void hideSmartTooltip() {
        tryToHidePopup(smartTooltipPopup);
    }


    /**
     * Hides at most one popup per call: the regular tooltip first, and the smart tooltip only when
     * the regular one was not showing. Returns true when something was dismissed.
     */
    public boolean tryToHidePopup() {
        if (tryToHidePopup(tooltipPopup))
            return true;
        if (tryToHidePopup(smartTooltipPopup))
            return true;
        return false;
    }

    /**
     * A null or hidden popup returns false without touching the hiding flag.
     */
    private boolean tryToHidePopup(HidablePopup popup) {
        if (popup == null)
            return false;
        if (!popup.isShowing())
            return false;
        hiding = true;
        popup.hide();
        // The reset runs on the main view's queue after the delay. When hides overlap, the
        // earliest posted reset clears the flag.
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiding = false;
            }
        }, TOOLTIP_HIDE_DELAY);
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (hiding) {
            hiding = false;
            return true;
        }
        if (tryToHidePopup())
            return true;
        if (simpleCtrl.onBackPressed())
            return true;
        return false;
    }

    /**
     * Rebuilds only while a regular tooltip is visible. The replay runs the preference check
     * again, so a flag cleared in the meantime leaves the tooltip hidden.
     */
    void updateTooltipOrientation() {
        if (lastTooltipParam == null)
            return;
        if (tooltipPopup == null)
            return;
        if (!tooltipPopup.isShowing())
            return;
        checkTooltip(lastTooltipParam);
    }

    public void setOrientation(int orientation, boolean isAnimation) {
        // Stored first because both rebuild paths construct their popups with it.
        this.orientation = orientation;
        updateTooltipOrientation();
        updateSmartTooltipOrientation();
    }

    /**
     * smartTooltipPopup needs no null check here, because lastSmartTooltipParam is set only just
     * before checkSmartTooltip assigns the popup.
     */
    private void updateSmartTooltipOrientation() {
        if (lastSmartTooltipParam == null)
            return;
        if (!smartTooltipPopup.isShowing())
            return;
        checkSmartTooltip(lastSmartTooltipParam);
    }

    private void checkSmartTooltip(SmartTooltipType smartTooltipType, View tooltipPosition, int yPopupBaseLocation, Point point) {
        lastSmartTooltipParam = new SmartTooltipParam(smartTooltipType, tooltipPosition, yPopupBaseLocation, point);
        checkSmartTooltip(lastSmartTooltipParam);
    }

    /**
     * Unlike the regular path, this shows without any preference check; the threshold logic lives
     * in checkGenericSmartTooltip.
     */
    public void checkSmartTooltip(SmartTooltipParam smartTooltipParam) {
        hideAll();
        smartTooltipPopup = new SmartTooltipPopup(context, mainView, smartTooltipParam.smartTooltipType.pickerType, orientation);
        final SmartTooltipType type = smartTooltipParam.smartTooltipType;
        smartTooltipPopup.setOnClickBodyListener(new SmartTooltipPopup.OnClickBodyListener() {

            @Override
            public void onClickBody() {
                if (AppConfig.isDebug())
                    LOG.info("=== onClickBody " + type);

                // The body tap reports mainView as the clicked view, not the tooltip.
                View.OnClickListener onClickListener = onClickListenerMap.get(type);
                if (onClickListener != null)
                    onClickListener.onClick(mainView);
            }
        });
        smartTooltipPopup.show(smartTooltipParam.tooltipPosition, smartTooltipParam.yPopupBaseLocation, type.iconResId, type.stringResId, smartTooltipParam.point);
    }

    public boolean checkGenericSmartTooltip(SmartTooltipType type, View tooltipPosition) {
        // Defaults to a base y of 0 and, through the next overload, a Point at the origin.
        return checkGenericSmartTooltip(type, tooltipPosition, 0);
    }

    public boolean checkGenericSmartTooltip(SmartTooltipType type, View tooltipPosition, int yPopupBaseLocation) {
        return checkGenericSmartTooltip(type, tooltipPosition, yPopupBaseLocation, new Point());
    }

    /**
     * updateTimeToShowSmartTooltip runs on every call, before the threshold check and whether or
     * not the tooltip ends up shown. Returns true only when it is shown.
     */
    private boolean checkGenericSmartTooltip(SmartTooltipType type, View tooltipPosition, int yPopupBaseLocation, Point point) {
        int tooltipId = type.tooltipId;
        int[] thresholds = type.thresholdCounts;
        TooltipPreferenceAsyncImpl.instance().updateTimeToShowSmartTooltip(type);

        boolean isTimeToShowSmartTooltip = TooltipPreferenceAsyncImpl.instance().isTimeToShowSmartTooltip(tooltipId, thresholds);
        if (!isTimeToShowSmartTooltip)
            return false;
        checkSmartTooltip(type, tooltipPosition, yPopupBaseLocation, point);
        return true;

    }

    /**
     * Reports only the smart tooltip; a visible regular tooltip does not count.
     */
    public boolean isShowing() {
        if (smartTooltipPopup == null)
            return false;
        return smartTooltipPopup.isShowing();
    }

    public void clearNeedToShowSmartTooltipFlag(SmartTooltipType type) {
        TooltipPreferenceAsyncImpl.instance().clearNeedToShowSmartTooltipFlag(type.tooltipId);
    }

    public void checkTooltip(TooltipType type, Point tooltipPoint) {
        // A null anchor makes TooltipPopup position the tooltip from tooltipPoint instead of from
        // a view.
        checkTooltip(type.tooltipId, null, type.iconResId, type.stringResId, type.pickerType, type.showCloseBtn, type.duration, tooltipPoint);
    }

    public void checkTooltip(TooltipType type, View tooltipPostion) {
        // The empty Point matters only if tooltipPostion is null, in which case the tooltip is
        // placed at window coordinates (0,0).
        checkTooltip(type.tooltipId, tooltipPostion, type.iconResId, type.stringResId, type.pickerType, type.showCloseBtn, type.duration, new Point());
    }

    /**
     * Snapshot of a smart tooltip request, kept so it can be replayed after an orientation change.
     */
    static class SmartTooltipParam {
        SmartTooltipType smartTooltipType;
        View tooltipPosition;
        int yPopupBaseLocation;
        Point point;

        public SmartTooltipParam(SmartTooltipType smartTooltipType, View tooltipPosition, int yPopupBaseLocation, Point point) {
            this.smartTooltipType = smartTooltipType;
            this.tooltipPosition = tooltipPosition;
            this.yPopupBaseLocation = yPopupBaseLocation;
            this.point = point;
        }

    }

    static class TooltipParam {
        int tooltipId;
        View tooltipPosition;
        int iconResId;
        int stringResId;
        TooltipPopup.PickerType type;
        boolean showCloseBtn;
        int duration;
        Point point;

        public TooltipParam(int tooltipId, View tooltipPosition, int iconResId, int stringResId, TooltipPopup.PickerType type, boolean showCloseBtn, int duration, Point point) {
            this.tooltipId = tooltipId;
            this.tooltipPosition = tooltipPosition;
            this.iconResId = iconResId;
            this.stringResId = stringResId;
            this.type = type;
            this.showCloseBtn = showCloseBtn;
            this.duration = duration;
            this.point = point;
        }
    }

}
