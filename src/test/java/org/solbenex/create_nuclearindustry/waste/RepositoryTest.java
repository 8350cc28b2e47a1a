/*
 * Runs the repository inspector in a live test level: blocks are placed, server ticks pass, and
 * then the test reads back the inspector's counts, its comparator signal, its Display Link text
 * and what a client is sent. Depth scoring reads WasteConfig statics, and RepositoryProbe caches
 * sampled sites. Each test therefore shrinks the depth span, turns the legacy rule off and clears
 * the cache first. Afterwards the saved statics are put back and the cache is cleared again, so
 * other test classes see their own values.
 */
package org.solbenex.create_nuclearindustry.waste;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorBlockEntity;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryProbe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The repository inspector scores the packages around it: a vitrified canister buried in deepslate and bentonite is stored, a bare barrel is not; a Display Link shows its summary. */
class RepositoryTest {

    /**
     * The config values in force before each test, kept so restore can put them back.
     */
    private int span;
    private boolean legacy;

    /** A three-block depth span lets a small test room count as deep. */
    @BeforeEach
    void shallow() {
        // The host loads the config as it starts, so it starts first.
        NuclearTestHost.level();
        // Read only once the level exists, so the values saved are the loaded config's and restore
        // returns exactly those.
        span = WasteConfig.depthSpan;
        legacy = WasteConfig.legacyDepthRule;
        WasteConfig.depthSpan = 3;
        WasteConfig.legacyDepthRule = false;
        // Sites sampled under another span or rule could otherwise be served from the cache.
        RepositoryProbe.clearCache();
    }

    @AfterEach
    void restore() {
        WasteConfig.depthSpan = span;
        WasteConfig.legacyDepthRule = legacy;
        // Drops sites scored with this class's span of 3, so a later test never reuses them.
        RepositoryProbe.clearCache();
    }

    @Test
    void theInspectorCountsStoredPackagesAndNamesTheWeakest() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(320);
        // The canister sits in the middle of a cube of cobbled deepslate, and then bentonite
        // replaces its six neighbours. That gives it full rock and six backfilled faces.
        BlockPos canister = o.offset(6, 5, 6);
        // dx, dy and dz each run from −3 to 3, giving a 7×7×7 cube of 343 blocks, the canister's
        // own place included; that place is overwritten last.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -3; dz <= 3; dz++)
                    level.setBlock(canister.offset(dx, dy, dz), Blocks.COBBLED_DEEPSLATE.defaultBlockState(), 3);
        for (Direction d : Direction.values())
            level.setBlock(canister.relative(d), WasteRegistry.BENTONITE.get().defaultBlockState(), 3);
        level.setBlock(canister, WasteRegistry.VITRIFIED_WASTE_CANISTER.get().defaultBlockState(), 3);
        // The barrel stands near the floor with no rock or backfill around it, so it scores below
        // WasteConfig.minScore.
        BlockPos barrel = o.offset(1, 1, 6);
        level.setBlock(barrel, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), 3);
        BlockPos at = o.offset(1, 5, 1);
        level.setBlock(at, WasteRegistry.REPOSITORY_INSPECTOR.get().defaultBlockState(), 3);
        // Cleared after building, so no sample taken while blocks were still being set can be
        // used.
        RepositoryProbe.clearCache();

        // Five ticks past SCAN_INTERVAL leave room for at least one scan that the test never calls
        // itself.
        NuclearTestHost.tick(RepositoryInspectorBlockEntity.SCAN_INTERVAL + 5);
        RepositoryInspectorBlockEntity inspector = (RepositoryInspectorBlockEntity) level.getBlockEntity(at);
        assertTrue(inspector.getScans() > 0, "it scans on its own");
        assertEquals(2, inspector.packages());
        assertEquals(1, inspector.stored(), "only the buried canister is stored");
        assertEquals(barrel, inspector.weakestPos());
        assertTrue(inspector.weakest().score() < WasteConfig.minScore);
        // One of two packages is stored; half of the full signal of 15 is 7.5, and the expected
        // value is 8.
        assertEquals(8, inspector.signal(), "half stored is a half signal");
        Block block = level.getBlockState(at).getBlock();
        assertEquals(8, level.getBlockState(at).getAnalogOutputSignal(level, at), "a comparator reads it off " + block);
        DisplaySource source = WasteRegistry.REPOSITORY_INSPECTOR_SOURCE.get();
        assertTrue(DisplaySource.getAll(level, at).contains(source), "a Display Link can read the inspector");
        // A one-row, 32-wide target: the first line the source gives must be the inspector's own
        // summary text.
        assertEquals(inspector.summary().getString(), source.provideText(new DisplayLinkContext(level, at, at.above(2)),
                new DisplayTargetStats(1, 32, null)).get(0).getString(), "its summary");
    }

    @Test
    void aClientSeesTheDrumThatTakesTheWeakestPlace() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(9941);
        BlockPos drum = o.offset(3, 1, 3);
        level.setBlock(drum, WasteRegistry.COMPACTED_WASTE_DRUM.get().defaultBlockState(), 3);
        BlockPos at = o.offset(1, 1, 1);
        level.setBlock(at, WasteRegistry.REPOSITORY_INSPECTOR.get().defaultBlockState(), 3);
        // One-element array so the anonymous subclass below can write the last update tag where
        // the test reads it.
        CompoundTag[] sent = new CompoundTag[1];
        // sendData is overridden to keep the tag a client would be sent, so the test can load a
        // client copy from it later.
        var inspector = new RepositoryInspectorBlockEntity(WasteRegistry.REPOSITORY_INSPECTOR_ENTITY.get(), at,
                level.getBlockState(at)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Replaces the block entity the placed block created, so the capturing subclass is the one
        // the level ticks and scans with.
        level.setBlockEntity(inspector);
        RepositoryProbe.clearCache();
        NuclearTestHost.tick(RepositoryInspectorBlockEntity.SCAN_INTERVAL + 5);
        // A cemented drum scores what a compacted one scores, in the same place.
        level.setBlock(drum, WasteRegistry.CEMENTED_WASTE_DRUM.get().defaultBlockState(), 3);
        // The weakest score may stay the same while the block at that place changes. A second scan
        // must still send the client the new drum.
        NuclearTestHost.tick(RepositoryInspectorBlockEntity.SCAN_INTERVAL + 5);
        // A fresh client copy loaded from the last captured tag; its goggles text must match the
        // server inspector's word for word.
        var client = NuclearTestHost.onClient(new RepositoryInspectorBlockEntity(inspector.getType(), at,
                inspector.getBlockState()), sent[0]);
        assertEquals(NuclearTestHost.goggles(inspector).toString(), NuclearTestHost.goggles(client).toString(),
                "the client's goggles name the drum now the weakest");
    }

    @Test
    void aCachedSiteIsSampledAgainOnceItsCacheTimeIsOver() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5401).above(3);
        // The first call samples the dry site and caches it.
        assertFalse(RepositoryProbe.site(level, pos).fluidNearby(), "dry at first");
        level.setBlock(pos.east(2), Blocks.WATER.defaultBlockState(), 3);
        // One tick past probeCacheTicks, so the cached sample has expired and the next call
        // samples again, now seeing the water two blocks east.
        NuclearTestHost.tick(WasteConfig.probeCacheTicks + 1);
        assertTrue(RepositoryProbe.site(level, pos).fluidNearby(), "the water is seen once the cached sample expires");
    }
}
