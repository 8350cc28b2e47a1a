/*
 * Reuses the reactor fluid port block, with its inherited mode and facing handling, for a cooling
 * tower. It swaps in a CoolingTowerPortBlockEntity, links the mode-change hook to that entity's
 * relinking, and ticks the entity only on the server.
 */
package org.solbenex.create_nuclearindustry.coolingtower.block;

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
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;

/**
 * Fluid port of a cooling tower, in its floor or lower wall: INPUT takes exhaust steam or hot water
 * in, OUTPUT gives the cooled water back. Wrench to switch the mode, sneak-wrench to turn its face.
 */
public class CoolingTowerFluidPortBlock extends ReactorFluidPortBlock {
    /**
     * Built by simpleCodec from the properties constructor; codec() returns it.
     */
    public static final MapCodec<CoolingTowerFluidPortBlock> CODEC = simpleCodec(CoolingTowerFluidPortBlock::new);

    public CoolingTowerFluidPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CoolingTowerFluidPortBlock> codec() {
        return CODEC;
    }

    /**
     * Overrides the inherited mode-change hook. If the clicked position holds no tower port block
     * entity, nothing is refreshed.
     */
    @Override
    protected void modeChanged(UseOnContext context) {
        // The structure counts its ports by mode, so it is checked again.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CoolingTowerPortBlockEntity port) port.refreshLink();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // This is the type that the getTicker lambda casts to, so the cast there holds.
        return new CoolingTowerPortBlockEntity(pos, state);
    }

    /**
     * On the client, or for any other block entity type, null is returned and nothing ticks. The
     * type check guards the cast in the lambda.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port only relinks and moves fluid on the server.
        return !level.isClientSide && type == AllNuclearEntities.COOLING_TOWER_FLUID_PORT.get()
            ? (l, p, s, be) -> ((CoolingTowerPortBlockEntity) be).tick() : null;
    }
}
