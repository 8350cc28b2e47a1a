// Stand-in for the host: Minecraft's RandomSpreadStructurePlacement (one start per grid cell of spacing chunks).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;

import net.minecraft.core.Vec3i;

public class RandomSpreadStructurePlacement extends StructurePlacement {
	/**
	 * Spacing, separation and spread type are only checked, not stored; Minecraft's placement
	 * keeps them.
	 */
	public RandomSpreadStructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency, int salt,
			Optional<ExclusionZone> exclusionZone, int spacing, int separation, RandomSpreadType spreadType) {
		super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
		if (spacing <= separation) throw new IllegalArgumentException("Spacing has to be larger than separation");
	}

	public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
		this(Vec3i.ZERO, FrequencyReductionMethod.DEFAULT, 1.0F, salt, Optional.empty(), spacing, separation, spreadType);
	}
}
