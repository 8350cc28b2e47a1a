/*
 * Each test builds a liquid-fuel silo capped with a satellite fairing in its own area of the
 * shared test level, loads a comms satellite through the fairing's item handler and ticks until
 * the controller reports READY. Each then orders a launch with `launchSatellite`, giving a low
 * orbit over the silo and a four-letter satellite code. Static config (countdown length, orbit
 * switch) is changed only inside try/finally so later tests see the old values. Flights and
 * satellites the test made are found again by origin and code and removed in `finally`, because
 * the flight and satellite trackers belong to the level, which outlives each test.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A silo capped with a loaded satellite fairing is ready without a target, and a satellite order counts down into a satellite flight. */
class SatelliteSiloTest {

    @Test
    void aSatelliteOrderCountsDownIntoASatelliteFlight() {
        ServerLevel level = NuclearTestHost.level();
        // Each test asks for a different area number; the silo floor sits at offset (6, 1, 6)
        // inside that area.
        BlockPos f = NuclearTestHost.area(335).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, 3, 4, SiloData.Fuel.LIQUID, SiloRegistry.SATELLITE_FAIRING.get());
        // 3 * 5 + 2 = 17 blocks above the floor, which is where the fairing of this silo build
        // sits; the capability lookup passes a null side.
        IItemHandler fairing = level.getCapability(Capabilities.ItemHandler.BLOCK, f.above(3 * 5 + 2), null);
        assertTrue(fairing.insertItem(0, new ItemStack(OrbitRegistry.COMMS_SATELLITE.get()), false).isEmpty(), "the fairing takes it from a hopper");
        // 25 ticks let the controller see the loaded fairing; the assert uses the controller's
        // error text as its failure message.
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, controller.state(), controller.error());
        assertNull(controller.target(), "a satellite needs no target");
        assertSame(SatelliteKind.COMMS, controller.satelliteKind());

        // The one-second countdown is in force only while the order is placed, so the controller
        // takes the length when ordered: the loop below runs after the old value is back and still
        // expects a launch within 60 ticks.
        int old = MissileConfig.launchCountdownSeconds;
        SiloControllerEntity.SatLaunchResult result;
        try {
            MissileConfig.launchCountdownSeconds = 1;
            // A null player UUID is an order with no player behind it; "S2LA" is the code used
            // afterwards to find the flight and the satellite.
            result = controller.launchSatellite((UUID) null,
                    OrbitConfig.leo(f.getX(), f.getZ(), 0.5, level.getGameTime(), OrbitConfig.bounds(level.getWorldBorder())), "S2LA");
        } finally {
            MissileConfig.launchCountdownSeconds = old;
        }
        assertSame(SiloControllerEntity.SatLaunchResult.OK, result);
        BlockPos origin = controller.floor().above();
        FlightTracker flights = FlightTracker.get(level);
        try {
            int t = 0;
            // At most 60 ticks (three seconds). The speed of 64 is set again before every tick so
            // the controller keeps turning through the countdown; `t` ends at the number of ticks
            // taken.
            for (; t < 60 && controller.state() != SiloControllerEntity.State.LAUNCHED; t++) {
                controller.setSpeed(64);
                NuclearTestHost.tick(1);
            }
            assertEquals(SiloControllerEntity.State.LAUNCHED, controller.state(), "the countdown launches");
            // One countdown second is 20 ticks, so reaching LAUNCHED with t below 20 would mean
            // the launch skipped the countdown.
            assertTrue(t >= 20, "after its second of countdown, not at once: " + t);
            assertTrue(flights.flights().stream().anyMatch(fl -> fl.kind() == Flight.Kind.SATELLITE && origin.equals(fl.origin())
                    && fl.satellite() != null && fl.satellite().code().equals("S2LA")), "the flight carries its satellite");
        } finally {
            // The list is copied first because `remove` changes the tracker's flight list while it
            // is being walked.
            for (Flight fl : List.copyOf(flights.flights()))
                if (fl.kind() == Flight.Kind.SATELLITE && origin.equals(fl.origin())) flights.remove(level, fl);
            // Any satellite already placed under this code is deorbited so it does not leak into
            // other tests.
            for (Satellite sat : SatelliteTracker.get(level).ofCode("S2LA"))
                SatelliteTracker.get(level).remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    @Test
    void noSatelliteLaunchesWithOrbitsOff() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(1530).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, 3, 4, SiloData.Fuel.LIQUID, SiloRegistry.SATELLITE_FAIRING.get());
        IItemHandler fairing = level.getCapability(Capabilities.ItemHandler.BLOCK, f.above(3 * 5 + 2), null);
        fairing.insertItem(0, new ItemStack(OrbitRegistry.COMMS_SATELLITE.get()), false);
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, controller.state(), controller.error());
        // The orbit switch is saved and restored in `finally` so the other tests still launch with
        // orbits on.
        boolean was = OrbitConfig.enabled;
        try {
            OrbitConfig.enabled = false;
            assertSame(SiloControllerEntity.SatLaunchResult.NOT_READY, controller.launchSatellite((UUID) null,
                    OrbitConfig.leo(f.getX(), f.getZ(), 0.5, level.getGameTime(), OrbitConfig.bounds(level.getWorldBorder())), "S2LB"),
                    "missile.orbit.enabled off: satellites cannot be launched at all");
            // A refused order must leave the silo READY and not start a countdown.
            assertEquals(SiloControllerEntity.State.READY, controller.state(), "no countdown starts");
        } finally {
            OrbitConfig.enabled = was;
        }
    }

    @Test
    void aSatelliteLaunchGrantsLiftoffToThePlayerWhoOrderedIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(9010).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, 3, 4, SiloData.Fuel.LIQUID, SiloRegistry.SATELLITE_FAIRING.get());
        IItemHandler fairing = level.getCapability(Capabilities.ItemHandler.BLOCK, f.above(3 * 5 + 2), null);
        fairing.insertItem(0, new ItemStack(OrbitRegistry.COMMS_SATELLITE.get()), false);
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.READY, controller.state(), controller.error());
        // The order comes from a holo table out of sight of the silo.
        ServerPlayer operator = NuclearTestHost.loggedIn("mission_control", f.offset(-60, 0, 0));
        // The advancement id `create_nuclearindustry:missile_launched` is what the granted set is
        // checked for.
        ResourceLocation liftoff = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "missile_launched");
        int old = MissileConfig.launchCountdownSeconds;
        BlockPos origin = controller.floor().above();
        FlightTracker flights = FlightTracker.get(level);
        try {
            MissileConfig.launchCountdownSeconds = 1;
            assertSame(SiloControllerEntity.SatLaunchResult.OK, controller.launchSatellite(operator.getUUID(),
                    OrbitConfig.leo(f.getX(), f.getZ(), 0.5, level.getGameTime(), OrbitConfig.bounds(level.getWorldBorder())), "S2LC"));
            // Right after the order, during the countdown, the operator must not have the
            // advancement yet.
            assertFalse(granted(operator).contains(liftoff), "not before the rocket leaves");
            for (int t = 0; t < 60 && controller.state() != SiloControllerEntity.State.LAUNCHED; t++) {
                controller.setSpeed(64);
                NuclearTestHost.tick(1);
            }
            assertEquals(SiloControllerEntity.State.LAUNCHED, controller.state(), "the countdown launches");
            assertTrue(granted(operator).contains(liftoff), "the satellite's rocket lifted off from the silo");
        } finally {
            MissileConfig.launchCountdownSeconds = old;
            // The operator is taken off the server's player list so the logged-in player does not
            // linger into other tests.
            operator.getServer().getPlayerList().remove(operator);
            for (Flight fl : List.copyOf(flights.flights()))
                if (fl.kind() == Flight.Kind.SATELLITE && origin.equals(fl.origin())) flights.remove(level, fl);
            for (Satellite sat : SatelliteTracker.get(level).ofCode("S2LC"))
                SatelliteTracker.get(level).remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    /**
     * Asks the mod's advancement trigger which listeners it has granted for the player's UUID and
     * collects their advancement ids, so a test can check one id by set membership.
     */
    private static Set<ResourceLocation> granted(ServerPlayer player) {
        return NuclearAdvancements.TRIGGER.get().getGranted(player.getUUID()).stream()
                .map(listener -> listener.advancement().id()).collect(Collectors.toSet());
    }
}
