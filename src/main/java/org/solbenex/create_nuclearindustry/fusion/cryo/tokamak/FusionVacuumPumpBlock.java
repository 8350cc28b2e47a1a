package org.solbenex.create_nuclearindustry.fusion.cryo.tokamak;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * A rotating vacuum pump on the torus shell. A directional kinetic block whose
 * work depends on the shaft speed the Create network feeds it.
 *
 * <p>Its {@link #FACING} names the axis it spins around; it takes its shaft
 * input on the {@linkplain #hasShaftTowards facing side}.
 */
public class FusionVacuumPumpBlock extends KineticBlock implements IBE<FusionVacuumPumpBlockEntity>, TokamakShellBlock {
	public static final DirectionProperty FACING = BlockStateProperties.FACING;
	public static final MapCodec<FusionVacuumPumpBlock> CODEC = simpleCodec(FusionVacuumPumpBlock::new);

	public FusionVacuumPumpBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends FusionVacuumPumpBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// FACING is added before the superclass properties; the default state in the constructor
		// depends on it being registered here.
		builder.add(FACING);
		super.createBlockStateDefinition(builder);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Faces back toward the placer.
		return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
	}

	/** Accepts a shaft only on its facing side. */
	@Override
	public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
		// Only the FACING face takes a shaft; the opposite face on the same axis does not connect.
		return face == state.getValue(FACING);
	}

	@Override
	public Direction.Axis getRotationAxis(BlockState state) {
		// Both FACING and its opposite map to the same axis, so rotation follows the axis alone.
		return state.getValue(FACING).getAxis();
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public Class<FusionVacuumPumpBlockEntity> getBlockEntityClass() {
		return FusionVacuumPumpBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends FusionVacuumPumpBlockEntity> getBlockEntityType() {
		return CryoRegistry.FUSION_VACUUM_PUMP_ENTITY.get();
	}

	/** Takes the vacuum pump role in the tokamak shell. */
	@Override
	public TokamakShellRole tokamakRole(BlockState state) {
		// Every state takes the same role, so FACING does not affect the shell check.
		return TokamakShellRole.VACUUM_PUMP;
	}
}
