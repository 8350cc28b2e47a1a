package org.solbenex.create_nuclearindustry.radiation.contamination;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Contamination record of one chunk.
 *
 * <p>The decay is applied lazily: {@link #levelAt} folds the half-life decay since {@link #lastUpdate} in on read, and {@link #with} stores a new level stamped with the current game time.
 */
public record ChunkContamination(float level, long lastUpdate, int epoch, int lastEvent) {

    /**
     * Epoch and event default to 0 when absent, so records stored without them load as epoch 0
     * with no event seen.
     */
    public static final Codec<ChunkContamination> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("level").forGetter(ChunkContamination::level),
            Codec.LONG.fieldOf("updated").forGetter(ChunkContamination::lastUpdate),
            Codec.INT.optionalFieldOf("epoch", 0).forGetter(ChunkContamination::epoch),
            Codec.INT.optionalFieldOf("event", 0).forGetter(ChunkContamination::lastEvent)
    ).apply(i, ChunkContamination::new));

    /** The state of a chunk that has never been contaminated, at epoch 0. */
    public static final ChunkContamination EMPTY = new ChunkContamination(0F, 0L, 0, 0);

    /** Contamination levels at which each severity step begins. */
    private static final float[] SEVERITY_THRESHOLDS = { 0.05F, 0.2F, 0.5F, 1F, 2F, 5F, 10F };

    /**
     * Equals the number of thresholds (7); a level of 10 or more reaches it.
     */
    public static final int MAX_SEVERITY = SEVERITY_THRESHOLDS.length;

    /** The level at {@code gameTime}, folding in the half-life decay since {@link #lastUpdate}. */
    public float levelAt(long gameTime, long halfLifeTicks) {
        // A game time earlier than lastUpdate gives a negative elapsed time, which decay treats as
        // no decay rather than growth.
        return decay(this.level, gameTime - this.lastUpdate, halfLifeTicks);
    }

    /** Decays {@code level} over {@code elapsed} ticks; unchanged when there is no half-life, no elapsed time or no level. */
    public static float decay(float level, long elapsed, long halfLifeTicks) {
        if (halfLifeTicks <= 0 || elapsed <= 0 || level <= 0) return level;
        // Half-life decay: after one half-life the level halves, after two it quarters; for
        // example 4.0 with elapsed 300 and a half-life of 150 gives 1.0.
        return (float)(level * Math.pow(0.5, (double)elapsed / (double)halfLifeTicks));
    }

    /** Severity of {@code level} — the number of {@link #SEVERITY_THRESHOLDS thresholds} it has met. */
    public static int severity(float level) {
        int severity = 0;
        while (severity < SEVERITY_THRESHOLDS.length && level >= SEVERITY_THRESHOLDS[severity]) severity++;
        return severity;
    }

    /** A copy stored at {@code level}, timestamped {@code gameTime}, so the decay restarts from that moment. */
    public ChunkContamination with(float level, long gameTime) {
        return new ChunkContamination(level, gameTime, this.epoch, this.lastEvent);
    }

    /** The same level, tied to the clear {@code epoch}. */
    public ChunkContamination withEpoch(int epoch) {
        return new ChunkContamination(this.level, this.lastUpdate, epoch, this.lastEvent);
    }

    /** The same level, marked as having received fallout event {@code eventId}. */
    public ChunkContamination withLastEvent(int eventId) {
        return new ChunkContamination(this.level, this.lastUpdate, this.epoch, eventId);
    }
}
