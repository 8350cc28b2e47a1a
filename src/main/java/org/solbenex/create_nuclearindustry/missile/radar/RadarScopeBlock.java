/*
 * A horizontally facing block that turns toward the player who places it, and whose block entity
 * is a RadarScopeBlockEntity resolved through Create's IBE helper and SCOPE_ENTITY.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class RadarScopeBlock extends HorizontalDirectionalBlock
        implements IBE<RadarScopeBlockEntity> {
    /**
     * Codec required by HorizontalDirectionalBlock; it rebuilds the block from its properties
     * alone.
     */
    public static final MapCodec<RadarScopeBlock> CODEC =
            simpleCodec(RadarScopeBlock::new);

    public RadarScopeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING is already part of the state definition here because the Block constructor calls
        // createBlockStateDefinition first.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The player's horizontal look direction is reversed, so the front faces them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public Class<RadarScopeBlockEntity> getBlockEntityClass() {
        return RadarScopeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RadarScopeBlockEntity> getBlockEntityType() {
        return RadarRegistry.SCOPE_ENTITY.get();
    }
}
