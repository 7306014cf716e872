/*
 * Drives the swipe gesture through begin, move and finish, with each scenario starting from begin,
 * and checks the static index wrap.
 */
package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.raldatia.app.TabSwipeGesture.Target;

import org.junit.Test;

public class TabSwipeGestureTest {
    private final TabSwipeGesture gesture = new TabSwipeGesture(40, 100, 10);

    @Test public void verticalLockHoldsForTheRestOfTheGesture() {
        gesture.begin(0, 0, false);
        // Twenty pixels down against five across locks the gesture vertically, so the wide
        // sideways move and a 200-pixel leftward finish that follow still give nothing.
        assertFalse(gesture.move(5, 20));
        assertFalse(gesture.move(200, 20));
        assertEquals(Target.NONE, gesture.finish(-200, 20));
    }

    @Test public void horizontalNeedsTheInterceptDistanceAndMostlySidewaysPath() {
        gesture.begin(0, 0, false);
        assertFalse(gesture.move(39, 0));
        gesture.begin(0, 0, false);
        // With 30 pixels of vertical travel, 48 sideways is refused and 49 accepted; once
        // accepted, a move with 80 vertical still reports true.
        assertFalse(gesture.move(-48, 30));
        assertTrue(gesture.move(-49, 30));
        assertTrue(gesture.move(-50, 80));
        // Passing true as the third argument to begin refuses even a pure 200-pixel sideways move.
        gesture.begin(0, 0, true);
        assertFalse(gesture.move(200, 0));
    }

    @Test public void finishNeedsTheFinishDistanceAndLeftMeansNext() {
        // From x 300, a leftward travel of 99 gives NONE, exactly 100 gives NEXT, and 100 to the
        // right gives PREVIOUS.
        gesture.begin(300, 0, false);
        assertEquals(Target.NONE, gesture.finish(201, 0));
        gesture.begin(300, 0, false);
        assertEquals(Target.NEXT, gesture.finish(200, 0));
        gesture.begin(300, 0, false);
        assertEquals(Target.PREVIOUS, gesture.finish(400, 0));
    }

    @Test public void indexAfterWrapsAndRefusesAnInvalidIndex() {
        assertEquals(2, TabSwipeGesture.indexAfter(0, 3, Target.PREVIOUS));
        assertEquals(0, TabSwipeGesture.indexAfter(2, 3, Target.NEXT));
        assertEquals(1, TabSwipeGesture.indexAfter(1, 3, Target.NONE));
        // Index 3 of 3 tabs, and any index when there are zero tabs, are rejected instead of
        // wrapped.
        assertThrows(IllegalArgumentException.class, () -> TabSwipeGesture.indexAfter(3, 3, Target.NONE));
        assertThrows(IllegalArgumentException.class, () -> TabSwipeGesture.indexAfter(0, 0, Target.NEXT));
    }
}
