package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentRegistry;

/**
 * Per-reactor facade over the accident models: the host delegates and
 * persists, the models stay unaware of levels, fluids and blocks. One
 * tick() per plant tick owns the recurring jobs:
 *
 * <ul>
 *   <li><b>Containment lookup</b> – the enclosing {@link ContainmentRegistry}
 *       lookup, refreshed on a slow cadence.</li>
 *   <li><b>Open atmosphere</b> – without a sealed containment the released
 *       activity accrues and is handed to {@link ReleasePath#UNFILTERED} on a
 *       slow cadence, or at once when enough has accrued.</li>
 * </ul>
 *
 * <p>The steam explosion on reflooding a hot, dry core is latched here as
 * well.</p>
 */
public final class ReactorAccidents {

    /** Containment lookup cadence in ticks (5 s). */
    private static final int LOOKUP_INTERVAL = 100;

    /** Open-release flush cadence in ticks (10 s). */
    private static final int OPEN_RELEASE_INTERVAL = 200;

    /** Accrued open release that triggers an immediate flush. */
    private static final double IMMEDIATE_RELEASE = 1.0;

    /**
     * Coolant activity per mB: a base level, plus a share that scales with
     * cladding damage.
     */
    private static final double COOLANT_ACTIVITY_PER_MB = 1.0e-5;
    private static final double DAMAGED_COOLANT_ACTIVITY_PER_MB = 1.0e-3;

    private final CladdingOxidationModel cladding = new CladdingOxidationModel();
    private final VesselIntegrity vessel = new VesselIntegrity();
    private final ReactorBuilding building = new ReactorBuilding();

    /** Bounds of the reactor, as last handed in by the host. */
    @Nullable private BoundingBox reactorBox;

    /**
     * Latch for the reflood steam explosion: set when a dry core above the
     * threshold is reflooded, cleared once the core has cooled well below it.
     */
    private boolean refloodLatched;

    /** Rising edge: a steam explosion is due. */
    private boolean refloodPending;

    /** Cached position of the enclosing containment monitor. */
    @Nullable private BlockPos containmentPos;
    /**
     * Starting at the interval makes the first tick perform the lookup at once instead of waiting
     * 5 s.
     */
    private int lookupTimer = LOOKUP_INTERVAL; // lookup on the first tick
    private int releaseTimer;
    private double openActivity;
    /** Containment read-out, refreshed every tick. */
    private float containmentPressure;
    private float containmentHydrogen;
    private double hydrogenMade; // cumulative

    public CladdingOxidationModel cladding() {
        return cladding;
    }

    public VesselIntegrity vessel() {
        return vessel;
    }

    /** The reactor building's own atmosphere, used when there is no containment. */
    public ReactorBuilding building() {
        return building;
    }

    /** Building hydrogen fraction, HUD read-out. */
    public double buildingHydrogen() {
        return building.hydrogenFraction();
    }

    /** The model knobs as one value for the per-tick cladding step. */
    public static CladdingOxidationModel.Params claddingParams() {
        return new CladdingOxidationModel.Params(
                PwrConfig.oxidationTemperature, PwrConfig.oxidationRate,
                PwrConfig.zirconiumPerRod, PwrConfig.oxidationHeat);
    }

    /**
     * Activity of the core's coolant per mB: low with intact cladding,
     * rising with cladding damage.
     */
    public double coolantActivityPerMb(int rods) {
        return COOLANT_ACTIVITY_PER_MB
                + cladding.damage(rods, PwrConfig.zirconiumPerRod) * DAMAGED_COOLANT_ACTIVITY_PER_MB;
    }

    /**
     * One plant tick: refresh the containment lookup, flush the open release
     * on its cadence and tick the building atmosphere when uncontained.
     *
     * @return whether the building atmosphere ignited
     */
    public boolean tick(ServerLevel level, BoundingBox reactor, int rods) {
        this.reactorBox = reactor;
        // The registry lookup only runs every 100 ticks; in between the cached position is read
        // back each tick.
        if (++lookupTimer >= LOOKUP_INTERVAL) {
            lookupTimer = 0;
            ContainmentMonitorBlockEntity found = ContainmentRegistry.enclosing(level, reactor);
            this.containmentPos = found == null ? null : found.getBlockPos();
        }
        // Accrued open activity is flushed at least every 200 ticks even when it stays under the
        // immediate threshold.
        if (++releaseTimer >= OPEN_RELEASE_INTERVAL) {
            releaseTimer = 0;
            flushOpenRelease(level);
        }
        ContainmentMonitorBlockEntity containment = readContainment(level);
        // The building atmosphere only matters where no sealed containment holds it.
        if (containment == null && PwrConfig.buildingHydrogen) {
            return building.tick(level, reactor, cladding.damage(rods, PwrConfig.zirconiumPerRod),
                    rods, this::releaseOpen);
        }
        // A containment holds the reactor's room now: the gas the building measured before it
        // sealed is dropped.
        if (containment != null && building.sealed()) building.forget();
        return false;
    }

