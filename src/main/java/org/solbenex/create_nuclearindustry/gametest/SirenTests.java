package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlock;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.siren.HandCrankSirenBlockEntity;

/**
 * The air raid siren sounds when redstone says so, and on its own when a registered threat is within
 * reach. The cranked one is the same alarm with a clause added: a shaft that is not spinning fast
 * enough keeps it quiet.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SirenTests {

    /**
     * Sirens share one batch, so their tests run together; the threat test has a batch of its own.
     */
    private static final String BATCH = "civildefense_sirens";
    private static final BlockPos SIREN = new BlockPos(6, 3, 6);

    private static boolean sounding(GameTestHelper helper, BlockPos pos) {
        // The raw Property cast lets getValue take SOUNDING without its generic type; the result
        // is unboxed as a Boolean.
        return (Boolean) helper.getBlockState(pos).getValue((Property) AirRaidSirenBlock.SOUNDING);
    }

    /** What a comparator reads off the block. */
    private static int comparator(GameTestHelper helper, BlockPos pos) {
        // The level wants an absolute position, so the relative one is converted first; reading
        // off the state means no comparator block is placed.
        return helper.getBlockState(pos).getAnalogOutputSignal(helper.getLevel(), helper.absolutePos(pos));
    }

    /** Sounding follows the redstone signal, and a comparator can see that. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void redstoneSoundsTheSiren(GameTestHelper helper) {
        // Threats live in the level, not in the test's structure, so leftovers from another test
        // would sound the siren from the start.
        ThreatRegistry.clear(helper.getLevel());
        helper.setBlock(SIREN, CivilDefenseRegistry.AIR_RAID_SIREN.get());

        // Twelve idle ticks give a wrongly raised alarm time to show before silence is asserted.
        helper.startSequence()
                .thenIdle(12)
                .thenExecute(() -> {
                    helper.assertFalse(sounding(helper, SIREN), "silent without redstone or threats");
                    helper.assertTrue(comparator(helper, SIREN) == 0, "a silent siren gives no comparator signal");
                    // A redstone block to the east powers the siren without any wiring.
                    helper.setBlock(SIREN.east(), Blocks.REDSTONE_BLOCK);
                })
                .thenWaitUntil(() -> {
                    helper.assertTrue(sounding(helper, SIREN), "redstone sounds it");
                    helper.assertTrue(comparator(helper, SIREN) == 15, "a comparator reads 15 while it sounds");
                    AirRaidSirenBlockEntity siren = (AirRaidSirenBlockEntity) helper.getBlockEntity(SIREN);
                    // The block entity may be absent right after placement, so null fails the
                    // assertion rather than throwing.
                    helper.assertTrue(siren != null && siren.getCause() == AirRaidSirenBlockEntity.Cause.REDSTONE,
                            "sounding a steady alert for redstone");
                })
                .thenExecute(() -> helper.setBlock(SIREN.east(), Blocks.AIR))
                .thenWaitUntil(() -> helper.assertFalse(sounding(helper, SIREN), "falls silent when the signal goes"))
                .thenSucceed();
    }

    /**
     * The cranked siren must not sound until its shaft turns at least at the configured minimum speed:
     * half that speed keeps it quiet, twice that speed sounds it, and stopping winds it down.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void handCrankSirenNeedsItsMinimumSpeed(GameTestHelper helper) {
        // Cleared first so that a lingering threat cannot sound the siren and mask the speed
        // check.
        ThreatRegistry.clear(helper.getLevel());
        helper.setBlock(SIREN, CivilDefenseRegistry.HAND_CRANK_SIREN.get());

        // A Creative Motor below stands in for the crank.
        BlockPos motorPos = SIREN.below();
        // Create's motor is looked up by id, so this test needs Create loaded; a missing id would
        // fail at defaultBlockState.
        Block motor = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        // Facing up, the motor drives the siren directly above it.
        helper.setBlock(motorPos,
                motor.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
        CreativeMotorBlockEntity motorEntity = (CreativeMotorBlockEntity) helper.getBlockEntity(motorPos);

        // Integer division: a minimum of 64 gives 32, a minimum of 1 gives 0, which still counts
        // as too slow.
        int slow = CivilDefenseConfig.crankSirenMinSpeed / 2;
        motorEntity.generatedSpeed.setValue(slow);

        helper.startSequence()
                .thenWaitUntil(() -> {
                    HandCrankSirenBlockEntity siren = (HandCrankSirenBlockEntity) helper.getBlockEntity(SIREN);
                    // Speed is compared as a magnitude because the direction of turning does not
                    // matter to the check.
                    helper.assertTrue(siren != null && Math.abs(siren.getSpeed()) == slow,
                            "the shaft from below turns it");
                })
                .thenIdle(5)
                .thenExecute(() -> {
                    // Asserted five ticks after the speed settles, so a siren that sounds late at
                    // low speed is still caught.
                    helper.assertFalse(sounding(helper, SIREN), "too slow to sound at " + slow + " RPM");
                    // Twice the minimum leaves margin over the threshold, so an inclusive or
                    // exclusive boundary both pass.
                    motorEntity.generatedSpeed.setValue(CivilDefenseConfig.crankSirenMinSpeed * 2);
                })
                .thenWaitUntil(() -> {
                    helper.assertTrue(sounding(helper, SIREN), "sounds once turned fast enough");
                    helper.assertTrue(comparator(helper, SIREN) == 15, "a comparator reads 15 while it sounds");
                })
                .thenExecute(() -> motorEntity.generatedSpeed.setValue(0))
                .thenWaitUntil(() -> helper.assertFalse(sounding(helper, SIREN), "winds down when the crank stops"))
                .thenSucceed();
    }

    /**
     * The siren listens to {@code ThreatRegistry} on its own: a threat out of reach leaves it silent,
     * one in reach sounds it with no redstone, and it falls silent once the threat is over.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "civildefense_threat_siren", timeoutTicks = 300)
    public static void threatInReachSoundsTheSiren(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Clearing before placing keeps the first, out-of-reach phase honest.
        ThreatRegistry.clear(level);
        helper.setBlock(SIREN, CivilDefenseRegistry.AIR_RAID_SIREN.get());
        // The registry works in world coordinates, so threat positions are offset from the
        // absolute siren position.
        BlockPos here = helper.absolutePos(SIREN);
        int reach = CivilDefenseConfig.sirenThreatRadius;

        helper.startSequence()
                // 40 blocks beyond the siren's threat radius: it must not answer.
                .thenExecute(() -> ThreatRegistry.raise(level, here.east(reach + 40), 20, 100))
                .thenIdle(15)
                .thenExecute(() -> {
                    helper.assertFalse(sounding(helper, SIREN), "a threat out of reach leaves it silent");
                    // The far threat is cleared so the siren can answer only to the near one.
                    ThreatRegistry.clear(level);
                    // Half the radius east, e.g. 32 blocks for a radius of 64, lies well inside
                    // reach.
                    ThreatRegistry.raise(level, here.east(reach / 2), 0, 60);
                })
                .thenWaitUntil(() -> {
                    helper.assertTrue(sounding(helper, SIREN), "a threat in reach sounds it with no redstone");
                    AirRaidSirenBlockEntity siren = (AirRaidSirenBlockEntity) helper.getBlockEntity(SIREN);
                    helper.assertTrue(siren != null && siren.getCause() == AirRaidSirenBlockEntity.Cause.THREAT,
                            "sounding the attack warning");
                })
                .thenWaitUntil(() -> helper.assertFalse(sounding(helper, SIREN), "falls silent once the threat is over"))
                .thenExecute(() -> ThreatRegistry.clear(level))
                .thenSucceed();
    }
}
