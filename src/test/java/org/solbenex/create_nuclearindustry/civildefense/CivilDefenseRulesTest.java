/*
 * Pins the pure arithmetic behind the civil-defence blocks by calling static model methods with
 * hand-picked inputs and checking exact or near-exact results, without loading a world. Each test
 * covers one model: blast overpressure and falloff, the threat board's query and pruning, seismic
 * strength and direction, door travel, shelter verdict order, and siren pitch curves. No state is
 * shared between tests. The one exception is the ThreatBoard instance, which is mutated across the
 * steps of its own test, so those steps must stay in order.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorTravel;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicModel;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterCertification;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterCertification.Status;
import org.solbenex.create_nuclearindustry.civildefense.siren.SirenTone;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules under the civil-defence jobs: blast overpressure, the threat board, seismic readings, door travel, shelter verdicts, siren tones. */
class CivilDefenseRulesTest {

    @Test
    void overpressureScalesByTheCubeRootOfYieldAndFallsWithDistance() {
        // Same scaled distance, same pressure: twice the range at eight times the yield.
        assertEquals(BlastWaveModel.overpressure(10, 5), BlastWaveModel.overpressure(20, 40), 1e-9);
        // At the same yield, moving one block farther out, from 10 to 11, must give strictly less
        // pressure.
        assertTrue(BlastWaveModel.overpressure(10, 5) > BlastWaveModel.overpressure(11, 5));
        // The Kinney-Graham fit reads about ten atmospheres at a scaled distance of 1.
        assertEquals(9.96 * BlastWaveModel.AMBIENT_KPA, BlastWaveModel.overpressureAtScaled(1.0), 0.02 * BlastWaveModel.AMBIENT_KPA);
        // Compared exactly, with no tolerance: a zero yield must come out as 0.0 itself, not a
        // tiny residue or a non-number.
        assertEquals(0.0, BlastWaveModel.overpressure(10, 0), "no yield, no blast");
        assertEquals(1.0, BlastWaveModel.blockTransmission(0, 3), "air lets all through");
        // Both transmission cases fit exp(-a/b). Here 0/3 gives e^0 = 1 and 6/3 gives e^-2, so
        // doubling the first argument squares the fraction let through.
        assertEquals(Math.exp(-2), BlastWaveModel.blockTransmission(6, 3), 1e-12);
        // Compared exactly: when the first argument, 20, is under the second, 30, the result is
        // exactly 0.0, not a small positive value.
        assertEquals(0.0, BlastWaveModel.damage(20, 30, 2), "below the threshold, no harm");
        // A pressure of a million, compared exactly, must clamp to MAX_KNOCKBACK rather than grow
        // with the input.
        assertEquals(BlastWaveModel.MAX_KNOCKBACK, BlastWaveModel.knockback(1e6, 1));
        // With a cap of 100, an input of 10 gives 40. Lowering the cap to 25 in the next line
        // clamps the same input to 25.
        assertEquals(40.0, BlastWaveModel.maxRadius(10, 100));
        assertEquals(25.0, BlastWaveModel.maxRadius(10, 25), "capped");
    }

    @Test
    void theBoardFindsTheSoonestThreatInReachAndPrunesLapsedOnes() {
        // One board serves the whole test: puts, queries and pruning build on each other, so the
        // order of the steps matters.
        ThreatBoard board = new ThreatBoard();
        board.put("far", new ThreatBoard.Threat(1000, 64, 0, 10, 50, 500));
        board.put("late", new ThreatBoard.Threat(20, 64, 0, 10, 300, 500));
        board.put("soon", new ThreatBoard.Threat(0, 64, 30, 10, 100, 500));
        board.put("stale", new ThreatBoard.Threat(0, 64, 0, 10, 10, 40));
        // The query is at origin 0,0 with a reach of 25 at time 60. "soon" lands at 100 and "late"
        // at 300, so "soon" wins, and "far" at x = 1000 never counts. The result is compared to a
        // freshly built Threat, so this relies on value equality.
        assertEquals(new ThreatBoard.Threat(0, 64, 30, 10, 100, 500), board.soonestReaching(0, 0, 25, 60));
        // The query itself does the pruning. "stale" ends at 40, before the query time of 60, so
        // only 3 of the 4 entries remain afterwards.
        assertEquals(3, board.size(), "the lapsed report is pruned");
        board.put("soon", new ThreatBoard.Threat(0, 64, 30, 10, 400, 500));
        // "soon" now lands at 400, so "late" at 300 becomes the earliest in reach.
        assertEquals(300, board.soonestReaching(0, 0, 25, 60).impactAt(), "a report under the same source replaces it");
        assertNull(board.soonestReaching(5000, 5000, 10, 60));
        // Impact at 10 asked at 15 would be -5; the method clamps it to 0.
        assertEquals(0, new ThreatBoard.Threat(0, 0, 0, 0, 10, 20).ticksToImpact(15), "landed is zero, not negative");
    }

