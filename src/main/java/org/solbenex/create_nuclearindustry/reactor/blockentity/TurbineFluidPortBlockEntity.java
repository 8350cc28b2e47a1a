/*
 * Binds a turbine casing port to its registered block-entity type and fixes its tier at STEAM; all
 * other port behaviour is inherited from TurbinePortBlockEntity.
 */
package org.solbenex.create_nuclearindustry.reactor.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.turbine.TurbinePortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * Fluid port on the casing of a steam-tier turbine.
 */
public class TurbineFluidPortBlockEntity extends TurbinePortBlockEntity {

    public TurbineFluidPortBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.TURBINE_FLUID_PORT.get(), pos, state);
    }

    @Override
    protected TurbineTier tier() {
        // Returning STEAM is what ties this port to steam-tier turbines rather than another
        // TurbineTier.
        return TurbineTier.STEAM;
    }
}
