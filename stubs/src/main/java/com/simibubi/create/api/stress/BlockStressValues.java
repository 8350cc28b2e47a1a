// Stand-in for the host: Create's stress impacts, capacities and rated speeds per block.
package com.simibubi.create.api.stress;

import java.util.function.DoubleSupplier;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.world.level.block.Block;

public final class BlockStressValues {

	public static final SimpleRegistry<Block, DoubleSupplier> IMPACTS = SimpleRegistry.create();
	public static final SimpleRegistry<Block, DoubleSupplier> CAPACITIES = SimpleRegistry.create();
	public static final SimpleRegistry<Block, GeneratedRpm> RPM = SimpleRegistry.create();

	private BlockStressValues() {
	}

	public static double getImpact(Block block) {
		DoubleSupplier value = IMPACTS.get(block);
		return value == null ? 0 : value.getAsDouble();
	}

	public static double getCapacity(Block block) {
		DoubleSupplier value = CAPACITIES.get(block);
		return value == null ? 0 : value.getAsDouble();
	}

	public record GeneratedRpm(int value, boolean mayGenerateLess) {
	}
}
