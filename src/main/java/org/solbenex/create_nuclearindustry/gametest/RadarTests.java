/*
 * Game tests for radar detection. Each test builds radars through a helper that starts them
 * turning and records them, and launches inert flights. After two ticks it overrides the static
 * range settings in MissileConfig and probes what a radar tracks through sees(). Results go into
 * local flags inside a try block, and the settings are restored and the flights removed in its
 * finally block before any assertion runs, so a failing test cannot leave changed settings behind
 * for later tests.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarTrack;

/**
 * The radar: reach, horizon, radars sharing one code, and the defended zone. The
 * range settings are changed at runtime and restored after each test.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public final class RadarTests {

    /**
     * Shared batch name so the four tests here are grouped together by the game test framework.
     */
    private static final String BATCH = "radar";

    /**
     * Snapshot of the three MissileConfig range fields these tests overwrite. take() reads them
     * and restore() writes them all back at once.
     */
    private static record Saved(double base, double earth, double network) {
        static Saved take() {
            return new Saved(MissileConfig.radarBaseRange, MissileConfig.radarEarthRadius,
                MissileConfig.radarNetworkRange);
        }

        void restore() {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            MissileConfig.radarNetworkRange = network;
        }
    }

    // Radars the tests built, and those a test stopped on purpose.
    private static final Set<RadarBlockEntity> CREATED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Both sets are backed by a WeakHashMap, so listing a radar block entity here does not keep it
     * alive. STOPPED exempts a radar from the speed reset in sees(), so a radar a test has stopped
     * stays stopped through later probes.
     */
    private static final Set<RadarBlockEntity> STOPPED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Places a radar block, sets it to the minimum speed from MissileConfig so it counts as
     * turning, and adds it to CREATED so that sees() keeps it turning.
     */
    private static RadarBlockEntity radar(GameTestHelper h, BlockPos pos) {
        h.setBlock(pos, RadarRegistry.RADAR.get());
        RadarBlockEntity radar = (RadarBlockEntity) h.getBlockEntity(pos);
        radar.setSpeed((float) MissileConfig.minimumRpm);
        CREATED.add(radar);
        return radar;
    }

    /**
     * Launches an inert flight from start with zero velocity, aimed 1000 blocks east at the bottom
     * of the build height. The target y is start.y − start.y + minBuildHeight, so a start at y
     * 1000 in a level whose minimum is −64 gives a target at y −64. The launch origin is the block
     * containing start.
     */
    private static Flight flight(ServerLevel level, Vec3 start) {
        return FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, start,
            Vec3.ZERO, start.add(1000, -start.y + level.getMinBuildHeight(), 0),
            BlockPos.containing(start), Warhead.INERT, null);
    }

    /**
     * Probes one radar for one flight. It first resets the speed of every radar in the level's
     * network that these tests built and did not stop. It then refreshes the network and this
     * radar, and reports whether any of the radar's tracks has the flight's id.
     */
    private static boolean sees(RadarBlockEntity radar, Flight flight) {
        // Keep the radars built here turning, except those stopped on purpose.
        for (RadarBlockEntity other : RadarNetwork.radars(radar.getLevel()))
            if (CREATED.contains(other) && !STOPPED.contains(other))
                other.setSpeed((float) MissileConfig.minimumRpm);
        // The network is refreshed before the radar, so the radar's own refresh runs after any
        // change of code or settings has reached the network.
        RadarNetwork.refresh((ServerLevel) radar.getLevel());
        radar.refresh();
        return radar.tracks().stream().anyMatch(t -> t.id().equals(flight.id()));
    }

    /** A radar with no base range sees the whole dimension. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void withNoRangeARadarSeesTheWholeDimension(GameTestHelper h) {
        RadarBlockEntity radar = radar(h, new BlockPos(3, 1, 3));
        ServerLevel level = h.getLevel();
        // Twenty million blocks out, in chunks that are never loaded.
        Vec3 start = new Vec3(20_000_000, 1000, 20_000_000);
        Flight first = flight(level, start);
        Flight second = flight(level, start.add(0, 0, 100));

        // Probing waits two ticks after the launch. The settings are changed only inside this
        // delayed task, and are restored before it ends.
        h.runAfterDelay(2, () -> {
            Saved saved = Saved.take();
            boolean both, alarm, afterStop;
            try {
                // A base range and an earth radius of zero are the settings under which the radar
                // must see flights twenty million blocks away, with no horizon in the way.
                MissileConfig.radarBaseRange = 0;
                MissileConfig.radarEarthRadius = 0;
                both = sees(radar, first) && sees(radar, second);
                alarm = radar.alarm();
                // A radar that stops turning sees nothing.
                radar.setSpeed(0f);
                // Listed as stopped so that the speed reset in sees() does not restart it.
                STOPPED.add(radar);
                // Either a track for the first flight or a raised alarm counts as still seeing.
                afterStop = sees(radar, first) || radar.alarm();
            } finally {
                saved.restore();
                FlightTracker.get(level).remove(level, first);
                FlightTracker.get(level).remove(level, second);
            }
            h.assertTrue(both, "a radar with no base range sees flights twenty million blocks away");
            h.assertTrue(alarm, "and with no zone set any track sets its redstone off");
            h.assertTrue(!afterStop, "a radar that stops turning sees nothing and goes quiet");
            // Checked after the flights are removed: tracking them must not have loaded the chunk
            // at their start point.
            h.assertTrue(!level.hasChunkAt(BlockPos.containing(start)),
                "and never loads a flight's chunk");
            h.succeed();
        });
    }

    /** The horizon and the maximum range still mean something. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void reachAndHorizonLimitWhatARadarSees(GameTestHelper h) {
        RadarBlockEntity radar = radar(h, new BlockPos(3, 1, 3));
        ServerLevel level = h.getLevel();
        BlockPos at = h.absolutePos(new BlockPos(3, 1, 3));
        // One four kilometres out and high above the horizon; the other just as far
        // but skimming the ground, hidden by the curve of the earth.
        Flight high = flight(level, new Vec3(at.getX() + 4000, 1000, at.getZ()));
        // The low flight starts two blocks above the radar, 4000 east and 300 south, so it is
        // about √(4000² + 300²) ≈ 4011 blocks away horizontally.
        Flight low = flight(level, new Vec3(at.getX() + 4000, at.getY() + 2, at.getZ() + 300));

        h.runAfterDelay(2, () -> {
            Saved saved = Saved.take();
            boolean highSeen, lowHidden, lowWithoutHorizon, highOutOfReach;
            try {
                // The test needs the high flight, 4000 blocks east, to be seen with a base range
                // of 3000 and an earth radius of 16000, and lost once the base range drops to 100.
                MissileConfig.radarBaseRange = 3000;
                MissileConfig.radarEarthRadius = 16000;
                MissileConfig.radarNetworkRange = 4096;
                highSeen = sees(radar, high);
                lowHidden = !sees(radar, low);
                // Only the earth radius changes here, so the low flight appearing now pins its
                // earlier absence on the horizon.
                MissileConfig.radarEarthRadius = 0;
                lowWithoutHorizon = sees(radar, low);
                // A short base range puts the high one out of reach too.
                MissileConfig.radarBaseRange = 100;
                highOutOfReach = !sees(radar, high);
            } finally {
                saved.restore();
                FlightTracker.get(level).remove(level, high);
                FlightTracker.get(level).remove(level, low);
            }
            h.assertTrue(highSeen, "a rocket climbing 4 km off, high above the horizon, is in reach");
            h.assertTrue(lowHidden, "one as far but skimming the ground is below the horizon");
            h.assertTrue(lowWithoutHorizon, "with no horizon it shows");
            h.assertTrue(highOutOfReach, "and with a short base range neither does");
            h.succeed();
        });
    }

    /** Two radars on one code see what each sees, once. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void radarsOnOneCodeShareTheirTracks(GameTestHelper h) {
        RadarBlockEntity near = radar(h, new BlockPos(2, 1, 2));
        // The far radar is 10 blocks east and 10 south of the near one.
        RadarBlockEntity far = radar(h, new BlockPos(12, 1, 12));
        ServerLevel level = h.getLevel();
        // The flight is 44 blocks west of the near radar. From the far radar it is 54 blocks west
        // and 10 north, about √(54² + 10²) ≈ 54.9 blocks away.
        BlockPos at = h.absolutePos(new BlockPos(2, 1, 2));
        // Forty-four blocks west of the near radar: inside its reach, outside the far one's.
        Flight flight = flight(level, new Vec3(at.getX() - 44, at.getY(), at.getZ()));

        h.runAfterDelay(2, () -> {
            Saved saved = Saved.take();
            boolean nearSees, farAlone, farLinked, sameTrack;
            try {
                // With a base range of 30 and no horizon, near must see the flight and far must
                // not, until the two share a code.
                MissileConfig.radarBaseRange = 30;
                MissileConfig.radarEarthRadius = 0;
                MissileConfig.radarNetworkRange = 4096;
                nearSees = sees(near, flight);
                farAlone = sees(far, flight);
                // Put both on one code; the far one should now show the flight too.
                near.setCode("ab-12");
                far.setCode("AB12");
                farLinked = sees(far, flight);
                List<RadarTrack> a = near.tracks(), b = far.tracks();
                // Each radar must list the flight exactly once: a count of 2 would mean a shared
                // track was duplicated, and 0 that it was not shared.
                sameTrack = a.stream().filter(t -> t.id().equals(flight.id())).count() == 1
                    && b.stream().filter(t -> t.id().equals(flight.id())).count() == 1;
            } finally {
                saved.restore();
                FlightTracker.get(level).remove(level, flight);
            }
            h.assertTrue(nearSees && !farAlone, "only the nearer radar reaches the flight on its own");
            // The code set on the radar is not part of Saved, so it is still in place after the
            // finally block.
            h.assertTrue("AB12".equals(near.code()), "a typed code is cleaned up, got " + near.code());
            h.assertTrue(farLinked, "on one code the other radar shows it too");
            h.assertTrue(sameTrack, "once each, as one track");
            h.succeed();
        });
    }

    /**
     * The defended zone: only a flight predicted to land in it is a threat, and
     * acknowledging the alarm silences it without lowering the redstone.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void theDefendedZoneGatesTheRedstoneAndAckOnlySilences(GameTestHelper h) {
        RadarBlockEntity radar = radar(h, new BlockPos(3, 1, 3));
        ServerLevel level = h.getLevel();
        BlockPos at = h.absolutePos(new BlockPos(3, 1, 3));
        // The flight starts 200 blocks east of and 100 above the radar. By flight(), it is
        // therefore aimed about 1200 blocks east of the radar.
        Flight flight = flight(level, new Vec3(at.getX() + 200, at.getY() + 100, at.getZ()));

        h.runAfterDelay(2, () -> {
            Saved saved = Saved.take();
            boolean elsewhere, onIt, unackedBefore, ackedQuiet, ackedStillSignals, sampled;
            CompoundTag update;
            try {
                // No range cap, so the flight is tracked wherever it is.
                MissileConfig.radarBaseRange = 0;
                MissileConfig.radarEarthRadius = 0;
                sees(radar, flight);
                // The track's predicted impact places the zone below. If no track is found, the
                // assertion throws, and the finally block still restores the settings and removes
                // the flight.
                RadarTrack track = radar.tracks().stream()
                    .filter(t -> t.id().equals(flight.id())).findFirst().orElse(null);
                h.assertTrue(track != null, "the radar tracks the flight");

                // Far from anything it flies to: nothing.
                radar.setZone(at.getX() + 5000, at.getZ() + 5000, 50);
                elsewhere = radar.threats().stream().noneMatch(t -> t.id().equals(flight.id()));
                // On the predicted impact: the alarm.
                radar.setZone((int) track.impact().x(), (int) track.impact().z(), 50);
                onIt = radar.threats().stream().anyMatch(t -> t.id().equals(flight.id()))
                    && radar.alarm();
                unackedBefore = radar.alarmUnacked();
                // acknowledge() must clear only the unacknowledged flag; alarm() is read again
                // right after and must still be true.
                radar.acknowledge();
                ackedQuiet = !radar.alarmUnacked();
                ackedStillSignals = radar.alarm(); // the redstone stays while the threat lasts
                // The update tag carries the track and threat counts for clients.
                update = radar.getUpdateTag(level.registryAccess());
                MonitorReading sample = radar.plantSample();
                // The sample must be of kind RADAR, with value(1) at least 1, while the flight
                // counts as a threat.
                sampled = sample.kind() == TargetKind.RADAR && sample.value(1) >= 1;
            } finally {
                saved.restore();
                FlightTracker.get(level).remove(level, flight);
            }
            h.assertTrue(elsewhere, "a zone far from the predicted impact sees no threat");
            h.assertTrue(onIt, "a zone on it does, and sets the redstone off");
            h.assertTrue(unackedBefore && ackedQuiet, "acknowledging silences the alarm");
            h.assertTrue(ackedStillSignals, "but the redstone stays on while the threat lasts");
            // Tracks must also be above zero, so two matching zeros do not pass.
            h.assertTrue(update.getInt("Tracks") == radar.trackCount()
                && update.getInt("Threats") == radar.threatCount() && update.getInt("Tracks") > 0,
                "clients (goggles, screens) are told the counts, got " + update.getInt("Tracks"));
            h.assertTrue(sampled, "and the control room reads the threat");
            h.succeed();
        });
    }
}
