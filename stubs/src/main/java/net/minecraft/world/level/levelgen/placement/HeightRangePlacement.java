// Stand-in for the host: Minecraft's HeightRangePlacement (a y drawn from a height provider).
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.heightproviders.UniformHeight;

public class HeightRangePlacement extends PlacementModifier {
	private HeightRangePlacement() {
	}

	/**
	 * Drops the height provider; Minecraft's keeps it to draw ys.
	 */
	public static HeightRangePlacement of(HeightProvider height) {
		return new HeightRangePlacement();
	}

	public static HeightRangePlacement uniform(VerticalAnchor min, VerticalAnchor max) {
		return of(UniformHeight.of(min, max));
	}
}
