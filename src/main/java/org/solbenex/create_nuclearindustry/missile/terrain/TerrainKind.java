package org.solbenex.create_nuclearindustry.missile.terrain;

/** Biome categories the grid colours differentiate — not the registry, just the buckets worth separating. */
public enum TerrainKind {
	OTHER, PLAINS, FOREST, JUNGLE, SWAMP, DESERT, BADLANDS, SNOW, MOUNTAIN, BEACH, RIVER, OCEAN, DEEP_OCEAN, MUSHROOM;

	/**
	 * Cached because values() copies the array on each call.
	 */
	private static final TerrainKind[] VALUES = values();

	public static TerrainKind of(int id) {
		// Out-of-range ids, including unknown future kinds, fall back to OTHER instead of
		// throwing.
		return id >= 0 && id < VALUES.length ? VALUES[id] : OTHER;
	}
}
