// Stand-in for the host: Minecraft's CountPlacement (tries a feature a number of times).
package net.minecraft.world.level.levelgen.placement;

public class CountPlacement extends PlacementModifier {
	private CountPlacement() {
	}

	/**
	 * The count is dropped.
	 */
	public static CountPlacement of(int count) {
		return new CountPlacement();
	}
}
