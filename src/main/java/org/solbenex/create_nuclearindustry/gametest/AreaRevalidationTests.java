package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterCertification;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlock;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * Structure revalidation requests on the containment monitor and the shelter
 * filtration unit: a request always produces a fresh measurement while the
 * result stays coherent.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AreaRevalidationTests {

    /**
     * Relative test position of the filtration unit; the stone goes at y 1 below it, with open
     * space all around.
     */
    private static final BlockPos UNIT = new BlockPos(6, 2, 6);

    // ---- Containment: a request re-measures and keeps an intact room sealed -

    /**
     * A concrete room measured as sealed. A revalidation request then triggers
     * a fresh survey - the counter grows - and the same untouched room comes
     * back sealed.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_revalidate_containment", timeoutTicks = 300)
    public static void revalidatedContainmentIsMeasuredAgain(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);

        // A one-element array so the lambdas can write the survey count taken before the request
        // and read it later.
        int[] surveys = new int[1];
        helper.startSequence()
                // First survey: the closed room certifies.
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "the room seals");
                })
                // Note the survey count, then request a revalidation.
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null, "the monitor is there");
                    surveys[0] = monitor.getSurveysStarted();
                    // The request is made with a null argument; the test then checks only that the
                    // survey counter goes up.
                    monitor.requestStructureRevalidation(null);
                })
                // A fresh survey starts, and the untouched room is found still sealed.
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    // Checks the counter rather than the surveying flag, since a fast survey could
                    // start and finish between polls.
                    helper.assertTrue(monitor != null && monitor.getSurveysStarted() > surveys[0],
                            "a revalidation request measures the building again");
                })
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "and finds it still sealed");
                })
                .thenSucceed();
    }

    // ---- Shelter: a request re-certifies even when the room cannot change ---

    /**
     * A free-standing filtration unit finds no closed room. A revalidation
     * request must re-survey within one rescan interval and reset the re-check
     * back-off.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_revalidate_shelter", timeoutTicks = 300)
    public static void revalidatedShelterIsSurveyedWithinOneInterval(GameTestHelper helper) {
        // A stone block under the unit; the space around it stays open.
        helper.setBlock(UNIT.below(), Blocks.STONE);
        helper.setBlock(UNIT, CivilDefenseRegistry.SHELTER_FILTRATION_UNIT.get()
                .defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Y));

        // Read once at test start; the final checks compare against this base interval, so the
        // config must not change during the test.
        int rescan = CivilDefenseConfig.shelterRescanTicks;
        int[] surveys = new int[1];

        helper.startSequence()
                // First survey finds the room open or too big ...
                .thenWaitUntil(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    helper.assertTrue(unit != null && unit.getSurveysStarted() >= 1
                                    && (unit.getStatus() == ShelterCertification.Status.OPEN
                                    || unit.getStatus() == ShelterCertification.Status.TOO_BIG),
                            "the first survey finds no room");
                })
                // ... expire the survey timer twice so the back-off grows past
                // the base rescan interval.
                .thenExecute(() -> expire(helper))
                .thenIdle(12)
                .thenExecute(() -> expire(helper))
                .thenIdle(12)
                .thenExecute(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    helper.assertTrue(unit != null && unit.getOpenInterval() > rescan,
                            "the open room's wait has grown, got "
                                    + (unit == null ? -1 : unit.getOpenInterval()));
                    // Taken just before the request so the later check sees a survey that the
                    // request itself caused.
                    surveys[0] = unit.getSurveysStarted();
                    unit.requestStructureRevalidation(null);
                })
                // Within one base interval a fresh survey runs, and the aging
                // back-off starts over from the base interval.
                .thenIdle(rescan + 5)
                .thenExecute(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    helper.assertTrue(unit != null && unit.getSurveysStarted() > surveys[0],
                            "surveyed again within one rescan interval");
                    // Exact equality shows the back-off returned to the base interval instead of
                    // continuing from its grown value.
                    helper.assertTrue(unit.getOpenInterval() == rescan,
                            "and the back-off starts over, got " + unit.getOpenInterval());
                })
                .thenSucceed();
    }

    private static ShelterFiltrationUnitBlockEntity unit(GameTestHelper helper) {
        // Returns null when the block entity is missing or of another type, so callers assert on
        // null instead of failing on a cast.
        return helper.getLevel().getBlockEntity(helper.absolutePos(UNIT)) instanceof ShelterFiltrationUnitBlockEntity unit
                ? unit : null;
    }

    private static void expire(GameTestHelper helper) {
        ShelterFiltrationUnitBlockEntity unit = unit(helper);
        helper.assertTrue(unit != null, "the unit is there");
        unit.expireSurveyTimer();
    }
}
