/*
 * Lists the self-timer choices in the order the cycle follows. Each one carries its delay in
 * seconds, a state attribute, a string tag and tooltip parameters. getTimerTypeFromSec maps a
 * stored second count back to a constant, and next steps through the declared order.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

public enum TimerType {
    SEC_OFF(0, 0, "timeroff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_timer_off_skin_flat, R.string.tooltip_timer_0, StyleGuide.CM02_01)),
    SEC_3(3, R.attr.state_idx3, "timer3", new SimpleTooltipCtrl.BaseParam(R.drawable.take_timer_3_skin_flat, R.string.tooltip_timer_3, StyleGuide.CM02_06_100)),
    SEC_5(5, R.attr.state_idx5, "timer5", new SimpleTooltipCtrl.BaseParam(R.drawable.take_timer_5_skin_flat, R.string.tooltip_timer_5, StyleGuide.CM02_06_100)),
    SEC_10(10, R.attr.state_idx10, "timer10", new SimpleTooltipCtrl.BaseParam(R.drawable.take_timer_10_skin_flat, R.string.tooltip_timer_10, StyleGuide.CM02_06_100));

    public final int second;
    public final int stateIdx;
    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;

    private TimerType(int second, int stateIdx, String nstat, SimpleTooltipCtrl.BaseParam param) {
        this.second = second;
        this.stateIdx = stateIdx;
        this.nstat = nstat;
        this.param = param;
    }

    /**
     * Linear scan by seconds; an unmatched count such as 7 falls back to SEC_OFF.
     */
    public static TimerType getTimerTypeFromSec(int second) {
        for (TimerType type : values()) {
            if (type.second == second) {
                return type;
            }
        }

        return SEC_OFF;
    }

    /**
     * Every constant except SEC_OFF counts as on.
     */
    public boolean isOn() {
        return !SEC_OFF.equals(this);
    }

    /**
     * Follows declaration order and wraps around, so SEC_10 goes to SEC_OFF and SEC_OFF to SEC_3;
     * reordering the constants changes the cycle.
     */
    public TimerType next() {
        TimerType[] values = values();
        int ord = this.ordinal() + 1;
        return values[ord >= values.length ? 0 : ord];
    }

}
