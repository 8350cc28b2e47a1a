/*
 * Game tests check which weapons register a threat in ThreatRegistry, looked up by block position
 * or by entity UUID. Block weapons are placed at WEAPON and powered by a redstone block set on its
 * east side. The registry is read after a few ticks, and the trigger is then removed or the entity
 * discarded. A later step checks that no threat remains. All tests share one batch name, so the
 * framework runs them in the same batch.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.civildefense.ThreatBoard;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;

/**
 * Threat registration sources.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ThreatTests {

        /**
         * This shared batch name groups the threat-source tests into one batch.
         */
        private static final String BATCH = "civildefense_threat_sources";
        /**
         * Relative to the test structure; helper.absolutePos converts it to the world position the
         * registry is keyed on.
         */
        private static final BlockPos WEAPON = new BlockPos(6, 3, 6);

        @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
        public static void bombCountdownIsAThreatUntilCancelled(GameTestHelper helper) {
                ServerLevel level = helper.getLevel();
                helper.setBlock(WEAPON, AllNuclearBlocks.DIRTY_BOMB.get());
                // Slot 0 gets radioactive waste as the bomb's load. The assertions compare the
                // threat radius against bomb.getRadiologicalLoad(), so the load feeds that check.
                NuclearBombBlockEntity bomb = (NuclearBombBlockEntity) helper.getBlockEntity(WEAPON);
                bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get()));
                BlockPos at = helper.absolutePos(WEAPON);
                // Powering the block east of the bomb starts its countdown.
                helper.setBlock(WEAPON.east(), Blocks.REDSTONE_BLOCK);

                helper.runAfterDelay(5L, () -> {
                        ThreatBoard.Threat threat = ThreatRegistry.find(level, at);
                        // ticksToImpact is computed against current game time. A null threat
                        // yields 0 instead of failing, so the lookup itself cannot throw before
                        // the redstone is removed.
                        long ticks = threat == null ? 0L : threat.ticksToImpact(level.getGameTime());
                        // Removing the power before any assertion means the cancellation checked
                        // at tick 10 still happens, whatever the tick-5 checks find.
                        helper.setBlock(WEAPON.east(), Blocks.AIR);
                        helper.assertTrue(threat != null, "a counting bomb warns the sirens");
                        helper.assertTrue(threat.x() == at.getX() && threat.y() == at.getY()
                                                        && threat.z() == at.getZ(),
                                        "aimed at the bomb itself");
                        // After about 5 ticks of countdown, impact must still be more than 150
                        // ticks away and no later than the full countdown.
                        helper.assertTrue(ticks > 150L
                                                        && ticks <= bomb.getCountdownDuration(),
                                        "lands when the countdown ends, got " + ticks);
                        // Exact equality, so the threat radius must be computed by the same
                        // falloutRadius call on the bomb's current load.
                        helper.assertTrue(threat.radius()
                                                        == DirtyWarheadStats.falloutRadius(
                                                                        bomb.getRadiologicalLoad()),
                                        "reaches as far as its fallout");
                });
                // Power was cut at tick 5, so by tick 10 the countdown must have stopped and its
                // threat been removed.
                helper.runAfterDelay(10L, () -> {
                        helper.assertTrue(ThreatRegistry.find(level, at) == null,
                                        "cancelling the countdown withdraws the threat");
                        helper.succeed();
                });
        }

        @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
        public static void legacyLaunchPadDoesNotWarnTheTarget(GameTestHelper helper) {
                ServerLevel level = helper.getLevel();
                helper.setBlock(WEAPON, MissileRegistry.LAUNCH_PAD.get());
                // The pad gets a missile in slot 0, a designator aimed 150 blocks east in slot 1
                // and waste in slot 2.
                LaunchPadBlockEntity pad = (LaunchPadBlockEntity) helper.getBlockEntity(WEAPON);
                BlockPos target = helper.absolutePos(WEAPON).offset(150, 0, 0);
                ItemStack designator = new ItemStack(MissileRegistry.TARGET_DESIGNATOR.get());
                designator.set(AllNuclearDataComponents.TARGET_POS.get(), target);
                pad.getInventory().setStackInSlot(0, new ItemStack(MissileRegistry.MISSILE_ITEM.get()));
                pad.getInventory().setStackInSlot(1, designator);
                pad.getInventory().setStackInSlot(2, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get()));
                BlockPos at = helper.absolutePos(WEAPON);
                helper.setBlock(WEAPON.east(), Blocks.REDSTONE_BLOCK);

                helper.runAfterDelay(5L, () -> {
                        ThreatBoard.Threat threat = ThreatRegistry.find(level, at);
                        // Power is cut before asserting, so the pad is left unpowered even if a
                        // check fails.
                        helper.setBlock(WEAPON.east(), Blocks.AIR);
                        helper.assertTrue(threat == null, "a disabled platform does not warn the sirens");
                        // A negative countdown with the missile still present means the pad
                        // neither started a launch nor used up its inventory.
                        helper.assertTrue(pad.getCountdown() < 0 && pad.hasMissile(),
                                        "legacy platform preserves inventory and never launches");
                });
                helper.runAfterDelay(10L, () -> {
                        helper.assertTrue(ThreatRegistry.find(level, at) == null,
                                        "cancelling the launch withdraws the threat");
                        helper.assertTrue(pad.getCountdown() < 0, "and nothing was launched");
                        helper.succeed();
                });
        }

        /**
         * A dirty missile spawned without going through the radar registers
         * no threat, and once removed it leaves none behind.
         */
        @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
        public static void oldSavedMissileDoesNotBypassRadar(GameTestHelper helper) {
                ServerLevel level = helper.getLevel();
                Vec3 start = Vec3.atCenterOf(helper.absolutePos(WEAPON));
                Vec3 target = start.add(200.0, 0.0, 0.0);
                // The missile is configured and added to the level directly, without a pad or
                // radar.
                MissileEntity missile = new MissileEntity(MissileRegistry.MISSILE.get(), level);
                missile.configureDirty(start, target, 1.0f);
                level.addFreshEntity(missile);
                MissileEntity.legacyFlightTicks(start, target);
                helper.runAfterDelay(3L, () -> {
                        // The lookup is by entity UUID. The entity is discarded right after, so
                        // the tick-6 check sees the state after removal.
                        ThreatBoard.Threat threat = ThreatRegistry.find(level, missile.getUUID());
                        missile.discard();
                        helper.assertTrue(threat == null,
                                        "old saved missiles cannot bypass radar requirements");
                });
                // Three ticks after the discard, no threat may remain under the missile's UUID.
                helper.runAfterDelay(6L, () -> {
                        helper.assertTrue(ThreatRegistry.find(level, missile.getUUID()) == null,
                                        "a removed missile withdraws its threat");
                        helper.succeed();
                });
        }

}
