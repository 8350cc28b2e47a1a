/*
 * Drives the /nuclear contamination and dose commands through the host's console and checks both
 * their return values and the stored data. Contamination tests read chunk levels back through
 * Contamination.get, offset in whole chunks from a block position. Each test works in its own
 * loaded area, so their chunks do not overlap. The dose test uses a logged-in player and removes
 * it at the end.
 */
package org.solbenex.create_nuclearindustry.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

import static org.junit.jupiter.api.Assertions.*;
import static org.solbenex.create_nuclearindustry.NuclearTestHost.at;
import static org.solbenex.create_nuclearindustry.NuclearTestHost.loadedArea;

/** The /nuclear contamination and dose commands typed at the console. */
class NuclearCommandsTest {

    /**
     * The chunk at dx, dz chunks away from the one holding pos. Values are read through
     * Contamination.get, not from the chunk record directly.
     */
    private static float contamination(BlockPos pos, int dx, int dz) {
        ChunkPos c = new ChunkPos(pos);
        return Contamination.get(NuclearTestHost.level(), new ChunkPos(c.x + dx, c.z + dz));
    }

    @Test
    void contaminationSetAddQueryAndClear() throws CommandSyntaxException {
        // The offset of 8 on x and z places pos in the middle of its chunk.
        BlockPos pos = loadedArea(400).offset(8, 0, 8);
        NuclearTestHost.command("nuclear contamination set " + at(pos) + " 6");
        // A contamination level of 6 is returned as 600.
        assertEquals(600, NuclearTestHost.command("nuclear contamination query " + at(pos)), "query gives contamination x 100");

        // add with radius 2: the centre gets it all, the edge a third, the corner (distance 2.83) nothing.
        int touched = NuclearTestHost.command("nuclear contamination add " + at(pos) + " 3 2");
        // The 13 chunks are those with dx² + dz² ≤ 4: the centre, four at distance 1, four
        // diagonals at about 1.41 and four at distance 2. The corner (2, 2) is left out.
        assertEquals(13, touched, "a circle of radius 2 covers 13 chunks");
        // The centre holds the 6 that was set plus the whole 3 that was added, giving 9.
        assertEquals(9f, contamination(pos, 0, 0), 1e-3);
        // At distance 2 in a radius of 2, the share is 1 - 2/3, so 3 × 1/3 gives 1.
        assertEquals(1f, contamination(pos, 2, 0), 1e-3);
        assertEquals(0f, contamination(pos, 2, 2), 1e-6);

        // clear is square: radius 2 reaches the corner too; only contaminated chunks count.
        assertEquals(13, NuclearTestHost.command("nuclear contamination clear " + at(pos) + " 2"));
        // After clearing, the query reads 0, so the centre holds nothing.
        assertEquals(0, NuclearTestHost.command("nuclear contamination query " + at(pos)));
    }

