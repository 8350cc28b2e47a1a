/*
 * Drives a radar block entity on the test host. Each test places a radar, turns it every tick at
 * the minimum configured speed, and checks its tracks, threat list, redstone output, alarm
 * acknowledgement and code sharing against flights launched through the flight tracker. Tests that
 * change the static MissileConfig range and earth radius save both first. Their finally blocks
 * restore the saved values and remove the flights, so nothing carries over into later tests. The
 * client-side tests build a client copy of the radar from its update tag and swap in Minecraft's
 * level and the static clientTick hook, then put both back afterwards.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarClient;
import org.solbenex.create_nuclearindustry.missile.radar.RadarConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarTrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A turning radar tracks a flight, flags it as a threat to its zone with redstone 15, and shares tracks over a code. */
class RadarTest {

    /**
     * Places the radar block with flag 3, which updates neighbours and sends the change to
     * clients, then casts the block entity the block created there. It is package-visible, so
     * other tests in this package can build radars the same way.
     */
    static RadarBlockEntity radar(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        return (RadarBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Reads the block's redstone output from the north side. The tests expect 0 when there is no
     * threat and 15 while an alarm stands.
     */
    private static int signal(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getSignal(level, pos, Direction.NORTH);
    }

    /** Runs {@code ticks} ticks with the radars turning at the minimum speed. */
    static void run(int ticks, RadarBlockEntity... radars) {
        // The speed is set again before every tick, not once, so each listed radar turns on every
        // tick. All radars are set before the host advances the level one tick.
        for (int t = 0; t < ticks; t++) {
            for (RadarBlockEntity r : radars) r.setSpeed((float) MissileConfig.minimumRpm);
            NuclearTestHost.tick(1);
        }
    }

    @Test
    void aRadarTracksAFlightAndSoundsForItsZone() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(312);
        RadarBlockEntity radar = radar(level, at);
        radar.setCode("RDR1");
        // Both statics are kept here so the finally block can restore them, whatever assertion
        // fails in between.
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Flight flight = flightPast(level, at);
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            // The flight starts at x+200 and heads 1000 further east, so its impact is near
            // at.x+1200, z+0. That is thousands of blocks from a zone at +5000, +5000, and the
            // zone must see no threat.
            radar.setZone(at.getX() + 5000, at.getZ() + 5000, 50);
            run(25, radar);
            // orElseThrow fails the test outright if 25 ticks of sweeping never picked the flight
            // up.
            RadarTrack track = radar.tracks().stream().filter(t -> t.id().equals(flight.id())).findFirst().orElseThrow();
            assertTrue(radar.threats().isEmpty(), "a zone far from the impact sees no threat");
            assertEquals(0, signal(level, at));
            // The zone is re-centred on the track's predicted impact, truncated to whole blocks,
            // with the same size 50, so the flight now falls inside it.
            radar.setZone((int) track.impact().x(), (int) track.impact().z(), 50);
            run(25, radar);
            assertTrue(radar.threats().stream().anyMatch(t -> t.id().equals(flight.id())));
            // The Display Link source reads the radar at 'at' for a target three blocks above. Its
            // first line's first translation argument must equal the radar's track count.
            List<MutableComponent> board = AllNuclearDisplaySources.RADAR_SUMMARY.get().provideText(new DisplayLinkContext(level, at, at.above(3)), null);
            assertEquals(radar.trackCount(), ((TranslatableContents) board.get(0).getContents()).getArgs()[0], "a Display Link board counts its contacts");
            assertTrue(radar.alarmUnacked());
            assertEquals(15, signal(level, at), "an alarm gives redstone 15");
            // The scope's acknowledge button.
            ServerPlayer player = NuclearTestHost.player(at.north(2));
            // The player first uses the block empty-handed, as at the scope, and only then sends
            // the ACKNOWLEDGE payload. The test expects apply to return true for that request.
            level.getBlockState(at).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, false));
            assertTrue(RadarConfigurePayload.apply(player, new RadarConfigurePayload(at, RadarConfigurePayload.ACKNOWLEDGE, "", 0, 0, 0)));
            // The test player is removed at once so it does not stay in the shared level.
            player.discard();
            assertFalse(radar.alarmUnacked(), "acknowledging silences it");

