package org.solbenex.create_nuclearindustry.isotope.smoke;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;

/**
 * A smoke detector's block entity; it holds no state of its own.
 */
public class SmokeDetectorBlockEntity extends BlockEntity {

    public SmokeDetectorBlockEntity(final BlockPos pos, final BlockState state) {
        // The type comes from the registry holder, so this entity can only be built after the
        // registry has filled SMOKE_DETECTOR_ENTITY.
        super(IsotopeRegistry.SMOKE_DETECTOR_ENTITY.get(), pos, state);
    }
}
