/*
 * Fluid port block for a steam turbine casing. It keeps the parent fluid port's facing, mode and
 * wrench handling but creates a TurbineFluidPortBlockEntity. When its mode changes it makes that
 * port check its turbine link again, because the structure counts ports by mode. Its ticker runs
 * only on the server, where the entity relinks and moves fluid.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.blockentity.TurbineFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbinePortBlockEntity;

/**
 * Fluid port in a steam turbine's casing: INPUT takes steam into the turbine, OUTPUT gives the
 * condensate back. Wrench to switch the mode, sneak-wrench to turn its face.
 */
public class TurbineFluidPortBlock extends ReactorFluidPortBlock {
    /**
     * Returned by codec(), so this subclass is rebuilt from its properties rather than as the
     * parent port.
     */
    public static final MapCodec<TurbineFluidPortBlock> CODEC = simpleCodec(TurbineFluidPortBlock::new);

    public TurbineFluidPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TurbineFluidPortBlock> codec() {
        return CODEC;
    }

    /**
     * Given the wrench's context. The port at the clicked position is relinked only when its
     * entity is a TurbinePortBlockEntity; otherwise nothing happens.
     */
    @Override
    protected void modeChanged(UseOnContext context) {
        // The structure counts its ports by mode, so it is checked again.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TurbinePortBlockEntity port) port.refreshLink();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TurbineFluidPortBlockEntity(pos, state);
    }

    /**
     * A null ticker on the client, or for another type, keeps the unchecked cast in the lambda
     * correct.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port only relinks and moves fluid on the server.
        return !level.isClientSide && type == AllNuclearEntities.TURBINE_FLUID_PORT.get()
            ? (l, p, s, be) -> ((TurbineFluidPortBlockEntity) be).tick() : null;
    }
}
