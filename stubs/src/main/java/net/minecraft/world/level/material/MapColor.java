// Stand-in for the host: Minecraft's MapColor (a block's colour on maps).
package net.minecraft.world.level.material;

/**
 * The constants carry no id or colour value, unlike Minecraft's, which hold both.
 */
public class MapColor {
	public static final MapColor NONE = new MapColor();
	public static final MapColor STONE = new MapColor();
	public static final MapColor WATER = new MapColor();
	public static final MapColor METAL = new MapColor();
	public static final MapColor SNOW = new MapColor();
	public static final MapColor FIRE = new MapColor();
	public static final MapColor DEEPSLATE = new MapColor();
	public static final MapColor COLOR_ORANGE = new MapColor();
	public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
	public static final MapColor COLOR_YELLOW = new MapColor();
	public static final MapColor COLOR_GREEN = new MapColor();
	public static final MapColor COLOR_GRAY = new MapColor();
	public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
	public static final MapColor COLOR_CYAN = new MapColor();
	public static final MapColor COLOR_PURPLE = new MapColor();
	public static final MapColor COLOR_BLUE = new MapColor();
	public static final MapColor COLOR_RED = new MapColor();
	public static final MapColor COLOR_BLACK = new MapColor();
	public static final MapColor TERRACOTTA_WHITE = new MapColor();
	public static final MapColor TERRACOTTA_BROWN = new MapColor();

	private MapColor() {
	}
}
