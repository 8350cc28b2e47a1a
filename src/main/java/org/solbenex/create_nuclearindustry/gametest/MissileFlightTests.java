/*
 * Game tests for missile flights run through FlightTracker. They check that a flight lands within
 * its predicted time and never warns on its own, that a saved and reloaded flight steps exactly
 * like the original, that the legacy launch pad keeps its missile, that modular launches are
 * idempotent by id and survive reload, and that distant flights neither load nor force chunks. Two
 * tests use the level's tracker from FlightTracker.get; the others build a fresh FlightTracker.
 * Several tests advance flights by calling step or tick directly instead of waiting for server
 * ticks, then finish with helper.succeed().
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;

/**
 * Missile flights: they land on time, survive a save, leave no chunks loaded far away,
 * and the legacy launch pad no longer launches.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MissileFlightTests {
    /**
     * The batch name shared by every flight test.
     */
    private static final String BATCH = "missile_flight";

    /** The launch position inside the test structure. */
    private static final BlockPos PAD = new BlockPos(6, 3, 6);

    /**
     * The long timeout lets the flight land under real server ticks before succeedWhen can pass.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 1200)
    public static void aTrackedFlightIsSilentAndLands(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Vec3 start = Vec3.atCenterOf(helper.absolutePos(PAD));
        // The target is a short hop, offset (-4, -2, -4) from the pad inside the structure.
        BlockPos target = helper.absolutePos(new BlockPos(2, 1, 2));
        Vec3 aim = Vec3.atCenterOf(target);

        FlightTracker tracker = FlightTracker.get(level);
        Flight flight = tracker.launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO, aim, target,
                Warhead.INERT, null);

        // The flight time the simulation predicts, rounded up to whole ticks.
        int predicted = (int) Math.ceil(MissileFlight.predict(MissileDesign.LEGACY_PAD,
                        Flight.v3(start), Flight.v3(aim), Flight.v3(Vec3.ZERO),
                        org.solbenex.create_nuclearindustry.missile.MissileConfig.flightParams())
                .ticks());
        // The game time is taken just after launch, so flown counts whole ticks from launch to the
        // poll that sees the flight gone.
        long launched = level.getGameTime();

        helper.runAfterDelay(5, () -> {
            // Missiles are not announced on launch; only radar can detect them.
            helper.assertTrue(ThreatRegistry.find(level, flight.id()) == null,
                    "missiles need radar and never warn sirens automatically");
            // After five ticks the flight must be above its starting height.
            helper.assertTrue(flight.position().y > start.y, "climbing away from its pad");
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(tracker.get(flight.id()) == null, "it lands");
            long flown = level.getGameTime() - launched;
            // Two ticks of slack are allowed: with 42 predicted, landing by tick 44 passes.
            helper.assertTrue(flown <= predicted + 2,
                    "on time: predicted " + predicted + ", flew " + flown);
            helper.assertTrue(ThreatRegistry.find(level, flight.id()) == null,
                    "and its warning goes with it");
        });
    }

    /**
     * Flights survive the save, carrying their warhead and target, and fly on exactly as before.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aSavedFlightFliesOnTheSame(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Vec3 start = Vec3.atCenterOf(helper.absolutePos(PAD));
        // The target is 1500 blocks east and 400 blocks south of the pad.
        BlockPos target = helper.absolutePos(PAD).offset(1500, 0, 400);

        FlightTracker tracker = FlightTracker.get(level);
        Flight flight = tracker.launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                Vec3.atCenterOf(target), target, Warhead.dirty(5.0f), null);

        helper.runAfterDelay(30, () -> {
            // The tracker is saved, the original flight is removed, and a new tracker is built
            // from the tag alone, so the copy can only come from saved data.
            CompoundTag saved = tracker.save(new CompoundTag(), level.registryAccess());
            tracker.remove(level, flight);
            FlightTracker loaded = FlightTracker.load(saved, level.registryAccess());

            Flight copy = loaded.get(flight.id());
            helper.assertTrue(copy != null, "the flight is saved");
            helper.assertTrue(copy.warhead().kind() == Warhead.Kind.DIRTY
                            && copy.target().equals(target),
                    "with its warhead and target");

            // From here the two must stay identical, tick for tick.
            for (int i = 0; i < 300; i++) {
                // The removed original is still stepped by hand. Both flights get 300 identical
                // steps with the same parameters and must end within 1e-6 blocks of each other.
                flight.flight().step(org.solbenex.create_nuclearindustry.missile.MissileConfig.flightParams());
                copy.flight().step(org.solbenex.create_nuclearindustry.missile.MissileConfig.flightParams());
            }
            helper.assertTrue(copy.position().distanceTo(flight.position()) < 1e-6,
                    "and flies on exactly as it would have");

            // This relies on the remove call above, which must have cleared both the tracker entry
            // and any threat entry.
            helper.assertTrue(tracker.get(flight.id()) == null
                            && ThreatRegistry.find(level, flight.id()) == null,
                    "removing a flight withdraws its warning");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void legacyLaunchPadIsDisabled(GameTestHelper helper) {
        // PAD is relative, and helper.setBlock converts it to world coordinates.
        helper.setBlock(PAD, MissileRegistry.LAUNCH_PAD.get());
        LaunchPadBlockEntity pad = (LaunchPadBlockEntity) helper.getBlockEntity(PAD);

        // Load the pad with a missile, then power it with redstone.
        pad.getInventory().setStackInSlot(0, new net.minecraft.world.item.ItemStack(MissileRegistry.MISSILE_ITEM.get()));
        // A redstone block next to the pad powers it.
        helper.setBlock(PAD.east(), Blocks.REDSTONE_BLOCK);

        // After 25 ticks the missile must still be loaded and no threat may be registered at the
        // pad's absolute position.
        helper.runAfterDelay(25, () -> {
            helper.assertTrue(pad.hasMissile(), "legacy platform retains its missile for extraction");
            helper.assertTrue(ThreatRegistry.find(helper.getLevel(), helper.absolutePos(PAD)) == null,
                    "legacy platform is silent");
            helper.succeed();
        });
    }

    /**
     * A modular launch carries its composition, and its launch receipt remains durable across
     * both commits and finished flights. Old saves keep the legacy rendering path.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void modularLaunchReceiptsAndVisualsSurviveReload(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fresh tracker keeps these flights out of the level's own tracker.
        FlightTracker tracker = new FlightTracker();
        Vec3 start = Vec3.atCenterOf(helper.absolutePos(PAD));
        BlockPos target = helper.absolutePos(PAD).offset(400, 0, 0);
        // The random UUID acts as the launch's transaction key; repeated calls reuse it.
        UUID id = UUID.randomUUID();
        List<String> sections = List.of("minecraft:iron_block", "minecraft:iron_block",
                "minecraft:gold_block", "minecraft:diamond_block");

        Flight flight = tracker.launchModular(level, id, MissileDesign.LEGACY_PAD, start,
                Vec3.atCenterOf(target), target, Warhead.INERT, null, sections, List.of(0));
        // A second launch with the same id must return the very same Flight instance and leave the
        // tracker holding one flight.
        helper.assertTrue(tracker.launchModular(level, id, MissileDesign.LEGACY_PAD, start,
                        Vec3.atCenterOf(target), target, Warhead.INERT, null, sections, List.of(0)) == flight
                && tracker.flights().size() == 1, "duplicate transaction returns original flight");

        CompoundTag saved = tracker.save(new CompoundTag(), level.registryAccess());
        FlightTracker loaded = FlightTracker.load(saved, level.registryAccess());
        Flight restored = loaded.get(id);
        // The origin is expected as the block containing the start point.
        helper.assertTrue(restored != null && restored.visualSections().equals(sections)
                        && restored.origin().equals(BlockPos.containing(start)),
                "modular composition and origin survive reload");

        // The flight is removed, then saved and loaded again; the finished id must still count as
        // launched, and a relaunch with it must return null.
        loaded.remove(level, restored);
        loaded = FlightTracker.load(loaded.save(new CompoundTag(), level.registryAccess()), level.registryAccess());
        helper.assertTrue(loaded.hasLaunched(id)
                        && loaded.launchModular(level, id, MissileDesign.LEGACY_PAD, start,
                        Vec3.atCenterOf(target), target, Warhead.INERT, null, sections, List.of(0)) == null,
                "finished launches cannot replay after reload");

        // Old saved flights lack the newer fields and load as legacy shapes.
        net.minecraft.nbt.CompoundTag oldFlight = saved.getList("Flights", 10).getCompound(0);
        oldFlight.remove("FormatVersion");
        oldFlight.remove("Origin");
        oldFlight.remove("VisualSections");
        oldFlight.remove("VisualStageStarts");
        // With those fields stripped, the flight must load with a null origin and no visual
        // sections.
        Flight legacy = FlightTracker.load(saved, level.registryAccess()).get(id);
        helper.assertTrue(legacy.origin() == null && legacy.visualSections().isEmpty(),
                "old flights preserve unknown origin and legacy rendering");
        helper.succeed();
    }

    /**
     * Flights far from the test neither load nor force the chunks they fly over, and still fly on.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void distantFlightsLoadNoChunks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A private tracker, so ticking it moves only these 32 flights.
        FlightTracker tracker = new FlightTracker();

        // Launched far away from the test structure.
        List<Flight> flights = launchFar(level, tracker, helper.absolutePos(BlockPos.ZERO), 32);
        // A copied snapshot of the forced chunks, taken before ticking, so the later equality
        // compares against the starting set.
        it.unimi.dsi.fastutil.longs.LongSet forcedBefore = new it.unimi.dsi.fastutil.longs.LongOpenHashSet(
                level.getForcedChunks());
        List<Vec3> starts = flights.stream().map(Flight::position).toList();

        boolean loadedAny = false;
        try {
            // Two hundred direct tracker ticks, with no waiting on the server.
            for (int t = 0; t < 200; t++) {
                tracker.tick(level);
                for (Flight flight : flights) {
                    Vec3 at = flight.position();
                    // Block coordinates become chunk coordinates by flooring and shifting right by
                    // 4; x = 20000.5 gives chunk 1250.
                    loadedAny |= level.hasChunk(net.minecraft.util.Mth.floor(at.x) >> 4,
                            net.minecraft.util.Mth.floor(at.z) >> 4);
                }
            }
        } finally {
            // Removal sits in finally, so the flights are withdrawn even if ticking throws.
            flights.forEach(f -> tracker.remove(level, f));
        }

        helper.assertTrue(!loadedAny, "no chunk under a distant flight is loaded");
        helper.assertTrue(level.getForcedChunks().equals(forcedBefore),
                "and none is forced");

        for (int i = 0; i < flights.size(); i++) {
            // Each flight must have moved more than 50 blocks from where it started.
            helper.assertTrue(flights.get(i).position().distanceTo(starts.get(i)) > 50,
                    "every flight flies on");
        }
        helper.assertTrue(flights.stream().allMatch(
                        f -> ThreatRegistry.find(level, f.id()) == null),
                "their warnings go with them");
        helper.succeed();
    }

    /**
     * Launch {@code count} inert flights about 20000 blocks from {@code centre}, each heading
     * a different way.
     */
    static List<Flight> launchFar(ServerLevel level, FlightTracker tracker, BlockPos centre, int count) {
        List<Flight> flights = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The bearing steps evenly around a full circle: with 32 flights, i = 8 gives pi/2.
            double bearing = 2 * Math.PI * i / count;
            // Start points lie 200 blocks apart along x at height 120, all at the same z, about
            // 20000 blocks out on both axes.
            Vec3 start = new Vec3(centre.getX() + 20000.5 + 200 * i, 120, centre.getZ() + 20000.5);
            // The target is 3000 blocks along the bearing and 56 blocks lower; i = 0 aims straight
            // east.
            BlockPos target = BlockPos.containing(start.add(
                    3000 * Math.cos(bearing), -56, 3000 * Math.sin(bearing)));
            flights.add(tracker.launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                    Vec3.atCenterOf(target), target, Warhead.INERT, null));
        }
        return flights;
    }
}
