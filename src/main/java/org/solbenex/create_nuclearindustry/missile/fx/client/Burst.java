package org.solbenex.create_nuclearindustry.missile.fx.client;

import net.minecraft.world.phys.Vec3;

/**
 * One transient effect, animated locally from its start tick for a fixed
 * number of ticks.
 */
record Burst(Kind kind, Vec3 at, Vec3 axis, long start, int ticks,
	float size, int colour, double height) {

	enum Kind {
		FLASH, RING, SHAFT, DUST_RING, CLOUD
	}

	/** Seconds since the burst fired, at the given render partial. */
	double seconds(long now, float partial) {
		// Assumes 20 ticks per second; the partial keeps motion smooth between ticks, so 30 ticks
		// plus 0.5 gives 1.525 seconds.
		return (now - start + partial) / 20.0;
	}

	boolean over(long now) {
		// Strictly greater, so the burst still renders on tick start + ticks and is dropped one
		// tick later.
		return now - start > ticks;
	}
}
