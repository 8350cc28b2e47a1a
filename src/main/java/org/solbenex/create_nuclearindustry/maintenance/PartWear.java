package org.solbenex.create_nuclearindustry.maintenance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.maintenance.physics.ComponentHealth;
import org.solbenex.create_nuclearindustry.maintenance.physics.WearPart;

/**
 * Wear bookkeeping for a single part: a {@link ComponentHealth} worn on the owner's tick,
 * with failure rolls every {@value #CHECK_INTERVAL} ticks rather than every tick.
 */
public final class PartWear {
	/** Ticks between failure rolls. */
	private static final int CHECK_INTERVAL = 20;

	private final WearPart part;
	private final ComponentHealth health = new ComponentHealth();
	private int checkTimer;

	public PartWear(WearPart part) {
		this.part = part;
	}

	/**
	 * Accumulates wear at the given normalised stress and rolls for failure on the check
	 * cadence.
	 *
	 * @return true when the failure roll fires (the caller's cue to alarm); false otherwise
	 */
	public boolean tick(Level level, double stress) {
		if (!MaintenanceConfig.wearOn()) return false;
		ComponentHealth.Params params = MaintenanceConfig.params(part);
		health.wear(params, stress, 1);
		// Wear accrues every tick, but only every CHECK_INTERVAL-th tick reaches the roll; at 20 a
		// part gets one failure roll per 20 calls, and disabling wear also stops the timer
		// advancing.
		if (++checkTimer < CHECK_INTERVAL) return false;
		checkTimer = 0;
		// A part with zero stress never fails on the roll, even when badly worn; failures off
		// still lets the timer reset.
		return MaintenanceConfig.failuresOn()
				&& stress > 0
				&& health.check(params, level.random.nextDouble());
	}

	/** Applies a shock to the part; inert with wear off. */
	public void shock(double severity) {
		if (MaintenanceConfig.wearOn()) health.shock(MaintenanceConfig.params(part), severity);
	}

	public void fail() {
		health.fail();
	}

	/** @return true if the part had failed or was worn */
	public boolean repair(double amount) {
		// Read before repairing, so the result reports whether work was needed rather than the
		// state afterwards.
		boolean needed = health.health() < 1.0 || health.failed();
		health.repair(amount);
		return needed;
	}

	public double health() {
		return health.health();
	}

	public boolean failed() {
		return health.failed();
	}

	public ComponentHealth.Condition condition() {
		return health.condition();
	}

	public Component line() {
		return ReactorMaintenance.part(part.id(), health);
	}

	/**
	 * The failed flag is stored under key + "Failed", so two parts saved into one tag need
	 * distinct keys.
	 */
	public void save(CompoundTag tag, String key) {
		tag.putDouble(key, health.health());
		tag.putBoolean(key + "Failed", health.failed());
	}

	public void load(CompoundTag tag, String key) {
		// A missing health entry loads as full health (1.0); a missing failed flag loads as not
		// failed.
		health.set(tag.contains(key) ? tag.getDouble(key) : 1.0, tag.getBoolean(key + "Failed"));
	}
}
