// Stand-in for the host: Create's rotation propagation: the neighbour and ratio lookups, and a speed handed down a line from a block that has a source.
package com.simibubi.create.content.kinetics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.pump.PumpBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class RotationPropagator {

	/**
	 * Shafts facing each other along one axis turn at the same speed; a mechanical pump and a small cogwheel side by
	 * side on one axis mesh and turn against each other; anything else is not coupled.
	 */
	private static float getRotationSpeedModifier(KineticBlockEntity from, KineticBlockEntity to) {
		BlockState stateFrom = from.getBlockState();
		BlockState stateTo = to.getBlockState();
		if (!(stateFrom.getBlock() instanceof IRotate definitionFrom) || !(stateTo.getBlock() instanceof IRotate definitionTo))
			return 0;
		BlockPos diff = to.getBlockPos().subtract(from.getBlockPos());
		Direction direction = Direction.getNearest(diff.getX(), diff.getY(), diff.getZ());
		if (from.getLevel() == null)
			return 0;
		boolean connectedByAxis = definitionFrom.hasShaftTowards(from.getLevel(), from.getBlockPos(), stateFrom, direction)
				&& definitionTo.hasShaftTowards(to.getLevel(), to.getBlockPos(), stateTo, direction.getOpposite());
		if (!connectedByAxis)
			return meshesWithPump(stateFrom, stateTo, direction) ? -1 : 0;
		return from.getRotationSpeedModifier(direction) * to.getRotationSpeedModifier(direction.getOpposite());
	}

	/**
	 * Hands the speed of {@code added} down every line coupled to it (not back to its own source): each block
	 * takes the speed of the block before it times the ratio between them, that block as its source and, when its
	 * speed changes, the sequenced move it carries. A block no longer coupled to the block it took its speed from stops, and so
	 * does the line behind it. The blocks still coupled join the network of {@code added} (a new one when
	 * {@code added} is a source of its own), which then weighs their stress against its capacity; the
	 * stopped ones leave theirs.
	 */
	public static void handleAdded(Level world, BlockPos pos, KineticBlockEntity added) {
		Set<BlockPos> visited = new HashSet<>();
		visited.add(pos);
		KineticNetwork network;
		if (added.hasSource()) {
			visited.add(pos.relative(added.getSourceFacing()));
			network = added.getOrCreateNetwork();
		} else {
			network = new KineticNetwork();
			network.add(added);
		}
		Set<KineticBlockEntity> coupled = new HashSet<>();
		coupled.add(added);
		ArrayDeque<KineticBlockEntity> queue = new ArrayDeque<>();
		queue.add(added);
		while (!queue.isEmpty()) {
			KineticBlockEntity from = queue.poll();
			for (BlockPos next : getPotentialNeighbourLocations(from)) {
				if (visited.contains(next) || !(world.getBlockEntity(next) instanceof KineticBlockEntity to))
					continue;
				float modifier = getRotationSpeedModifier(from, to);
				boolean fedByFrom = to.hasSource() && next.relative(to.getSourceFacing()).equals(from.getBlockPos());
				if (modifier == 0 && !fedByFrom)
					continue;
				visited.add(next);
				float previous = to.getTheoreticalSpeed();
				to.setSource(modifier == 0 ? null : from.getBlockPos());
				// A sequenced move travels with a change of speed; a block whose speed stays keeps the one it has.
				if (from.getTheoreticalSpeed() * modifier != previous)
					to.sequenceContext = from.sequenceContext;
				// The speed is simply overwritten here; Create breaks a block driven at
				// conflicting speeds or faster than its configured maximum.
				to.setSpeed(from.getTheoreticalSpeed() * modifier);
				if (to.getTheoreticalSpeed() != previous)
					to.onSpeedChanged(previous);
				if (modifier != 0 && coupled.contains(from)) {
					coupled.add(to);
					network.add(to);
				} else {
					to.leaveNetwork();
				}
				queue.add(to);
			}
		}
	}

	/** The blocks that took their speed from the block at {@code pos}, and the lines behind them, stop. */
	public static void handleRemoved(Level world, BlockPos pos) {
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		queue.add(pos);
		Set<BlockPos> visited = new HashSet<>(queue);
		while (!queue.isEmpty()) {
			BlockPos from = queue.poll();
			for (Direction direction : Direction.values()) {
				BlockPos next = from.relative(direction);
				if (visited.contains(next) || !(world.getBlockEntity(next) instanceof KineticBlockEntity to) || to.isRemoved()
						|| !to.hasSource() || !next.relative(to.getSourceFacing()).equals(from))
					continue;
				visited.add(next);
				float previous = to.getTheoreticalSpeed();
				to.leaveNetwork();
				to.setSource(null);
				to.setSpeed(0);
				if (previous != 0)
					to.onSpeedChanged(previous);
				queue.add(next);
			}
		}
	}

	private static List<BlockPos> getPotentialNeighbourLocations(KineticBlockEntity be) {
		List<BlockPos> neighbours = new ArrayList<>();
		for (Direction direction : Direction.values())
			neighbours.add(be.getBlockPos().relative(direction));
		return neighbours;
	}

	/** A pump and a small cogwheel whose axes match, next to each other across that axis. */
	private static boolean meshesWithPump(BlockState a, BlockState b, Direction towards) {
		boolean pumpAndCog = a.getBlock() instanceof PumpBlock && isSmallCog(b) || b.getBlock() instanceof PumpBlock && isSmallCog(a);
		if (!pumpAndCog)
			return false;
		Direction.Axis axisA = ((IRotate) a.getBlock()).getRotationAxis(a);
		Direction.Axis axisB = ((IRotate) b.getBlock()).getRotationAxis(b);
		return axisA == axisB && towards.getAxis() != axisA;
	}

	private static boolean isSmallCog(BlockState state) {
		return state.getBlock() == AllBlocks.COGWHEEL.get();
	}
}
