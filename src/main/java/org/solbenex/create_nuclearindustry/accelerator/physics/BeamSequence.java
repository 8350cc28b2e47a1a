package org.solbenex.create_nuclearindustry.accelerator.physics;

import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;

/**
 * The operating procedure of the line: pump down, cool down (superconducting
 * lines only), energize, RF on, then injection and ramp for a ring, and beam on.
 * Faults trip the machine into a beam dump or ramp-down back to offline.
 */
public final class BeamSequence {

    /**
     * Every threshold the sequence reads, as one record built by the caller:
     * • minimumMagnetPower / minimumRfDrive — the power levels both the start
     * check and every tick read;
     * • vacuumGraceTicks / heliumGraceTicks / powerGraceTicks /
     * gasGraceTicks / lossGraceTicks — how long a fault may last before it trips;
     * • lossTripFraction — the beam loss that counts as a fault;
     * • injectionTicks / dumpTicks — the length of those phases.
     */
    public record Params(
            double minimumMagnetPower,
            double minimumRfDrive,
            int vacuumGraceTicks,
            int heliumGraceTicks,
            int powerGraceTicks,
            int gasGraceTicks,
            int lossGraceTicks,
            double lossTripFraction,
            int injectionTicks,
            int dumpTicks
    ) {
        /**
         * Positional: magnet 0.95, RF 0.50, grace ticks vacuum 60, helium 100, power 40, gas 40,
         * loss 40, loss fraction 0.5, injection 40, dump 20.
         */
        public static final Params DEFAULT = new Params(
                0.95, 0.50, 60, 100, 40, 40, 40, 0.5, 40, 20);
    }

    /** Everything one tick needs to know about the world. */
    public record Conditions(
            /** The structure is complete. */
            boolean formed,
            /** The pumps can reach the beamline. */
            boolean pumpsCanReach,
            boolean atBeamVacuum,
            boolean superconducting,
            /** Liquid helium available to the magnets. */
            double liquidHelium,
            /** The superconducting magnets are cold. */
            boolean magnetsReady,
            /** A magnet is quenching. */
            boolean quenching,
            /** Magnet field, 0..1 of its target. */
            double field,
            /** Magnet power supplied, 0..1. */
            double magnetPower,
            double rfDrive,
            boolean ionGas,
            boolean sourcePowered,
            boolean interlocksClear,
            /** A ring is installed. */
            boolean ring,
            boolean injectionOk,
            /** The ring has reached its working energy: the ramp is over. */
            boolean atEnergy,
            /** Beam loss this tick as a fraction of the current. */
            double lossFraction
    ) {}

    /** One transition. {@code cause} is set only on a forced stop. */
    public record Transition(BeamPhase from, BeamPhase to, BeamTripCause cause) {}

    private BeamPhase phase = BeamPhase.OFFLINE;
    /** The last stop cause, kept past the return to OFFLINE. Overwritten by the
     *  next start request. */
    private BeamTripCause tripCause = BeamTripCause.NONE;
    private int phaseTicks;
    private int vacuumTicks;
    private int heliumTicks;
    private int magnetTicks;
    private int rfTicks;
    private int gasTicks;
    private int lossTicks;

    /** A start requested while the machine was shutting down, run once it is OFFLINE. */
    private boolean pendingStart;

    /**
     * The first thing that keeps the line from starting, or NONE. Checked in
     * order: structure, vacuum, cold, magnet and RF power, feed, interlocks, ring.
     */
    public static BeamTripCause missingForStart(Params p, Conditions c) {
        if (!c.formed()) return BeamTripCause.STRUCTURE;
        if (!c.pumpsCanReach()) return BeamTripCause.VACUUM_LOST;
        // A superconducting line is refused only when there is neither helium to cool with nor
        // already-cold magnets.
        if (c.superconducting() && c.liquidHelium() <= 0 && !c.magnetsReady())
            return BeamTripCause.MAGNETS_WARM;
        if (c.magnetPower() < p.minimumMagnetPower) return BeamTripCause.NO_MAGNET_POWER;
        if (c.rfDrive() < p.minimumRfDrive) return BeamTripCause.NO_RF_POWER;
        if (!c.ionGas()) return BeamTripCause.NO_ION_GAS;
        if (!c.sourcePowered()) return BeamTripCause.NO_SOURCE_POWER;
        if (!c.interlocksClear()) return BeamTripCause.INTERLOCK;
        if (c.ring() && !c.injectionOk()) return BeamTripCause.INJECTION_ENERGY_LOW;
        return BeamTripCause.NONE;
    }

