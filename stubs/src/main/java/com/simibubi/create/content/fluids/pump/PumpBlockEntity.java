// Stand-in for the host: Create's mechanical pump block entity, reduced to a plain transfer: each tick a turning
// pump moves fluid from the fluid handler at the end of the pipe run behind it to the one at the end of the run in
// front of it. No pressure or flow network is built.
package com.simibubi.create.content.fluids.pump;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

public class PumpBlockEntity extends KineticBlockEntity {

	/** mB moved per tick for each RPM of the pump's speed. */
	public static final float MB_PER_RPM = 0.5f;
	/** The longest pipe run followed from a pump. */
	private static final int MAX_RUN = 64;

	public PumpBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
		super(typeIn, pos, state);
	}

	/**
	 * The side fluid leaves the pump: its facing while it turns with a negative speed (the way a cogwheel that
	 * meshes with a motor-driven one turns it), the opposite side while the speed is positive.
	 */
	public Direction getPushDirection() {
		Direction facing = getBlockState().getValue(DirectionalKineticBlock.FACING);
		return getSpeed() > 0 ? facing.getOpposite() : facing;
	}

	@Override
	public void tick() {
		super.tick();
		Level level = getLevel();
		if (level == null || level.isClientSide)
			return;
		float speed = getSpeed();
		int rate = (int) (Math.abs(speed) * MB_PER_RPM);
		if (speed == 0 || rate <= 0)
			return;
		Direction push = getPushDirection();
		RunEnd source = followRun(level, worldPosition, push.getOpposite());
		RunEnd target = followRun(level, worldPosition, push);
		if (source == null || target == null)
			return;
		IFluidHandler from = source.handler(level);
		if (from == null)
			return;
		if (target.open()) {
			// An open end: what the pump draws spills out of it.
			from.drain(rate, FluidAction.EXECUTE);
			return;
		}
		IFluidHandler to = target.handler(level);
		if (to == null || to == from)
			return;
		FluidStack offered = from.drain(rate, FluidAction.SIMULATE);
		if (offered.isEmpty())
			return;
		int accepted = to.fill(offered.copy(), FluidAction.SIMULATE);
		if (accepted <= 0)
			return;
		FluidStack drained = from.drain(offered.copyWithAmount(accepted), FluidAction.EXECUTE);
		if (!drained.isEmpty())
			to.fill(drained, FluidAction.EXECUTE);
	}

	/** Where a pipe run ends: the block past its last pipe, entered through {@code side}; open when that block is air. */
	record RunEnd(BlockPos pos, Direction side, boolean open) {
		@Nullable IFluidHandler handler(Level level) {
			return open ? null : level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
		}
	}

	/**
	 * Follows the connected pipe blocks from {@code start} towards {@code direction} and returns the block past
	 * the last one, or null when the run is closed off or loops.
	 */
	static @Nullable RunEnd followRun(Level level, BlockPos start, Direction direction) {
		Set<BlockPos> visited = new HashSet<>();
		BlockPos pos = start.relative(direction);
		Direction travel = direction;
		for (int i = 0; i < MAX_RUN; i++) {
			if (!visited.add(pos))
				return null;
			BlockState state = level.getBlockState(pos);
			Direction entered = travel.getOpposite();
			if (state.getBlock() instanceof FluidPipeBlock) {
				if (!FluidPipeBlock.isOpenAt(state, entered))
					return null;
				Direction exit = null;
				// Only the first open side in Direction order is followed here; Create's pipe
				// network would branch.
				for (Direction side : Direction.values()) {
					if (side != entered && FluidPipeBlock.isOpenAt(state, side)) {
						exit = side;
						break;
					}
				}
				if (exit == null)
					return null;
				travel = exit;
			} else if (state.getBlock() instanceof GlassFluidPipeBlock) {
				if (state.getValue(GlassFluidPipeBlock.AXIS) != travel.getAxis())
					return null;
			} else {
				return new RunEnd(pos, entered, state.isAir());
			}
			pos = pos.relative(travel);
		}
		return null;
	}
}
