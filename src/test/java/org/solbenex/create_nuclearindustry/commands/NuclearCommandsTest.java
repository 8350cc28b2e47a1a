package org.solbenex.create_nuclearindustry.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

import static org.junit.jupiter.api.Assertions.*;

/** The /nuclear contamination and dose commands typed at the console. */
class NuclearCommandsTest {

    /** The area of {@code slot}, its chunks kept loaded as an operator's forceload would. */
    static BlockPos loadedArea(int slot) {
        BlockPos pos = NuclearTestHost.area(slot);
        NuclearTestHost.level().setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, true);
        return pos;
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static float contamination(BlockPos pos, int dx, int dz) {
        ChunkPos c = new ChunkPos(pos);
        return Contamination.get(NuclearTestHost.level(), new ChunkPos(c.x + dx, c.z + dz));
    }

    @Test
    void contaminationSetAddQueryAndClear() throws CommandSyntaxException {
        BlockPos pos = loadedArea(400).offset(8, 0, 8);
        NuclearTestHost.command("nuclear contamination set " + at(pos) + " 6");
        assertEquals(600, NuclearTestHost.command("nuclear contamination query " + at(pos)), "query gives contamination x 100");

        // add with radius 2: the centre gets it all, the edge a third, the corner (distance 2.83) nothing.
        int touched = NuclearTestHost.command("nuclear contamination add " + at(pos) + " 3 2");
        assertEquals(13, touched, "a circle of radius 2 covers 13 chunks");
        assertEquals(9f, contamination(pos, 0, 0), 1e-3);
        assertEquals(1f, contamination(pos, 2, 0), 1e-3);
        assertEquals(0f, contamination(pos, 2, 2), 1e-6);

        // clear is square: radius 2 reaches the corner too; only contaminated chunks count.
        assertEquals(13, NuclearTestHost.command("nuclear contamination clear " + at(pos) + " 2"));
        assertEquals(0, NuclearTestHost.command("nuclear contamination query " + at(pos)));
    }

    @Test
    void contaminationExpandAndFalloutSpreadFromTheCentre() throws CommandSyntaxException {
        BlockPos pos = loadedArea(401).offset(8, 0, 8);
        NuclearTestHost.command("nuclear contamination set " + at(pos) + " 8");
        assertTrue(NuclearTestHost.command("nuclear contamination expand " + at(pos) + " 2 3") > 0);
        assertTrue(contamination(pos, 1, 0) > 0, "expand carries contamination to the neighbours");
        assertTrue(contamination(pos, 0, 0) < 8, "and takes it from the centre");

        BlockPos far = loadedArea(402).offset(8, 0, 8);
        assertEquals(1, NuclearTestHost.command("nuclear contamination fallout " + at(far) + " 48 5"));
        assertTrue(contamination(far, 0, 0) > 0, "fallout lands around its centre");
    }

    @Test
    void doseGetSetAndReset() throws CommandSyntaxException {
        ServerLevel level = NuclearTestHost.level();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "dose_subject"));
        BlockPos at = loadedArea(403);
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.getServer().getPlayerList().placeNewPlayer(player);
        player.setData(AllNuclearRadiation.TOTAL_DOSE, 7f);

        assertEquals(1, NuclearTestHost.command("nuclear dose set dose_subject 3.5"));
        assertEquals(3.5f, player.getData(AllNuclearRadiation.DOSE));
        assertEquals(7f, player.getData(AllNuclearRadiation.TOTAL_DOSE), "set leaves the total dose alone");
        assertEquals(1, NuclearTestHost.command("nuclear dose get dose_subject"));

        NuclearTestHost.command("nuclear dose reset dose_subject");
        assertEquals(0f, player.getData(AllNuclearRadiation.DOSE));
        assertEquals(7f, player.getData(AllNuclearRadiation.TOTAL_DOSE), "the default reset is the current dose only");
        NuclearTestHost.command("nuclear dose reset dose_subject total");
        assertEquals(0f, player.getData(AllNuclearRadiation.TOTAL_DOSE));

        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear dose get nobody_here"),
                "a selector matching nobody fails");
        level.getServer().getPlayerList().remove(player);
    }

    @Test
    void mistypedCommandsAreRejected() {
        BlockPos pos = loadedArea(404);
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination ad " + at(pos) + " 1"));
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination add " + at(pos) + " 1 33"),
                "radius above 32");
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination add " + at(pos) + " -1"),
                "negative amount");
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination"), "incomplete");
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear spawn reactr"), "unknown preset");
        assertEquals(0f, contamination(pos, 0, 0), "nothing ran");
    }

    @Test
    void unloadedPlacesAreRefusedOrSkipped() throws CommandSyntaxException {
        // The last chunk east of the forced one that the host keeps loaded round it.
        BlockPos edge = loadedArea(425).offset(16 * net.minecraft.world.level.Level.LOADED_RADIUS, 0, 0);
        BlockPos beyond = edge.offset(16, 0, 0);
        assertThrows(CommandSyntaxException.class, () -> NuclearTestHost.command("nuclear contamination set " + at(beyond) + " 1"),
                "set needs its chunk loaded");
        assertEquals(1, NuclearTestHost.command("nuclear contamination add " + at(beyond) + " 3 1"),
                "add takes an unloaded centre and changes only the loaded chunk in reach");
        assertEquals(1.5f, contamination(edge, 0, 0), 1e-3, "3 x (1 - 1/2) at distance 1");
        NuclearTestHost.command("nuclear contamination clear " + at(edge));
    }
}
