// Stand-in for the host: Minecraft's HeightRangePlacement (a y drawn from a height provider).
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.heightproviders.UniformHeight;

public class HeightRangePlacement extends PlacementModifier {
	private final HeightProvider height;

	private HeightRangePlacement(HeightProvider height) {
		this.height = height;
	}

	public static HeightRangePlacement of(HeightProvider height) {
		return new HeightRangePlacement(height);
	}

	public static HeightRangePlacement uniform(VerticalAnchor min, VerticalAnchor max) {
		return of(UniformHeight.of(min, max));
	}

	public HeightProvider height() {
		return height;
	}
}
