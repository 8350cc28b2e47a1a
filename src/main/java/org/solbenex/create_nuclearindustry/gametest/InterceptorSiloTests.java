/*
 * Game tests for a silo column topped with a kill vehicle: they check how it composes, that it
 * reaches ready and that it launches only when ordered. interceptor() builds every test's silo:
 * two tanks, a kill vehicle on top, then a validate call. coasting() puts an inert flight into the
 * level's FlightTracker as a target. The order tests briefly lower the static
 * DefenseConfig.siloLaunchDelayTicks, which every silo reads, and restore it in a finally block.
 * They then look in the same tracker's interceptor list for a flight whose intercept names that
 * target.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * The kill-vehicle path: a controller over a kill vehicle reaches ready
 * with no ground target, ignores redstone, and launches only on an order
 * that yields a meeting point; interceptor cargo travels with the flight.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class InterceptorSiloTests {

    /**
     * Puts every test here in one batch, so they run together with the same template.
     */
    private static final String BATCH = "interceptor_silo";

    /** Builds a two-tank column topped with a kill vehicle. */
    private static SiloControllerEntity interceptor(GameTestHelper helper) {
        var builder = new SiloTestBuilder().tanks(2);
        var controller = builder.build(helper);
        // The kill vehicle goes straight above the top of the column. The tests later read it back
        // at FLOOR.above(5) and stack on FLOOR.above(6), so they rely on a two-tank column having
        // height 5.
        BlockPos payload = SiloTestBuilder.FLOOR.above(builder.height());
        helper.setBlock(payload, SiloRegistry.KILL_VEHICLE.get());
        // validate runs after the kill vehicle is placed so that the controller's composition
        // includes it. Without it, rocket() would not reflect the payload.
        controller.validate();
        return controller;
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void killVehicleColumnIsReadyWithoutGroundTarget(GameTestHelper helper) {
        var controller = interceptor(helper);
        // The cast runs once, before the checks; a missing block entity gives null, which the
        // first assertion reports.
        var payload = (RocketSectionEntity) helper.getBlockEntity(
                SiloTestBuilder.FLOOR.above(5));
        // succeedWhen retries these assertions every tick until all pass, so the controller may
        // reach READY some ticks after setup.
        helper.succeedWhen(() -> {
            helper.assertTrue(payload != null, "the payload section exists");
            helper.assertTrue(controller.rocket() != null
                            && controller.rocket().composition().interceptor(),
                    "the column composes as an interceptor");
            helper.assertTrue(controller.rocket().warhead().kind() == Warhead.Kind.INERT,
                    "a kill vehicle is an inert payload");
            helper.assertTrue(controller.state() == SiloControllerEntity.State.READY,
                    "it reaches ready with no ground target, got "
                            + controller.state() + " " + controller.error());
            helper.assertTrue(payload.contents().getSlots() == 0,
                    "kill vehicles have no inventory slots");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void warheadAndKillVehicleAreNotAValidPayloadPair(GameTestHelper helper) {
        var controller = interceptor(helper);
        // A second payload on top of the kill vehicle breaks the column
        // grammar: two payload sections.
        helper.setBlock(SiloTestBuilder.FLOOR.above(6), SiloRegistry.WARHEAD.get());
        // Validating again picks up the added warhead. Rejection shows up as a null rocket
        // together with a non-empty error, not as an exception.
        controller.validate();
        helper.succeedWhen(() -> helper.assertTrue(controller.rocket() == null && !controller.error().isEmpty(),
                "a second payload is rejected by the composition grammar"));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void redstoneDoesNotLaunchAnInterceptor(GameTestHelper helper) {
        var controller = interceptor(helper);
        // A redstone block next to the controller powers it for the whole wait.
        helper.setBlock(SiloTestBuilder.CONTROLLER.north(), net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK);
        // After 30 ticks of power, the controller must still be READY and no flight may have
        // started.
        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(controller.state() == SiloControllerEntity.State.READY,
                    "redstone leaves an interceptor standing by");
            var tracker = org.solbenex.create_nuclearindustry.missile.flight.FlightTracker.get(helper.getLevel());
            var floor = helper.absolutePos(SiloTestBuilder.FLOOR);
            // Only flights whose origin lies within 8 blocks of the floor count, and flights with
            // no origin are skipped. Flights launched elsewhere in the shared tracker therefore do
            // not fail the test.
            helper.assertTrue(tracker.flights().stream().noneMatch(
                            f -> f.origin() != null && f.origin().closerThan(floor, 8)),
                    "redstone creates no flight");
            // The power is removed before the test succeeds.
            helper.setBlock(SiloTestBuilder.CONTROLLER.north(),
                    net.minecraft.world.level.block.Blocks.AIR);
            helper.succeed();
        });
    }

    /** Launches an inert flight at an offset from the floor and steps it once. */
    private static Flight coasting(GameTestHelper helper, Vec3 offset, Vec3 velocity) {
        ServerLevel level = helper.getLevel();
        // The start point is the bottom centre of the floor block, shifted by the offset.
        Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(SiloTestBuilder.FLOOR)).add(offset);
        // Aims the flight at the block straight below its start, one above the lowest build
        // height, with an inert warhead and a random owner id.
        Flight flight = FlightTracker.get(level).launch(level,
                new MissileDesign(List.of(), 0.4, 0.0), start, velocity,
                new Vec3(start.x, level.getMinBuildHeight() + 1, start.z),
                BlockPos.containing(start.x, level.getMinBuildHeight() + 1, start.z),
                Warhead.INERT, UUID.randomUUID());
        // The flight is stepped once before it is returned, so any order placed afterward sees it
        // already advanced.
        flight.flight().step(MissileConfig.flightParams());
        return flight;
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 300)
    public static void anOrderCountsDownAndLaunchesInterceptorCargo(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var controller = interceptor(helper);
        // A mock survival player supplies the operator id that the order is placed under.
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        controller.setOperator(owner.getUUID());

        // The target is 600 blocks out and 700 up, moving back toward the silo at -1 on x while
        // climbing at 0.5.
        Flight target = coasting(helper, new Vec3(600, 700, 0), new Vec3(-1, 0.5, 0));
        int oldDelay = DefenseConfig.siloLaunchDelayTicks;
        FireResult result;
        try {
            // The two-tick delay is in force only during the order call. The finally block
            // restores the old value even if order throws, so other tests never see it.
            DefenseConfig.siloLaunchDelayTicks = 2;
            result = controller.order(level, target.id(), EngagementSource.MANUAL_TABLE);
        } finally {
            DefenseConfig.siloLaunchDelayTicks = oldDelay;
        }
        // This check runs once, right away, not inside succeedWhen, so a refused order fails the
        // test at once.
        helper.assertTrue(result == FireResult.QUEUED, "the controller accepts an order");

        helper.succeedWhen(() -> {
            var tracker = org.solbenex.create_nuclearindustry.missile.flight.FlightTracker.get(level);
            // The interceptor is found by its intercept's target id, not by position, because the
            // shared tracker may hold other flights.
            Flight interceptor = tracker.interceptors().stream()
                    .filter(f -> f.intercept() != null && f.intercept().target().equals(target.id()))
                    .findFirst().orElse(null);
            helper.assertTrue(interceptor != null, "the order launches an interceptor, controller "
                    + controller.state());
            helper.assertTrue(interceptor.cargo() != null, "the assembled rocket cargo travels with the interceptor");
            // LAUNCHED shows that launching used up the assembled rocket; the 300-tick timeout
            // allows for the countdown and launch.
            helper.assertTrue(controller.state() == SiloControllerEntity.State.LAUNCHED,
                    "the rocket is consumed after launch");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void noMeetingPointMeansNoLaunch(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var controller = interceptor(helper);
        // A low, slow target is endoatmospheric, so the silo finds no solution.
        Flight low = coasting(helper, new Vec3(300, 150, 0), new Vec3(-1, 0.3, 0));
        int oldDelay = DefenseConfig.siloLaunchDelayTicks;
        try {
            DefenseConfig.siloLaunchDelayTicks = 1;
            controller.order(level, low.id(), EngagementSource.MANUAL_TABLE);
        } finally {
            DefenseConfig.siloLaunchDelayTicks = oldDelay;
        }
        // Fifty ticks is far more than the one-tick delay, so any launch would already be in the
        // tracker. The controller is also expected back at READY rather than stuck after the
        // failed solution.
        helper.runAfterDelay(50L, () -> {
            var tracker = org.solbenex.create_nuclearindustry.missile.flight.FlightTracker.get(level);
            helper.assertTrue(tracker.interceptors().stream()
                            .noneMatch(f -> f.intercept() != null
                                    && f.intercept().target().equals(low.id())),
                    "an endoatmospheric target has no silo solution");
            helper.assertTrue(controller.state() == SiloControllerEntity.State.READY,
                    "the failed solution returns the silo to ready");
            helper.succeed();
        });
    }
}
