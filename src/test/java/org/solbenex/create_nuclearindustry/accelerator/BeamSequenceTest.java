/*
 * Drives BeamSequence on its own, with no level, by feeding it hand-built Conditions and reading
 * back its phase and trip cause. requestStart either refuses with a cause or enters PUMP_DOWN, and
 * each tick moves the phase on. requestStop or a failing condition sends it through BEAM_DUMP and
 * RAMP_DOWN toward OFFLINE. Every test uses the default Params, so the grace and dump lengths come
 * from there.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.physics.BeamSequence;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The operating procedure of the line: the start checks, the phase walk, and the trips. */
class BeamSequenceTest {

    private static final BeamSequence.Params P = BeamSequence.Params.DEFAULT;

    /** A warm linac with everything in order. */
    private static BeamSequence.Conditions good(boolean vacuum, double field, boolean interlocks, double loss) {
        // Conditions takes seventeen positional values; this helper varies only vacuum, field,
        // interlocks and loss, and the start-check test copies it with one other value changed.
        return new BeamSequence.Conditions(true, true, vacuum, false, 0, false, false, field, 1, 1,
                true, true, interlocks, false, false, false, loss);
    }

    /**
     * Brings a fresh sequence to BEAM_ON in three ticks. The start is accepted without vacuum, the
     * first tick with vacuum moves it to ENERGIZE, and two ticks at full field reach BEAM_ON.
     */
    private static BeamSequence running() {
        BeamSequence s = new BeamSequence();
        s.requestStart(P, good(false, 0, true, 0));
        s.tick(P, good(true, 0, true, 0));
        s.tick(P, good(true, 1, true, 0));
        s.tick(P, good(true, 1, true, 0));
        return s;
    }

    @Test
    void aGoodLineWalksFromPumpDownToBeamOn() {
        BeamSequence s = new BeamSequence();
        assertEquals(BeamTripCause.NONE, s.requestStart(P, good(false, 0, true, 0)));
        assertEquals(BeamPhase.PUMP_DOWN, s.phase());
        s.tick(P, good(true, 0, true, 0));
        assertEquals(BeamPhase.ENERGIZE, s.phase(), "a warm line skips cool-down");
        s.tick(P, good(true, 0.5, true, 0));
        assertEquals(BeamPhase.ENERGIZE, s.phase(), "it waits for the field");
        s.tick(P, good(true, 1, true, 0));
        s.tick(P, good(true, 1, true, 0));
        assertEquals(BeamPhase.BEAM_ON, s.phase());
    }

    @Test
    void startChecksNameTheFirstMissingThing() {
        BeamSequence s = new BeamSequence();
        // With the interlock open the start is refused as INTERLOCK and the phase stays OFFLINE,
        // so the same sequence can be asked again below.
        assertEquals(BeamTripCause.INTERLOCK, s.requestStart(P, good(true, 0, false, 0)));
        assertEquals(BeamPhase.OFFLINE, s.phase());
        // This equals good(true, 0, true, 0) except that the eleventh argument is false.
        var noGas = new BeamSequence.Conditions(true, true, true, false, 0, false, false, 0, 1, 1,
                false, true, true, false, false, false, 0);
        assertEquals(BeamTripCause.NO_ION_GAS, s.requestStart(P, noGas));
        // This equals the good conditions except that the fourth argument is true, which the start
        // refuses as warm magnets.
        var warm = new BeamSequence.Conditions(true, true, true, true, 0, false, false, 0, 1, 1,
                true, true, true, false, false, false, 0);
        assertEquals(BeamTripCause.MAGNETS_WARM, s.requestStart(P, warm), "superconducting without helium");
    }

    @Test
    void anInterlockTripsAtOnceButLossOnlyAfterItsGrace() {
        BeamSequence s = running();
        assertEquals(BeamPhase.BEAM_ON, s.phase());
        s.tick(P, good(true, 1, false, 0));
        assertEquals(BeamPhase.BEAM_DUMP, s.phase(), "an opened interlock dumps the beam at once");
        assertEquals(BeamTripCause.INTERLOCK, s.tripCause());

        BeamSequence lossy = running();
        // With loss at 0.9 the line lasts exactly lossGraceTicks ticks and trips on the next one,
        // whereas the interlock tripped on its first tick.
        for (int i = 0; i < P.lossGraceTicks(); i++) lossy.tick(P, good(true, 1, true, 0.9));
        assertEquals(BeamPhase.BEAM_ON, lossy.phase(), "loss is tolerated through the grace");
        lossy.tick(P, good(true, 1, true, 0.9));
        assertEquals(BeamTripCause.BEAM_LOSS, lossy.tripCause());
    }

    @Test
    void aDumpRampsDownToOfflineAndRunsAQueuedStart() {
        BeamSequence s = running();
        s.requestStop();
        assertEquals(BeamPhase.BEAM_DUMP, s.phase());
        // A start asked for during the dump is not refused: it is queued and returns NONE.
        assertEquals(BeamTripCause.NONE, s.requestStart(P, good(true, 1, true, 0)), "queued while stopping");
        for (int i = 0; i < P.dumpTicks(); i++) s.tick(P, good(true, 1, true, 0));
        assertEquals(BeamPhase.RAMP_DOWN, s.phase());
        // A field of 0.5 keeps the line in RAMP_DOWN. Only a field of 0 lets it reach OFFLINE,
        // where the queued start moves it straight on to PUMP_DOWN in the same tick.
        s.tick(P, good(true, 0.5, true, 0));
        assertEquals(BeamPhase.RAMP_DOWN, s.phase(), "offline only once the field has decayed");
        s.tick(P, good(true, 0, true, 0));
        assertEquals(BeamPhase.PUMP_DOWN, s.phase(), "the queued start runs on reaching offline");
    }
}
