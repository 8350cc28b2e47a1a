/*
 * Controller block entity for a steam-tier turbine: it supplies its registered type and a fixed
 * STEAM tier, and inherits all controller behaviour from AbstractTurbineControllerBlockEntity.
 */
package org.solbenex.create_nuclearindustry.reactor.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * Steam-turbine controller.
 */
public class TurbineOutputBlockEntity extends AbstractTurbineControllerBlockEntity {

    public TurbineOutputBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.TURBINE_OUTPUT.get(), pos, state);
    }

    @Override
    public TurbineTier tier() {
        // Declared public, so callers outside the class hierarchy can read the controller's tier.
        return TurbineTier.STEAM;
    }
}
