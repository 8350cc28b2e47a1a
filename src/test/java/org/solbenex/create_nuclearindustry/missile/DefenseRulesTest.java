/*
 * Checks the pure planning rules with hand-picked numbers and no level. The rules covered are
 * threat-to-launcher assignment, turret angle conversion and stepping, salvo release delays, and
 * staged Δv deciding the orbit reached. Every expected value can be worked out by hand from the
 * inputs shown.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementPlanner;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementPlanner.Assignment;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementPlanner.Shooter;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementPlanner.Threat;
import org.solbenex.create_nuclearindustry.missile.defense.battery.TurretAim;
import org.solbenex.create_nuclearindustry.missile.holo.SalvoPlan;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitInsertion;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitType;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The planning rules under defence, salvos and orbit: who shoots at what, turret angles, salvo timing, staging Δv. */
class DefenseRulesTest {

    @Test
    void theSoonestThreatGetsTheSoonestLauncherAndEngagedOnesNone() {
        UUID late = UUID.randomUUID(), soon = UUID.randomUUID(), engaged = UUID.randomUUID();
        // The second number orders the threats, soon (100) before late (300); the engaged threat
        // differs by its third number, 1.
        List<Threat> threats = List.of(new Threat(late, 300, 0, 0), new Threat(soon, 100, 0, 0), new Threat(engaged, 50, 1, 0));
        List<Shooter> shooters = List.of(new Shooter(0, 1), new Shooter(1, 2));
        // Launcher 1 is quicker everywhere; launcher 0 cannot reach the late threat.
        EngagementPlanner.Solutions solutions = (t, s) -> s.index() == 1 ? 40 : t.id().equals(late) ? -1 : 60;
        List<Assignment> plan = EngagementPlanner.plan(threats, shooters, Doctrine.SALVO_TWO, solutions);
        // The soonest threat takes both of the quick launcher's rounds; the late one is out of reach of the other.
        assertEquals(List.of(new Assignment(soon, 1, 40), new Assignment(soon, 1, 40)), plan);
        assertTrue(plan.stream().noneMatch(a -> a.threat().equals(engaged)), "one already engaged gets nothing");
        assertEquals(1, EngagementPlanner.plan(threats, shooters, Doctrine.SHOOT_LOOK_SHOOT, solutions).stream()
                .filter(a -> a.threat().equals(soon)).count(), "shoot-look-shoot sends one");
    }

    @Test
    void turretAnglesRoundTripAndStepTheShortWayRound() {
        // Every yaw is compared after wrap, so -135 and 180 come back in the (-180, 180] range.
        for (float yaw : new float[]{-135, 0, 45, 90, 180})
            for (float pitch : new float[]{20, 45, 85}) {
                TurretAim.Angles back = TurretAim.fromDirection(TurretAim.direction(yaw, pitch));
                assertEquals(TurretAim.wrap(yaw), back.yaw(), 1e-3);
                assertEquals(pitch, back.pitch(), 1e-3);
            }
        // Yaw 90 at level pitch points along +x, one unit long.
        V3 east = TurretAim.direction(90, 0);
        assertEquals(1.0, east.x(), 1e-9);
        // From 170 toward -170 the short way is 20 degrees across ±180, within the 30-degree step,
        // so it arrives; it does not turn 340 degrees the long way.
        assertEquals(-170f, TurretAim.yawStep(170, -170, 30), 1e-4, "across the wrap");
        assertEquals(180f, TurretAim.wrap(-180), "(-180, 180]");
        // (1, -1, 0) points 45 degrees below the horizon, so the pitch is clamped up to MIN_PITCH.
        assertEquals(TurretAim.MIN_PITCH, TurretAim.fromDirection(new V3(1, -1, 0)).pitch(), "pinned to the reachable band");
        // 179 and -179 are 2 degrees apart across the wrap, not 358.
        assertEquals(2f, TurretAim.error(179, 40, new TurretAim.Angles(-179, 40)), 1e-4);
    }

    @Test
    void salvoDelaysSpaceTheImpactsOrRefuse() {
        // Flight times 100 and 80, spacing 10: the second shot waits 30, so it lands at 110, 10
        // after the first. In the next case the 110 shot goes at once and the 80 shot waits 20 to
        // land at 100.
        assertArrayEquals(new int[]{0, 30}, SalvoPlan.delays(new double[]{100, 80}, 10, 200));
        assertArrayEquals(new int[]{20, 0}, SalvoPlan.delays(new double[]{80, 110}, 10, 200), "a slow second shot goes first");
        // A spacing of 500 would need a delay past the 200-tick horizon, so the plan is refused
        // with null; a NaN time is refused too.
        assertNull(SalvoPlan.delays(new double[]{100, 0}, 500, 200), "beyond the release horizon");
        assertNull(SalvoPlan.delays(new double[]{Double.NaN}, 10, 200));
    }

    @Test
    void stagingAddsDeltaVAndDecidesTheOrbitReached() {
        MissileDesign.Stage stage = new MissileDesign.Stage(1, 3, 0.5, 2);
        MissileDesign one = new MissileDesign(List.of(stage), 1, 0);
        MissileDesign two = new MissileDesign(List.of(stage, stage), 1, 0);
        // The expected values follow the rocket equation with exhaust speed 2. For one stage the
        // mass ratio is (1+3+1)/(1+1) = 5/2. With two stages the lower one burns from 9 down to 6.
        assertEquals(2 * Math.log(5.0 / 2.0), one.deltaV(), 1e-12);
        assertEquals(2 * Math.log(9.0 / 6.0) + 2 * Math.log(5.0 / 2.0), two.deltaV(), 1e-12, "the lower stage lifts the upper");
        // Two stages give 2ln1.5 + 2ln2.5 ≈ 2.64, inside [2.5, 3.0), so LEO; one stage gives ≈
        // 1.83, below 2.5, so null.
        assertEquals(OrbitType.LEO, OrbitInsertion.reach(two, 2.5, 3.0));
        assertNull(OrbitInsertion.reach(one, 2.5, 3.0));
        assertTrue(OrbitInsertion.reaches(two, OrbitType.LEO, 2.5, 2.6));
        assertFalse(OrbitInsertion.reaches(two, OrbitType.GEO, 2.5, 3.0));
        assertEquals(8.0, new MissileDesign.Stage(1, 2, 0.5, 2).burnTicks(), 1e-12);
    }
}