    /**
     * Refreshes the read-out from the cached monitor, every tick, an unformed core's too, so an
     * unsealed or unloaded monitor reads as zero pressure and hydrogen.
     */
    @Nullable
    public ContainmentMonitorBlockEntity readContainment(Level level) {
        ContainmentMonitorBlockEntity containment = containment(level);
        containmentPressure = containment == null ? 0f : containment.getPressure();
        containmentHydrogen = containment == null ? 0f : containment.getHydrogen();
        return containment;
    }

    /** The cached containment monitor if loaded and sealed; null = open plant. */
    @Nullable
    public ContainmentMonitorBlockEntity containment(Level level) {
        // An unloaded chunk counts as open plant rather than forcing the chunk to load.
        if (containmentPos == null || !level.isLoaded(containmentPos)) return null;
        // A removed or unsealed monitor counts as no containment.
        return level.getBlockEntity(containmentPos) instanceof ContainmentMonitorBlockEntity plate
                && plate.sealed() ? plate : null;
    }

    /**
     * Immediate lookup, bypassing the cadence. Refreshes the cache as a side
     * effect.
     */
    @Nullable
    public ContainmentMonitorBlockEntity findContainment(ServerLevel level, BoundingBox reactor) {
        this.reactorBox = reactor;
        ContainmentMonitorBlockEntity found = ContainmentRegistry.enclosing(level, reactor);
        this.containmentPos = found == null ? null : found.getBlockPos();
        return found;
    }

    /** Prepare the building atmosphere when there is no containment. */
    public void prepareBuilding(ServerLevel level, BoundingBox reactor) {
        this.reactorBox = reactor;
        if (PwrConfig.buildingHydrogen && containment(level) == null) {
            building.prepare(level, reactor, this::releaseOpen);
        }
    }

    /**
     * Force ignition of the building's hydrogen, when building hydrogen and
     * hydrogen are enabled and there is no containment.
     */
    public boolean igniteBuilding(ServerLevel level, int rods) {
        if (PwrConfig.buildingHydrogen && PwrConfig.hydrogen && containment(level) == null) {
            return building.forceIgnition(level, 1.0, rods, this::releaseOpen);
        }
        return false;
    }

    /**
     * Released coolant: the steam goes into the containment, or the building
     * when uncontained, and its activity is released at {@code at}.
     */
    public void releaseCoolant(ServerLevel level, BlockPos at, int mb,
                               double temperatureK, double activityPerMb) {
        if (mb <= 0) return;
        ContainmentMonitorBlockEntity containment = containment(level);
        if (containment != null) {
            // Steam goes to the containment first; with neither containment nor building hydrogen
            // it is dropped, yet its activity is still released.
            containment.addSteam(mb * PwrConfig.molesPerMb, temperatureK);
        } else if (PwrConfig.buildingHydrogen) {
            building.addSteam(mb * PwrConfig.molesPerMb, temperatureK);
        }
        releaseActivity(level, at, mb * activityPerMb);
    }

    /**
     * Freshly generated hydrogen: into the containment if there is one,
     * otherwise into the building atmosphere.
     */
    public void releaseHydrogen(ServerLevel level, double moles, double temperatureK) {
        if (moles <= 0.0) return;
        // The cumulative total counts every mole, whether the containment, the building or nothing
        // takes it.
        hydrogenMade += moles;
        ContainmentMonitorBlockEntity containment = containment(level);
        if (containment != null) {
            containment.addHydrogen(moles, temperatureK);
            return;
        }
        // With no containment and building hydrogen off, the hydrogen is only counted.
        if (PwrConfig.buildingHydrogen) {
            building.addHydrogen(level, reactorBox, moles, temperatureK, this::releaseOpen);
        }
    }

