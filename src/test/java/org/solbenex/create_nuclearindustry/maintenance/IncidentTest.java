/*
 * Exercises the plant's incident machinery: earthquakes struck directly, by the command, or at
 * random near a player; the incident log and its on/off switch; the INES rating given to a logged
 * incident; and the log offered as a Display Link source. Log checks go through
 * MaintenanceTest.logged, which matches type and exact position in the server-wide log. That log
 * is shared with every other test, so tests look for their own positions or compare counts before
 * and after. Static MaintenanceConfig fields that a test changes are saved first and restored in
 * finally, so other tests see the normal values.
 */
package org.solbenex.create_nuclearindustry.maintenance;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** Earthquakes, the incident log, its commands and its Display Link source. */
class IncidentTest {

    @Test
    void aNearbyEarthquakeScramsTheReactorAndWearsItsDrives() {
        // Passing true means the rods are not pulled, and the helper has already ticked the
        // reactor until it formed.
        ReactorBlockEntity reactor = MaintenanceTest.reactor(152, true);
        assertFalse(reactor.isScramRequested());
        // The felt radius is 16 blocks at magnitude 3 and 64 at magnitude 5, so a 5.5 quake
        // reaches well past the 4 blocks between this epicentre and the reactor.
        Earthquakes.strike(NuclearTestHost.level(), reactor.getBlockPos().east(4), 5.5);
        assertTrue(reactor.isScramRequested(), "a magnitude 5.5 next door trips its seismic scram");
        // The cast assumes the last message is a translatable component; comparing its key checks
        // the message without depending on any language file.
        assertEquals("create_nuclearindustry.reactor.message.seismic_scram",
                ((TranslatableContents) reactor.getLastMessage().getContents()).getKey(), "and says it was seismic");
        // A new part has health 1.0, so any value below that means the quake applied some wear.
        assertTrue(reactor.getMaintenance().rodDrives().health() < 1.0, "and wears its rod drives");
        // The incident is recorded at the epicentre given to strike, not at the reactor it shook.
        assertTrue(MaintenanceTest.logged(reactor.getBlockPos().east(4), IncidentType.EARTHQUAKE), "the quake is logged at its epicentre");
        // Clears the seismic scram request so the reactor is not left held in a scram.
        reactor.setManualScram(false);
    }

