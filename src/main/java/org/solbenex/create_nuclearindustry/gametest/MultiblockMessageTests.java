/*
 * Checks which kind of message the reactor's messenger records last: STATUS after forming by hand,
 * no ALERT or STATUS after a formed structure breaks, and ALERT only while a manual SCRAM is held.
 * Each test builds the fission structure with FissionTestBuilder, takes its controller right away,
 * and acts on it in callbacks run a set number of ticks after the test starts. The checks read
 * only `messenger().lastKind()`, so each assertion sees whatever kind the most recent call before
 * it recorded.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * What the player is told about a multiblock.
 *
 * <p>Forming by hand answers on the action bar. A cold structure breaking
 * writes to nobody, and a SCRAM is raised as an alert.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MultiblockMessageTests {

    @GameTest(template = NuclearGameTests.SMALL_ARENA)
    public static void aRightClickAnswersOnTheActionBar(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // The controller is looked up straight after building, and the five-tick delay runs before
        // anything touches it, so a missing controller fails the assertion below.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor != null, "the reactor controller should be there");

            // A mock player and not null: forming with a player is forming by hand.
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Passing a player rather than null is what makes this formation count as by hand, and
            // that is the case expected to record STATUS.
            reactor.attemptFormation(player);

            helper.assertTrue(reactor.messenger().lastKind() == MultiblockMessenger.Kind.STATUS,
                    "forming by hand answers the player, got " + reactor.messenger().lastKind());
            helper.succeed();
        });
    }

    @GameTest(template = NuclearGameTests.SMALL_ARENA)
    public static void breakingAColdStructureSaysNothing(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor != null, "the reactor controller should be there");
            // A null player forms the structure without a hand, so this only has to avoid ALERT,
            // not produce STATUS.
            reactor.attemptFormation(null);
            helper.assertTrue(reactor.isFormed(), "formed first");
            helper.assertTrue(reactor.messenger().lastKind() != MultiblockMessenger.Kind.ALERT,
                    "forming is no alert");

            // Removing one wall casing block leaves the shell incomplete, which is what should
            // unform the reactor.
            helper.setBlock(FissionTestBuilder.WALL_CASING, Blocks.AIR.defaultBlockState());
        });
        // Both callbacks are scheduled from the test's start, so this one runs ten ticks after the
        // casing was removed.
        helper.runAfterDelay(15, () -> {
            helper.assertFalse(reactor.isFormed(), "the broken reactor is no longer formed");

            // A cold structure has nothing to warn of: breaking it must be
            // neither an alert nor a status message.
            helper.assertTrue(reactor.messenger().lastKind() != MultiblockMessenger.Kind.ALERT
                            && reactor.messenger().lastKind() != MultiblockMessenger.Kind.STATUS,
                    "a cold structure breaking writes to nobody, got " + reactor.messenger().lastKind());
            helper.succeed();
        });
    }

    @GameTest(template = NuclearGameTests.SMALL_ARENA)
    public static void aScramIsAnAlert(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor != null, "the reactor controller should be there");
            reactor.attemptFormation(null);

            reactor.setManualScram(true);
            helper.assertTrue(reactor.messenger().lastKind() == MultiblockMessenger.Kind.ALERT,
                    "a SCRAM is raised as an alert");

            // The check after this line passes only if releasing the SCRAM replaces the recorded
            // ALERT with some other kind.
            reactor.setManualScram(false);
            helper.assertTrue(reactor.messenger().lastKind() != MultiblockMessenger.Kind.ALERT,
                    "releasing it is not");
            helper.succeed();
        });
    }
}
