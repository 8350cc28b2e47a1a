package org.solbenex.create_nuclearindustry.maintenance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.maintenance.physics.ComponentHealth;
import org.solbenex.create_nuclearindustry.maintenance.physics.InesScale;
import org.solbenex.create_nuclearindustry.maintenance.physics.WearPart;

/**
 * The reactor's share of maintenance:
 * <ul>
 *   <li><b>rod drives</b> — worn with power, shocked on every scram, and able to
 *       <em>jam a rod</em>. A stuck channel is held at its insertion at the moment it jammed;</li>
 *   <li><b>relief valve</b> — shocked per lift and by quakes; its health scales the relief
 *       throughput.</li>
 * </ul>
 *
 * <p>Inputs come in as a {@link Readings} snapshot, alarms go out through the callback and
 * incidents go to the {@link IncidentLog}.
 */
public final class ReactorMaintenance {
	/** Translation key prefix for maintenance lines. */
	public static final String KEY = "create_nuclearindustry.maintenance.";

	/** Below this core temperature the plant counts as cold for outage purposes. */
	public static final double COLD = 100.0;
	/** A rod insertion at or above this counts as fully inserted. */
	public static final double ALL_RODS_IN = 0.99;

	/** Normalised inputs for one tick. */
	public record Readings(double powerFraction,
						   boolean scram,
						   boolean autoScram,
						   double coreDamage,
						   boolean reliefStuck,
						   double[] channelInsertions) {
	}

	private final ComponentHealth rodDrives = new ComponentHealth();
	private final ComponentHealth reliefValve = new ComponentHealth();

	/** The jammed channel (held at {@link #stuckAt}), or -1. */
	private int stuckChannel = -1;
	private double stuckAt;

	/** One tick's memory of the inputs, for edge detection. */
	private boolean scramSeen;
	private boolean coreDamageLogged;
	private boolean reliefStuckLogged;
	/** A quake asked for a scram; the next scram logs as a seismic scram. */
	private boolean seismicPending;

	public ComponentHealth rodDrives() {
		return rodDrives;
	}

	public ComponentHealth reliefValve() {
		return reliefValve;
	}

	public int stuckChannel() {
		return stuckChannel;
	}

	/** Wear, the scram reaction and edge-triggered incident logging. */
	public void tick(Level level, BlockPos pos, Readings r, Consumer<Component> alert) {
		if (MaintenanceConfig.wearOn()) {
			// Power fraction is clamped to 0..1.5 before wearing, so negative readings add no wear
			// and overpower wears at most 1.5 times full rate.
			rodDrives.wear(MaintenanceConfig.params(WearPart.ROD_DRIVES),
					Math.max(0, Math.min(1.5, r.powerFraction())), 1);
		}

		// One reaction per event: count the edge, never the level.
		if (r.scram() && !scramSeen) onScram(level, pos, r, alert);
		// Updated after the edge test so the reaction fires only on the tick scram first goes
		// true.
		scramSeen = r.scram();
		// A seismic request lapses once scram clears, so a later unrelated scram is not logged as
		// seismic.
		if (!r.scram()) seismicPending = false;

		// Logs once per stuck episode; the flag rearms only when the valve reports unstuck again.
		if (r.reliefStuck() && !reliefStuckLogged) {
			reliefStuckLogged = true;
			IncidentLog.record(level, pos, IncidentType.RELIEF_VALVE_STUCK);
		} else if (!r.reliefStuck()) reliefStuckLogged = false;

		// Core damage logs once at 5% or more and stays latched (also across saves) until repair
		// clears it.
		if (!coreDamageLogged && r.coreDamage() >= 0.05) {
			coreDamageLogged = true;
			IncidentLog.record(level, pos, IncidentType.CORE_DAMAGE,
					InesScale.core(r.coreDamage(), false, 0),
					String.format(Locale.ROOT, "%.0f%%", r.coreDamage() * 100));
		}
	}

