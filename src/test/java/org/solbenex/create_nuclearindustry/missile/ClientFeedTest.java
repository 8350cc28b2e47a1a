/*
 * Checks what the server pushes to a player's client: the sky at login, on a dimension change and
 * on respawn; a nearby holo table's picture and flashes; a flight's shape; terrain tiles for an
 * open radar screen; and how the client places a flight that jumps. Each test swaps the static
 * client hooks (OrbitRegistry.clientSync, HoloRegistry's consumers, ClientTerrainHook) for list
 * collectors. It then drives the server with NuclearTestHost.tick and reads the lists. The hooks,
 * the local player and Minecraft.level are process-wide, so every test restores them in finally,
 * or later tests would write into a dead list or a stale level.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxStatePayload;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;
import org.solbenex.create_nuclearindustry.missile.holo.HoloDetonationPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitSyncPayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.terrain.ClientTerrainHook;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainRequestPayload;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTilePayload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the server feeds a player's client: the satellites when they log in, a nearby holo table's picture and flashes, and the
 * terrain tiles their radar screen asks for.
 */
class ClientFeedTest {

    @Test
    void aLoginGetsTheSatellitesANearTableItsPictureAndAnOpenRadarItsTerrain() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(624).offset(8, 1, 8);
        // A fresh ServerPlayer rather than NuclearTestHost.player, so that placeNewPlayer below
        // runs the real login path.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "feed-client"));
        // Puts the player just north of the block at, close enough to use the radar placed there
        // later, and 12 blocks from the table.
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() - 1.5);
        // A comms satellite with an unbounded geostationary orbit over at, added to this level's
        // tracker before login so that the login sync must carry it.
        Satellite sat = new Satellite(UUID.randomUUID(), "CM-FD", "FEED", SatelliteKind.COMMS,
                Orbit.geo(at.getX(), at.getZ(), 1000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED), null, level.getGameTime());
        List<OrbitSyncPayload> synced = new ArrayList<>();
        List<TerrainTilePayload> tiles = new ArrayList<>();
        List<HoloTracksPayload> pictures = new ArrayList<>();
        List<HoloDetonationPayload> flashes = new ArrayList<>();
        // The original hooks are saved here and put back in finally.
        Consumer<OrbitSyncPayload> sync = OrbitRegistry.clientSync;
        Consumer<HoloTracksPayload> holoTracks = HoloRegistry.clientTracks;
        Consumer<HoloDetonationPayload> holoFlash = HoloRegistry.clientDetonation;
        HoloRegistry.clientTracks = pictures::add;
        HoloRegistry.clientDetonation = flashes::add;
        // Saved because the terrain requests below are sent with this test's player set as the
        // local player.
        Object local = NetworkRegistry.getLocalPlayer();
        OrbitRegistry.clientSync = synced::add;
        // The terrain receiver has no saved original; finally installs a do-nothing receiver
        // instead.
        ClientTerrainHook.install(tiles::add);
        try {
            SatelliteTracker.get(level).add(level, sat);
            level.getServer().getPlayerList().placeNewPlayer(player);
            assertFalse(synced.isEmpty(), "a login is sent the sky");
            // Checks the last payload, since more than one sync may arrive during login.
            assertTrue(synced.getLast().satellites().stream().anyMatch(s -> s.id().equals(sat.id())));

            BlockPos centre = at.offset(12, 0, 0);
            HoloTableTest.table(level, centre);
            // Ten ticks give the table time to send its picture to the nearby player.
            NuclearTestHost.tick(10);
            assertTrue(pictures.stream().anyMatch(p -> p.centre().equals(centre)), "a table nearby shows its picture");
            // A detonation 2000 blocks south of the table centre; the test expects exactly one
            // flash for it.
            NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, Vec3.atCenterOf(centre.offset(0, 0, 2000)), 10f, 50, false));
            assertEquals(1, flashes.size(), "and flashes a detonation");

            level.setBlock(at, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            // The key of the zoom-0 tile that contains at's column; the same key must come back in
            // the tile.
            long key = TerrainTile.key(0, TerrainTile.tileOf(0, at.getX()), TerrainTile.tileOf(0, at.getZ()));
            // sendToServer needs a local player to act as sender, so this player is made the
            // sender until finally restores the previous one.
            NetworkRegistry.setLocalPlayer(player);
            PacketDistributor.sendToServer(new TerrainRequestPayload(at, List.of(key)));
            NuclearTestHost.tick(5);
            // The radar exists but its screen has not been opened by this player, so the first
            // request must yield nothing after 5 ticks.
            assertTrue(tiles.isEmpty(), "no terrain while the radar's screen is closed");
            // An empty-hand use on the radar opens its screen for this player; the test expects
            // that open screen to let the second request through.
            level.getBlockState(at).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, false));
            PacketDistributor.sendToServer(new TerrainRequestPayload(at, List.of(key)));
            // Polls up to 200 times, sleeping 5 ms and ticking once each round, because the tile
            // may not arrive within a fixed number of ticks.
            for (int t = 0; t < 200 && tiles.isEmpty(); t++) {
                Thread.sleep(5);
                NuclearTestHost.tick(1);
            }
            assertEquals(1, tiles.size(), "the open radar's screen gets its tile");
            assertEquals(key, tiles.getFirst().key());
        } catch (InterruptedException e) {
            // An interrupt during the sleep becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        } finally {
            OrbitRegistry.clientSync = sync;
            HoloRegistry.clientTracks = holoTracks;
            HoloRegistry.clientDetonation = holoFlash;
            ClientTerrainHook.install(p -> { });
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) local);
            // Removes the satellite and the player so later tests on the shared level see neither.
            SatelliteTracker.get(level).remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
            level.getServer().getPlayerList().remove(player);
        }
    }

    @Test
    void aPlayerChangingDimensionIsSentTheSkyOfTheNewOne() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(5212));
        List<OrbitSyncPayload> synced = new ArrayList<>();
        Consumer<OrbitSyncPayload> sync = OrbitRegistry.clientSync;
        OrbitRegistry.clientSync = synced::add;
        try {
            // Posts the event directly instead of moving the player, so only the dimension-change
            // handler is tested.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.NETHER, Level.OVERWORLD));
            NuclearTestHost.tick(1);
            assertFalse(synced.isEmpty(), "the client's satellite list is replaced on arrival");
        } finally {
            OrbitRegistry.clientSync = sync;
            player.discard();
        }
    }

    @Test
    void aPlayerRespawningInAnotherDimensionIsSentTheSkyOfThatOne() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(8374);
        // Died under the overworld's satellites, back at a respawn anchor in a level with none.
        ServerLevel other = new ServerLevel(level.getServer(), ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "respawn_feed")));
        ServerPlayer player = new ServerPlayer(level.getServer(), other, new GameProfile(UUID.randomUUID(), "respawned"));
        Satellite sat = new Satellite(UUID.randomUUID(), "CM-RS", "RESPAWN", SatelliteKind.COMMS,
                Orbit.geo(at.getX(), at.getZ(), 1000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED), null, level.getGameTime());
        List<OrbitSyncPayload> synced = new ArrayList<>();
        Consumer<OrbitSyncPayload> sync = OrbitRegistry.clientSync;
        OrbitRegistry.clientSync = synced::add;
        try {
            SatelliteTracker.get(level).add(level, sat);
            // Drops the sync sent when the satellite was added, so that only syncs caused by the
            // respawn remain.
            synced.clear();
            // The false argument is NeoForge's end-conquered flag, so this is an ordinary respawn.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
            NuclearTestHost.tick(1);
            // The player is now in the empty level, so an empty satellite list is what tells the
            // client to forget the overworld's sky.
            assertTrue(synced.stream().anyMatch(p -> p.satellites().isEmpty()),
                    "the client drops the satellites of the level it died in");
        } finally {
            OrbitRegistry.clientSync = sync;
            SatelliteTracker.get(level).remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    @Test
    void aPlayerBackFromAnotherDimensionIsSentTheShapeOfAFlightInSight() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(7980).offset(8, 1, 8);
        ServerPlayer player = NuclearTestHost.player(at);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        // Start 40 blocks east of and 300 above at's bottom centre; the aim is 301 straight down,
        // one block below at's floor.
        Vec3 start = Vec3.atBottomCenterOf(at).add(40, 300, 0);
        Flight flight = FlightTracker.get(level).launchModular(level, UUID.randomUUID(), new MissileDesign(List.of(), 0.4, 0.0),
                start, start.add(0, -301, 0), at, Warhead.INERT, null, Collections.nCopies(6, "section"), List.of(0, 2));
        try {
            // The client gets an overworld level, so ClientFlights has a level to hold flights
            // for.
            minecraft.level = new ClientLevel(Level.OVERWORLD, level.registryAccess(), level.getRecipeManager(), null);
            NuclearTestHost.tick(1);
            assertEquals(flight.shape(), ClientFlights.get(flight.id()).shape());
            // Through a portal and back: the overworld goes on without the player, whose client drops its flights with each level.
            level.removeEntity(player);
            minecraft.level = new ClientLevel(Level.NETHER, level.registryAccess(), level.getRecipeManager(), null);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.OVERWORLD, Level.NETHER));
            NuclearTestHost.tick(2);
            // Back in the overworld with a new client level; the flight still in sight must be
            // sent again with its shape.
            level.addFreshEntity(player);
            minecraft.level = new ClientLevel(Level.OVERWORLD, level.registryAccess(), level.getRecipeManager(), null);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.NETHER, Level.OVERWORLD));
            NuclearTestHost.tick(1);
            assertEquals(flight.shape(), ClientFlights.get(flight.id()).shape(), "the rocket in sight is drawn in its own shape again");
        } finally {
            // Removes the flight and restores the real client level whatever the outcome.
            FlightTracker.get(level).remove(level, flight);
            minecraft.level = before;
            player.discard();
        }
    }

    @Test
    void aRocketSnappedToAFarSampleIsDrawnThereNotSweptAcrossTheGap() {
        ServerLevel level = NuclearTestHost.level();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        minecraft.level = new ClientLevel(Level.OVERWORLD, level.registryAccess(), level.getRecipeManager(), null);
        UUID id = UUID.randomUUID();
        // The client's flights follow its ticks, as its client setup has them do.
        ClientFlights.init();
        try {
            // First sample, numbered 23100, puts the flight at x = 0, y = 500; the next sample,
            // numbered 23101, puts it at x = 100.
            ClientFlights.handleState(new FlightFxStatePayload(23100, 0f, List.of(
                    new FlightFxState(id, 0, 500, 0, 0f, 0f, 0f, (byte) 0, (byte) 0, (byte) 0, 0f, null))));
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            // The next sample lies 100 blocks off the reckoned track, past the gap that is snapped rather than eased.
            ClientFlights.handleState(new FlightFxStatePayload(23101, 0f, List.of(
                    new FlightFxState(id, 100, 500, 0, 0f, 0f, 0f, (byte) 0, (byte) 0, (byte) 0, 0f, null))));
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            // At partial tick 0.5, easing would give x = 50; a snap must give exactly 100.
            assertEquals(100.0, ClientFlights.get(id).position(0.5f).x, 1e-6, "drawn at the new sample, not halfway across the gap");
        } finally {
            minecraft.level = before;
        }
    }
}
