// Stand-in for the host: Minecraft's StructurePlaceSettings (how to place a template; kept as set).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
	private Rotation rotation = Rotation.NONE;
	private Mirror mirror = Mirror.NONE;
	private boolean ignoreEntities;
	private boolean knownShape;
	private final java.util.List<StructureProcessor> processors = new java.util.ArrayList<>();
	private net.minecraft.util.RandomSource random;

	public StructurePlaceSettings setRotation(Rotation rotation) {
		this.rotation = rotation;
		return this;
	}

	public StructurePlaceSettings setMirror(Mirror mirror) {
		this.mirror = mirror;
		return this;
	}

	public StructurePlaceSettings setIgnoreEntities(boolean ignore) {
		this.ignoreEntities = ignore;
		return this;
	}

	public StructurePlaceSettings setKnownShape(boolean knownShape) {
		this.knownShape = knownShape;
		return this;
	}

	public boolean getKnownShape() {
		return knownShape;
	}

	public StructurePlaceSettings addProcessor(StructureProcessor processor) {
		processors.add(processor);
		return this;
	}

	public StructurePlaceSettings clearProcessors() {
		processors.clear();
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
		if (random != null) return random;
		return net.minecraft.util.RandomSource.create(pos == null ? 0L : pos.asLong());
	}

	public Rotation getRotation() {
		return rotation;
	}

	public Mirror getMirror() {
		return mirror;
	}

	public boolean isIgnoreEntities() {
		return ignoreEntities;
	}
}