	/**
	 * The scram reaction: logs the scram, shocks the rod drives, and rolls for a jammed rod.
	 */
	private void onScram(Level level, BlockPos pos, Readings r, Consumer<Component> alert) {
		// A seismic scram takes precedence; a manual scram without a pending quake logs nothing
		// but still shocks and rolls.
		if (seismicPending) IncidentLog.record(level, pos, IncidentType.SEISMIC_SCRAM);
		else if (r.autoScram()) IncidentLog.record(level, pos, IncidentType.SCRAM);

		ComponentHealth.Params p = MaintenanceConfig.params(WearPart.ROD_DRIVES);
		// The shock lands before the jam roll, so the scram's own wear raises this scram's chance
		// of jamming.
		if (MaintenanceConfig.wearOn()) rodDrives.shock(p, 1.0);

		double[] channels = r.channelInsertions();
		// At most one channel jams at a time; an empty or null channel array skips the roll.
		if (MaintenanceConfig.failuresOn()
				&& stuckChannel < 0
				&& channels != null && channels.length > 0
				&& rodDrives.check(p, level.random.nextDouble())) {
			jam(level, pos, channels, level.random.nextInt(channels.length), alert);
		}
	}

	/**
	 * Jams {@code channel} at its current insertion, fails the rod drives, raises the alert
	 * and logs the incident.
	 */
	private void jam(Level level, BlockPos pos, double[] channels, int channel,
					 Consumer<Component> alert) {
		stuckChannel = channel;
		// The insertion is captured at jam time; applyStuck keeps returning this value until
		// repair.
		stuckAt = channels[channel];
		rodDrives.fail();
		// Channels are shown 1-based and insertion as a whole percent, e.g. 0.437 shows as 44.
		alert.accept(Component.translatable(KEY + "stuck_rod", channel + 1, Math.round(stuckAt * 100))
				.withStyle(ChatFormatting.RED));
		IncidentLog.record(level, pos, IncidentType.STUCK_ROD, -1, "#" + (channel + 1));
	}

	/** Jams {@code channel} (wrapped into range) on demand. */
	public void forceStuckRod(Level level, BlockPos pos, double[] channels, int channel,
							  Consumer<Component> alert) {
		// floorMod wraps negatives too: channel -1 on 8 channels jams channel 8 (index 7).
		if (channels != null && channels.length > 0)
			jam(level, pos, channels, Math.floorMod(channel, channels.length), alert);
	}

	/** Holds the jammed channel at its seized insertion regardless of the target; returns
	 * the input unchanged when nothing is stuck. */
	public double[] applyStuck(double[] channels) {
		// A stuck index beyond the current array, say after the channel count shrank, leaves the
		// input untouched.
		if (stuckChannel < 0 || channels == null || stuckChannel >= channels.length) return channels;
		// Works on a copy so the caller's target array is never overwritten.
		double[] held = channels.clone();
		held[stuckChannel] = stuckAt;
		return held;
	}

	/** A steam lift through the relief: each actuation shocks the valve. */
	public void onReliefLift() {
		if (MaintenanceConfig.wearOn())
			reliefValve.shock(MaintenanceConfig.params(WearPart.RELIEF_VALVE), 1.0);
	}

	/**
	 * The relief valve's throughput multiplier from its health; full throughput with wear off.
	 */
	public double reliefStickScale() {
		// Wear off reports full throughput whatever health was recorded.
		return MaintenanceConfig.wearOn() ? WearPart.valveStickScale(reliefValve.health()) : 1.0;
	}

	/**
	 * Seismic reaction: shocks the rod drives and, at half severity, the relief valve;
	 * {@code scrams} marks the next scram as seismic.
	 */
	public void shake(double severity, boolean scrams) {
		if (MaintenanceConfig.wearOn()) {
			rodDrives.shock(MaintenanceConfig.params(WearPart.ROD_DRIVES), severity);
			reliefValve.shock(MaintenanceConfig.params(WearPart.RELIEF_VALVE), severity * 0.5);
		}
		// Only sets the pending flag; the actual scram must come through a later tick's readings.
		if (scrams) seismicPending = true;
	}