    /**
     * Operator request. While the machine is shutting down, the start is queued
     * and runs once it reaches OFFLINE.
     *
     * @return the cause that refused the start, or NONE on acceptance. The
     *     result is also stored as the trip cause.
     */
    public BeamTripCause requestStart(Params p, Conditions c) {
        // A start during shutdown is queued, not checked; the checks run when RAMP_DOWN reaches
        // OFFLINE.
        if (phase == BeamPhase.RAMP_DOWN || phase == BeamPhase.BEAM_DUMP) {
            pendingStart = true;
            return BeamTripCause.NONE;
        }
        // Already running: nothing to start.
        if (phase != BeamPhase.OFFLINE) return BeamTripCause.NONE;
        BeamTripCause missing = missingForStart(p, c);
        // Stored even on success, so an accepted start clears the previous stop cause to NONE.
        tripCause = missing;
        if (missing == BeamTripCause.NONE) enterPhase(BeamPhase.PUMP_DOWN);
        return missing;
    }

    /**
     * Operator stop. Drops any queued start and trips a running machine with
     * cause OPERATOR; does nothing when it is offline or already stopping.
     */
    public Transition requestStop() {
        pendingStart = false;
        if (phase != BeamPhase.OFFLINE && phase != BeamPhase.RAMP_DOWN && phase != BeamPhase.BEAM_DUMP)
            return trip(BeamTripCause.OPERATOR);
        return null;
    }

    /**
     * Forced stop from any active phase. A machine with beam goes to BEAM_DUMP,
     * any other to RAMP_DOWN.
     */
    public Transition trip(BeamTripCause cause) {
        pendingStart = false;
        // An operator stop on an idle machine leaves the last recorded cause in place.
        if (phase == BeamPhase.OFFLINE) {
            // Nothing to stop, but a non-operator cause is still recorded.
            if (cause != BeamTripCause.OPERATOR) tripCause = cause;
            return null;
        }
        BeamPhase before = phase;
        // The cause is overwritten even while already stopping, but no second transition is made
        // and null is returned.
        tripCause = cause;
        if (phase == BeamPhase.RAMP_DOWN || phase == BeamPhase.BEAM_DUMP) return null;
        // Beam phases must dump the beam first; BEAM_DUMP then leads to RAMP_DOWN after dumpTicks.
        BeamPhase next = phase.hasBeam() ? BeamPhase.BEAM_DUMP : BeamPhase.RAMP_DOWN;
        enterPhase(next);
        return new Transition(before, next, cause);
    }

    /** Advance one tick; returns the transition made, or null. */
    public Transition tick(Params p, Conditions c) {
        // Counted before the phase switch, so the tick that enters a phase is not counted and the
        // first counted tick reads 1.
        phaseTicks++;

        switch (phase) {
            case OFFLINE:
                return null;

            case BEAM_DUMP:
                return phaseTicks >= p.dumpTicks ? advance(BeamPhase.RAMP_DOWN) : null;

            case RAMP_DOWN:
                // OFFLINE is reached only once the field has decayed, whatever the cause of the
                // stop.
                if (c.field <= 0.001) {
                    enterPhase(BeamPhase.OFFLINE);
                    Transition done = new Transition(BeamPhase.RAMP_DOWN, BeamPhase.OFFLINE, null);
                    // A queued start goes through the normal start checks.
                    if (pendingStart) {
                        pendingStart = false;
                        // The result is stored as the trip cause, so a refused queued start shows
                        // why; the returned transition is still the one to OFFLINE.
                        requestStart(p, c);
                    }
                    return done;
                }
                return null;

            default:
                break;
        }

        // Structure loss and quench trip at once, with no grace period, and before any counter is
        // updated.
        if (!c.formed) return trip(BeamTripCause.STRUCTURE);
        if (c.quenching) return trip(BeamTripCause.MAGNET_QUENCH);

        // Each fault counter trips only after its grace period runs out.
        if (phase != BeamPhase.PUMP_DOWN) {
            // Skipped in PUMP_DOWN, where vacuum is not yet expected; that phase uses vacuumTicks
            // for pump reach instead.
            vacuumTicks = c.atBeamVacuum ? 0 : vacuumTicks + 1;
            if (vacuumTicks > p.vacuumGraceTicks) return trip(BeamTripCause.VACUUM_LOST);
        }

        if (phase.energized()) {
            magnetTicks = c.magnetPower < p.minimumMagnetPower ? magnetTicks + 1 : 0;
            // Strictly greater than, so the trip comes on the tick after powerGraceTicks ticks of
            // low power in a row; one good tick resets the count.
            if (magnetTicks > p.powerGraceTicks) return trip(BeamTripCause.NO_MAGNET_POWER);
        }

        if (phase.rfOn()) {
            rfTicks = c.rfDrive < p.minimumRfDrive ? rfTicks + 1 : 0;
            if (rfTicks > p.powerGraceTicks) return trip(BeamTripCause.NO_RF_POWER);
        }

        if (phase.hasBeam()) {
            // An interlock opening with beam trips at once, unlike the counted faults.
            if (!c.interlocksClear) return trip(BeamTripCause.INTERLOCK);
            gasTicks = c.ionGas && c.sourcePowered ? 0 : gasTicks + 1;
            if (gasTicks > p.gasGraceTicks)
                return trip(!c.ionGas ? BeamTripCause.NO_ION_GAS : BeamTripCause.NO_SOURCE_POWER);

            lossTicks = c.lossFraction > p.lossTripFraction ? lossTicks + 1 : 0;
            if (lossTicks > p.lossGraceTicks) return trip(BeamTripCause.BEAM_LOSS);
        }

        switch (phase) {
            case PUMP_DOWN:
                if (c.atBeamVacuum) {
                    // Non-superconducting lines skip COOL_DOWN entirely.
                    return advance(c.superconducting ? BeamPhase.COOL_DOWN : BeamPhase.ENERGIZE);
                }
                vacuumTicks = c.pumpsCanReach ? 0 : vacuumTicks + 1;
                if (vacuumTicks > p.vacuumGraceTicks) return trip(BeamTripCause.VACUUM_LOST);
                return null;

            case COOL_DOWN:
                if (c.magnetsReady) return advance(BeamPhase.ENERGIZE);
                // Cooling with helium present waits indefinitely; only a lack of helium counts
                // toward MAGNETS_WARM.
                heliumTicks = c.liquidHelium > 0 ? 0 : heliumTicks + 1;
                if (heliumTicks > p.heliumGraceTicks) return trip(BeamTripCause.MAGNETS_WARM);
                return null;

            case ENERGIZE:
                // 0.99 leaves room for a field that settles just short of target; below it
                // ENERGIZE waits without a timeout.
                return c.field >= 0.99 ? advance(BeamPhase.RF_ON) : null;

            case RF_ON:
                // Low drive makes RF_ON wait, with the rfTicks counter above as the only trip.
                // Once drive is enough, each missing start condition trips at once.
                if (c.rfDrive >= p.minimumRfDrive) {
                    if (!c.interlocksClear) return trip(BeamTripCause.INTERLOCK);
                    if (!c.ionGas) return trip(BeamTripCause.NO_ION_GAS);
                    if (!c.sourcePowered) return trip(BeamTripCause.NO_SOURCE_POWER);
                    if (c.ring) {
                        if (!c.injectionOk) return trip(BeamTripCause.INJECTION_ENERGY_LOW);
                        return advance(BeamPhase.INJECTION);
                    }
                    return advance(BeamPhase.BEAM_ON);
                }
                return null;

            case INJECTION:
                if (!c.injectionOk) return trip(BeamTripCause.INJECTION_ENERGY_LOW);
                // INJECTION lasts injectionTicks ticks unless the injection energy drops away,
                // which trips at once.
                return phaseTicks >= p.injectionTicks ? advance(BeamPhase.RAMP) : null;

            case RAMP:
                return c.atEnergy ? advance(BeamPhase.BEAM_ON) : null;

            default:
                // BEAM_ON: rides on until one of the fault checks above fires.
                return null;
        }
    }

