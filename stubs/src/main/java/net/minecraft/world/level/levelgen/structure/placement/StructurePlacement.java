// Stand-in for the host: Minecraft's StructurePlacement (where the structures of a set may start; kept as data).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class StructurePlacement {
	/**
	 * Stores none of its arguments; Minecraft's placement keeps them all.
	 */
	protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency, int salt, Optional<ExclusionZone> exclusionZone) {
	}

	public enum FrequencyReductionMethod {
		DEFAULT
	}

	/** Keeps this set's structures a number of chunks away from another set. */
	public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
	}
}
