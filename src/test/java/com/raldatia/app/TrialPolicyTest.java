/*
 * Checks the seven-day trial counted in milliseconds from a start time, including a clock set
 * earlier than the start.
 */
package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialPolicyTest {
    private static final long START = 1_700_000_000_000L;
    private static final long DAY = 24L * 60L * 60L * 1_000L;

    @Test public void expiresAtExactlySevenDaysButNotWhenTheClockIsSetBack() {
        // One millisecond short of seven days is still open, and the exact boundary counts as
        // expired.
        assertFalse(TrialPolicy.expired(START, START + 7 * DAY - 1));
        assertTrue(TrialPolicy.expired(START, START + 7 * DAY));
        assertFalse(TrialPolicy.expired(START, START - 30 * DAY));
    }

    @Test public void daysLeftRoundsUpAndStaysWithinTheTrial() {
        assertEquals(7, TrialPolicy.daysLeft(START, START));
        assertEquals(7, TrialPolicy.daysLeft(START, START - DAY));
        // Days left rounds up: 1 ms short of seven days leaves 1, five days in leaves 2, and a
        // clock before the start is capped at 7.
        assertEquals(1, TrialPolicy.daysLeft(START, START + 7 * DAY - 1));
        assertEquals(2, TrialPolicy.daysLeft(START, START + 5 * DAY));
        assertEquals(0, TrialPolicy.daysLeft(START, START + 9 * DAY));
    }
}
