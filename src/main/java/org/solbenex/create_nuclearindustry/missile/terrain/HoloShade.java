package org.solbenex.create_nuclearindustry.missile.terrain;

/**
 * Turns a terrain tile's heights, biomes and water bits into the hologram's
 * ARGB pixels: land shaded by altitude, slope and biome with contour lines,
 * water shaded by depth with a bright coast, unsurveyed columns dimmed.
 */
public final class HoloShade {
	/** Base contour interval in blocks. */
	public static final int CONTOUR = 16;

	// Land ramp, low to high.
	static final int LOW = 0x0B3A1C;   // 11, 58, 28
	static final int MID = 0x2DB858;   // 45, 184, 88
	static final int HIGH = 0xB8FFC6;  // 184, 255, 198

	static final int SHALLOW = 0x2BD6DC; // 43, 214, 220
	static final int DEEP = 0x05283A;    // 5, 40, 58
	static final int COAST = 0xA0FFFF;   // 160, 255, 255
	static final int LINE = 0x9CFFB0;    // 156, 255, 176

	private HoloShade() {
	}

	/**
	 * Shades the 64-column tile at {@code pixelsPerColumn} pixels per column, sampling
	 * heights and water bilinearly between columns.
	 *
	 * @return ARGB, row-major, {@code 64 * pixelsPerColumn} on a side
	 */
	public static int[] paint(byte[] tile, int span, int sea, int pixelsPerColumn) {
		int shaded = 64 * pixelsPerColumn;
		// Interpolated grids carry one extra row and column so the pixel loop can read at + 1 and
		// at + size at the far edge.
		int size = shaded + 1; // one row/col past the edge, so slopes never read off it
		float[] height = new float[size * size];
		float[] water = new float[size * size];
		for (int v = 0; v < size; v++) {
			for (int u = 0; u < size; u++) {
				int at = v * size + u;
				// Position in tile columns, and the bilinear mix of the four
				// columns around it.
				float cu = (float) u / pixelsPerColumn;
				float cv = (float) v / pixelsPerColumn;
				// Capped at 63 so tu + 1 is at most 64; the tile is read at 65 column positions.
				int tu = Math.min((int) cu, 63);
				int tv = Math.min((int) cv, 63);
				float fu = cu - tu;
				float fv = cv - tv;
				height[at] = lerp(
						lerp(TerrainTile.height(tile, tu, tv), TerrainTile.height(tile, tu + 1, tv), fu),
						lerp(TerrainTile.height(tile, tu, tv + 1), TerrainTile.height(tile, tu + 1, tv + 1), fu), fv);
				water[at] = lerp(lerp(water(tile, tu, tv), water(tile, tu + 1, tv), fu),
						lerp(water(tile, tu, tv + 1), water(tile, tu + 1, tv + 1), fu), fv);
			}
		}
		// Blocks per pixel, as span is taken to be blocks per column.
		float blocksPerPixel = (float) span / pixelsPerColumn;
		// Contour interval widens with the blocks each pixel covers.
		int ring = CONTOUR * Math.max(1, (int) (blocksPerPixel / 4));
		int[] pixels = new int[shaded * shaded];
		for (int v = 0; v < shaded; v++) {
			for (int u = 0; u < shaded; u++) {
				// Indexes the padded height/water grids, whose width is size, not shaded.
				int at = v * size + u;
				// Surface byte of the nearest column.
				int surface = TerrainTile.surface(tile,
						Math.min(64, Math.round((float) u / pixelsPerColumn)),
						Math.min(64, Math.round((float) v / pixelsPerColumn)));
				boolean isWater = water[at] >= 0.5f;
				boolean surveyed = (surface & 0x80) != 0;
				int base;
				float alpha;
				if (isWater) {
					// A pixel is coast when a neighbour is land.
					boolean coast = water[at + 1] < 0.5f || water[at + size] < 0.5f
							|| (u > 0 && water[at - 1] < 0.5f)
							|| (v > 0 && water[at - size] < 0.5f);
					// Depth reaches full at 30 blocks below sea level.
					float depth = clamp((sea - height[at]) / 30f);
					base = coast ? COAST : mix(SHALLOW, DEEP, depth);
					alpha = coast ? 0.95f : 0.80f;
				} else {
					// Sea level maps to 0.15 on the ramp and full height is reached 68 blocks
					// above it; lower land still clamps to 0.
					float along = clamp(0.15f + (height[at] - sea) / 80f);
					base = along < 0.6f ? mix(LOW, MID, along / 0.6f)
							: mix(MID, HIGH, (along - 0.6f) / 0.4f);
					base = tint(base, TerrainKind.of(surface & 0x1F), u, v);
					// Relief: brighten or darken by the slope toward the
					// previous row and column.
					float slope = ((u > 0 ? height[at - 1] : height[at]) - height[at + 1]
							+ (v > 0 ? height[at - size] : height[at]) - height[at + size]) / (blocksPerPixel * 4);
					// Shade stays within 0.60 to 1.30 of the base colour.
					float shade = 0.95f + Math.max(-0.35f, Math.min(0.35f, slope * 0.6f));
					base = scale(base, shade);
					// Contour line where the next pixel falls in another band.
					if (Math.floorDiv((int) height[at], ring) != Math.floorDiv((int) height[at + 1], ring)
							|| Math.floorDiv((int) height[at], ring) != Math.floorDiv((int) height[at + size], ring)) {
						base = mix(base, LINE, 0.5f);
					}
					alpha = 0.88f;
				}
				if (!surveyed) {
					// Unsurveyed columns are dimmed with alternating scan lines.
					base = scale(base, (v & 1) == 0 ? 0.80f : 0.70f);
					alpha *= 0.85f;
				}
				// Alpha 0.88 gives 224 in the top byte; base must be 24-bit so it does not collide
				// with it.
				pixels[v * shaded + u] = ((int) (alpha * 255) << 24) | base;
			}
		}
		return pixels;
	}

