/*
 * Game tests for how a silo handles a satellite payload. A helper builds a liquid-fuel silo with
 * four tanks and a chosen number of stages, places a satellite fairing on top, optionally loads a
 * comms satellite into it, and then spins and validates the controller. The tests cover the
 * empty-fairing error, readiness without a target, loading by hand and by automation, redstone not
 * launching, orbit reach by stage count, and launchSatellite's rejection results. They also check
 * that an accepted order and its countdown survive a save and reload and end as a satellite
 * flight. Static config is overwritten only around the calls that need it and restored in finally
 * blocks, and satellites or flights that a test creates are removed at the end.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitType;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteItem;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagram;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagrams;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity.SatLaunchResult;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Silo-side satellite contract.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SatelliteSiloTests {
    /**
     * Batch name shared by every test in this class.
     */
    private static final String BATCH = "satellite_silo";

    /**
     * The fairing goes at FLOOR raised by the builder's height, directly on top of the built
     * column. Speed and validate come last so the controller assesses the structure with the
     * fairing, and any payload, already in place.
     */
    private static SiloControllerEntity satellite(GameTestHelper h, int stages, boolean loaded) {
        SiloTestBuilder builder = new SiloTestBuilder().liquid().tanks(4).stages(stages);
        SiloControllerEntity controller = builder.build(h);
        BlockPos fairingPos = SiloTestBuilder.FLOOR.above(builder.height());
        h.setBlock(fairingPos, SiloRegistry.SATELLITE_FAIRING.get());
        var fairing = (RocketSectionEntity) h.getBlockEntity(fairingPos);
        // simulate=false, so the comms satellite is really stored in slot 0.
        if (loaded)
            fairing.contents().insertItem(0,
                    new ItemStack(OrbitRegistry.COMMS_SATELLITE.get()),
                    false);
        controller.setSpeed((float) org.solbenex.create_nuclearindustry.missile.MissileConfig.minimumRpm);
        controller.validate();
        return controller;
    }

    /**
     * Low orbit over the structure's absolute floor x/z, starting at the current game time and
     * bounded by the level's world border.
     */
    private static Orbit leo(GameTestHelper h) {
        return OrbitConfig.leo(h.absolutePos(SiloTestBuilder.FLOOR).getX(),
                h.absolutePos(SiloTestBuilder.FLOOR).getZ(), 0.5, h.getLevel().getGameTime(),
                OrbitConfig.bounds(h.getLevel().getWorldBorder()));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void emptyFairingRequiresSatellite(GameTestHelper h) {
        SiloControllerEntity controller = satellite(h, 1, false);
        // An unloaded fairing must leave the controller reporting the error string "satellite".
        h.succeedWhen(() -> h.assertTrue(controller.error().equals("satellite"), "empty fairing reports satellite"));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void loadedFairingReadyWithoutTarget(GameTestHelper h) {
        SiloControllerEntity controller = satellite(h, 2, true);
        LaunchDiagram diagram = LaunchDiagrams.build(controller);
        // Reads the fairing back from the controller's own floor and rocket height, which must
        // match where the helper placed it.
        var fairing = (RocketSectionEntity) h.getLevel().getBlockEntity(
                controller.floor().above(controller.rocketHeight()));
        // The item-handler capability is queried with a null side. Automation expects exactly one
        // slot.
        IItemHandler contents = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                fairing.getBlockPos(), null);
        h.succeedWhen(() -> {
            h.assertTrue(controller.state() == SiloControllerEntity.State.READY && controller.target() == null,
                    "satellite ready without a target");
            h.assertTrue(controller.satelliteKind() == SatelliteKind.COMMS, "fairing kind exposed");
            h.assertTrue(contents != null && contents.getSlots() == 1, "fairing exposes automation slot");
            // Requires a diagram cell whose section is the satellite section and whose flags have
            // the bit with value 4 set, which the message ties to a loaded fairing.
            h.assertTrue(diagram.column().stream().anyMatch(c ->
                    c.section() == org.solbenex.create_nuclearindustry.missile.silo.RocketComposition.Section.SATELLITE.ordinal()
                            && (c.flags() & 4) != 0), "diagram shows loaded fairing");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void fairingAcceptsHandAndAutomationLoading(GameTestHelper h) {
        satellite(h, 1, false);
        // Seven above the floor is where the helper puts the fairing for a one-stage build.
        var fairing = (RocketSectionEntity) h.getBlockEntity(SiloTestBuilder.FLOOR.above(7));
        var stranded = new ItemStack(OrbitRegistry.EARLY_WARNING_SATELLITE.get());
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stranded);
        fairing.insert(player, InteractionHand.MAIN_HAND);
        boolean hand = SatelliteItem.kindOf(fairing.contents().getStackInSlot(0)) == SatelliteKind.EARLY_WARNING;
        // The description must be a translatable text that has, among its arguments, a component
        // whose translation key is the early-warning kind key.
        boolean described = fairing.description().getContents() instanceof TranslatableContents text
                && java.util.Arrays.stream(text.getArgs()).anyMatch(arg ->
                        arg instanceof Component component
                                && component.getContents() instanceof TranslatableContents nested
                                && nested.getKey().equals("satellite.create_nuclearindustry.kind.early_warning"));
        // Unloading by the player must leave slot 0 empty.
        fairing.unload(player);
        boolean extracted = fairing.contents().getStackInSlot(0).isEmpty();
        IItemHandler contents = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                fairing.getBlockPos(), null);
        // insertItem returns the part it could not store, so an empty remainder here means the
        // comms satellite was accepted.
        boolean automated = contents != null && contents.insertItem(0,
                new ItemStack(OrbitRegistry.COMMS_SATELLITE.get()),
                false).isEmpty();
        // A simulated insert (true) of stone that returns a non-empty remainder means it was
        // refused, and nothing is stored.
        boolean rejected = contents != null && !contents.insertItem(0, new ItemStack(Items.STONE), true).isEmpty();
        h.succeedWhen(() -> {
            h.assertTrue(hand && extracted, "hand inserts and extracts satellite");
            h.assertTrue(described, "description names satellite kind");
            h.assertTrue(automated && rejected, "automation accepts only satellite payloads");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void redstoneCannotLaunch(GameTestHelper h) {
        SiloControllerEntity controller = satellite(h, 2, true);
        controller.arm(h.makeMockPlayer(GameType.SURVIVAL));
        // Redstone block placed right next to the controller, on its north side.
        h.setBlock(SiloTestBuilder.CONTROLLER.north(), Blocks.REDSTONE_BLOCK);
        long start = h.getLevel().getGameTime();
        h.succeedWhen(() -> {
            // succeedWhen retries every tick, so this check holds the test open for at least 30
            // ticks before the state is judged.
            h.assertTrue(h.getLevel().getGameTime() >= start + 30L, "wait for redstone");
            h.assertTrue(controller.state() == SiloControllerEntity.State.READY, "redstone leaves satellite ready");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void liquidStageOrbitReach(GameTestHelper h) {
        // Reach is read immediately after each build, before the next helper call runs. The
        // expected results are null for one stage, LEO for two and GEO for three.
        OrbitType one = satellite(h, 1, true).orbitReach();
        OrbitType two = satellite(h, 2, true).orbitReach();
        OrbitType three = satellite(h, 3, true).orbitReach();
        h.succeedWhen(() -> {
            h.assertTrue(one == null, "one stage cannot reach orbit");
            h.assertTrue(two == OrbitType.LEO, "two stages reach low orbit");
            h.assertTrue(three == OrbitType.GEO, "three stages reach GEO");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void refusesUnreachableOrbitAndFullNetwork(GameTestHelper h) {
        SiloControllerEntity controller = satellite(h, 1, true);
        // The cast selects the UUID overload. A one-stage rocket cannot reach orbit, so the order
        // is refused with NO_ORBIT.
        SatLaunchResult unreachable = controller.launchSatellite((UUID) null, leo(h), "S2NO");

        controller = satellite(h, 3, true);
        // Saved so the finally block can restore it.
        int old = OrbitConfig.maxSatellitesPerCode;
        Satellite occupant = new Satellite(UUID.randomUUID(), "CM-F", "S2FL", SatelliteKind.COMMS,
                leo(h), null, h.getLevel().getGameTime());
        SatelliteTracker.get(h.getLevel()).add(h.getLevel(), occupant);
        SatLaunchResult full;
        try {
            // With a cap of one and the occupant already on "S2FL", a second satellite on that
            // code must be refused as FULL.
            OrbitConfig.maxSatellitesPerCode = 1;
            full = controller.launchSatellite((UUID) null, leo(h), "S2FL");
        } finally {
            OrbitConfig.maxSatellitesPerCode = old;
            SatelliteTracker.get(h.getLevel()).remove(h.getLevel(), occupant.id(),
                    SatelliteTracker.Removal.DEORBITED);
        }
        h.succeedWhen(() -> {
            h.assertTrue(unreachable == SatLaunchResult.NO_ORBIT, "rejects unreachable orbit");
            h.assertTrue(full == SatLaunchResult.FULL, "rejects full network");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void pendingOrderSurvivesReload(GameTestHelper h) {
        SiloControllerEntity controller = satellite(h, 3, true);
        Orbit orbit = leo(h);
        UUID operator = UUID.randomUUID();
        // A three-stage rocket can reach the low orbit, so this order is accepted and starts a
        // countdown.
        SatLaunchResult accepted = controller.launchSatellite(operator, orbit, "S2SV");
        int before = controller.countdown();
        // Round-trips the controller through its saved tag. Speed and validate are applied again
        // afterwards, as at build time, before the state is read.
        controller.loadWithComponents(controller.saveWithoutMetadata(h.getLevel().registryAccess()),
                h.getLevel().registryAccess());
        controller.setSpeed((float) org.solbenex.create_nuclearindustry.missile.MissileConfig.minimumRpm);
        controller.validate();
        SiloControllerEntity.State after = controller.state();
        int afterCountdown = controller.countdown();
        var saved = controller.saveWithoutMetadata(h.getLevel().registryAccess());
        // The saved tag must carry the code and kind as strings and an orbit tag equal to
        // orbit.save(), and the operator must survive the reload.
        boolean persisted = saved.getString("SatelliteCode").equals("S2SV")
                && saved.getString("SatelliteKind").equals("COMMS")
                && saved.getCompound("SatelliteOrbit").equals(orbit.save())
                && operator.equals(controller.operator());
        // Disarms once every value has been read.
        controller.disarm();
        h.succeedWhen(() -> {
            h.assertTrue(accepted == SatLaunchResult.OK, "order accepted");
            h.assertTrue(after == SiloControllerEntity.State.COUNTDOWN && before == afterCountdown,
                    "reload preserves countdown state");
            h.assertTrue(persisted, "reload preserves orbit, code, kind and owner");
        });
    }

    /**
     * 100 ticks gives the one-second countdown time to finish within the test.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void savedOrderCountsDownIntoSatelliteFlight(GameTestHelper h) {
        SiloControllerEntity controller = satellite(h, 3, true);
        // The countdown length is lowered only while the order is accepted, then restored. The
        // expected countdown of 20 ticks (one second at twenty ticks per second) shows the value
        // was fixed at acceptance.
        int old = MissileConfig.launchCountdownSeconds;
        SatLaunchResult result;
        try {
            MissileConfig.launchCountdownSeconds = 1;
            result = controller.launchSatellite((UUID) null, leo(h), "S2LA");
        } finally {
            MissileConfig.launchCountdownSeconds = old;
        }
        // Save and reload right away, so the launch that follows must come from the restored
        // order.
        var saved = controller.saveWithoutMetadata(h.getLevel().registryAccess());
        controller.loadWithComponents(saved, h.getLevel().registryAccess());
        controller.setSpeed((float) MissileConfig.minimumRpm);
        controller.validate();
        SiloControllerEntity.State state = controller.state();
        int countdown = controller.countdown();
        // A satellite flight is expected to start one block above the silo floor.
        BlockPos flightOrigin = controller.floor().above();
        h.succeedWhen(() -> {
            h.assertTrue(result == SatLaunchResult.OK, "accepts satellite order");
            h.assertTrue(state == SiloControllerEntity.State.COUNTDOWN && countdown == 20,
                    "reload preserves countdown");
            // state and countdown were captured before the wait, but this reads the live state, so
            // the check passes once the countdown has launched the rocket.
            h.assertTrue(controller.state() == SiloControllerEntity.State.LAUNCHED,
                    "countdown launches");
            h.assertTrue(FlightTracker.get(h.getLevel()).flights().stream().anyMatch(f ->
                    f.kind() == Flight.Kind.SATELLITE && flightOrigin.equals(f.origin())
                            && f.satellite() != null && f.satellite().kind() == SatelliteKind.COMMS
                            && f.satellite().code().equals("S2LA")), "flight carries code and satellite kind");
            // Cleanup runs only after every assertion has passed. It removes satellite flights
            // from this origin and deorbits every "S2LA" satellite.
            ServerLevel level = h.getLevel();
            var flights = FlightTracker.get(level);
            // Iterates over a copy, since removing flights changes the tracker's list.
            for (Flight f : java.util.List.copyOf(flights.flights()))
                if (f.kind() == Flight.Kind.SATELLITE && flightOrigin.equals(f.origin()))
                    flights.remove(level, f);
            var orbit = SatelliteTracker.get(level);
            for (Satellite sat : orbit.ofCode("S2LA"))
                orbit.remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
        });
    }
}
