/*
 * Game tests for the limits that stop a silo launch or a crater: range, spawn protection, allowed
 * dimensions, permission level, per-player cooldown, and claimed chunks. Each test changes static
 * fields in MissileConfig, PerformanceConfig or ExplosiveConfig, then calls validate or
 * checkLimits on a silo built by SiloTestBuilder. It puts the saved values back in a finally block
 * before it asserts anything, so a failing assertion never leaves a changed config for later
 * tests. The cooldown test really arms and fires the silo, then polls the FlightTracker until the
 * flight shows up. The crater test adds a ClaimGuard for one chunk and digs the same crater twice,
 * once with claims respected and once with them ignored.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.NuclearBlastManager;
import org.solbenex.create_nuclearindustry.integration.claims.ClaimGuard;
import org.solbenex.create_nuclearindustry.integration.claims.ClaimGuards;
import org.solbenex.create_nuclearindustry.missile.LaunchCooldowns;
import org.solbenex.create_nuclearindustry.missile.LaunchRules;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

/**
 * The limits of a launch: range, the protected radius around spawn, the
 * allowed dimensions, the permission level, the cooldown, and claimed chunks
 * that a crater leaves alone.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MissileLimitsTests {

    /**
     * One batch name shared by every test in this class, so they are grouped into the same
     * game-test batch.
     */
    private static final String BATCH = "missile_limits";

    /**
     * A silo aimed at a block {@code dx} blocks east of the silo floor.
     */
    private static SiloControllerEntity aimedSilo(GameTestHelper helper, int dx) {
        // Built fresh for each call, so tests never share a silo.
        SiloControllerEntity silo = new SiloTestBuilder().build(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The target is the absolute silo floor position moved dx blocks along +x, with the same y
        // as the floor.
        silo.configure(player, helper.absolutePos(SiloTestBuilder.FLOOR).offset(dx, 0, 0), false);
        return silo;
    }

    /* -------------------------------------------------------------------- */
    /* Range                                                                */
    /* -------------------------------------------------------------------- */

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aTargetOutOfRangeIsRefused(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A target 400 blocks off sits between the two limits tried below, 200 and 500, so one
        // silo shows both outcomes.
        SiloControllerEntity silo = aimedSilo(helper, 400);

        helper.runAfterDelay(5, () -> {
            // The config is saved inside the delayed task, just before it is changed, so the
            // restored value is the one in force when the task runs.
            double saved = MissileConfig.maxRange;
            String error;
            SiloControllerEntity.State state;
            LaunchRules.Refusal inRange;
            try {
                MissileConfig.maxRange = 200;
                // validate() records its verdict on the silo; the test reads it back through
                // error() and state() instead of a return value.
                silo.validate();
                error = silo.error();
                state = silo.state();

                MissileConfig.maxRange = 500;
                // checkLimits returns a Refusal directly and leaves state and error alone, so it
                // can be called again with a new limit on the same silo.
                inRange = silo.checkLimits(level);
            } finally {
                MissileConfig.maxRange = saved;
            }

            helper.assertTrue("out_of_range".equals(error),
                    "a target 400 blocks off is past a 200 block limit, got " + error);
            helper.assertTrue(state == SiloControllerEntity.State.UNPREPARED,
                    "so the silo cannot be armed, got " + state);
            helper.assertTrue(inRange == LaunchRules.Refusal.NONE,
                    "within a 500 block limit it may launch, got " + inRange);
            helper.succeed();
        });
    }

    /* -------------------------------------------------------------------- */
    /* Spawn and dimension                                                  */
    /* -------------------------------------------------------------------- */

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theSpawnIsProtected(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        SiloControllerEntity silo = new SiloTestBuilder().build(helper);
        // The target is the level's shared spawn position plus 20 on x, not a spot in the test
        // structure, so its distance from spawn stays 20 wherever the structure is placed.
        silo.configure(helper.makeMockPlayer(GameType.SURVIVAL),
                level.getSharedSpawnPos().offset(20, 0, 0), false);

        helper.runAfterDelay(1, () -> {
            int saved = MissileConfig.protectedSpawnRadius;
            LaunchRules.Refusal near;
            LaunchRules.Refusal off;
            try {
                // The target is 20 blocks from spawn: a 64 block radius takes it.
                MissileConfig.protectedSpawnRadius = 64;
                near = silo.checkLimits(level);

                // A radius of 0 turns the spawn check off, as the assertion on off expects.
                MissileConfig.protectedSpawnRadius = 0;
                off = silo.checkLimits(level);
            } finally {
                MissileConfig.protectedSpawnRadius = saved;
            }

            // The spawn results are asserted only after this check confirms the test level is the
            // overworld.
            helper.assertTrue(level.dimension() == Level.OVERWORLD, "game tests run in the overworld");
            helper.assertTrue(near == LaunchRules.Refusal.SPAWN_PROTECTED,
                    "20 blocks from spawn is inside 64, got " + near);
            helper.assertTrue(off == LaunchRules.Refusal.NONE,
                    "with no protection it may launch, got " + off);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void onlyAllowedDimensionsLaunch(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        SiloControllerEntity silo = aimedSilo(helper, 100);

        helper.runAfterDelay(1, () -> {
            // The saved list reference is put back as it is; the replacements are immutable
            // List.of values that no one else holds.
            List<String> saved = MissileConfig.allowedDimensions;
            LaunchRules.Refusal elsewhere;
            LaunchRules.Refusal here;
            try {
                // Dimensions are matched by their id strings, so a list that names only the Nether
                // refuses a silo standing in the overworld.
                MissileConfig.allowedDimensions = List.of("minecraft:the_nether");
                elsewhere = silo.checkLimits(level);

                MissileConfig.allowedDimensions = List.of("minecraft:overworld");
                here = silo.checkLimits(level);
            } finally {
                MissileConfig.allowedDimensions = saved;
            }

            helper.assertTrue(elsewhere == LaunchRules.Refusal.DIMENSION,
                    "only the Nether allowed: refused, got " + elsewhere);
            helper.assertTrue(here == LaunchRules.Refusal.NONE,
                    "the overworld allowed: launches, got " + here);
            helper.succeed();
        });
    }

    /* -------------------------------------------------------------------- */
    /* Permissions                                                          */
    /* -------------------------------------------------------------------- */

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void itsPlayerNeedsThePermissionLevel(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        MinecraftServer server = level.getServer();
        SiloControllerEntity silo = aimedSilo(helper, 100);

        // A profile that is made operator and removed again, so no operator
        // is left behind when the test ends.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "nuclear_test_op");

        helper.runAfterDelay(1, () -> {
            int saved = MissileConfig.launchPermissionLevel;
            LaunchRules.Refusal nobody;
            LaunchRules.Refusal player;
            LaunchRules.Refusal op;
            LaunchRules.Refusal open;
            try {
                // Level 2 is required for every case below except the last, which sets it to 0.
                MissileConfig.launchPermissionLevel = 2;

                // No operator set on the silo.
                silo.setOperator(null);
                nobody = silo.checkLimits(level);

                // Set by a plain player is worth nothing either.
                silo.setOperator(profile.getId());
                player = silo.checkLimits(level);

                // Op level 4 is above the required 2, so the same operator UUID now passes; the
                // entry is removed right after the check.
                server.getPlayerList().getOps().add(new ServerOpListEntry(profile, 4, false));
                op = silo.checkLimits(level);
                server.getPlayerList().getOps().remove(profile);

                // At level 0 anyone may fire: the gate is switched off.
                MissileConfig.launchPermissionLevel = 0;
                open = silo.checkLimits(level);
            } finally {
                MissileConfig.launchPermissionLevel = saved;
                // Removed again here in case a checkLimits call threw between the add and the
                // remove, which would otherwise leave a stray operator on the server.
                server.getPlayerList().getOps().remove(profile);
            }

            helper.assertTrue(nobody == LaunchRules.Refusal.NO_PERMISSION,
                    "a silo nobody answers for is refused, got " + nobody);
            helper.assertTrue(player == LaunchRules.Refusal.NO_PERMISSION,
                    "so is one set by a plain player, got " + player);
            helper.assertTrue(op == LaunchRules.Refusal.NONE,
                    "an operator may launch, got " + op);
            helper.assertTrue(open == LaunchRules.Refusal.NONE,
                    "and anyone may at level 0, got " + open);
            helper.succeed();
        });
    }

    /* -------------------------------------------------------------------- */
    /* Launch cooldown                                                          */
    /* -------------------------------------------------------------------- */

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void aLaunchStartsItsPlayersCooldown(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        MinecraftServer server = level.getServer();
        // The silo target is set outside the delayed task, so the flight can later be picked out
        // by it.
        SiloControllerEntity silo = new SiloTestBuilder().tanks(2).build(helper);
        Player mock = helper.makeMockPlayer(GameType.SURVIVAL);
        UUID player = mock.getUUID();

        BlockPos target = helper.absolutePos(SiloTestBuilder.FLOOR).offset(150, 0, 0);
        silo.configure(mock, target, false);

        // The tracker belongs to this level and the cooldown store to the whole server; both are
        // looked up once and used inside the polling lambda.
        FlightTracker tracker = FlightTracker.get(level);
        LaunchCooldowns cooldowns = LaunchCooldowns.get(server);

        helper.runAfterDelay(10, () -> {
            // The silo is armed by the same mock player whose UUID the flight and the cooldown are
            // later checked against.
            silo.arm(mock);
            helper.assertTrue(silo.state() == SiloControllerEntity.State.ARMED,
                    "a complete, turning, aimed silo arms, got " + silo.state() + " " + silo.error());
            // A redstone block beside the controller gives the signal that fires the armed silo.
            helper.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.REDSTONE_BLOCK);
        });

        // succeedWhen retries this lambda every tick until it runs without a failed assertion, so
        // it keeps failing on launched == null until the flight exists.
        helper.succeedWhen(() -> {
            Flight launched = tracker.flights().stream()
                    .filter(f -> f.target().equals(target))
                    .findFirst()
                    .orElse(null);
            helper.assertTrue(launched != null,
                    "the silo launches, state " + silo.state() + " " + silo.error());
            // Once the flight is found it is taken out of the tracker and the redstone signal
            // removed before the limit checks run.
            tracker.remove(level, launched);
            helper.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.AIR);

            // The flight and the cooldown are both attributed to the arming player.
            helper.assertTrue(player.equals(launched.owner()),
                    "the flight belongs to the player who armed the silo");
            // A negative value would mean no launch was recorded; the assertion below expects 0 or
            // more.
            long last = cooldowns.lastLaunch(player);
            int saved = MissileConfig.launchCooldownSeconds;
            LaunchRules.Refusal cooling;
            LaunchRules.Refusal cleared;
            try {
                // With a 60 second cooldown and a launch only ticks ago, the operator is still
                // cooling down, so COOLDOWN is expected.
                MissileConfig.launchCooldownSeconds = 60;
                cooling = silo.checkLimits(level);

                // Clearing the player's record makes the same call pass, which shows that COOLDOWN
                // came from that record alone.
                cooldowns.clear(player);
                cleared = silo.checkLimits(level);
            } finally {
                MissileConfig.launchCooldownSeconds = saved;
                // Cleared again in finally so no cooldown carries over to other tests on the
                // server.
                cooldowns.clear(player);
            }

            helper.assertTrue(last >= 0L, "the launch is recorded against the player");
            helper.assertTrue(cooling == LaunchRules.Refusal.COOLDOWN,
                    "with a minute's cooldown their silo is refused, got " + cooling);
            helper.assertTrue(cleared == LaunchRules.Refusal.NONE,
                    "and free again once it is over, got " + cleared);
        });
    }

    /* -------------------------------------------------------------------- */
    /* Protected blocks                                                         */
    /* -------------------------------------------------------------------- */

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aCraterLeavesClaimedChunksAlone(GameTestHelper helper) {
        // Relative coordinates inside the 13x16x13 template; the stone sits two blocks below the
        // blast center, inside a radius-3 crater.
        BlockPos center = new BlockPos(6, 12, 6);
        helper.setBlock(center.below(2), Blocks.STONE);

        helper.runAfterDelay(1, () -> {
            ServerLevel level = helper.getLevel();
            // The chunk is taken from the absolute position, because the guard is asked about
            // world chunk coordinates.
            ChunkPos claimed = new ChunkPos(helper.absolutePos(center));
            // The guard reports a claim only for this level and this one chunk, so every other
            // chunk in any level stays unclaimed.
            ClaimGuard guard = (l, x, z) -> l == level && x == claimed.x && z == claimed.z;

            int columns = PerformanceConfig.blastColumnsPerTick;
            int blocks = PerformanceConfig.blastBlocksPerTick;
            boolean respect = ExplosiveConfig.respectClaims;
            ClaimGuards.add(guard);

            boolean keptWhenClaimed;
            boolean dugWhenIgnored;
            try {
                // Large per-tick budgets so that a single step() is expected to reach the stone
                // under the center.
                PerformanceConfig.blastColumnsPerTick = 600;
                PerformanceConfig.blastBlocksPerTick = 1_000_000;
                ExplosiveConfig.respectClaims = true;

                NuclearBlastManager.BlastJob job =
                        NuclearBlastManager.create(level, helper.absolutePos(center), 3, 3, 1.0f);
                helper.assertTrue(job != null, "a crater is made");
                job.step();
                // Stone still present means the crater skipped the claimed chunk.
                keptWhenClaimed = helper.getBlockState(center.below(2)).is(Blocks.STONE);

                // The guard stays registered for the second blast, so only respectClaims differs
                // between the two runs.
                ExplosiveConfig.respectClaims = false;
                NuclearBlastManager.BlastJob ignoring =
                        NuclearBlastManager.create(level, helper.absolutePos(center), 3, 3, 1.0f);
                helper.assertTrue(ignoring != null, "a crater is made");
                ignoring.step();
                dugWhenIgnored = helper.getBlockState(center.below(2)).isAir();
            } finally {
                // The guard is removed in finally so later tests never see a claimed chunk.
                ClaimGuards.remove(guard);
                PerformanceConfig.blastColumnsPerTick = columns;
                PerformanceConfig.blastBlocksPerTick = blocks;
                ExplosiveConfig.respectClaims = respect;
            }

            helper.assertTrue(keptWhenClaimed, "the claimed chunk keeps its stone");
            helper.assertTrue(dugWhenIgnored,
                    "with explosive.respectClaims off the crater digs it");
            helper.succeed();
        });
    }
}