    private Transition advance(BeamPhase next) {
        BeamPhase before = phase;
        enterPhase(next);
        return new Transition(before, next, null);
    }

    /**
     * Every fault counter starts fresh in a new phase, so grace periods never carry across a
     * transition.
     */
    private void enterPhase(BeamPhase next) {
        phase = next;
        phaseTicks = 0;
        vacuumTicks = 0;
        heliumTicks = 0;
        magnetTicks = 0;
        rfTicks = 0;
        gasTicks = 0;
        lossTicks = 0;
    }

    /** Cooling runs in every phase past pump-down. */
    public boolean cooling() {
        // Includes the stop phases, so cooling continues through BEAM_DUMP and RAMP_DOWN until
        // OFFLINE.
        return phase != BeamPhase.OFFLINE && phase != BeamPhase.PUMP_DOWN;
    }

    /** Magnets are energized in this phase. */
    public boolean energize() {
        return phase.energized();
    }

    /** RF is on in this phase. */
    public boolean rfOn() {
        return phase.rfOn();
    }

    /** The source runs in this phase. */
    public boolean sourceOn() {
        return phase.hasBeam();
    }

    /** The beam is being delivered. */
    public boolean delivering() {
        return phase == BeamPhase.BEAM_ON;
    }

    public BeamPhase phase() {
        return phase;
    }

    public BeamTripCause tripCause() {
        return tripCause;
    }

    public void clearCause() {
        tripCause = BeamTripCause.NONE;
    }

    public int phaseTicks() {
        return phaseTicks;
    }

    public boolean pendingStart() {
        return pendingStart;
    }

    /**
     * Restore saved state. Null values fall back to OFFLINE and NONE; every
     * fault counter is reset.
     */
    public void restore(BeamPhase saved, BeamTripCause cause, int ticks, boolean pending) {
        phase = saved == null ? BeamPhase.OFFLINE : saved;
        tripCause = cause == null ? BeamTripCause.NONE : cause;
        // Negative saved tick counts become 0; a saved pending start is kept, even on OFFLINE,
        // where only a RAMP_DOWN finish would run it.
        phaseTicks = Math.max(0, ticks);
        pendingStart = pending;
        vacuumTicks = 0;
        heliumTicks = 0;
        magnetTicks = 0;
        rfTicks = 0;
        gasTicks = 0;
        lossTicks = 0;
    }
}