    /**
     * Released activity: held by the containment if there is one, otherwise
     * accrued for the open atmosphere.
     */
    public void releaseActivity(ServerLevel level, BlockPos at, double activity) {
        // The negated test also rejects NaN, which a plain "activity <= 0" would let through.
        if (!(activity > 0.0)) return;
        ContainmentMonitorBlockEntity containment = containment(level);
        if (containment != null) {
            containment.addActivity(activity);
            return;
        }
        releaseOpen(level, at, activity);
    }

    /** Last release point of the accrued open activity. */
    @Nullable private BlockPos openReleasePos;

    private void releaseOpen(ServerLevel level, BlockPos at, double activity) {
        if (!(activity > 0.0)) return;
        openActivity += activity;
        // Only the latest position is kept, so one flush releases all accrued activity at the most
        // recent leak point.
        openReleasePos = at.immutable(); // the latest leak marks the release point
        // A release of 1.0 or more, alone or accrued, flushes at once instead of waiting for the
        // cadence.
        if (openActivity >= IMMEDIATE_RELEASE) flushOpenRelease(level);
    }

    /** Hand the accrued open activity to the unfiltered release path. */
    private void flushOpenRelease(ServerLevel level) {
        // Without a recorded release point nothing is handed on, but the accrued amount is still
        // cleared.
        if (openActivity > 0.0 && openReleasePos != null) {
            ReleasePath.UNFILTERED.release(level, openReleasePos, openActivity);
        }
        openActivity = 0.0;
    }

    /**
     * Arm the steam explosion when a dry core above the steam-explosion
     * temperature is reflooded.
     */
    public void noteReflood(double coreTemperature, boolean wasDry) {
        // The latch makes a reflood explode only once per dry-out; further refloods while latched
        // are ignored.
        if (PwrConfig.steamExplosions && wasDry && !refloodLatched) {
            // Only a core above the threshold explodes; a dry but cold core does not.
            if (coreTemperature > PwrConfig.steamExplosionTemperature) {
                refloodLatched = true;
                refloodPending = true;
            }
        }
    }

    /**
     * Consume a pending explosion; re-arm once the core has cooled well below
     * the threshold.
     */
    public boolean takeReflood(double coreTemperature) {
        // Re-arming only after the pending explosion is consumed and the core is 300 K below the
        // threshold stops an oscillating core from exploding on every small reflood.
        if (refloodLatched && !refloodPending
                && coreTemperature < PwrConfig.steamExplosionTemperature - 300.0) {
            refloodLatched = false; // re-armable for the next dry-out
        }
        // Reading consumes the flag, so each explosion is reported to exactly one caller.
        boolean due = refloodPending;
        refloodPending = false;
        return due;
    }

    public float containmentPressure() {
        return containmentPressure;
    }

    public float containmentHydrogen() {
        return containmentHydrogen;
    }

    public double hydrogenMade() {
        return hydrogenMade;
    }

    /**
     * The pending flag, timers and accrued open activity are not saved; a reload starts with none
     * pending and nothing accrued. The containment found is saved, since its monitor seals again
     * only after its first survey, after the reactor's first lookup.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("Oxidized", cladding.oxidized());
        tag.putBoolean("Breached", vessel.breached());
        tag.putInt("Overpressure", vessel.overpressureTicks());
        tag.putBoolean("RefloodLatched", refloodLatched);
        tag.putDouble("Hydrogen", hydrogenMade);
        tag.putFloat("ContainmentPressure", containmentPressure);
        tag.putFloat("ContainmentHydrogen", containmentHydrogen);
        tag.put("Building", building.save());
        if (containmentPos != null) tag.putLong("Containment", containmentPos.asLong());
        return tag;
    }

    public void load(CompoundTag tag) {
        cladding.restore(tag.getDouble("Oxidized"));
        vessel.restore(tag.getBoolean("Breached"), tag.getInt("Overpressure"));
        refloodLatched = tag.getBoolean("RefloodLatched");
        // A negative saved total is clamped to zero; the vessel and cladding values are checked by
        // their own restore methods.
        hydrogenMade = Math.max(0.0, tag.getDouble("Hydrogen"));
        containmentPressure = tag.getFloat("ContainmentPressure");
        containmentHydrogen = tag.getFloat("ContainmentHydrogen");
        building.load(tag.getCompound("Building"));
        // The saved containment is read until the next routine lookup.
        containmentPos = tag.contains("Containment") ? BlockPos.of(tag.getLong("Containment")) : null;
        if (containmentPos != null) lookupTimer = 0;
    }
}
