package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * Prompt radiation from the detonation itself.
 *
 * <p>The dose falls off as {@code 1/r²} from the fireball edge (at least 10 blocks), with
 * exponential air attenuation on top, and is zero past the prompt radius or below
 * {@link #NEGLIGIBLE}.
 */
public final class PromptDose {
    private PromptDose() {}

    /** Doses below this are treated as zero. */
    public static final double NEGLIGIBLE = 5;

    /**
     * Dose rate at {@code distance} from the centre.
     *
     * @param edgeDose the rate at the fireball edge
     */
    public static double dose(DetonationProfile profile, double distance, double edgeDose) {
        // The 10-block floor keeps a small fireball from giving huge doses close in.
        double ball = Math.max(10, profile.fireballRadius());

        if (distance > profile.promptRadius()) return 0;

        // Distances inside the fireball count as its edge, so the origin never blows up the
        // inverse square; beyond it the air attenuates the dose exponentially.
        double clamped = Math.max(ball, distance);
        // Attenuation length is 30% of the horizontal radius, never less than 1 block.
        double scree = Math.exp(-(clamped - ball) / Math.max(1, 0.3 * profile.horizontalRadius()));
        // Example: ball 10, distance 20, horizontal radius 100 gives edgeDose * 0.25 * e^(-1/3) ≈
        // 0.18 * edgeDose.
        double dose = edgeDose * (ball / clamped) * (ball / clamped) * scree;

        return dose < NEGLIGIBLE ? 0 : dose;
    }
}
