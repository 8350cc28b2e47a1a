/*
 * Game tests for the missile silo. Each test builds a silo on the empty template through
 * SiloTestBuilder and aims it with aimed(). It then changes one thing and checks what
 * SiloControllerEntity reports: its state, error key, error position, guidance, CEP or reach. Some
 * tests poll with succeedWhen, which reruns its assertions every tick until they all pass or the
 * test times out. Others schedule steps at fixed tick offsets with runAfterDelay and call
 * succeed() themselves. Two pieces of state outlive a single test: the static
 * MissileConfig.cepScale, which test 9 restores, and the per-level FlightTracker, from which the
 * launching tests remove the flights they make.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;
import org.solbenex.create_nuclearindustry.missile.silo.RocketComposition;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.RocketValidator;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Game tests for the missile silo. Each test builds its own silo
 * on the empty 13×16×13 template (gametest/empty_13x16x13).
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SiloTests {

    /**
     * Puts every test in this class into one gametest batch named "silo".
     */
    private static final String BATCH = "silo";

    /** Builds a silo and aims it at {@link #target} on behalf of
     *  a player, the common starting point of every test. */
    static SiloControllerEntity aimed(GameTestHelper h, SiloTestBuilder b, Player player) {
        // The builder places the silo blocks in the test structure and returns its controller.
        // Configuring comes after building because configure needs that controller; the player is
        // the one the aim is set for.
        SiloControllerEntity controller = b.build(h);
        controller.configure(player, target(h), false);
        return controller;
    }

    /** The aim used throughout: 150 blocks along +X from the floor. */
    static BlockPos target(GameTestHelper h) {
        // The target is in world coordinates, since h.absolutePos converts the template-relative
        // FLOOR. The 150 here is the same 150 that tests 8 and 9 pass to GuidanceTier.cep when
        // they work out the expected CEP.
        return h.absolutePos(SiloTestBuilder.FLOOR).offset(150, 0, 0);
    }

    // --- 1. The happy path: a full silo turns READY. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aCompleteSiloIsReady(GameTestHelper h) {
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), h.makeMockPlayer(GameType.SURVIVAL));
        // Polling lets the controller settle over several ticks. The assertions describe its
        // steady state, not the state on the tick the silo was built.
        h.succeedWhen(() -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.READY,
                    "a complete, turning, aimed silo is ready, got "
                            + controller.state() + " " + controller.error());
            h.assertTrue(controller.error().isEmpty(), "with nothing wrong");
            // With tanks(2) the builder's rocket is expected to count five sections.
            h.assertTrue(controller.rocketHeight() == 5, "it sees its five-section rocket, got "
                    + controller.rocketHeight());
        });
    }

    // --- 2. A gap on the wall is not an error. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aWallGapIsHarmless(GameTestHelper h) {
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), h.makeMockPlayer(GameType.SURVIVAL));
        // This clears the block two up and two east of the floor. Only shaftHeight changes, to 1,
        // so the count of shaft layers stops at the first gap while the state stays READY.
        h.setBlock(SiloTestBuilder.FLOOR.offset(2, 2, 0), Blocks.AIR);
        h.succeedWhen(() -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.READY,
                    "walls are optional, got " + controller.state() + " " + controller.error());
            h.assertTrue(controller.shaftHeight() == 1,
                    "the gap ends the consecutive shaft at layer one");
        });
    }

    // --- 3. A hole in the base floor is an error, pointed at. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aMissingBaseBlockIsReported(GameTestHelper h) {
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), h.makeMockPlayer(GameType.SURVIVAL));
        // The hole is the floor block itself, directly under the rocket's first section.
        BlockPos gap = SiloTestBuilder.FLOOR;
        h.setBlock(gap, Blocks.AIR);
        h.succeedWhen(() -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.INCOMPLETE,
                    "a base gap leaves it incomplete, got " + controller.state());
            h.assertTrue("base".equals(controller.error()), "and says so, got " + controller.error());
            // errorPos is compared with the absolute position, because the controller reports
            // world coordinates.
            h.assertTrue(controller.errorPos().equals(h.absolutePos(gap)),
                    "where the gap is, got " + controller.errorPos());
            // The message starts with a translation key and a "|" separator, followed by whatever
            // the controller appends.
            h.assertTrue(controller.errorMessage().startsWith("silo.create_nuclearindustry.error.base|"),
                    "as a translatable message");
        });
    }

    // --- 4. A stray block inside the hull is an error, pointed at. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aLooseBlockInsideIsReported(GameTestHelper h) {
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), h.makeMockPlayer(GameType.SURVIVAL));
        // The rocket sections stand at FLOOR.above(1..height), as test 8 checks. One east, two up
        // and one south of the floor is therefore the cell diagonally beside the second section,
        // inside the hull.
        BlockPos clutter = SiloTestBuilder.FLOOR.offset(1, 2, 1);
        h.setBlock(clutter, Blocks.STONE);
        h.succeedWhen(() -> {
            h.assertTrue("interior".equals(controller.error()),
                    "a loose block beside the rocket obstructs it, got " + controller.error());
            h.assertTrue(controller.errorPos().equals(h.absolutePos(clutter)),
                    "and is pointed at, got " + controller.errorPos());
        });
    }

    // --- 5. Stone over the shaft is an exit blockage. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aBlockedExitIsReported(GameTestHelper h) {
        SiloTestBuilder b = new SiloTestBuilder().tanks(2);
        SiloControllerEntity controller = aimed(h, b, h.makeMockPlayer(GameType.SURVIVAL));
        // This is height()+4 blocks above the floor and one block east, so it sits over the shaft
        // rather than on the rocket's own column. For a five-section rocket that is nine blocks
        // up.
        BlockPos cap = SiloTestBuilder.FLOOR.above(b.height() + 4).east();
        h.setBlock(cap, Blocks.STONE);
        h.succeedWhen(() -> {
            h.assertTrue("exit".equals(controller.error()),
                    "a block over the shaft blocks the exit, got " + controller.error());
            h.assertTrue(controller.errorPos().equals(h.absolutePos(cap)),
                    "and is pointed at, got " + controller.errorPos());
        });
    }

    // --- 6. A steady signal does not launch. Only a fresh
    //        OFF→ON edge after arm() starts the countdown. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void aSteadySignalDoesNotLaunch(GameTestHelper h) {
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), player);
        // A redstone block north of the controller powers it.
        BlockPos redstone = SiloTestBuilder.CONTROLLER.north();
        // Power is placed at tick 0, before arming at tick 10, so when arm() runs the signal is
        // already on and no rising edge follows.
        h.setBlock(redstone, Blocks.REDSTONE_BLOCK);

        // Arm while ON: The ON signal happened before
        // arming — it is steady, not an edge.
        h.runAfterDelay(10, () -> {
            controller.arm(player);
            h.assertTrue(controller.state() == SiloControllerEntity.State.ARMED,
                    "it arms, got " + controller.state() + " " + controller.error());
        });

        // Still armed with the power unchanged; then the power
        // goes off.
        h.runAfterDelay(40, () -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.ARMED,
                    "a signal already on is not an edge, got " + controller.state());
            h.setBlock(redstone, Blocks.AIR);
        });

        // A fresh OFF→ON edge starts the countdown.
        h.runAfterDelay(45, () -> h.setBlock(redstone, Blocks.REDSTONE_BLOCK));
        h.runAfterDelay(50, () -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.COUNTDOWN,
                    "a fresh edge starts the countdown, got " + controller.state());
            // Disarming and removing the power before succeed() means nothing is left counting
            // down when the test ends. The 200-tick timeout covers this 50-tick schedule.
            controller.disarm();
            h.setBlock(redstone, Blocks.AIR);
            h.succeed();
        });
    }

    // --- 7. Losing rotation during the countdown cancels it and
    //        lands in UNPREPARED. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void losingRotationCancelsTheCountdown(GameTestHelper h) {
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), player);
        h.runAfterDelay(10, () -> {
            // Arming happens before the power appears in the same step, so switching the redstone
            // on is a fresh edge and the countdown should start.
            controller.arm(player);
            h.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.REDSTONE_BLOCK);
        });
        // Lambdas can only capture effectively final locals, so a one-element array serves as a
        // mutable flag. It keeps succeedWhen from passing until the motor has been removed at tick
        // 15.
        final boolean[] stopped = {false};
        h.runAfterDelay(15, () -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.COUNTDOWN,
                    "it counts down, got " + controller.state() + " " + controller.error());
            // Removing the motor takes away the rotation during the countdown.
            h.setBlock(SiloTestBuilder.MOTOR, Blocks.AIR);
            stopped[0] = true;
        });
        h.succeedWhen(() -> {
            h.assertTrue(stopped[0], "the motor is still there");
            h.assertTrue(controller.state() == SiloControllerEntity.State.UNPREPARED,
                    "without rotation it stands down, got " + controller.state());
            h.assertTrue("speed".equals(controller.error()), "for want of rotation, got " + controller.error());
            // A negative countdown value is what this test treats as cancelled.
            h.assertTrue(controller.countdown() < 0, "and its countdown is cancelled");
            // This runs on every poll, including the one that passes, so the power is cleared when
            // the test succeeds.
            h.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.AIR);
        });
    }

    // --- 8. The full run: the rocket is consumed, a flight is
    //        tracked with the expected CEP, nothing drops, and
    //        the silo reads LAUNCHED. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void aLaunchTakesTheRocket(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        SiloTestBuilder b = new SiloTestBuilder().tanks(2);
        SiloControllerEntity controller = aimed(h, b, player);
        BlockPos target = target(h);
        // One tracker belongs to the level and holds all live flights. The right flight is found
        // by its target, not by position.
        FlightTracker tracker = FlightTracker.get(level);

        // Arm, then power on in the same step, to make the launching edge. The 400-tick timeout
        // leaves room for the countdown and the launch.
        h.runAfterDelay(10, () -> {
            controller.arm(player);
            h.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.REDSTONE_BLOCK);
        });
        h.succeedWhen(() -> {
            Flight launched = tracker.flights().stream()
                    .filter(f -> f.target().equals(target)).findFirst().orElse(null);
            h.assertTrue(launched != null, "the silo launches, state " + controller.state()
                    + " " + controller.error());
            // The matched flight is removed from the level's tracker before the remaining checks
            // run.
            tracker.remove(level, launched);

            h.assertTrue(controller.state() == SiloControllerEntity.State.LAUNCHED,
                    "and says it has, got " + controller.state());
            // The default module is empty: BASIC guidance, scaled
            // by the configured CEP scale.
            double cep = launched.flight().design().cep();
            // The empty guidance module is expected to give BASIC guidance at the 150-block
            // distance, times the configured scale, within 1.0.
            h.assertTrue(Math.abs(cep - GuidanceTier.BASIC.cep(150)
                            * MissileConfig.cepScale) < 1.0,
                    "an empty guidance module flies on dead reckoning, cep " + cep);
            // The miss is the horizontal distance from the flight's aim point to the centre of the
            // target block, which is why .5 is added to x and z.
            double miss = Math.hypot(launched.aim().x - (target.getX() + .5),
                    launched.aim().z - (target.getZ() + .5));
            // If the CEP is 0 the aim may be exact. Otherwise the aim must be off the target but
            // within six CEPs: for a CEP of 10, the miss must lie strictly between 0 and 60.
            h.assertTrue(cep == 0 || (miss > 0 && miss < cep * 6),
                    "it is sent off the target by its guidance's miss, " + miss);
            // Every section position from FLOOR.above(1) to FLOOR.above(height) must now be air.
            for (int i = 1; i <= b.height(); i++)
                h.assertTrue(h.getBlockState(SiloTestBuilder.FLOOR.above(i)).isAir(),
                        "the rocket left the silo, section " + i + " is "
                                + h.getBlockState(SiloTestBuilder.FLOOR.above(i)));
            // The box is the floor block grown by 8 in every direction, a 17-block cube. No
            // dropped item entities may be inside it.
            h.assertTrue(level.getEntitiesOfClass(ItemEntity.class,
                            new AABB(h.absolutePos(SiloTestBuilder.FLOOR)).inflate(8)).isEmpty(),
                    "and dropped nothing");
            h.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.AIR);
        });
    }

    // --- 9. Guidance: the module's item picks the tier and
    //        the CEP; a foreign item is refused. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theGuidanceModuleSetsTheCep(GameTestHelper h) {
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), h.makeMockPlayer(GameType.SURVIVAL));
        // The fourth section above the floor is expected to be the guidance module.
        BlockPos guidance = SiloTestBuilder.FLOOR.above(4);
        h.runAfterDelay(5, () -> {
            RocketSectionEntity module = (RocketSectionEntity) h.getBlockEntity(guidance);
            h.assertTrue(module.section() == RocketComposition.Section.GUIDANCE,
                    "the guidance module is where expected");
            // The slot takes no dirt.
            h.assertTrue(module.contents().insertItem(0, new ItemStack(Items.DIRT), true)
                    .getCount() == 1, "it takes no dirt");
            // The precision mechanism is looked up by its registry id and put straight into slot
            // 0.
            module.contents().setStackInSlot(0, new ItemStack(BuiltInRegistries.ITEM
                    .get(RocketSectionEntity.PRECISION_MECHANISM)));
        });
        h.runAfterDelay(10, () -> {
            // validate() recomputes guidance and CEP now, without waiting for the controller's own
            // ticking.
            controller.validate();
            h.assertTrue(controller.guidance() == GuidanceTier.INERTIAL,
                    "a precision mechanism gives inertial guidance, got " + controller.guidance());
            // The expected value follows the same rule as test 8, with a tighter tolerance of
            // 0.01.
            h.assertTrue(Math.abs(controller.cep()
                            - GuidanceTier.INERTIAL.cep(150) * MissileConfig.cepScale) < 0.01,
                    "its CEP at 150 blocks, got " + controller.cep());
        });
        // A star tracker in the same module gives stellar guidance.
        h.runAfterDelay(15, () -> {
            RocketSectionEntity module = (RocketSectionEntity) h.getBlockEntity(guidance);
            // The item in the same slot is swapped, and validate() runs again so the new item is
            // read.
            module.contents().setStackInSlot(0, new ItemStack(SiloRegistry.STAR_TRACKER.get()));
            controller.validate();
            h.assertTrue(controller.guidance() == GuidanceTier.STELLAR,
                    "a star tracker gives stellar guidance, got " + controller.guidance());
            h.assertTrue(Math.abs(controller.cep()
                            - GuidanceTier.STELLAR.cep(150) * MissileConfig.cepScale) < 0.01,
                    "its CEP at 150 blocks, got " + controller.cep());
            // A CEP scale of 0 makes every tier exact; the old
            // scale is restored afterwards.
            double saved = MissileConfig.cepScale;
            double perfect;
            try {
                // The static scale is shared by every test. The finally block puts it back even if
                // cep() throws, so later tests see the configured value.
                MissileConfig.cepScale = 0;
                // cep() is read with no validate() in between, so the scale takes effect when
                // cep() is read.
                perfect = controller.cep();
            } finally {
                MissileConfig.cepScale = saved;
            }
            h.assertTrue(perfect == 0,
                    "with missile.guidance.cepScale at 0 every rocket is exact");
            h.succeed();
        });
    }

    // --- 10. Replay protection: a rocket whose flight was already
    //        launched is recognised, the silo reads LAUNCHED and
    //        the stale copy is removed. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aStaleReplayStaysLaunched(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        SiloTestBuilder b = new SiloTestBuilder().tanks(2);
        SiloControllerEntity controller = aimed(h, b, h.makeMockPlayer(GameType.SURVIVAL));
        h.runAfterDelay(5, () -> {
            // Validate the rocket and launch its flight directly.
            RocketValidator.Result record =
                    RocketValidator.validate(level, h.absolutePos(SiloTestBuilder.FLOOR).above());
            h.assertTrue(record.valid(), "the rocket is valid, got " + record.error());
            FlightTracker tracker = FlightTracker.get(level);
            // The flight starts from the bottom centre of that first section.
            Vec3 start = Vec3.atBottomCenterOf(
                    h.absolutePos(SiloTestBuilder.FLOOR).above());
            // The flight is launched directly with the rocket's own launchId. That id links this
            // flight to the blocks still standing in the silo.
            Flight receipt = tracker.launchModular(level, record.rocket().launchId(),
                    record.rocket().design(), start, Vec3.atCenterOf(target(h)),
                    target(h), record.rocket().warhead(), null, List.of(), List.of(0));
            h.assertTrue(receipt != null, "the receipt's flight is made");
            // The flight is removed right away. The test still expects validate() to recognise
            // that the rocket already flew.
            tracker.remove(level, receipt);
            // The controller's own validation sees that this
            // rocket already flew.
            controller.validate();
            h.assertTrue(controller.state() == SiloControllerEntity.State.LAUNCHED,
                    "the silo knows that rocket already flew, got " + controller.state());
            // Recognising the replay also clears the sections FLOOR.above(1..height).
            for (int i = 1; i <= b.height(); i++)
                h.assertTrue(h.getBlockState(SiloTestBuilder.FLOOR.above(i)).isAir(),
                        "and its stale copy is gone, section " + i);
            h.succeed();
        });
    }

    // --- 11. Reach is about the designated target; the CEP does
    //        not count against it. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void reachIsJudgedOnTheDesignatedTarget(GameTestHelper h) {
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(2), player);
        h.runAfterDelay(10, () -> {
            controller.validate();
            // The test expects a two-tank rocket's reach to be more than 200 blocks.
            double reach = controller.reach();
            h.assertTrue(reach > 200, "the rocket reaches somewhere, got " + reach);

            // 97% of reach along +X is in range, whatever the
            // guidance misses by.
            BlockPos floor = h.absolutePos(SiloTestBuilder.FLOOR);
            // The cast truncates. For a reach of 400 the edge lies 388 blocks east of the floor.
            BlockPos edge = floor.offset((int) (reach * 0.97), 0, 0);
            // Each retarget is followed by validate() so that canReach, the state and the error
            // reflect the new aim.
            controller.configure(player, edge, false);
            controller.validate();
            h.assertTrue(controller.canReach(edge), "97% of its reach can be reached");
            h.assertTrue(controller.state() == SiloControllerEntity.State.READY,
                    "so it is ready whatever its guidance misses by (CEP "
                            + Math.round(controller.cep()) + "), got " + controller.state() + " " + controller.error());

            // The same rocket cannot reach 130% of it.
            BlockPos beyond = floor.offset((int) (reach * 1.3), 0, 0);
            controller.configure(player, beyond, false);
            controller.validate();
            h.assertTrue(!controller.canReach(beyond), "130% of its reach cannot");
            h.assertTrue("range".equals(controller.error()), "so it is out of range, got " + controller.error());
            String message = controller.errorMessage();
            // The message must carry the detail key and the reach rounded down. A reach of 412.7
            // must show "412".
            h.assertTrue(message.contains("range_detail")
                            && message.contains(String.valueOf((int) Math.floor(reach))),
                    "and says how far the rocket reaches: " + message);
            h.succeed();
        });
    }

    // --- 12. A rocket that reaches nothing also says why. ---

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aRocketThatReachesNothingSaysWhy(GameTestHelper h) {
        // The silo is built with tanks(1) instead of tanks(2). The test expects a reach below one
        // block and the "range_none" error, not "range".
        SiloControllerEntity controller = aimed(h, new SiloTestBuilder().tanks(1), h.makeMockPlayer(GameType.SURVIVAL));
        h.runAfterDelay(10, () -> {
            controller.validate();
            h.assertTrue(controller.reach() < 1, "one solid tank reaches nothing, got " + controller.reach());
            h.assertTrue("range_none".equals(controller.error()),
                    "and says why, got " + controller.error() + " " + controller.errorMessage());
            h.succeed();
        });
    }
}
