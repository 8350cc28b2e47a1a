/*
 * Drives ServerPayloadGuard and ConfigureDevicePayload with mock players placed around a chart
 * recorder set into the test structure. The helpers here place the recorder, put a player beside
 * it, ask the guard for a verdict at reach 4.0, and build a setup tag. Each test places the
 * recorder first and runs its checks two ticks later. Each refused player must get the named
 * verdict and a false apply, and the recorder's ticksPerSample must stay as it was. A survival
 * player in reach must get OK and a true apply. The last test checks that DeviceMenu and the guard
 * stop accepting a player who walks off, and stop for a block entity that has been removed.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.network.PayloadVerdict;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Coverage for the edges of the server-side check on the setup payload —
 * what {@link ServerPayloadGuard} refuses: a spectator, a player out of
 * reach, one in adventure mode or dead, a block whose chunk is not loaded,
 * and a block the level forbids.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PayloadGuardTests {

    /**
     * This position is relative to the test structure. Every guard and payload call converts it
     * with absolutePos first.
     */
    private static final BlockPos RECORDER = new BlockPos(6, 1, 6);

    /**
     * The recorder is placed facing north and its block entity is cast to the recorder type. Each
     * test asserts the result is non-null inside its delayed checks.
     */
    private static ChartRecorderBlockEntity recorder(GameTestHelper helper) {
        helper.setBlock(RECORDER, ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return (ChartRecorderBlockEntity) helper.getBlockEntity(RECORDER);
    }

    /**
     * The player is placed at the block's height, at x plus 2.5 and z plus 0.5 from the block's
     * corner. The tests expect this spot to be within the 4.0 reach.
     */
    private static Player near(GameTestHelper helper, GameType mode) {
        Player player = helper.makeMockPlayer(mode);
        BlockPos at = helper.absolutePos(RECORDER);
        player.setPos(at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
        return player;
    }

    /**
     * Every call through here uses the recorder's level position and a reach of 4.0. The verdict
     * names the reason for a refusal, while apply only answers yes or no, so the tests check both.
     */
    private static PayloadVerdict verdict(GameTestHelper helper, Player player) {
        return ServerPayloadGuard.verdict(player, helper.getLevel(),
                helper.absolutePos(RECORDER), 4.0);
    }

    /**
     * The tag holds a single int under the key "Speed". Every test here passes 2.
     */
    private static CompoundTag speed(int ticksPerSample) {
        CompoundTag config = new CompoundTag();
        config.putInt("Speed", ticksPerSample);
        return config;
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void theGuardTurnsAwayWhoCannotUseTheBlock(GameTestHelper helper) {
        ChartRecorderBlockEntity recorder = recorder(helper);

        // All checks run in one callback two ticks after placement. The callback reuses the
        // recorder reference captured before the delay.
        helper.runAfterDelay(2, () -> {
            helper.assertTrue(recorder != null, "the recorder is placed");
            BlockPos at = helper.absolutePos(RECORDER);
            // The speed is read before any attempt, so the check further down can show that no
            // refused apply touched it.
            int speed = recorder.ticksPerSample();

            Player spectator = near(helper, GameType.SPECTATOR);
            helper.assertTrue(verdict(helper, spectator) == PayloadVerdict.NOT_PLAYING,
                    "a spectator is not playing");
            helper.assertFalse(ConfigureDevicePayload.apply(spectator,
                    new ConfigureDevicePayload(at, 0, speed(2))),
                    "so a spectator cannot set the recorder up");

            Player far = near(helper, GameType.SURVIVAL);
            // At twelve blocks east, the player is well past the 4.0 reach used by verdict.
            far.setPos(at.getX() + 12.5, at.getY(), at.getZ() + 0.5);
            helper.assertTrue(verdict(helper, far) == PayloadVerdict.OUT_OF_REACH,
                    "twelve blocks off is out of reach, " + verdict(helper, far));
            helper.assertFalse(ConfigureDevicePayload.apply(far,
                    new ConfigureDevicePayload(at, 0, speed(2))),
                    "nor can a player out of reach");

            // Adventure mode with building turned off.
            Player adventurer = near(helper, GameType.ADVENTURE);
            // Building is switched off explicitly on the mock adventurer, and the guard is
            // expected to answer MAY_NOT_BUILD.
            adventurer.getAbilities().mayBuild = false;
            helper.assertTrue(verdict(helper, adventurer) == PayloadVerdict.MAY_NOT_BUILD,
                    "adventure mode may not build");
            helper.assertFalse(ConfigureDevicePayload.apply(adventurer,
                    new ConfigureDevicePayload(at, 0, speed(2))),
                    "nor can a player in adventure mode");

            Player dead = near(helper, GameType.SURVIVAL);
            // Zero health counts as NOT_PLAYING, the same verdict as a spectator. No apply is
            // tried for this player.
            dead.setHealth(0f);
            helper.assertTrue(verdict(helper, dead) == PayloadVerdict.NOT_PLAYING,
                    "a dead player is not playing");

            // A position far off, in a chunk that is not loaded.
            Player unloaded = near(helper, GameType.SURVIVAL);
            // The player stands in reach of the recorder, but the asked position is a million
            // blocks east, outside the loaded area. The guard is expected to call it
            // UNKNOWN_BLOCK.
            helper.assertTrue(ServerPayloadGuard.verdict(unloaded, helper.getLevel(),
                    at.offset(1_000_000, 0, 0), 4.0)
                    == PayloadVerdict.UNKNOWN_BLOCK, "a block in an unloaded chunk is unknown");

            // This covers every refused apply above: the spectator, the far player and the
            // adventurer.
            helper.assertTrue(recorder.ticksPerSample() == speed, "nothing was changed by any of them");

            Player player = near(helper, GameType.SURVIVAL);
            helper.assertTrue(verdict(helper, player) == PayloadVerdict.OK,
                    "a survival player in reach may, " + verdict(helper, player));
            // The one allowed apply runs last, so it cannot disturb the unchanged-speed check
            // above.
            helper.assertTrue(ConfigureDevicePayload.apply(player,
                    new ConfigureDevicePayload(at, 0, speed(2))), "and sets it up");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aProtectedBlockIsRefused(GameTestHelper helper) {
        ChartRecorderBlockEntity recorder = recorder(helper);

        helper.runAfterDelay(2, () -> {
            helper.assertTrue(recorder != null, "the recorder is placed");
            BlockPos at = helper.absolutePos(RECORDER);
            int speed = recorder.ticksPerSample();
            Player player = near(helper, GameType.SURVIVAL);

            // Move the world border far from the block so the level forbids
            // it, then put the border back.
            WorldBorder border = helper.getLevel().getWorldBorder();
            // The border is level-wide state, so its center and size are saved to be restored
            // below.
            double centerX = border.getCenterX();
            double centerZ = border.getCenterZ();
            double size = border.getSize();
            PayloadVerdict verdict;
            boolean applied;
            try {
                // A size of 16 spans 8 blocks each side of a center 1,000 blocks off, which leaves
                // the recorder outside the border.
                border.setCenter(at.getX() + 1_000, at.getZ() + 1_000);
                border.setSize(16);

                // The verdict and the apply result are only captured inside the try. They are
                // asserted after the border is back in place.
                verdict = verdict(helper, player);
                applied = ConfigureDevicePayload.apply(player, new ConfigureDevicePayload(at, 0, speed(2)));
            } finally {
                // The border is restored in finally, so a throw from verdict or apply still puts
                // it back.
                border.setCenter(centerX, centerZ);
                border.setSize(size);
            }

            helper.assertTrue(verdict == PayloadVerdict.PROTECTED,
                    "the level forbids the block, " + verdict);
            helper.assertFalse(applied, "so the setup is refused");
            helper.assertTrue(recorder.ticksPerSample() == speed, "and nothing changed");
            // This re-check shows that the border alone caused PROTECTED, since the same player
            // gets OK again.
            helper.assertTrue(verdict(helper, player) == PayloadVerdict.OK,
                    "with the border back it is allowed again");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aDeviceMenuClosesWhenItsBlockGoesOrThePlayerLeaves(GameTestHelper helper) {
        ChartRecorderBlockEntity recorder = recorder(helper);

        helper.runAfterDelay(2, () -> {
            helper.assertTrue(recorder != null, "the recorder is placed");
            Player player = near(helper, GameType.SURVIVAL);
            // The menu is bound to the recorder's level position. The id 0 and the trailing 0 are
            // passed as they stand.
            DeviceMenu menu = new DeviceMenu(ControlRoom2Registry.CHART_RECORDER_MENU.get(), 0,
                    player.getInventory(), helper.absolutePos(RECORDER), 0);

            helper.assertTrue(menu.stillValid(player), "the menu works beside its recorder");

            BlockPos at = helper.absolutePos(RECORDER);
            // At twenty blocks off the player is far from the recorder, and the menu must report
            // itself invalid.
            player.setPos(at.getX() + 20.5, at.getY(), at.getZ() + 0.5);
            helper.assertFalse(menu.stillValid(player), "it closes when the player walks off");
            // Validity follows the player's current position and returns once the player is back
            // beside the recorder.
            player.setPos(at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
            helper.assertTrue(menu.stillValid(player), "and works again back beside it");
            helper.assertTrue(ServerPayloadGuard.stillValid(recorder, player),
                    "the recorder itself is still valid");

            // A removed block entity must stop the payload even if no one
            // gets around to closing the menu.
            helper.setBlock(RECORDER, Blocks.AIR);
            // After the block is set to air, the recorder reference still points at the removed
            // block entity. Both the menu and the guard must reject it, even with the player
            // standing in reach.
            helper.assertFalse(menu.stillValid(player), "it closes once the recorder is gone");
            helper.assertFalse(ServerPayloadGuard.stillValid(recorder, player),
                    "a removed block entity is never valid");
            helper.succeed();
        });
    }
}