    @Test
    void doseGetSetAndReset() throws CommandSyntaxException {
        ServerLevel level = NuclearTestHost.level();
        // The player is logged in inside loaded area 403, under the name that the commands below
        // select.
        ServerPlayer player = NuclearTestHost.loggedIn("dose_subject", loadedArea(403));
        // The total dose is set first so the test can show which commands leave it alone.
        player.setData(AllNuclearRadiation.TOTAL_DOSE, 7f);

        assertEquals(1, NuclearTestHost.command("nuclear dose set dose_subject 3.5"));
        assertEquals(3.5f, player.getData(AllNuclearRadiation.DOSE));
        assertEquals(7f, player.getData(AllNuclearRadiation.TOTAL_DOSE), "set leaves the total dose alone");
        assertEquals(1, NuclearTestHost.command("nuclear dose get dose_subject"));
        // The last console message is the get command's reply. Its second argument is the dose
        // formatted to two decimals.
        var got = (net.minecraft.network.chat.contents.TranslatableContents) level.getServer().consoleMessages.getLast().getContents();
        assertEquals("3.50", got.getArgs()[1], "get reads the current dose");

        NuclearTestHost.command("nuclear dose reset dose_subject");
        assertEquals(0f, player.getData(AllNuclearRadiation.DOSE));
        assertEquals(7f, player.getData(AllNuclearRadiation.TOTAL_DOSE), "the default reset is the current dose only");
        NuclearTestHost.command("nuclear dose reset dose_subject total");
        assertEquals(0f, player.getData(AllNuclearRadiation.TOTAL_DOSE));
        player.setData(AllNuclearRadiation.DOSE, 2f);
        player.setData(AllNuclearRadiation.TOTAL_DOSE, 9f);
        NuclearTestHost.command("nuclear dose reset dose_subject all");
        // The sum is 0 only if both values were reset, since doses are not expected to be
        // negative.
        assertEquals(0f, player.getData(AllNuclearRadiation.DOSE) + player.getData(AllNuclearRadiation.TOTAL_DOSE), "all resets both");

        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear dose get nobody_here"),
                "a selector matching nobody fails");
        // Removed so later tests do not find this player in the player list.
        level.getServer().getPlayerList().remove(player);
    }

    @Test
    void mistypedCommandsAreRejected() {
        BlockPos pos = loadedArea(404);
        // "ad" is not a subcommand, so parsing fails before anything runs.
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination ad " + at(pos) + " 1"));
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination add " + at(pos) + " 1 33"),
                "radius above 32");
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination add " + at(pos) + " -1"),
                "negative amount");
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination"), "incomplete");
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear spawn reactr"), "unknown preset");
        // Every command above failed at parsing, so the chunk at pos must still read 0.
        assertEquals(0f, contamination(pos, 0, 0), "nothing ran");
    }

    @Test
    void unloadedPlacesAreRefusedOrSkipped() throws CommandSyntaxException {
        // The last chunk east of the forced one that the host keeps loaded round it.
        BlockPos edge = loadedArea(425).offset(16 * net.minecraft.world.level.Level.LOADED_RADIUS, 0, 0);
        // beyond is one chunk further east than edge, just outside the loaded square.
        BlockPos beyond = edge.offset(16, 0, 0);
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination set " + at(beyond) + " 1"),
                "set needs its chunk loaded");
        // The five chunks within radius 1 of beyond are beyond itself, its north, south and east
        // neighbours, and edge to its west. Only edge is loaded, so the count is 1.
        assertEquals(1, NuclearTestHost.command("nuclear contamination add " + at(beyond) + " 3 1"),
                "add takes an unloaded centre and changes only the loaded chunk in reach");
        assertEquals(1.5f, contamination(edge, 0, 0), 1e-3, "3 x (1 - 1/2) at distance 1");
        // Clears edge's chunk so it holds nothing afterwards.
        NuclearTestHost.command("nuclear contamination clear " + at(edge));
    }

    @Test
    void clearAllCountsOnlyChunksThatStillReadContaminated() throws CommandSyntaxException {
        BlockPos pos = loadedArea(25700).offset(8, 0, 8);
        // Clears every chunk first, so the final count reflects only this test's chunk.
        NuclearTestHost.command("nuclear contamination clear all");
        NuclearTestHost.command("nuclear contamination set " + at(pos) + " 0.02");
        // The same level set two half-lives ago, unread since: it has decayed to 0.005, below the floor.
        var chunk = NuclearTestHost.level().getChunkAt(pos);
        // The record is rebuilt with the same level, epoch and lastEvent, and only lastUpdate is
        // moved back by two half-lives. The stored level is unchanged, and only decay computed on
        // reading can make it count as clean.
        var set = chunk.getData(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
        chunk.setData(AllNuclearRadiation.CHUNK_CONTAMINATION.get(), new org.solbenex.create_nuclearindustry.radiation.contamination.ChunkContamination(
                set.level(), set.lastUpdate() - 2 * org.solbenex.create_nuclearindustry.Config.contaminationHalfLifeTicks, set.epoch(), set.lastEvent()));
        // 0.02 halved twice gives 0.005.
        assertEquals(0, NuclearTestHost.command("nuclear contamination clear all"),
                "a chunk decayed below the floor reads clean and is not counted as cleared");
    }
}
