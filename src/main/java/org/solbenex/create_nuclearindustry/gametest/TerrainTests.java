package org.solbenex.create_nuclearindustry.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarMenu;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainSurvey;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TerrainTests {

    /**
     * Terrain is surveyed only while the player has the radar's own screen open,
     * and only for tiles near the radar. Sampling runs off the server thread.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void terrainIsSurveyedOnlyForAnOpenRadarScreen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(6, 1, 6);
        helper.setBlock(pos, RadarRegistry.RADAR.get());
        BlockPos at = helper.absolutePos(pos);
        RadarBlockEntity radar = (RadarBlockEntity) helper.getBlockEntity(pos);

        // A fresh random profile keeps this player separate from the fake players of other tests.
        FakePlayer player =
                FakePlayerFactory.get(level,
                        new GameProfile(UUID.randomUUID(), "terrain_test"));
        // The player stands two blocks from the radar, close enough for the screen to count as
        // open.
        player.moveTo(at.getX() + 0.5, at.getY() + 1, at.getZ() + 2.5);

        // The near tile is the level-3 tile holding the radar. The far tile is 200 level-0 tiles
        // away along x, beyond the accepted distance.
        long near = TerrainTile.key(3, TerrainTile.tileOf(3, at.getX()), TerrainTile.tileOf(3, at.getZ()));
        long far = TerrainTile.key(0, TerrainTile.tileOf(0, at.getX()) + 200,
                TerrainTile.tileOf(0, at.getZ()));

        // No screen open: nothing is surveyed.
        int refused = TerrainSurvey.request(player, at, List.of(near));

        // With the radar's screen open, only tiles near the radar are accepted.
        player.containerMenu = new RadarMenu(
                7, player.getInventory(), radar, at);
        int accepted = TerrainSurvey.request(player, at, List.of(near, far));
        // The inventory menu is restored so that later requests from this player see no radar
        // screen.
        player.containerMenu = player.inventoryMenu;

        helper.assertTrue(refused == 0, "without the radar's screen open nothing is surveyed");
        helper.assertTrue(accepted == 1, "with it open, only the tile near the radar is, got " + accepted);

        // Sampling is off the server thread, so the result is observed when it lands.
        helper.succeedWhen(() -> {
            helper.assertTrue(TerrainSurvey.cached(level, near),
                    "the tile is surveyed off the server thread and cached");
            // Another dimension's cache is untouched.
            ServerLevel nether = level.getServer()
                    .getLevel(Level.NETHER);
            // A server without a nether passes this check.
            helper.assertTrue(nether == null || !TerrainSurvey.cached(nether, near),
                    "for its own dimension only");
        });
    }

    /**
     * An on-demand read of a loaded column gives real data with a sane height.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void loadedGroundIsReadAsItIs(GameTestHelper helper) {
        BlockPos at = helper.absolutePos(new BlockPos(6, 1, 6));
        // The tile that holds the arena's block.
        long key = TerrainTile.key(0, TerrainTile.tileOf(0, at.getX()),
                TerrainTile.tileOf(0, at.getZ()));
        // sampleNow reads the tile synchronously, skipping the screen and distance checks.
        byte[] data = TerrainSurvey.sampleNow(helper.getLevel(), key);

        // Each sample covers 8 blocks at level 0. For example, a block 20 blocks past the tile
        // origin has index floorDiv(20, 8) = 2. floorDiv keeps negative offsets in the right cell.
        int i = Math.floorDiv(at.getX() - TerrainTile.origin(0, TerrainTile.tx(key)),
                8);
        int j = Math.floorDiv(at.getZ() - TerrainTile.origin(0, TerrainTile.tz(key)),
                8);
        int surface = TerrainTile.surface(data, i, j);
        // Bit 0x80 of the surface byte marks a sample taken from a loaded chunk.
        helper.assertTrue((surface & 0x80) != 0,
                "the arena's chunk is loaded: its sample is real");
        helper.assertTrue(TerrainTile.height(data, i, j) <= helper.getLevel().getMaxBuildHeight(),
                "with a sane height");
        helper.succeed();
    }
}
