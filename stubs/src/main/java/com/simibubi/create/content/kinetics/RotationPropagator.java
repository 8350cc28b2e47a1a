// Stand-in for the host: Create's rotation propagation; only the neighbour and ratio lookups are stood in, no network is driven.
package com.simibubi.create.content.kinetics;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class RotationPropagator {

	/** Shafts facing each other along one axis turn at the same speed; anything else is not coupled. */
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
			return 0;
		return from.getRotationSpeedModifier(direction) * to.getRotationSpeedModifier(direction.getOpposite());
	}

	private static List<BlockPos> getPotentialNeighbourLocations(KineticBlockEntity be) {
		List<BlockPos> neighbours = new ArrayList<>();
		for (Direction direction : Direction.values())
			neighbours.add(be.getBlockPos().relative(direction));
		return neighbours;
	}
}