	/**
	 * The plant is in outage conditions when it is formed, not running, below {@link #COLD}
	 * and every rod is in.
	 */
	public static boolean inOutage(boolean formed, boolean running, double coreTemperature, double rodInsertion) {
		return formed && !running && coreTemperature < COLD && rodInsertion >= ALL_RODS_IN;
	}

	/**
	 * Whether refuelling may proceed: allowed during an outage, or any time the outage
	 * requirement is off.
	 */
	public static boolean refuelAllowed(boolean inOutage) {
		return inOutage || !MaintenanceConfig.outageRequired();
	}

	/** @return true if anything was worn, failed or stuck */
	public boolean repair(double amount) {
		// A failed relief valve alone does not count as needed, though repair still repairs it.
		boolean needed = rodDrives.health() < 1.0 || reliefValve.health() < 1.0
				|| rodDrives.failed() || stuckChannel >= 0;
		rodDrives.repair(amount);
		reliefValve.repair(amount);
		// Repair always releases a jammed rod, whatever the amount.
		stuckChannel = -1;
		// Rearms core-damage logging so damage after repair is logged again.
		coreDamageLogged = false;
		return needed;
	}

	/** The worst part's health, or 0 when either part has failed. */
	public double worstHealth() {
		// A failed part reads 0 regardless of the health value it still holds.
		return rodDrives.failed() || reliefValve.failed()
				? 0
				: Math.min(rodDrives.health(), reliefValve.health());
	}

	/** Health lines for both parts, plus the stuck channel if any. */
	public List<Component> lines() {
		List<Component> out = new ArrayList<>();
		out.add(part("rod_drives", rodDrives));
		out.add(part("relief_valve", reliefValve));
		if (stuckChannel >= 0)
			out.add(Component.translatable(KEY + "stuck_channel", stuckChannel + 1, Math.round(stuckAt * 100))
					.withStyle(ChatFormatting.RED));
		return out;
	}

	/** One health line for a part, coloured by its condition. */
	public static Component part(String id, ComponentHealth part) {
		ComponentHealth.Condition condition = part.condition();
		ChatFormatting colour = switch (condition) {
			case GOOD -> ChatFormatting.GREEN;
			case WORN -> ChatFormatting.YELLOW;
			case POOR -> ChatFormatting.GOLD;
			case FAILED -> ChatFormatting.RED;
		};
		return Component.translatable(KEY + "part", Component.translatable(KEY + "part." + id),
						Component.translatable(KEY + "condition." + condition.id()), Math.round(part.health() * 100))
				.withStyle(colour);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putDouble("RodDrives", rodDrives.health());
		tag.putBoolean("RodDrivesFailed", rodDrives.failed());
		tag.putDouble("ReliefValve", reliefValve.health());
		tag.putBoolean("ReliefValveFailed", reliefValve.failed());
		tag.putInt("StuckChannel", stuckChannel);
		tag.putDouble("StuckAt", stuckAt);
		tag.putBoolean("CoreDamageLogged", coreDamageLogged);
		tag.putBoolean("ScramSeen", scramSeen);
		tag.putBoolean("ReliefStuckLogged", reliefStuckLogged);
		return tag;
	}

	public void load(CompoundTag tag) {
		rodDrives.set(tag.contains("RodDrives") ? tag.getDouble("RodDrives") : 1, tag.getBoolean("RodDrivesFailed"));
		reliefValve.set(tag.contains("ReliefValve") ? tag.getDouble("ReliefValve") : 1, tag.getBoolean("ReliefValveFailed"));
		// Old saves without the key load with no jam; both parts default to full health.
		stuckChannel = tag.contains("StuckChannel") ? tag.getInt("StuckChannel") : -1;
		// stuckAt is saved even when no channel is stuck; it only matters while stuckChannel is 0
		// or more.
		stuckAt = tag.getDouble("StuckAt");
		coreDamageLogged = tag.getBoolean("CoreDamageLogged");
		// A SCRAM held through a save is the same SCRAM after loading, not a new edge.
		scramSeen = tag.getBoolean("ScramSeen");
		reliefStuckLogged = tag.getBoolean("ReliefStuckLogged");
	}
}
