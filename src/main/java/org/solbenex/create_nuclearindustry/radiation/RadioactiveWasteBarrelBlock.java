package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.waste.WastePackageBlock;

/** A radioactive waste barrel, behaving as a waste package block. */
public class RadioactiveWasteBarrelBlock extends WastePackageBlock {

    /**
     * Adds nothing to the waste package block; it exists as its own block type.
     */
    public RadioactiveWasteBarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
