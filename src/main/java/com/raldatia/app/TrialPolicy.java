/*
 * Computes a seven-day trial from the first-launch time, and a clock earlier than that time never
 * counts as expired.
 */
package com.raldatia.app;

/** Pure trial state calculations. */
public final class TrialPolicy {
    public static final long TRIAL_MILLIS = 7L * 24L * 60L * 60L * 1_000L;

    public static boolean expired(long firstLaunchAt, long now) {
        return now >= firstLaunchAt && now - firstLaunchAt >= TRIAL_MILLIS;
    }

    public static long daysLeft(long firstLaunchAt, long now) {
        long elapsed = Math.max(0L, now - firstLaunchAt);
        long remaining = Math.max(0L, TRIAL_MILLIS - elapsed);
        long day = 24L * 60L * 60L * 1_000L;
        // Rounds up, so 1 ms remaining still shows 1 day.
        return Math.max(0L, (remaining + day - 1L) / day);
    }
}
