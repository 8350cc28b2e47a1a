/*
 * Game tests for the reactor's control channel. Each test builds the default fission reactor with
 * FissionTestBuilder, changes the blocks of the rod column or of the lid above it, and then,
 * SETTLE ticks later, reads the controller's structure, its last validation errors and its physics
 * simulator. Steps are scheduled with runAfterDelay at growing offsets from the build, so each
 * check sees the edits made by the step before it. One-element arrays carry values from earlier
 * lambdas to later ones, because lambdas may only capture effectively final locals. The checks
 * cover rod capacity, channel count, the reflection fraction, whether the simulator was rebuilt
 * with its heat kept, and whether a revalidation ran.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator.ReactorStructure;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

/**
 * Game tests for the reactor's control channel and the columns that can
 * replace it, under a closed or an open lid.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorChannelTests {

    // The rod column's blocks of the default build.
    private static final int INNER = 3;
    /**
     * The lid sits at y = 4, directly above the rod column that channel(y) addresses at y = 1 to
     * INNER (3) in the same x and z.
     */
    private static final BlockPos LID = FissionTestBuilder.ORIGIN.offset(1, 4, 3);

    // Ticks allowed after a change before it is checked.
    private static final int SETTLE = 30;

    /**
     * Maps a column height to its test-relative position; callers use y from 1 to INNER.
     */
    private static BlockPos channel(int y) {
        return FissionTestBuilder.ORIGIN.offset(1, y, 3);
    }

    /**
     * Returns the reactor's structure or fails the test. GameTestHelper.assertTrue throws on
     * failure, so callers never get null.
     */
    private static ReactorStructure structure(GameTestHelper helper, ReactorBlockEntity reactor) {
        ReactorStructure structure = reactor.getStructure().orElse(null);
        helper.assertTrue(structure != null, "the reactor should have a structure");
        return structure;
    }

    /**
     * True when the last validation reported the channel_blocked message key, matched through
     * MultiblockText.key on each error.
     */
    private static boolean channelBlocked(ReactorBlockEntity reactor) {
        return reactor.getLastValidation().errors().stream().anyMatch(error ->
                MultiblockText.key(error).equals(
                        "create_nuclearindustry.reactor.validation.channel_blocked"));
    }

    /**
     * Rods swapped for a reflector under a closed lid turn the channel into a
     * reflector column, and the simulator is rebuilt for the new core.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void rodsSwappedForReflectorBecomeAReflectorColumn(GameTestHelper helper) {
        // Default build with the lid closed over the rod column.
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ReactorPhysicsSimulator[] before = new ReactorPhysicsSimulator[1];
        double[] heated = new double[1];

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(structure.controlRodCount == INNER,
                    "one channel of " + INNER + ", got " + structure.controlRodCount);
            // Baseline: the reflection fraction is 0 before any reflector is placed.
            helper.assertTrue(structure.reflection == 0.0, "no reflector yet");

            // Heat the core so the rebuild has something to preserve.
            reactor.getPhysicsSimulator().applyExternalHeat(600.0);
            // The old simulator is kept so it can be compared by identity after the rebuild,
            // together with the temperature it reached after heating.
            before[0] = reactor.getPhysicsSimulator();
            heated[0] = before[0].getCoreTemperature();

            // Rods → reflector.
            for (int y = 1; y <= INNER; y++) {
                // Every block of the column, y = 1 to 3, becomes a beryllium reflector.
                helper.setBlock(channel(y), AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
            }
        });

        // Runs at tick 35, SETTLE ticks after the edits made at tick 5.
        helper.runAfterDelay(5 + SETTLE, () -> {
            ReactorStructure structure = structure(helper, reactor);
            ReactorPhysicsSimulator physics = reactor.getPhysicsSimulator();

            helper.assertTrue(reactor.isFormed(), "the reactor stays formed");
            helper.assertFalse(channelBlocked(reactor),
                    "a reflector column under a closed lid is not a blocked channel");
            helper.assertTrue(structure.controlChannels.isEmpty(),
                    "the channel is gone: " + structure.controlChannels);
            helper.assertTrue(structure.controlRodCount == 0,
                    "rod capacity drops by " + INNER + ", got " + structure.controlRodCount);
            // One reflecting column out of eight ring columns gives 1/8 = 0.125, which is exact in
            // binary, so == is reliable here.
            helper.assertTrue(structure.reflection == 1.0 / 8.0,
                    "one of the eight ring columns reflects, got " + structure.reflection);

            // Comparing by identity proves a new simulator object replaced the old one.
            helper.assertTrue(physics != before[0], "the simulator was rebuilt for the new core");
            helper.assertTrue(physics.getControlRodCount() == 0
                            && physics.getMaxAbsorption() == 0.0,
                    "the simulator has no rods left to absorb: "
                            + physics.getControlRodCount() + ", " + physics.getMaxAbsorption());
            // The rebuilt simulator must take the reflection the structure now reports.
            helper.assertTrue(physics.getReflection() == structure.reflection,
                    "and gets the reflection: " + physics.getReflection());
            // Compare against the measured value, not an absolute band.
            double temperature = physics.getCoreTemperature();
            // The band is relative: the new temperature must be within a tenth of the heated
            // reading of the old simulator's current value. For example, a heated reading of 900
            // allows a difference of less than 90.
            helper.assertTrue(temperature > 300.0
                            && Math.abs(temperature - before[0].getCoreTemperature())
                                    < 0.1 * heated[0],
                    "the core keeps its heat through the rebuild: "
                            + heated[0] + " -> " + temperature);
            helper.succeed();
        });
    }

    /**
     * The converse: pulling rods out with the lid closed has to drop the
     * structure to zero rods, and putting one back has to return it — both
     * without anything else touching the reactor.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void rodsPulledUnderAClosedLidLeaveNoChannel(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            for (int y = 1; y <= INNER; y++) {
                // All rods removed, which leaves air under the closed lid.
                helper.setBlock(channel(y), Blocks.AIR);
            }
        });

        helper.runAfterDelay(5 + SETTLE, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(reactor.isFormed(),
                    "a reactor without rods still forms (only a warning)");
            helper.assertTrue(structure.controlChannels.isEmpty(),
                    "air under a closed lid is an empty column: " + structure.controlChannels);
            // Both the structure and the simulator must drop to zero rod capacity.
            helper.assertTrue(structure.controlRodCount == 0
                            && reactor.getPhysicsSimulator().getControlRodCount() == 0,
                    "no rod capacity left: " + structure.controlRodCount);

            // Put one rod back.
            helper.setBlock(channel(2), AllNuclearBlocks.CONTROL_ROD.get());
        });

        // Runs at tick 65, SETTLE ticks after the rod was put back at tick 35.
        helper.runAfterDelay(5 + 2 * SETTLE, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(structure.controlChannels.size() == 1,
                    "a rod put back makes it a channel again: "
                            + structure.controlChannels);
            // Capacity counts the whole column (INNER = 3), not the single rod that is present.
            helper.assertTrue(structure.controlRodCount == INNER
                            && reactor.getPhysicsSimulator().getControlRodCount() == INNER,
                    "with its whole capacity: " + structure.controlRodCount);

            // One of INNER rods in.
            float insertion = reactor.getControlRodScan().insertionRatio();
            // One rod of three gives an insertion ratio of about 0.3333; the tolerance absorbs
            // float rounding.
            helper.assertTrue(Math.abs(insertion - 1.0f / INNER) < 1.0e-4,
                    "one rod of three is in: " + insertion);
            helper.succeed();
        });
    }

    /** An open lid with no rods beneath it still marks one empty channel. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void anOpenLidWithoutRodsIsAnEmptyChannel(GameTestHelper helper) {
        // Built with the lid left open over a column that holds no rods.
        FissionTestBuilder.build(helper, false);  // lid stays open
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(10, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // The open lid alone makes the empty column count as one channel with a capacity of
            // INNER blocks.
            helper.assertTrue(structure.controlChannels.size() == 1,
                    "the open lid marks one channel: " + structure.controlChannels);
            helper.assertTrue(structure.controlRodCount == INNER,
                    "of " + INNER + " blocks, got " + structure.controlRodCount);
            // With no rods at all, insertion is exactly 0 in both the scan and the simulator.
            helper.assertTrue(reactor.getControlRodScan().insertionRatio() == 0.0f,
                    "with nothing inserted");
            helper.assertTrue(reactor.getPhysicsSimulator().getControlRodInsertion() == 0.0f,
                    "the simulator sees no rods in");
            helper.succeed();
        });
    }

    /**
     * A reflector column under an open lid breaks the formation, and the
     * reactor asks for the lid; capping it forms a reflector column.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aReflectorInAnOpenChannelAsksForItsLid(GameTestHelper helper) {
        FissionTestBuilder.build(helper, false);  // lid stays open
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(10, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form with its open channel");
            for (int y = 1; y <= INNER; y++) {
                // The open channel is filled with reflectors at tick 10 and judged at tick 40.
                helper.setBlock(channel(y), AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
            }
        });

        helper.runAfterDelay(10 + SETTLE, () -> {
            helper.assertFalse(reactor.isFormed(),
                    "a reflector column under an open lid is neither a channel nor a column");
            // The validation must report the channel_converted key, which is the message asking
            // for the lid.
            boolean converted = reactor.getLastValidation().errors().stream()
                    .anyMatch(error -> MultiblockText.key(error).equals(
                            "create_nuclearindustry.reactor.validation.channel_converted"));
            helper.assertTrue(converted,
                    "and the reactor says the column needs its lid: "
                            + reactor.getLastValidation().errors());

            // Put the lid on: the same column becomes a reflector column.
            helper.setBlock(LID, AllNuclearBlocks.REACTOR_CASING.get());
        });

        helper.runAfterDelay(10 + 2 * SETTLE, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(reactor.isFormed(),
                    "capped, it forms again: " + reactor.getLastValidation().errors());
            helper.assertTrue(structure.controlChannels.isEmpty()
                            && structure.controlRodCount == 0,
                    "without the channel: " + structure.controlRodCount);
            // Once capped, the column is counted as one of the eight reflecting ring columns
            // (1/8), and the simulator takes the same fraction.
            helper.assertTrue(structure.reflection == 1.0 / 8.0
                            && reactor.getPhysicsSimulator().getReflection() == structure.reflection,
                    "as a reflector column, got " + structure.reflection);
            helper.succeed();
        });
    }

    /**
     * A channel with a reflector among its rods keeps the formed reactor on
     * its last structure; a forced revalidation reports it as blocked.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aHalfRebuiltChannelKeepsTheLastStructure(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ReactorStructure[] before = new ReactorStructure[1];

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // The structure is kept so later checks can compare it by identity.
            before[0] = structure(helper, reactor);
            // Mid-rebuild: one rod swapped for a reflector.
            helper.setBlock(channel(1), AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
        });

        helper.runAfterDelay(5 + SETTLE, () -> {
            // The same structure object shows no revalidation replaced it: remaining rods still
            // mark the column as a channel.
            helper.assertTrue(structure(helper, reactor) == before[0],
                    "rods still mark the channel: nothing to revalidate");
            // Force the judgment rather than wait out the interval.
            reactor.requestStructureRevalidation(null);
        });

        // Runs five ticks after the forced revalidation.
        helper.runAfterDelay(5 + SETTLE + 5, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(channelBlocked(reactor), "the mixed column is a blocked channel: "
                            + reactor.getLastValidation().errors());
            helper.assertTrue(reactor.isFormed(), "the reactor stays formed");
            // Although the column is reported as blocked, the reactor keeps both its old structure
            // object and its rod capacity.
            helper.assertTrue(structure == before[0] && structure.controlRodCount == INNER,
                    "with its last structure: " + structure.controlRodCount);
            helper.assertTrue(reactor.getPhysicsSimulator().getControlRodCount() == INNER,
                    "and its rod capacity");
            helper.succeed();
        });
    }

    // -- snapshot persistence -------------------------------------------------

    /**
     * A core changed while the controller was unloaded gets a simulator that
     * matches the core rather than the save, keeping the saved heat.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aCoreChangedWhileUnloadedGetsAMatchingSimulator(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ReactorBlockEntity[] loaded = new ReactorBlockEntity[1];
        double[] saved = new double[1];

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            reactor.getPhysicsSimulator().applyExternalHeat(600.0);
            saved[0] = reactor.getPhysicsSimulator().getCoreTemperature();
            RegistryAccess registries = helper.getLevel().registryAccess();
            // The save tag holds a physics compound; its controlRodCount must be 3 before the core
            // is changed.
            CompoundTag tag = reactor.saveWithoutMetadata(registries);
            helper.assertTrue(tag.getCompound("physics").getInt("controlRodCount") == INNER,
                    "the save holds the rod capacity");

            // The rebuild while the controller is unloaded: rods become a
            // reflector column, then the controller is placed fresh.
            for (int y = 1; y <= INNER; y++) {
                helper.setBlock(channel(y), AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
            }
            // Clearing the controller to air and placing it again replaces the block entity with a
            // fresh one, standing in for an unload.
            helper.setBlock(FissionTestBuilder.CONTROLLER, Blocks.AIR);
            helper.setBlock(FissionTestBuilder.CONTROLLER, AllNuclearBlocks.REACTOR_CONTROLLER.get());
            loaded[0] = FissionTestBuilder.controller(helper);
            helper.assertTrue(loaded[0] != null && loaded[0] != reactor, "a fresh controller");
            // Loading the saved tag gives the fresh controller the saved simulator, still with 3
            // rods, but no structure yet.
            loaded[0].loadWithComponents(tag, registries);
            helper.assertTrue(loaded[0].getStructure().isEmpty(), "loaded without a structure");
            helper.assertTrue(loaded[0].getPhysicsSimulator().getControlRodCount() == INNER,
                    "with the saved simulator");
        });

        // Runs at tick 10, five ticks after the reload at tick 5.
        helper.runAfterDelay(10, () -> {
            ReactorBlockEntity again = loaded[0];
            helper.assertTrue(again != null, "the controller was reloaded");
            ReactorStructure structure = structure(helper, again);
            ReactorPhysicsSimulator physics = again.getPhysicsSimulator();
            helper.assertTrue(again.isFormed(), "the reloaded reactor forms");
            helper.assertTrue(structure.controlRodCount == 0,
                    "the core has no channel now: " + structure.controlRodCount);
            // After forming, the simulator must follow the rebuilt core (0 rods) rather than the
            // saved value of 3.
            helper.assertTrue(physics.getControlRodCount() == structure.controlRodCount,
                    "the simulator matches the core, not the save: "
                            + physics.getControlRodCount());
            helper.assertTrue(physics.getReflection() == structure.reflection
                            && structure.reflection > 0.0,
                    "and its reflection: " + physics.getReflection());
            // Saved heat must survive within 10%; for example, a saved 900 allows a difference of
            // less than 90.
            helper.assertTrue(Math.abs(physics.getCoreTemperature() - saved[0]) < 0.1 * saved[0],
                    "keeping the saved heat: " + saved[0] + " -> " + physics.getCoreTemperature());
            helper.succeed();
        });
    }

    /**
     * With a Create piston extension pole in the lid, rods moved in the
     * column keep their channel and never trigger a revalidation.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void rodsOnAPistonPoleKeepTheirChannel(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        int[] validations = new int[1];

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // Validation count recorded before the lid and rods change, so it can be compared
            // later.
            validations[0] = reactor.getValidationCount();

            // A piston pole in place of the lid.
            Block pole = BuiltInRegistries.BLOCK.get(
                    ResourceLocation.fromNamespaceAndPath("create", "piston_extension_pole"));
            // The block registry returns air for an unknown id, so this assertion fails when
            // Create's pole is not registered.
            helper.assertTrue(pole != Blocks.AIR, "Create's piston extension pole is registered");
            // The pole replaces the lid block above the column.
            helper.setBlock(LID, pole);

            // One rod out.
            helper.setBlock(channel(1), Blocks.AIR);
        });

        helper.runAfterDelay(5 + SETTLE, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(reactor.isFormed(), "the reactor stays formed");
            helper.assertTrue(structure.controlChannels.size() == 1
                            && structure.controlRodCount == INNER,
                    "the rods keep their channel: " + structure.controlChannels
                            + ", " + structure.controlRodCount);

            float insertion = reactor.getControlRodScan().insertionRatio();
            // With the bottom rod removed, two of three remain: a ratio of 2/3, about 0.6667.
            helper.assertTrue(Math.abs(insertion - 2.0f / 3.0f) < 1.0e-4,
                    "two rods of three are in: " + insertion);

            // An unchanged validation count shows that rod moves under the pole were handled
            // without revalidating.
            helper.assertTrue(reactor.getValidationCount() == validations[0],
                    "moving rods never revalidate: " + validations[0]
                            + " -> " + reactor.getValidationCount());

            // Fully out.
            for (int y = 1; y <= INNER; y++) {
                helper.setBlock(channel(y), Blocks.AIR);
            }
        });

        // Runs at tick 65, SETTLE ticks after all rods were removed at tick 35.
        helper.runAfterDelay(5 + 2 * SETTLE, () -> {
            ReactorStructure structure = structure(helper, reactor);
            helper.assertTrue(structure.controlChannels.size() == 1
                            && structure.controlRodCount == INNER,
                    "a piston pole in the lid keeps the channel open: "
                            + structure.controlChannels);
            // With the pole still in the lid, the empty column stays one channel of capacity 3,
            // with no rods inserted.
            helper.assertTrue(reactor.getControlRodScan().insertionRatio() == 0.0f,
                    "with the rods all out");
            helper.assertTrue(reactor.getValidationCount() == validations[0],
                    "still without revalidating: " + validations[0]
                            + " -> " + reactor.getValidationCount());
            helper.succeed();
        });
    }
}