    @Test
    void seismicReadingsFallOffQuantiseAndPointTheWay() {
        // With the third argument at 100, inputs of 100 and 200 give 20. This pins the falloff
        // curve at one point.
        assertEquals(20.0, SeismicModel.groundMotion(100, 200, 100), 1e-12);
        // A zero first argument gives exactly zero motion, whatever the distance.
        assertEquals(0.0, SeismicModel.groundMotion(0, 10, 100));
        assertEquals(1, SeismicModel.comparatorSignal(1e-6, 100), "anything felt reads at least 1");
        // Half of full scale, 50 of 100, maps to 8 on the 0-15 comparator range.
        assertEquals(8, SeismicModel.comparatorSignal(50, 100));
        // A reading far beyond full scale clamps to 15.
        assertEquals(15, SeismicModel.comparatorSignal(1e6, 100));
        // Bearings run clockwise from north, with +x reading 90 (east), +z reading 180 (south) and
        // -x reading 270 (west).
        assertEquals(90.0, SeismicModel.bearing(10, 0), 1e-9);
        assertEquals(180.0, SeismicModel.bearing(0, 10), 1e-9);
        assertEquals(270.0, SeismicModel.bearing(-10, 0), 1e-9);
        // 350 degrees falls into the "n" sector, so sectors wrap past 360.
        assertEquals("n", SeismicModel.COMPASS[SeismicModel.compassPoint(350)]);
        // A negative angle is normalised first: -135 lands on "sw", the same as 225.
        assertEquals("sw", SeismicModel.COMPASS[SeismicModel.compassPoint(-135)]);
    }

    @Test
    void doorTravelClampsAndCellsOpenFromThePocket() {
        // A negative first argument still yields a positive rate, so the direction of turn does
        // not affect speed.
        assertEquals(0.1, BlastDoorTravel.rotationRate(-60, 2), 1e-12);
        // 2.9 plus 0.5 would overshoot 3; opening clamps at the full travel.
        assertEquals(3.0, BlastDoorTravel.step(2.9, 3, 0.5, true));
        // 0.2 minus 0.5 would go below zero; closing clamps at 0.
        assertEquals(0.0, BlastDoorTravel.step(0.2, 3, 0.5, false));
        assertSame(BlastDoorTravel.Cell.CLOSED, BlastDoorTravel.cell(0, 3, 0));
        // At progress 2.0 of 3, cell index 1 already reads OPEN while index 0 in the next line is
        // still MOVING, so cells clear in a fixed order by index.
        assertSame(BlastDoorTravel.Cell.OPEN, BlastDoorTravel.cell(1, 3, 2.0));
        assertSame(BlastDoorTravel.Cell.MOVING, BlastDoorTravel.cell(0, 3, 2.0));
        // Any opening above zero reads at least 1, so a comparator can tell "slightly open" from
        // "shut".
        assertEquals(1, BlastDoorTravel.comparatorSignal(0.01, 4), "a door barely open reads 1");
        assertEquals(15, BlastDoorTravel.comparatorSignal(4, 4));
        // A zero full travel gives 0 rather than dividing by zero.
        assertEquals(0, BlastDoorTravel.comparatorSignal(2, 0));
    }

    @Test
    void onlyASealedRoomWithStrongTightWallsIsCertified() {
        // A FILLING scan reports SCANNING whatever the other figures are.
        assertEquals(Status.SCANNING, ShelterCertification.evaluate(SealedVolume.State.FILLING, 10, 100, 9, 0, 6, 0.1));
        // A volume equal to the limit, 100 of 100, is not too big, so a leaked room reads OPEN.
        assertEquals(Status.OPEN, ShelterCertification.evaluate(SealedVolume.State.LEAKED, 100, 100, 9, 0, 6, 0.1));
        // One block over the limit reports TOO_BIG even though the room leaked, so the size check
        // outranks the leak state.
        assertEquals(Status.TOO_BIG, ShelterCertification.evaluate(SealedVolume.State.LEAKED, 101, 100, 9, 0, 6, 0.1));
        // Both strength and leak fail here, and WEAK_WALL is what gets reported.
        assertEquals(Status.WEAK_WALL, ShelterCertification.evaluate(SealedVolume.State.SEALED, 10, 100, 0.3, 0.5, 6, 0.1),
                "weak before leaky");
        assertEquals(Status.LEAKY_WALL, ShelterCertification.evaluate(SealedVolume.State.SEALED, 10, 100, 9, 0.5, 6, 0.1));
        // A strength 5e-7 under the threshold of 6 still passes, so the comparison has a
        // tolerance. A leak equal to its limit, 0.1, also passes.
        assertEquals(Status.CERTIFIED, ShelterCertification.evaluate(SealedVolume.State.SEALED, 10, 100, 6 - 5e-7, 0.1, 6, 0.1),
                "a wall at the threshold passes");
    }

    @Test
    void theWailSwellsToItsCrestAndTheCrankClimbsWithItsSpeed() {
        // Tick 0 sits at the bottom of the swell.
        assertEquals(SirenTone.LOW_PITCH, SirenTone.wail(0, 60), 1e-6);
        assertEquals(SirenTone.HIGH_PITCH, SirenTone.wail(36, 60), 1e-6, "the crest at 60% of the period");
        // With a period of 60, tick -10 reads the same as tick 50, so the clock is taken modulo
        // the period into the positive range.
        assertEquals(SirenTone.wail(50, 60), SirenTone.wail(-10, 60), 1e-6, "the clock wraps for negative ticks");
        // Between tick 5 and tick 10, before the crest, pitch is rising.
        assertTrue(SirenTone.wail(10, 60) > SirenTone.wail(5, 60));
        // A shaft speed of 64 maps to a pitch of 0.925.
        assertEquals(0.925f, SirenTone.crank(64), 1e-6);
        assertEquals(SirenTone.crank(64), SirenTone.crank(-64), "either way round");
        // A very high speed, 1000, clamps at HIGH_PITCH.
        assertEquals(SirenTone.HIGH_PITCH, SirenTone.crank(1000), 1e-6);
    }
}
