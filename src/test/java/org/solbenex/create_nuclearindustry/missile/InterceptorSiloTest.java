/*
 * Checks that a silo built with a kill-vehicle section acts as an interceptor site. After 25
 * settling ticks the site reports operational, and a manual order queues an engagement. While
 * rotation is held at speed 64, the countdown runs until the flight tracker holds a silo-launched
 * interceptor whose intercept target is the ordered id. Further tests cover what a client reads
 * from the server's update tag, a countdown cut short by lost rotation, and the liftoff
 * advancement for a player standing near the silo. Tests that create flights, satellites or
 * players remove them in finally blocks, so none outlive the test.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchControllerDisplaySource;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A silo whose rocket is capped with a kill vehicle stands ready as an interceptor, and an order fires it at a missile above the atmosphere or at a low satellite. */
class InterceptorSiloTest {

    /** Orders the ready kill-vehicle silo on floor {@code f} at {@code target} and returns the interceptor it launches. */
    private static Flight fire(ServerLevel level, BlockPos f, SiloControllerEntity silo, UUID target) {
        // Any result other than QUEUED fails the test here, before any ticking starts.
        assertSame(FireResult.QUEUED, silo.order(level, target, EngagementSource.MANUAL_TABLE));
        return launched(level, f, silo, target);
    }

    /** Turns the ordered kill-vehicle silo on floor {@code f} until its interceptor goes up at {@code target}, and returns it. */
    static Flight launched(ServerLevel level, BlockPos f, SiloControllerEntity silo, UUID target) {
        FlightTracker tracker = FlightTracker.get(level);
        Flight interceptor = null;
        // The loop polls one tick at a time for up to 200 ticks and stops as soon as a matching
        // interceptor appears. If none appears, the assertNotNull below fails and reports the
        // silo's state.
        for (int t = 0; t < 200 && interceptor == null; t++) {
            // Speed is reapplied before every tick so that rotation never lapses during the
            // countdown. The lost-rotation test shows that a drop to 0 cuts the order short.
            silo.setSpeed(64);
            NuclearTestHost.tick(1);
            // Matching on the intercept target, rather than taking any interceptor, keeps the
            // second fire call from picking up the first silo's interceptor.
            interceptor = tracker.interceptors().stream()
                    .filter(x -> x.intercept() != null && x.intercept().target().equals(target)).findFirst().orElse(null);
        }
        assertNotNull(interceptor, "the kill vehicle goes up, silo " + silo.state());
        assertSame(ShooterType.SILO, interceptor.intercept().launcherType());
        assertEquals(SiloControllerEntity.State.LAUNCHED, silo.state());
        // The block four above the floor lay inside the rocket stack, so finding it air shows that
        // the rocket physically left.
        assertTrue(level.getBlockState(f.above(4)).isAir(), "the rocket left the silo");
        return interceptor;
    }

