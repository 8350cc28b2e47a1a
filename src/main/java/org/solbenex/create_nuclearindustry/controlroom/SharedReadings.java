package org.solbenex.create_nuclearindustry.controlroom;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * One sample of a target, shared by every device watching it in the same game tick.
 *
 * <p>Server-side reads of a linked target go through a per-level cache, and the number of cache
 * hits and real samples can be asked for.
 *
 * <p>Readings are only reused within the tick they were taken in.
 */
public final class SharedReadings {
	private static final Map<Level, Tick> LEVELS = new WeakHashMap<>();
	private static long hits;
	private static long misses;

	private SharedReadings() {
	}

	public static MonitorReading sample(Level level, BlockPos from, @Nullable GlobalPos target) {
		LinkedTarget.Resolved resolved = LinkedTarget.resolve(level, from, target);
		// Client reads, unlinked devices and unreachable targets are sampled directly and never
		// cached.
		if (target == null || level.isClientSide || resolved instanceof LinkedTarget.NoSignal) {
			return MonitorReading.sample(resolved);
		}
		long now = level.getGameTime();
		Tick tick = LEVELS.get(level);
		// A new game time drops every reading from the earlier tick, so nothing is reused across
		// ticks.
		if (tick == null || tick.time != now) {
			tick = new Tick(now);
			LEVELS.put(level, tick);
		}
		MonitorReading reading = tick.readings.get(target);
		if (reading != null) {
			hits++;
			return reading;
		}
		misses++;
		reading = MonitorReading.sample(resolved);
		tick.readings.put(target, reading);
		return reading;
	}

	/**
	 * Whether this device had a sample to take on this tick.
	 *
	 * <p>Folded together with the target's position rather than with anything per device, so devices
	 * watching the same target are due on the same ticks and share one sample.
	 */
	public static boolean due(Level level, BlockPos from, @Nullable GlobalPos target, int interval) {
		int period = Math.max(1, interval);
		// floorMod keeps the result non-negative; an interval below 1 is treated as every tick.
		return Math.floorMod(level.getGameTime() + phase(target, from), period) == 0;
	}

	public static long phase(@Nullable GlobalPos target, BlockPos from) {
		// Without a target the device's own position is used, so unlinked devices spread out
		// individually.
		long key = target != null ? target.pos().asLong() : from.asLong();
		key = (key ^ (key >>> 30)) * 0xBF58_476D_1CE4_E5B9L;
		key = (key ^ (key >>> 27)) * 0x94D0_49BB_1331_11EBL;
		// The sign bit is cleared so the phase is never negative.
		return (key ^ (key >>> 31)) & 0x7FFF_FFFF_FFFF_FFFFL;
	}

	public static long hits() {
		return hits;
	}

	public static long misses() {
		return misses;
	}

	private static final class Tick {
		final long time;
		final Map<GlobalPos, MonitorReading> readings = new HashMap<>();

		Tick(long time) {
			this.time = time;
		}
	}
}
