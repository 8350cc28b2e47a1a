/*
 * Maps one opening progress to two offsets through pure functions that hold no state. pull rises
 * linearly to its full depth over the first quarter of the progress and then holds. slide stays at
 * zero through that quarter and then grows linearly to a full block.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.containment.door;

/**
 * How a containment door moves as it opens: the first part of the motion pulls it out of its
 * frame, the rest slides it sideways along the wall. Both offsets are in blocks, for an opening
 * progress from 0 (shut) to 1 (open).
 */
public final class ContainmentDoorMotion {

    /** Share of the motion spent pulling out of the frame. */
    public static final float PULL_SHARE = 0.25f;
    /** How far the door comes out of its frame. */
    public static final float PULL_DEPTH = 0.25f;
    /** How far it slides along the wall: a whole block, clearing the doorway. */
    public static final float SLIDE_LENGTH = 1.0f;

    private ContainmentDoorMotion() {
    }

    /** Distance out of the frame at this progress. */
    public static float pull(float progress) {
        float p = clamp(progress);
        // Example: progress 0.1 gives 0.25 × 0.4 = 0.1 block out; from 0.25 on it holds at 0.25.
        return PULL_DEPTH * Math.min(1.0f, p / PULL_SHARE);
    }

    /** Distance slid sideways at this progress. */
    public static float slide(float progress) {
        float p = clamp(progress);
        // Example: progress 0.625 gives (0.625 − 0.25) / 0.75 = 0.5 block; at 1 it reaches the
        // full block.
        return p <= PULL_SHARE ? 0.0f : SLIDE_LENGTH * (p - PULL_SHARE) / (1.0f - PULL_SHARE);
    }

    private static float clamp(float value) {
        // Out-of-range progress is pinned to 0 or 1 first.
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