    @Test
    void earthquakesStrikeOnTheirOwnNearPlayers() {
        // Random quakes are tied to players, so one is placed inside this test's area before the
        // tick.
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(153).offset(8, 1, 8));
        double perDay = MaintenanceConfig.earthquakesPerDay;
        int range = MaintenanceConfig.earthquakeRange;
        double min = MaintenanceConfig.earthquakeMinMagnitude, max = MaintenanceConfig.earthquakeMaxMagnitude;
        // Counting quakes already in the log lets the final check compare before and after, since
        // other tests add quakes to the same log.
        long before = IncidentLog.get(player.getServer()).incidents().stream().filter(i -> i.type() == IncidentType.EARTHQUAKE).count();
        try {
            // Over a 24,000-tick day, 24,000 quakes per day is a chance of one per tick, which is
            // why a single tick is enough.
            MaintenanceConfig.earthquakesPerDay = 24_000d;
            MaintenanceConfig.earthquakeRange = 0;
            // The weakest quake, felt within 16 blocks, so no other machine of the shared world is shaken.
            MaintenanceConfig.earthquakeMinMagnitude = MaintenanceConfig.earthquakeMaxMagnitude = 3.0;
            NuclearTestHost.tick(1);
        } finally {
            MaintenanceConfig.earthquakesPerDay = perDay;
            MaintenanceConfig.earthquakeRange = range;
            MaintenanceConfig.earthquakeMinMagnitude = min;
            MaintenanceConfig.earthquakeMaxMagnitude = max;
            player.discard();
        }
        // The server is reached through the discarded player, whose server reference is still
        // usable here.
        long after = IncidentLog.get(player.getServer()).incidents().stream().filter(i -> i.type() == IncidentType.EARTHQUAKE).count();
        assertTrue(after > before, "a certain chance per tick brings a quake");
    }

    @Test
    void theDrillCommandIsLogged() throws Exception {
        BlockPos at = NuclearTestHost.area(154).offset(6, 2, 6);
        // Loads the chunk at the target block so the command acts on a loaded position.
        NuclearTestHost.level().getChunkAt(at);
        // A return value of 1 means the command succeeded.
        assertEquals(1, NuclearTestHost.command("nuclear incident drill " + NuclearTestHost.at(at)));
        assertTrue(MaintenanceTest.logged(at, IncidentType.DRILL), "the drill is in the log at the given block");
        // The drill must also register a threat that ThreatRegistry can find within 16 blocks of
        // the same block.
        assertNotNull(ThreatRegistry.threatening(NuclearTestHost.level(), at, 16), "and it sounds the plant alarm there");
        assertTrue(NuclearTestHost.command("nuclear incident list") > 0, "and the list shows entries");
        // The incident-log display must be registered for the reactor controller block in Create's
        // source-by-block map.
        assertTrue(DisplaySource.BY_BLOCK.get(AllNuclearBlocks.REACTOR_CONTROLLER.get()).contains(MaintenanceRegistry.INCIDENT_LOG_DISPLAY.get()),
                "a reactor controller offers the log to a Display Link");
    }

    @Test
    void aNuclearDetonationIsLoggedAtItsCentre() {
        BlockPos at = NuclearTestHost.area(5210).offset(6, 2, 6);
        // Only the event is posted on the NeoForge bus and no explosion is run, so this tests the
        // listener that logs it.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(NuclearTestHost.level(), Vec3.atCenterOf(at), 5f, 30, false));
        // The event carries the centre of the block, and the log entry is expected back at that
        // same block.
        assertTrue(MaintenanceTest.logged(at, IncidentType.DETONATION), "the detonation is in the log");
    }

    @Test
    void aSeismicDetectorOffersTheIncidentLogToADisplayLink() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(5211);
        // Flag 3 places the block with a block update and sends the change to clients.
        level.setBlock(at, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        assertTrue(DisplaySource.getAll(level, at).contains(MaintenanceRegistry.INCIDENT_LOG_DISPLAY.get()),
                "a Display Link on a seismic detector offers the incident log");
        // Records a drill at the detector so the log has a known newest entry.
        IncidentLog.record(level, at, IncidentType.DRILL);
        // The context links the detector to a target two blocks north, and the target stats give 4
        // rows of 40 columns for the source to fill.
        var lines = MaintenanceRegistry.INCIDENT_LOG_DISPLAY.get().provideText(
                new DisplayLinkContext(level, at, at.north(2)), new DisplayTargetStats(4, 40, null));
        assertEquals(IncidentLog.get(level.getServer()).incidents().get(0).line().getString(), lines.get(0).getString(),
                "and lists the newest incident first");
    }

    @Test
    void theIncidentLogFollowsItsSwitchesAndRatesOnTheInesScale() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos off = NuclearTestHost.area(155);
        BlockPos on = off.east();
        boolean saved = MaintenanceConfig.incidentLog;
        try {
            // The log is switched off only around this single record call, so the later record at
            // the other position is logged normally.
            MaintenanceConfig.incidentLog = false;
            IncidentLog.record(level, off, IncidentType.DRILL);
        } finally {
            MaintenanceConfig.incidentLog = saved;
        }
        assertFalse(MaintenanceTest.logged(off, IncidentType.DRILL), "nothing is logged with the log switched off");
        // A position one block east keeps this entry apart from the unlogged drill when positions
        // are matched.
        IncidentLog.record(level, on, IncidentType.SG_TUBE_RUPTURE);
        // Finds the entry by its position and checks that its ines value is 2.
        assertTrue(IncidentLog.get(level.getServer()).incidents().stream()
                .anyMatch(i -> i.pos().equals(on) && i.ines() == 2), "a tube rupture is INES 2");
    }

    @Test
    void aTriggeredStuckRodJamsTheReactorItNamesAndATriggeredQuakeStrikes() throws Exception {
        ReactorBlockEntity reactor = MaintenanceTest.reactor(157, true);
        // This offset names a wall block of the reactor rather than its controller, so the command
        // must find the reactor behind the block it is given.
        BlockPos wall = NuclearTestHost.area(157).offset(2, 2, 0);
        String at = NuclearTestHost.at(wall);
        assertEquals(1, NuclearTestHost.command("nuclear incident trigger stuck_rod " + at));
        assertTrue(reactor.getMaintenance().rodDrives().failed(), "a drive of the reactor behind the wall jams");
        // A non-negative stuckChannel is the index of the jammed rod; a negative value means no
        // rod is jammed.
        assertTrue(reactor.getMaintenance().stuckChannel() >= 0, "a rod is jammed");
        assertTrue(MaintenanceTest.logged(reactor.getBlockPos(), IncidentType.STUCK_ROD), "and it is logged");
        // Naming the wrong kind of machine makes the command return 0 rather than throw.
        assertEquals(0, NuclearTestHost.command("nuclear incident trigger turbine_trip " + at), "a reactor is no turbine");
        // The number after the position is the magnitude.
        assertEquals(1, NuclearTestHost.command("nuclear incident trigger earthquake " + at + " 6.5"));
        // The triggered quake is logged at the named block, not at the reactor.
        assertTrue(MaintenanceTest.logged(wall, IncidentType.EARTHQUAKE), "and the quake strikes there");
    }

    @Test
    void aTriggeredTurbineTripAndTubeRuptureFailTheMachineTheyName() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos turbine = StructurePreset.TURBINE.spawn(level, NuclearTestHost.loadedArea(5100), false).controller();
        BlockPos generator = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.loadedArea(5101), false).controller();
        // Five ticks let both structures form so the commands find a formed turbine and a formed
        // generator.
        NuclearTestHost.tick(5);
        assertEquals(1, NuclearTestHost.command("nuclear incident trigger turbine_trip " + NuclearTestHost.at(turbine)));
        assertTrue(((AbstractTurbineControllerBlockEntity) level.getBlockEntity(turbine)).bladeWear().failed(), "the blades fail");
        assertEquals(1, NuclearTestHost.command("nuclear incident trigger sg_tube_rupture " + NuclearTestHost.at(generator)));
        assertTrue(((SteamGeneratorControllerBlockEntity) level.getBlockEntity(generator)).tubeWear().failed(), "a tube bursts");
    }

    @Test
    void twoPlayersSideBySideEachHearTheQuakeOnce() throws Exception {
        BlockPos at = NuclearTestHost.loadedArea(8210).above(2);
        ServerPlayer first = NuclearTestHost.player(at.east(2));
        ServerPlayer second = NuclearTestHost.player(at.east(4));
        try {
            // A weak quake, felt within 16 blocks: both feel it, and each has its own rumble.
            assertEquals(1, NuclearTestHost.command("nuclear incident trigger earthquake " + NuclearTestHost.at(at) + " 3"));
            // An exact count of 1 catches a rumble that is played once per nearby player and so
            // reaches each listener twice.
            assertEquals(1, first.heardSounds.stream().filter(s -> s == SoundEvents.WARDEN_EMERGE).count(), "the first player hears one rumble");
            assertEquals(1, second.heardSounds.stream().filter(s -> s == SoundEvents.WARDEN_EMERGE).count(), "and so does the second");
        } finally {
            first.discard();
            second.discard();
        }
    }

    @Test
    void anEarthquakesWearOnIdleTubesAndBladesIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos turbine = StructurePreset.TURBINE.spawn(level, NuclearTestHost.loadedArea(8310), false).controller();
        BlockPos generator = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.loadedArea(8311), false).controller();
        NuclearTestHost.tick(5);
        // Clearing the unsaved flag first means a later unsaved chunk can only come from the
        // quake.
        level.getChunkAt(turbine).setUnsaved(false);
        level.getChunkAt(generator).setUnsaved(false);
        // Each epicentre is 3 blocks east of a controller at magnitude 5.0, and no machine is
        // running, so any wear comes from the quake alone.
        Earthquakes.strike(level, turbine.east(3), 5.0);
        Earthquakes.strike(level, generator.east(3), 5.0);
        NuclearTestHost.tick(5);
        assertTrue(((AbstractTurbineControllerBlockEntity) level.getBlockEntity(turbine)).bladeWear().health() < 1.0, "the quake wears the blades");
        assertTrue(((SteamGeneratorControllerBlockEntity) level.getBlockEntity(generator)).tubeWear().health() < 1.0, "and the tubes");
        // Without this flag the wear on an idle machine would not be written when its chunk is
        // saved.
        assertTrue(level.getChunkAt(turbine).isUnsaved(), "the turbine's worn blades are saved with its chunk");
        assertTrue(level.getChunkAt(generator).isUnsaved(), "the generator's worn tubes are saved with its chunk");
    }
}
