/*
 * Plasma-tier turbine fluid port. It supplies its registered block entity type and reports
 * TurbineTier.PLASMA from tier(), leaving all fluid handling to the inherited turbine port.
 */
package org.solbenex.create_nuclearindustry.fusion.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.turbine.TurbinePortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * A fluid port of a plasma-tier turbine.
 */
public class FusionTurbineFluidPortBlockEntity extends TurbinePortBlockEntity {

    public FusionTurbineFluidPortBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.FUSION_TURBINE_FLUID_PORT.get(), pos, state);
    }

    @Override
    protected TurbineTier tier() {
        // A fixed value that does not depend on block state.
        return TurbineTier.PLASMA;
    }
}
