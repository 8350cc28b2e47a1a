/*
 * Defines a beamline element block whose horizontal FACING is reported as the beam's exit side;
 * its beam role is fixed per instance. Placement sets FACING to the player's horizontal direction,
 * and a wrench turns it clockwise. beamRole and beamExit expose the role and the facing to
 * beamline code through BeamElementBlock.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementBlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;

/**
 * A beamline element whose horizontal facing is the beam's exit direction.
 */
public class BeamDirectionalBlock extends HorizontalDirectionalBlock
        implements BeamElementBlock, IWrenchable {

    private final BeamElementRole role;
    /**
     * The codec is per instance because the role is a constructor argument; the lambda captures
     * this instance's role for rebuilt copies.
     */
    private final MapCodec<BeamDirectionalBlock> codec;

    public BeamDirectionalBlock(BeamElementRole role, BlockBehaviour.Properties properties) {
        super(properties);
        this.role = role;
        this.codec = simpleCodec(p -> new BeamDirectionalBlock(role, p));
        // The default state faces north until placement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The exit faces the way the player is looking, whereas TargetStationBlock faces toward
        // the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockState getRotatedBlockState(BlockState state, Direction targetedFace) {
        // Each wrench use turns the block a quarter turn clockwise, whatever face is clicked. For
        // example, NORTH becomes EAST, and four uses return it to the start.
        return state.setValue(FACING, state.getValue(FACING).getClockWise());
    }

    @Override
    public BeamElementRole beamRole(BlockState state) {
        return role;
    }

    @Override
    public Direction beamExit(BlockState state) {
        return state.getValue(FACING);
    }
}
