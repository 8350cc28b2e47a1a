package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.radiation.contamination.WaterContamination;

/**
 * Fallout that reaches surface water: sources turning contaminated, the queue that converts them,
 * the dose next to them and the recipe that cleans it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ContaminatedWaterTests {

    /**
     * A 3x3 pool of water sources, two blocks deep.
     */
    private static void pool(GameTestHelper helper) {
        // Each of the 9 columns is two sources deep, so there is a surface layer (y=2) and a layer
        // underneath it (y=1).
        for (int x = 5; x <= 7; x++)
        for (int z = 5; z <= 7; z++)
        for (int y = 1; y <= 2; y++)
            helper.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
    }

    /**
     * Fallout over water: every surface source turns contaminated, the water under it stays,
     * and stone is left alone.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_falloutTurnsSurfaceWaterSources")
    public static void falloutTurnsSurfaceWaterSources(GameTestHelper helper) {
        pool(helper);
        // A fixed seed, so the outcome is repeatable.
        RandomSource random = RandomSource.create(1);
        for (int x = 5; x <= 7; x++)
        for (int z = 5; z <= 7; z++) {
            // At odds of 1.0 every column converts, so the fixed seed only matters for how the
            // random source advances.
            WaterContamination.convertColumn(helper.getLevel(),
                helper.absolutePos(new BlockPos(x, 2, z)), 1.0F, random);
            helper.assertBlockPresent(AllNuclearFluids.CONTAMINATED_WATER_BLOCK.get(),
                new BlockPos(x, 2, z));
            // Only the top source turns; the one underneath stays clean water.
            helper.assertBlockPresent(Blocks.WATER, new BlockPos(x, 1, z));
        }
        // Stone is not water, even at full odds.
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.STONE.defaultBlockState());
        // At y=1 the stone is at ground level, so its column holds no water to turn.
        helper.assertFalse(WaterContamination.convertColumn(helper.getLevel(),
            helper.absolutePos(new BlockPos(3, 1, 3)), 1.0F, random),
            "only water turns");
        helper.succeed();
    }

    /** Light contamination leaves the water as it is. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_lightFalloutLeavesWaterAlone")
    public static void lightFalloutLeavesWaterAlone(GameTestHelper helper) {
        pool(helper);
        LevelChunk chunk = helper.getLevel().getChunkAt(
            helper.absolutePos(new BlockPos(6, 1, 6)));
        // The level of 2 is too light to convert anything; the result counts converted sources.
        int converted = WaterContamination.convert(helper.getLevel(), chunk, 2, RandomSource.create(1));
        helper.assertTrue(converted == 0, "light contamination should not reach the water");
        helper.assertBlockPresent(Blocks.WATER, new BlockPos(6, 2, 6));
        helper.succeed();
    }

    /**
     * A heavy deposit queues the water, and the queue is drained within a budget rather than
     * all at once.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_heavyFalloutQueuesWaterWithinABudget")
    public static void heavyFalloutQueuesWaterWithinABudget(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos center = helper.absolutePos(new BlockPos(6, 1, 6));
        ChunkPos origin = new ChunkPos(center);
        ContaminationData data = ContaminationData.get(level);
        // Queue state and contamination data belong to the level and outlast this test, so the
        // finally block clears them even when an assertion fails.
        try {
            // The chunks within 2 of the origin are loaded so that fallout can reach them and
            // queue them.
            ContaminationTests.loadAround(level, origin, 2);
            WaterContamination.clear(level);
            // The fallout is heavy enough to spread over several chunks, which is why more than
            // one should be waiting.
            Contamination.fallout(level, center, 40, 20.0F);
            helper.assertTrue(WaterContamination.isQueued(level, origin), "heavy fallout should queue the water");
            int before = WaterContamination.queued(level);
            helper.assertTrue(before > 1, "several chunks should be waiting");
            // A budget of 256 converts one queued chunk; the rest keep waiting.
            WaterContamination.process(level, 256);
            helper.assertTrue(WaterContamination.queued(level) == before - 1, "one chunk's worth of columns per 256");
            // Drop the fallout event this test recorded.
            data.events().removeLast();
        } finally {
            WaterContamination.clear(level);
            // The cleaning radius of 3 is one more than the 2 chunks loaded above, so it covers
            // every chunk the fallout could have touched.
            ContaminationTests.clean(helper, 3);
        }
        helper.succeed();
    }

    /**
     * A player next to contaminated water is irradiated; next to clean water they are not.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_contaminatedWaterIrradiates")
    public static void contaminatedWaterIrradiates(GameTestHelper helper) {
        BlockPos water = new BlockPos(6, 1, 6);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos feet = helper.absolutePos(new BlockPos(7, 1, 6));
        // The +0.5 puts the player at the centre of the block beside the water, so the dose comes
        // from that neighbouring block.
        player.setPos(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
        // The player stands beside the water, not in it.
        helper.setBlock(water, Blocks.WATER.defaultBlockState());
        // Clean water has to read exactly 0, so the later positive rate comes only from the fluid
        // swap.
        helper.assertTrue(RadiationHandler.exposureRate(player) == 0.0D, "clean water should not irradiate");
        helper.setBlock(water, AllNuclearFluids.CONTAMINATED_WATER_BLOCK.get().defaultBlockState());
        double rate = RadiationHandler.exposureRate(player);
        // 0.1 is the lowest rate this test accepts for a single adjacent contaminated source.
        helper.assertTrue(rate > 0.100D, "contaminated water next to you should irradiate, got " + rate);
        helper.succeed();
    }

    /**
     * The centrifuging recipe that cleans contaminated water is loaded.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_theCentrifugeCleansIt")
    public static void theCentrifugeCleansIt(GameTestHelper helper) {
        ResourceLocation id =
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "centrifuging/contaminated_water");
        // The test only checks that the recipe is registered under this id; it does not run the
        // recipe.
        helper.assertTrue(
            helper.getLevel().getRecipeManager().byKey(id).isPresent(),
            "missing " + id);
        helper.succeed();
    }
}
