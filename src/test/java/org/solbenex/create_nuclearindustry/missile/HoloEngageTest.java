/*
 * Drives ENGAGE_SAT end to end through the same payloads the screens send. The test player is set
 * as NetworkRegistry's local player, and PacketDistributor.sendToServer is used for the station
 * and radar configure payloads and for the table command. A foreign satellite is put in low orbit
 * over a kill-vehicle silo. The test ticks until the table has the station's network code, the
 * radar on that code has catalogued the satellite, and the silo is ready. It then opens the
 * table's screen with a click and sends ENGAGE_SAT, checking the OK chat reply, the silo's pending
 * target, the board reservation and the launch. The finally block restores the previous local
 * player and removes the satellite, the interceptors and the player.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.List;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloProjection;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The holo table's ENGAGE_SAT, sent as its screen sends it, fires the linked kill-vehicle silo at a foreign satellite its radar catalogued. */
class HoloEngageTest {

    /**
     * Right-clicks the block at pos with an empty hand. The hit is on the block's top face at
     * point hit, which is how the screens of the station, radar and table are opened here.
     */
    private static void use(ServerPlayer player, BlockPos pos, Vec3 hit) {
        player.level().getBlockState(pos).useWithoutItem(player.level(), player, new BlockHitResult(hit, Direction.UP, pos, false));
    }

    @Test
    void engageSatOrdersTheLinkedSiloAtACataloguedForeignSatellite() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(640);
        ServerPlayer player = NuclearTestHost.player(o);
        // The current local player is kept as an Object and cast back when restored in finally, so
        // other tests see it unchanged.
        Object local = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        SatelliteTracker satellites = SatelliteTracker.get(level);
        FlightTracker flights = FlightTracker.get(level);
        UUID id = UUID.randomUUID();
        try {
            BlockPos f = o.offset(6, 1, 6);
            SiloControllerEntity silo = SiloData.silo(level, f, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
            BlockPos centre = o.offset(2, 1, 10), radarPos = o.offset(12, 1, 10), stationPos = o.offset(12, 1, 14);
            HoloTableBlockEntity table = HoloTableTest.table(level, centre);
            level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            level.setBlock(stationPos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
            RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
            GroundStationBlockEntity station = (GroundStationBlockEntity) level.getBlockEntity(stationPos);
            // The player stands half a block east of and one and a half blocks north of the
            // station before using it, then sends its code.
            player.moveTo(stationPos.getX() + 0.5, stationPos.getY(), stationPos.getZ() - 1.5);
            use(player, stationPos, Vec3.atCenterOf(stationPos));
            // The code is sent as "hl-1a". The table later reports "HL1A", so it comes back
            // upper-cased and without the hyphen.
            PacketDistributor.sendToServer(new GroundStationConfigurePayload(stationPos, "hl-1a"));
            player.moveTo(radarPos.getX() + 0.5, radarPos.getY(), radarPos.getZ() - 1.5);
            use(player, radarPos, Vec3.atCenterOf(radarPos));
            // SET_CODE puts the radar on the station's code; the three numeric fields are left at
            // zero.
            PacketDistributor.sendToServer(new RadarConfigurePayload(radarPos, RadarConfigurePayload.SET_CODE, "hl-1a", 0, 0, 0));
            // Station, radar and silo are each linked once, and ADDED shows none was linked
            // before.
            for (BlockPos p : List.of(stationPos, radarPos, silo.getBlockPos()))
                assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), p)));

            long now = level.getGameTime();
            // A comms satellite under a name and an owner other than the site's, orbiting near the
            // silo. Its bounds box spans 2000 blocks each way around the silo floor.
            satellites.add(level, new Satellite(id, "CM-HE", "FRGN", SatelliteKind.COMMS,
                    Orbit.leo(f.getX() + 200, f.getZ(), Math.PI / 2, 1_200, now, 0.1,
                            new Orbit.Bounds(f.getX() - 2_000, f.getZ() - 2_000, f.getX() + 2_000, f.getZ() + 2_000)), null, now - 100));
            // 45 ticks keep the silo, radar and station turning, long enough for more than two
            // one-second radar sweeps.
            for (int t = 0; t < 45; t++) {
                silo.setSpeed(64);
                radar.setSpeed((float) MissileConfig.minimumRpm);
                station.setSpeed((float) MissileConfig.minimumRpm);
                NuclearTestHost.tick(1);
            }
            assertEquals("HL1A", table.network(), "the station gives the table its code");
            assertTrue(satellites.known(id, "HL1A"), "the radar on that code catalogues the passing satellite");
            assertTrue(silo.operational(), "the kill vehicle stands ready: " + silo.state() + " " + silo.error());

            player.moveTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 2.5);
            // The click lands above the centre block at the projection's height. It must open the
            // table's HoloTableMenu, which the command payload is then handled against.
            use(player, centre, new Vec3(centre.getX() + 0.5, centre.getY() + HoloProjection.Y, centre.getZ() + 0.5));
            assertInstanceOf(HoloTableMenu.class, player.containerMenu, "the table's screen opens");
            // ENGAGE_SAT with argument -1 and the satellite's id. The player's last chat message
            // must then be the green OK text.
            PacketDistributor.sendToServer(new HoloCommandPayload(centre, HoloCommandPayload.ENGAGE_SAT, BlockPos.ZERO, 0, 0, -1, id, List.of()));
            assertEquals(Component.translatable("holo_table.create_nuclearindustry.command.ok").withStyle(ChatFormatting.GREEN),
                    player.receivedMessages.getLast(), "ENGAGE_SAT is accepted");
            assertEquals(id, silo.pendingTarget());
            // Unlike a missile, the satellite's id is reserved on the same EngagementBoard.
            assertTrue(EngagementBoard.reserved(level, id) > 0, "the satellite is reserved for the silo");

            InterceptorSiloTest.launched(level, f, silo, id);
        } finally {
            // Removes every interceptor aimed at the satellite, then the satellite itself as
            // deorbited.
            for (Flight x : List.copyOf(flights.interceptors()))
                if (x.intercept() != null && x.intercept().target().equals(id)) flights.remove(level, x);
            satellites.remove(level, id, SatelliteTracker.Removal.DEORBITED);
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) local);
            player.discard();
        }
    }
}
