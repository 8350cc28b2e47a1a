/*
 * A table-height module surface that faces back toward its placer. It re-runs ModuleSurfaceBlock's
 * connect on placement and again whenever a horizontal neighbour changes, so neighbouring tables
 * join into one run. Its outline is one fixed box whatever the facing.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The control table — a flat module surface on a cabinet; tables side by side join into one run. */
public class ControlTableBlock extends ModuleSurfaceBlock {
    /**
     * Built by simpleCodec from the properties constructor; codec() hands out this single
     * instance.
     */
    public static final MapCodec<ControlTableBlock> CODEC = simpleCodec(ControlTableBlock::new);

    /* The cabinet, with its top at SurfaceGeometry.TABLE_TOP; the same for every facing. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, SurfaceGeometry.TABLE_TOP, 16);

    public ControlTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public ModuleSurface surface() {
        // TABLE marks this block as the cabinet kind, where the wall panel reports WALL.
        return ModuleSurface.TABLE;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The table faces back toward the placing player.
        BlockState state = defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        // connect reads the level around the clicked position, so the joined state is worked out
        // before the block is set.
        return connect(state, ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateShape(
            BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side neighbours can join, so vertical updates keep the state as is.
        return direction.getAxis().isHorizontal() ? connect(state, level, pos) : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape ignores facing and connection state, so one static box serves every state.
        return SHAPE;
    }
}
