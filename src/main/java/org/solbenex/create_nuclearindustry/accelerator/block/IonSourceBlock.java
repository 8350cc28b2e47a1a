/*
 * Defines the ion source block: a ShaftFacingBlock with an IonSourceBlockEntity that reports the
 * ION_SOURCE beam role. Its only change to placement is the default facing. When ShaftFacingBlock
 * finds no single adjacent shaft, or the player sneaks, the source faces up instead of toward the
 * player.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementBlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;

/** Ion source element of the beamline. */
public class IonSourceBlock extends ShaftFacingBlock implements IBE<IonSourceBlockEntity>, BeamElementBlock {
    public IonSourceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Faces up when no shaft decides the facing. */
    @Override
    protected Direction defaultFacing(BlockPlaceContext context) {
        // Fixed at UP regardless of where the player looks.
        return Direction.UP;
    }

    @Override
    public BeamElementRole beamRole(BlockState state) {
        // Reports the same role in every state and facing.
        return BeamElementRole.ION_SOURCE;
    }

    @Override
    public Class<IonSourceBlockEntity> getBlockEntityClass() {
        return IonSourceBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends IonSourceBlockEntity> getBlockEntityType() {
        // Looks up the entity type from the registry holder on each call.
        return AcceleratorRegistry.ION_SOURCE_ENTITY.get();
    }
}
