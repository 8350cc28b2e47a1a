/*
 * Exercises the holo table's defence commands against a live, inert missile. Each test builds a
 * table, links an interceptor battery or kill-vehicle silos and a radar, launches the missile
 * through FlightTracker, and ticks the world until the table tracks it. It then runs commands
 * through HoloCommandPayload.execute as a player holding the table's menu. Results are read back
 * from EngagementBoard reservations, silo pending targets, emptied tubes and FlightTracker's
 * interceptor counts. Every test changes static values on MissileConfig or DefenseConfig inside
 * try and puts them back in finally. It also removes the missile and every interceptor aimed at
 * it, so later tests in the same level start clean.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The holo table's manual ENGAGE orders a linked battery at a tracked missile, and CEASE releases every reservation. */
class HoloDefenseTest {

    /**
     * Same as the five-argument form with the argument fixed at 0. The tests use it for the byte
     * their messages call ENGAGE, with a flight id, and for the byte they call CEASE, with null.
     */
    private static HoloCommandPayload.Command command(FakePlayer player, HoloTableBlockEntity table, byte action, UUID flight) {
        return command(player, table, action, 0, flight);
    }

    /**
     * Builds a payload addressed to the table's own position, with a zero block position, zero
     * coordinates and an empty list. It runs the payload on the server through execute, as if the
     * player had sent it. The Command it returns is what the tests compare with OK. Every caller
     * first sets the player's containerMenu to a HoloTableMenu for that table.
     */
    private static HoloCommandPayload.Command command(FakePlayer player, HoloTableBlockEntity table, byte action, int arg, UUID flight) {
        return HoloCommandPayload.execute(player, new HoloCommandPayload(table.getBlockPos(), action, BlockPos.ZERO, 0, 0, arg, flight, List.of()));
    }

