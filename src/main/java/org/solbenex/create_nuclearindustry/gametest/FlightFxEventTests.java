package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;

/**
 * The moments a missile's flight reports: what fires from the listening surface, and in what order.
 *
 * <p>The flight runs here as the server runs it, and the assertions read what reaches
 * {@link FlightEvents}.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class FlightFxEventTests {

    /**
     * Tests in the same batch are run together by the game test framework.
     */
    private static final String BATCH = "missile_flight";

    /** A moment as a test sees it: what reached the surface, and at which stage. */
    private record Seen(FlightFxEvent event, int stage) {}

  /**
   * The moments of an entire flight, in the order they reach the listening surface — from the pad to
   * the ground — and what stage each came at.
   */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aFlightsMomentsComeInOrder(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        FlightTracker tracker = new FlightTracker();

        // Starts 40 blocks above the bottom centre of structure cell (6, 3, 6); the target lies
        // 400 blocks east at that same height.
        Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(6, 3, 6))).add(0, 40, 0);
        BlockPos target = BlockPos.containing(start.add(400, 0, 0));
        UUID id = UUID.randomUUID();

        List<Seen> seen = new ArrayList<>();
        FlightEvents.Listener listener =
                (l, flight, event, stage, pos, vel) -> {
                    // The listener is global, so other flights' events are filtered out by this
                    // flight's id.
                    if (flight.id().equals(id)) seen.add(new Seen(event, stage));
                };
        FlightEvents.addListener(listener);
        // The listener is removed and a flight still tracked is taken down, even if the run fails.
        Flight flight;
        CompoundTag saved;
        try {
            // RocketShape.column(6, List.of(0, 2)) and heading 1.25F are compared again after
            // reload below, so the values here and there must change together.
            flight = tracker.launchModular(level, id, TWO_STAGES, start, Vec3.atCenterOf(target),
                    target, Warhead.INERT, null, RocketShape.column(6, List.of(0, 2)),
                    new CompoundTag(), 1.25F);
            // Saved right after launch, to check what reloads.
            saved = tracker.save(new CompoundTag(), level.registryAccess());
            // Ticks until the tracker drops the flight, capped at 20000 so a flight that never
            // lands cannot hang the test.
            for (int t = 0; t < 20000 && tracker.get(id) != null; t++) tracker.tick(level);
        } finally {
            FlightEvents.removeListener(listener);
            // Removing a flight still in the air would report ABORT, but the listener is already
            // gone by then, so it does not reach seen.
            if (tracker.get(id) != null) tracker.remove(level, tracker.get(id));
        }

        helper.assertTrue(flight != null, "the flight launches");
        List<FlightFxEvent> order = seen.stream().map(Seen::event).toList();

        // Separation is reported for the spent stage, ignition for the next.
        helper.assertTrue(!order.isEmpty() && order.get(0) == FlightFxEvent.LAUNCH,
                "lift-off comes first: " + order);
        helper.assertTrue(order.get(order.size() - 1) == FlightFxEvent.IMPACT,
                "and impact last: " + order);
        // Seen is a record, so contains compares event and stage by value; separation must come at
        // stage 0 and ignition at stage 1.
        helper.assertTrue(seen.contains(new Seen(FlightFxEvent.STAGE_SEPARATION, 0)),
                "the first stage falls away: " + seen);
        helper.assertTrue(seen.contains(new Seen(FlightFxEvent.STAGE_IGNITION, 1)),
                "and the second lights: " + seen);
        helper.assertTrue(order.indexOf(FlightFxEvent.STAGE_SEPARATION)
                        < order.indexOf(FlightFxEvent.STAGE_IGNITION),
                "the spent stage drops before the next lights: " + order);

        // Burnout fires once, after the last ignition; the terminal phase follows it.
        helper.assertTrue(order.stream().filter(e -> e == FlightFxEvent.BURNOUT).count() == 1,
                "the engines stop once: " + order);
        // indexOf gives the first occurrence; with two stages this ignition is also the last one.
        helper.assertTrue(order.indexOf(FlightFxEvent.STAGE_IGNITION)
                        < order.indexOf(FlightFxEvent.BURNOUT),
                "after the last stage lit: " + order);
        helper.assertTrue(order.contains(FlightFxEvent.TERMINAL)
                        && order.indexOf(FlightFxEvent.TERMINAL) > order.indexOf(FlightFxEvent.BURNOUT),
                "its last seconds come on the way down: " + order);

        // A flight that lands is not an abort.
        helper.assertTrue(!order.contains(FlightFxEvent.ABORT),
                "a flight that lands is not aborted: " + order);

        // Reentry comes once, after burnout.
        helper.assertTrue(order.stream().filter(e -> e == FlightFxEvent.REENTRY).count() == 1
                        && order.indexOf(FlightFxEvent.REENTRY) > order.indexOf(FlightFxEvent.BURNOUT),
                "it comes back into the air once, on the way down after burnout: " + order);

        // Shape, cargo and heading survive a save and load.
        Flight restored = FlightTracker.load(saved, level.registryAccess()).get(id);
        // The shape is compared by equals against a freshly built column, and the heading as an
        // exact float.
        helper.assertTrue(restored != null && restored.shape().equals(
                        RocketShape.column(6, List.of(0, 2)))
                        && restored.cargo() != null && restored.heading() == 1.25F,
                "its shape, cargo and heading are saved with it");
        helper.succeed();
    }

  /** Taken out of the sky, a flight reports that it was aborted and reports nothing further. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aRemovedFlightIsAborted(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        FlightTracker tracker = new FlightTracker();

        Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(6, 3, 6))).add(0, 40, 0);
        BlockPos target = BlockPos.containing(start.add(400, 0, 0));

        List<FlightFxEvent> seen = new ArrayList<>();
        // A one-element array lets the lambda read the flight assigned after the listener is
        // registered; events fired during launch, while it is still null, are ignored.
        Flight[] launched = new Flight[1];
        FlightEvents.Listener listener =
                (l, flight, event, stage, pos, vel) -> {
                    if (launched[0] != null && flight.id().equals(launched[0].id())) seen.add(event);
                };
        FlightEvents.addListener(listener);
        try {
            launched[0] = tracker.launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                    Vec3.atCenterOf(target), target, Warhead.INERT, null);
            // One tick of flight, then it is taken down.
            tracker.tick(level);
            // After one tick the flight is still tracked, so only the ABORT from removal is
            // expected, and nothing else.
            tracker.remove(level, launched[0]);
        } finally {
            FlightEvents.removeListener(listener);
        }

        // Exact list equality: no LAUNCH or other event from the launch tick may reach the
        // listener.
        helper.assertTrue(seen.equals(List.of(FlightFxEvent.ABORT)),
                "taking it out of the sky aborts it, got " + seen);
        // A pad missile uses the legacy outline.
        helper.assertTrue(launched[0].shape().equals(RocketShape.LEGACY), "a pad missile has the old outline");
        helper.succeed();
    }

    /** The two-stage design the flight tests fly. */
    private static final MissileDesign TWO_STAGES = new MissileDesign(
            List.of(new MissileDesign.Stage(0.30, 1.0, 0.24, 4.0),
                    new MissileDesign.Stage(0.50, 6.0, 0.24, 4.0)),
            1.0, 0.0);
}
