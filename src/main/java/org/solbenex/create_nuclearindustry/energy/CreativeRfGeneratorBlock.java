/*
 * Defines the creative generator block, binding it to CreativeRfGeneratorBlockEntity through
 * Create's IBE interface and letting only creative-mode players remove it with a sneak-wrench.
 */
package org.solbenex.create_nuclearindustry.energy;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Simulates a RF/FE generator. Creativa permite retirar con Shift + llave.
 */
public class CreativeRfGeneratorBlock extends Block implements IBE<CreativeRfGeneratorBlockEntity>, IWrenchable {

    public CreativeRfGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {

        // A missing player or a non-creative one gets PASS, so the wrench does nothing. Since the
        // block is registered with strength -1, it cannot be mined either, which leaves survival
        // players no way to remove it.
        if (context.getPlayer() == null || !context.getPlayer().isCreative())
            return InteractionResult.PASS;

        // Only creative players reach IWrenchable's default sneak-wrench handling.
        return IWrenchable.super.onSneakWrenched(state, context);

    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Delegates to IBE's helper, which handles the block entity when the block is replaced.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<CreativeRfGeneratorBlockEntity> getBlockEntityClass() {
        return CreativeRfGeneratorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CreativeRfGeneratorBlockEntity> getBlockEntityType() {
        // The type comes from the deferred holder, so this only works once registration has
        // finished.
        return EnergyRegistry.CREATIVE_RF_GENERATOR_ENTITY.get();
    }

}
