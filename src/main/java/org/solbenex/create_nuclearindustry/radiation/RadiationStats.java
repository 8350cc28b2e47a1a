package org.solbenex.create_nuclearindustry.radiation;

/**
 * What one dosimeter sample scanned, for the profiler's readout.
 *
 * <p>The dosimeter starts a fresh record through {@link #begin()}; the scan code writes into
 * {@link #current()} and readers take {@link #last()}. Any later sample replaces the record.
 */
public final class RadiationStats {

    /** Block states read by the block scan. */
    public int blockLookups;
    /** Sections whose blocks were read. */
    public int sectionsScanned;
    /** Sections skipped without touching a block. */
    public int sectionsSkipped;
    /** Rays the sampler actually walked. */
    public int raysCast;
    /** Rays answered from the ray cache instead of walked. */
    public int raysReused;
    /** Emitter chunks visited. */
    public int emitterChunks;
    /** Fallout sources visited near the body. */
    public int falloutSources;
    /** Nonzero when the whole reading was reused from the spot-reading cache. */
    public int spotReadingsReused;

    /**
     * A single shared record; any sample started from any caller replaces the previous one.
     */
    private static RadiationStats current = new RadiationStats();

    private RadiationStats() {}

    /** The slot for the sample about to run. It replaces {@link #current}. */
    static RadiationStats begin() {
        // A new object rather than a reset, so a reader still holding the old record keeps its
        // numbers.
        current = new RadiationStats();
        return current;
    }

    /** The record for the sample in progress, for the scan code to write into. */
    static RadiationStats current() {
        return current;
    }

    /** The most recent sample's record. */
    public static RadiationStats last() {
        // Returns the same record as current(), so a read taken during a sample shows partial
        // counts.
        return current;
    }

    @Override
    public String toString() {
        return "blocks " + blockLookups + ", sections " + sectionsScanned + " read / " + sectionsSkipped
            + " skipped, rays " + raysCast + " cast / " + raysReused + " reused, emitter chunks "
            + emitterChunks + ", fallout sources " + falloutSources
            + (spotReadingsReused > 0 ? ", spot reading reused" : "");
    }
}
