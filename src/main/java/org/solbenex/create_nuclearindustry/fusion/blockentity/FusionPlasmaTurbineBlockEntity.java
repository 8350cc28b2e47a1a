/*
 * Plasma-tier turbine controller block entity. It registers under the FUSION_PLASMA_TURBINE type
 * and otherwise relies on the inherited turbine controller logic, with tier() as its only
 * override.
 */
package org.solbenex.create_nuclearindustry.fusion.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * A plasma turbine controller: a turbine controller of the {@link TurbineTier#PLASMA} tier.
 */
public class FusionPlasmaTurbineBlockEntity extends AbstractTurbineControllerBlockEntity {

    public FusionPlasmaTurbineBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.FUSION_PLASMA_TURBINE.get(), pos, state);
    }

    @Override
    public TurbineTier tier() {
        // A constant, so the tier never depends on block state.
        return TurbineTier.PLASMA;
    }
}
