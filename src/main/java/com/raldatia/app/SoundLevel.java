package com.raldatia.app;

/** Allocation-free sound level math. */
public final class SoundLevel {
    static final long ACTIVE_HOLD_MS = 700L;
    private SoundLevel() {}

    /**
     * Non-finite or non-positive amplitude gives the -90 dB floor; otherwise the result is clamped
     * to [-90, 0]. For example, 0.5 gives about -6 dB.
     */
    public static double db(double amplitude) {
        return !Double.isFinite(amplitude) || amplitude <= 0
                ? -90 : Math.max(-90, Math.min(0, 20 * Math.log10(amplitude)));
    }

    public static double peak(short[] pcm, int count) {
        double peak = 0;
        // Only the first count samples are read. Dividing by 32768 makes -32768 exactly 1.0, which
        // is 0 dB.
        for (int i = 0; i < count; i++) peak = Math.max(peak, Math.abs(pcm[i]) / 32768D);
        return db(peak);
    }

    /**
     * True while the last sample is at most ACTIVE_HOLD_MS old and its level
     * reaches the threshold.
     */
    public static boolean active(double noiseDb, long lastScanAt, long now, int sensitivityDb) {
        return lastScanAt > 0 && now >= lastScanAt
                && now - lastScanAt <= ACTIVE_HOLD_MS
                && noiseDb >= sensitivityDb;
    }
}
