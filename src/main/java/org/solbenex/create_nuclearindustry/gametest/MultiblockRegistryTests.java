/*
 * Checks the registry that maps block positions to formed controllers, and that a formed reactor
 * stays formed when an unrelated block appears nearby. Both tests build the fission structure,
 * take the controller immediately, and act five ticks later. The registry is queried with absolute
 * level positions, one on the wall casing and one eight blocks along x from ORIGIN.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * The index that lets a block find the formed controller it belongs to.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MultiblockRegistryTests {

    @GameTest(template = NuclearGameTests.SMALL_ARENA)
    public static void formedReactorIsIndexedByItsShell(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");

            // The registry works in level coordinates, so the arena-relative casing position is
            // converted first.
            BlockPos shell = helper.absolutePos(FissionTestBuilder.WALL_CASING);
            helper.assertTrue(MultiblockRegistry.affecting(helper.getLevel(), shell,
                            ReactorBlockEntity.class).contains(reactor),
                    "a shell block should resolve to its controller");

            // A position outside the shell: the registry must not return the reactor for it.
            BlockPos outside = helper.absolutePos(FissionTestBuilder.ORIGIN.offset(8, 0, 0));
            // isEmpty is stricter than just leaving out this reactor: no ReactorBlockEntity at all
            // may be indexed at that position.
            helper.assertTrue(MultiblockRegistry.affecting(helper.getLevel(), outside,
                            ReactorBlockEntity.class).isEmpty(),
                    "a block outside the shell should not resolve to the controller");
            helper.succeed();
        });
    }

    /**
     * A block placed next to a formed reactor, but not part of it, must leave
     * the reactor formed.
     */
    @GameTest(template = NuclearGameTests.SMALL_ARENA)
    public static void unrelatedBlockOutsideDoesNotUnform(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // The stone goes at ORIGIN offset six along x, off the shell but near it, and the check
        // runs five ticks after it is placed.
        helper.runAfterDelay(5, () -> helper.setBlock(
                FissionTestBuilder.ORIGIN.offset(6, 0, 0), Blocks.STONE));
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(reactor.isFormed(),
                    "placing stone next to the reactor must not affect it");
            helper.succeed();
        });
    }
}
