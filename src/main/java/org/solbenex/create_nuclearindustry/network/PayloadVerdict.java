package org.solbenex.create_nuclearindustry.network;

import java.util.function.BooleanSupplier;

/**
 * The gate decision for a panel payload on the server: it is applied when the player is in
 * play, on the block's level, the block is loaded and within reach, the level lets the player
 * interact at that position, and the player may build.
 *
 * <p>The level answers are passed as lazy suppliers so they are only evaluated when the earlier
 * checks have passed. {@link ServerPayloadGuard} binds Minecraft's answers to it.
 */
public enum PayloadVerdict {
    OK,
    NOT_PLAYING,
    UNKNOWN_BLOCK,
    OUT_OF_REACH,
    /** The level refuses interaction at the block's position. */
    PROTECTED,
    /** The player may not build. */
    MAY_NOT_BUILD;

    public static PayloadVerdict decide(
        boolean alive,
        boolean spectator,
        boolean sameLevel,
        boolean loaded,
        BooleanSupplier withinReach,
        BooleanSupplier mayInteract,
        BooleanSupplier mayBuild
    ) {
        // Ordered cheapest first; the suppliers below are only evaluated once these plain flags
        // pass.
        if (!alive || spectator) {
            return NOT_PLAYING;
        }
        // Reach and protection are meaningless for a block in another level or an unloaded chunk,
        // so those queries are skipped.
        if (!sameLevel || !loaded) {
            return UNKNOWN_BLOCK;
        }
        if (!withinReach.getAsBoolean()) {
            return OUT_OF_REACH;
        }
        if (!mayInteract.getAsBoolean()) {
            return PROTECTED;
        }
        // Build rights are asked last, only after the level allowed interaction at the position.
        return mayBuild.getAsBoolean() ? OK : MAY_NOT_BUILD;
    }
}
