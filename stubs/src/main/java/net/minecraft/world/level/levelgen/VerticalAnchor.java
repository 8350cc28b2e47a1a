// Stand-in for the host: Minecraft's VerticalAnchor (a y level: absolute or from the top or bottom).
package net.minecraft.world.level.levelgen;

public record VerticalAnchor(int value, int kind) {
	private static final int ABSOLUTE = 0;
	private static final int ABOVE_BOTTOM = 1;
	private static final int BELOW_TOP = 2;

	public static VerticalAnchor absolute(int y) {
		return new VerticalAnchor(y, ABSOLUTE);
	}

	public int resolveY(WorldGenerationContext context) {
		return switch (kind) {
			case ABOVE_BOTTOM -> context.getMinGenY() + value;
			case BELOW_TOP -> context.getMinGenY() + context.getGenDepth() - 1 - value;
			default -> value;
		};
	}
}