	/** Sum of the three colour channels. */
	public static int brightness(int rgb) {
		return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF);
	}

	/** 1 when the column's water bit is set, else 0. */
	private static float water(byte[] tile, int u, int v) {
		return (TerrainTile.surface(tile, u, v) & 0x40) != 0 ? 1f : 0f;
	}

	/** Biome colour pass: snow, sand, swamp and mushroom tinted, forest mottled. */
	private static int tint(int rgb, TerrainKind kind, int u, int v) {
		return switch (kind) {
			case SNOW -> mix(rgb, 0xDCFFEA, 0.45f);
			case DESERT, BADLANDS -> mix(rgb, 0xB8D860, 0.30f);
			case SWAMP -> mix(rgb, 0x3A6A30, 0.30f);
			case MUSHROOM -> mix(rgb, 0x70D0B0, 0.30f);
			// Deterministic canopy mottle; jungle darkens more than forest.
			case FOREST, JUNGLE -> ((u * 3 + v * 5) % 7 == 0)
					? scale(rgb, kind == TerrainKind.JUNGLE ? 0.55f : 0.65f) : rgb;
			default -> rgb;
		};
	}

	/** Linear colour blend. */
	public static int mix(int a, int b, float f) {
		f = clamp(f);
		// Channels are interpolated separately; f is clamped first so results stay within 0 to
		// 255.
		int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * f);
		int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * f);
		int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);
		return (r << 16) | (g << 8) | bl;
	}

	/** Uniform brightness scale, channel-clamped. */
	public static int scale(int rgb, float f) {
		// Only the upper bound needs clamping, since negative factors are not used here.
		int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * f));
		int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * f));
		int b = Math.min(255, (int) ((rgb & 0xFF) * f));
		return (r << 16) | (g << 8) | b;
	}

	private static float lerp(float a, float b, float f) {
		return a + (b - a) * f;
	}

	private static float clamp(float f) {
		return Math.max(0f, Math.min(1f, f));
	}
}
