/*
 * A Create kinetic block that turns only about the vertical axis and accepts a shaft only on its
 * bottom face. It names the scrubber block entity class and its registered type, so the block
 * entity is created and looked up through the IBE helpers. On removal it hands off to
 * IBE.onRemove.
 */
package org.solbenex.create_nuclearindustry.radiation.scrubber;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;

/**
 * A kinetic block driven by a shaft from {@linkplain KineticBlock#hasShaftTowards below} on the vertical axis. Its
 * block entity scrubs contamination from nearby chunks.
 */
public class RadiationScrubberBlock extends KineticBlock implements IBE<RadiationScrubberBlockEntity> {
    /**
     * Built from the properties constructor and returned by codec().
     */
    public static final MapCodec<RadiationScrubberBlock> CODEC = simpleCodec(RadiationScrubberBlock::new);

    public RadiationScrubberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RadiationScrubberBlock> codec() {
        return CODEC;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the bottom face reports a shaft, so shafts on the sides or top do not connect.
        return face == Direction.DOWN;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is destroyed here, so the waste inside drops.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<RadiationScrubberBlockEntity> getBlockEntityClass() {
        return RadiationScrubberBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RadiationScrubberBlockEntity> getBlockEntityType() {
        // The type is read from its registry holder on each call.
        return AllNuclearEntities.RADIATION_SCRUBBER.get();
    }
}
