/*
 * Game tests for two sources of contamination: a detonation's fallout and waste barrels. The first
 * test checks that WarheadStats and NuclearDetonation give a fallout radius beyond the crater and
 * a bounded intensity, then deposits fallout and probes the chunks near, two away and four away
 * diagonally. The barrel tests force WasteConfig.legacyDepthRule on and move
 * Config.geologicalStorageMaxY from one below the barrel's y to the barrel's y, so the same barrel
 * is first above the storage depth and then at it. Each test restores the static settings in
 * finally, and contamination is cleared through ContaminationTests.clean.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.WarheadStats;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.radiation.contamination.GeologicalStorage;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;

/**
 * Game tests for the fallout sources: a detonation's deposit and waste barrels above or at the
 * geological storage depth.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class FalloutSourcesTests {
    // ---- The fire falls out ------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_detonationFalloutReachesPastTheCraterAndFadesOut")
    public static void detonationFalloutReachesPastTheCraterAndFadesOut(GameTestHelper helper) {
        // A full warhead's fallout reaches past its crater with a heavy but capped intensity.
        var crater = WarheadStats.horizontalRadius(48, 90f);
        // The same two inputs as the crater radius, so radius and power describe one warhead.
        var power = WarheadStats.power(48, 90f);
        var radius = NuclearDetonation.falloutRadius(crater);
        var intensity = NuclearDetonation.falloutIntensity(power);
        // The fallout radius is derived from the crater radius alone, and the intensity from the
        // power alone.
        helper.assertTrue(radius > crater, "fallout should reach beyond the crater");
        // The intensity must be above 10 and no more than Config.contaminationMax, so a cap equal
        // to the maximum still passes.
        helper.assertTrue(intensity > 10.0f && intensity <= Config.contaminationMax,
                "a full warhead should leave heavy fallout, got " + intensity);

        // The deposit fades with distance and stops at its radius.
        var level = helper.getLevel();
        var center = helper.absolutePos(new BlockPos(6, 1, 6));
        var origin = new ChunkPos(center);
        var data = ContaminationData.get(level);
        try {
            ContaminationTests.loadAround(level, origin, 4);
            // This is the four-argument form, without the two trailing values given in the
            // downwind test.
            Contamination.fallout(level, center, 56, 10.0f);

            var near = Contamination.get(level, origin);
            var far = Contamination.get(level, new ChunkPos(origin.x + 2, origin.z));
            // The (4, 4) chunk lies about 5.7 chunk widths from the origin diagonally, the
            // furthest of the three probes.
            var out = Contamination.get(level, new ChunkPos(origin.x + 4, origin.z + 4));
            helper.assertTrue(near > far && far > 0.0f, "fallout should fade with distance: " + near + " then " + far);
            helper.assertTrue(out == 0.0f, "nothing should land beyond the radius, got " + out);
            // Removes the event this fallout call is expected to have appended last, before clean
            // runs.
            data.events().removeLast();
        } finally { ContaminationTests.clean(helper, 4); }
        helper.succeed();
    }

    // ---- Stored waste only leaks above the depth ---------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_barrelsLeakAboveTheStorageDepthOnly")
    public static void barrelsLeakAboveTheStorageDepthOnly(GameTestHelper helper) {
        var level = helper.getLevel();
        var pos = helper.absolutePos(new BlockPos(6, 1, 6));
        // Settings changed by the test, restored afterwards.
        var legacyDepthRule = WasteConfig.legacyDepthRule;
        level.setBlockAndUpdate(pos, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState());
        var barrel = level.getBlockState(pos);
        // Without random ticks the world would never call randomTick on the barrel. The direct
        // calls below stand in for the world's ticks.
        helper.assertTrue(barrel.isRandomlyTicking(), "barrels should take random ticks");

        var storageMaxY = Config.geologicalStorageMaxY;
        try {
            WasteConfig.legacyDepthRule = true;
            // Above the depth: it leaks exactly one barrelLeak into its chunk.
            Config.geologicalStorageMaxY = pos.getY() - 1;
            // A single direct tick is expected to add exactly one Config.barrelLeak, within 1e-4,
            // to a chunk that starts clean.
            barrel.randomTick(level, pos, level.random);
            var leaked = Contamination.get(level, new ChunkPos(pos));
            helper.assertTrue(Math.abs(leaked - (float) Config.barrelLeak) < 1e-4,
                    "a surface barrel should leak, got " + leaked);
            // At the depth the same tick leaves the chunk's contamination untouched.
            Config.geologicalStorageMaxY = pos.getY();
            barrel.randomTick(level, pos, level.random);
            // Exact float equality is intended: the value must be the very same one read after the
            // first tick.
            helper.assertTrue(Contamination.get(level, new ChunkPos(pos)) == leaked,
                    "a stored barrel must not leak");
        } finally {
            Config.geologicalStorageMaxY = storageMaxY;
            WasteConfig.legacyDepthRule = legacyDepthRule;
            // A radius of 0 limits the cleanup to the barrel's own chunk, the only one this test
            // touches.
            ContaminationTests.clean(helper, 0);
        }
        helper.succeed();
    }

    // ---- Waste below the depth stops irradiating, not just leaking ---------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_storedBarrelsStopIrradiating")
    public static void storedBarrelsStopIrradiating(GameTestHelper helper) {
        var level = helper.getLevel();
        var pos = helper.absolutePos(new BlockPos(6, 1, 6));
        level.setBlockAndUpdate(pos, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState());

        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // x + 1.5 places the player one block east of the barrel's centre, at the barrel's own
        // height.
        player.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);

        // Settings changed by the test, restored afterwards.
        var legacyDepthRule = WasteConfig.legacyDepthRule;
        var storageMaxY = Config.geologicalStorageMaxY;
        try {
            WasteConfig.legacyDepthRule = true;
            // Above the depth: not stored, and it irradiates a player beside it.
            Config.geologicalStorageMaxY = pos.getY() - 1;
            helper.assertFalse(GeologicalStorage.isStored(
                            level, level.getBlockState(pos), pos), "above the depth it is not stored");
            // exposureRate is read straight away, with no tick, so it reflects the barrel as it
            // stands.
            var above = RadiationHandler.exposureRate(player);
            helper.assertTrue(above > 0.2, "a barrel next to you should irradiate, got " + above);

            // At the depth: stored, and it gives no dose.
            Config.geologicalStorageMaxY = pos.getY();
            helper.assertTrue(GeologicalStorage.isStored(
                            level, level.getBlockState(pos), pos), "at the depth it is stored");
            var below = RadiationHandler.exposureRate(player);
            // An exact 0.0 is required, not merely a lower rate than above the depth.
            helper.assertTrue(below == 0.0, "a stored barrel should not irradiate, got " + below);
        } finally {
            Config.geologicalStorageMaxY = storageMaxY;
            WasteConfig.legacyDepthRule = legacyDepthRule;
        }
        helper.succeed();
    }
}
