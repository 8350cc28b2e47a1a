package org.solbenex.create_nuclearindustry.controlroom.link;

import net.minecraft.core.BlockPos;

/**
 * One end of the advanced link: a device addressed by a 4-character
 * {@link LinkCode}. Transmitters and receivers live in the same per-code
 * network — there is no pair to keep, so any number of either work
 * together.
 */
public interface CodeLinkable {

    /**
     * The signal this endpoint injects into its network; 0 for a
     * receiver. Read on every network recomputation.
     */
    int transmittedStrength();

    /** Sets the strongest transmitter signal this endpoint currently hears. */
    void setReceivedStrength(int strength);

    /**
     * True for receivers; the network only writes strength to listening endpoints.
     */
    boolean isListening();

    /**
     * False makes the next network recompute drop this endpoint.
     */
    boolean isAlive();

    String code();

    BlockPos location();
}
