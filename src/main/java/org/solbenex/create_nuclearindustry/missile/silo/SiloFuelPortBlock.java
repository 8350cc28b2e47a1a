/*
 * Defines the fuel port as a silo role block with a six-way FACING state. The state is set at
 * placement from the player's look and turned when a structure rotates. It is built with role
 * "silo_fuel_port", so SiloRoleBlock supplies its tooltip.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The silo fuel port: a piece of silo casing that pipes accept. It holds nothing itself; beside the
 * launch base or the silo wall, the capability from {@link SiloFuelPort#at} exposes the column's tanks
 * through it. {@link #FACING} only turns the model.
 */
public class SiloFuelPortBlock extends SiloRoleBlock {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public SiloFuelPortBlock(BlockBehaviour.Properties properties) {
        super(properties, "silo_fuel_port");
        // NORTH is the facing whenever a state is made without a placement context.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This runs inside the Block constructor, so FACING is already defined when the
        // constructor sets the default state.
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns only horizontal facings; UP and DOWN stay as they are.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * A player looking down at the ground while placing gets DOWN, so the port faces UP.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player, so the pipe side points toward where they stood.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }
}
