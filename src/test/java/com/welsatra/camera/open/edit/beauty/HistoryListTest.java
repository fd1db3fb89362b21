/*
 * Checks the undo history used by beauty editing: HistoryList keeps added steps with a current
 * position that move and moveToFirst shift, and TouchParamsList records each step as a list of
 * touches.
 */
package com.welsatra.camera.open.edit.beauty;

import static org.junit.Assert.assertEquals;

import com.nhn.android.common.image.filter.TouchParams;

import org.junit.Test;

import java.util.Arrays;

/** The beauty undo history: a new step after undo drops the redo steps; moves stop at the ends and the capacity. */
public class HistoryListTest {

    @Test
    public void newStepAfterUndoDropsRedo() {
        // A capacity of 100 is far above the three steps added here, so no step is dropped.
        HistoryList<String> history = new HistoryList<String>(100);
        for (String step : new String[] {"a", "b", "c"}) history.add(step);
        // One undo makes b current and leaves c as the only redo step, so the next size is 1.
        history.move(-1);
        assertEquals(1, history.getNextSize());
        // Adding d drops c, so moving forward by one stays on d, the last step.
        history.add("d");
        history.move(1);
        assertEquals(Arrays.asList("a", "b", "d"), history.getCurrentList());

        TouchParams p1 = new TouchParams(1, 1, 5, 0), p2 = new TouchParams(2, 2, 5, 0), p3 = new TouchParams(3, 3, 5, 0);
        TouchParamsList touches = new TouchParamsList(100);
        touches.add(Arrays.asList(p1, p2));
        touches.add(Arrays.asList(p3));
        // Undoing the [p3] step leaves p2, the last touch of the first step, as the current item.
        touches.move(-1);
        assertEquals(p2, touches.getCurrentItem());
        touches.add(Arrays.asList(p3, p1));
        // The new step replaces [p3], so the list holds the first step's touches followed by p3
        // and p1.
        assertEquals(Arrays.asList(p1, p2, p3, p1), touches.getCurrentList());
    }

    @Test
    public void movesStopAtTheEndsAndTheCapacity() {
        HistoryList<String> history = new HistoryList<String>(2);
        for (String step : new String[] {"a", "b", "c", "d", "e"}) history.add(step);
        history.move(10);
        assertEquals("e", history.getCurrentItem());
        // With capacity 2 and five adds, moving back stops at c, two steps before e, and no
        // earlier step remains.
        history.move(-10);
        assertEquals("c", history.getCurrentItem());
        assertEquals(0, history.getPrevSize());
        history.moveToFirst();
        assertEquals("a", history.getCurrentItem());
        // From a, one step back lands on c.
        history.move(-1);
        assertEquals("c", history.getCurrentItem());
    }
}
