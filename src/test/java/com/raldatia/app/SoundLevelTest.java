/*
 * Checks the static level helpers: db clamps decibels to the range -90 to 0, peak applies db to
 * the loudest absolute sample among the first count, scaled by 32768, and active decides whether a
 * level still counts.
 */
package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundLevelTest {
    @Test public void dbHasAMinus90FloorAndA0Ceiling() {
        assertEquals(-90, SoundLevel.db(0), 0);
        assertEquals(-90, SoundLevel.db(Double.NaN), 0);
        assertEquals(-90, SoundLevel.db(1e-6), 0);
        // 20·log10(0.5) is about -6.02; 1e-6 would be -120 and lands on the floor, and 2 would be
        // about +6.02 and is cut to 0.
        assertEquals(-6.02, SoundLevel.db(0.5), 0.01);
        assertEquals(0, SoundLevel.db(2), 0);
    }

    @Test public void peakReadsOnlyTheFirstCountSamples() {
        assertEquals(0, SoundLevel.peak(new short[] {5, -32768}, 2), 0);
        assertEquals(SoundLevel.db(16384 / 32768D), SoundLevel.peak(new short[] {16384, -32768}, 1), 0);
        assertEquals(-90, SoundLevel.peak(new short[] {32767}, 0), 0);
    }

    @Test public void activeHoldsFor700MsAtOrAboveTheThreshold() {
        // At a level equal to the threshold, a start of 1000 stays active through exactly 1700 and
        // stops at 1701.
        assertTrue(SoundLevel.active(-40, 1_000, 1_700, -40));
        assertFalse(SoundLevel.active(-40, 1_000, 1_701, -40));
        assertFalse(SoundLevel.active(-41, 1_000, 1_100, -40));
        // A time before the start, or a start of 0, is refused as well.
        assertFalse(SoundLevel.active(-40, 1_000, 999, -40));
        assertFalse(SoundLevel.active(-40, 0, 100, -40));
    }
}
