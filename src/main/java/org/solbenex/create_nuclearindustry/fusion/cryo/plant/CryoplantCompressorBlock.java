/*
 * Directional kinetic block for a cryoplant compressor. Placement faces it toward the player.
 * Shaft input is allowed only on the facing side and along that axis, and rotating the block
 * rotates its facing with it. After a wrench changes its state on the server, each controller that
 * MultiblockRegistry reports as affecting the position is asked to revalidate its structure. The
 * block entity type comes from CryoRegistry.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

public class CryoplantCompressorBlock extends KineticBlock implements IBE<CryoplantCompressorBlockEntity> {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public static final MapCodec<CryoplantCompressorBlock> CODEC = simpleCodec(CryoplantCompressorBlock::new);

    public CryoplantCompressorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Setting FACING here is needed because the property is added in
        // createBlockStateDefinition. Without it the default state would have no chosen direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends CryoplantCompressorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
        super.createBlockStateDefinition(builder);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the look direction makes the facing side point back at the placing
        // player.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side connects to a shaft, so the compressor takes rotation from one face
        // only.
        return face == state.getValue(FACING);
    }

    @Override
    public BlockState updateAfterWrenched(BlockState newBlockState, UseOnContext context) {
        // Revalidation runs on the server only, for every controller returned for the clicked
        // position. The player is passed along, and the state is then refreshed from neighbour
        // shapes.
        if (!context.getLevel().isClientSide) {
            for (CryoplantControllerBlockEntity controller : MultiblockRegistry.affecting(
                    context.getLevel(), context.getClickedPos(), CryoplantControllerBlockEntity.class)) {
                controller.requestStructureRevalidation(context.getPlayer());
            }
        }
        return Block.updateFromNeighbourShapes(newBlockState, context.getLevel(), context.getClickedPos());
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Keeps the kinetic axis in line with the single shaft face, so the block turns along the
        // FACING axis.
        return state.getValue(FACING).getAxis();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public Class<CryoplantCompressorBlockEntity> getBlockEntityClass() {
        return CryoplantCompressorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CryoplantCompressorBlockEntity> getBlockEntityType() {
        return CryoRegistry.CRYOPLANT_COMPRESSOR_ENTITY.get();
    }
}
