package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * The multiblock registry's spatial index. {@link MultiblockRegistry#affecting} and
 * the unload hook read the box stored when a controller was indexed, and
 * {@code reindex} refreshes it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceMultiblockRegistryTests {

    /** Well clear of the area around the running test. */
    private static final int FAR = 200_000;

    /**
     * A controller with no structure of its own to build: a position and a box it
     * holds still, standing in for one that has formed. It counts what it is asked.
     */
    private static final class CountingController implements MultiblockController {
        private final Level level;
        private final BlockPos pos;
        private final BoundingBox bounds;
        /**
         * Package-private and mutable so the test reads it directly; it counts every
         * interestBounds call since construction.
         */
        int boundsCalls;

        CountingController(Level level, BlockPos pos, int reach) {
            this.level = level;
            this.pos = pos.immutable();
            // Built once, so every call returns the same instance: the single-block box inflated
            // on every axis, e.g. reach 4 gives a 9x9x9 cube from pos-4 to pos+4.
            this.bounds = new BoundingBox(pos).inflatedBy(reach);
        }

        @Override public Level getLevel() { return level; }
        @Override public BlockPos getBlockPos() { return pos; }
        /**
         * Never reports itself removed, so only an explicit unregister or chunk unload takes it
         * out of the index.
         */
        @Override public boolean isRemoved() { return false; }

        @Override
        public BoundingBox interestBounds() {
            // Counting before returning lets the test tell whether the registry reads the box per
            // lookup or keeps a stored copy.
            boundsCalls++;
            return bounds;
        }

        @Override
        public boolean shouldReactToBlockChange(BlockChange change) { return false; }

        @Override
        public void requestStructureRevalidation(@Nullable Player player) { }
    }

    /**
     * A position inside a controller's box is answered without asking the box. Holding
     * still it is asked once, when it is indexed.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void lookupsUseTheBoundsStoredWhenIndexed(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            Level level = helper.getLevel();
            BlockPos at = helper.absolutePos(BlockPos.ZERO).offset(FAR, 0, FAR);
            CountingController controller = new CountingController(level, at, 4);
            // inside starts true and is ANDed while outside starts false and is ORed, so a single
            // miss or a single false hit over the 100 lookups decides the result.
            boolean inside = true;
            boolean outside = false;
            int calls;
            try {
                MultiblockRegistry.register(controller);
                for (int i = 0; i < 100; i++) {
                    // i % 9 - 4 cycles through -4..4, e.g. i=0 gives -4, i=8 gives 4, i=9 gives -4
                    // again, covering the whole width of the reach-4 box at z offset 3.
                    inside &= MultiblockRegistry.affecting(level, at.offset(i % 9 - 4, 0, 3)).contains(controller);
                    // An x offset of 5 is one block past the reach-4 edge, so every one of these
                    // positions lies just outside the box.
                    outside |= MultiblockRegistry.affecting(level, at.offset(5, 0, i % 9 - 4)).contains(controller);
                }
                // Captured before reindex so the count covers only registration and the 200
                // lookups.
                calls = controller.boundsCalls;
                // a structure changing shape refreshes what the index holds of it
                MultiblockRegistry.reindex(controller);
            } finally {
                MultiblockRegistry.unregister(controller);
            }
            helper.assertTrue(inside, "every position inside its bounds finds it");
            helper.assertTrue(!outside, "no position just outside does");
            helper.assertTrue(calls == 1, "its bounds were read once, when it was indexed, not per lookup: " + calls);
            // Reindexing reads the box one more time, so the final count is 2.
            helper.assertTrue(controller.boundsCalls == 2, "and once more when reindexed: " + controller.boundsCalls);
            helper.assertTrue(MultiblockRegistry.affecting(level, at).isEmpty(), "unregistered, it is gone");
            helper.succeed();
        });
    }

    /**
     * Block changes produce no bounds reads after the reactor has formed.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void blockChangesAroundAReactorReadNoBounds(GameTestHelper helper) {
        FissionTestBuilder.build(helper);

        helper.runAfterDelay(5, () -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor forms");
            // The registry is queried with absolute positions, while helper.setBlock below takes
            // positions relative to the test structure.
            BlockPos shell = helper.absolutePos(FissionTestBuilder.WALL_CASING);
            // next to the reactor
            BlockPos beside = FissionTestBuilder.ORIGIN.offset(6, 0, 0);

            // boundsReads is a registry-wide counter; diffing it around this block counts only the
            // reads made here, including those of the affecting lookup itself.
            long before = MultiblockRegistry.boundsReads();
            boolean found = MultiblockRegistry.affecting(helper.getLevel(), shell, ReactorBlockEntity.class)
                    .contains(reactor);
            for (int i = 0; i < 10; i++) {
                // Alternating stone and air makes each of the ten sets a real change: even i
                // places stone, odd i places air, ending on air.
                helper.setBlock(beside, i % 2 == 0 ? Blocks.STONE : Blocks.AIR);
            }
            long reads = MultiblockRegistry.boundsReads() - before;

            helper.assertTrue(found, "a shell block resolves to its controller");
            helper.assertTrue(reads == 0, "ten block changes beside it read no bounds: " + reads);
            helper.succeed();
        });
    }

    /**
     * A chunk unloading asks only the controllers indexed under it, not all of them.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aChunkUnloadOnlyLooksAtThatChunk(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            Level level = helper.getLevel();
            // The base is snapped to the minimum corner of a chunk, shifted by FAR in +x and -z,
            // so offsets from it map to known chunks.
            BlockPos base = new BlockPos(
                SectionCorner.of(helper.absolutePos(BlockPos.ZERO).getX() + FAR),
                64,
                SectionCorner.of(helper.absolutePos(BlockPos.ZERO).getZ() - FAR));
            List<CountingController> others = new ArrayList<>();
            // forty more, each in another chunk further along
            for (int i = 0; i < 40; i++) {
                // Offsets 64, 96, up to 1312 at i=39 put each controller in its own chunk; with
                // reach 2 the nearest box starts at x+62, far from the base chunk's 0..15.
                others.add(new CountingController(level, base.offset(64 + 32 * i, 0, 64), 2));
            }
            // At (8, 8) with reach 2 its box spans 6..10, wholly inside the base chunk.
            CountingController inChunk = new CountingController(level, base.offset(8, 0, 8), 2);
            // Standing at x-2 it belongs to the chunk to the west, but reach 4 makes its box span
            // -6..2, so it is also indexed under the base chunk.
            CountingController beside = new CountingController(level, base.offset(-2, 0, 8), 4);

            int visited;
            boolean droppedInChunk;
            boolean keptBeside;
            try {
                others.forEach(MultiblockRegistry::register);
                MultiblockRegistry.register(inChunk);
                MultiblockRegistry.register(beside);
                // new ChunkPos(base) is the chunk whose corner base is.
                MultiblockRegistry.unregisterChunk(level, new ChunkPos(base));
                visited = MultiblockRegistry.lastUnloadVisited();
                droppedInChunk = !MultiblockRegistry.affecting(level, inChunk.getBlockPos()).contains(inChunk);
                // it reaches into the chunk but stands outside it, so it stays
                keptBeside = MultiblockRegistry.affecting(level, beside.getBlockPos()).contains(beside);
            } finally {
                // Every controller is unregistered whatever happened above, including the one the
                // unload already dropped.
                others.forEach(MultiblockRegistry::unregister);
                MultiblockRegistry.unregister(inChunk);
                MultiblockRegistry.unregister(beside);
            }

            // The two are inChunk and beside; none of the forty others should be visited.
            helper.assertTrue(visited == 2, "only the two controllers indexed under the chunk are looked at: " + visited);
            helper.assertTrue(droppedInChunk, "the one standing in it is dropped");
            helper.assertTrue(keptBeside, "the one beside it stays");
            helper.succeed();
        });
    }

    private static final class SectionCorner {
        /**
         * floorDiv rounds toward negative infinity, so negative coordinates go to the lower
         * corner: -1 gives -16, where plain division would give 0.
         */
        static int of(int block) {
            return Math.floorDiv(block, 16) * 16;
        }
    }

    /**
     * Unformed turbines and cooling towers keep the box they hand out, and a turbine
     * turning moves its box in the index too.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void unformedTurbinesAndCoolingTowersKeepTheirBounds(GameTestHelper helper) {
        BlockPos turbinePos = new BlockPos(3, 2, 3);
        BlockPos towerPos = new BlockPos(9, 2, 9);
        // Placed facing north so the later turn to east is a real state change.
        helper.setBlock(turbinePos, TurbineTestBuilder
            .controller(TurbineTier.STEAM)
            .defaultBlockState()
            .setValue(BlockStateProperties.FACING, Direction.NORTH));
        helper.setBlock(towerPos, AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get());

        helper.runAfterDelay(2, () -> {
            BlockEntity raw = helper.getBlockEntity(turbinePos);
            BlockEntity rawTower = helper.getBlockEntity(towerPos);
            // Casting null yields null, so the check below reports a missing block entity; a block
            // entity of another type would throw here instead.
            AbstractTurbineControllerBlockEntity turbine = (AbstractTurbineControllerBlockEntity) raw;
            CoolingTowerControllerBlockEntity tower = (CoolingTowerControllerBlockEntity) rawTower;
            helper.assertTrue(turbine != null && tower != null, "both controllers have their block entities");

            BoundingBox turbineBounds = turbine.interestBounds();
            BoundingBox towerBounds = tower.interestBounds();
            // Reference equality checks that the very same box instance comes back, not just an
            // equal one recomputed per call.
            helper.assertTrue(turbine.interestBounds() == turbineBounds, "the turbine's box is kept");
            helper.assertTrue(tower.interestBounds() == towerBounds, "the cooling tower's box is kept");
            helper.assertTrue(turbineBounds.isInside(helper.absolutePos(turbinePos))
                && towerBounds.isInside(helper.absolutePos(towerPos)), "and each holds its controller");
            // equals compares coordinates, so the index may hold its own copy as long as the
            // extents match.
            helper.assertTrue(turbineBounds.equals(MultiblockRegistry.indexedBounds(turbine)),
                "the index holds the same box the turbine hands out");

            // turning the block moves the turbine's box, and the index follows
            helper.setBlock(turbinePos, turbine.getBlockState().setValue(
                BlockStateProperties.FACING, Direction.EAST));
            // succeedWhen reruns this check each tick until it passes or the test times out, so
            // the reindex after the turn may take ticks to land.
            helper.succeedWhen(() -> {
                BoundingBox turned = turbine.interestBounds();
                helper.assertTrue(!turned.equals(turbineBounds), "turned east, the turbine reaches the other way");
                helper.assertTrue(turned.equals(MultiblockRegistry.indexedBounds(turbine)), "and the index follows it");
                // Both blocks are cleared only once the assertions above have passed.
                helper.setBlock(turbinePos, Blocks.AIR);
                helper.setBlock(towerPos, Blocks.AIR);
            });
        });
    }
}
