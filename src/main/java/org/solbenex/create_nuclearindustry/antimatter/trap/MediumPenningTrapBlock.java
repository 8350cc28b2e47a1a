/*
 * Defines the two-block-tall trap, whose states pair FACING with HALF and whose lower half is the
 * master. Hand placement checks the space above in getStateForPlacement and then fills that space
 * in setPlacedBy. The place method sets both halves directly, for placement from code. masterPos
 * and parts map either half to the lower position, and the base class uses them to send comparator
 * reads, clicks, goggle lines and removal to the one block entity.
 */
package org.solbenex.create_nuclearindustry.antimatter.trap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;

/**
 * The two-block trap. The lower half is the master and holds the block entity; the upper half
 * answers through it.
 */
public class MediumPenningTrapBlock extends PenningTrapBlock {

    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions are
     * valid values.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * LOWER or UPPER; only LOWER counts as master, so through the base newBlockEntity only the
     * lower half gets a block entity.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public MediumPenningTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is a lower half facing north; setPlacedBy and place derive the upper half
        // from a state like this by switching HALF only.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos above = context.getClickedPos().above();
        // The upper half needs a replaceable block below the build limit, or nothing is placed.
        if (above.getY() >= level.getMaxBuildHeight() || !level.getBlockState(above).canBeReplaced(context)) {
            // Returning null makes the placement fail, so neither half is placed.
            return null;
        }
        // The opposite of the placer's look direction turns the front toward the placer; HALF
        // stays LOWER from the default state.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Runs after the lower half is set and copies its facing into the upper half;
        // getStateForPlacement already checked that this space was free.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /**
     * Sets both halves with no space checks, overwriting whatever stands there.
     */
    public void place(Level level, BlockPos lower, Direction facing) {
        BlockState state = defaultBlockState().setValue(FACING, facing);
        level.setBlock(lower, state.setValue(HALF, DoubleBlockHalf.LOWER), Block.UPDATE_ALL);
        // Both halves share one facing; the lower half is set first, so the master exists before
        // the upper half points at it.
        level.setBlock(lower.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    public TrapTier tier() {
        return TrapTier.MEDIUM;
    }

    @Override
    public boolean isMaster(BlockState state) {
        // getValue throws if the state lacks HALF, unlike masterPos, which tolerates such states.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public BlockPos masterPos(BlockState state, BlockPos pos) {
        // States without HALF are treated as their own master.
        return state.hasProperty(HALF) && state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    public List<BlockPos> parts(BlockState state, BlockPos pos) {
        // Example: an upper half at y=65 gives [y=64, y=65], and the lower half at y=64 gives the
        // same list, so removal reaches both halves from either one.
        BlockPos lower = masterPos(state, pos);
        return List.of(lower, lower.above());
    }
}
