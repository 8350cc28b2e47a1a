package org.solbenex.create_nuclearindustry.controlroom;

import net.minecraft.nbt.CompoundTag;

/**
 * A device whose settings a panel can configure, slot by slot.
 */
public interface ConfigurableDevice {

    /**
     * Applies {@code config} to {@code slot}; returns whether it was applied.
     */
    boolean configure(int slot, CompoundTag config);
}
