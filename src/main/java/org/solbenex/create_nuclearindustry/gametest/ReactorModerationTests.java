/*
 * Game tests for moderation and reflection. They check how the structure validator scores graphite
 * and beryllium columns placed around the two fuel columns of the FissionTestBuilder core. They
 * also check that those scores reach the physics simulator, change its steady neutron level, and
 * survive saving. The structure tests place columns at core (x, z) positions with
 * FissionTestBuilder.column, then poll with succeedWhen until the reactor forms. The physics tests
 * drive a standalone simulator through steadyNeutrons, with no world involved.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

/**
 * Neutron moderation and reflection. Graphite moderates only beside the fuel;
 * a beryllium reflector counts against the inner ring of the core.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorModerationTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fullyModeratedCoreForms(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // Surround both fuel columns with graphite.
        for (int[] free : new int[][]{{1, 2}, {2, 1}, {2, 3}, {3, 2}}) {
            FissionTestBuilder.column(helper, free[0], free[1], AllNuclearBlocks.GRAPHITE_MODERATOR.get());
        }
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "graphite columns are valid core columns");
            ReactorStructureValidator.ReactorStructure structure = structure(helper, reactor);
            // Both fuel columns are fully moderated, so the score is exactly 1.0. The same value
            // must also be on the simulator the reactor built.
            helper.assertTrue(structure.moderation == 1.0,
                "both fuel columns have two graphite neighbours, got " + structure.moderation);
            helper.assertTrue(reactor.getPhysicsSimulator().getModeration() == 1.0,
                "the simulator gets the moderation");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void graphiteAwayFromFuelDoesNothing(GameTestHelper helper) {
        // One column, far from both fuel cells: it is a core block, but it
        // moderates nothing.
        FissionTestBuilder.build(helper);
        // This position is next to neither fuel column, so it forms part of the core but adds no
        // moderation.
        FissionTestBuilder.column(helper, 3, 1, AllNuclearBlocks.GRAPHITE_MODERATOR.get());
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            helper.assertTrue(structure(helper, reactor).moderation == 0.0,
                "graphite must sit beside the fuel");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void oneGraphiteNeighbourIsHalfModerated(GameTestHelper helper) {
        // A single column beside one fuel cell.
        FissionTestBuilder.build(helper);
        FissionTestBuilder.column(helper, 1, 2, AllNuclearBlocks.GRAPHITE_MODERATOR.get());
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.succeedWhen(() -> {
            double moderation = structure(helper, reactor).moderation;
            // One fuel column with one graphite neighbour scores 0.5, and the bare one scores 0.
            // The average is (0.5 + 0.0) / 2 = 0.25.
            helper.assertTrue(moderation == 0.25,
                "one column half moderated, one bare, got " + moderation);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void reflectorCountsAgainstTheInnerRing(GameTestHelper helper) {
        // Two reflector columns: two of the eight inner-ring columns.
        FissionTestBuilder.build(helper);
        FissionTestBuilder.column(helper, 3, 1, AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
        FissionTestBuilder.column(helper, 3, 2, AllNuclearBlocks.BERYLLIUM_REFLECTOR.get());
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reflector columns are valid core columns");
            double reflection = structure(helper, reactor).reflection;
            // The reflection score is the share of the eight inner-ring columns that are
            // reflectors: 2 / 8 = 0.25.
            helper.assertTrue(reflection == 0.25,
                "two of the eight ring columns, got " + reflection);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void graphiteRaisesNeutronProduction(GameTestHelper helper) {
        // The same insertion for both, so the whole change is the moderation.
        double bare = steadyNeutrons(0.0, 0.0);
        double moderated = steadyNeutrons(1.0, 0.0);
        // The moderated run must be more than 20% above the bare run at the same rod insertion.
        helper.assertTrue(moderated > bare * 1.2,
            "a moderated core runs hotter: " + moderated + " vs " + bare);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void reflectorRaisesSteadyNeutrons(GameTestHelper helper) {
        // The reflector slows nothing but stops the leakage; at the same
        // insertion that is more fission.
        double bare = steadyNeutrons(0.0, 0.0);
        double reflected = steadyNeutrons(0.0, 1.0);
        // Full reflection must also give more than 20% over the bare run.
        helper.assertTrue(reflected > bare * 1.2,
            "a reflected core loses fewer neutrons: " + reflected + " vs " + bare);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void moderationSurvivesSaving(GameTestHelper helper) {
        // Only the last two arguments, moderation and reflection, are checked after the round
        // trip.
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(2, 1, 0.5, 0.75);
        CompoundTag tag = new CompoundTag();
        physics.serializeNBT(tag);

        // The loaded simulator starts from the one-argument constructor, so a match on 0.5 and
        // 0.75 must come from the tag.
        ReactorPhysicsSimulator loaded = new ReactorPhysicsSimulator(0);
        loaded.deserializeNBT(tag);
        helper.assertTrue(loaded.getModeration() == 0.5 && loaded.getReflection() == 0.75,
            "moderation and reflection are saved");
        helper.succeed();
    }

    // --- Helpers --------------------------------------------------------------------

    private static ReactorStructureValidator.ReactorStructure structure(GameTestHelper helper,
                                                                        ReactorBlockEntity reactor) {
        // This check comes before get, so an unformed reactor fails with a readable message
        // instead of an exception from the empty Optional.
        helper.assertTrue(reactor.getStructure().isPresent(), "reactor should form");
        return reactor.getStructure().get();
    }

    /**
     * Runs an identical fuelled simulator with only moderation and reflection varied. Every run
     * uses four 5.0 assemblies, rods at 0.3485 and 1800 ticks, so any difference between results
     * comes from those two inputs.
     */
    private static double steadyNeutrons(double moderation, double reflection) {
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(4, 4, moderation, reflection);
        for (int i = 0; i < 4; i++) {
            physics.loadFuelAssembly(5.0f);
        }
        physics.setControlRodInsertion(0.3485f);
        for (int i = 0; i < 1800; i++) {
            physics.tick();
        }
        return physics.getNeutronLevel();
    }
}
