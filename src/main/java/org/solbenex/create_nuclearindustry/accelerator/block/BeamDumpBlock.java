/*
 * Defines the beam dump block: a plain block with a BeamDumpBlockEntity that always reports the
 * DUMP beam role. Removal is handed to IBE.onRemove along with the old and new states.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.BeamDumpBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementBlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;

/** Beam dump element of the beamline. */
public class BeamDumpBlock extends Block implements IBE<BeamDumpBlockEntity>, BeamElementBlock, IWrenchable {
    public BeamDumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BeamElementRole beamRole(BlockState state) {
        // The role does not depend on the state; the block has no facing property.
        return BeamElementRole.DUMP;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Passes both states to the helper; the movedByPiston flag is not forwarded.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<BeamDumpBlockEntity> getBlockEntityClass() {
        return BeamDumpBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BeamDumpBlockEntity> getBlockEntityType() {
        // Looks up the entity type from the registry holder on each call.
        return AcceleratorRegistry.BEAM_DUMP_ENTITY.get();
    }
}
