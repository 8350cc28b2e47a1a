package org.solbenex.create_nuclearindustry.civildefense.shelter;

import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;

/**
 * Pure certification heuristic: turns a scanned {@link SealedVolume}'s
 * {@linkplain SealedVolume.State fill-state} plus its wall statistics into a
 * {@link Status}. While the room is {@code FILLING} the unit is still
 * {@link Status#SCANNING SCANNING}. No world access and no registry access.
 * <ol>
 *   <li>a {@code LEAKED} scan is {@link Status#TOO_BIG TOO_BIG} when its volume exceeds
 *       the cap, otherwise {@link Status#OPEN OPEN};</li>
 *   <li>a {@code SEALED} scan is judged by its walls: explosion resistance below the
 *       threshold = {@link Status#WEAK_WALL WEAK_WALL}, radiation transmission above
 *       the cap = {@link Status#LEAKY_WALL LEAKY_WALL}, else {@link Status#CERTIFIED CERTIFIED}.</li>
 * </ol>
 */
public final class ShelterCertification {
    /** Tiny tolerance against float noise when comparing values to thresholds. */
    private static final double EPSILON = 1.0E-6;

    private ShelterCertification() {}

    /** The verdict a scan yields. Only {@link #CERTIFIED} protects the space. */
    public enum Status {
        /** Transient: the room is still filling — no verdict yet. */
        SCANNING,
        /** No passable block next to the unit to start the flood from. */
        NO_ROOM,
        /** The room leaks to the outside within the volume cap — not enclosed. */
        OPEN,
        /** The flood leaked with a volume above the configured cap. */
        TOO_BIG,
        /** The weakest enclosing wall resists explosions less than the threshold. */
        WEAK_WALL,
        /** An enclosing wall transmits radiation above the allowed cap. */
        LEAKY_WALL,
        /** Enclosed, with walls resistant enough and a tight enough radiation seal. */
        CERTIFIED;

        /** Whether this verdict certifies the room. */
        public boolean certified() {
            return this == CERTIFIED;
        }
    }

    /**
     * Classifies a scan by its fill-state. {@link SealedVolume.State#FILLING FILLING}
     * is {@link Status#SCANNING}. {@link SealedVolume.State#LEAKED LEAKED} is
     * {@link Status#TOO_BIG} when the volume exceeds {@code maxVolume}, otherwise
     * {@link Status#OPEN}. Only a {@link SealedVolume.State#SEALED SEALED} flood uses the
     * wall statistics to separate {@link Status#WEAK_WALL} and {@link Status#LEAKY_WALL}
     * from a {@link Status#CERTIFIED} shelter.
     *
     * @param state              the scan's fill-state
     * @param volume             flood-filled interior cell count
     * @param maxVolume          the {@code shelterMaxVolume} cap
     * @param minBlastResistance weakest enclosing wall's explosion resistance
     * @param maxTransmission    worst enclosing wall's radiation transmission
     * @param minResistance      config {@code shelterMinWallResistance}
     * @param maxTransmissionCap config {@code shelterMaxWallTransmission}
     */
    public static Status evaluate(SealedVolume.State state,
                                  int volume, int maxVolume,
                                  double minBlastResistance, double maxTransmission,
                                  double minResistance, double maxTransmissionCap) {
        return switch (state) {
            case FILLING -> Status.SCANNING;
            // A leaked flood never reaches the wall checks, so walls rated before the leak do not
            // matter; volume equal to the cap still counts as OPEN.
            case LEAKED -> volume > maxVolume ? Status.TOO_BIG : Status.OPEN;
            case SEALED -> {
                // Resistance is checked before transmission, so a room failing both reports
                // WEAK_WALL. The epsilon lets a wall exactly at the threshold pass, e.g. 5.9999995
                // against 6.0 is not weak.
                if (minBlastResistance + EPSILON < minResistance) yield Status.WEAK_WALL;
                // The epsilon is added on the cap side here, so a transmission a hair above the
                // cap from float noise still certifies.
                if (maxTransmission > maxTransmissionCap + EPSILON) yield Status.LEAKY_WALL;
                // Reached only when both wall checks pass; an empty wall set keeps resistance at
                // positive infinity and transmission at zero, which certifies.
                yield Status.CERTIFIED;
            }
        };
    }
}