    @Test
    void anOrderedKillVehicleSiloLaunchesAtAMissileOrALowSatellite() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(625).offset(6, 1, 6);
        SiloControllerEntity silo = SiloData.silo(level, f, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
        // The second silo stands 20 blocks east of the first, on the same floor height, and is
        // used for the satellite shot.
        BlockPos g = f.offset(20, 0, 0);
        SiloControllerEntity asat = SiloData.silo(level, g, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
        NuclearTestHost.tick(25);
        assertTrue(silo.operational(), "an interceptor site stands ready: " + silo.state() + " " + silo.error());

        // The target starts 300 blocks east of the silo and 700 above its floor, climbing westward
        // toward an aim point 3000 blocks west at floor height.
        Vec3 at = Vec3.atBottomCenterOf(f).add(300, 700, 0);
        FlightTracker tracker = FlightTracker.get(level);
        Flight missile = tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), at, new Vec3(-1.0, 0.5, 0),
                new Vec3(at.x - 3000, f.getY(), at.z), BlockPos.containing(at.x - 3000, f.getY(), at.z), Warhead.INERT, UUID.randomUUID());
        // One flight step is run before any order is given.
        missile.flight().step(MissileConfig.flightParams());
        long now = level.getGameTime();
        // The orbit is anchored 200 blocks east of the second silo. Its bounds form a 4000-block
        // square centred on that silo, running from g-2000 to g+2000 on both x and z.
        Satellite sat = new Satellite(UUID.randomUUID(), "CM-KV", "KVS1", SatelliteKind.COMMS,
                Orbit.leo(g.getX() + 200, g.getZ(), Math.PI / 2, 1_200, now, 0.1,
                        new Orbit.Bounds(g.getX() - 2_000, g.getZ() - 2_000, g.getX() + 2_000, g.getZ() + 2_000)), null, now - 100);
        SatelliteTracker.get(level).add(level, sat);
        List<Flight> fired = new ArrayList<>();
        try {
            // The missile is engaged from f and the satellite from g. Each call returns only once
            // its own interceptor is up.
            fired.add(fire(level, f, silo, missile.id()));
            fired.add(fire(level, g, asat, sat.id()));
        } finally {
            for (Flight x : fired) tracker.remove(level, x);
            // The missile is removed only while the tracker still holds it.
            if (tracker.get(missile.id()) != null) tracker.remove(level, missile);
            SatelliteTracker.get(level).remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    @Test
    void aClientSeesAnOrderedKillVehicleSiloEngagingItsThreat() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(625).offset(46, 1, 6);
        SiloControllerEntity silo = SiloData.silo(level, f, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
        NuclearTestHost.tick(25);
        UUID threat = UUID.randomUUID();
        // The threat is a random id with no flight behind it, yet the order still queues. That is
        // enough for the engagement state to be set.
        assertSame(FireResult.QUEUED, silo.order(level, threat, EngagementSource.MANUAL_TABLE));
        // A fresh entity at the same position and state receives only the server's update tag, so
        // interceptor mode and the engaged target must travel in that tag.
        var client = new SiloControllerEntity(silo.getBlockPos(), silo.getBlockState());
        NuclearTestHost.onClient(client, silo.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        assertTrue(client.interceptorMode(), "the client knows the site is an interceptor");
        // The goggle line names the threat by its radar designation, derived from its UUID, not by
        // the raw id.
        assertTrue(goggles.stream().anyMatch(l -> l.getString().contains("Engaging " + RadarModel.designation(threat))),
                "the client reads whom it engages: " + goggles);
    }

    @Test
    void anOrderCutShortByLostRotationLeavesTheSiteStandingBy() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(1000).offset(6, 1, 6);
        SiloControllerEntity silo = SiloData.silo(level, f, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
        NuclearTestHost.tick(25);
        assertSame(FireResult.QUEUED, silo.order(level, UUID.randomUUID(), EngagementSource.MANUAL_TABLE));
        // Speed drops to 0 for 3 ticks while the order is queued. Restoring 64 for 25 ticks then
        // shows that the site settles back to READY instead of resuming the launch.
        silo.setSpeed(0);
        NuclearTestHost.tick(3);
        silo.setSpeed(64);
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, silo.state());
        // Display line index 1, the second line, carries the interceptor status.
        assertEquals("Interceptor standing by", new LaunchControllerDisplaySource().read(silo).get(1).getString(),
                "the countdown was cut short, so the site engages nothing");
    }

    @Test
    void aKillVehicleLiftingOffGrantsLiftoffToThoseAtTheSilo() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(25801).offset(6, 1, 6);
        SiloControllerEntity silo = SiloData.silo(level, f, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
        NuclearTestHost.tick(25);
        assertTrue(silo.operational(), "an interceptor site stands ready: " + silo.state() + " " + silo.error());
        // The crew member is logged in 8 blocks west of the silo floor.
        ServerPlayer crew = NuclearTestHost.loggedIn("silo_crew", f.offset(-8, 0, 0));
        Vec3 at = Vec3.atBottomCenterOf(f).add(300, 700, 0);
        FlightTracker tracker = FlightTracker.get(level);
        Flight missile = tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), at, new Vec3(-1.0, 0.5, 0),
                new Vec3(at.x - 3000, f.getY(), at.z), BlockPos.containing(at.x - 3000, f.getY(), at.z), Warhead.INERT, UUID.randomUUID());
        missile.flight().step(MissileConfig.flightParams());
        Flight fired = null;
        try {
            // Checking before firing shows that the grant comes from the launch itself and not
            // from the player being present.
            assertFalse(liftoff(crew), "not before the rocket leaves");
            fired = fire(level, f, silo, missile.id());
            assertTrue(liftoff(crew), "the kill vehicle's rocket lifted off from the silo");
        } finally {
            // The player is taken off the server's player list so that no logged-in player remains
            // after the test.
            crew.getServer().getPlayerList().remove(crew);
            if (fired != null) tracker.remove(level, fired);
            if (tracker.get(missile.id()) != null) tracker.remove(level, missile);
        }
    }

    /**
     * Reports whether the "missile_launched" advancement has been granted to the player.
     */
    private static boolean liftoff(ServerPlayer player) {
        return NuclearTestHost.granted(player, "missile_launched");
    }
}