            // Far out of its own reach, the other radar sees the flight only over the code.
            RadarBlockEntity other = radar(level, at.offset(0, 0, 600));
            other.setCode("rd-r1");
            // "rd-r1" loses its dash and is upper-cased, so it joins the first radar's "RDR1".
            assertEquals("RDR1", other.code(), "a typed code is cleaned up");
            // With the base range set to 200 only now, the second radar cannot reach the flight
            // itself; any track it has must come over the code.
            MissileConfig.radarBaseRange = 200;
            run(25, radar, other);
            // Counting exactly one track also catches the same flight arriving twice, once per
            // sweep.
            assertTrue(other.tracks().stream().filter(t -> t.id().equals(flight.id())).count() == 1, "shared once over the code");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            // The flight is removed even if an assertion failed, so its tracks do not reach other
            // tests.
            FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void theFirstImpactBesideTheThreatCountIsTheThreatsNotASoonerContacts() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(8314);
        RadarBlockEntity radar = radar(level, at);
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Flight threat = flightPast(level, at);
        // Launched lower and off to the side, it comes down sooner, outside the zone.
        Flight sooner = flightPast(level, at.offset(0, -80, 300));
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            run(25, radar);
            RadarTrack aimed = radar.tracks().stream().filter(t -> t.id().equals(threat.id())).findFirst().orElseThrow();
            RadarTrack off = radar.tracks().stream().filter(t -> t.id().equals(sooner.id())).findFirst().orElseThrow();
            // This is a precondition: the off-zone contact must land first, or the test could not
            // tell which eta soonestSeconds picked.
            assertTrue(off.eta() < aimed.eta());
            radar.setZone((int) aimed.impact().x(), (int) aimed.impact().z(), 50);
            // One more tick is enough for the threat list to follow the new zone.
            run(1, radar);
            assertEquals(List.of(threat.id()), radar.threats().stream().map(RadarTrack::id).toList());
            // soonestSeconds rounds the first threat's eta in ticks up to whole seconds with
            // integer division. An eta of 41 gives (41+19)/20 = 3, and 40 gives 59/20 = 2.
            assertEquals((radar.threats().getFirst().eta() + 19) / 20, radar.soonestSeconds());
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            FlightTracker.get(level).remove(level, threat);
            FlightTracker.get(level).remove(level, sooner);
        }
    }

    @Test
    void aRadarsAlarmSetOffByAFlightIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(8312);
        RadarBlockEntity radar = radar(level, at);
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Flight flight = null;
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            // The zone around the spot under the flight's start, where a flight launched still comes down.
            radar.setZone(at.getX() + 200, at.getZ(), 50);
            // Five ticks with no flight leave the output at 0, so any later 15 comes from the
            // flight.
            run(5, radar);
            assertEquals(0, signal(level, at));
            // The chunk is marked clean here, so the later isUnsaved check sees only what the
            // alarm changed.
            level.getChunkAt(at).setUnsaved(false);
            // The flight is launched only after the chunk is clean. It stays null until then, so
            // the finally block removes it only if it exists.
            flight = flightPast(level, at);
            run(25, radar);
            assertEquals(15, signal(level, at), "the flight sets off the alarm");
            assertTrue(level.getChunkAt(at).isUnsaved(), "and the alarm is saved with its chunk");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            if (flight != null) FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void aStoppedRadarsMonitorReachIsNoneNotTheWholeWorld() {
        ServerLevel level = NuclearTestHost.level();
        RadarBlockEntity radar = radar(level, NuclearTestHost.area(8110));
        // The radar is never given a speed, so these two ticks leave it stopped.
        NuclearTestHost.tick(2);
        // A radar that does not turn sees nothing, with the default base reach.
        MonitorRow.Line reach = MonitorRow.RADAR_RANGE.line(radar.plantSample());
        assertFalse(reach.translated(), "a stopped radar's reach read " + reach.value());
        assertEquals("0 m", reach.value());
    }

    @Test
    void aReloadedRadarKeepsItsAcknowledgedAlarm() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(1300);
        // The second radar, 60 blocks south, keeps sweeping while the first is swapped for its
        // reloaded copy.
        RadarBlockEntity radar = radar(level, at), other = radar(level, at.offset(0, 0, 60));
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Flight flight = flightPast(level, at);
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            run(25, radar, other);
            // The alarm is acknowledged directly on the block entity before the reload.
            radar.acknowledge();
            while (level.getGameTime() % 20 != 5) run(1, radar, other);
            // As a chunk reload does, while the other radar keeps the network sweeping.
            RadarBlockEntity copy = NuclearTestHost.reload(radar);
            // From here the reloaded copy turns in place of the original, which is no longer
            // ticked.
            run(1, copy, other);
            assertEquals(15, signal(level, at), "the redstone output stays on while the threat lasts");
            // Twenty more ticks cover one whole 20-tick cycle after the reload.
            run(20, copy, other);
            assertEquals(1, copy.threatCount());
            assertFalse(copy.alarmUnacked(), "the acknowledged threat does not sound again");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void aSoundingKlaxonStopsWhenRadarSoundsAreSwitchedOff() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        RadarBlockEntity radar = radar(level, NuclearTestHost.area(7910));
        // The server radar's update tag is given Unacked = true, so the client copy built from it
        // holds an unacknowledged alarm.
        CompoundTag tag = radar.getUpdateTag(level.registryAccess());
        tag.putBoolean("Unacked", true);
        RadarBlockEntity seen = NuclearTestHost.onClient(new RadarBlockEntity(radar.getBlockPos(), radar.getBlockState()), tag);
        Minecraft mc = Minecraft.getInstance();
        ClientLevel before = mc.level;
        // Both the client level and the static hook are saved here, because this test replaces
        // them and the finally block puts them back.
        Consumer<RadarBlockEntity> hook = RadarBlockEntity.clientTick;
        mc.level = (ClientLevel) seen.getLevel();
        try {
            // The hook is called only after init, and the test relies on that call having started
            // a klaxon for this radar.
            RadarClient.init();
            RadarBlockEntity.clientTick.accept(seen);
            // The playing klaxon is read by reflection from RadarClient's static KLAXONS map,
            // keyed by the client radar.
            AbstractTickableSoundInstance klaxon = (AbstractTickableSoundInstance) NuclearTestHost.staticMap(RadarClient.class, "KLAXONS").get(seen);
            for (int t = 0; t < 20; t++) klaxon.tick();
            assertFalse(klaxon.isStopped(), "the unacknowledged alarm sounds the klaxon");
            // The client setting is switched off mid-sound. The finally block sets it back to
            // true.
            ClientConfig.radarSounds = false;
            for (int t = 0; t < 20; t++) klaxon.tick();
            assertTrue(klaxon.isStopped(), "radar sounds switched off silence it, as they do the screen's klaxon");
        } finally {
            ClientConfig.radarSounds = true;
            RadarBlockEntity.clientTick = hook;
            mc.level = before;
        }
    }

    @Test
    void aKlaxonTheSoundEngineLetGoOfStartsAgain() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        RadarBlockEntity radar = radar(level, NuclearTestHost.area(21500));
        CompoundTag tag = radar.getUpdateTag(level.registryAccess());
        tag.putBoolean("Unacked", true);
        RadarBlockEntity seen = NuclearTestHost.onClient(new RadarBlockEntity(radar.getBlockPos(), radar.getBlockState()), tag);
        Minecraft mc = Minecraft.getInstance();
        ClientLevel before = mc.level;
        Consumer<RadarBlockEntity> hook = RadarBlockEntity.clientTick;
        mc.level = (ClientLevel) seen.getLevel();
        try {
            RadarClient.init();
            RadarBlockEntity.clientTick.accept(seen);
            // The map is kept so it can be read again after the next client tick.
            Map<?, ?> map = NuclearTestHost.staticMap(RadarClient.class, "KLAXONS");
            AbstractTickableSoundInstance klaxon = (AbstractTickableSoundInstance) map.get(seen);
            // A resource reload or a change of sound device drops every playing sound without stopping it.
            mc.getSoundManager().stop(klaxon);
            // The next client tick must notice the dropped sound and put a new active instance in
            // the map. That is why the map is read again, not the old klaxon.
            RadarBlockEntity.clientTick.accept(seen);
            assertTrue(mc.getSoundManager().isActive((AbstractTickableSoundInstance) map.get(seen)),
                    "the alarm still waiting sounds its klaxon again, as the other machines' loops start again");
            // The screen's klaxon is built from a supplier that always returns true. The test then
            // checks that stopping it through the sound manager leaves it not playing.
            var screen = org.solbenex.create_nuclearindustry.missile.radar.client.RadarSounds.klaxon(() -> true, null, 0.6f);
            mc.getSoundManager().stop(screen);
            assertFalse(screen.playing(), "the screen's klaxon too is no longer playing, so its screen starts a new one");
        } finally {
            RadarBlockEntity.clientTick = hook;
            mc.level = before;
        }
    }

    @Test
    void aKlaxonHeardInALevelTheClientHasLeftIsLetGo() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        RadarBlockEntity radar = radar(level, NuclearTestHost.area(29301));
        CompoundTag tag = radar.getUpdateTag(level.registryAccess());
        tag.putBoolean("Unacked", true);
        // The same radar seen in the level a player left and again in the level it came back to.
        RadarBlockEntity left = NuclearTestHost.onClient(new RadarBlockEntity(radar.getBlockPos(), radar.getBlockState()), tag);
        RadarBlockEntity now = NuclearTestHost.onClient(new RadarBlockEntity(radar.getBlockPos(), radar.getBlockState()), tag);
        Consumer<RadarBlockEntity> hook = RadarBlockEntity.clientTick;
        try {
            RadarClient.init();
            NuclearTestHost.leaving(RadarClient.class, "KLAXONS", left, now, radar.getBlockPos().getCenter(), RadarBlockEntity.clientTick);
        } finally {
            RadarBlockEntity.clientTick = hook;
        }
    }

    @Test
    void theDishTurnsBetweenTicksInAnOldWorld() {
        ServerLevel level = NuclearTestHost.level();
        RadarBlockEntity radar = radar(level, NuclearTestHost.area(22800));
        RadarBlockEntity seen = NuclearTestHost.onClient(new RadarBlockEntity(radar.getBlockPos(), radar.getBlockState()),
                radar.getUpdateTag(level.registryAccess()));
        // The client level's game time is saved and restored in finally, because the test pushes
        // it far ahead.
        long before = seen.getLevel().getGameTime();
        try {
            // About 70 days of play.
            seen.getLevel().setGameTime(120_000_000L);
            seen.setSpeed(32);
            // The bearing difference between partial ticks 0.5 and 0 is the dish's turn within
            // half a tick: 0.5 × 32 × 0.3 = 4.8, within 1e-3.
            float turned = RadarClient.bearing(seen, 0.5f) - RadarClient.bearing(seen, 0f);
            assertEquals(0.5 * 32 * 0.3, turned, 1e-3, "half a tick turns the dish half a tick's way");
        } finally {
            seen.getLevel().setGameTime(before);
        }
    }

    /** An inert flight 200 blocks east of and 100 above {@code at}, headed for ground 1000 blocks further east. */
    private static Flight flightPast(ServerLevel level, BlockPos at) {
        Vec3 start = new Vec3(at.getX() + 200, at.getY() + 100, at.getZ());
        // The target's y is start.y + (minBuildHeight − start.y), which is the level's minimum
        // build height. The target's x is start + 1000, so the impact is near at.x + 1200, z
        // unchanged.
        return FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                start.add(1000, -start.y + level.getMinBuildHeight(), 0), BlockPos.containing(start), Warhead.INERT, null);
    }
}
