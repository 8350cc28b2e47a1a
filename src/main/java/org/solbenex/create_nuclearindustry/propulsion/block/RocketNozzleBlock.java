package org.solbenex.create_nuclearindustry.propulsion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The nozzle of a rocket engine: a directional block facing the clicked face (facing down by
 * default) that carries a {@link #LIT} state. Each nozzle has a {@linkplain Jet jet} kind: thermal
 * for the {@link ThermalEngineBlock}, magnetic for the {@link AntimatterEngineBlock}.
 */
public class RocketNozzleBlock extends DirectionalBlock {
	public static final BooleanProperty LIT = BlockStateProperties.LIT;

	/** What kind of engine this nozzle serves. */
	public enum Jet {
		/** Thermal engine nozzle. */
		THERMAL,
		/** Antimatter engine (magnetic) nozzle. */
		MAGNETIC
	}

	private final Jet jet;

	public RocketNozzleBlock(final BlockBehaviour.Properties properties, final Jet jet) {
		super(properties);
		this.jet = jet;
		// New nozzles face down and start unlit until placement or the engine sets otherwise.
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.DOWN)
				.setValue(LIT, false));
	}

	@Override
	protected MapCodec<? extends DirectionalBlock> codec() {
		// The codec captures this block's jet, since the properties alone cannot tell a thermal
		// nozzle from a magnetic one.
		return simpleCodec(properties -> new RocketNozzleBlock(properties, jet));
	}

	/** Which engine this nozzle belongs to. */
	public Jet jet() {
		return jet;
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		// FACING and LIT must both be declared here, or the default state set in the constructor
		// would fail.
		builder.add(FACING, LIT);
	}

	@Override
	public BlockState getStateForPlacement(final BlockPlaceContext context) {
		// The nozzle faces the clicked face, and LIT keeps its default of false.
		return defaultBlockState().setValue(FACING, context.getClickedFace());
	}
}
