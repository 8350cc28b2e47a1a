// Stand-in for the host: Minecraft's StructurePlaceSettings (how to place a template; kept as set).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
	private final java.util.List<StructureProcessor> processors = new java.util.ArrayList<>();
	private net.minecraft.util.RandomSource random;

	/**
	 * The rotation and known-shape flags are dropped in this stub; Minecraft stores both.
	 */
	public StructurePlaceSettings setRotation(Rotation rotation) {
		return this;
	}

	public StructurePlaceSettings setKnownShape(boolean knownShape) {
		return this;
	}

	public StructurePlaceSettings addProcessor(StructureProcessor processor) {
		processors.add(processor);
		return this;
	}

	public java.util.List<StructureProcessor> getProcessors() {
		return processors;
	}

	public StructurePlaceSettings setRandom(net.minecraft.util.RandomSource random) {
		this.random = random;
		return this;
	}

	public boolean hasRandom() {
		return random != null;
	}

	/** The random given, or one seeded from the position. */
	public net.minecraft.util.RandomSource getRandom(net.minecraft.core.BlockPos pos) {
		// A null pos gives seed 0 here; Minecraft seeds from the clock then.
		if (random != null) return random;
		return net.minecraft.util.RandomSource.create(pos == null ? 0L : pos.asLong());
	}
}
