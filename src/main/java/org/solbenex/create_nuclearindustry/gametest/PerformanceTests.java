package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.explosive.NuclearBlastManager;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationStats;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;

/**
 * Checks that the budgets in {@link PerformanceConfig} are kept: radiation
 * skips empty sections and reuses cached rays, the emitter index searches only
 * the chunks in range, the crater digs no more than its budget per tick, and a
 * reactor being filled sends only a few updates to its clients.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceTests {

    /**
     * Both positions sit in the same column two blocks apart along z, so the barrel is within the
     * 7x7x7 lookup checked below.
     */
    private static final BlockPos PLAYER = new BlockPos(6, 2, 6);
    private static final BlockPos BARREL = new BlockPos(6, 2, 8);

    /**
     * The mock player stands at the bottom centre of the block, so it's placed on the block's
     * floor rather than at a corner.
     */
    private static Player playerAt(GameTestHelper helper, BlockPos at) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(helper.absoluteVec(Vec3.atBottomCenterOf(at)));
        return player;
    }

    /**
     * A barrel placed two blocks from the player raises the dose at once: the
     * empty sections are skipped by their palette, only the section holding it
     * is read and its ray is cast. Standing still reuses every ray, a wall in
     * between lowers the dose, and taking the barrel away brings it back down.
     * Runs with the legacy depth rule.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aBarrelPlacedOrTakenAwayChangesTheDoseAtOnce(GameTestHelper helper) {
        // Runs one tick late so the template is placed before any block is set or read.
        helper.runAfterDelay(1, () -> {
            Player player = playerAt(helper, PLAYER);
            BlockPos barrel = helper.absolutePos(BARREL);
            // Both statics are global and shared by every test, so they are saved here and put
            // back in the finally block even when an assertion throws.
            int previousMaxY = Config.geologicalStorageMaxY;
            boolean previousLegacy = WasteConfig.legacyDepthRule;
            try {
                WasteConfig.legacyDepthRule = true;
                // The storage ceiling is set one block below the barrel, so the barrel lies above
                // it and keeps counting towards the dose.
                Config.geologicalStorageMaxY = barrel.getY() - 1;

                // The dose with nothing placed is the baseline that the final removal must return
                // to within 1e-9.
                double clean = RadiationHandler.exposureRate(player);
                RadiationStats part = RadiationStats.last();
                helper.assertTrue(part.blockLookups == 0 && part.sectionsScanned == 0
                                && part.sectionsSkipped > 0,
                        "with nothing radioactive around, every section is skipped by its palette: " + part);

                // Placing the barrel must change the result on the very next call with no tick in
                // between, so any cache has to notice the block change.
                helper.setBlock(BARREL, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get());
                double hot = RadiationHandler.exposureRate(player);
                RadiationStats first = RadiationStats.last();
                helper.assertTrue(hot > clean + 0.1,
                        "a barrel two blocks off raises the dose, " + clean + " -> " + hot);
                // 7*7*7 = 343 is the most lookups allowed when only the barrel's neighbourhood is
                // read; a full section scan would be far more.
                helper.assertTrue(first.sectionsScanned >= 1 && first.blockLookups > 0
                                && first.blockLookups <= 7 * 7 * 7,
                        "only the section holding it is read, no more than the 7x7x7 around: " + first);
                helper.assertTrue(first.raysCast >= 1, "its ray is cast: " + first);

                // Standing still, every ray is answered from the cache.
                double again = RadiationHandler.exposureRate(player);
                RadiationStats second = RadiationStats.last();
                // Exact equality is intended: reused rays must give the same double, not one that
                // is merely close.
                helper.assertTrue(again == hot,
                        "standing still the dose is the same, " + hot + " -> " + again);
                // Every ray the first call used, whether cast or reused, must now come from the
                // cache.
                helper.assertTrue(second.raysCast == 0
                                && second.raysReused == first.raysCast + first.raysReused,
                        "and every ray is reused: " + second);

                // A wall between the barrel and the player lowers the dose at once
                // and its ray is cast again.
                helper.setBlock(BARREL.north(), Blocks.STONE);
                // Two blocks stacked on the barrel's north side cover both heights a ray can pass
                // through.
                helper.setBlock(BARREL.north().above(), Blocks.STONE);
                double shielded = RadiationHandler.exposureRate(player);
                helper.assertTrue(shielded < hot,
                        "a wall built in between counts at once, " + hot + " -> " + shielded);
                helper.assertTrue(RadiationStats.last().raysCast >= 1,
                        "its ray is cast again: " + RadiationStats.last());

                helper.setBlock(BARREL.north(), Blocks.AIR);
                helper.setBlock(BARREL.north().above(), Blocks.AIR);
                double open = RadiationHandler.exposureRate(player);
                // Once the wall is gone the dose has to come back to the unshielded value, so a
                // stale shielded ray would fail here.
                helper.assertTrue(Math.abs(open - hot) < 1.0e-9,
                        "and so does taking it down, " + hot + " -> " + open);

                helper.setBlock(BARREL, Blocks.AIR);
                double gone = RadiationHandler.exposureRate(player);
                helper.assertTrue(Math.abs(gone - clean) < 1.0e-9,
                        "taking the barrel away lowers the dose again, " + clean + " -> " + gone);
            } finally {
                Config.geologicalStorageMaxY = previousMaxY;
                WasteConfig.legacyDepthRule = previousLegacy;
                // The barrel is cleared again in case an assertion failed before it was removed.
                helper.setBlock(BARREL, Blocks.AIR);
            }
            helper.succeed();
        });
    }

    /**
     * With a ray cache of 0 ticks the emitter's ray is cast again instead of
     * reused.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void withNoCacheEveryRayIsCast(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            Player player = playerAt(helper, PLAYER);
            // A benchmark emitter at relative (2.5, 2.5, 2.5) is a few blocks from the player, so
            // it is in range of the dose query.
            List<RadiationEmitter> emitters = List.of(PerformanceBenchmarks.emitter(
                    helper.getLevel(), helper.absoluteVec(new Vec3(2.5, 2.5, 2.5))));
            int previous = PerformanceConfig.radiationRayCacheTicks;
            RadiationStats cached;
            RadiationStats uncached;
            try {
                emitters.forEach(RadiationEmitters::register);
                // The first call fills the cache and the second is the one whose statistics are
                // kept.
                RadiationHandler.exposureRate(player);
                RadiationHandler.exposureRate(player);
                cached = RadiationStats.last();

                // A cache lifetime of 0 ticks has to make even a back-to-back call cast again.
                PerformanceConfig.radiationRayCacheTicks = 0;
                RadiationHandler.exposureRate(player);
                uncached = RadiationStats.last();
            } finally {
                PerformanceConfig.radiationRayCacheTicks = previous;
                // Emitters are unregistered in finally so a failed test leaves none behind in the
                // shared index.
                emitters.forEach(RadiationEmitters::unregister);
            }
            helper.assertTrue(cached.raysCast == 0 && cached.raysReused >= 1,
                    "the emitter's ray is reused: " + cached);
            helper.assertTrue(uncached.raysReused == 0 && uncached.raysCast >= 1,
                    "with a cache of 0 ticks it is cast again: " + uncached);
            helper.succeed();
        });
    }

    /**
     * The origin is mutable so the test can move an emitter and check that a reindex picks up the
     * move.
     */
    private static final class MovableEmitter implements RadiationEmitter {
        private final Level level;
        private Vec3 origin;

        MovableEmitter(Level level, Vec3 origin) {
            this.level = level;
            this.origin = origin;
        }

        @Override public Level getLevel() { return level; }
        @Override public boolean isRemoved() { return false; }
        @Override public Vec3 radiationOrigin() { return origin; }
        @Override public double radiationStrength() { return 1.0; }
    }

    /**
     * The index buckets emitters by chunk: only the chunks in range are
     * searched, results come nearest first, an emitter that moved is found
     * where it is after a reindex, and unregistered emitters are gone.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theEmitterIndexFindsEmittersByChunk(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            Level level = helper.getLevel();
            Vec3 at = helper.absoluteVec(new Vec3(6.5, 2.5, 6.5));
            MovableEmitter near = new MovableEmitter(level, at.add(5, 0, 0));
            // At 5, 20 and 200 blocks away; with a radius of 32 the first two are in range and the
            // third is not.
            MovableEmitter mid = new MovableEmitter(level, at.add(0, 0, 20));
            MovableEmitter far = new MovableEmitter(level, at.add(-200, 0, 0));
            List<MovableEmitter> all = List.of(near, mid, far);
            // Taken before registering, so after unregistering the count must match this, whatever
            // other tests left in the index.
            int before = RadiationEmitters.count(level);
            List<RadiationEmitter> found;
            List<RadiationEmitter> limited;
            int chunks;
            List<RadiationEmitter> moved;
            try {
                all.forEach(RadiationEmitters::register);
                // A reindex puts the emitters into their chunk buckets before the first search.
                RadiationEmitters.reindex(level);

                found = new ArrayList<>(RadiationEmitters.near(level, at, 32, 16));
                // A radius of 32 spans a few chunks each way; 81 (a 9x9 square of chunks) is the
                // upper bound allowed, far below searching every chunk.
                chunks = RadiationStats.last().emitterChunks;
                // A limit of 1 must still give the nearest one rather than whichever comes first
                // in a bucket.
                limited = new ArrayList<>(RadiationEmitters.near(level, at, 32, 1));

                // Moving it to 10 blocks away puts it nearer than mid, so it must come ahead of
                // mid after the reindex.
                far.origin = at.add(-10, 0, 0); // walks into range
                RadiationEmitters.reindex(level);
                moved = new ArrayList<>(RadiationEmitters.near(level, at, 32, 16));
            } finally {
                // Unregistering happens in finally so the count check and later tests see the
                // index as it was.
                all.forEach(RadiationEmitters::unregister);
            }

            helper.assertTrue(found.contains(near) && found.contains(mid) && !found.contains(far),
                    "the two within range are found and the one 200 blocks off is not, found "
                            + found.size());
            helper.assertTrue(found.indexOf(near) < found.indexOf(mid), "nearest first");
            helper.assertTrue(limited.size() == 1 && limited.get(0) == near,
                    "a limit of one keeps the nearest");
            helper.assertTrue(chunks >= 1 && chunks <= 81,
                    "only the chunks in range are searched, " + chunks);
            helper.assertTrue(moved.contains(far) && moved.indexOf(far) < moved.indexOf(mid),
                    "an emitter that moved is found where it is now");
            helper.assertTrue(RadiationEmitters.count(level) == before,
                    "and unregistered they are gone from the index");

            helper.succeed();
        });
    }

    /**
     * The crater keeps to its per-tick budgets: a column budget stops the dig
     * after that many columns, and a block budget stops it after the first
     * column that removed a block.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theCraterKeepsToItsBudget(GameTestHelper helper) {
        // The centre is high in the template; the stone two blocks below it is what the second
        // crater has to remove.
        BlockPos center = new BlockPos(6, 12, 6);
        helper.setBlock(center.below(2), Blocks.STONE);

        helper.runAfterDelay(1, () -> {
            // Both budgets are global statics, saved so they can be put back after the run.
            int columns = PerformanceConfig.blastColumnsPerTick;
            int blocks = PerformanceConfig.blastBlocksPerTick;
            // Generous block budget, tight column budget: the dig is cut off
            // after seven columns.
            NuclearBlastManager.BlastJob byColumns;
            // Generous column budget, tight block budget: the first column removes a
            // block and the budget is already spent, so no second column is touched.
            NuclearBlastManager.BlastJob byBlocks;
            try {
                PerformanceConfig.blastColumnsPerTick = 7;
                PerformanceConfig.blastBlocksPerTick = 1_000_000;
                byColumns = NuclearBlastManager.create(helper.getLevel(),
                        helper.absolutePos(center).above(20), 3, 3, 1);
                helper.assertTrue(byColumns != null, "a crater is made");
                // A single step is one tick's worth of digging, so lastColumns shows that tick's
                // count.
                byColumns.step();

                PerformanceConfig.blastColumnsPerTick = 600;
                // A budget of one block ends the tick as soon as a column removes one, the stone
                // under the centre.
                PerformanceConfig.blastBlocksPerTick = 1;
                byBlocks = NuclearBlastManager.create(helper.getLevel(),
                        helper.absolutePos(center), 3, 3, 1);
                helper.assertTrue(byBlocks != null, "a crater is made");
                byBlocks.step();
            } finally {
                PerformanceConfig.blastColumnsPerTick = columns;
                PerformanceConfig.blastBlocksPerTick = blocks;
            }

            // The assertions run after the budgets are put back; the jobs keep the counts from
            // their own step.
            helper.assertTrue(byColumns.lastColumns() == 7,
                    "seven columns a tick, dug " + byColumns.lastColumns());
            helper.assertTrue(byBlocks.lastColumns() == 1 && byBlocks.lastBlocks() == 1,
                    "one block a tick stops after the first column that removed one, dug "
                            + byBlocks.lastColumns() + " columns and " + byBlocks.lastBlocks() + " blocks");
            helper.assertTrue(helper.getBlockState(center.below(2)).isAir(),
                    "the stone in the middle is gone");
            helper.succeed();
        });
    }

    /**
     * Filling the reactor with 100 mB a tick for 40 ticks sends only a few
     * updates to clients and every drop still gets in. A SCRAM is sent at once,
     * and update packets after the first leave the structure out and are
     * smaller than the full chunk data.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aReactorBeingFilledUpdatesItsClientsEveryTenTicksAtMost(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // Arrays let the tick lambda change these counters, since captured locals must be
        // effectively final.
        int[] pumped = {0};
        int[] syncsBefore = {0};
        helper.onEachTick(() -> {
            if (reactor == null || !reactor.isFormed() || pumped[0] >= 40) return;
            // The sync count is taken on the first pumping tick, after forming, so updates from
            // forming aren't counted.
            if (pumped[0] == 0) syncsBefore[0] = reactor.clientSyncCount();
            // 40 ticks at 100 mB each gives the 4000 mB checked below.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE);
            pumped[0]++;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor != null && pumped[0] >= 40, "coolant is pumped in for 40 ticks");
            int sent = reactor.clientSyncCount() - syncsBefore[0];
            // 2 to 3 syncs for 40 ticks fits the limit of at most one every ten ticks; the first
            // pumping tick may or may not land on a boundary.
            helper.assertTrue(sent >= 2 && sent <= 3,
                    "40 ticks of pumping send a few updates, not one a tick: " + sent);
            helper.assertTrue(reactor.getCoolantAmount() == 4000,
                    "and every drop got in, " + reactor.getCoolantAmount());

            int beforeScram = reactor.clientSyncCount();
            reactor.setManualScram(true);
            // A SCRAM is counted at once, without waiting for the ten-tick gap.
            helper.assertTrue(reactor.clientSyncCount() == beforeScram + 1, "a SCRAM goes out at once");

            RegistryAccess registries = helper.getLevel().registryAccess();
            CompoundTag full = reactor.getUpdateTag(registries);
            // Two packets in a row: the first still carries the structure, so only the second
            // shows that an unchanged structure is left out.
            ClientboundBlockEntityDataPacket firstPacket = reactor.getUpdatePacket();
            ClientboundBlockEntityDataPacket secondPacket = reactor.getUpdatePacket();
            helper.assertTrue(firstPacket != null && secondPacket != null, "update packets are made");
            CompoundTag first = firstPacket.getTag();
            CompoundTag second = secondPacket.getTag();
            helper.assertTrue(full.contains("structure") && first.contains("structure"),
                    "the chunk data and the first packet carry the structure");
            helper.assertTrue(!second.contains("structure") && second.getBoolean("structureUnchanged"),
                    "a later packet leaves it out");
            helper.assertTrue(second.sizeInBytes() < full.sizeInBytes(),
                    "and is smaller, " + second.sizeInBytes() + " B against " + full.sizeInBytes() + " B");

            // What a client does with them: the chunk data stored first, the
            // later packet handled against the state it already has.
            ReactorBlockEntity client = new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState());
            // The full update tag goes first, since the reduced packet only marks the structure
            // unchanged and relies on it being there.
            client.handleUpdateTag(full, registries);
            client.handleUpdateTag(second, registries);
            helper.assertTrue(client.isFormed() && client.getCoolantAmount() == 4000,
                    "a client that got the chunk keeps the structure through later packets");
        });
    }
}
