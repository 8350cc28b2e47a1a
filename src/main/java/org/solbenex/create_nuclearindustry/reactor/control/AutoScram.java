/*
 * Latching over-temperature trip: check() sets the trip when core temperature reaches the
 * threshold, and it stays set until reset() sees the temperature more than RESET_MARGIN below the
 * threshold. The threshold starts from the configured warning temperature and adjust() keeps it
 * within [MIN_THRESHOLD, MAX_THRESHOLD]. save() and load() persist all three fields under fixed
 * NBT keys with a version number.
 */
package org.solbenex.create_nuclearindustry.reactor.control;

import net.minecraft.nbt.CompoundTag;

import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;

/** Persisted automatic emergency SCRAM controller. */
public final class AutoScram {
    public static final int DEFAULT_THRESHOLD = 1400;
    public static final int MIN_THRESHOLD = 500;
    public static final int MAX_THRESHOLD = 3900;
    public static final int RESET_MARGIN = 200;
    private static final int OLD_DEFAULT_THRESHOLD = 2800;
    private static final int SAVE_VERSION = 2;

    /** 100°C below the warning temperature, clamped to [MIN_THRESHOLD, DEFAULT_THRESHOLD]. */
    public static int defaultThreshold() {
        // Example: a warning of 1250.4 rounds to 1250, giving 1150; a warning of 2000 gives 1900,
        // which is capped to 1400.
        int byWarning = (int) Math.round(FissionConfig.warningTemperature()) - 100;
        return Math.max(MIN_THRESHOLD, Math.min(DEFAULT_THRESHOLD, byWarning));
    }

    private boolean enabled = true;
    private int threshold = defaultThreshold();
    private boolean tripped;

    /** Returns true only on the latch edge. */
    public boolean check(double coreTemperature) {
        // Disabled, already latched or below-threshold cases return false, so callers see true
        // once per trip.
        if (!enabled || tripped || coreTemperature < threshold)
            return false;
        tripped = true;
        return true;
    }

    public boolean canReset(double coreTemperature) {
        // Example with threshold 1400: a tripped scram resets only below 1200, leaving a band
        // where it stays latched.
        return !tripped || coreTemperature < threshold - RESET_MARGIN;
    }

    public boolean reset(double coreTemperature) {
        if (!canReset(coreTemperature))
            return false;
        tripped = false;
        return true;
    }

    public void adjust(int delta) {
        threshold = Math.max(MIN_THRESHOLD, Math.min(MAX_THRESHOLD, threshold + delta));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isTripped() {
        return tripped;
    }

    public void save(CompoundTag tag) {
        tag.putInt("autoScramVersion", SAVE_VERSION);
        tag.putBoolean("autoScramEnabled", enabled);
        tag.putInt("autoScramThreshold", threshold);
        tag.putBoolean("autoScramTripped", tripped);
    }

    public void load(CompoundTag tag) {
        // Missing keys fall back to enabled and to the derived default threshold.
        enabled = !tag.contains("autoScramEnabled") || tag.getBoolean("autoScramEnabled");
        threshold = tag.contains("autoScramThreshold") ? tag.getInt("autoScramThreshold") : defaultThreshold();
        // Older saves still holding the former fixed default migrate to the current default.
        if (tag.getInt("autoScramVersion") < SAVE_VERSION && threshold == OLD_DEFAULT_THRESHOLD)
            threshold = defaultThreshold();
        // Clamps whatever was loaded, so an out-of-range stored value still yields a threshold in
        // range.
        threshold = Math.max(MIN_THRESHOLD, Math.min(MAX_THRESHOLD, threshold));
        tripped = tag.getBoolean("autoScramTripped");
    }
}
