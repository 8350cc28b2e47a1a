/*
 * Plasma turbine fluid port block that reuses TurbineFluidPortBlock's behaviour and only swaps in
 * FusionTurbineFluidPortBlockEntity and its own codec. Its ticker is built only on the server and
 * calls the entity's tick every game tick.
 */
package org.solbenex.create_nuclearindustry.fusion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionTurbineFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineFluidPortBlock;

/**
 * Fluid port in a plasma turbine's casing: INPUT takes plasma steam into the turbine, OUTPUT gives
 * the condensate back. The steam port with the plasma tier's block entity.
 */
public class FusionTurbineFluidPortBlock extends TurbineFluidPortBlock {
    /**
     * Codec built from the properties-only constructor, so the block serializes as this subclass
     * rather than the steam port.
     */
    public static final MapCodec<FusionTurbineFluidPortBlock> CODEC = simpleCodec(FusionTurbineFluidPortBlock::new);

    public FusionTurbineFluidPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FusionTurbineFluidPortBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed port gets the plasma tier's entity, whose tick the server ticker below
        // drives.
        return new FusionTurbineFluidPortBlockEntity(pos, state);
    }

    /**
     * Returning null on the client and for any other block entity type means no ticker is
     * registered there.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port only relinks and moves fluid on the server.
        return !level.isClientSide && type == AllNuclearEntities.FUSION_TURBINE_FLUID_PORT.get()
            ? (l, p, s, be) -> ((FusionTurbineFluidPortBlockEntity) be).tick() : null;
    }
}
