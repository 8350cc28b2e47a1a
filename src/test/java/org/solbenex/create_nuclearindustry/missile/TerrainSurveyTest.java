/*
 * Checks the terrain tile code: TerrainSurvey sampling loaded blocks into a tile's byte data,
 * TerrainTile packing keys and heights that may be negative, and a survey result that arrives
 * during shutdown. A block coordinate maps to a tile with tileOf, a tile maps to its first block
 * with origin, and the block's offset from that origin divided by SPACING for the level of detail
 * gives the column index.
 */
package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainSurvey;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;

import java.util.List;
import java.util.Queue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The terrain survey lays the real surface of loaded chunks over its prediction; tile keys carry negative tiles intact. */
class TerrainSurveyTest {

    @Test
    void loadedColumnsAreSampledAsTheRealSurface() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(345);
        // At level of detail 0, i is o.x's column inside its tile: its offset from the tile's
        // origin divided by the spacing.
        int tile = TerrainTile.tileOf(0, o.getX());
        int i = (o.getX() - TerrainTile.origin(0, tile)) / TerrainTile.SPACING[0];
        // A stone pillar up to y+10 at o and one up to y+4 exactly one spacing east, so they fall
        // in columns i and i+1.
        for (int y = 0; y <= 10; y++) level.setBlock(o.offset(0, y, 0), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 0; y <= 4; y++) level.setBlock(o.offset(TerrainTile.SPACING[0], y, 0), Blocks.STONE.defaultBlockState(), 3);
        // sampleNow samples the tile at once, and columns in loaded chunks must come back flagged
        // REAL.
        byte[] data = TerrainSurvey.sampleNow(level, TerrainTile.key(0, tile, TerrainTile.tileOf(0, o.getZ())));
        int j = (o.getZ() - TerrainTile.origin(0, TerrainTile.tileOf(0, o.getZ()))) / TerrainTile.SPACING[0];
        assertTrue((TerrainTile.surface(data, i, j) & TerrainTile.REAL) != 0, "a loaded column is real");
        assertTrue((TerrainTile.surface(data, i + 1, j) & TerrainTile.REAL) != 0);
        // Pillar tops at 10 and 4 above o differ by six.
        assertEquals(6, TerrainTile.height(data, i, j) - TerrainTile.height(data, i + 1, j), "the taller pillar reads six higher");
    }

    @Test
    void tileKeysRoundTripAndFloorNegativeBlocks() {
        // A negative tile x must survive packing into a long.
        long key = TerrainTile.key(3, -5, 7);
        assertEquals(3, TerrainTile.lod(key));
        assertEquals(-5, TerrainTile.tx(key));
        assertEquals(7, TerrainTile.tz(key));
        // Block -1 belongs to tile -1; truncating division would put it in tile 0.
        assertEquals(-1, TerrainTile.tileOf(0, -1), "floored, not truncated");
        assertEquals(-512, TerrainTile.origin(0, -1));
        byte[] data = new byte[TerrainTile.BYTES];
        // Column (4, 5) gets a negative height and a surface value carrying the REAL flag, and
        // both must read back unchanged.
        TerrainTile.set(data, 4, 5, -37, TerrainTile.REAL | 3);
        assertEquals(-37, TerrainTile.height(data, 4, 5));
        assertEquals(TerrainTile.REAL | 3, TerrainTile.surface(data, 4, 5));
    }

    @Test
    void aTileFinishedWhileTheServerStopsIsNotKeptForTheNextWorld() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(23500).offset(2, 1, 2);
        HoloTableTest.table(level, centre);
        ServerPlayer player = NuclearTestHost.player(centre.above());
        try {
            long key = TerrainTile.key(0, TerrainTile.tileOf(0, centre.getX()), TerrainTile.tileOf(0, centre.getZ()));
            // A player at the table requests one tile, and the call returns 1.
            assertEquals(1, TerrainSurvey.request(player, centre, List.of(key)));
            // The worker builds the tile and hands it to the server thread, which runs it only after
            // the stopping event, as a real server does while it saves on its way down.
            var field = MinecraftServer.class.getDeclaredField("tasks");
            // The server's pending task queue is private, so reflection reads it.
            field.setAccessible(true);
            Queue<?> tasks = (Queue<?>) field.get(level.getServer());
            // Waits up to 1000 times 10 ms, ten seconds, for the worker to queue its result.
            for (int i = 0; i < 1000 && tasks.isEmpty(); i++) Thread.sleep(10);
            assertFalse(tasks.isEmpty(), "the worker finished the tile");
            // The stopping event is posted while the result is still queued, and the next tick
            // then runs it.
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(level.getServer()));
            NuclearTestHost.tick(1);
            assertFalse(TerrainSurvey.cached(level, key), "a world opened next in the same game gets its own terrain, not this one's");
        } finally {
            // Discarded in finally so the test player never outlives the test.
            player.discard();
        }
    }
}
