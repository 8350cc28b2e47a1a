// Stand-in for the host: Minecraft's StructurePlacement (where the structures of a set may start; kept as data).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class StructurePlacement {
	private final Vec3i locateOffset;
	private final FrequencyReductionMethod frequencyReductionMethod;
	private final float frequency;
	private final int salt;
	private final Optional<ExclusionZone> exclusionZone;

	protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency, int salt, Optional<ExclusionZone> exclusionZone) {
		this.locateOffset = locateOffset;
		this.frequencyReductionMethod = frequencyReductionMethod;
		this.frequency = frequency;
		this.salt = salt;
		this.exclusionZone = exclusionZone;
	}

	public Vec3i locateOffset() {
		return locateOffset;
	}

	public FrequencyReductionMethod frequencyReductionMethod() {
		return frequencyReductionMethod;
	}

	public float frequency() {
		return frequency;
	}

	public int salt() {
		return salt;
	}

	public Optional<ExclusionZone> exclusionZone() {
		return exclusionZone;
	}

	public enum FrequencyReductionMethod {
		DEFAULT, LEGACY_TYPE_1, LEGACY_TYPE_2, LEGACY_TYPE_3
	}

	/** Keeps this set's structures a number of chunks away from another set. */
	public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
	}
}
