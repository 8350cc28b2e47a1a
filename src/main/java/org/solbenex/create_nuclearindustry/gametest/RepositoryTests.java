/*
 * Game tests for geological waste storage that build a chamber of deepslate inside an empty
 * template, optionally line the six faces around a waste package with bentonite, and then check
 * what RepositoryProbe, GeologicalStorage and the repository inspector report for that package.
 * Most tests run their checks inside withShallowRepository, which sets WasteConfig.depthSpan and
 * WasteConfig.legacyDepthRule and then restores them. Tests that change Config or WasteConfig
 * static fields save the old values first and restore them in a finally block, so a failed
 * assertion does not carry the setting into later tests. RepositoryProbe.clearCache is called
 * after the chamber is built, after blocks are added to it, and when the rule is switched.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.GeologicalStorage;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;
import org.solbenex.create_nuclearindustry.waste.WasteForm;
import org.solbenex.create_nuclearindustry.waste.WastePackage;
import org.solbenex.create_nuclearindustry.waste.WastePackageBlock;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorBlock;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorBlockEntity;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryProbe;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryQuality;

/**
 * Geological repositories: site quality and package storage.
 *
 * <p>The test rooms are built block by block out of deepslate and bentonite
 * instead of carving a hole in terrain.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RepositoryTests {

    /** Centre of the chamber used by every test. */
    private static final BlockPos PACKAGE = new BlockPos(6, 5, 6);

    /** Rock above the package in that chamber. */
    private static final int ROCK_ABOVE = 3;

    /// Builds a repository around the package position and returns the package's
    /// position already translated to the absolute world (the helper hands out
    /// relative ones and the probe wants the real thing)

    private static BlockPos buildRepository(GameTestHelper helper, BlockState pack, boolean backfill) {
        // Fills a 7x7x7 cube centred on PACKAGE, from (3,2,3) to (9,8,9) in template coordinates,
        // which fits inside the 13x16x13 template. This leaves three blocks of deepslate on every
        // side of the package, matching ROCK_ABOVE and the depth span of 3 set by
        // withShallowRepository.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    helper.setBlock(PACKAGE.offset(dx, dy, dz), Blocks.DEEPSLATE.defaultBlockState());
                }
            }
        }
        // Only the six face neighbours become bentonite. The edge and corner blocks of the inner
        // 3x3x3 stay deepslate, which is enough for backfilledFaces() to reach 6 in the first
        // test.
        if (backfill) {
            for (Direction direction : Direction.values()) {
                helper.setBlock(PACKAGE.relative(direction), WasteRegistry.BENTONITE.get().defaultBlockState());
            }
        }

        // The package goes in last so it overwrites the deepslate the loop put at the centre. The
        // cache is then cleared so the new chamber is what gets sampled.
        helper.setBlock(PACKAGE, pack);
        RepositoryProbe.clearCache();
        return helper.absolutePos(PACKAGE);
    }

    /**
     * Vitrified canisters are the package used by most tests and the one expected to count as
     * stored.
     */
    private static BlockState canister() {
        return WasteRegistry.VITRIFIED_WASTE_CANISTER.get().defaultBlockState();
    }

    /**
     * Sets a depth span of 3, matching the rock laid above the package, and forces the
     * site-assessment rule for the duration of body. The old values are restored in finally
     * because GameTestHelper assertions fail by throwing. The cache is cleared after restoring so
     * no sample taken under these settings outlives them.
     */
    private static void withShallowRepository(Runnable body) {
        int span = WasteConfig.depthSpan;
        boolean legacy = WasteConfig.legacyDepthRule;
        try {
            WasteConfig.depthSpan = 3;
            WasteConfig.legacyDepthRule = false;
            body.run();
        } finally {
            WasteConfig.depthSpan = span;
            WasteConfig.legacyDepthRule = legacy;
            RepositoryProbe.clearCache();
        }
    }


    /// Deep, buried and backfilled: the only combination that should be stored

    @GameTest(template = "gametest/empty_13x16x13")
    public static void vitrifiedCanisterInDeepslateWithBentoniteIsStored(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = buildRepository(helper, canister(), true);

        withShallowRepository(() -> {
            // Samples the site at the absolute position that buildRepository returned. The probe
            // cannot take the template-relative PACKAGE.
            RepositoryQuality.Site site = RepositoryProbe.sample(level, pos);
            helper.assertTrue(site.depthBelowSurface() >= 3,
                    "the package is under at least " + 3 + " blocks of rock, got " + site.depthBelowSurface());
            // Compared exactly with 1.0 because every block in the chamber except the package and
            // the bentonite is deepslate.
            helper.assertTrue(site.hostRockFraction() == 1.0,
                    "deepslate all round should be full host rock, got " + site.hostRockFraction());
            helper.assertTrue(site.backfilledFaces() == 6 && !site.fluidNearby(),
                    "six bentonite faces and no water: " + site);

            // The same three-argument call shape (level, state, pos) is used throughout. The state
            // is read back from the level so it is the block actually placed.
            double score = GeologicalStorage.score(level, level.getBlockState(pos), pos);
            helper.assertTrue(score > 0.99, "a full repository should score 1, got " + score);

            helper.assertTrue(GeologicalStorage.isStored(level, level.getBlockState(pos), pos),
                    "it should count as stored");
            // The 8.0 passed in is the emission the canister would otherwise give. A fully stored
            // package must bring it to exactly zero.
            helper.assertTrue(GeologicalStorage.emission(level, level.getBlockState(pos), pos, 8.0) == 0.0,
                    "a stored canister gives off nothing");
            helper.assertTrue(GeologicalStorage.leak(level, level.getBlockState(pos), pos) == 0.0,
                    "a stored canister leaks nothing");
        });
        // Reached only if none of the assertions inside the lambda threw.
        helper.succeed();
    }


    /// Water near the package spoils the repository

    @GameTest(template = "gametest/empty_13x16x13")
    public static void canisterNearWaterIsNotStored(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = buildRepository(helper, canister(), true);
        // The water replaces deepslate two blocks east of the package, at (8,5,6). That is outside
        // the bentonite shell but inside the chamber. buildRepository already cleared the cache
        // before this change, so it is cleared again.
        helper.setBlock(PACKAGE.east(2), Blocks.WATER.defaultBlockState());
        RepositoryProbe.clearCache();

        withShallowRepository(() -> {
            // assess returns the full breakdown rather than just the score, which lets the test
            // confirm the drop comes from the fluid penalty.
            RepositoryQuality.Breakdown breakdown = RepositoryProbe.assess(
                    level, pos, WastePackage.of(level.getBlockState(pos)));
            helper.assertTrue(breakdown.fluidPenalty() > 0.0, "the water should be noticed");
            helper.assertTrue(breakdown.score() < WasteConfig.minScore,
                    "groundwater should spoil the repository, score " + breakdown.score());

            helper.assertFalse(GeologicalStorage.isStored(level, level.getBlockState(pos), pos),
                    "a wet repository does not store");
            helper.assertTrue(GeologicalStorage.leak(level, level.getBlockState(pos), pos) > 0.0,
                    "a wet canister leaks a little");
            // With the same 8.0 input as the first test, the wet canister must give off less than
            // half of it.
            helper.assertTrue(GeologicalStorage.emission(level, level.getBlockState(pos), pos, 8.0) < 4.0,
                    "but still less than a canister in the open");
        });
        helper.succeed();
    }


    /// Depth and rock by themselves are worth 0.75, not enough to count as stored

    @GameTest(template = "gametest/empty_13x16x13")
    public static void depthAndRockAloneAreNotEnough(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Built with backfill off, so all six face neighbours stay deepslate and only the depth
        // and host-rock parts of the score can contribute.
        BlockPos pos = buildRepository(helper, canister(), false);

        withShallowRepository(() -> {
            double score = GeologicalStorage.score(level, level.getBlockState(pos), pos);
            // Compared with a tolerance rather than exactly, since the score is a floating-point
            // result.
            helper.assertTrue(Math.abs(score - 0.75) < 1e-6,
                    "deep in rock without backfill should score 0.75, got " + score);

            helper.assertFalse(GeologicalStorage.isStored(level, level.getBlockState(pos), pos),
                    "it needs backfill to be stored");
        });
        helper.succeed();
    }


    /// Better waste forms score higher in the same spot

    @GameTest(template = "gametest/empty_13x16x13")
    public static void betterFormsScoreHigherInTheSameSpot(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = buildRepository(helper,
                AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), false);

        withShallowRepository(() -> {
            double barrel = GeologicalStorage.score(level, level.getBlockState(pos), pos);

            level.setBlockAndUpdate(pos, WasteRegistry.CEMENTED_WASTE_DRUM.get().defaultBlockState());
            double cemented = GeologicalStorage.score(level, level.getBlockState(pos), pos);

            level.setBlockAndUpdate(pos, canister());
            double vitrified = GeologicalStorage.score(level, level.getBlockState(pos), pos);

            helper.assertTrue(barrel < cemented && cemented < vitrified,
                    "raw < cemented < vitrified expected, got " + barrel + ", " + cemented + ", " + vitrified);
            helper.assertTrue(WastePackage.of(level.getBlockState(pos)).form() == WasteForm.VITRIFIED,
                    "the canister is vitrified");
        });
        helper.succeed();
    }


    /// The old mechanic: below the configured height a barrel does not leak at all
    ///
    /// With {@link WasteConfig#legacyDepthRule} on, only the package's height
    /// against {@link Config#geologicalStorageMaxY} decides; with it off, the
    /// site is assessed instead.

    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacyDepthRuleKeepsTheOldBehaviour(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Template (6,1,6) lies below the deepslate cube, which starts at y=2, and no chamber is
        // built here. The barrel therefore has no rock or backfill around it.
        BlockPos pos = helper.absolutePos(new BlockPos(6, 1, 6));
        level.setBlockAndUpdate(pos, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState());
        BlockState barrel = level.getBlockState(pos);

        int storage = Config.geologicalStorageMaxY;
        boolean legacy = WasteConfig.legacyDepthRule;
        try {
            // Setting the ceiling to the barrel's own y puts the barrel exactly at the limit. The
            // legacy rule must then store it, so a package at the ceiling counts as deep enough.
            Config.geologicalStorageMaxY = pos.getY();

            WasteConfig.legacyDepthRule = true;
            helper.assertTrue(GeologicalStorage.isStored(level, barrel, pos),
                    "under the old rule, depth alone stores a barrel");
            helper.assertTrue(GeologicalStorage.leak(level, barrel, pos) == 0.0, "and it does not leak");

            // Under the new rule a bare barrel does not store and it does leak,
            // though less than the full rate.

            WasteConfig.legacyDepthRule = false;
            // Switching rules changes what isStored and leak compute, so the cache is cleared
            // before sampling under the new rule.
            RepositoryProbe.clearCache();
            helper.assertFalse(GeologicalStorage.isStored(level, barrel, pos),
                    "under the new rule a bare barrel is not stored");
            double leak = GeologicalStorage.leak(level, barrel, pos);
            helper.assertTrue(leak > 0.0 && leak < Config.barrelLeak,
                    "it leaks, a little less than the full rate: " + leak);

            // Back on the old rule, with the ceiling lowered below the barrel,
            // it takes the full rate.

            WasteConfig.legacyDepthRule = true;
            // One block below the barrel, so the barrel is now above the ceiling. Its leak must
            // equal Config.barrelLeak to within 1e-9.
            Config.geologicalStorageMaxY = pos.getY() - 1;
            helper.assertTrue(Math.abs(GeologicalStorage.leak(level, barrel, pos) - Config.barrelLeak) < 1e-9,
                    "above the old depth it leaks the full rate");
        } finally {
            Config.geologicalStorageMaxY = storage;
            WasteConfig.legacyDepthRule = legacy;
            RepositoryProbe.clearCache();
        }
        helper.succeed();
    }


    /// Packages leak into the chunk's contamination scaled by their storage score

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_packagesLeakByTheirFactor")
    public static void packagesLeakByTheirFactor(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The barrel and the canister sit at opposite corners of the template floor with no
        // chamber around them.
        BlockPos barrelPos = helper.absolutePos(new BlockPos(2, 1, 2));
        BlockPos canisterPos = helper.absolutePos(new BlockPos(10, 1, 10));
        level.setBlockAndUpdate(barrelPos, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState());
        level.setBlockAndUpdate(canisterPos, canister());

        // Use the new rule for this test

        boolean legacy = WasteConfig.legacyDepthRule;
        try {
            WasteConfig.legacyDepthRule = false;
            RepositoryProbe.clearCache();
            // Called before the measured tick and again in finally, so the chunk reading is taken
            // between the two calls.
            ContaminationTests.clean(helper, 0);

            BlockState barrel = level.getBlockState(barrelPos);
            // The leak is scaled by one minus the storage score. For example, a score of 0.75
            // would give a quarter of barrelLeak, and a score of 0 gives the full rate.
            double expected = Config.barrelLeak * (1.0 - GeologicalStorage.score(level, barrel, barrelPos));
            // A single random tick is the only call that touches the barrel between the cleanup
            // and the read, so the chunk's value should equal expected.
            barrel.randomTick(level, barrelPos, level.random);
            float leaked = Contamination.get(level, new ChunkPos(barrelPos));
            // Contamination.get returns a float, so the comparison allows 1e-5 rather than an
            // exact match with the double.
            helper.assertTrue(Math.abs(leaked - expected) < 1e-5,
                    "a surface barrel should leak " + expected + ", got " + leaked);

            // The canister in the open leaks a fraction of the barrel's amount,
            // but still more than zero.

            double canisterLeak = GeologicalStorage.leak(level, level.getBlockState(canisterPos), canisterPos);
            helper.assertTrue(canisterLeak > 0.0 && canisterLeak < expected / 10,
                    "a vitrified canister leaks a fraction of a barrel, got " + canisterLeak + " vs " + expected);
            helper.assertTrue(level.getBlockState(canisterPos).isRandomlyTicking(),
                    "packages take random ticks");
        } finally {
            WasteConfig.legacyDepthRule = legacy;
            RepositoryProbe.clearCache();
            ContaminationTests.clean(helper, 0);
        }
        helper.succeed();
    }


    /// The inspector counts the stored packages and names the weakest one

    @GameTest(template = "gametest/empty_13x16x13")
    public static void inspectorReportsStoredPackagesAndTheWeakest(GameTestHelper helper) {
        // The returned absolute position is not needed here. The inspector is read through helper
        // calls that take template coordinates.
        buildRepository(helper, canister(), true);

        // A second package, badly kept, inside the inspector's range

        BlockPos barrel = new BlockPos(1, 1, 6);
        helper.setBlock(barrel, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState());

        // The inspector sits at (1,5,1), outside the chamber. The test relies on both packages
        // being within its range from there.
        BlockPos inspectorPos = new BlockPos(1, 5, 1);
        helper.setBlock(inspectorPos, WasteRegistry.REPOSITORY_INSPECTOR.get().defaultBlockState());

        withShallowRepository(() -> {
            RepositoryInspectorBlockEntity inspector =
                    (RepositoryInspectorBlockEntity) helper.getBlockEntity(inspectorPos);
            helper.assertTrue(inspector != null, "the inspector should have its block entity");

            // scan is called before any reading, so packages, stored, weakest and signal all
            // reflect this scan under the shallow settings.
            inspector.scan();
            helper.assertTrue(inspector.packages() == 2, "two packages in range, got " + inspector.packages());
            helper.assertTrue(inspector.stored() == 1, "only the buried canister is stored, got " + inspector.stored());
            // weakestPos is compared with an absolute position, so the inspector reports world
            // coordinates.
            helper.assertTrue(inspector.weakestPos().equals(helper.absolutePos(barrel)),
                    "the bare barrel is the weakest");
            helper.assertTrue(inspector.weakest().score() < WasteConfig.minScore,
                    "and it is below the minimum");

            // Half stored should come out as a half signal

            helper.assertTrue(inspector.signal() == 8, "half stored should give 8, got " + inspector.signal());

            // And it is wired to Create as a Display Link source

            helper.assertTrue(DisplaySource.getAll(helper.getLevel(), helper.absolutePos(inspectorPos))
                            .contains(WasteRegistry.REPOSITORY_INSPECTOR_SOURCE.get()),
                    "the inspector should feed a Display Link");
        });
        // Reached only if every check inside withShallowRepository passed.
        helper.succeed();
    }
}
