package org.solbenex.create_nuclearindustry.accelerator.api;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** A peripheral that contributes to an accelerator controller it is bound to. */
public interface AcceleratorAttachment {
    /** Publish this peripheral's contribution. */
    void contribute(AcceleratorSupply.Builder supply);

    /**
     * Receive the accelerator's simulation result.
     * Default: ignore.
     */
    default void observe(BeamReadings readings) {}

    /** Bind or unbind the controller this peripheral is wired to. */
    default void bind(@Nullable BlockPos controller) {}
}