    /**
     * ENGAGE at a tracked missile must return OK and leave a reservation or an interceptor behind.
     * CEASE must then bring the missile's reserved count back to zero, including a claim placed
     * straight on the board.
     */
    @Test
    void manualEngageOrdersTheLinkedBatteryAndCeaseReleasesIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(334);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = HoloTableTest.table(level, centre);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "holo-defense"));
        // Stands the player half a block east, one up and two and a half blocks south of the
        // table's centre block. It then gives the player the table's menu, which is the
        // open-screen state execute is run against.
        player.moveTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 2.5);
        player.containerMenu = new HoloTableMenu(1, player.getInventory(), centre);

        BlockPos master = o.offset(7, 1, 4);
        // Builds the battery multiblock with its master at this position facing north. The
        // master's block entity is the one cast to InterceptorBatteryEntity.
        InterceptorBatteryItem.build(level, master, Direction.NORTH);
        InterceptorBatteryEntity battery = (InterceptorBatteryEntity) level.getBlockEntity(master);
        BlockPos radarPos = o.offset(12, 1, 10);
        level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
        // ADDED for both links shows that neither the battery nor the radar was linked to the
        // table before.
        assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), master)));
        assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), radarPos)));

        Vec3 ground = centre.getCenter();
        FlightTracker tracker = FlightTracker.get(level);
        // The missile starts 100 blocks east of and 150 above the table's centre. It moves west
        // and slightly down at (-0.4, -0.1, 0) and is aimed at the table's centre, so it comes
        // down on the linked site.
        Flight target = tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), ground.add(100, 150, 0),
                new Vec3(-0.4, -0.1, 0), ground, BlockPos.containing(ground), Warhead.INERT, null);
        target.flight().step(MissileConfig.flightParams());
        // A round goes in tube 0. The battery is saved, its Loading entry is rewritten as one zero
        // per tube, and the tag is loaded back. This is the same sequence the load helper below
        // uses to put a ready round in the tube.
        battery.tubes().insertItem(0, new ItemStack(DefenseRegistry.INTERCEPTOR.get()), false);
        CompoundTag tag = battery.saveWithoutMetadata(level.registryAccess());
        tag.putIntArray("Loading", new int[InterceptorBatteryEntity.TUBES]);
        battery.loadWithComponents(tag, level.registryAccess());
        // These are static fields shared by every test in the run, so they are saved here and
        // restored in finally even when an assertion fails.
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            // 25 ticks is more than the one second (20 ticks) between radar sweeps, so at least
            // one sweep lands. The radar and battery speeds are set again before every tick, which
            // keeps both turning for the whole run.
            for (int t = 0; t < 25; t++) {
                radar.setSpeed((float) MissileConfig.minimumRpm);
                battery.setSpeed(256f);
                NuclearTestHost.tick(1);
            }
            // ENGAGE is only sent once the table's own track list holds the missile's id.
            assertTrue(table.tracks().stream().anyMatch(t -> t.id().equals(target.id())), "the table tracks the missile");
            assertEquals(HoloCommandPayload.Command.OK, command(player, table, (byte) 8, target.id()), "ENGAGE gives an order");
            // Either outcome passes. The battery may still hold a reserved order, or it may
            // already have fired a round at the target.
            assertTrue(EngagementBoard.reserved(level, target.id()) > 0 || tracker.interceptorsToward(target.id()) > 0,
                    "an order or an interceptor exists");
            // A claim is placed straight on the board for the master, expiring 100 ticks from now.
            // This way CEASE has something to release whatever state ENGAGE left.
            EngagementBoard.reserve(level, target.id(), master, level.getGameTime() + 100L);
            // The CEASE byte with no flight id; its result is not checked, only its effect on the
            // board.
            command(player, table, (byte) 13, null);
            assertEquals(0, EngagementBoard.reserved(level, target.id()), "CEASE releases the reservations");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            // Iterates over a copy of the interceptor list because the loop removes flights from
            // the tracker. Only interceptors whose intercept target is this missile are removed.
            for (Flight f : List.copyOf(tracker.interceptors()))
                if (f.intercept() != null && f.intercept().target().equals(target.id())) tracker.remove(level, f);
            // The missile may already be gone, for example hit by a round, so it is removed only
            // if the tracker still knows its id.
            if (tracker.get(target.id()) != null) tracker.remove(level, target);
        }
    }

    /** A battery linked to two tables: CEASE at one leaves no queued shot the board no longer counts. */
    @Test
    void ceaseAtOneTableLeavesNoQueuedShotTheBoardForgot() {
        // The setup matches the first test, with a second table and player added six blocks
        // further south. Both tables link the same battery and radar.
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(8530);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = HoloTableTest.table(level, centre);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "holo-defense"));
        player.moveTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 2.5);
        player.containerMenu = new HoloTableMenu(1, player.getInventory(), centre);

        BlockPos centreB = o.offset(2, 1, 16);
        HoloTableBlockEntity tableB = HoloTableTest.table(level, centreB);
        FakePlayer playerB = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "holo-defense-b"));
        playerB.moveTo(centreB.getX() + 0.5, centreB.getY() + 1, centreB.getZ() + 2.5);
        // The second player gets its own menu, on container id 2, for the second table. Commands
        // from each player are then checked against their own table.
        playerB.containerMenu = new HoloTableMenu(2, playerB.getInventory(), centreB);
        BlockPos master = o.offset(7, 1, 4);
        InterceptorBatteryItem.build(level, master, Direction.NORTH);
        InterceptorBatteryEntity battery = (InterceptorBatteryEntity) level.getBlockEntity(master);
        BlockPos radarPos = o.offset(12, 1, 10);
        level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
        assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), master)));
        assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), radarPos)));
        // The second table also gets ADDED for the battery and radar already linked to the first.
        // One battery can therefore stand on two tables.
        assertEquals(TacticalDevice.Result.ADDED, tableB.toggleLink(GlobalPos.of(level.dimension(), master)));
        assertEquals(TacticalDevice.Result.ADDED, tableB.toggleLink(GlobalPos.of(level.dimension(), radarPos)));

        Vec3 ground = centre.getCenter();
        FlightTracker tracker = FlightTracker.get(level);
        Flight target = tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), ground.add(100, 150, 0),
                new Vec3(-0.4, -0.1, 0), ground, BlockPos.containing(ground), Warhead.INERT, null);
        target.flight().step(MissileConfig.flightParams());
        // All four first tubes are loaded, so the battery could fire more than once. The count of
        // emptied tubes at the end can then tell one shot from two.
        for (int i = 0; i < 4; i++) battery.tubes().insertItem(i, new ItemStack(DefenseRegistry.INTERCEPTOR.get()), false);
        CompoundTag tag = battery.saveWithoutMetadata(level.registryAccess());
        tag.putIntArray("Loading", new int[InterceptorBatteryEntity.TUBES]);
        battery.loadWithComponents(tag, level.registryAccess());
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            for (int t = 0; t < 25; t++) {
                radar.setSpeed((float) MissileConfig.minimumRpm);
                battery.setSpeed(256f);
                NuclearTestHost.tick(1);
            }
            assertTrue(tableB.tracks().stream().anyMatch(t -> t.id().equals(target.id())), "so does the second table");
            // The second table orders the battery at the missile, the first ceases fire, and the
            // second orders again: one interceptor is all that may fly at it.
            assertEquals(HoloCommandPayload.Command.OK, command(playerB, tableB, (byte) 8, target.id()));
            // CEASE at the first table, whose player took no part in the order. It must still
            // clear the claim the second table's ENGAGE placed for the shared battery.
            command(player, table, (byte) 13, null);
            assertEquals(0, EngagementBoard.reserved(level, target.id()), "CEASE releases the battery's claim");
            // The second ENGAGE's result is not asserted. The test only cares that the two orders
            // together put a single round in the air.
            command(playerB, tableB, (byte) 8, target.id());
            // 60 ticks of turning give the battery time to act on whatever orders it still holds.
            for (int t = 0; t < 60; t++) {
                battery.setSpeed(256f);
                NuclearTestHost.tick(1);
            }
            int used = 0;
            // Counts the emptied tubes among the four loaded ones. If the order from before CEASE
            // had also fired, two tubes would be empty, not one.
            for (int i = 0; i < 4; i++) if (battery.tubes().getStackInSlot(i).isEmpty()) used++;
            assertEquals(1, used, "one round flies at the missile");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            for (Flight f : List.copyOf(tracker.interceptors()))
                if (f.intercept() != null && f.intercept().target().equals(target.id())) tracker.remove(level, f);
            if (tracker.get(target.id()) != null) tracker.remove(level, target);
        }
    }

    /** A table with a radar and {@code silos} kill-vehicle silos linked, and a missile flying over them. */
    private record SiloSite(ServerLevel level, HoloTableBlockEntity table, FakePlayer player, RadarBlockEntity radar,
            List<SiloControllerEntity> silos, FlightTracker tracker, Flight target) {

        /**
         * Builds a table with its player and menu and a radar, plus silos kill-vehicle silos.
         * Their floors start at (20, 1, 20) from the area origin and sit 20 blocks apart eastward,
         * and each silo and the radar is linked with ADDED asserted. It then launches the missile
         * over them.
         */
        static SiloSite build(int slot, String name, int silos) {
            ServerLevel level = NuclearTestHost.level();
            BlockPos o = NuclearTestHost.area(slot);
            BlockPos centre = o.offset(2, 1, 10);
            HoloTableBlockEntity table = HoloTableTest.table(level, centre);
            FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
            player.moveTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 2.5);
            player.containerMenu = new HoloTableMenu(1, player.getInventory(), centre);
            BlockPos f = o.offset(20, 1, 20);
            List<SiloControllerEntity> sites = new java.util.ArrayList<>();
            for (int i = 0; i < silos; i++)
                sites.add(SiloData.silo(level, f.east(20 * i), 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get()));
            BlockPos radarPos = o.offset(12, 1, 10);
            level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            for (SiloControllerEntity silo : sites)
                assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), silo.getBlockPos())));
            assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), radarPos)));

            // The missile starts 300 blocks east of and 700 above the first silo's floor, climbing
            // westward at (-1.0, 0.5, 0). It is aimed 3000 blocks west of its start at floor
            // height, which is 2700 blocks west of the first floor.
            Vec3 at = Vec3.atBottomCenterOf(f).add(300, 700, 0);
            FlightTracker tracker = FlightTracker.get(level);
            Flight target = tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), at, new Vec3(-1.0, 0.5, 0),
                    new Vec3(at.x - 3000, f.getY(), at.z), BlockPos.containing(at.x - 3000, f.getY(), at.z), Warhead.INERT, null);
            target.flight().step(MissileConfig.flightParams());
            return new SiloSite(level, table, player, (RadarBlockEntity) level.getBlockEntity(radarPos), sites, tracker, target);
        }

        /** Runs {@code ticks} ticks with the radar and the silos still standing turning. */
        void spin(int ticks) {
            // Silos already removed are skipped. A broken silo's block entity is no longer set
            // turning, while the rest keep speed 64 and the radar keeps its minimum.
            for (int t = 0; t < ticks; t++) {
                radar.setSpeed((float) MissileConfig.minimumRpm);
                for (SiloControllerEntity silo : silos) if (!silo.isRemoved()) silo.setSpeed(64);
                NuclearTestHost.tick(1);
            }
        }

        /**
         * The argument is 100 plus the silo's index in the list. The tests' messages read
         * engage(0) as an order to the first silo and engage(1) as one to the second.
         */
        HoloCommandPayload.Command engage(int silo) {
            return command(player, table, (byte) 8, 100 + silo, target.id());
        }

        /** Takes the missile and every interceptor at it out of the sky. */
        void clear() {
            // Iterates over a copy because removal changes the tracker's interceptor list. A
            // missile already removed is skipped.
            for (Flight x : List.copyOf(tracker.interceptors()))
                if (x.intercept() != null && x.intercept().target().equals(target.id())) tracker.remove(level, x);
            if (tracker.get(target.id()) != null) tracker.remove(level, target);
        }
    }

    /** A silo's ordered countdown cut short by lost rotation gives its claim back: the next ENGAGE is not told interceptors are on their way. */
    @Test
    void aSiloOrderCutShortGivesBackItsClaim() {
        // A single silo, so the second ENGAGE can only go to the same silo whose countdown was cut
        // short.
        SiloSite site = SiloSite.build(8670, "holo-defense-silo", 1);
        SiloControllerEntity silo = site.silos().get(0);
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            site.spin(25);
            assertTrue(site.table().tracks().stream().anyMatch(t -> t.id().equals(site.target().id())), "the table tracks the missile");
            // The message carries the silo's state and error, so a silo that never became ready
            // shows why.
            assertTrue(silo.operational(), "the kill vehicle stands ready: " + silo.state() + " " + silo.error());
            assertEquals(HoloCommandPayload.Command.OK, site.engage(0), "ENGAGE orders the silo");
            // The order shows up as the silo's pending target straight away, before any tick runs.
            assertEquals(site.target().id(), silo.pendingTarget());
            // The shaft stops during the countdown: the order ends with nothing launched.
            silo.setSpeed(0);
            // Three ticks run with no spin, so the speed stays at zero. The spin that follows
            // would set the speed back to 64 every tick.
            NuclearTestHost.tick(3);
            site.spin(25);
            // After the cut-short countdown, the silo must be operational again with no pending
            // target.
            assertTrue(silo.operational() && silo.pendingTarget() == null, "the site stands by again: " + silo.state());
            assertEquals(0, site.tracker().interceptorsToward(site.target().id()), "nothing flies at the missile");
            // If the claim had stayed on the board, this ENGAGE would not return OK, as the
            // method's doc describes.
            assertEquals(HoloCommandPayload.Command.OK, site.engage(0),
                    "with no order left and nothing in flight, ENGAGE orders the silo again");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            site.clear();
        }
    }

    /** CEASE at a table frees its silo's claim, so the silo's running countdown may not fly a round the board no longer counts. */
    @Test
    void ceaseStandsDownASiloCountingDownAtTheMissile() {
        // Two silos, so after CEASE the second ENGAGE has a different silo to order while the
        // first is still mid-countdown.
        SiloSite site = SiloSite.build(8671, "holo-defense-cease", 2);
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            site.spin(25);
            assertTrue(site.silos().get(0).operational() && site.silos().get(1).operational(), "both kill vehicles stand ready");
            assertEquals(HoloCommandPayload.Command.OK, site.engage(0), "ENGAGE orders the first silo");
            // The full form with argument 0 and no flight id, so CEASE covers every claim the
            // table holds.
            assertEquals(HoloCommandPayload.Command.OK, command(site.player(), site.table(), (byte) 13, 0, null), "CEASE");
            assertEquals(0, EngagementBoard.reserved(site.level(), site.target().id()), "CEASE releases the first silo's claim");
            assertEquals(HoloCommandPayload.Command.OK, site.engage(1), "ENGAGE orders the second silo");
            site.spin(60);
            // Exactly one interceptor. If the first silo's countdown had kept running after CEASE,
            // there would be two.
            assertEquals(1, site.tracker().interceptorsToward(site.target().id()), "one kill vehicle flies at the missile");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            site.clear();
        }
    }

    /** A silo broken while it counts down at the missile gives its claim back, as a battery taken away does. */
    @Test
    void aSiloBrokenMidCountdownGivesBackItsClaim() {
        // Two silos again: the first is broken mid-countdown and the second takes its place.
        SiloSite site = SiloSite.build(8710, "holo-defense-broken", 2);
        SiloControllerEntity first = site.silos().get(0);
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            site.spin(25);
            assertTrue(first.operational() && site.silos().get(1).operational(), "both kill vehicles stand ready");
            assertEquals(HoloCommandPayload.Command.OK, site.engage(0), "ENGAGE orders the first silo");
            assertEquals(site.target().id(), first.pendingTarget());
            // The first silo's controller is broken during its countdown: nothing will fly from it.
            site.level().removeBlock(first.getBlockPos(), false);
            // One tick lets the level process the removal before the second order is given.
            NuclearTestHost.tick(1);
            assertEquals(HoloCommandPayload.Command.OK, site.engage(1), "with the first silo gone, ENGAGE orders the second");
            site.spin(60);
            // Only the second silo's kill vehicle may be in the air. A second interceptor would
            // mean the broken silo still had a launch going or a claim left behind.
            assertEquals(1, site.tracker().interceptorsToward(site.target().id()), "one kill vehicle flies at the missile");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            site.clear();
        }
    }

    /**
     * A battery order that outlives its claim: the table's automatic defence sees the claim expired and sends a
     * second battery, so the first may not fire its order on that same tick.
     */
    @Test
    void aBatteryOrderDoesNotFireOnTheTickItsClaimExpires() {
        // Two batteries 12 blocks apart along z, both facing north, plus a radar, all linked to
        // the table. No player is needed because the table's automatic defence gives the orders.
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(8672);
        BlockPos centre = o.offset(2, 1, 10);
        HoloTableBlockEntity table = HoloTableTest.table(level, centre);
        BlockPos first = o.offset(7, 1, 4), second = o.offset(7, 1, 16);
        InterceptorBatteryItem.build(level, first, Direction.NORTH);
        InterceptorBatteryItem.build(level, second, Direction.NORTH);
        InterceptorBatteryEntity firstBattery = (InterceptorBatteryEntity) level.getBlockEntity(first);
        InterceptorBatteryEntity secondBattery = (InterceptorBatteryEntity) level.getBlockEntity(second);
        BlockPos radarPos = o.offset(12, 1, 10);
        level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
        for (BlockPos p : List.of(first, second, radarPos))
            assertEquals(TacticalDevice.Result.ADDED, table.toggleLink(GlobalPos.of(level.dimension(), p)));

        Vec3 ground = centre.getCenter();
        FlightTracker tracker = FlightTracker.get(level);
        // The start is 300 above the table rather than 150, which leaves the missile in flight
        // through the long wait for the claim to expire.
        Flight target = tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), ground.add(100, 300, 0),
                new Vec3(-0.4, -0.1, 0), ground, BlockPos.containing(ground), Warhead.INERT, null);
        target.flight().step(MissileConfig.flightParams());
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius, scale = DefenseConfig.pkScale;
        // The distinct ids of interceptors seen aimed at the missile. Gathering ids each tick
        // counts a round once even if it leaves the tracker before the loop ends.
        Set<UUID> rounds = new HashSet<>();
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            DefenseConfig.pkScale = 0; // no round kills the missile, so every order stays live
            load(level, firstBattery);
            table.setDefense(table.defense().withAuto(true));
            // Spins for at most 200 ticks and stops as soon as the first battery holds a queued
            // order.
            for (int t = 0; t < 200 && firstBattery.queuedOrders() == 0; t++) spin(radar, firstBattery, secondBattery);
            assertEquals(1, firstBattery.queuedOrders(), "the table's automatic defence orders the loaded battery");
            assertEquals(0, tracker.interceptorsToward(target.id()), "and it has not fired yet");
            // The tick on which the claim tied to that order runs out, counted from the moment the
            // order was seen.
            long expiry = level.getGameTime() + DefenseConfig.orderExpireTicks;
            // A player takes the round out of the tube, so the order waits; the other battery is loaded meanwhile.
            firstBattery.tubeInventory().extractItem(0, 1, false);
            load(level, secondBattery);
            while (level.getGameTime() < expiry - 1) spin(radar, firstBattery, secondBattery);
            assertEquals(0, tracker.interceptorsToward(target.id()), "nothing has flown");
            // Reloading the first battery now gives its waiting order a round on the same tick the
            // automatic defence can send the second battery.
            load(level, firstBattery);
            for (int t = 0; t < 40; t++) {
                spin(radar, firstBattery, secondBattery);
                for (Flight f : tracker.interceptors())
                    if (f.intercept() != null && f.intercept().target().equals(target.id())) rounds.add(f.id());
            }
            // With pkScale at zero no round ends the missile, so every order stays live. Two ids
            // would mean both the stale order and the new one fired.
            assertEquals(1, rounds.size(), "one round flies at the missile");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            DefenseConfig.pkScale = scale;
            // Clears whatever orders and claims automatic defence left, before the flights are
            // removed.
            table.cease();
            for (Flight f : List.copyOf(tracker.interceptors()))
                if (f.intercept() != null && f.intercept().target().equals(target.id())) tracker.remove(level, f);
            if (tracker.get(target.id()) != null) tracker.remove(level, target);
        }
    }

    /**
     * One tick with the radar at its minimum speed and every given battery at 256.
     */
    private static void spin(RadarBlockEntity radar, InterceptorBatteryEntity... batteries) {
        radar.setSpeed((float) MissileConfig.minimumRpm);
        for (InterceptorBatteryEntity b : batteries) b.setSpeed(256f);
        NuclearTestHost.tick(1);
    }

    /** Puts a ready round in the battery's first tube. */
    private static void load(ServerLevel level, InterceptorBatteryEntity battery) {
        // Writing Loading as one zero per tube into the saved tag and loading it back makes the
        // inserted round ready without ticking through loading. This overwrites any loading in
        // progress in the other tubes too.
        battery.tubes().insertItem(0, new ItemStack(DefenseRegistry.INTERCEPTOR.get()), false);
        CompoundTag tag = battery.saveWithoutMetadata(level.registryAccess());
        tag.putIntArray("Loading", new int[InterceptorBatteryEntity.TUBES]);
        battery.loadWithComponents(tag, level.registryAccess());
    }
}
