package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.control.AutoScram;
import org.solbenex.create_nuclearindustry.reactor.gui.ReactorControlMenu;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;

/**
 * Automatic SCRAM: the protection sequence as an operator switches it.
 *
 * <p>The trip is latched: rods are never moved by it, only the SCRAM state turns on,
 * and resetting is still a deliberate act that is refused while the core is hot.
 * The tests heat the reactor through the physics simulator and read the SCRAM port.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AutoScramTests {

    /**
     * The port sits in the wall casing, so the reactor counts it as part of its shell and it faces
     * outward.
     */
    private static final BlockPos PORT = FissionTestBuilder.WALL_CASING;

    /** Builds the standard reactor with a SCRAM port facing north. */
    private static ReactorBlockEntity scramReactor(GameTestHelper helper) {
        // The false flag is passed to the builder unexplained; the port is placed after the build
        // so it replaces the casing block at that spot.
        FissionTestBuilder.build(helper, false);
        helper.setBlock(PORT, AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState()
                .setValue(ReactorRedstonePortBlock.FACING, Direction.NORTH)
                .setValue(ReactorRedstonePortBlock.MODE, RedstonePortMode.SCRAM));
        // The controller is fetched after the port is set, so it sees the finished structure.
        return FissionTestBuilder.controller(helper);
    }

    /**
     * The port faces north, so the neighbour that reads its output is the block north of it; 15
     * means on and 0 means off.
     */
    private static int scramSignal(GameTestHelper helper) {
        // the signal as seen by the block in front of the port
        return helper.getLevel().getBestNeighborSignal(helper.absolutePos(PORT.north()));
    }

    /** A new reactor: enabled, at 1400 - below the cladding failure temperature. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void defaultsOnJustUnderCladdingFailure(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AutoScram auto = FissionTestBuilder.controller(helper).getAutoScram();

        helper.assertTrue(auto.isEnabled(), "automatic SCRAM is on by default");
        // Both checks are needed: the exact default is 1400, and it must also stay below the
        // configured cladding failure temperature if that value ever changes.
        helper.assertTrue(auto.getThreshold() == 1_400
                        && auto.getThreshold() < FissionConfig.claddingFailureTemperature,
                "the default trips before the cladding fails, got " + auto.getThreshold());
        helper.succeed();
    }

    /**
     * Old saves: the keys are absent and the defaults must hold, with the trip
     * not latched.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void oldSavesWithoutKeysUseDefaults(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // put something on the meter first, so the defaults are proven distinct from it
        reactor.adjustAutoScramThreshold(-500);
        reactor.toggleAutoScram();

        RegistryAccess registries = helper.getLevel().registryAccess();
        CompoundTag tag = reactor.saveWithoutMetadata(registries);
        // Removing all three keys mimics a save written before automatic SCRAM existed.
        tag.remove("autoScramEnabled");
        tag.remove("autoScramThreshold");
        tag.remove("autoScramTripped");

        // The same block entity is reloaded in place, so any field the load leaves alone would
        // keep the changed value.
        reactor.loadWithComponents(tag, registries);

        helper.assertTrue(reactor.getAutoScram().isEnabled()
                        && reactor.getAutoScram().getThreshold() == 1_400,
                "a save without the keys gets the defaults");
        helper.succeed();
    }

    /** The old default threshold is migrated to the new one - but a number
     *  the operator set is kept. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theOldDefaultThresholdMigratesButASetOneIsKept(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        RegistryAccess registries = helper.getLevel().registryAccess();
        CompoundTag tag = reactor.saveWithoutMetadata(registries);

        // a save without a version that still carries the old default
        tag.remove("autoScramVersion");
        // Without a version key, a stored 2800 is taken as the old default and rewritten to 1400
        // on load.
        tag.putInt("autoScramThreshold", 2800); // the old default
        reactor.loadWithComponents(tag, registries);
        helper.assertTrue(reactor.getAutoScram().getThreshold() == 1_400,
                "the old default moves to the new one, got " + reactor.getAutoScram().getThreshold());

        // any other value survives the load
        tag.putInt("autoScramThreshold", 2_600);
        reactor.loadWithComponents(tag, registries);
        helper.assertTrue(reactor.getAutoScram().getThreshold() == 2_600,
                "a threshold the operator set is kept");

        // and from now on (already at the current version) nothing gets touched
        tag = reactor.saveWithoutMetadata(registries);
        tag.putInt("autoScramThreshold", 2_800);
        reactor.loadWithComponents(tag, registries);
        helper.assertTrue(reactor.getAutoScram().getThreshold() == 2_800,
                "and 2800 chosen on purpose after the change stays");
        helper.succeed();
    }

    /** Crossing the threshold latches the trip and turns the SCRAM port on by itself. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void overheatTripsAndLatches(GameTestHelper helper) {
        ReactorBlockEntity reactor = scramReactor(helper);
        helper.runAfterDelay(5, () -> {
            // The default is 1400, so this gives 600. The reset point is 600 - 200 = 400.
            reactor.adjustAutoScramThreshold(-800); // -> 600
            // 700 of heat on top of the starting temperature makes the 720 C the assertion below
            // expects, which is over 600.
            reactor.getPhysicsSimulator().applyExternalHeat(700.0);
        });
        // Three ticks after the heat, the trip has been checked on a reactor tick.
        helper.runAfterDelay(8, () -> {
            helper.assertTrue(reactor.getAutoScram().isTripped(),
                    "a 720 C core should trip a 600 C threshold");
            helper.assertTrue(scramSignal(helper) == 15,
                    "the trip should light the SCRAM port, got " + scramSignal(helper));
            // The trip only asks for SCRAM; rods stay fully out until something acts on the
            // signal.
            helper.assertTrue(reactor.getPhysicsSimulator().getControlRodInsertion() == 0.0f,
                    "the trip must not move rods by itself");

            // Cooling by 1000 brings the core below the 400 reset point by tick 12.
            reactor.getPhysicsSimulator().applyExternalCooling(1_000.0, 0.0);
        });
        helper.runAfterDelay(12, () -> {
            helper.assertTrue(reactor.getAutoScram().isTripped(),
                    "the trip stays latched after cooling");
            helper.assertTrue(scramSignal(helper) == 15,
                    "the SCRAM signal stays on until reset");
            // cooled back under the reset threshold (threshold - 200):
            helper.assertTrue(reactor.resetScram(), "a cooled core can be reset");
            helper.assertTrue(scramSignal(helper) == 0, "reset turns the SCRAM signal off");
            helper.succeed();
        });
    }

    /** Reset is refused while the core is above threshold - 200. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void resetRefusedWhileHot(GameTestHelper helper) {
        ReactorBlockEntity reactor = scramReactor(helper);
        helper.runAfterDelay(5, () -> {
            // The threshold is 600, and the reset is refused above 400.
            reactor.adjustAutoScramThreshold(-800);
            reactor.getPhysicsSimulator().applyExternalHeat(700.0);
        });
        helper.runAfterDelay(8, () -> {
            // At about 720 C the core is well over 400, so the reset returns false and the latch
            // stays.
            helper.assertFalse(reactor.resetScram(),
                    "reset must be refused above threshold - 200");
            helper.assertTrue(reactor.isScramRequested(), "the SCRAM request stays on");
            helper.succeed();
        });
    }

    /** Disabled: never trips, however hot the core gets. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void disabledNeverTrips(GameTestHelper helper) {
        ReactorBlockEntity reactor = scramReactor(helper);
        helper.runAfterDelay(5, () -> {
            // Switching off before heating proves the toggle stops trips and not only a reset.
            reactor.toggleAutoScram();
            // 3000 is far beyond any threshold, so only the disabled state can explain no trip.
            reactor.getPhysicsSimulator().applyExternalHeat(3_000.0);
        });
        helper.runAfterDelay(8, () -> {
            helper.assertFalse(reactor.getAutoScram().isTripped(),
                    "a disabled automatic SCRAM never trips");
            helper.assertTrue(scramSignal(helper) == 0, "no SCRAM signal while disabled");
            helper.succeed();
        });
    }

    /**
     * The panel wiring: the menu buttons move the threshold and the toggle,
     * and the SCRAM button works like the port.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void menuButtonsAdjustAndClamp(GameTestHelper helper) {
        ReactorBlockEntity reactor = scramReactor(helper);
        helper.runAfterDelay(5, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Window id 0 is enough here; the menu is driven directly with no client.
            ReactorControlMenu menu = new ReactorControlMenu(0, player.getInventory(), reactor);

            // Button ids: 0 SCRAM or reset, 2 "+100", 4 a larger step up, 5 enable toggle.
            menu.clickMenuButton(player, 2); // "+"
            helper.assertTrue(reactor.getAutoScram().getThreshold() == 1_500,
                    "+ adds 100");

            // 20 clicks overshoot on purpose, so the result shows the upper clamp of 3900 and not
            // a step count.
            for (int i = 0; i < 20; i++) menu.clickMenuButton(player, 4); // raise it up to the clamp
            helper.assertTrue(reactor.getAutoScram().getThreshold() == 3_900,
                    "the threshold clamps at 3900");

            menu.clickMenuButton(player, 5); // middle button
            helper.assertFalse(reactor.getAutoScram().isEnabled(),
                    "the middle button turns it off");

            // SCRAM works while automatic SCRAM is off, so a manual request does not depend on the
            // toggle.
            menu.clickMenuButton(player, 0); // SCRAM button
            helper.assertTrue(reactor.isScramRequested() && scramSignal(helper) == 15,
                    "SCRAM turns the signal on");
            // The core is cold, so the reset on a second press is not refused.
            menu.clickMenuButton(player, 0); // again [RESET]
            helper.assertFalse(reactor.isScramRequested(),
                    "pressing it again resets");
            helper.succeed();
        });
    }
}
